/*
 * Handles the server reply to an FCM token reset started by AboutFragment, reaching into that
 * fragment's controller, helpers and layout. A code of 0 stores the sent token as the app token
 * and confirms with a toast. Any other code shows the server message in a snackbar whose retry
 * action repeats the reset.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ralnedor.gpsmessenger.App.ApiRequester;

import org.json.JSONException;
import org.json.JSONObject;

class ResetFcmCallback implements ApiRequester.ResponseCallback {

    final AboutFragment fragment;
    final ProgressDialog dialog;
    final String fcmId;
    final String userId;

    ResetFcmCallback(AboutFragment fragment, ProgressDialog dialog, String fcmId, String userId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.fcmId = fcmId;
        this.userId = userId;
    }

    @Override
    public void onResult(String response) {
        // Dismissed first so the dialog closes on every outcome, including a reply that is not
        // valid JSON.
        dialog.dismiss();

        try {
            JSONObject jObj = new JSONObject(response);
            int code = jObj.getInt("code");
            if (code == 0) {
                Log.d("About Fragment", "attemptShowMainPage sukses");
                fragment.appController.setAppToken(fragment.appContext, fcmId);
                Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.successResetFCM),
                        Toast.LENGTH_LONG).show();
            } else {
                Snackbar snackBar = fragment.dialogHelper.createSnackbar(fragment.aboutLayout, jObj.getString("message"), fragment.getActivity(), null, "gpsmsg-reset-fcm");
                // The retry listener gets this callback so it can reuse the same fragment, userId
                // and fcmId.
                snackBar.setAction(fragment.getResources().getString(R.string.labelRetry), new ResetFcmRetryListener(this, snackBar));
                snackBar.show();
            }
        } catch (JSONException e) {
            fragment.requestClient.handleJsonError(e);
        }
    }
}
