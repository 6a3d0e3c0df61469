/*
 * Snackbar retry action that closes the snackbar and reruns resetFcm with the userId and fcmId
 * held by the original callback, not the fragment's current fields.
 */
package com.ralnedor.gpsmessenger;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class ResetFcmRetryListener implements View.OnClickListener {

    final ResetFcmCallback callback;
    final Snackbar snackbar;
    ResetFcmRetryListener(ResetFcmCallback callback, Snackbar snackBar) {
        this.callback = callback;
        this.snackbar = snackBar;
    }

    @Override
    public void onClick(View view) {
        snackbar.dismiss();
        callback.fragment.resetFcm(callback.userId, callback.fcmId);
    }
}
