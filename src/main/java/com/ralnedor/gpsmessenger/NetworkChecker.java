/*
 * Reports whether the device runs MIUI by loading the system build properties. A failure to read
 * them is swallowed, and the method then returns false.
 */
package com.ralnedor.gpsmessenger;

import java.io.IOException;

public class NetworkChecker {

    // MIUI is detected by any of its build properties being present
    public static boolean isMiui() {
        boolean isMiUi = false;
        try {
            BuildProperties prop = BuildProperties.load();

            if (prop.getProperty("ro.miui.ui.version.code", null) == null
                    && prop.getProperty("ro.miui.ui.version.name", null) == null
                    && prop.getProperty("ro.miui.internal.storage", null) == null) {
                isMiUi = false;
            } else {
                isMiUi = true;
            }
        } catch (IOException ignored) {
        }

        return isMiUi;
    }
}
