/*
 * Runs a step-by-step vaccination questionnaire for the signed-in employee, then the spouse, then
 * each child. It moves between a question panel, an employee form and a shared relative form by
 * changing their visibility. questionStep picks the question asked (1 employee, 2 family, 3
 * spouse, 4 children), and questionCounter tracks progress, with child positions taken as
 * questionCounter minus 3. Profile data comes from ApiRequester calls keyed by NIP, and answers
 * are written through the DAO fields under the header id for that NIP. The flow ends by opening
 * NextKryActivity, whose RESULT_OK swaps in InboxFragment.
 */
package com.ralnedor.gpsmessenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.SpouseDao;
import com.ralnedor.gpsmessenger.database.VaksinChildrenDao;
import com.ralnedor.gpsmessenger.database.VaksinEmployeeDao;
import com.ralnedor.gpsmessenger.database.VaksinHeaderDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaccinationFormFragment extends Fragment {
    private static VaccinationFormFragment instance;
    /**
     * These fields, with spouseName, spouseNip and relativeName, make up the relative form in
     * parentScrollView2, which is reused for the spouse at step 3 and for each child at step 4.
     */
    private EditText spouseDivision, spouseLocation, spouseNik, spouseBirthDate;
    private EditText spousePhone, spouseEmail, spouseAddress, spouseNearbyOffice;
    /**
     * Free text for the reason tied to otherReasonCheckBox; it must be non-empty when that box is
     * checked on a No, and its text is passed into the stored rows as the other-reason value.
     */
    private EditText otherReasonEdit;

    /**
     * Both spinners list the unmarried string at position 0 and the married string at position 1,
     * so setSelection(0) and setSelection(1) across the class mean unmarried and married, and
     * stored status text is mapped back by comparing it with the married string.
     */
    private Spinner employeeMarriageSpinner, spouseMarriageSpinner;
    private TextView questionText, descriptionLabel;
    /**
     * The single yes/no question; its checked button decides between submitVaccination (No) and
     * opening a form (Yes), and a cleared group reports id -1.
     */
    private RadioGroup vaksinRadioGroup;
    private RadioButton yesRadio, noRadio;
    /**
     * Handlers create fresh DAO instances and store them here; the back handlers reuse whatever
     * instance an earlier step left, and employeeAnswerTable is first created by loadReasons
     * during onCreateView.
     */
    private VaksinHeaderDao headerTable;
    private VaksinEmployeeDao employeeAnswerTable;
    private SpouseDao spouseTable;
    private VaksinChildrenDao childTable;
    /**
     * parentScrollView holds the employee form and parentScrollView2 the relative form; the step
     * handlers switch between them and parentLayout by changing visibility.
     */
    private ScrollView parentScrollView, parentScrollView2;
    /**
     * Holds only the most recently created reason checkbox from loadReasons; the submit and reset
     * code reads the reasons through checkboxLayout's children instead.
     */
    private CheckBox reasonCheckBox;
    /**
     * Kept apart from checkboxLayout and sent as reason id 5; loadReasons skips the server reason
     * whose description equals the literal it compares against, so that entry gets no box in
     * checkboxLayout.
     */
    private CheckBox otherReasonCheckBox;

    private AppController appController;
    /**
     * Builds the progress dialog shown around each server request; every callback hides it first.
     */
    private ErrorHandler dialogHelper;
    private Context context;
    /**
     * parentLayout is the panel shown while a question is asked; checkboxLayout holds the server
     * reason checkboxes in the order loadReasons added them, and the No submit reads the first
     * four by position.
     */
    private LinearLayout parentLayout, checkboxLayout;
    /**
     * submitVaksinButton and backButton act on the question panel, submitEmployeeButton and
     * backToEmployeeButton on the employee form, and submitChildButton and backFromChildButton on
     * the relative form, as the visibility changes in their listeners show.
     */
    private Button submitVaksinButton, backButton, backToEmployeeButton, submitEmployeeButton, backFromChildButton,submitChildButton;
    /**
     * Sends every server request in this class: an endpoint name plus a parameter map, which most
     * calls fill with the NIP, with the reply delivered to ResponseCallback.onResult.
     */
    private ApiRequester apiClient;

    private EditText employeeName, employeeNipEdit, employeeDivision, employeeLocation;
    private EditText employeeNik, employeeBirthDate, employeePhone, employeeEmail;
    /**
     * In the relative form, spouseName, spouseNip, spouseDivision and spouseLocation show the
     * employee's own identity, while relativeName holds the spouse's or child's name and is the
     * key used to match child rows.
     */
    private EditText employeeAddress, employeeNearbyOffice, spouseName, spouseNip,relativeName;
    /**
     * employeeNip is the signed-in user's id from AppController, set in onCreateView before any
     * request; the four titles are read from resources there and become the question text for
     * steps 1 to 4.
     */
    private String employeeNip = "", employeeTitle = "", familyTitle = "", spouseTitle = "", childrenTitle = "";

    /**
     * 1 asks about the employee, 2 about the family, 3 about the spouse and 4 about a child;
     * submitVaccination receives it as the string jsonStep.
     */
    private int questionStep = 0;
    /**
     * Starts at 0: checkEmployeeStatus raises it to 1 at the family question, checkSpouseStatus to
     * 2 for the spouse or straight to 3 for children, and each spouse or child save adds one.
     * Child positions are questionCounter - 3, so counter 3 reads stored child 0 and counter 4
     * reads child 1.
     */
    private int questionCounter = 0;
    /**
     * Set to 1 from the server profile: isSingle when both the spouse and child names come back as
     * the text "null", isDivorced when only the spouse name does.
     */
    private int isSingle = 0;
    private int isDivorced = 0;

    /**
     * Chooses the question after a Yes on the family question by asking the spouse endpoint:
     * response code 0 leads to the spouse question at step 3, any other code skips to the children
     * question at step 4. Only the question text, the radio group, questionStep and
     * questionCounter change; the panels stay as they are.
     */
    private void checkSpouseStatus(String employeeNip){
        Map<String, String> params = new HashMap<String, String>();

        params.put("nip", employeeNip);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE_SPOUSE");
        progressDialog.show();

        spouseTable = new SpouseDao(context);
        childTable = new VaksinChildrenDao(context);
        spouseTable.open();
        childTable.open();

        apiClient.request(true, "vaksin-emp-spouse", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                // Hidden before parsing, so the dialog does not stay up when the reply is not
                // valid JSON.
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    // Only the response code is read here; the spouse details are fetched later by
                    // loadSpouse or by the step-3 save.
                    if (responseCode == 0) {
                        questionText.setText(spouseTitle);
                        vaksinRadioGroup.clearCheck();
                        // From the family question this typically takes the counter from 1 to 2.
                        questionStep = 3;
                        questionCounter = questionCounter+1;
                        System.out.println("counter ke "+questionCounter+" question "+questionStep+" masuk ke spouse");

                    }
                    else{
                        questionText.setText(childrenTitle);
                        vaksinRadioGroup.clearCheck();
                        questionStep = 4;
                        // Set to 3 rather than incremented, so loadChildren and the child save
                        // start at stored child position 0 whatever the counter was.
                        questionCounter = 3;
                        System.out.println("counter ke "+questionCounter+" question "+questionStep+" masuk ke children");
                    }
                }
                catch (JSONException e) {
                    // On a parse error the step and counter are left unchanged and the error goes
                    // to apiClient.handleJsonError.
                    apiClient.handleJsonError(e);
                }

            }
        });
        spouseTable.close();
        childTable.close();
    }


    public static VaccinationFormFragment getInstance(){
        return instance;
    }

    /**
     * Puts a server child record into the relative form: the record's vName, cNip, vDescription
     * and vAreaName fill the employee identity fields, vChildName fills relativeName, phone and
     * email are cleared and the spinner is set to unmarried. A missing key stops the fills at that
     * point and only prints the stack trace, so later fields keep their old text.
     */
    private void fillChildForm(JSONObject jsonChildData) {
        try {
            descriptionLabel.setText(getResources().getString(R.string.judul_anak));
            spouseName.setText(jsonChildData.getString("vName"));
            spouseNip.setText(jsonChildData.getString("cNip"));
            spouseDivision.setText(jsonChildData.getString("vDescription"));
            relativeName.setText(jsonChildData.getString("vChildName"));
            spouseNik.setText(jsonChildData.getString("cNik"));
            spouseBirthDate.setText(jsonChildData.getString("dBirthday"));
            spousePhone.setText("");
            spouseEmail.setText("");
            spouseAddress.setText(jsonChildData.getString("vStAddress"));
            spouseLocation.setText(jsonChildData.getString("vAreaName"));
            spouseMarriageSpinner.setSelection(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the relative form for the current child. It prefers a server child whose name has no
     * local row yet; otherwise it reads the stored child at position questionCounter - 3, falls
     * back to the one before it, and to the last server child when neither is stored.
     */
    private void loadChildren(String nip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nip", nip);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE_CHILD");
        progressDialog.show();
        employeeAnswerTable = new VaksinEmployeeDao(context);
        childTable = new VaksinChildrenDao(context);
        employeeAnswerTable.open();
        childTable.open();
        // Read before the request so the callback can show the employee's stored name, division
        // and location beside a stored child.
        ArrayList empData = employeeAnswerTable.getAllEmployees();

        apiClient.request(true, "vaksin-emp-childs", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    if (responseCode == 0) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Log.d("LoadChildren", String.valueOf(jsonData));
                        JSONObject jsonChildData = null;
                        int i = 0;

                        // Stops at the first server child whose name is not stored yet, leaving i
                        // on that child's index. If none match, jsonChildData ends on the last
                        // child and the check below comes out false.
                        for (; i < jsonData.length(); i++) {
                            jsonChildData = jsonData.getJSONObject(i);

                            if(childTable.isNameUnique(jsonChildData.getString("vChildName")) > 0) {
                                break;
                            }
                        }

                        // Repeats the name check on the last record the loop saw, so it is true
                        // only when the loop broke. Example: server children A and B with A
                        // already stored: the loop stops at i = 1 and B is shown; with both stored
                        // the loop ends with i = 2, the check fails and stored rows are used.
                        if(childTable.isNameUnique(jsonChildData.getString("vChildName")) > 0) {

                            // i still points at the child the loop stopped on, so this is the same
                            // record as jsonChildData.
                            JSONObject firstChild = jsonData.getJSONObject(i);
                            fillChildForm(firstChild);
                        } else {

                            int childStatus;
                            // Example: questionCounter 4 gives number 1 and number2 0, so the
                            // second stored child is tried first and the first one is the
                            // fallback.
                            int number = questionCounter-3;
                            int number2 = questionCounter-1-3;
                            ArrayList childData = childTable.findByNip(employeeNip,number); //ambil data child sesuai urutan question counter
                            if(childData.size() > 0){
                                descriptionLabel.setText(getResources().getString(R.string.judul_anak));
                                // empData holds the employee's profile in positions 0 to 3 (name,
                                // NIK, division, location); with the NIP, the child form shows the
                                // employee above the child's own fields.
                                spouseName.setText(empData.get(0).toString());
                                spouseNip.setText(employeeNip);
                                spouseDivision.setText(empData.get(2).toString());
                                spouseLocation.setText(empData.get(3).toString());
                                // Child rows are read by position: 0 name, 1 NIK, 2 birth date, 3
                                // phone, 4 email, 5 address, 6 nearby office and 11 status text.
                                relativeName.setText(childData.get(0).toString());
                                spouseNik.setText(childData.get(1).toString());
                                spouseBirthDate.setText(childData.get(2).toString());
                                spousePhone.setText(childData.get(3).toString());
                                spouseEmail.setText(childData.get(4).toString());
                                spouseAddress.setText(childData.get(5).toString());
                                spouseNearbyOffice.setText(childData.get(6)!=null ? childData.get(6).toString() : "");

                                // A status equal to the married string selects spinner position 1,
                                // anything else position 0.
                                childStatus = childData.get(11).toString().equals(getResources().getString(R.string.status_menikah)) ? 1 : 0;
                                spouseMarriageSpinner.setSelection(childStatus);
                            } else {
                                childData = childTable.findByNip(employeeNip,number2);
                                if (childData.isEmpty()) {
                                    // No stored child at either position: the server's child is shown.
                                    fillChildForm(jsonChildData);
                                    return;
                                }
                                descriptionLabel.setText(getResources().getString(R.string.judul_anak));
                                spouseName.setText(empData.get(0).toString());
                                spouseNip.setText(employeeNip);
                                spouseDivision.setText(empData.get(2).toString());
                                spouseLocation.setText(empData.get(3).toString());
                                relativeName.setText(childData.get(0).toString());
                                spouseNik.setText(childData.get(1).toString());
                                spouseBirthDate.setText(childData.get(2).toString());
                                spousePhone.setText(childData.get(3).toString());
                                spouseEmail.setText(childData.get(4).toString());
                                spouseAddress.setText(childData.get(5).toString());
                                spouseNearbyOffice.setText(childData.get(6)!=null ? childData.get(6).toString() : "");

                                childStatus = childData.get(11).toString().equals(getResources().getString(R.string.status_menikah)) ? 1 : 0;
                                spouseMarriageSpinner.setSelection(childStatus);
                            }
                        }
                    } else {
                        // A non-zero code shows the server's message and leaves the form as it
                        // was.
                        Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
        childTable.close();
    }
    /**
     * Decides after a spouse or child save whether to ask about another child or open the finish
     * screen. counter is the caller's questionCounter before its increment, so counter - 2 is the
     * number of children already passed. Example: after the first child counter is 3; with 2
     * stored children 1 < 2 asks again, with 1 stored the server count decides: 2 asks again, 1
     * finishes.
     */
    private void checkChildrenCount(String emp, int counter){
        Map<String, String> params = new HashMap<String, String>();

        params.put("nip", emp);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE_CHILD");
        progressDialog.show();

        childTable = new VaksinChildrenDao(context);
        childTable.open();
        apiClient.request(true, "vaksin-emp-childs", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    if (responseCode == 0) {
                        int serverChildCount = jsonResponse.getJSONArray("data").length();
                        // Counts with the employeeNip field rather than emp; the callers in this
                        // class pass employeeNip for both.
                        int storedChildCount = childTable.countByNip(employeeNip);
                        if((counter-2) < storedChildCount){
                            // Resets the question panel for the next child: clears the radio,
                            // unchecks each reason, empties the other reason and shows
                            // parentLayout with both forms hidden. The boxes keep their enabled
                            // state, which the radio listener changes on the next pick.
                            questionText.setText(childrenTitle);
                            questionStep = 4;
                            vaksinRadioGroup.clearCheck();
                            int count = checkboxLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                CheckBox respectiveCheckBox = (CheckBox) checkboxLayout.getChildAt(i);
                                respectiveCheckBox.setChecked(false);
                            }
                            otherReasonCheckBox.setChecked(false);
                            otherReasonEdit.setText("");
                            backButton.setVisibility(View.VISIBLE);
                            parentLayout.setVisibility(View.VISIBLE);
                            parentScrollView.setVisibility(View.GONE);
                            parentScrollView2.setVisibility(View.GONE);


                        }else {

                            // The stored rows are used up but the server lists a different number
                            // of children, so another child question follows and loadChildren
                            // picks the server child not yet stored.
                            if (serverChildCount != storedChildCount) {
                                questionText.setText(childrenTitle);
                                questionStep = 4;
                                vaksinRadioGroup.clearCheck();
                                int count = checkboxLayout.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    CheckBox respectiveCheckBox = (CheckBox) checkboxLayout.getChildAt(i);
                                    respectiveCheckBox.setChecked(false);
                                }
                                otherReasonCheckBox.setChecked(false);
                                otherReasonEdit.setText("");
                                backButton.setVisibility(View.VISIBLE);
                                parentLayout.setVisibility(View.VISIBLE);
                                parentScrollView.setVisibility(View.GONE);
                                parentScrollView2.setVisibility(View.GONE);
                            } else {
                                // The finish screen is started for a result; onActivityResult
                                // swaps in the inbox when it returns RESULT_OK.
                                Intent intent = new Intent(getActivity(), NextKryActivity.class);
                                intent.putExtra("title_next", getResources().getString(R.string.judul_finish));
                                startActivityForResult(intent, 0);

                            }
                        }
                    }
                    else{
                        // A non-zero code from the child endpoint is taken as no further children
                        // and ends the flow.
                        Intent intent = new Intent(getActivity(), NextKryActivity.class);
                        intent.putExtra("title_next", getResources().getString(R.string.judul_finish));
                        startActivityForResult(intent, 0);
                    }
                }
                catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }

            }
        });
        childTable.close();
    }

    /**
     * Fills the employee form from the first record of the employee endpoint and sets the marriage
     * spinner from its spouse and child names. The nearby-office field is not filled here, so the
     * user has to enter it before submitEmployeeButton accepts the form.
     */
    private void loadEmployee(String nip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nip", nip);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE");
        progressDialog.show();

        apiClient.request(true, "vaksin-emp", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    if (responseCode == 0) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Log.d("LoadEmployee", String.valueOf(jsonData));

                        JSONObject jsonEmployeeData = jsonData.getJSONObject(0);

                        employeeName.setText(jsonEmployeeData.getString("vName"));
                        employeeNipEdit.setText(jsonEmployeeData.getString("cNip"));
                        employeeDivision.setText(jsonEmployeeData.getString("vDescription"));
                        employeeNik.setText(jsonEmployeeData.getString("vIdNumber"));
                        employeeBirthDate.setText(jsonEmployeeData.getString("dBirthday"));
                        employeePhone.setText(jsonEmployeeData.getString("vhp"));
                        employeeEmail.setText(jsonEmployeeData.getString("vPersonalEmail"));
                        employeeAddress.setText(jsonEmployeeData.getString("vStAddress"));
                        employeeLocation.setText(jsonEmployeeData.getString("vAreaName"));

                        // Names absent on the server arrive as the text "null", which is what
                        // org.json getString returns for a JSON null, so the checks below compare
                        // against that string.
                        String spouseName = jsonEmployeeData.getString("vSpsName");
                        String childName = jsonEmployeeData.getString("vChildName");

                        String employeeStatus = "-";

                        // The three checks cover every combination: no spouse and no child gives
                        // "0"; a spouse gives "1"; only a child gives "1" and sets isDivorced. So
                        // parseInt below always gets "0" or "1", never the starting "-".
                        if (spouseName.equals("null") && childName.equals("null")) {
                            employeeStatus = "0";
                            isSingle = 1;
                            System.out.println("is single = "+isSingle);
                        }

                        if (spouseName.equals("null") == false) {
                            System.out.println("is marriege");
                            employeeStatus = "1";
                        }

                        //bercerai
                        if (spouseName.equals("null") && childName.equals("null")==false) {
                            employeeStatus = "1";
                            isDivorced = 1;
                            System.out.println("is cerai = "+isDivorced);
                        }

                        employeeMarriageSpinner.setSelection(Integer.parseInt(employeeStatus));

                    }
                    else {
                        Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }
    /**
     * Runs after the employee's answer is saved and routes by the server profile: with neither
     * spouse nor child it opens the finish screen; with a spouse, or with a child only, it shows
     * the family question at step 2 with the back button and raises questionCounter by one,
     * typically from 0 to 1. The three conditions exclude each other, so exactly one branch runs.
     */
    private void checkEmployeeStatus(String employeeNip){



        Map<String, String> params = new HashMap<String, String>();
        params.put("nip", employeeNip);


        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE");
        progressDialog.show();

        apiClient.request(true, "vaksin-emp", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    if (responseCode == 0) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Log.d("LoadEmployee", String.valueOf(jsonData));

                        JSONObject jsonEmployeeData = jsonData.getJSONObject(0);

                        String spouseName = jsonEmployeeData.getString("vSpsName");
                        String childName = jsonEmployeeData.getString("vChildName");

                        if (spouseName.equals("null") && childName.equals("null")) {

                            isSingle = 1;
                            System.out.println("is single = "+isSingle);
                            Intent intent = new Intent(getActivity(), NextKryActivity.class);
                            intent.putExtra("title_next", getResources().getString(R.string.judul_finish));
                            startActivityForResult(intent, 0);

                        }

                        if (spouseName.equals("null") == false) {

                            System.out.println("is marriege");
                            backButton.setVisibility(View.VISIBLE);
                            questionText.setText(familyTitle);
                            questionStep = 2;
                            vaksinRadioGroup.clearCheck();
                            parentLayout.setVisibility(View.VISIBLE);
                            parentScrollView.setVisibility(View.GONE);
                            questionCounter = questionCounter+1;
                            System.out.println("counter ke "+questionCounter+" question "+questionStep+" masuk ke sebelum spouse");

                        }

                        //bercerai
                        if (spouseName.equals("null") && childName.equals("null")==false) {
                            isDivorced = 1;
                            System.out.println("is cerai = "+isDivorced);
                            backButton.setVisibility(View.VISIBLE);
                            questionText.setText(familyTitle);
                            questionStep = 2;
                            vaksinRadioGroup.clearCheck();
                            parentLayout.setVisibility(View.VISIBLE);
                            parentScrollView.setVisibility(View.GONE);

                            questionCounter = questionCounter+1;
                            System.out.println("counter ke "+questionCounter+" question "+questionStep+" masuk ke sebelum spouse");

                        }



                    }
                    else {
                        Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }
    /**
     * Fills the relative form for the spouse question from the first spouse record: vSpsName goes
     * to relativeName, the record's vName, cNip, vDescription and vAreaName fill the employee
     * identity fields, phone and email are cleared and the spinner is set to married.
     */
    private void loadSpouse(String nip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nip", nip);

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE_SPOUSE");
        progressDialog.show();

        apiClient.request(true, "vaksin-emp-spouse", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    if (responseCode == 0) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Log.d("LoadSpouse", String.valueOf(jsonData));

                        JSONObject jsonEmployeeData = jsonData.getJSONObject(0);
                        spouseName.setText(jsonEmployeeData.getString("vName"));
                        spouseNip.setText(jsonEmployeeData.getString("cNip"));
                        spouseDivision.setText(jsonEmployeeData.getString("vDescription"));
                        relativeName.setText(jsonEmployeeData.getString("vSpsName"));
                        spouseNik.setText(jsonEmployeeData.getString("cNik"));
                        spouseBirthDate.setText(jsonEmployeeData.getString("dBirthday"));
                        spousePhone.setText("");
                        spouseEmail.setText("");
                        spouseAddress.setText(jsonEmployeeData.getString("vStAddress"));
                        spouseLocation.setText(jsonEmployeeData.getString("vAreaName"));
                        spouseMarriageSpinner.setSelection(1);
                    }
                    else {
                        Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Adds one checkbox per server reason to checkboxLayout, using the server ID as view id and
     * vDesription as label, and restores the employee's stored Yes/No answer. The progress dialog
     * is shown only when isCreate is false, which is what onCreateView passes; employeeAnswerTable
     * is opened here and closed at the end of the callback.
     */
    private void loadReasons(final boolean isCreate) {
        HashMap<String, String> params = new HashMap<>();
        employeeAnswerTable = new VaksinEmployeeDao(context);
        employeeAnswerTable.open();
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("vaksin-alasan");
        progressDialog.setMessage(context.getString(R.string.load_data));
        if (isCreate == false) {
            progressDialog.show();
        }

        apiClient.request(true, "vaksin-alasan", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    if (responseCode == 0) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");

                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject jsonReason = jsonData.getJSONObject(i);

                            // Boxes are added in server order; the No submit maps the first four
                            // by position to reason ids 1 to 4, so this order decides which id
                            // each label is stored under.
                            if (jsonReason.getString("vDesription").equals("Lainnya") == false) {
                                reasonCheckBox = new CheckBox(getActivity());
                                reasonCheckBox.setText(jsonReason.getString("vDesription"));
                                reasonCheckBox.setId(jsonReason.getInt("ID"));
                                checkboxLayout.addView(reasonCheckBox);
                            }


                        }
                    }
                    else {
                        Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
                employeeAnswerTable.close();
            }
        });
        // Runs right after the request is sent, not in its callback, and reads only the local
        // table. Position 9 of the stored employee row is the answer: "1" checks Yes, anything
        // else No, and the radio listener then enables or disables the reason boxes.
        if (employeeAnswerTable.isRegistered(employeeNip)>0) {
            ArrayList empAnswer = employeeAnswerTable.getAllEmployees();
            System.out.println("ini isi bersedia employee "+empAnswer.get(9));
            if(empAnswer.get(9).equals("1")){
                yesRadio.setChecked(true);
            }else{
                noRadio.setChecked(true);
            }
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle; the NIP and all state come from
     * AppController and the views set up in onCreateView.
     */
    public static Fragment newInstance() {
        Fragment f = new VaccinationFormFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Saves a No answer for the current step, given as jsonStep "1" to "4". Reason ids and names
     * are stored through List.toString, so ids 2 and 5 are written as "[2, 5]". Steps 1, 3 and 4
     * first fetch the person's data from the server and move to the next question from the
     * callback; step 2 writes the header and ends the flow.
     */
    private void submitVaccination(String empNip, final String isVaccinated, final List<String> reasonNumber, final  List<String> reasonName, String otherReason, String jsonStep){


        if(jsonStep.equals("1")){

            Map<String, String> params = new HashMap<String, String>();
            params.put("nip", empNip);

            final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE");
            progressDialog.show();
            headerTable = new VaksinHeaderDao(context);
            employeeAnswerTable = new VaksinEmployeeDao(context);
            headerTable.open();
            employeeAnswerTable.open();
            apiClient.request(true, "vaksin-emp", params, new ApiRequester.ResponseCallback() {
                @Override
                public void onResult(String responseMessage) {
                    progressDialog.hide();
                    try {
                        JSONObject jsonResponse = new JSONObject(responseMessage);
                        int responseCode = jsonResponse.getInt("code");
                        if (responseCode == 0) {
                            JSONArray jsonData = jsonResponse.getJSONArray("data");
                            Log.d("LoadEmployee", String.valueOf(jsonData));


                            JSONObject jsonEmployeeData = jsonData.getJSONObject(0);
                            String vName = jsonEmployeeData.getString("vName");
                            String vDescription = jsonEmployeeData.getString("vDescription");
                            String vAreaName = jsonEmployeeData.getString("vAreaName");
                            String vIdNumber = jsonEmployeeData.getString("vIdNumber");
                            String dBirthday = jsonEmployeeData.getString("dBirthday");
                            String vhp = jsonEmployeeData.getString("vhp");
                            String vPersonalEmail = jsonEmployeeData.getString("vPersonalEmail");
                            String vStAddress = jsonEmployeeData.getString("vStAddress");
                            String spousename = jsonEmployeeData.getString("vSpsName");
                            String childName = jsonEmployeeData.getString("vChildName");
                            // Same rule as loadEmployee: unmarried only when both the spouse and
                            // child names are "null", married otherwise.
                            String maritialstatus="";

                            if (spousename.equals("null") && childName.equals("null")) {

                                maritialstatus =getResources().getString(R.string.status_belum_menikah);



                            }

                            if (spousename.equals("null") == false) {
                                maritialstatus =getResources().getString(R.string.status_menikah);
                            }

                            if (spousename.equals("null") && childName.equals("null")==false) {
                                maritialstatus =getResources().getString(R.string.status_menikah);


                            }


                            // A NIP with no header row yet gets one and the full profile is
                            // saved. Otherwise only the answer fields are saved, under the header
                            // id found.
                            if(headerTable.checkNip(employeeNip)>0) {
                                headerTable.insertHeader(employeeNip);
                                String headerid = headerTable.getIdByNip(employeeNip);
                                employeeAnswerTable.insert(headerid, vName,vDescription,vAreaName,vIdNumber,dBirthday,vhp,vPersonalEmail,vStAddress, "", String.valueOf(isVaccinated), reasonNumber.toString(), reasonName.toString(),maritialstatus, otherReason);

                            } else {
                                String headerid = headerTable.getIdByNip(employeeNip);
                                employeeAnswerTable.update(headerid,vIdNumber,dBirthday,vhp,vPersonalEmail,vStAddress, "",String.valueOf(isVaccinated),reasonNumber.toString(),reasonName.toString(), maritialstatus, otherReason);
                            }

                            // Both the insert and the update path continue here, so
                            // checkEmployeeStatus picks the family question or the finish screen.
                            checkEmployeeStatus(employeeNip);
                        }
                        else {
                            Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JSONException e) {
                        apiClient.handleJsonError(e);
                    }

                }
            });
            headerTable.close();
            employeeAnswerTable.close();
        }
        else if(jsonStep.equals("2")){

            // A No to the family question ends the flow: the header gets the answer and reasons,
            // the finish screen opens, and the spouse and child rows under this header id are
            // deleted through the DAO fields opened by the submit click that called this method.
            headerTable = new VaksinHeaderDao(context);
            String headerid = headerTable.getIdByNip(employeeNip);
            headerTable.updateHeader(employeeNip,String.valueOf(isVaccinated),reasonNumber.toString(),reasonName.toString(),otherReason);


            Intent intent = new Intent(getActivity(), NextKryActivity.class);
            intent.putExtra("title_next", getResources().getString(R.string.judul_finish));
            startActivityForResult(intent, 0);
            spouseTable.deleteByHeaderId(headerid);
            childTable.deleteByHeaderId(headerid);


        }
        else if(jsonStep.equals("3")){

            Map<String, String> params = new HashMap<String, String>();
            params.put("nip", empNip);


            final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE_SPOUSE");
            progressDialog.show();



            headerTable = new VaksinHeaderDao(context);
            spouseTable = new SpouseDao(context);

            headerTable.open();

            spouseTable.open();

            apiClient.request(true, "vaksin-emp-spouse", params, new ApiRequester.ResponseCallback() {
                @Override
                public void onResult(String responseMessage) {
                    progressDialog.hide();
                    try {
                        JSONObject jsonResponse = new JSONObject(responseMessage);
                        int responseCode = jsonResponse.getInt("code");

                        if (responseCode == 0) {
                            JSONArray jsonData = jsonResponse.getJSONArray("data");
                            Log.d("LoadEmployeeSpouse", String.valueOf(jsonData));
                            JSONObject jsonSpouseData = jsonData.getJSONObject(0);
                            String vSpsName  = jsonSpouseData.getString("vSpsName");
                            String cNik = jsonSpouseData.getString("cNik");
                            String dBirthday = jsonSpouseData.getString("dBirthday");
                            String status;
                            String vStAddress = jsonSpouseData.getString("vStAddress");

                            // A spouse saved here gets the married status text, with phone, email
                            // and nearby office stored empty since none are read from the server
                            // record.
                            status = getResources().getString(R.string.status_menikah);

                            // hasSpouse of 0 means no spouse row exists for this NIP, so one is
                            // inserted under the header id; otherwise that row is updated.
                            if(spouseTable.hasSpouse(employeeNip)==0) {

                                String headerid = headerTable.getIdByNip(employeeNip);
                                spouseTable.insertSpouse(headerid, vSpsName, cNik, dBirthday, "", "", vStAddress, "", String.valueOf(isVaccinated), reasonNumber.toString(), reasonName.toString(), status, otherReason);

                            } else {
                                String headerid = headerTable.getIdByNip(employeeNip);
                                spouseTable.updateSpouse(headerid, vSpsName,cNik,dBirthday,"","", vStAddress,"",String.valueOf(isVaccinated),reasonNumber.toString(),reasonName.toString(), status, otherReason);
                            }

                            // Gets the counter before the increment, so after the spouse (counter
                            // 2) checkChildrenCount compares 0 with the stored child count.
                            checkChildrenCount(employeeNip, questionCounter);
                            questionCounter = questionCounter+1;
                            System.out.println("counter ke "+questionCounter+" question "+jsonStep+" masuk ke children pilihan no");

                        }
                        else {
                            Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JSONException e) {
                        apiClient.handleJsonError(e);
                    }
                }
            });
            headerTable.close();
            spouseTable.close();
        }
        else if(jsonStep.equals("4")){
            Map<String, String> params = new HashMap<String, String>();
            params.put("nip", empNip);

            final ProgressDialog progressDialog = dialogHelper.createProgressDialog("GET_EMPLOYEE_CHILD");
            progressDialog.show();

            headerTable = new VaksinHeaderDao(context);
            childTable = new VaksinChildrenDao(context);

            headerTable.open();

            childTable.open();

            apiClient.request(true, "vaksin-emp-childs", params, new ApiRequester.ResponseCallback() {
                @Override
                public void onResult(String responseMessage) {
                    progressDialog.hide();
                    try {
                        JSONObject jsonResponse = new JSONObject(responseMessage);
                        int responseCode = jsonResponse.getInt("code");
                        if (responseCode == 0) {
                            JSONArray jsonData = jsonResponse.getJSONArray("data");
                            Log.d("LoadEmployeeChild", String.valueOf(jsonData));
                            JSONObject jsonChildData = null;
                            String headerid;
                            int i = 0;
                            // Same search as in loadChildren: stops at the first server child
                            // whose name has no stored row.
                            for (; i < jsonData.length(); i++) {
                                jsonChildData = jsonData.getJSONObject(i);

                                if(childTable.isNameUnique(jsonChildData.getString("vChildName")) > 0) {
                                    break;
                                }
                            }

                            headerid = headerTable.getIdByNip(employeeNip);
                            // When a server child's name is not stored yet, a new row is inserted
                            // for that child with the status unmarried. Otherwise the stored child
                            // at questionCounter - 3 is updated with the new answer, and when
                            // there is no such row the finish screen opens.
                            if(childTable.isNameUnique(jsonChildData.getString("vChildName")) > 0) {

                                String childName;
                                String cNik;
                                String dBirthday;
                                String status;
                                String vStAddress;

                                JSONObject newChildData = jsonData.getJSONObject(i);

                                childName  = newChildData.getString("vChildName");
                                cNik = newChildData.getString("cNik");
                                dBirthday = newChildData.getString("dBirthday");
                                vStAddress = newChildData.getString("vStAddress");

                                // A child first stored from a No answer gets the unmarried status
                                // text.
                                status = getResources().getString(R.string.status_belum_menikah);

                                childTable.insert(headerid, childName, cNik, dBirthday, "", "", vStAddress, "", String.valueOf(isVaccinated), reasonNumber.toString(), reasonName.toString(), status, otherReason);

                            } else {
                                // The update writes the stored row's profile fields back unchanged
                                // and replaces only the answer, the reasons and the other reason.
                                int number = questionCounter-3;
                                ArrayList childData = childTable.findByNip(employeeNip,number);

                                if(childData.size() > 0){


                                    String childName  = childData.get(0).toString();
                                    String cNik = childData.get(1).toString();
                                    String dBirthday = childData.get(2).toString();
                                    String phone = childData.get(3).toString();
                                    String email = childData.get(4).toString();
                                    String vStAddress = childData.get(5).toString();
                                    String nearbyOffice  = childData.get(6).toString();
                                    String status = childData.get(11).toString();

                                    childTable.update(headerid,childName,cNik,dBirthday,phone,email,vStAddress,nearbyOffice,String.valueOf(isVaccinated),reasonNumber.toString(),reasonName.toString(), status, otherReason);

                                } else{
                                    Intent intent = new Intent(getActivity(), NextKryActivity.class);
                                    intent.putExtra("title_next", getResources().getString(R.string.judul_finish));
                                    startActivityForResult(intent, 0);
                                }

                            }

                            // Called after either branch, with the counter before its increment,
                            // to pick the next child question or the finish screen.
                            checkChildrenCount(employeeNip, questionCounter);
                            questionCounter = questionCounter+1;
                            System.out.println("counter ke "+questionCounter+" question "+jsonStep+" masuk ke children lagi pilihan no");

                        }
                        else {
                            Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JSONException e) {
                        apiClient.handleJsonError(e);
                    }
                }
            });
            headerTable.close();
            childTable.close();
        }
    }

    /**
     * Queries vaksin-is-submit for this NIP. A code of 0 disables submitVaksinButton and opens the
     * finish screen; any other code leaves the form usable without a message.
     */
    private void markSubmitted() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("nip", employeeNip) ;

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("IS-VAKSIN");
        progressDialog.show();

        apiClient.request(true, "vaksin-is-submit", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String responseMessage) {
                progressDialog.hide();
                try {
                    JSONObject jsonResponse = new JSONObject(responseMessage);
                    int responseCode = jsonResponse.getInt("code");
                    if (responseCode == 0) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Log.d("IsSubmit", String.valueOf(jsonData));

                        submitVaksinButton.setEnabled(false);

                        Intent intent = new Intent(getActivity(), NextKryActivity.class);
                        intent.putExtra("title_next", getResources().getString(R.string.judul_finish));
                        startActivityForResult(intent, 0);

                    }
                }
                catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });

    }

    /**
     * Handles the question panel's submit. No sends the answer and the checked reasons to
     * submitVaccination for the current step; Yes opens the form for that step (employee form at
     * 1, relative form at 3 and 4) or, at step 2, records the Yes in the header and lets
     * checkSpouseStatus pick the next question.
     */
    public void setupSubmitVaksinListener() {
        submitVaksinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int selectedId = vaksinRadioGroup.getCheckedRadioButtonId();
                // With nothing checked selectedId is -1 and this lookup finds no view; the -1 test
                // below runs before checkedRadio is used, so that case only shows a toast.
                RadioButton checkedRadio = getActivity().findViewById(selectedId);

                List<String> arrayid = new ArrayList<String>();
                List<String> arrayName = new ArrayList<String>();
                String vaccinated;

                headerTable = new VaksinHeaderDao(context);
                employeeAnswerTable = new VaksinEmployeeDao(context);
                spouseTable = new SpouseDao(context);
                childTable = new VaksinChildrenDao(context);
                headerTable.open();
                employeeAnswerTable.open();
                spouseTable.open();
                childTable.open();
                // The header, employee and spouse rows are read before branching; steps 1 and 3
                // prefill the forms from them by fixed positions.
                ArrayList headerData = headerTable.getAllHeaders();
                ArrayList empAnswer = employeeAnswerTable.getAllEmployees();
                ArrayList spAnswer = spouseTable.getAllSpouses();
                childTable.getAllChildren();


                if (selectedId == -1) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.notifpilihpersetujuan),
                            Toast.LENGTH_LONG).show();
                } else if (checkedRadio.getText().equals(getResources().getString(R.string.radio_no_vaksin))) {

                    // The first four reason views are read by position and cast to CheckBox, so at
                    // least four server reasons must have been loaded before a No is submitted.
                    int count = checkboxLayout.getChildCount();
                    View v0 = checkboxLayout.getChildAt(0);
                    View v1 = checkboxLayout.getChildAt(1);
                    View v2 = checkboxLayout.getChildAt(2);
                    View v3 = checkboxLayout.getChildAt(3);


                    // The toast and return happen only when all four reason boxes and the
                    // other-reason box are unchecked; any one checked box skips it.
                    if (((CheckBox) v0).isChecked() == false) {
                        if (((CheckBox) v1).isChecked() == false) {
                            if (((CheckBox) v2).isChecked() == false) {
                                if (((CheckBox) v3).isChecked() == false) {
                                    if (otherReasonCheckBox.isChecked() == false) {
                                        Toast.makeText(getActivity(),
                                                getResources().getString(R.string.notifminimal),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                }
                            }
                        }
                    }

                    // A checked other-reason box needs non-empty text, otherwise nothing is saved.
                    if (otherReasonCheckBox.isChecked()) {
                        if (TextUtils.isEmpty(otherReasonEdit.getText().toString())) {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.notifisialasan),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Reason ids come from position, not from the view id set in loadReasons.
                    // Example: the second box and the other-reason box checked give ids [2, 5]
                    // with their two labels.
                    if (((CheckBox) v0).isChecked()) {
                        arrayid.add("1");
                        arrayName.add(((CheckBox) v0).getText().toString());
                    }

                    if (((CheckBox) v1).isChecked()) {
                        arrayid.add("2");
                        arrayName.add(((CheckBox) v1).getText().toString());
                    }

                    if (((CheckBox) v2).isChecked()) {
                        arrayid.add("3");
                        arrayName.add(((CheckBox) v2).getText().toString());
                    }

                    if (((CheckBox) v3).isChecked()) {
                        arrayid.add("4");
                        arrayName.add(((CheckBox) v3).getText().toString());
                    }

                    if (otherReasonCheckBox.isChecked()) {
                        arrayid.add("5");
                        arrayName.add(otherReasonCheckBox.getText().toString());
                    }

                    vaccinated ="0";
                    String jsonStep = String.valueOf(questionStep);
                    String otherReason = otherReasonEdit.getText().toString();
                    submitVaccination(employeeNip, vaccinated, arrayid, arrayName, otherReason,jsonStep);
                } else {

                    // Yes to the family question stores answer 1 with empty reason lists in the
                    // header before checkSpouseStatus routes to the spouse or children question.
                    if (questionStep == 2) {

                        headerTable = new VaksinHeaderDao(context);
                        headerTable.updateHeader(employeeNip, String.valueOf(1), "", "", otherReasonEdit.getText().toString());

                        checkSpouseStatus(employeeNip);

                    } else if (questionStep == 1) {
                        parentLayout.setVisibility(View.GONE);
                        parentScrollView.setVisibility(View.VISIBLE);
                        parentScrollView2.setVisibility(View.GONE);

                        // A stored employee row prefills the form: positions 4 to 8 hold birth
                        // date, phone, email, address and nearby office, and position 13 the
                        // status text. Without a stored row the server profile is loaded instead.
                        if(employeeAnswerTable.isRegistered(employeeNip)>0) {

                            employeeNipEdit.setText(headerData.get(0).toString());
                            employeeName.setText(empAnswer.get(0).toString());
                            employeeNik.setText(empAnswer.get(1).toString());
                            employeeDivision.setText(empAnswer.get(2).toString());
                            employeeLocation.setText(empAnswer.get(3).toString());
                            employeeBirthDate.setText(empAnswer.get(4).toString());
                            employeePhone.setText(empAnswer.get(5).toString());
                            employeeEmail.setText(empAnswer.get(6).toString());
                            employeeAddress.setText(empAnswer.get(7).toString());
                            employeeNearbyOffice.setText(empAnswer.get(8)!=null ? empAnswer.get(8).toString() : "");

                            // A stored status equal to the married string selects spinner position
                            // 1, otherwise 0, matching the spinner text saved by the employee
                            // submit.
                            int statusEmployee = (empAnswer.get(13).toString().equals(getResources().getString(R.string.status_menikah)) ? 1 : 0);
                            employeeMarriageSpinner.setSelection(statusEmployee);
                        } else {
                            loadEmployee(employeeNip);
                        }
                    }else if (questionStep == 3) {
                        parentLayout.setVisibility(View.GONE);
                        parentScrollView.setVisibility(View.GONE);
                        parentScrollView2.setVisibility(View.VISIBLE);

                        // A stored spouse row prefills the relative form from spAnswer positions 0
                        // to 6 and 11, read in the same layout as a child row.
                        if(spouseTable.hasSpouse(employeeNip)>0) {

                            // Header position 0 holds the NIP; the employee's name, division and
                            // location come from stored employee positions 0, 2 and 3.
                            spouseNip.setText(headerData.get(0).toString());
                            spouseName.setText(empAnswer.get(0).toString());
                            spouseDivision.setText(empAnswer.get(2).toString());
                            spouseLocation.setText(empAnswer.get(3).toString());
                            relativeName.setText(spAnswer.get(0).toString());
                            spouseNik.setText(spAnswer.get(1).toString());
                            spouseBirthDate.setText(spAnswer.get(2).toString());
                            spousePhone.setText(spAnswer.get(3).toString());
                            spouseEmail.setText(spAnswer.get(4).toString());
                            spouseAddress.setText(spAnswer.get(5).toString());
                            spouseNearbyOffice.setText(spAnswer.get(6)!=null ? spAnswer.get(6).toString() : "");

                            int statusEmployee = (spAnswer.get(11).toString().equals(getResources().getString(R.string.status_menikah)) ? 1 : 0);
                            spouseMarriageSpinner.setSelection(statusEmployee);
                        } else {
                            loadSpouse(employeeNip);
                        }
                    }

                    else if (questionStep == 4) {
                        parentLayout.setVisibility(View.GONE);
                        parentScrollView.setVisibility(View.GONE);
                        parentScrollView2.setVisibility(View.VISIBLE);
                        // Step 4 has no prefill here; loadChildren chooses which child to show.
                        loadChildren(employeeNip);

                    }



                    backToEmployeeButton.setVisibility(View.VISIBLE);
                    submitEmployeeButton.setVisibility(View.VISIBLE);



                }
            }


        });
    }


    /**
     * Saves the employee form at step 1 and moves on through checkEmployeeStatus. Reasons are
     * stored empty and the marital status is the text of the spinner's selected item.
     */
    public void setupSubmitEmployeeListener() {
        submitEmployeeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int selectedId = vaksinRadioGroup.getCheckedRadioButtonId();
                RadioButton checkedRadio = getActivity().findViewById(selectedId);
                // The label text decides the answer: the No label gives "0", any other checked
                // button "1".
                String isVaccinated = String.valueOf(checkedRadio.getText().equals(getResources().getString(R.string.radio_no_vaksin)) ? 0 : 1);

                headerTable = new VaksinHeaderDao(context);
                employeeAnswerTable = new VaksinEmployeeDao(context);
                headerTable.open();
                employeeAnswerTable.open();
                // A positive checkNip result leads to inserting a new header and employee row;
                // otherwise the row under the header id is updated, and name, division and
                // location are not part of that update.
                int isNewNip = headerTable.checkNip(employeeNip);

                    // String.matches("") is true only for empty text, so a nearby office made of
                    // spaces is accepted.
                    if (employeeNearbyOffice.getText().toString().matches("")){
                        Toast toast = Toast.makeText(context, "Silakan lengkapi form", Toast.LENGTH_SHORT);

                        toast.show();
                        employeeNearbyOffice.requestFocus();

                        return;
                    }

                    // At other steps nothing is saved and the tables are just closed.
                    if (questionStep == 1) {

                        if (isNewNip>0 ) {
                            headerTable.insertHeader(employeeNip);
                            String headerid = headerTable.getIdByNip(employeeNip);
                            employeeAnswerTable.insert(headerid, employeeName.getText().toString(), employeeDivision.getText().toString(), employeeLocation.getText().toString(), employeeNik.getText().toString(), employeeBirthDate.getText().toString(), employeePhone.getText().toString(), employeeEmail.getText().toString(), employeeAddress.getText().toString(), employeeNearbyOffice.getText().toString(), String.valueOf(isVaccinated), "", "", employeeMarriageSpinner.getSelectedItem().toString(), otherReasonEdit.getText().toString());

                        } else {
                            String headerid = headerTable.getIdByNip(employeeNip);

                            employeeAnswerTable.update(headerid, employeeNik.getText().toString(), employeeBirthDate.getText().toString(), employeePhone.getText().toString(), employeeEmail.getText().toString(), employeeAddress.getText().toString(), employeeNearbyOffice.getText().toString(), String.valueOf(isVaccinated), "", "", employeeMarriageSpinner.getSelectedItem().toString(), otherReasonEdit.getText().toString());
                        }

                        checkEmployeeStatus(employeeNip);
                    }

                    headerTable.close();
                    employeeAnswerTable.close();


            }

        });
    }

    /**
     * Saves the relative form, at step 3 as the spouse row and at step 4 as a child row, then lets
     * checkChildrenCount pick the next question and raises questionCounter. The answer comes from
     * the radio label as in the employee submit, and reasons are stored empty.
     */
    public void setupSubmitChildListener() {
        submitChildButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                headerTable = new VaksinHeaderDao(context);
                spouseTable = new SpouseDao(context);
                childTable = new VaksinChildrenDao(context);
                headerTable.open();
                spouseTable.open();
                childTable.open();

                int selectedId = vaksinRadioGroup.getCheckedRadioButtonId();
                RadioButton checkedRadio = getActivity().findViewById(selectedId);
                String isVaccinated = String.valueOf(checkedRadio.getText().equals(getResources().getString(R.string.radio_no_vaksin)) ? 0: 1);

                if (spouseNearbyOffice.getText().toString().matches("")){
                    Toast toast = Toast.makeText(context, "Silakan lengkapi form", Toast.LENGTH_SHORT);
                    toast.show();
                    spouseNearbyOffice.requestFocus();

                    return;

                }

                int hasSpouse = spouseTable.hasSpouse(employeeNip);



                if (questionStep == 3) {

                    if (hasSpouse == 0) {
                        String headerid = headerTable.getIdByNip(employeeNip);
                        spouseTable.insertSpouse(headerid, relativeName.getText().toString(), spouseNik.getText().toString(), spouseBirthDate.getText().toString(), spousePhone.getText().toString(), spouseEmail.getText().toString(), spouseAddress.getText().toString(), spouseNearbyOffice.getText().toString(), String.valueOf(isVaccinated), "", "", spouseMarriageSpinner.getSelectedItem().toString(), otherReasonEdit.getText().toString());

                    } else {
                        String headerid = headerTable.getIdByNip(employeeNip);
                        spouseTable.updateSpouse(headerid, relativeName.getText().toString(), spouseNik.getText().toString(), spouseBirthDate.getText().toString(), spousePhone.getText().toString(), spouseEmail.getText().toString(), spouseAddress.getText().toString(), spouseNearbyOffice.getText().toString(), String.valueOf(isVaccinated), "", "", spouseMarriageSpinner.getSelectedItem().toString(), otherReasonEdit.getText().toString());
                    }


                    // The counter passed is the value before the increment on the next line; after
                    // the spouse that is 2, so counter - 2 = 0 children done.
                    checkChildrenCount(employeeNip, questionCounter);
                    questionCounter = questionCounter+1;

                    System.out.println("counter ke "+questionCounter+" question "+questionStep+" masuk ke children");

                }
                else if(questionStep == 4){

                    // Children are matched by NIP and the name in the form, so a changed name is
                    // stored as a new child row instead of updating the old one.
                    int childExists = childTable.existsByNipAndName(employeeNip,relativeName.getText().toString());

                    String headerid = headerTable.getIdByNip(employeeNip);
                    if(childExists == 0)
                    {
                        childTable.insert(headerid, relativeName.getText().toString(), spouseNik.getText().toString(),spouseBirthDate.getText().toString(),spousePhone.getText().toString(),spouseEmail.getText().toString(), spouseAddress.getText().toString(), spouseNearbyOffice.getText().toString(), String.valueOf(isVaccinated), "", "", spouseMarriageSpinner.getSelectedItem().toString(), otherReasonEdit.getText().toString());

                    } else{
                        childTable.update(headerid, relativeName.getText().toString(), spouseNik.getText().toString(),spouseBirthDate.getText().toString(),spousePhone.getText().toString(),spouseEmail.getText().toString(), spouseAddress.getText().toString(), spouseNearbyOffice.getText().toString(), String.valueOf(isVaccinated), "", "", spouseMarriageSpinner.getSelectedItem().toString(), otherReasonEdit.getText().toString());
                    }

                    // Example: saving the first child passes 3, so checkChildrenCount compares 1
                    // with the stored child count.
                    checkChildrenCount(employeeNip,questionCounter);
                    questionCounter = questionCounter+1;
                    System.out.println("counter ke "+questionCounter+" question "+questionStep+" masuk ke children lagi");

                }

                headerTable.close();
                spouseTable.close();
            }

        });
    }



    /**
     * Leaves the employee form for the step-1 question panel and restores the stored employee
     * answer from position 9 into the radio group.
     */
    public void setupBackToEmployeeListener() {
        backToEmployeeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                questionStep = 1;
                questionText.setText(employeeTitle);


                parentLayout.setVisibility(View.VISIBLE);
                parentScrollView.setVisibility(View.GONE);
                // Step 1 has no earlier question, so the panel's back button is hidden.
                backButton.setVisibility(View.GONE);


                if(employeeAnswerTable.isRegistered(employeeNip)>0) {
                    ArrayList empAnswer = employeeAnswerTable.getAllEmployees();

                    System.out.println("ini isi bersedia employee "+empAnswer.get(9));
                    if(empAnswer.get(9).equals("1")){
                        yesRadio.setChecked(true);
                    }else{
                        noRadio.setChecked(true);
                    }
                }
            }
        });
    }
    /**
     * Steps back one question, 2 to 1, 3 to 2 and 4 to 2, adjusting questionCounter to match and
     * restoring the stored employee or spouse answer where a row exists. Afterwards the radio
     * group is cleared and every reason box unchecked and disabled.
     */
    public void setupBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(questionStep == 2) {
                    questionStep = 1;
                    questionText.setText(employeeTitle);
                    backButton.setVisibility(View.GONE);

                    if (employeeAnswerTable.isRegistered(employeeNip) > 0) {
                        ArrayList empAnswer = employeeAnswerTable.getAllEmployees();

                        System.out.println("ini isi bersedia employee " + empAnswer.get(9));
                        if (empAnswer.get(9).equals("1")) {
                            yesRadio.setChecked(true);
                        } else {
                            noRadio.setChecked(true);
                        }
                    }

                    // From the family question the counter returns to its step-1 value, typically
                    // from 1 to 0.
                    questionCounter = questionCounter - 1;
                    System.out.println("counter ke " + questionCounter + " question " + questionStep + " masuk ke employee");

                } else if(questionStep == 3) {

                    questionText.setText(familyTitle);
                    questionStep = 2;
                    questionCounter = questionCounter - 1;
                    System.out.println("counter ke " + questionCounter + " question " + questionStep + " masuk ke sebelum spouse");
                }
                else if(questionStep == 4) {


                    questionStep = 2;
                    questionText.setText(familyTitle);

                    if(spouseTable.hasSpouse(employeeNip)>0) {
                        ArrayList spAnswer = spouseTable.getAllSpouses();

                        System.out.println("ini isi bersedia spouse "+spAnswer.get(7));
                        // The spouse row keeps its answer at position 7, not at position 9 as in
                        // the employee row.
                        if(spAnswer.get(7).equals("1")){
                            yesRadio.setChecked(true);
                        }else{
                            noRadio.setChecked(true);
                        }
                    }

                    // Set to 1, the value checkEmployeeStatus gives at the family question,
                    // because the children visited may have raised it by any amount.
                    questionCounter = 1;
                    System.out.println("counter ke "+questionCounter+" question "+questionStep+" masuk ke sebelum spouse");

                }


                // clearCheck reports -1 to the change listener, which matches neither case, so the
                // reason boxes stay disabled until No is picked again.
                vaksinRadioGroup.clearCheck();
                int count = checkboxLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    CheckBox respectiveCheckBox = (CheckBox) checkboxLayout.getChildAt(i);
                    respectiveCheckBox.setEnabled(false);
                    respectiveCheckBox.setChecked(false);
                }

                otherReasonCheckBox.setChecked(false);
                otherReasonEdit.setText("");
            }
        });
    }

    /**
     * Returns from the relative form to the question panel without changing questionStep; at step
     * 4 the counter goes back to 3 so the next child lookup starts again at stored position 0.
     */
    public void setupBackFromChildListener() {
        backFromChildButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(questionStep == 4) {
                    questionCounter = 3;
                }
                parentLayout.setVisibility(View.VISIBLE);
                parentScrollView2.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("activityresult "+resultCode);
        // Only a confirmed return from the finish screen swaps this fragment for the inbox; any
        // other result leaves the form on screen.
        if(resultCode == Activity.RESULT_OK) {
            // The inbox takes R.id.content_frame in the host activity, replacing this fragment.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, InboxFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, view lookup and the title strings come first, because every listener and
        // request set up below reads these fields.
        View rootView = inflater.inflate(R.layout.fragment_vaksin, container, false);


        employeeTitle = getResources().getString(R.string.judul_vaksin_employee);
        familyTitle = getResources().getString(R.string.judul_vaksin_family);
        spouseTitle = getResources().getString(R.string.judul_vaksin_spouse);
        childrenTitle = getResources().getString(R.string.judul_vaksin_children);

        parentLayout = rootView.findViewById(R.id.parentvaksin);
        parentScrollView = rootView.findViewById(R.id.parentvaksin2);
        parentScrollView2 = rootView.findViewById(R.id.parentvaksin3);

        LinearLayout dataemployeeView = rootView.findViewById(R.id.dataemployee);
        LinearLayout datachildView = rootView.findViewById(R.id.dataemployee2);

        vaksinRadioGroup = rootView.findViewById(R.id.rg_vaksin);

        submitVaksinButton = rootView.findViewById(R.id.btnkry);
        backButton = rootView.findViewById(R.id.btnprev0);
        submitEmployeeButton = rootView.findViewById(R.id.btnkry2);
        backToEmployeeButton = rootView.findViewById(R.id.btnprev);
        submitChildButton = rootView.findViewById(R.id.btnkry3);
        backFromChildButton = rootView.findViewById(R.id.btnprev2);
        checkboxLayout = rootView.findViewById(R.id.linearcheckbox);

        employeeName = rootView.findViewById(R.id.txtnama);
        employeeNipEdit = rootView.findViewById(R.id.txtnip);
        employeeDivision = rootView.findViewById(R.id.txtdivisi);
        employeeLocation = rootView.findViewById(R.id.txtlokasi);
        employeeNik = rootView.findViewById(R.id.txtNIK);
        employeeBirthDate = rootView.findViewById(R.id.txttgllahir);
        employeePhone = rootView.findViewById(R.id.txtnotelp);
        employeeEmail = rootView.findViewById(R.id.txtemail);
        employeeAddress = rootView.findViewById(R.id.txtalamat);
        employeeNearbyOffice = rootView.findViewById(R.id.txtnearbyoffice);
        employeeMarriageSpinner = rootView.findViewById(R.id.txtstatuspernikahan);

        questionText = rootView.findViewById(R.id.txtquestion);
        descriptionLabel = rootView.findViewById(R.id.lblketerangan);
        otherReasonEdit = rootView.findViewById(R.id.txtlainlain);

        spouseName = rootView.findViewById(R.id.txtnama2);
        spouseNip = rootView.findViewById(R.id.txtnip2);
        spouseDivision = rootView.findViewById(R.id.txtdivisi2);
        spouseLocation = rootView.findViewById(R.id.txtlokasi2);

        relativeName = rootView.findViewById(R.id.txtnamapasangan);
        spouseNik = rootView.findViewById(R.id.txtNIK2);
        spouseBirthDate = rootView.findViewById(R.id.txttgllahir2);
        spousePhone = rootView.findViewById(R.id.txtnotelp2);
        spouseEmail = rootView.findViewById(R.id.txtemail2);
        spouseAddress = rootView.findViewById(R.id.txtalamat2);
        spouseNearbyOffice = rootView.findViewById(R.id.txtnearbyoffice2);
        spouseMarriageSpinner = rootView.findViewById(R.id.txtstatuspernikahan2);

        otherReasonCheckBox = rootView.findViewById(R.id.cek5);

        noRadio = rootView.findViewById(R.id.radio_no);
        yesRadio = rootView.findViewById(R.id.radio_yes);

        // Built from the same two resource strings that stored status text is compared with, so
        // text saved through getSelectedItem maps back to the same position.
        String[] statusItemsEmployee = new String[]{
                getResources().getString(R.string.status_belum_menikah),
                getResources().getString(R.string.status_menikah)

        };

        ArrayAdapter<String> employeeAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, statusItemsEmployee);
        employeeMarriageSpinner.setAdapter(employeeAdapter);



        String[] statusItemsSpouse = new String[]{
                getResources().getString(R.string.status_belum_menikah),
                getResources().getString(R.string.status_menikah)

        };

        ArrayAdapter<String> spouseAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, statusItemsSpouse);
        spouseMarriageSpinner.setAdapter(spouseAdapter);
        // employeeNip is read here, before loadReasons and markSubmitted send it. context is the
        // application context, used for the DAOs and most toasts, while the dialog helper and
        // ApiRequester also get the activity.
        appController = AppController.getInstance();
        employeeNip = appController.getUserId(getActivity());
        context = appController.getApplicationContext();
        dialogHelper = new ErrorHandler(getActivity());

        apiClient = new ApiRequester(context, getActivity(), parentLayout);


        // Yes disables and unchecks every reason box and clears the other reason; No enables them
        // and leaves their checks as they are. Registered before loadReasons, so a stored answer
        // restored there also sets the boxes' enabled state.
        vaksinRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int count;
                switch(checkedId){
                    case R.id.radio_yes:
                        count = checkboxLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View v = checkboxLayout.getChildAt(i);
                            v.setEnabled(false);
                            CheckBox respectiveCheckBox = (CheckBox) v;
                            respectiveCheckBox.setChecked(false);
                        }
                        otherReasonCheckBox.setEnabled(false);
                        otherReasonCheckBox.setChecked(false);
                        otherReasonEdit.setEnabled(false);
                        otherReasonEdit.setText("");
                        break;
                    case R.id.radio_no:
                        count = checkboxLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View v = checkboxLayout.getChildAt(i);
                            v.setEnabled(true);
                        }
                        otherReasonCheckBox.setEnabled(true);
                        otherReasonEdit.setEnabled(true);
                        break;
                }
            }
        });
        // Runs after the radio listener, the dialog helper and apiClient exist; it adds the reason
        // boxes and restores a stored answer.
        loadReasons(false);
        setupSubmitVaksinListener();
        setupSubmitEmployeeListener();
        setupSubmitChildListener();
        setupBackToEmployeeListener();
        setupBackListener();
        setupBackFromChildListener();

        // The flow starts at the employee question with no back button.
        questionText.setText(employeeTitle);
        questionStep = 1;
        backButton.setVisibility(View.GONE);

        // Called last, so a code 0 reply moves straight to the finish screen with the submit
        // button disabled.
        markSubmitted();
        return rootView;
    }
}
