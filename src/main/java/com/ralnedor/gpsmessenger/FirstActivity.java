/*
 * Startup gate that decides whether the user may enter the main screen. onCreate asks for
 * location, phone-state and storage permissions and shows a change log when the stored version
 * differs. It then runs a chain of server calls, each started only from the previous callback:
 * checkAppVersion (version and root check), attemptShowMainPage (network, automatic time, push
 * registration, stored credentials), checkAccessToken, refreshToken when needed, checkSimId and
 * login, which opens MainActivity. Most failures send the user to the OTP screen through
 * app.openOtpActivity. Each request shows the loading indicator first and hides it at the start of
 * its callback. The shake listener is registered in onResume, unregistered in onPause, and acts
 * only in a debug version.
 */
package com.ralnedor.gpsmessenger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.gcm.GcmRegistrar;
import com.ralnedor.gpsmessenger.helpers.MockLocationChecker;
import com.ralnedor.gpsmessenger.helpers.ServerConfig;
import com.ralnedor.gpsmessenger.helpers.ShakeDetector;
import com.ralnedor.gpsmessenger.location.AttendanceFragment;
import com.ralnedor.gpsmessenger.model.ServiceMenuItem;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity that holds the whole startup chain; every path ends by opening another screen or
 * finishing this one.
 */
public class FirstActivity extends AppCompatActivity {
    /**
     * Starts as the application context and is replaced by this activity in onCreate, so callbacks
     * and dialogs built later get an activity context.
     */
    private Context context;
    private AppController app;

    /**
     * Progress view and its caption; both are shown and hidden only through showLoading.
     */
    private View mProgressView;
    private TextView tvInfo;
    /**
     * Created in onCreate, which runs before onResume, where checkPlayServices uses it.
     */
    private GcmRegistrar gcm;
    private TextView textLabel;
    /**
     * Last token read by fetchFcmToken; the same value is also handed to app.setAppToken.
     */
    private String fcmToken;
    /**
     * Used as the log tag and as the tag passed to cancelAll in onStop, so only queued requests
     * carrying this tag are cancelled there.
     */
    private String TAG = "FirstActivity";

    private ImageView ivAppIcon;
    private LinearLayout lnrLayout;
    private CoordinatorLayout mainCoor;


    private ApiRequester mApiRequester;

    /**
     * Dismissed by handleShake only when it is not null.
     */
    private AlertDialog validDialog;
    private ArrayList<ServiceMenuItem> serviceMenu = new ArrayList<>();

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    /**
     * Set to false in onCreate; both the shake shortcut and the root-warning tap shortcut require
     * it to be true.
     */
    private boolean isDebugVersion;

    /**
     * handleShake reacts only when the shake count equals this value exactly, so counts of 9 or 11
     * do nothing.
     */
    private int MAX_SHAKE_COUNT = 10;
    private int debugModeCounter;
    /**
     * The root warning continues on exactly the 15th tap; taps 16 and later do nothing because the
     * check is for equality, not "at least".
     */
    private int debugModeTrigger = 15;

    /**
     * Every way out of this dialog finishes the activity, so the startup chain stops here. The
     * settings button also opens the date settings screen first, and the user has to launch the
     * app again after enabling automatic time.
     */
    private void showTimeZoneError() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titleInAccurateTimeZone));
        builder.setMessage(getString(R.string.msgInAccurateTimeZone));

        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.gc();
                finish();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.labelSetting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Any result from the settings screen is never seen, because the activity
                        // finishes right after this line.
                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        System.gc();
                        FirstActivity.this.finish();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.gc();
                FirstActivity.this.finish();
            }
        });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the user id, password and current FCM token to the login endpoint. Code 0 stores the
     * returned profile fields and opens MainActivity. Any other code shows the server message and
     * opens OTP. An unparseable response opens OTP without a message.
     */
    private void login() {
        AppController.getAppVersion(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("nip", app.getUserId(context));
        params.put("password", app.getUserPwd(context));
        params.put("fcm_reg", FirebaseInstanceId.getInstance().getToken());

        showLoading(true);
        mApiRequester.request(true, "gpsmsg-login-android",
                params, new ApiRequester.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        showLoading(false);

                        try {
                            JSONObject json = new JSONObject(result);

                            // A code of 0 is treated as success here and in every other response
                            // handler in this class.
                            if (json.getInt("code") == 0) {
                                // Any of these keys missing makes getString or getInt throw, which
                                // drops into the catch below and opens OTP.
                                JSONObject data = json.getJSONObject("data");
                                app.onSetDiscarded(data.getString("full_name"));
                                app.onSetIgnored(data.getString("email"));
                                app.onSetDropped(data.getString("divisi"));
                                app.onSetUnused(data.getString("is_admin"));

                                app.setIdDivision(context, data.getString("divisi"));
                                app.setIsAdmin(context, data.getString("is_admin"));
                                app.setIsAllowMock(data.getInt("allow_mock"));
                                app.setIndirectTeam(data.getInt("indirect"));
                                app.setPersonalEmail(data.getString("personal_email"));

                                Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing here means Back from MainActivity does not return to
                                // this gate.
                                FirstActivity.this.finish();
                            } else {
                                Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                                app.openOtpActivity(FirstActivity.this);
                            }
                        } catch (JSONException e) {
                            app.openOtpActivity(FirstActivity.this);
                        }
                    }
                }
        );
    }

    /**
     * Request code shared by checkPermissions and onRequestPermissionsResult; the two must agree
     * for the result to be handled.
     */
    private int PERMISSION_ALL = 0;

    /**
     * Returns true only when location, phone state and storage are all already granted. Otherwise
     * it requests just the missing ones in one system dialog and returns false, and the answer
     * arrives later in onRequestPermissionsResult. Example: if only location is granted, the array
     * holds two entries, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE.
     */
    private boolean checkPermissions() {
        int cekLokasi = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int cekTelp = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        int cekStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cekLokasi != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (cekTelp != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (cekStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    PERMISSION_ALL);
            return false;
        }
        return true;
    }

    /**
     * Asks the server about the SIM key built from the phone number without "+", an underscore and
     * the SIM id value. For example, "+62812" and "abc" give "62812_abc". Code 0 continues to
     * login only when both local checks pass. Code 1 retries login. Any other code goes to
     * LoginOtp in OTP mode and to the OTP activity otherwise.
     */
    private void checkSimId() {
        String simKey = app.getUserPhoneNumber(context).replace("+", "") + "_" +
                app.getSimIdValue();

        Map<String, String> params = new HashMap<>();
        params.put("simId", simKey);

        showLoading(true);
        mApiRequester.request(true, "gpsmsg-check-sim",
                params, new ApiRequester.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        showLoading(false);

                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 0) {
                                // When isUnusedActivity returns false, the user is sent to OTP
                                // before the OTP-validity check is even made.
                                if (!app.isUnusedActivity(FirstActivity.this)) {
                                    app.openOtpActivity(FirstActivity.this);
                                } else if (!app.isUserOtpValid(context)) { // check validity of otp
                                    Log.d(TAG, "checkSimId - otp is not valid");
                                    app.openOtpActivity(FirstActivity.this);
                                } else {
                                    Log.d(TAG, "checkSimId - otp valid - attemptShowMainPage");
                                    // cek is admin and allow mock permission
                                    JSONObject data = json.getJSONObject("data");
                                    app.setIsAdmin(context, data.getString("is_admin"));
                                    app.setIsAllowMock(data.getInt("allow_mock"));
                                    // The admin and mock flags are stored before login, and login
                                    // overwrites them again from its own response.
                                    login();
                                }
                            } else if (code == 1) {
                                Log.d(TAG, "checkSimId - errorcode 1, try to sign in again");
                                login();
                            } else {
                                Log.d(TAG, "checkSimId - Error, back to login page");
                                if (app.isOtpMode(context)) {
                                    Intent intent = new Intent(FirstActivity.this, LoginOtp.class);
                                    startActivity(intent);
                                    System.gc();
                                    FirstActivity.this.finish();
                                } else {
                                    app.openOtpActivity(FirstActivity.this);
                                }
                            }
                        } catch (JSONException e) {
                            mApiRequester.handleJsonError(e);
                        }
                    }
                }
        );
    }

    /**
     * First server step after the change log and permissions. It sends the app version and the
     * device key from getImeiKey. Code 0 means the version is accepted, and the root rules then
     * decide whether to continue. Any other code shows the server message under a "Version x"
     * title, with Download opening the store listing; every button and cancel finishes the
     * activity.
     */
    private void checkAppVersion() {
        final String appVersion = AppController.getAppVersion(context);

        Map<String, String> params = new HashMap<>();
        params.put("version", appVersion);
        params.put("imei", getImeiKey());

        showLoading(true);
        mApiRequester.request(true, "gpsmsg-check-active",
                params, new ApiRequester.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        showLoading(false);

                        try {
                            JSONObject json = new JSONObject(result);

                            if (json.getInt("code") == 0) {
                                JSONObject data = json.getJSONObject("data");
                                // allow_root defaults to 0 when the key is absent. Example:
                                // allow_root 1 continues even on a rooted device, while an absent
                                // key or 0 continues only when isDeviceRooted returns false.
                                int activePermission = 0;
                                if (data.has("allow_root")) {
                                    activePermission = data.getInt("allow_root");
                                }
                                if (activePermission > 0) {
                                    attemptShowMainPage();
                                } else if (!app.isDeviceRooted()) {
                                    attemptShowMainPage();
                                } else {
                                    // The warning is a custom TextView rather than a plain
                                    // message, so it can take the click listener below.
                                    TextView tvRoot = new TextView(context);
                                    tvRoot.setText(getResources().getString(R.string.root_alert));
                                    tvRoot.setGravity(Gravity.CENTER_HORIZONTAL);
                                    tvRoot.setPadding(10, 20, 10, 20);
                                    tvRoot.setTypeface(tvRoot.getTypeface(), Typeface.BOLD);
                                    // in a debug version, tapping the warning often enough continues anyway
                                    tvRoot.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The counter is a field, so taps add up for as long
                                            // as this activity lives, even if the dialog is shown
                                            // again.
                                            debugModeCounter += 1;
                                            if (isDebugVersion && debugModeCounter == debugModeTrigger) {
                                                attemptShowMainPage();
                                            }
                                        }
                                    });
                                    // Both OK and cancelling the dialog close the app; the tap
                                    // shortcut is the only way past a rooted device without
                                    // allow_root.
                                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(FirstActivity.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(getResources().getString(R.string.root_title))
                                            .setView(tvRoot)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    arg0.cancel();
                                                    System.gc();
                                                    finish();
                                                }
                                            })
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    dialog.cancel();
                                                    System.gc();
                                                    finish();
                                                }
                                            });
                                    alertDialogBuilder.show();

                                }

                            } else {
                                // Any non-zero code lands here; the title uses the locally read
                                // version, and the body is the server's message.
                                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(FirstActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle("Version " + appVersion)
                                        .setMessage(json.getString("message"))
                                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                arg0.cancel();
                                                System.gc();
                                                finish();
                                            }
                                        })
                                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ralnedor.gpsmessenger&hl=en");
                                                // Opens the store page as a plain ACTION_VIEW
                                                // intent, then finishes so the user reopens the app
                                                // after updating.
                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(goToMarket);
                                                arg0.cancel();
                                                System.gc();
                                                finish();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.cancel();
                                                System.gc();
                                                finish();
                                            }
                                        });
                                alertDialogBuilder.show();
                            }
                        } catch (JSONException e) {
                            mApiRequester.handleJsonError(e);
                        }
                    }
                }
        );
    }

    /**
     * Reads the current Firebase token and saves it through app.setAppToken; registerGcm calls it
     * only when the saved token is empty.
     */
    private void fetchFcmToken() {
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        app.setAppToken(context, fcmToken);
    }

    /**
     * Builds the device key sent to check-active. It starts from ANDROID_ID, and on API 28 and
     * below it is replaced by the IMEI from DeviceInfo, with both IMEIs joined by "_" on dual-SIM
     * phones. For example, IMEIs "A" and "B" give "A_B". Newer releases keep ANDROID_ID, because
     * IMEI is not readable by normal apps there.
     */
    @SuppressLint("HardwareIds")
    private String getImeiKey() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(this);
            if (deviceInfo.isDualSim()) {
                deviceId = deviceInfo.getImeiSim1() + "_" + deviceInfo.getImeiSim2();
            } else {
                deviceId = deviceInfo.getImeiSim1();
            }

        }
        // A null id from either source becomes an empty string, so the request map never holds
        // null for "imei".
        if (deviceId == null) {
            return "";
        }
        return deviceId;
    }

    /**
     * Debug-only shortcut. On exactly MAX_SHAKE_COUNT shakes it closes any open dialog, resets
     * AppState.tapCount and jumps straight to attemptShowMainPage, skipping the version and root
     * checks.
     */
    private void handleShake(int count) {
        if (isDebugVersion && count == MAX_SHAKE_COUNT) {
            if (validDialog != null)
                validDialog.dismiss();
            AppState.tapCount = 0;
            attemptShowMainPage();
        }
    }

    /**
     * Called when checkAccessToken fails. It posts a refresh_token grant with the stored
     * credentials and both tokens. On code 0 it saves the new tokens from "desc" (not "data"),
     * re-registers the push id with the server under the same phone_SIM key format as checkSimId,
     * and then continues with checkSimId. Any other code shows the token-expired toast and opens
     * OTP.
     */
    private void refreshToken() {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("client_id", "2");
        params.put("client_secret", app.getDeviceSimInfo());
        params.put("username", app.getUserEmail());
        params.put("password", app.getUserPwd(context));
        params.put("scope", app.getUserScope());
        params.put("otp", app.getUserOtp());
        params.put("access_token", app.getAccessToken());
        params.put("refresh_token", app.getRefreshToken());

        showLoading(true);
        mApiRequester.request(true, "token",
                params, new ApiRequester.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        showLoading(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 0) {
                                JSONObject desc = json.getJSONObject("desc");
                                app.setAccessToken(desc.getString("access_token"));
                                app.setRefreshToken(desc.getString("refresh_token"));
                                app.setTokenType(desc.getString("token_type"));
                                String key = app.getUserPhoneNumber(context).replace("+", "") + "_" + app.getSimIdValue();
                                // Passes the stored registration id from preferences, so this
                                // repeats the server registration without asking Firebase for a
                                // new id.
                                gcm.registerWithServer(app.getAccessibleUrl(), true,
                                        context, app.getUserId(app.getApplicationContext()), app.getRegistrationIdPref(context), key);
                                checkSimId();
                            } else {
                                Toast.makeText(context, getString(R.string.token_expired), Toast.LENGTH_SHORT).show();
                                app.openOtpActivity(FirstActivity.this);
                            }

                        } catch (JSONException e) {
                            mApiRequester.handleJsonError(e);
                        }
                    }
                }
        );
    }

    /**
     * Makes sure push messaging is registered before the credential check. With no stored
     * registration id, it registers through gcm when Play Services are available and otherwise
     * only shows a toast. With an id, it calls the server only when either the FCM-registered flag
     * or the web-registered flag is false.
     */
    private void registerGcm() {
        String regid = AppController.getRegistrationId(this);
        String simId = app.getSimId(this);
        // Same phone-without-plus, underscore, SIM form as the other keys, but built from getSimId
        // rather than getSimIdValue.
        String key = app.getUserPhoneNumber(this).replace("+", "") + "_" + simId;
        if (app.getAppToken().isEmpty()) {
            fetchFcmToken();
        }

        if (regid.isEmpty()) {
            if (gcm.checkPlayServices(this)) {
                gcm.register(this);
            } else {
                Toast.makeText(getBaseContext(),
                        "Sorry. Please get a valid Play Services APK", Toast.LENGTH_LONG).show();
            }
        } else {
            if (!app.getFcmRegistered(this) || !app.isRegisteredOnWeb(context)) {
                gcm.registerWithServer(app.getAccessibleUrl(), true,
                        this, app.getUserId(this), regid, key);
            }
        }
    }

    /**
     * Resets the "nearby_places" and "whats_new" integer preferences to 0 on each launch.
     */
    private void clearNewFlags() {
        app.setIntPreference(this, "nearby_places", 0);
        app.setIntPreference(this, "whats_new", 0);
    }

    /**
     * Sets up globals, permissions, server config, views and the shake detector, then starts the
     * chain. If the change log is due, it starts from the dialog's dismissal; otherwise it starts
     * only when all permissions are already granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = AppController.getInstance();
        // Registers this activity as AppController's current activity before any request is made.
        AppController.setCurrentActivity(this);
        context = app.getApplicationContext();

        isDebugVersion = false;
        debugModeCounter = 0;

        // The return value is ignored here; this call only triggers the request. The gate that
        // actually blocks is the second call in the else branch below.
        checkPermissions();

        Log.d(TAG, "this.getTitle(): " + this.getTitle().toString());
        // A title containing "Dev" marks a development build. If AdminMenu.decrypt of the current
        // ServerConfig pair does not contain "dev", both ServerConfig and MockLocationChecker get
        // AttendanceFragment's sessionKey and buildFlavor, so the two classes stay in step.
        if (this.getTitle().toString().contains("Dev")) {
            Log.d(TAG, "Development Mode!");
            if (!AdminMenu.decrypt(ServerConfig.hashKey, ServerConfig.environment).contains("dev")) {
                ServerConfig.hashKey = AttendanceFragment.sessionKey;
                ServerConfig.environment = AttendanceFragment.buildFlavor;
                MockLocationChecker.hashKey = AttendanceFragment.sessionKey;
                MockLocationChecker.environment = AttendanceFragment.buildFlavor;
            }
        }

        // Must run after the possible swap above, so the stored URL follows the development values
        // when they apply.
        app.setLatestAccessibleUrl(ServerConfig.hashKey);

        setContentView(R.layout.activity_first);

        mProgressView = findViewById(R.id.loading_progress);
        tvInfo = findViewById(R.id.progress_info);

        // Replaces the application context with the activity before the change-log dialog is built
        // from it; an AlertDialog needs an activity window to show.
        this.context = this;
        gcm = new GcmRegistrar();

        lnrLayout = findViewById(R.id.linear_layout_first);
        mainCoor = findViewById(R.id.first_coordinator);

        ivAppIcon = findViewById(R.id.image_test);

        app.setIntPreference(FirstActivity.this, "nearby_places", 0);

        // Created before any request method can run, since every server call in this class goes
        // through it.
        mApiRequester = new ApiRequester(this, this, lnrLayout);
        textLabel = findViewById(R.id.textView3);

        // The label and icon come from the activity title and the application info, so each build
        // variant shows its own.
        textLabel.setText(this.getTitle().toString());
        ApplicationInfo ai = FirstActivity.this.getApplicationInfo();
        Drawable icon = ai.loadIcon(getPackageManager());
        ivAppIcon.setImageDrawable(icon);
        clearNewFlags();

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // May be null on devices without an accelerometer; it is passed as is to registerListener
        // in onResume.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // ShakeDetector initialization
        mShakeDetector = new ShakeDetector();
        // Forwards each shake count to handleShake, which ignores it unless this is a debug
        // version.
        mShakeDetector.setListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                handleShake(count);
            }
        });
        // The stored "appVersionLog" is empty on first install, so the change log shows then and
        // after every version change. Dismissing it saves the current version and calls
        // checkAppVersion directly, without this branch's permission gate.
        final String oldAppVersion = app.getSharedPrefs(context).getString("appVersionLog", "");
        String appVersion = AppController.getAppVersion(context);
        if (!oldAppVersion.equals(appVersion)) {
            final AlertDialog change_log = new AlertDialog.Builder(context)
                    .setTitle("Change Log")
                    .setMessage(getString(R.string.change_log))
                    .setNeutralButton("OK", null)
                    .create();
            change_log.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    app.setAppVersionLog(context,appVersion);
                    checkAppVersion();
                }
            });
            change_log.show();
        } else {
            // When permissions are missing, nothing continues here; onRequestPermissionsResult
            // restarts the activity once all three are granted.
            boolean granted = checkPermissions();
            if (granted) {
                checkAppVersion();
            }
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so shakes are only counted while the activity
        // is in front.
        mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, 0);
            perms.put(android.Manifest.permission.READ_PHONE_STATE, 0);
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            // Fill with results
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check that all three permissions are granted
                if (perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Restarting with the same intent runs onCreate again with all three
                    // permissions, so this time the else branch reaches checkAppVersion.
                    finish();
                    startActivity(getIntent());
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)
                            ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showPermissionDialog("Phone State and Location Services Permission required for this app",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkPermissions();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                finish();
                                                break;
                                        }
                                    }
                                });
                    }
                    else {
                        Toast.makeText(FirstActivity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            else {
                // An empty grantResults means the request was interrupted. Only OK is handled
                // here, so Cancel leaves the activity open without asking again.
                final String message = "Phone State and Location Services Permission required for this app";
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)
                        ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
                    showPermissionDialog(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkPermissions();
                                            break;
                                    }
                                }
                            });
                }
            }
        }
    }

    // Simple Dialog with DialogInterface.OnClickListener
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(FirstActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Checks that the network is up and automatic time is on, then registers push messaging. It
     * continues to checkAccessToken only when the user id and both tokens are non-empty, and
     * otherwise opens OTP. No network finishes the activity, and automatic time off shows the time
     * dialog.
     */
    private void attemptShowMainPage() {
        if (!AppController.isNetworkConnected(this)) {
            Toast.makeText(getBaseContext(), "Sorry. This app can't run without\nan internet connection...", Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (!app.isAutoTimeEnabled(context)) {
                showTimeZoneError();
            } else {
                String userId = app.getUserId(context);
                String accessToken = app.getAccessToken();
                String refreshToken = app.getRefreshToken();
                // Runs before the credential check, so push registration is attempted even when
                // the user ends up on the OTP screen.
                registerGcm();
                if (!userId.isEmpty() && userId != null &&
                        !accessToken.isEmpty() && accessToken != null &&
                        !refreshToken.isEmpty() && refreshToken != null) {
                    checkAccessToken(); //check accessToken and refreshToken validity
                } else {
                    app.openOtpActivity(this);
                }
            }
        }
    }

    /**
     * Calls come in pairs: true just before each request and false as the first step of its
     * callback. On HONEYCOMB_MR2 and later, the progress view also fades its alpha to 1 or 0, and
     * its visibility is set again when the animation ends.
     */
    @SuppressLint("NewApi")
    private void showLoading(final boolean show) {
        tvInfo.setText("Connecting to Server...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            // Uses the platform's short animation duration, so the fade matches system animations.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            tvInfo.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            tvInfo.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Validates the stored tokens. Code 0 goes on to checkSimId, while any other code and also an
     * unparseable response go to refreshToken, so a bad response never ends the chain here.
     */
    private void checkAccessToken() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", app.getAccessToken());
        params.put("refresh_token", app.getRefreshToken());

        showLoading(true);
        mApiRequester.request(true, "gpsmsg-cek-token",
                params, new ApiRequester.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        showLoading(false);
                        try {
                            JSONObject json = new JSONObject(result);

                            if (json.getInt("code") == 0) {
                                checkSimId();
                            } else {
                                refreshToken();
                            }

                        } catch (JSONException e) {
                            refreshToken();
                        }
                    }
                }
        );
    }

    /**
     * gcm.checkPlayServices runs again on every return to the activity. The shake listener is
     * registered at UI rate and removed again in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gcm.checkPlayServices(this);
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Cancels the pending requests tagged with TAG once the activity is no longer visible; the
     * null check covers a queue that was never created.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Requests are cancelled in onStop rather than onPause, so requests started before the
        // change-log or permission dialogs keep running while those dialogs are up.
        RequestQueue requestHandle = app.getRequestQueue();
        if (requestHandle != null)
            requestHandle.cancelAll(TAG);
    }
}
