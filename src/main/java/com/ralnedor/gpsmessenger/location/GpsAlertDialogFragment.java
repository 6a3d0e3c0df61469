/*
 * Builds an alert asking the user to turn on location. The positive button opens the system
 * location-source settings screen, and the negative one finishes the hosting activity.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;

public class GpsAlertDialogFragment extends DialogFragment{

    @Override
    public Dialog onCreateDialog(Bundle savedInstance){
        // Runs before getResources, so the title, message and button labels are read after the
        // locale call.
        AppController.setIndonesianLocale(getActivity().getBaseContext());
        Resources res = getResources();

        // Captured once so that the negative listener can finish this same activity after the
        // dialog closes.
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(res.getString(R.string.GPSAlertTitle));
        builder.setMessage(res.getString(R.string.GPSAlertMessage));
        builder.setPositiveButton(
                res.getString(R.string.NoGPSAlertActivateButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }
        );
        builder.setNegativeButton(
                res.getString(R.string.NoGPSAlertCancelButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }
        );

        return builder.create();
    }
}
