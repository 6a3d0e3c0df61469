/*
 * Shows a screen with three buttons that each open their own activity; two of them stay hidden
 * unless the server reports a post for the user. onCreateView wires the views and helpers, then
 * calls checkPostStatus with the user id from AppController. The reply sets postStatus and
 * kendaraanId and, when post is 1, makes the building-maintenance and preventive buttons visible.
 * The kendaraan button is shown from the start.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralAffairFragment extends Fragment {

    public static Fragment newInstance() {
        return new GeneralAffairFragment();
    }

    private LinearLayout parentLayout;
    private AppController appController;
    private Context context;
    private ApiRequester requestHelper;
    private Button kendaraanButton;
    private Button buildingMaintenanceButton;
    private Button preventiveButton;
    private ErrorHandler dialogHelper;
    /**
     * Stays 0 until a code-0 reply arrives; only the value 1 reveals the two extra buttons.
     */
    int postStatus = 0;
    /**
     * Filled from data.kendaraan in the same reply that sets postStatus.
     */
    int kendaraanId;
    String nip;

    public GeneralAffairFragment() {
    }

    /**
     * Needs context, requestHelper, dialogHelper and both hidden buttons already set, which is why
     * onCreateView calls it only after assigning them.
     */
    public void checkPostStatus(String nip) {
        final Map<String, String> params = new HashMap<>();
        params.put("nip", nip);

        final ProgressDialog dialog = dialogHelper.createProgressDialog("gpsmsg_isPostId");
        dialog.setMessage(context.getString(R.string.load_data));

        // The reply is JSON with an int code. Code 0 carries a data object with post and kendaraan
        // ints, and any other code carries a message that is shown as a toast. For example, code 0
        // with post 1 reveals both buttons, while post 0 or a non-zero code leaves them hidden.
        requestHelper.request(true, "gpsmsg_isPostId", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // Hidden before parsing, so the dialog is gone whether or not the reply parses.
                dialog.hide();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0)
                    {
                        JSONObject data = jsonObject.getJSONObject("data");
                        postStatus = data.getInt("post");
                        kendaraanId = data.getInt("kendaraan");

                        if (postStatus == 1)
                        {
                            buildingMaintenanceButton.setVisibility(View.VISIBLE);
                            preventiveButton.setVisibility(View.VISIBLE);
                        }
                    }else
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks a field goes to the requester's JSON
                    // error handling; button visibility is left unchanged.
                    requestHelper.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_generalaffair, container, false);
        parentLayout = v.findViewById(R.id.linear_parent_generalaffair);
        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        kendaraanButton = v.findViewById(R.id.btn_kendaraan);
        buildingMaintenanceButton = v.findViewById(R.id.btn_building_maintenance);
        preventiveButton = v.findViewById(R.id.btn_preventive);
        // Hidden here so the two buttons appear only after the reply confirms post 1, whatever the
        // layout itself sets.
        buildingMaintenanceButton.setVisibility(View.GONE);
        preventiveButton.setVisibility(View.GONE);

        requestHelper = new ApiRequester(context, this.getActivity(), parentLayout);
        dialogHelper = new ErrorHandler(context);
        // The user id is sent as the nip parameter and kept in the field.
        nip = appController.getUserId(context);
        checkPostStatus(nip);
        kendaraanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intents use AppController.appContext, which the application sets at start.
                Intent intent = new Intent(AppController.appContext, KendaraanActivity.class);
                GeneralAffairFragment.this.startActivity(intent);
            }
        });

        buildingMaintenanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppController.appContext, BuildingMaintenanceActivity.class);
                GeneralAffairFragment.this.startActivity(intent);
            }
        });

        preventiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppController.appContext, PreventiveActivity.class);
                GeneralAffairFragment.this.startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
