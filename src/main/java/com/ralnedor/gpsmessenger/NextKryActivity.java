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

    private VaksinHeaderDao personStore;
    private VaksinEmployeeDao familyStore;

    private SpouseDao childStore;
    private VaksinChildrenDao spouseStore;

    private Context context;
    private ApiRequester apiClient;
    private String employeeNip = "";
    private AppController appController;
    private int submitted;

    private ErrorHandler dialogHelper;

    private LinearLayout rootLayout;
    private Button btnreview;
    private Button btnsubmit;
    private TextView txtsubmit;
    private CheckBox chkverfikasi;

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
                if(!chkverfikasi.isChecked()){
                    Toast.makeText(context,getResources().getString( R.string.notifsebelumsubmit), Toast.LENGTH_LONG).show();
                } else {

                    personStore = new VaksinHeaderDao(context);
                    familyStore = new VaksinEmployeeDao(context);

                    childStore = new SpouseDao(context);
                    spouseStore = new VaksinChildrenDao(context);

                    personStore.open();
                    familyStore.open();

                    childStore.open();
                    spouseStore.open();

                    ArrayList<String> person;
                    ArrayList<String> family = familyStore.getAllEmployees();
                    ArrayList<String> spouse = childStore.getAllSpouses();
                    ArrayList<String> child;

                    person = personStore.getAllHeaders();

                    // When no children are stored, child stays null and submitVaccination sends an
                    // empty string for "child" instead of the list's text form.
                    if(spouseStore.getAllChildren().size() == 0){
                        child = null;
                    } else {
                        child = spouseStore.getAllChildren();
                    }

                    // Header values are read by position starting at index 1, so getAllHeaders
                    // must return at least four entries or this throws IndexOutOfBoundsException.
                    String rwname = person.get(1).toString();
                    String rwnip = person.get(2).toString();
                    String rwposisi = person.get(3).toString();

                    // Employee values are read by fixed position up to index 13; indexes 2, 3 and
                    // 10 are not used. where takes index 12 and doctor index 11, so their order
                    // differs from their index order.
                    String iKawin = family.get(0).toString();
                    String iKeluarga = family.get(1).toString();
                    String bersedia = family.get(4).toString();
                    String alasan = family.get(5).toString();
                    String alasanlain = family.get(6).toString();
                    String vaksin = family.get(7).toString();
                    String howmany = family.get(8).toString();
                    String when = family.get(9).toString();
                    String where = family.get(12).toString();
                    String doctor = family.get(11).toString();
                    String healthbefore = family.get(13).toString();

                    // Every spouse value falls back to an empty string when no spouse row is
                    // stored. When one is stored, it must hold at least twelve entries; index 8 is
                    // never read.
                    String namaspouse = spouse.size() == 0 ? "" : spouse.get(0).toString();
                    String nikspouse = spouse.size() == 0 ? "" : spouse.get(1).toString();
                    String birthdayspouse = spouse.size() == 0 ? "" : spouse.get(2).toString();
                    String nipspouse = spouse.size() == 0 ? "" : spouse.get(3).toString();
                    String bloodspouse = spouse.size() == 0 ? "" : spouse.get(4).toString();
                    String bersediaspouse = spouse.size() == 0 ? "" : spouse.get(5).toString();
                    String alasanspouse = spouse.size() == 0 ? "" : spouse.get(6).toString();
                    String howmanyspouse = spouse.size() == 0 ? "" : spouse.get(7).toString();
                    // As with the employee values, where is read from index 10 and doctor from
                    // index 9.
                    String wherespouse = spouse.size() == 0 ? "" : spouse.get(10).toString();
                    String doctorspouse = spouse.size() == 0 ? "" : spouse.get(9).toString();
                    String healthspouse = spouse.size() == 0 ? "" : spouse.get(11).toString();
                    System.out.println(spouse);
                    System.out.println(child);
                    // The stores are closed only after this call returns. The request finishes
                    // later through its callback, so the callback must not depend on them staying
                    // open.
                    submitVaccination(employeeNip,rwname,rwnip,rwposisi,iKawin,iKeluarga,bersedia,alasan,alasanlain,vaksin,howmany,when,where,doctor,healthbefore,
                            namaspouse,nikspouse,birthdayspouse,nipspouse,bloodspouse,bersediaspouse,alasanspouse,howmanyspouse,wherespouse,doctorspouse,healthspouse,child);
                    // If any get() above throws, these closes are skipped and the four stores stay
                    // open.
                    personStore.close();
                    familyStore.close();

                    childStore.close();
                    spouseStore.close();

                }
            }
        });
    }

    /**
     * Reports whether this NIP has already submitted. On code 0 it locks the form so it cannot be
     * sent twice. Any other code leaves the form enabled and shows no message.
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
                        JSONArray ary = responses.getJSONArray("data");
                        Log.d("IsSubmit", String.valueOf(ary));
                        txtsubmit.setText(getResources().getString(R.string.questionaftersubmit));

                        btnsubmit.setEnabled(false);
                        chkverfikasi.setEnabled(false);
                        submitted = 1;
                    }
                }catch (JSONException e){
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * The arguments reach the server under the keys set below, matched by position rather than by
     * name. For example, rwname is sent as "bersediafamily" and iKawin as "nama". The pairing must
     * be kept in step with the server's keys, not with the argument names.
     */
    private void submitVaccination(String nip,String rwname,String rwnip,String rwposisi,String iKawin,String iKeluarga,
                                   String bersedia,String alasan,String alasanlain,String vaksin,String howmany,String when,String where,String doctor,String healthbefore,
                                   String namaspouse,String nikspouse,String birthdayspouse,String nipspouse, String bloodspouse, String bersediaspouse,String alasanspouse,
                                   String howmanyspouse,String wherespouse,String doctorspouse,String healthspouse,ArrayList<String> child
    ){
        Map<String ,String> params = new HashMap<>();

        params.put("nip",nip);
        params.put("bersediafamily", rwname);
        params.put("iAlasan_h", rwnip);
        params.put("alasanLain_h", rwposisi);
        params.put("nama",iKawin);
        params.put("nik",iKeluarga);
        params.put("birthday",bersedia);
        params.put("hp",alasan);
        params.put("email",alasanlain);
        params.put("alamat",vaksin);
        params.put("nearbyoffice",howmany);
        params.put("bersedia",when);
        params.put("alasan",where);
        params.put("alasanlain",doctor);
        params.put("status",healthbefore);
        params.put("namaspouse",namaspouse);
        params.put("nikspouse",nikspouse);
        params.put("birthdayspouse",birthdayspouse);
        params.put("hpspouse",nipspouse);
        params.put("emailspouse",bloodspouse);
        params.put("alamatspouse",bersediaspouse);
        params.put("nearbyofficespouse",alasanspouse);
        params.put("bersediaspouse",howmanyspouse);
        params.put("alasanspouse",wherespouse);
        params.put("alasanlainspouse",doctorspouse);
        params.put("statusspouse",healthspouse);
        // Children are sent as one string made by ArrayList.toString, in the form "[a, b]", not as
        // a JSON array.
        params.put("child",child == null ? "" : child.toString());

        final ProgressDialog loading = dialogHelper.createProgressDialog("SUBMIT-VAKSIN");
        loading.show();

        getSupportFragmentManager();
        apiClient.request(true,"vaksin-emp-submit", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String res) {

                loading.hide();

                try {
                    JSONObject responses = new JSONObject(res);

                    if (responses.getInt("code") == 0) {
                        JSONObject files = responses.getJSONObject("data");
                        Log.d("LoadSubmit",String.valueOf(files));
                        // These reads return nothing used here. They only make the reply fail with
                        // a JSONException when "id" or "dCreated" is missing, so the success
                        // dialog is not shown.
                        files.getLong("id");
                        files.getString("dCreated");

                        new AlertDialog.Builder(NextKryActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.msg_sent))
                        .setMessage(getResources().getString(R.string.thank_you))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish() only schedules the activity to close, so the view
                                // updates and the preference write below still run.
                                setResult(RESULT_OK);
                                finish();
                                txtsubmit.setText(getResources().getString(R.string.questionaftersubmit));
                                btnsubmit.setEnabled(false);
                                chkverfikasi.setEnabled(false);

                                SharedPreferences sharedpref = appController.getSharedPrefs(context);
                                SharedPreferences.Editor editor = sharedpref.edit();
                                // Stores the submitted flag as the string "1" in the app's shared
                                // preferences, so other screens can see it.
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
        // Back and the toolbar home button both close this activity without calling super.
        System.gc();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_next_kry);

        Intent titleApp = getIntent();
        String values = titleApp.getStringExtra("title_next");

        setTitle(values);

        dialogHelper = new ErrorHandler(this);
        context = this;
        appController = AppController.getInstance();
        rootLayout = (LinearLayout) findViewById(R.id.linear_nextkryactivity);
        apiClient = new ApiRequester(context, this,rootLayout);

        btnreview = (Button) findViewById(R.id.btnreview);
        btnsubmit = (Button) findViewById(R.id.btnsubmit);

        txtsubmit = (TextView) findViewById(R.id.txtquestionsubmit);
        chkverfikasi = (CheckBox) findViewById(R.id.chkverfikasi);

        bindReviewButton();
        bindSubmitButton();

        // Switch to the application context and the logged-in user's NIP for later requests
        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        // employeeNip is sent as "nip" in both requests, so the submit button must not be usable
        // before this assignment.
        employeeNip = appController.getUserId(this);
        checkSubmitStatus();

        dialogHelper = new ErrorHandler(this);
        apiClient = new ApiRequester(context, this, rootLayout);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                System.gc();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
