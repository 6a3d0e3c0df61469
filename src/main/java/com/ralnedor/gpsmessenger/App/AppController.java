/*
 * Serves as the app's process-wide Application object and static hub for persistence,
 * notifications, networking and formatting. On start it records the application context, reads the
 * stored user id, installs a cookie manager that accepts every cookie and publishes itself for
 * getInstance(). Most members are thin getters and setters over one SharedPreferences file, so
 * every key read anywhere here lands in the same store. The show*Notification methods share a
 * static counter and a static NotificationManager that cancelNotifications() later reuses. Network
 * calls go through one lazily built Volley queue, and pushInboxStatus() gathers inbox read and
 * delivered flags from the local database and hands them to OutboxSync.
 */
package com.ralnedor.gpsmessenger.App;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crash.FirebaseCrash;
import com.ralnedor.gpsmessenger.DeviceInfo;
import com.ralnedor.gpsmessenger.FirstActivity;
import com.ralnedor.gpsmessenger.OtpActivity;
import com.ralnedor.gpsmessenger.OutboxSync;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.InboxMessage;
import com.ralnedor.gpsmessenger.database.SyncInfo;
import com.ralnedor.gpsmessenger.database.SyncInfoDao;
import com.ralnedor.gpsmessenger.adapters.AppsAdapter;
import com.ralnedor.gpsmessenger.helpers.CountdownService;
import com.ralnedor.gpsmessenger.helpers.MockLocationChecker;
import com.ralnedor.gpsmessenger.helpers.ServerConfig;
import com.ralnedor.gpsmessenger.util.TextConverter;
import com.scottyab.rootbeer.RootBeer;

import org.jsoup.Jsoup;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the process Application, so Android creates it before any activity or service and
 * calls attachBaseContext() and then onCreate() once per process.
 */
public class AppController extends Application {

    /**
     * Default Volley request tag, used when addToRequestQueue() gets no tag or an empty one.
     */
    public static final String TAG = AppController.class
            .getSimpleName();

    /**
     * Built on first use by getRequestQueue() and then reused for the life of the process.
     */
    private RequestQueue requestQueue;

    /**
     * Set at the end of onCreate(); getInstance() returns null before that.
     */
    private static AppController instance;

    /**
     * Replaced on each show*Notification call with the manager of the calling service; stays null
     * until one of them runs, which cancelNotifications() tolerates.
     */
    private static NotificationManager notificationManager;

    /**
     * Loaded in onCreate() and refreshed in pushInboxStatus() just before the outbox sync uses it.
     */
    private static String currentUserId = "";

    /**
     * Static copy of the application context so static helpers and isDeviceRooted() can work
     * without a caller's context; null until onCreate() runs.
     */
    public static Context appContext;

    /**
     * Holds whatever activity last called setCurrentActivity(); nothing here clears it.
     */
    public static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }


    @Override
    public void onCreate() {
        // super.onCreate() comes first, and appContext is set before getUserId() so the static
        // context is ready for anything that runs later in the process.
        super.onCreate();
        appContext = getApplicationContext();
        currentUserId = getUserId(appContext);
        // A process-wide CookieManager with ACCEPT_ALL lets HttpURLConnection, which Volley's
        // HurlStack uses, keep and resend server cookies on every request made through the queue.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        // Published last so getInstance() never hands out an object whose setup is still running.
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate(), so classes outside the main dex can
        // load once application code starts.
        MultiDex.install(this);
    }


    /**
     * Returns versionName from the package manager; the key for getNewCount() and the check in
     * getRegistrationId() both depend on it.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looking up its own package should always succeed, so a failure is turned
            // into an unchecked exception instead of a checked one.
            throw new RuntimeException("Could not get package name : " + e);
        }
    }

    /**
     * Every instance getter and setter goes through this: the file is named after the simple class
     * name of the application context, so they all share one private preferences file.
     */
    public SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(context.getApplicationContext().getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Static twin of getSharedPrefs(); it opens the same file, so static readers such as
     * isLangEnglish() see the values the instance setters write.
     */
    public static SharedPreferences getDefaultPrefs(Context context) {
        Log.d("AppController", "context.getApplicationContext().getClass().getSimpleName() = "+context.getApplicationContext().getClass().getSimpleName());
        return context.getSharedPreferences(context.getApplicationContext().getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public int getIntPref(Context context, String key){
        return getSharedPrefs(context).getInt(key, 0);
    }

    public void setIntPreference(Context context, String key, int value){
        getSharedPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Reads the same "registration_id" key as getRegistrationId(), but without its
     * web-registration and version checks.
     */
    public String getRegistrationIdPref(Context context){
        return getSharedPrefs(context).getString("registration_id", "");
    }

    public void setPersonalEmail(String personalEmail) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("personal_email", personalEmail);
        editor.apply();
    }

    public String getPersonalEmail() {
        return getSharedPrefs(getApplicationContext()).getString("personal_email", "");
    }

    public void setUserEmail(String userEmail) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("user_email", userEmail);
        editor.apply();
    }
    public String getUserEmail() {
        return getSharedPrefs(getApplicationContext()).getString("user_email", "");
    }

    public void setLatestAccessibleUrl(String latestAccessibleUrl) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("LatestAccessibleURL", latestAccessibleUrl);
        // commit() writes synchronously and returns only when the value is stored, unlike the
        // apply() calls in most setters, which update memory at once and write to disk in the
        // background.
        editor.commit();
    }

    public String getAccessibleUrl() {
        String latestAccessibleUrl = getSharedPrefs(getApplicationContext()).getString("LatestAccessibleURL", "");
        // An empty stored URL falls back to ServerConfig.hashKey, so this never returns "".
        return latestAccessibleUrl.isEmpty() ? ServerConfig.hashKey : latestAccessibleUrl;
    }

    public void toggleAccessibleUrl(){
        // Flips between the two servers. Any stored URL other than ServerConfig.hashKey counts as
        // "not base", so the next toggle goes back to the base URL.
        setLatestAccessibleUrl(getAccessibleUrl().equals(ServerConfig.hashKey) ? MockLocationChecker.hashKey : ServerConfig.hashKey);
    }

    /**
     * Turns a stored server key into the server's base URL, ending with the separator, so an
     * endpoint name can be appended.
     */
    public String encodeValue(String key) {
        return AppsAdapter.buildUrl(key);
    }




    /**
     * Stored with a synchronous commit(); nothing in this class reads this key back.
     */
    public void setLatestDownloadUrl(String latestDownloadUrl) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("LatestDownloadURL", latestDownloadUrl);
        editor.commit();
    }

    /**
     * The filter is kept under the empty-string key, and getFilterText() reads that same key, with
     * "" returned when nothing was saved.
     */
    public void setFilterText(String filterText) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("", filterText);
        editor.apply();
    }

    public String getFilterText() {
        return getSharedPrefs(getApplicationContext()).getString("", "");
    }

    /**
     * setSortMode() and applySortMode() write the same "0" key; the only difference is commit()
     * here and apply() there.
     */
    public void setSortMode(String sortMode) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("0", sortMode);
        editor.commit();
    }

    public void applySortMode(String sortMode) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("0", sortMode);
        editor.apply();
    }

    /**
     * getSortMode() and getSortModePref() read the same key with the same default and so always
     * return the same value.
     */
    public String getSortMode() {
        return getSharedPrefs(getApplicationContext()).getString("0", "");
    }
    public String getSortModePref() {
        return getSharedPrefs(getApplicationContext()).getString("0", "");
    }


    /**
     * Stored under the key "DESC"; getSortOrder() reads the same key and returns "" when unset.
     */
    public void setSortOrder(String sortOrder) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("DESC", sortOrder);
        editor.commit();
    }

    public String getSortOrder() {
        return getSharedPrefs(getApplicationContext()).getString("DESC", "");
    }

    /**
     * On API 28 and below the simId argument is replaced by values from DeviceInfo, the two
     * per-SIM values joined with no separator on dual-SIM devices; only on newer versions is the
     * caller's value stored as passed.
     */
    public void setSimId(Activity activity, String simId){
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            DeviceInfo d = DeviceInfo.getInstance(this);
            if (d.isDualSim())
                simId = d.getImeiSim1() + d.getImeiSim2();
            else
                simId = d.getImeiSim1();
        }
        // Uses the activity's application context, which opens the same preferences file as
        // getApplicationContext() would.
        SharedPreferences.Editor editor = getSharedPrefs(activity.getApplicationContext()).edit();
        editor.putString("SIMID", simId);
        editor.apply();
    }

    public void setEvenName(String evenName) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("even_name", evenName);
        editor.apply();
    }

    public String getEvenName(Context context) {
        return getSharedPrefs(context).getString("even_name", "");
    }

    public void setCompanyDay(String companyDay) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("novell_day", companyDay);
        editor.apply();
    }
    public void setCompanyDayDate(String companyDayDate) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("novell_day_date", companyDayDate);
        editor.apply();
    }
    public String getCompanyDayLink(Context context) {
        return getSharedPrefs(context).getString("novell_day_link", "");
    }


    public String getCompanyDay(Context context) {
        return getSharedPrefs(context).getString("novell_day", "");
    }
    public String getCompanyDayDate(Context context) {
        return getSharedPrefs(context).getString("novell_day_date", "");
    }

    public void setCompanyDayLink(String companyDayLink) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("novell_day_link", companyDayLink);
        editor.apply();
    }

    public String getSimId(Context context) {
        return getSharedPrefs(context).getString("SIMID", "");
    }

    /**
     * Computes the same value setSimId() would store, without saving it; above API 28 it returns
     * "", and a null from DeviceInfo on a single-SIM device also becomes "".
     */
    public String getSimIdValue() {
        String simId = "";
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            DeviceInfo d = DeviceInfo.getInstance(this);
            if (d.isDualSim())
                simId = d.getImeiSim1() + d.getImeiSim2();
            else
                simId = d.getImeiSim1();
        }
        return (simId != null? simId : "");
    }

    /**
     * Writes the "SIMID" key read by getSimId(), storing the argument unchanged whatever the API
     * level.
     */
    public void setSimIdValue(String simId) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("SIMID", simId);
        editor.apply();
    }

    public void setEvenUrl(String evenUrl) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("even_url", evenUrl);
        editor.apply();
    }

    public String getEvenUrl(Context context) {
        return getSharedPrefs(context).getString("even_url", "");
    }

    /**
     * Stored as an int with a synchronous commit(); getDefaultErp() returns 0 when it was never
     * set.
     */
    public void setDefaultErp(int isDefaultErp) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putInt("isDefaultErp", isDefaultErp);
        editor.commit();
    }

    public int getDefaultErp(){
        return getSharedPrefs(getApplicationContext()).getInt("isDefaultErp", 0);
    }

    public void setAutoSignIn(Context context, boolean autoSignIn) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("auto_sign_in", autoSignIn);
        editor.apply();
    }

    public void setUserId(Context context, String userId) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("user_id", userId);
        editor.apply();
    }

    public void setUserPwd(Context context, String userPwd) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("user_pwd", userPwd);
        editor.apply();
    }

    public void setUserName(Context context, String userName) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("user_name", userName);
        editor.apply();
    }

    public String getUserName(Context context) {
        return getSharedPrefs(context).getString("user_name", "");
    }

    public void setIdDivision(Context context, String idDivision) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("id_division", idDivision);
        editor.apply();
    }

    public String getIdDivision(Context context) {
        return getSharedPrefs(context).getString("id_division", "");
    }

    public void setRegisteredOnWeb(Context context, boolean registeredOnWeb) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("registered_on_web", registeredOnWeb);
        editor.apply();
    }

    public boolean isRegisteredOnWeb(Context context) {
        return getSharedPrefs(context).getBoolean("registered_on_web", false);
    }

    public void setNeedReset(Context context, boolean needReset) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("is_need_reset", needReset);
        editor.apply();
    }
    /**
     * Defaults to true, so a fresh install reports that a reset is needed until
     * setNeedReset(false) is called.
     */
    public boolean isNeedReset(Context context) {
        return getSharedPrefs(context).getBoolean("is_need_reset", true);
    }

    public void setFcmRegistered(Context context, boolean registeredFcmId) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("registration_fcm_id", registeredFcmId);
        editor.apply();
    }

    public Boolean getFcmRegistered(Context context) {
        return getSharedPrefs(context).getBoolean("registration_fcm_id", false);
    }

    /**
     * The key carries the current versionName, so each app version has its own counter. A stored 0
     * counts as absent, so the first non-zero value written per version sticks and later calls are
     * ignored.
     */
    public void saveNewCountIfAbsent(Context context, int newCount) {
        String newCountKey = "has_new_"+getAppVersion(context);
        if(getSharedPrefs(context).getInt(newCountKey, 0)==0) {
            SharedPreferences.Editor editor = getSharedPrefs(context).edit();
            editor.putInt(newCountKey,newCount);
            editor.apply();
        }
    }

    /**
     * Reads the counter for the running version only; after an update it returns 0 until
     * saveNewCountIfAbsent() writes the new version's key.
     */
    public int getNewCount(Context context) {
        String newCountKey = "has_new_"+getAppVersion(context);
        return getSharedPrefs(context).getInt(newCountKey, 0);
    }

    /**
     * Same write-once rule as saveNewCountIfAbsent() but for any key: the value is written only
     * while the stored int is 0 or missing.
     */
    public void saveIntIfAbsent(Context context, String key, int newCount) {
        if(getSharedPrefs(context).getInt(key, 0)==0) {
            SharedPreferences.Editor editor = getSharedPrefs(context).edit();
            editor.putInt(key,newCount);
            editor.apply();
        }
    }

    public String getUserId(Context context) {
        return getSharedPrefs(context).getString("user_id", "");
    }

    public String getUserPwd(Context context) {
        return getSharedPrefs(context).getString("user_pwd", "");
    }

    /**
     * Returns the stored id only when three checks pass in order: an id exists, the web
     * registration flag is true, and the "appVersion" stored with it equals the running
     * versionName; any failure gives "" so the caller registers again.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getDefaultPrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        Boolean isRegisteredOnWeb = prefs.getBoolean("registered_on_web", false);
        if (!isRegisteredOnWeb){
            Log.i(TAG, "Registration failed");
            return "";
        }

        // After an app update the stored version no longer matches, so a still-present id is
        // treated as missing.
        String registeredVersion = prefs.getString("appVersion", "");
        String currentVersion = getAppVersion(context);
        if (!registeredVersion.equals(currentVersion)) {
            return "";
        }

        return registrationId;
    }

    /**
     * Switches the process to the "id" locale only when the stored language choice is not English,
     * and reports whether it did so.
     */
    public static boolean setIndonesianLocale(Context c){
        boolean indonesianLocale = false;
        if(!isLangEnglish(c)){
            Locale locale = new Locale("id");
            // Sets both the JVM default locale and the resources configuration, so Java formatting
            // and Android string lookups follow the same language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
            indonesianLocale = true;
        }
        return indonesianLocale;
    }

    /**
     * Defaults to true when no choice is stored, so setIndonesianLocale() leaves the locale alone
     * on a fresh install.
     */
    public static boolean isLangEnglish(Context c){
        SharedPreferences prefs = getDefaultPrefs(c);
        return prefs.getBoolean("langEnglish", true);
    }

    /**
     * Defaults to true when the "confirmOnLeave" key was never written.
     */
    public static boolean isConfirmOnLeave(Context c){
        SharedPreferences prefs = getDefaultPrefs(c);
        return prefs.getBoolean("confirmOnLeave", true);
    }

    /**
     * Posts a notification that opens FirstActivity over its declared parent stack. notificationId
     * is both the PendingIntent request code and the notify id, so a later call with the same id
     * replaces both the notification and its intent extras.
     */
    public static void showNotification(Context context, Service svc, int notificationId, String title){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setContentTitle("GPS Messenger");
        mBuilder.setContentText(title);
        mBuilder.setTicker("New Message from ERP SampleCo");
        mBuilder.setSmallIcon(R.drawable.map_icon_prod);
        // notificationCount is shared by every show*Notification method and only goes back to zero in
        // cancelNotifications.
        mBuilder.setNumber(++AppState.notificationCount);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, FirstActivity.class);
        // Extras read by FirstActivity to tell it was opened from a notification; this method and
        // the GA and news ones also pass "isDefaultErp", which showSenderNotification() leaves
        // out.
        notifyIntent.putExtra("com.ralnedor.gpsmessenger.is_notification", true);
        notifyIntent.putExtra("isDefaultErp", true);
        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack
        stackBuilder.addParentStack(FirstActivity.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        // FLAG_UPDATE_CURRENT lets a matching PendingIntent already held by the system take this
        // call's extras instead of keeping the old ones.
        PendingIntent pending = stackBuilder.getPendingIntent(
                notificationId,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(pending);

        // Gets an instance of the NotificationManager service
        notificationManager = (NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // All four show methods use the same channel id, so they share one channel and its
            // settings.
            String channelId = "10001";

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "GPS Messenger",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(channelId);
            // Creating a channel that already exists changes only its name and description, so the
            // lights, vibration and importance set here apply only on the first call after
            // install.
            notificationManager.createNotificationChannel(channel);
        }
        // Auto-cancel removes the notification when the user taps it.
        mBuilder.setAutoCancel(true);
        notificationManager.notify(notificationId, mBuilder.build());
        // The default notification sound is played by hand as well; any failure here, including a
        // null Ringtone, is caught and only logged so the posted notification stays.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showNotification() but with fixed id 0 as both request code and notify id, so
     * each GA notification replaces the previous one and also any news notification.
     */
    public static void showGaNotification(Context context, Service svc, String title){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setContentTitle("GPS Messenger GA");
        mBuilder.setContentText(title);
        mBuilder.setTicker("New Message from GPS Messenger GA");

        mBuilder.setSmallIcon(R.drawable.map_icon_prod);
        mBuilder.setNumber(++AppState.notificationCount);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, FirstActivity.class);
        notifyIntent.putExtra("com.ralnedor.gpsmessenger.is_notification", true);
        notifyIntent.putExtra("isDefaultErp", true);
        // Shared with showNewsNotification(); a caller passing 0 as notificationId or sender_id
        // elsewhere also lands on this slot.
        int code = 0;
        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack
        stackBuilder.addParentStack(FirstActivity.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        PendingIntent pending = stackBuilder.getPendingIntent(
                code,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(pending);

        // Gets an instance of the NotificationManager service
        notificationManager = (NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "10001";

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "GPS Messenger",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        mBuilder.setAutoCancel(true);
        notificationManager.notify(code, mBuilder.build());
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showGaNotification() with news titles; it uses id 0 too, so GA and news
     * notifications overwrite each other.
     */
    public static void showNewsNotification(Context context, Service svc, String title){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setContentTitle("GPS Messenger News");
        mBuilder.setContentText(title);
        mBuilder.setTicker("New Message from GPS Messenger News");

        mBuilder.setSmallIcon(R.drawable.map_icon_prod);
        mBuilder.setNumber(++AppState.notificationCount);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, FirstActivity.class);
        notifyIntent.putExtra("com.ralnedor.gpsmessenger.is_notification", true);
        notifyIntent.putExtra("isDefaultErp", true);
        int code = 0;
        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack
        stackBuilder.addParentStack(FirstActivity.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        PendingIntent pending = stackBuilder.getPendingIntent(
                code,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(pending);

        // Gets an instance of the NotificationManager service
        notificationManager = (NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "10001";

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "GPS Messenger",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        mBuilder.setAutoCancel(true);
        notificationManager.notify(code, mBuilder.build());
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one notification per sender: sender_id is the request code and notify id, so a new
     * message from the same sender replaces that sender's earlier one while other senders keep
     * theirs.
     */
    public static void showSenderNotification(Context context, Service svc, int sender_id, String name, String title){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setContentTitle("GPS Messenger");
        mBuilder.setContentText(title);
        mBuilder.setTicker("New Message from "+name);
        mBuilder.setSmallIcon(R.drawable.map_icon_prod);
        mBuilder.setNumber(++AppState.notificationCount);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, FirstActivity.class);
        // Only the notification flag is set here; "isDefaultErp" is not added, unlike the other
        // show methods.
        notifyIntent.putExtra("com.ralnedor.gpsmessenger.is_notification", true);

        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack
        stackBuilder.addParentStack(FirstActivity.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        PendingIntent pending = stackBuilder.getPendingIntent(
                sender_id,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(pending);

        // Gets an instance of the NotificationManager service
        notificationManager = (NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "10001";

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "GPS Messenger",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        mBuilder.setAutoCancel(true);
        notificationManager.notify(sender_id, mBuilder.build());
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared badge counter and removes every notification this app posted. If no show
     * method has run yet the manager is null and the NullPointerException is swallowed, but the
     * counter is still reset.
     */
    public static void cancelNotifications(){
        AppState.notificationCount = 0;
        try {
            notificationManager.cancelAll();
        }catch (NullPointerException e){

        }
    }

    public String getIsAdmin(Context context) {
        return getSharedPrefs(context).getString("is_admin", "");
    }

    public void setIsAdmin(Context context, String isAdmin) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("is_admin", isAdmin);
        editor.apply();
    }

    public String getIsCuti(Context context) {
        return getSharedPrefs(context).getString("is_cuti", "");
    }

    public void setIsCuti(String isCuti) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("is_cuti", isCuti);
        editor.apply();
    }

    public void setVaksinasi(String vaksinasi) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("vaksinasi", vaksinasi);
        editor.apply();
    }

    public String getVaksinasi(Context context) {
        return getSharedPrefs(context).getString("vaksinasi", "");
    }


    public String getVehicle(Context context) {
        return getSharedPrefs(context).getString("vehicle", "");
    }

    public void setVehicle(String vehicle) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("vehicle", vehicle);
        editor.apply();
    }

    /**
     * Defaults to false, so OTP mode is off until setOtpMode(true) is called.
     */
    public boolean isOtpMode(Context context) {
        return getSharedPrefs(context).getBoolean("is_otp_mode", false);
    }

    public void setOtpMode(Context context, boolean otpMode) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("is_otp_mode", otpMode);
        editor.apply();
    }

    public void setAppToken(Context context, String appToken) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("appToken", appToken);
        editor.apply();
    }

    public String getAppToken() {
        return getSharedPrefs(getApplicationContext()).getString("appToken", "");
    }

    public String getUserOtp() {
        return getSharedPrefs(getApplicationContext()).getString("userOTP", "");
    }

    public void setUserOtp(String userOtp) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("userOTP", userOtp);
        editor.apply();
    }

    public Boolean isUserOtpValid(Context context) {
        return getSharedPrefs(context).getBoolean("userOTPvalid", false);
    }

    public void setUserOtpValid(Context context, boolean userOtpValid) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("userOTPvalid", userOtpValid);
        editor.apply();
    }


    public String getUserPhoneNumber(Context context) {
        return getSharedPrefs(context).getString("userPhoneNumber", "");
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("userPhoneNumber", userPhoneNumber);
        editor.apply();
    }

    /**
     * Defaults to 1 rather than 0 when nothing is stored; written with a synchronous commit().
     */
    public int getIndirectTeam() {
        return getSharedPrefs(getApplicationContext()).getInt("indirect_team", 1);
    }

    public void setIndirectTeam(int indirectTeam) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putInt("indirect_team", indirectTeam);
        editor.commit();
    }

    public void setDetectMockloc(Context context, boolean detectMockloc) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("detect_mockloc", detectMockloc);
        editor.apply();
    }

    /**
     * Defaults to false, so mock-location detection is off until enabled.
     */
    public boolean isDetectMockloc(Context context) {
        return getSharedPrefs(context).getBoolean("detect_mockloc", false);
    }
    /**
     * Returns 0 when unset; paired with setIsAllowMock(), which writes with commit().
     */
    public int getIsAllowMock() {
        return getSharedPrefs(getApplicationContext()).getInt("is_allow_mock", 0);
    }

    public void setIsAllowMock(int isAllowMock) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putInt("is_allow_mock", isAllowMock);
        editor.commit();
    }

    /**
     * Commas are removed before storing, so "a,b,c" is saved as "abc"; a null argument throws
     * NullPointerException.
     */
    public void setAuthId(String authId) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("auth_id", authId.replaceAll(",", ""));
        editor.apply();
    }

    public String getUserScope() {
        // Commas are removed again on read, which also covers values written to this key by
        // anything other than setUserScope().
        return getSharedPrefs(getApplicationContext()).getString("user_scope", "").replaceAll(",", "");
    }

    public void setUserScope(String userScope) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("user_scope", userScope.replaceAll(",", ""));
        editor.apply();
    }

    /**
     * Returns CountdownService.buildKey() with every space removed.
     */
    public String getDeviceSimInfo(){
        return CountdownService.buildKey().replaceAll(" ","");
    }

    /**
     * Returns TextConverter.convert(text) with every space removed.
     */
    public String getConvertedText(String text){
        return TextConverter.convert(text).replaceAll(" ","");
    }

    /**
     * Relies on appContext, so it works only after onCreate() has run.
     */
    public boolean isDeviceRooted() {
        String manufacturer = Build.MANUFACTURER;
        RootBeer rootBeer = new RootBeer(appContext);
        // isRooted() runs for every device even when its result is then replaced by the other
        // check.
        boolean rooted = rootBeer.isRooted();
        // Motorola and OnePlus devices are checked without the BusyBox check
        return manufacturer.toLowerCase().contains("moto") || manufacturer.toLowerCase().contains("oneplus") ? rootBeer.isRootedWithoutBusyBoxCheck() : rooted;
    }

    /**
     * Returns true only when both "auto_time" and "auto_time_zone" are 1; a missing setting reads
     * as 0 and so gives false.
     */
    public boolean isAutoTimeEnabled(Context context) {
        int autoTime = Settings.System.getInt(context.getContentResolver(), "auto_time", 0);
        return Settings.System.getInt(context.getContentResolver(), "auto_time_zone", 0) == 1 && autoTime == 1;
    }


    /**
     * monthNo is zero-based: 0 gives the first short month name in the default locale and 11 the
     * twelfth.
     */
    private static String getShortMonth(int monthNo){
        DateFormatSymbols symbols = new DateFormatSymbols();
        return symbols.getShortMonths()[monthNo];
    }

    /**
     * Uppercases the first letter of each run of letters and lowercases the rest, so "hELLO wORLD"
     * becomes "Hello World" and "o'neil" becomes "O'Neil"; digits and punctuation pass through
     * unchanged.
     */
    public static String capitalizeWords(String str){
        StringBuffer stringBuffer = new StringBuffer ();
        // CASE_INSENSITIVE lets [a-z] match capitals too, so runs that start uppercase are
        // normalised as well.
        Pattern p = Pattern.compile("([a-z])([a-z]*)",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher (str);
        while (m.find ()) {
            // The replacement holds only letters, so the "$" and backslash handling of
            // appendReplacement never comes into play.
            m.appendReplacement(stringBuffer, m.group(1).toUpperCase() +
                    m.group(2).toLowerCase());
        }
        // appendTail adds any text after the last run, such as trailing punctuation.
        return m.appendTail (stringBuffer).toString();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into a short label relative to now: "HH:mm" for today,
     * "<short month> <day>" for another day this year, and "MM/dd/yyyy" otherwise. The input must
     * be at least 16 characters long or substring() throws.
     */
    public static String formatTimeStamp(String timeStamp) {
        // Null or empty input becomes all zeros, whose year "0000" never matches the current year,
        // so it renders as "00/00/0000".
        if (timeStamp == null || timeStamp.equals("")) {
            timeStamp = "0000-00-00 00:00:00";
        }
        Log.d("AppConfig", "timeStamp = "+timeStamp);

        // The current time uses the same pattern, so plain string prefixes can be compared: the
        // first 10 characters are the date and the first 4 the year.
        String now = getCurrentTimestamp();
        String year = timeStamp.substring(0, 4);
        String month = timeStamp.substring(5,7);
        String day = timeStamp.substring(8, 10);
        String dateOnly = timeStamp.substring(0, 10);
        // For the same year, month "03" gives index 2 and so the third short month name, followed
        // by the two-digit day from the input.
        return (dateOnly.equals(now.substring(0, 10))) ? timeStamp.substring(11, 16) : ((timeStamp.substring(0, 4).equals(now.substring(0,4)))? getShortMonth(Integer.parseInt(month)-1)+" "+day: (month + "/" + day + "/" + year));
    }

    /**
     * Uses the device's default time zone, in the same pattern that formatTimeStamp() and
     * pushInboxStatus() parse.
     */
    public static String getCurrentTimestamp(){
        SimpleDateFormat writeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return writeDateFormat.format(new Date());
    }

    public String getCurrentDateTime(){
        /** Date formatter in local timezone */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * On API 28 and below this reads TelephonyManager.getDeviceId(), which needs the phone-state
     * permission; a null result becomes "". Newer versions always get "-".
     */
    public String getDeviceId(Activity activity) {
        String deviceId = "";
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
            deviceId = telephonyManager.getDeviceId();

            if (deviceId == null) {
                deviceId = "";
            }
        }else{
            deviceId = "-";
        }
        return deviceId;
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED, whatever
     * its type; a null manager or list gives false.
     */
    public static boolean isNetworkConnected(Activity app) {
        ConnectivityManager cm = (ConnectivityManager) app
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns "" when there is no error or no HTTP response, for example on a timeout. Otherwise
     * the body is decoded as UTF-8 and reduced by Jsoup to its visible text, so an HTML error page
     * becomes plain text, and that text is reported to Firebase Crash with the URL in front.
     */
    public String parseErrorResponse(VolleyError error, String s_url) {
        String string = "";
        if(error != null && error.networkResponse != null) {
            try {
                string = Jsoup.parse(new String(error.networkResponse.data, "utf-8")).text();
                FirebaseCrash.report(new Exception(s_url + " - " + string));
            } catch (UnsupportedEncodingException e) {
                // The message of the encoding exception is returned in place of the body text.
                string = e.toString();
            }
        }
        return string;
    }

    /**
     * Decides from the response body text alone, lowercased; the HTTP status code itself is not
     * read.
     */
    public Boolean isUnauthenticated(VolleyError error, String s_url) {
       String string = parseErrorResponse(error, s_url).toLowerCase();
       Log.d("STRING_ERROR", string);
       // A body of {"message":"Unauthenticated."} lowercases to contain "unauthenticated" and
       // returns true, and so does any body whose text includes "401" anywhere.
       return (string.contains("unauthenticated") || string.contains("401"));
    }

    /**
     * Finishing the current activity after starting OtpActivity means Back does not return to the
     * screen that hit the auth failure.
     */
    public void openOtpActivity(Activity activity){
        Intent intent = new Intent(activity, OtpActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A fresh map on every call, so callers can add entries without touching other requests; the
     * bearer token is read from preferences each time.
     */
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer "+getAccessToken());
        headers.put("app_dest", "GpsMsg");
        return headers;
    }

    /**
     * Adds "lang" and "is_new" to the caller's map and returns that same map. Unlike
     * isLangEnglish(), the default here is false, so with no stored choice the request carries
     * "id".
     */
    public Map<String, String> addDefaultParams(Map<String, String> params) {
        boolean isEnglish = getSharedPrefs(getApplicationContext()).getBoolean("langEnglish", false);
        String lang = isEnglish ? "en" : "id";
        params.put("lang", lang);
        params.put("is_new", "1");
        return params;
    }

    public void setTokenType(String tokenType) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("token_type", tokenType);
        editor.apply();
    }

    public void onSetUnused(String one){}
    public void onSetIgnored(String one){}
    public void onSetDiscarded(String one){}
    public void onSetDropped(String one){}
    public void onSetSkipped(String one){}
    public boolean isUnusedActivity(Activity activity){return true;}

    public void setAccessToken(String accessToken) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("access_token", accessToken);
        editor.apply();
    }

    /**
     * Returns "" when no token was stored, which then shows up in the Authorization header built
     * by getDefaultHeaders().
     */
    public String getAccessToken() {
        return getSharedPrefs(getApplicationContext()).getString("access_token", "");
    }

    public void setRefreshToken(String refreshToken) {
        SharedPreferences.Editor editor = getSharedPrefs(getApplicationContext()).edit();
        editor.putString("refresh_token", refreshToken);
        editor.apply();
    }

    public String getRefreshToken() {
        return getSharedPrefs(getApplicationContext()).getString("refresh_token", "");
    }

    public void setTimerCount(Context context, long timerCount){
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putLong("timer_count", timerCount);
        editor.apply();
    }

    public long getTimerCount(Context context){
        // Falls back to AppState.timeoutMillis when no timer value was saved.
        return getSharedPrefs(context).getLong("timer_count", AppState.timeoutMillis);
    }

    public void setAppVersionLog(Context context, String appVersionLog) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("appVersionLog", appVersionLog);
        editor.apply();
    }

    /**
     * Returns the object set in onCreate(); static callers use it to reach the instance preference
     * methods and the request queue.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Every request added here gets the class tag, so RequestQueue.cancelAll(TAG) can cancel them
     * together.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * A custom tag lets a caller cancel just its own requests through cancelAll(tag).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Built once with the application context, so the queue outlives any activity that uses it.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Only API 16 to 19 get the special setup below; every other version uses Volley's
            // default stack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // enable on JELLY_BEAN running on android 4.1 os version API 16
                // to KITKAT running on android 4.4 os version API 19
                try {
                    // Tries to update the security provider through Google Play services before
                    // any connection is made; when Play services is missing that exception is
                    // ignored and the queue is still built.
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                } catch (GooglePlayServicesRepairableException e) {
                    // A repairable Play services problem is shown to the user as a system
                    // notification and setup continues.
                    GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                }
                HurlStack hurl;
                try {
                    // Tls12SocketFactory is passed as the HTTPS socket factory; if it cannot be
                    // created, the code logs it and falls back to a plain HurlStack.
                    hurl = new HurlStack(null, new Tls12SocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurl = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurl = new HurlStack();
                }
                requestQueue = Volley.newRequestQueue(getApplicationContext(), hurl);
            }else{
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
        }
        return requestQueue;
    }

    /**
     * Sends the read and delivered flags of the local inbox messages that getInboxesById(inboxId)
     * returns to the server through OutboxSync. If that query returns no rows nothing is sent.
     */
    public void pushInboxStatus(Context context, long inboxId, LinearLayout btnSend) {
        Log.d(TAG, "pushInboxStatus()");
        InboxDao inboxDao = new InboxDao(context);
        SyncInfoDao datasource = new SyncInfoDao(context);
        datasource.open();
        // The Inbox sync timestamp seeds the scan below; when no sync row exists the scan starts
        // from an all-zero timestamp.
        SyncInfo syncInfo = datasource.findByTableName("Inbox");
        datasource.close();
        String startSendFromDateTime = (syncInfo != null ? syncInfo.getLastUpdated() : "0000-00-00 00:00:00");

        inboxDao.open();
        // The DAO is opened only for this query and closed before the loop, so the loop works on
        // the returned list alone.
        List<InboxMessage> inboxList = inboxDao.getInboxesById(inboxId);
        inboxDao.close();

        String arrIds_ = "";
        String listDelivered = "";
        String listRead = "";

        if (inboxList.size() > 0){

            SimpleDateFormat writeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (InboxMessage inboxData: inboxList) {
                String lastUpdated = inboxData.getLastUpdated();
                // The three lists are built in the same order, so position n in each belongs to
                // the same message: ids 5 and 9 with read flags 1 and 0 give "5,9" and "1,0".
                arrIds_ += ((!"".equals(arrIds_)) ? "," : "") + inboxData.getId();
                listRead += ((!"".equals(listRead)) ? "," : "") + inboxData.getRead();
                listDelivered += ((!"".equals(listDelivered)) ? "," : "") + inboxData.getDelivered();

                try {
                    // Keeps the latest lastUpdated seen so far; a message whose timestamp cannot
                    // be parsed is only logged and leaves the running value as it was.
                    if (writeDateFormat.parse(startSendFromDateTime).before(writeDateFormat.parse(lastUpdated))){
                        startSendFromDateTime = lastUpdated;
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }
                Log.d(TAG, inboxData.getId()+" startSendFromDateTime = "+startSendFromDateTime);
                Log.d(TAG, "lastUpdated = "+lastUpdated);
            }//End of for loop

            // Re-read here so a user id stored after onCreate() is the one sent.
            currentUserId = getUserId(appContext);
            OutboxSync outboxSync = new OutboxSync();
            // The server URL comes from getAccessibleUrl(), so it follows whichever server
            // toggleAccessibleUrl() last chose; btnSend is passed through to OutboxSync.
            outboxSync.updateWebOutbox(getAccessibleUrl(), true, currentUserId, arrIds_, listRead, listDelivered, btnSend);
        }
    }
}
