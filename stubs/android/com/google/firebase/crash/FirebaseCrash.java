/*
 * Stand-in for Firebase Crash Reporting (not served, and its servers are out of reach): a
 * reported error is written to the log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable error) {
        Log.e("FirebaseCrash", "reported", error);
    }
}
