/*
 * Reports whether mock locations are allowed by reading the ALLOW_MOCK_LOCATION secure setting.
 * The two static strings play no part in that check.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.content.Context;
import android.provider.Settings;

public class MockLocationChecker {
    public static String hashKey = "03d03ce60195cd2f7ff7b1d6c036a172";
    public static String environment = "prod2";

    public static boolean isMockLocationEnabled(Context context) {
        // An unset setting counts as disabled; anything else other than the exact string "0" as enabled.
        String allowed = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION
        );
        return allowed != null && !allowed.equals("0");

    }

}
