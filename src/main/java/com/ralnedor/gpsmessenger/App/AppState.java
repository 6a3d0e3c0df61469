/*
 * Process-wide state shared by the screens, the loaders and the notification code.
 */
package com.ralnedor.gpsmessenger.App;

import com.ralnedor.gpsmessenger.database.KeyValuePair;
import com.ralnedor.gpsmessenger.database.UpperEmployee;
import com.ralnedor.gpsmessenger.model.CodeMessage;
import com.ralnedor.gpsmessenger.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class AppState {
    // Name of the preferences file and of the flag in it that marks the first run.
    public static final String FIRST_RUN = "first_run";
    // Badge count of the notifications shown since the last cancel.
    public static int notificationCount = 0;
    // Taps counted by the screens that unlock something after several taps.
    public static int tapCount = 0;
    // Id of the last inbox message that a notification was shown for.
    public static int lastNotifiedInboxId = 0;
    // How long the OTP screens wait before the user may go back, in milliseconds.
    public static long timeoutMillis = 120000L;
    public static List<UpperEmployee> upperEmployeeList = new ArrayList<>();
    public static List<UpperEmployee> upperAbsenList = new ArrayList<>();
    public static List<KeyValuePair> upperAreaList = new ArrayList<>();
    public static List<KeyValue> defaultOptions = new ArrayList<>();
    public static List<CodeMessage> erpApps = new ArrayList<>();
}
