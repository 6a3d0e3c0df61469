/*
 * Lets the logged-in employee confirm and send a vaccination questionnaire that is stored on the
 * device. On start the screen asks the server, through vaksin-is-submit, whether this NIP has
 * already submitted, and if so it disables the checkbox and the submit button. Submitting needs
 * the checkbox ticked. The click handler opens the header, employee, spouse and children stores,
 * reads their rows by position, closes them, and hands the values to submitVaccination, which
 * posts them as vaksin-emp-submit. A successful reply shows a dialog whose OK button ends the
 * screen with RESULT_OK and records is_vaksin as 1 in shared preferences.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.database.SpouseDao;
import com.ralnedor.gpsmessenger.database.VaksinChildrenDao;
import com.ralnedor.gpsmessenger.database.VaksinEmployeeDao;
import com.ralnedor.gpsmessenger.database.VaksinHeaderDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextKryActivity extends AppCompatActivity {

    private VaksinHeaderDao headerStore;
    private VaksinEmployeeDao employeeStore;

    private SpouseDao spouseStore;
    private VaksinChildrenDao childrenStore;

    /**
     * Holds the activity at first, then the application context from the second half of onCreate
     * onward, so the stores and toasts created on a later click use the application context.
     */
    private Context context;
    private ApiRequester apiClient;
    /**
     * Starts empty and is set in onCreate before checkSubmitStatus runs; both requests send it
     * under the key nip.
     */
    private String employeeNip = "";
    private AppController appController;
    /**
     * Set to 1 only when the status check returns code 0; nothing else in this class changes it.
     */
    private int submitted;

    private ErrorHandler dialogHelper;

    private LinearLayout rootLayout;
    private Button btnreview;
    private Button btnsubmit;
    private TextView txtsubmit;
    private CheckBox chkverfikasi;

    /**
     * Starts ReviewActivity with no extras and does not finish this screen, so it stays beneath
     * the review screen.
     */
    private void bindReviewButton() {
        btnreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReviewActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindSubmitButton(){
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticked checkbox is the gate for submitting: without it only a toast appears
                // and no store is opened.
                if(!chkverfikasi.isChecked()){
                    Toast.makeText(context,getResources().getString( R.string.notifsebelumsubmit), Toast.LENGTH_LONG).show();
                } else {

                    // The stores are created and opened on every click and closed once
                    // submitVaccination returns, so each submission reads the rows saved at that
                    // moment.
                    headerStore = new VaksinHeaderDao(context);
                    employeeStore = new VaksinEmployeeDao(context);

                    spouseStore = new SpouseDao(context);
                    childrenStore = new VaksinChildrenDao(context);

                    headerStore.open();
                    employeeStore.open();

                    spouseStore.open();
                    childrenStore.open();

                    ArrayList<String> header;
                    ArrayList<String> employee = employeeStore.getAllEmployees();
                    ArrayList<String> spouse = spouseStore.getAllSpouses();
                    ArrayList<String> child;

                    header = headerStore.getAllHeaders();

                    // An empty children list becomes null, which submitVaccination sends as an
                    // empty string. A non-empty list is fetched a second time and sent in its
                    // ArrayList.toString form, for example [a, b].
                    if(childrenStore.getAllChildren().size() == 0){
                        child = null;
                    } else {
                        child = childrenStore.getAllChildren();
                    }

                    // Header index 0 is skipped. The header list must hold at least four entries,
                    // or get throws IndexOutOfBoundsException.
                    String familyBersedia = header.get(1).toString();
                    String familyAlasan = header.get(2).toString();
                    String familyAlasanLain = header.get(3).toString();

                    // Employee values are read by fixed position up to index 13; indexes 2, 3 and
                    // 10 are not used. alasan takes index 12 and alasanLain index 11, so their order
                    // differs from their index order.
                    String name = employee.get(0).toString();
                    String nik = employee.get(1).toString();
                    String birthday = employee.get(4).toString();
                    String hp = employee.get(5).toString();
                    String email = employee.get(6).toString();
                    String alamat = employee.get(7).toString();
                    String nearbyOffice = employee.get(8).toString();
                    String bersedia = employee.get(9).toString();
                    String alasan = employee.get(12).toString();
                    String alasanLain = employee.get(11).toString();
                    // Because index 13 is read, the employee list must hold at least 14 entries.
                    String status = employee.get(13).toString();

                    // With no spouse row, every spouse value becomes an empty string, so the
                    // server still receives every spouse key. A non-empty list must have at least
                    // 12 entries, because index 11 is read.
                    String spouseName = spouse.size() == 0 ? "" : spouse.get(0).toString();
                    String spouseNik = spouse.size() == 0 ? "" : spouse.get(1).toString();
                    String spouseBirthday = spouse.size() == 0 ? "" : spouse.get(2).toString();
                    String spouseHp = spouse.size() == 0 ? "" : spouse.get(3).toString();
                    String spouseEmail = spouse.size() == 0 ? "" : spouse.get(4).toString();
                    String spouseAlamat = spouse.size() == 0 ? "" : spouse.get(5).toString();
                    String spouseNearbyOffice = spouse.size() == 0 ? "" : spouse.get(6).toString();
                    String spouseBersedia = spouse.size() == 0 ? "" : spouse.get(7).toString();
                    // As with the employee values, alasan is read from index 10 and alasanLain from
                    // index 9.
                    String spouseAlasan = spouse.size() == 0 ? "" : spouse.get(10).toString();
                    String spouseAlasanLain = spouse.size() == 0 ? "" : spouse.get(9).toString();
                    String spouseStatus = spouse.size() == 0 ? "" : spouse.get(11).toString();
                    System.out.println(spouse);
                    System.out.println(child);
                    submitVaccination(employeeNip,familyBersedia,familyAlasan,familyAlasanLain,name,nik,birthday,hp,email,alamat,nearbyOffice,bersedia,alasan,alasanLain,status,
                            spouseName,spouseNik,spouseBirthday,spouseHp,spouseEmail,spouseAlamat,spouseNearbyOffice,spouseBersedia,spouseAlasan,spouseAlasanLain,spouseStatus,child);
                    // All values have already been read into local strings and the parameter map,
                    // so closing the stores here does not affect the request.
                    headerStore.close();
                    employeeStore.close();

                    spouseStore.close();
                    childrenStore.close();

                }
            }
        });
    }

    /**
     * Shows a progress dialog, posts nip to vaksin-is-submit, and hides the dialog before parsing,
     * so the dialog is gone even when parsing fails. Only code 0 changes the screen: the question
     * text switches to the after-submit text and the button and checkbox are disabled. Any other
     * code leaves the form usable and shows nothing.
     */
    private void checkSubmitStatus(){
        Map<String ,String> params = new HashMap<>();
        params.put("nip", employeeNip);

        final ProgressDialog loading = dialogHelper.createProgressDialog("IS-VAKSIN");
        loading.show();

        apiClient.request(true,"vaksin-is-submit", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String res) {
                loading.hide();
                try {
                    JSONObject responses = new JSONObject(res);
                    if (responses.getInt("code") == 0) {
                        // The data array is only logged; the decision rests on code alone.
                        JSONArray ary = responses.getJSONArray("data");
                        Log.d("IsSubmit", String.valueOf(ary));
                        txtsubmit.setText(getResources().getString(R.string.questionaftersubmit));

                        btnsubmit.setEnabled(false);
                        chkverfikasi.setEnabled(false);
                        submitted = 1;
                    }
                }catch (JSONException e){
                    // Malformed JSON or a missing code field goes to ApiRequester's handler
                    // instead of propagating.
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Each argument reaches the server under the key set below; the family values come from the
     * header row, the others from the stored employee and spouse rows.
     */
    private void submitVaccination(String nip,String familyBersedia,String familyAlasan,String familyAlasanLain,String name,String nik,
                                   String birthday,String hp,String email,String alamat,String nearbyOffice,String bersedia,String alasan,String alasanLain,String status,
                                   String spouseName,String spouseNik,String spouseBirthday,String spouseHp, String spouseEmail, String spouseAlamat,String spouseNearbyOffice,
                                   String spouseBersedia,String spouseAlasan,String spouseAlasanLain,String spouseStatus,ArrayList<String> child
    ){
        Map<String ,String> params = new HashMap<>();

        params.put("nip",nip);
        params.put("bersediafamily", familyBersedia);
        params.put("iAlasan_h", familyAlasan);
        params.put("alasanLain_h", familyAlasanLain);
        params.put("nama",name);
        params.put("nik",nik);
        params.put("birthday",birthday);
        params.put("hp",hp);
        params.put("email",email);
        params.put("alamat",alamat);
        params.put("nearbyoffice",nearbyOffice);
        params.put("bersedia",bersedia);
        params.put("alasan",alasan);
        params.put("alasanlain",alasanLain);
        params.put("status",status);
        params.put("namaspouse",spouseName);
        params.put("nikspouse",spouseNik);
        params.put("birthdayspouse",spouseBirthday);
        params.put("hpspouse",spouseHp);
        params.put("emailspouse",spouseEmail);
        params.put("alamatspouse",spouseAlamat);
        params.put("nearbyofficespouse",spouseNearbyOffice);
        params.put("bersediaspouse",spouseBersedia);
        params.put("alasanspouse",spouseAlasan);
        params.put("alasanlainspouse",spouseAlasanLain);
        params.put("statusspouse",spouseStatus);
        params.put("child",child == null ? "" : child.toString());

        // The dialog is shown before the request and hidden first thing in the reply callback.
        final ProgressDialog loading = dialogHelper.createProgressDialog("SUBMIT-VAKSIN");
        loading.show();

        getSupportFragmentManager();
        apiClient.request(true,"vaksin-emp-submit", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String res) {

                loading.hide();

                try {
                    JSONObject responses = new JSONObject(res);

                    // Any non-zero code shows the server's message field as a long toast and keeps
                    // the form enabled.
                    if (responses.getInt("code") == 0) {
                        JSONObject files = responses.getJSONObject("data");
                        Log.d("LoadSubmit",String.valueOf(files));
                        // Both id and dCreated are read but not kept, so a data object lacking
                        // either throws JSONException and reaches handleJsonError instead of the
                        // thank-you dialog.
                        files.getLong("id");
                        files.getString("dCreated");

                        new AlertDialog.Builder(NextKryActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.msg_sent))
                        .setMessage(getResources().getString(R.string.thank_you))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK returns RESULT_OK to the caller, updates the controls, and
                                // stores is_vaksin as the string 1 in the preferences that
                                // AppController returns.
                                setResult(RESULT_OK);
                                finish();
                                txtsubmit.setText(getResources().getString(R.string.questionaftersubmit));
                                btnsubmit.setEnabled(false);
                                chkverfikasi.setEnabled(false);

                                SharedPreferences sharedpref = appController.getSharedPrefs(context);
                                SharedPreferences.Editor editor = sharedpref.edit();
                                editor.putString("is_vaksin", "1");
                                editor.apply();
                            }
                        }).show();
                    } else {
                        Toast.makeText(context, responses.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        System.gc();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_kry);

        Intent titleApp = getIntent();
        // When the intent carries no title_next extra, getStringExtra returns null and that null
        // is passed to setTitle.
        String values = titleApp.getStringExtra("title_next");

        setTitle(values);

        dialogHelper = new ErrorHandler(this);
        context = this;
        appController = AppController.getInstance();
        rootLayout = findViewById(R.id.linear_nextkryactivity);
        // This first client is built with the activity context and is the one checkSubmitStatus
        // uses; it is replaced at the end of onCreate.
        apiClient = new ApiRequester(context, this,rootLayout);

        btnreview = findViewById(R.id.btnreview);
        btnsubmit = findViewById(R.id.btnsubmit);

        txtsubmit = findViewById(R.id.txtquestionsubmit);
        chkverfikasi = findViewById(R.id.chkverfikasi);

        bindReviewButton();
        bindSubmitButton();

        // Switch to the application context and the logged-in user's NIP for later requests
        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        employeeNip = appController.getUserId(this);
        // Runs only after employeeNip is assigned, so the status query carries the logged-in
        // user's ID.
        checkSubmitStatus();

        dialogHelper = new ErrorHandler(this);
        // This replacement client, built with the application context, handles the submit requests
        // made from later clicks.
        apiClient = new ApiRequester(context, this, rootLayout);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow finishes the screen the same way the back button does; every
            // other item goes to the superclass.
            case android.R.id.home:
                System.gc();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
