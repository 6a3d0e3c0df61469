/*
 * Runs the screen where a user types a one-time code and finishes logging in. A countdown is drawn
 * on screen from a remaining-time value kept in AppController, and that value is set back to the
 * full AppState timeout only when the OTP-mode flag was not already set. CountdownService runs
 * while the activity lives, but its broadcasts are only logged. Submitting saves the code and a
 * SIM id, registers with the push server, then posts to the "token" endpoint and, on code 0,
 * stores the returned tokens and opens MainActivity. The reset button posts to "reset" and, on
 * success, goes back to OtpActivity.
 */
package com.ralnedor.gpsmessenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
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

public class LoginOtp extends Activity {

    EditText codeInput;
    private ErrorHandler dialogHelper;
    private LinearLayout parentLayout;

    private String phoneNumber;
    private Context context;
    private ApiRequester networkHelper;
    private GcmRegistrar gcmManager;
    private AppController appController;

    private boolean hasSession;
    private long countdownMillis;
    private TextView countDownText;
    private TextView clickBackText;
    private Button resetButton;
    private Button manualSmsButton;
    private CountDownTimer timer;

    private String logTag = "CountdownService";
    private Boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_otp);
        appController = AppController.getInstance();
        AppController.setIndonesianLocale(this);

        hasSession = appController.isOtpMode(this);
        dialogHelper = new ErrorHandler(this);
        context = this;
        gcmManager = new GcmRegistrar();
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // The intent extra wins; the stored number is the fallback when the launcher passed none.
        if (phoneNumber == null) phoneNumber = appController.getUserPhoneNumber(this);

        if(!hasSession) {
            appController.setTimerCount(context, AppState.timeoutMillis);
        }

        // Started here and stopped in onDestroy; its broadcasts reach countdownReceiver only while
        // resumed.
        startService(new Intent(this, CountdownService.class));
        // Read after the optional reset above, so a fresh session counts down from
        // AppState.timeoutMillis.
        countdownMillis = appController.getTimerCount(context);
        parentLayout = findViewById(R.id.linear_login_otp);
        codeInput = findViewById(R.id.edit_code_otp);
        countDownText = findViewById(R.id.txt_count_down);
        clickBackText = findViewById(R.id.txt_click_back);
        resetButton = findViewById(R.id.btn_otp_reset);
        manualSmsButton = findViewById(R.id.btn_manual_sms);
        networkHelper = new ApiRequester(this, this, parentLayout);

        // Ticks every 1000 ms, so a countdownMillis of 90000 gives about 90 updates. The reset
        // button stays hidden while time remains.
        timer = new CountDownTimer(countdownMillis, 1000) {
            public void onTick(long countdown) {
                String text = "Please Wait for back to Login\nSeconds Remaining : " + CountdownService.formatDuration(countdown);
                countDownText.setText(text);
                countDownText.setVisibility(View.VISIBLE);
                clickBackText.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
            }

            public void onFinish() {
                countDownText.setVisibility(View.GONE);
                clickBackText.setVisibility(View.VISIBLE);
                // With the need-reset flag set, both reset and manual-SMS buttons stay hidden,
                // leaving only the back text; otherwise reset becomes available.
                if(appController.isNeedReset(context)) {
                    resetButton.setVisibility(View.GONE);
                    manualSmsButton.setVisibility(View.GONE);
                }
                else {
                    resetButton.setVisibility(View.VISIBLE);
                }
            }
        }.start();

        // Set after reading hasSession, so only the next onCreate sees an existing session and
        // keeps the stored count.
        appController.setOtpMode(context, true); //otp login session

    }

    /**
     * Finishing after starting OtpActivity keeps this screen out of the back stack.
     */
    public void backToOtp(View v) {
        Intent intentOtp = new Intent(this, OtpActivity.class);
        startActivity(intentOtp);

        System.gc();
        finish();
    }

    public void goFaq(View view){
        Intent intentFaq = new Intent(LoginOtp.this, FaqActivity.class);
        startActivity(intentFaq);
    }



    @Override
    public void onBackPressed() {
        // First press shows the toast and arms the flag for 3000 ms; a second press inside that
        // window finishes, and a later one starts over.
        if(backPressed) {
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
        // Cancelling stops onTick and onFinish from touching views of a destroyed activity.
        timer.cancel();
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
            // onPause has normally unregistered already, so this call throws; the catch lets
            // super.onStop still run.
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

    public void resetListener(View v) {
        resendOtp();
    }

    /**
     * Adds a leading '+' when missing, so "123" is sent as "+123"; substring(0, 1) needs a
     * non-empty stored number. On code 0 OtpActivity is opened without finishing this one, and the
     * server message is toasted on success and failure alike.
     */
    private void resendOtp() {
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
                        Intent otpIntent = new Intent(LoginOtp.this, OtpActivity.class);
                        startActivity(otpIntent);
                    }

                    Toast.makeText(LoginOtp.this.context, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                }
                catch (JSONException e) {
                    networkHelper.handleJsonError(e);
                }
            }
        });
    }

    private void logCountdown(Intent intent) {
        if(intent.getExtras() != null) {
            long millisUntilFinished = intent.getLongExtra("countdown", 0);
            Log.i(logTag, "Countdown seconds remaining: " + millisUntilFinished / 1000);
        }
    }

    /**
     * The typed code is stored before the empty check, so even an empty value overwrites the
     * stored OTP.
     */
    public void submitKodeOTP(final View v) {
        String code = codeInput.getText().toString();
        appController.setUserOtp(code);

        if(code.isEmpty() || code == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.required_field), Toast.LENGTH_LONG).show();
        }
        else {

            appController.setUserOtpValid(context, true);
            appController.setUserPhoneNumber(phoneNumber);

            String simId = appController.getSimIdValue();
            if(phoneNumber != null) {
                // Builds the SIM id from the phone number without '+', an underscore and the
                // stored SIM value, e.g. "+123" and "abc" give "123_abc".
                simId = phoneNumber.replace("+", "") + "_" + simId;
                appController.setSimId(this, simId);
            }

            // Server registration is started before the token request, independent of its outcome.
            gcmManager.registerWithServer(appController.getAccessibleUrl(), true, context, appController.getUserId(appController.getApplicationContext()), appController.getRegistrationIdPref(context), simId);
            loginWithOtp();
        }
    }

    /**
     * Sends a password grant whose fields all come from AppController; the otp field is the code
     * submitKodeOTP just stored.
     */
    private void loginWithOtp() {
        Map<String,String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", "2");
        params.put("client_secret", appController.getDeviceSimInfo());
        params.put("username", appController.getUserEmail());
        params.put("password", appController.getUserPwd(context));
        params.put("scope", appController.getUserScope());
        params.put("otp", appController.getUserOtp());

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage(getString(R.string.phone_sms_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancel dismisses the dialog and cancels queued requests tagged "token", the same string
        // given as the endpoint below.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                RequestQueue cancelReq = appController.getRequestQueue();
                if (cancelReq != null) {
                    cancelReq.cancelAll("token");
                }
            }
        });

        progressDialog.show();

        networkHelper.request(true, "token", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject responseObj = new JSONObject(response);
                    // On code 0 the three token fields are saved and push registration runs again
                    // through the requester with a freshly built SIM id. finish() before
                    // startActivity keeps Back in MainActivity from returning here.
                    if (responseObj.getInt("code") == 0) {
                        final JSONObject desc = responseObj.getJSONObject("desc");
                        appController.setAccessToken(desc.getString("access_token"));
                        appController.setRefreshToken(desc.getString("refresh_token"));
                        appController.setTokenType(desc.getString("token_type"));

                        String simId = phoneNumber.replace("+", "") + "_" + appController.getSimIdValue();
                        gcmManager.registerWithApiRequester(networkHelper, appController.getUserId(appController.getApplicationContext()), appController.getRegistrationIdPref(context), simId, context);

                        Intent mainMenu = new Intent(LoginOtp.this, MainActivity.class);
                        finish();
                        startActivity(mainMenu);
                    }
                    // Runs for every parsed reply, so failures are reported only through the
                    // server's message.
                    Toast.makeText(LoginOtp.this.context, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    networkHelper.handleJsonError(e);
                }
            }
        });
    }
}
