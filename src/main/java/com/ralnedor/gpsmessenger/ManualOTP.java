/*
 * Runs the manual fallback for OTP delivery. It either counts down, when AppController's
 * need-reset flag is set, or offers buttons to compose an SMS carrying the stored OTP to the
 * user's own number and to reset. "Try again" posts to request_otp through Volley, stores the
 * returned identity, password, OTP and scope in AppController, and uses the smsstat.key value to
 * persist need-reset and pick countdown or SMS mode. Reset posts to "reset" through ApiRequester
 * and opens OtpActivity on success. CountdownService is started and stopped like in LoginOtp, with
 * its broadcasts only logged.
 */
package com.ralnedor.gpsmessenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.gcm.GcmRegistrar;
import com.ralnedor.gpsmessenger.helpers.CountdownService;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualOTP extends Activity {

    private ErrorHandler dialogHelper;
    private LinearLayout parentLayout;
    private Context context;
    private ApiRequester networkHelper;
    private GcmRegistrar gcmManager;
    private AppController appController;

    private long countdownMillis;
    private boolean isCounting;
    private String phoneNumber;
    private TextView timerText;
    private TextView notifText;
    private Button sendSmsButton;
    private Button resetButton;
    private Button tryAgainButton;
    private ProgressBar progressBar;
    private CountDownTimer countdownTimer;

    private Boolean backPressed = false;
    private String logTag = "CountdownService";
    private String requestTag = "generate_otp";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_otp);

        appController = AppController.getInstance();
        context = this;

        // Always restores the full timeout, so each visit starts a fresh count rather than
        // resuming a stored one.
        appController.setTimerCount(this, AppState.timeoutMillis);
        startService(new Intent(this, CountdownService.class));
        timerText = findViewById(R.id.manual_timer);
        notifText = findViewById(R.id.txt_manual_notif);
        parentLayout = findViewById(R.id.linear_manual_parent);
        sendSmsButton = findViewById(R.id.btn_send_sms);
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS body is msg1, a space, the stored OTP, " ." and msg2. ACTION_SENDTO only
                // opens an SMS app with the text filled in; the user still has to send it.
                String message = getString(R.string.phone_sms_otp_msg1) + " " + appController.getUserOtp() + " ." + getString(R.string.phone_sms_otp_msg2);
                phoneNumber = appController.getUserPhoneNumber(context);
                String firstString = phoneNumber.substring(0, 1);
                // A missing '+' is added, so "123" becomes "+123"; substring needs a non-empty
                // stored number.
                phoneNumber = firstString.equals("+") ? phoneNumber : "+" + phoneNumber;
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber)).putExtra("sms_body", message));
            }
        });

        resetButton = findViewById(R.id.btn_manual_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCounter();
            }
        });

        tryAgainButton = findViewById(R.id.btn_try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp();
            }
        });

        progressBar = findViewById(R.id.manual_progress_bar);
        progressBar.setIndeterminate(true);

        phoneNumber = appController.getUserPhoneNumber(this);
        countdownMillis = appController.getTimerCount(context);
        new GcmRegistrar();
        networkHelper = new ApiRequester(this, this, parentLayout);
        dialogHelper = new ErrorHandler(this);


        // The persisted need-reset flag picks the starting mode: countdown, or the SMS and reset
        // buttons with "try again" hidden.
        if(appController.isNeedReset(context)) {
            startCountdown();
        }
        else {
            isCounting = false;
            timerText.setVisibility(View.GONE);
            notifText.setText(getResources().getString(R.string.manual_sms));
            sendSmsButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            tryAgainButton.setVisibility(View.GONE);
        }
    }

    private void requestOtp() {
        // The progress bar shows and "try again" hides while the request is in flight.
        progressBar.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);

        final String accessibleUrl = appController.getAccessibleUrl();
        // The base URL is captured once so the response handler can compare it with the current
        // value and record it as latest if the current one changed meanwhile.
        final String requestUrl = appController.encodeValue(accessibleUrl) + "request_otp";

        StringRequest otpRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                gcmManager = new GcmRegistrar();
                progressBar.setVisibility(View.GONE);
                if(!accessibleUrl.equals(appController.getAccessibleUrl())) {
                    appController.setLatestAccessibleUrl(accessibleUrl);
                }

                try {
                    JSONObject json = new JSONObject(response);
                    // These setters fill the same AppController fields that LoginOtp.loginWithOtp
                    // later reads for its token request.
                    if(json.getInt("code") == 0) {
                        appController.setAuthId(json.getString("userid"));
                        appController.setUserId(context, json.getString("nip"));
                        appController.onSetDiscarded(json.getString("name"));
                        appController.setUserEmail(json.getString("email"));
                        appController.setUserPwd(context, json.getString("pwd"));
                        appController.setUserOtp(json.getString("token"));
                        appController.setUserScope(json.getString("scope"));

                        JSONObject smsStat = json.getJSONObject("smsstat");
                        // The key value is persisted as need-reset and also decides the UI right
                        // away: true starts the countdown, false shows the manual SMS buttons.
                        appController.setNeedReset(context, smsStat.getBoolean("key"));

                        if(smsStat.getBoolean("key")) {
                            timerText.setVisibility(View.VISIBLE);
                            startCountdown();
                        }
                        else {
                            notifText.setText(getResources().getString(R.string.manual_sms));
                            sendSmsButton.setVisibility(View.VISIBLE);
                            resetButton.setVisibility(View.VISIBLE);
                            tryAgainButton.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // A non-zero code shows the server message and offers "try again".
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing field lands here and shows the exception text
                    // plus "try again".
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = dialogHelper.getErrorMessage(error);
                Boolean showRetryOption = dialogHelper.isNetworkFailure(error);
                // Network failures cancel every queued request, because the filter accepts all of
                // them and only logs their tags, then offer a snackbar whose Retry calls
                // requestOtp again. In this branch the progress bar stays visible. Other errors
                // hide it and show "try again".
                if (showRetryOption) {
                    appController.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            Log.d("DEBUG", "request running: " + request.getTag().toString());
                            return true;
                        }
                    });

                    final Snackbar retryBar = dialogHelper.createSnackbar(parentLayout, errorMessage, ManualOTP.this, error, requestUrl);
                    retryBar.setAction(getResources().getString(R.string.labelRetry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryBar.dismiss();
                            requestOtp();
                        }
                    });
                    retryBar.show();
                } else {
                    progressBar.setVisibility(View.GONE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Unlike reset, which adds '+', this strips it, so "+123" is posted as "123".
                String hp = appController.getUserPhoneNumber(context);
                Map<String, String> params = new HashMap<String, String>();
                hp = hp.replace("+", "");
                params.put("hp", hp);
                params.put("client_id", "2");
                params.put("client_secret", appController.getDeviceSimInfo());
                return params;
            }
        };

        // A 30000 ms timeout with 0 retries and 0 backoff means a single attempt; any timeout goes
        // straight to the error listener.
        otpRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        AppController.getInstance().addToRequestQueue(otpRequest, requestTag);
    }

    /**
     * Reads two hex digits per byte and drops a trailing odd digit, so "abc" yields one byte from
     * "ab". Null or shorter than 2 gives null, and non-hex digits throw NumberFormatException from
     * parseInt. Example: "0aff" gives {10, -1}, since 255 cast to byte is -1.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (hexString.length() < 2) {
            return null;
        }
        int nBytes = (hexString.length()) / 2;
        byte[] bytes = new byte[nBytes];
        for (int i = 0; i < nBytes; i++) {
            String hexByte = hexString.substring(2 * i, 2 * i + 2);
            bytes[i] = (byte) Integer.parseInt(hexByte, 16);
        }
        return bytes;
    }

    /**
     * Same request and handling as LoginOtp.resendOtp: '+' added, code 0 opens OtpActivity, and
     * the message is always toasted.
     */
    private void resetCounter() {
        String nip = appController.getUserId(context);
        String number = appController.getUserPhoneNumber(context);
        String firstString = number.substring(0, 1);
        if(!firstString.equals("+")) {
            number = "+" + number;
        }

        Map<String, String> params = new HashMap<>();
        params.put("nip", nip);
        params.put("niptujuan", nip);
        params.put("device", "2");
        params.put("hp", number);

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("RESET_COUNTER");
        progressDialog.show();

        networkHelper.request(true, "reset", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject responseObj = new JSONObject(response);
                    if(responseObj.getInt("code") == 0) {
                        Intent otpIntent = new Intent(ManualOTP.this, OtpActivity.class);
                        startActivity(otpIntent);
                    }

                    Toast.makeText(ManualOTP.this.context, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                }
                catch (JSONException e) {
                    networkHelper.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Cancels a running timer first so two timers never update the same views. isCounting is set
     * on each tick and cleared on finish. The length is countdownMillis as read once in onCreate,
     * so each restart from requestOtp runs the full length again.
     */
    private void startCountdown() {
        if(isCounting) {
            countdownTimer.cancel();
        }

        countdownTimer = new CountDownTimer(countdownMillis, 1000) {
            public void onTick(long countdown) {
                isCounting = true;
                notifText.setText(getResources().getString(R.string.waiting_otp));
                String text = "Please Wait for retry or back to login page\nSeconds Remaining : " + CountdownService.formatDuration(countdown);
                timerText.setText(text);
                timerText.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.GONE);
            }

            // If need-reset is still set, only "try again" is offered; otherwise the screen
            // switches to SMS mode.
            public void onFinish() {
                isCounting = false;
                timerText.setVisibility(View.GONE);
                if(appController.isNeedReset(context)) {
                    notifText.setText(getResources().getString(R.string.waiting_otp));
                    resetButton.setVisibility(View.GONE);
                    sendSmsButton.setVisibility(View.GONE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                }
                else {
                    notifText.setText(getResources().getString(R.string.manual_sms));
                    sendSmsButton.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    private void logCountdown(Intent intent) {
        if(intent.getExtras() != null) {
            long millisUntilFinished = intent.getLongExtra("countdown", 0);
            Log.i(logTag, "Countdown seconds remaining: " + millisUntilFinished / 1000);
        }
    }

    public void backToLoginPage(View v) {
        // Only finishes, so whatever screen launched this one shows again.
        System.gc();
        finish();
    }

    public void goFaq(View view){
        Intent intentFaq = new Intent(ManualOTP.this, FaqActivity.class);
        startActivity(intentFaq);
    }

    @Override
    public void onBackPressed() {
        if(backPressed) {
            System.gc();
            finish();
        }
        else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            backPressed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service started in onCreate.
        stopService(new Intent(this, CountdownService.class));
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume.
        unregisterReceiver(countdownReceiver);
        Log.i(logTag,"Unregistered broacast receiver");
    }

    @Override
    public void onResume() {
        super.onResume();

        registerReceiver(countdownReceiver, new IntentFilter("com.ralnedor.gpsmessenger.helpers.countdown_br"));
        Log.i(logTag,"Registered broacast receiver");
    }

    @Override
    public void onStop() {
        try {
            // onPause has normally unregistered already, so this throws; catching it lets
            // super.onStop run.
            unregisterReceiver(countdownReceiver);
        }
        catch (Exception e) {
            // already unregistered
        }

        super.onStop();
    }

    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logCountdown(intent);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the menu is enabled but has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up action finishes the screen like backToLoginPage.
        if (id == android.R.id.home) {
            System.gc();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
