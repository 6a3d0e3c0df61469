/*
 * Reads the device's SIM slots: whether it has two, and the IMEI of each.
 */
package com.ralnedor.gpsmessenger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Wraps the TelephonyManager taken from the given context; getInstance builds a new object on
 * every call, so nothing is cached between calls.
 */
public class DeviceInfo {
    private final TelephonyManager telephonyManager;

    private DeviceInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public boolean isDualSim() {
        // A device that reports one phone slot, or none, gives false.
        return telephonyManager.getPhoneCount() > 1;
    }

    /**
     * Slot 0 is the first SIM and slot 1 the second, as used by the two getters here.
     */
    public String getImeiSim1() {
        return getImei(0);
    }

    public String getImeiSim2() {
        return getImei(1);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getImei(int slot) {
        try {
            // getImei(slot) is used from Android 8.0 on, and getDeviceId(slot) on older releases.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei(slot) : telephonyManager.getDeviceId(slot);
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE the slot reads as empty.
            return "";
        }
    }
}
