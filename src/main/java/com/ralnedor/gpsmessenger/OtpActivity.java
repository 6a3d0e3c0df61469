/*
 * Collects a phone number with a country dial code, looks it up on the server, then requests an
 * OTP and opens the next sign-in screen. onCreate asks for location, phone-state and storage
 * permissions, and builds the layout only when all three are already granted; after a later full
 * grant, onRequestPermissionsResult restarts the activity. Submitting runs submitPhone, which
 * normalizes the number and builds the shared progressDialog, then checkPhoneNumber stores the
 * profile in AppController and chains into requestOtp, which reuses that dialog for failures. The
 * needOtp field carries the lookup result across both calls to choose between LoginOtp and
 * ManualOTP.
 */
package com.ralnedor.gpsmessenger;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.database.AddressBookDao;
import com.ralnedor.gpsmessenger.database.AuthDao;
import com.ralnedor.gpsmessenger.database.EmployeeDao;
import com.ralnedor.gpsmessenger.database.ErpNotificationDao;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.RecipientDao;
import com.ralnedor.gpsmessenger.database.SendItemDao;
import com.ralnedor.gpsmessenger.database.SyncInfoDao;
import com.ralnedor.gpsmessenger.database.UpperEmployeeDao;
import com.ralnedor.gpsmessenger.gcm.GcmRegistrar;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via phone number.
 */
public class OtpActivity extends AppCompatActivity{

    // UI references.

    private EditText phoneInput;
    /**
     * Built in submitPhone and shown by requestOtp, so requestOtp must only run after submitPhone
     * has created it; failures reuse the same instance with a new title and message.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to this activity in onCreate and passed wherever AppController, the DAOs and toasts need
     * a Context.
     */
    protected Context baseContext;
    /**
     * Bound by bindViews to the same editTextPhone view as phoneInput, and used as the target for
     * the empty-field error.
     */
    private TextView phoneField;
    private View progressView;
    private View formView;
    private LinearLayout parentLayout;
    private TextView appNameView;
    private ImageView iconView;
    private ImageView flagView;
    private TextView dialCodeView;
    private CountryPicker countryPicker;
    /**
     * Holds is_need_otp from the phone lookup; requestOtp reads it after its own response, where 1
     * routes to LoginOtp and any other value to ManualOTP.
     */
    private int needOtp;
    private AppController appController;
    private ApiRequester apiRequest;
    /**
     * Passed to the request queue's cancelAll when the user cancels the progress dialog, so it
     * names which queued requests get dropped.
     */
    private String tag = "Otpactivity";
    /**
     * Becomes 1 once the delete key is seen and then blocks the automatic dash in the phone
     * watcher; the watcher's else branch only runs while it is already 0.
     */
    private int deletePressed = 0;
    private Switch languageSwitch;
    /**
     * True for three seconds after the first back press; a second press inside that window
     * finishes the activity.
     */
    private Boolean exitPending = false;

    /**
     * Validates the phone number entered in the form and, if it is not empty,
     * starts checking it with the server.
     */
    public void submitPhone() {

        // Constructed for its side effects only; the instance is not kept.
        new GcmRegistrar();
        EditText mNumberField = findViewById(R.id.editTextPhone);
        String dialCode = dialCodeView.getText().toString();
        String inputNumber = mNumberField.getText().toString();

        // Precondition: the field must be non-empty, since substring(0, 1) throws on an empty
        // string; submitButtonOnClick checks this before calling. Only one leading zero is
        // dropped, so "0812" becomes "812".
        if (inputNumber.substring(0, 1).equals("0")){
            // Trimming the trunk zero lets the dial code be prefixed directly, e.g. "08123" with
            // "+62" becomes "+628123".
            inputNumber = inputNumber.substring(1);
        }

        // Prefix the dial code once, dropping any copy the user typed.
        String phoneData = dialCode + inputNumber.replace(dialCode, "");


        // cancel and focusView follow the usual validate-then-focus pattern; with a single check
        // only the empty case can set them.
        boolean cancel = false;
        View focusView = null;

        Button submitBtn = findViewById(R.id.sign_in_button);

        // Store values at the time of the login attempt.
        String phone = phoneData;

        // Check for an empty phone number.
        if (TextUtils.isEmpty(phone)) {
            phoneField.setError(getString(R.string.error_field_required));
            Toast.makeText(getBaseContext(), R.string.error_field_required, Toast.LENGTH_LONG).show();
            focusView = phoneField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // Built before checkPhoneNumber runs because requestOtp shows and later reuses this
            // same dialog.
            progressDialog = new ProgressDialog(baseContext);
            progressDialog.setTitle("Loading...");
            progressDialog.setMessage(getString(R.string.phone_sms_msg));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // The Cancel button drops queued requests tagged with tag and re-enables submit, so
            // the user can try again without waiting for the response.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    RequestQueue mRequestQueue = appController.getRequestQueue();
                    if (mRequestQueue != null) {
                        mRequestQueue.cancelAll(tag);
                    }
                    Button submitBtn = findViewById(R.id.sign_in_button);
                    submitBtn.setEnabled(true);
                }
            });
            // Sends the full number including the "+"; checkPhoneNumber strips the plus itself
            // before sending.
            checkPhoneNumber(phone);
        }
    }

    /**
     * Looks the number up with gpsmsg-select-phone and branches on the response code: 0 stores the
     * profile and moves on to requestOtp, 13 wipes local data, and any other code just shows the
     * server message. A malformed response goes to handleJsonError and nothing else runs.
     */
    private void checkPhoneNumber(final String phone) {

        final Map<String, String> mParams = new HashMap<String, String>();
        // The server expects digits only, so "+628123" is sent as "628123".
        mParams.put("hp", phone.replace("+",""));

        apiRequest.request(true, "gpsmsg-select-phone", mParams, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // Clears the form spinner on every outcome before the response is parsed.
                showProgress(false);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    if (code==0) {
                        JSONObject authObj = jsonObj.getJSONObject("data");
                        appController.setUserId(baseContext,authObj.getString("nip"));
                        appController.setUserName(baseContext,authObj.getString("full_name"));
                        appController.setUserEmail(authObj.getString("email"));
                        appController.setIdDivision(baseContext,authObj.getString("divisi"));
                        appController.setIsAdmin(baseContext,authObj.getString("is_admin"));
                        // Any value other than 1 turns mock location detection off.
                        int allowMockloc = authObj.getInt("allow_mock");
                        if (allowMockloc ==1 ){
                            appController.setDetectMockloc(baseContext, true);
                        }
                        else{
                            appController.setDetectMockloc(baseContext, false);
                        }
                        appController.setPersonalEmail(authObj.getString("personal_email"));
                        appController.setUserPhoneNumber(phone);
                        appController.setIndirectTeam(authObj.getInt("indirect"));
                        // Stored in a field because the choice of next screen is made later,
                        // inside requestOtp's callback.
                        needOtp = authObj.getInt("is_need_otp");

                        String msg = jsonObj.getString("message");
                        Toast.makeText(baseContext, msg, Toast.LENGTH_LONG).show();
                        // Chained only after the profile above is saved, so the OTP step can rely
                        // on AppController's user data.
                        requestOtp(phone);
                    }
                    else if(code==13){

                        String msg = jsonObj.getString("message");
                        Toast.makeText(baseContext, msg, Toast.LENGTH_LONG).show();
                        AuthDao.clearAuth(baseContext);
                        AddressBookDao.clearAll(baseContext);
                        EmployeeDao.deleteAll(baseContext);
                        ErpNotificationDao.deleteAll(baseContext);
                        InboxDao.clearInbox(baseContext);
                        MessageTypeDao.clearMessageTypes(baseContext);
                        RecipientDao.clearRecipients(baseContext);
                        SendItemDao.deleteAll(baseContext);
                        SyncInfoDao.deleteAll(baseContext);
                        UpperEmployeeDao.deleteAll(baseContext);
                    }
                    else {
                        String msg = jsonObj.getString("message");
                        Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    apiRequest.handleJsonError(ex);
                }
            }
        });
    }

    /**
     * Asks the server to send an OTP for the number. On code 0 it saves the credentials and token
     * and opens the next screen; otherwise it turns the shared progress dialog into an error box.
     * Requires progressDialog to have been built by submitPhone.
     */
    private void requestOtp(final String phone){
        final Map<String, String> mParams = new HashMap<String, String>();
        // Same digits-only form as the lookup call: "+628123" becomes "628123".
        mParams.put("hp",phone.replace("+",""));
        mParams.put("client_id", "2");
        // The parameter name comes from AdminMenu.decrypt on two OutboxSync fields; the value is
        // the device SIM info held by AppController.
        mParams.put(AdminMenu.decrypt(OutboxSync.encryptedSecret,OutboxSync.clientSecretKey),appController.getDeviceSimInfo());

        // Showing the dialog here also creates its buttons, which the error branch below fetches
        // with getButton.
        progressDialog.show();
        apiRequest.request(true,"request_otp", mParams,new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                showProgress(false);

                // hide rather than dismiss keeps the dialog instance so the error branch can show
                // it again with new text.
                progressDialog.hide();

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");

                    if (code == 0) {
                        appController.setAuthId(jsonObj.getString("userid"));
                        appController.setUserId(baseContext,jsonObj.getString("nip"));
                        appController.setUserName(baseContext, jsonObj.getString("name"));
                        appController.setUserEmail(jsonObj.getString("email"));
                        appController.setUserPwd(baseContext, jsonObj.getString("pwd"));
                        appController.setUserScope(jsonObj.getString("scope"));
                        appController.setUserOtp(jsonObj.getString("token"));
                        // Saved without the plus, while the LoginOtp extra below keeps the number
                        // as entered with it.
                        appController.setUserPhoneNumber(phone.replace("+",""));

                        JSONObject smsObj = jsonObj.getJSONObject("smsstat");
                        boolean needReset = smsObj.getBoolean("key");
                        // Whether a reset is needed comes from the boolean "key" inside the
                        // smsstat object.
                        appController.setNeedReset(baseContext, needReset);

                        if(needOtp==1) {
                            Intent intent = new Intent(OtpActivity.this, LoginOtp.class);
                            intent.putExtra("phoneNumber", phone);
                            startActivity(intent);
                            // Both branches start the next screen and then finish, so back
                            // navigation will not return to this form.
                            System.gc();
                            finish();
                        }
                        else {
                            Intent intent = new Intent(OtpActivity.this, ManualOTP.class);
                            startActivity(intent);
                            System.gc();
                            finish();
                        }
                    }
                    else {
                        String msg = jsonObj.getString("message");
                        // On failure the progress dialog is repurposed: new title, the server
                        // message, and it can now be dismissed by the user.
                        progressDialog.setTitle("Failed!!!!");
                        progressDialog.setMessage(msg);
                        progressDialog.setCancelable(true);

                        // The manual SMS route is offered only for code 14 and only when name, id,
                        // password and OTP are all already stored and non-empty; otherwise the
                        // button becomes a plain OK.
                        if (code==14&&!appController.getUserName(baseContext).equalsIgnoreCase("") && !appController.getUserId(baseContext).equalsIgnoreCase("") &&
                                !appController.getUserPwd(baseContext).equalsIgnoreCase("") && !appController.getUserOtp().equalsIgnoreCase(""))
                        {
                            Button btnManualSms = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            btnManualSms.setText("Manual SMS");
                            btnManualSms.invalidate();
                            // Setting a View click listener on the dialog's own button replaces
                            // its default handling, so this press runs showManualSmsDialog after
                            // hiding the dialog.
                            btnManualSms.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog.hide();
                                    OtpActivity.this.showManualSmsDialog();
                                }
                            });
                        }
                        else {
                            // The button keeps the Cancel listener from submitPhone, so OK still
                            // cancels tagged requests and re-enables submit.
                            Button btn = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            btn.setText("OK");
                            btn.invalidate();
                        }

                        progressDialog.show();
                    }
                } catch (JSONException ex) {
                    apiRequest.handleJsonError(ex);
                }
            }
        });
    }

    /**
     * Uses the picker's detected country for the device as the default, so submitPhone has a dial
     * code before the user picks one.
     */
    private void applyCountryInfo() {
        Country countryInfo = countryPicker.getUserCountryInfo(this);
        flagView.setImageResource(countryInfo.getFlag());
        dialCodeView.setText(countryInfo.getDialCode());
    }

    /**
     * Must run before setupCountryPicker, which uses countryPicker, flagView and dialCodeView.
     */
    private void bindViews() {

        phoneField = findViewById(R.id.editTextPhone);
        dialCodeView = findViewById(R.id.otp_txt_dial_code);
        flagView = findViewById(R.id.selected_country_flag_image_view);

        countryPicker = CountryPicker.newInstance("Select Country");
    }

    private TextWatcher createPhoneWatcher(){
        return new TextWatcher() {
            // Detaching here means the watcher stops getting callbacks after the first completed
            // edit, and its own setText cannot re-enter it.
            public void afterTextChanged(Editable s) {

                // prevent recursion
                phoneInput.removeTextChangedListener(this);

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A new key listener is attached on each text change; it only records a delete
                // press and returns false so the key still reaches the field.
                phoneInput.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_DEL){
                            deletePressed = 1;
                        }
                        return false;
                    }
                });

                if (deletePressed == 0) {
                    // When exactly three characters are present and no delete was seen, a dash is
                    // appended and the cursor moved to the end, e.g. "081" becomes "081-".
                    if(phoneInput.getText().length()==3) {

                        phoneInput.setText(phoneInput.getText() + "-");


                        phoneInput.setSelection(phoneInput.getText().length());
                    }else{
                        deletePressed = 0;
                    }}


            }
        };
    }

    /**
     * Wires the picker so that a selection updates the dial code and flag that submitPhone reads,
     * and tapping the flag opens the picker. It ends by applying the detected country as the
     * starting value.
     */
    private void setupCountryPicker(){

        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                dialCodeView.setText(dialCode);
                flagView.setImageResource(flagDrawableResID);
                countryPicker.dismiss();

            }

        });

        flagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        applyCountryInfo();
    }

    /**
     * Re-enables the sign-in button, then asks whether to send the OTP by manual SMS. Confirming
     * opens a spinner dialog titled with the number exactly as typed in the field, which only
     * Cancel can close.
     */
    private void showManualSmsDialog(){

        final Button loginbtn = findViewById(R.id.sign_in_button);
        loginbtn.setEnabled(true);

        new AlertDialog.Builder(OtpActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.manual_sms))
                .setPositiveButton(getString(R.string.ClosingAppPositiveButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Builds the SMS text from two string resources around the OTP token saved
                        // by requestOtp.
                        String otpMessage = getString(R.string.phone_sms_otp_msg1) + " " + appController.getUserOtp() + " ." + getString(R.string.phone_sms_otp_msg2);
                        EditText mNumberField = findViewById(R.id.editTextPhone);
                        String alamat = mNumberField.getText().toString();

                        final ProgressDialog progressDialog = new ProgressDialog(OtpActivity.this);
                        progressDialog.setTitle(getString(R.string.phone_sms_title) + " " + alamat);
                        progressDialog.setMessage(getString(R.string.phone_sms_msg));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog.dismiss();
                            }
                        });
                        progressDialog.show();
                    }
                }).setNegativeButton(getString(R.string.ClosingAppPositiveButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.ClosingAppNegativeButton), null)
                .show();

    }

    /**
     * The same listener serves both buttons, so callers tell them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener){
        AlertDialog alertDialog = new AlertDialog
                .Builder(this)
                .setMessage(message)
                .setPositiveButton("OK",onClickListener)
                .setNegativeButton("Cancel",onClickListener)
                .create();

        alertDialog.show();
    }

    /**
     * Returns true only when all three permissions are already granted. Otherwise it requests the
     * missing ones with request code 0, which onRequestPermissionsResult handles, and returns
     * false so onCreate skips building the layout.
     */
    private boolean checkPermissions(){

        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
        int externalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionRequested = new ArrayList<>();

        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionRequested.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionRequested.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionRequested.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionRequested.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionRequested.toArray(new String[listPermissionRequested.size()]), 0);
            return false;
        }

        return true;

    }

    /**
     * Inflates the screen and binds every view and listener; it runs from onCreate once
     * permissions are granted and again after a language switch so the new locale's strings load.
     */
    private void setupLayout(){

        setContentView(R.layout.activity_otp);

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        final Button loginbtn = findViewById(R.id.sign_in_button);
        loginbtn.setEnabled(true);

        iconView = findViewById(R.id.icon_ImageView_signin);
        final Drawable iconDrawable = getApplicationInfo().loadIcon(getPackageManager());
        iconView.setImageDrawable(iconDrawable);

        appNameView = findViewById(R.id.appName_TextView_signin);
        String label = getTitle().toString();
        appNameView.setText(label);

        phoneInput = findViewById(R.id.editTextPhone);

        // Added on each call, but each watcher detaches itself after its first edit.
        phoneInput.addTextChangedListener(createPhoneWatcher());

        SharedPreferences settings = AppController.getDefaultPrefs(baseContext);

        languageSwitch = findViewById(R.id.settings_language_Switch);

        // Defaults to English when no choice has been saved yet.
        boolean langEnglish = settings.getBoolean("langEnglish", true);

        parentLayout = findViewById(R.id.linear_parent_otp);
        // Created here rather than in onCreate, so network calls depend on the layout having been
        // set up.
        apiRequest = new ApiRequester(this, this, parentLayout);

        // Set before the listener is attached so restoring the saved value does not trigger a
        // locale change and a second layout rebuild.
        languageSwitch.setChecked(langEnglish);
        languageSwitch.setOnCheckedChangeListener(new LanguageSwitchListener());

        bindViews();
        setupCountryPicker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // Must be set before any AppController or DAO call below, since they all take baseContext.
        baseContext = this;
        appController = AppController.getInstance();
        AppController.setIndonesianLocale(this);
        // Both the OTP mode and OTP valid flags are reset on every start of this screen, so a
        // previous session's OTP state does not carry over.
        appController.setOtpMode(baseContext, false);

        new ErrorHandler(baseContext);
        // Runs only on MIUI devices with API 19 to 22; on first run the intro screen opens once,
        // and the flag is then written so it does not show again.
        if (NetworkChecker.isMiui()&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    SharedPreferences prefs = getSharedPreferences(
                            AppState.FIRST_RUN, 0);
                    if (prefs.getBoolean(AppState.FIRST_RUN, true)) {

                        Intent i = new Intent(OtpActivity.this, DefaultIntro.class);
                        startActivity(i);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(AppState.FIRST_RUN, false);
                        editor.apply();
                    }
                }
            }).start();
        }

        appController.setUserOtpValid(baseContext, false);


        // When any permission is missing, the layout is not built here; it appears after
        // onRequestPermissionsResult restarts the activity.
        if (checkPermissions()){
            setupLayout();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Answers the request made by checkPermissions with code 0.
            case 0: {
                // Each permission starts as granted, so one absent from the result arrays is
                // treated as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    // Assumes permissions and grantResults have the same length, as the platform
                    // supplies them.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for READ_PHONE_STATE, ACCESS_FINE_LOCATION and WRITE_EXTERNAL_STORAGE
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        // All Permissions Granted
                        finish();
                        // Finishing and restarting with the same intent reruns onCreate, where
                        // checkPermissions now passes and setupLayout builds the form.
                        startActivity(getIntent());

                    }
                    else {
                        // Permission Denied

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                            showPermissionDialog("Phone State and Location Services Permission required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Asks again for whatever is still missing; Cancel
                                            // closes the activity.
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
                            // When no rationale may be shown, the user has to grant access from
                            // system settings, which settingButtonOnClick opens.
                            Toast.makeText(this,"Go to settings and enable permissions",Toast.LENGTH_LONG).show();

                        }

                    }
                }
                else {
                    // An empty result means the request was interrupted; only the OK button acts
                    // here, asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        showPermissionDialog("Phone State and Location Services Permission required for this app", new DialogInterface.OnClickListener() {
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
            break;
        }
    }

    /**
     * Opens this app's system details page using a "package:" URI built from the package name.
     */
    public void openAppSettings(){
        Intent i = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        startActivity(i);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    public void showProgress(final boolean show) {
        // On API 13 and up the two views cross-fade over the platform's short animation time;
        // older versions just swap visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set both before and after the fade, so the final state holds even if
            // the animation is skipped.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Switches the app locale between English when checked and Indonesian when not, saves the
     * choice under langEnglish, and rebuilds the layout so the new strings load.
     */
    private class LanguageSwitchListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences settings = AppController.getDefaultPrefs(baseContext);

            Locale newloc;

            if (languageSwitch.isChecked()){
                // English
                newloc = new Locale("en");
            }
            else{
                // Indonesia
                newloc = new Locale("id");
            }

            Locale.setDefault(newloc);
            Configuration config = new Configuration();
            config.locale = newloc;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            // commit writes synchronously, so the saved choice is on disk before setupLayout reads
            // it back.
            settings.edit().putBoolean("langEnglish", languageSwitch.isChecked()).commit();
            setupLayout();
        }
    }

    public void goFaq(View view){

        Intent intent = new Intent(OtpActivity.this, FaqActivity.class);
        startActivity(intent);

    }


    public void settingButtonOnClick(View v){
        openAppSettings();
    }

    /**
     * The empty check guards submitPhone, whose leading-zero test would throw on an empty string.
     */
    public void submitButtonOnClick(View v){
        EditText mTxtPhone = findViewById(R.id.editTextPhone);
        if(!mTxtPhone.getText().toString().isEmpty())
            submitPhone();
        else
            Toast.makeText(baseContext, getString(R.string.error_field_required), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {

        // Two presses within three seconds exit; the Handler resets the flag after 3000 ms.
        if(exitPending){
            finish();
        }
        else {
            Toast.makeText(this,"Press Back again to Exit.",Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            },3000);
        }

    }
}
