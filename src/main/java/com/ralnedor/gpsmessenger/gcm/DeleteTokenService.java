/*
 * Resets this app's Firebase registration each time it receives an intent. It logs the id stored
 * under "registration_fcm_id" in the default shared preferences, deletes the Firebase instance id,
 * and stores an empty string in its place. It then asks Firebase for a fresh token. The work runs
 * on the IntentService worker thread, so the blocking Firebase calls stay off the main thread.
 */
package com.ralnedor.gpsmessenger.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeleteTokenService extends IntentService {
    public static final String TAG = DeleteTokenService.class.getSimpleName();

    public DeleteTokenService() {
        super(TAG);
    }

    private String getRegistrationFcmId(){
        return PreferenceManager.getDefaultSharedPreferences(this).getString("registration_fcm_id", null);
    }

    private void saveRegistrationFcmId(String token) {
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this).edit();
        pref.putString("registration_fcm_id", token);
        pref.apply();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final String before = getRegistrationFcmId();
            Log.d(TAG, "Token before deletion: " + before);

            // Deletes the current token.
            FirebaseInstanceId.getInstance().deleteInstanceId();

            // Clear token from app settings.
            saveRegistrationFcmId("");

            // apply() updates the in-memory preferences at once, so this read already returns the
            // empty string just written.
            final String after = getRegistrationFcmId();
            Log.d(TAG, "Token deleted. Proof: " + after);

            // Get a new one.
            Log.d(TAG, "Getting new token");
            // The returned token is not stored here; only the cleared value stays in preferences.
            FirebaseInstanceId.getInstance().getToken();

        } catch (IOException e) {
            // A failed deletion skips the blanking and the new-token request, so the old stored id
            // stays.
            e.printStackTrace();
        }
    }
}
