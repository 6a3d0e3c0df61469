/*
 * Parses the reply that both checklist item screens share and branches on its integer code. The
 * screen is kept so the dialog and the toast can be shown on it and so it can be finished with a
 * result. The ApiRequester is used only to report a reply that cannot be parsed.
 */
package com.ralnedor.gpsmessenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ralnedor.gpsmessenger.App.ApiRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the update_detail_checklist reply of the checklist item screens: a saved item shows the
 * "sent" dialog, whose OK returns RESULT_OK so the list reloads; a refusal shows the server's
 * message.
 */
class ChecklistSaveCallback implements ApiRequester.ResponseCallback {

    private final Activity screen;
    private final ApiRequester requestHelper;

    ChecklistSaveCallback(Activity screen, ApiRequester requestHelper) {
        this.screen = screen;
        this.requestHelper = requestHelper;
    }

    @Override
    public void onResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") == 0) {
                // The returned object is not used, but getJSONObject throws when "data" is missing
                // or is not an object, so a code-0 reply without it goes to handleJsonError
                // instead of the dialog.
                json.getJSONObject("data");
                new AlertDialog.Builder(screen)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(screen.getResources().getString(R.string.msg_sent))
                        .setMessage(screen.getResources().getString(R.string.thank_you))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only this button sets RESULT_OK and finishes; a dialog dismissed
                                // any other way leaves the screen open with no result set.
                                screen.setResult(Activity.RESULT_OK);
                                screen.finish();
                            }
                        })
                        .show();
            } else {
                // Any non-zero code shows the server's "message"; if that key is missing,
                // getString throws and the error ends in handleJsonError.
                Toast.makeText(screen, json.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            requestHelper.handleJsonError(e);
        }
    }
}
