/*
 * Handles the reply to a status update posted by CheckListActivity.updateStatus. For code 0 it
 * shows a confirmation alert whose OK button, through ConfirmClickListener, collapses the menu and
 * reloads the checklist from page 1. For any other code it shows the server's message as a toast.
 * It reads the activity's package-visible context and apiClient fields, so it has to stay in that
 * package.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.R;

import org.json.JSONException;
import org.json.JSONObject;

class StatusUpdateListener implements ApiRequester.ResponseCallback {

    /**
     * Package-visible so that ConfirmClickListener can reach the activity and the id when OK is
     * pressed.
     */
    final CheckListActivity activity;
    final ProgressDialog dialog;
    final String checklistId;

    StatusUpdateListener(CheckListActivity activity, ProgressDialog progressDialog, String checklistId) {
        this.activity = activity;
        this.dialog = progressDialog;
        this.checklistId = checklistId;
    }

    @Override
    public void onResult(String response) {
        // Hidden before parsing, so the dialog goes away on the success, error-code and
        // parse-failure paths alike.
        dialog.hide();
        try {
            JSONObject result = new JSONObject(response);
            int code = result.getInt("code");

            if (code == 0) {
                JSONObject data = result.getJSONObject("data");
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(activity.getResources().getString(R.string.msg_sent))
                        .setMessage(activity.getResources().getString(R.string.thank_you))
                        .setNeutralButton("OK", new ConfirmClickListener(this))
                        .show();
            } else {
                Toast.makeText(activity.context, result.getString("message"), Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            activity.apiClient.handleJsonError(e);
        }
    }
}
