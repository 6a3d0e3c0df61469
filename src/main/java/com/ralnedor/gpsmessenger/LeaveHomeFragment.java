/*
 * Shows the signed-in employee's details and leave balances, with buttons to the leave screens.
 * onCreateView binds the views and button listeners, then loadHome requests "gpsmsg-cuti-home". A
 * successful response fills every text view and stores the leave types that all three buttons pass
 * to the screens they open. Swipe refresh sends the same request again, showing the refresh
 * spinner instead of a progress dialog.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveHomeFragment extends Fragment {

    private AppController appController;
    private Context context;
    private ErrorHandler loadingHelper;
    private ApiRequester apiClient;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout parentLayout;
    /**
     * Set only by a successful loadHome response and kept across refreshes; empty until then.
     * Each button sends it as the "jenis_cuti" extra.
     */
    private JSONArray leaveTypes = new JSONArray();

    private Button useButton, birthButton, formButton;
    private TextView employeeView, areaView, positionView, divisionView, departmentView,
            partView, entryDateView, realEntryDateView, resignDateView, entitlementView,
            replacementView, usedView, balanceView, proposalView, restView, replacementBalanceView,
            replacementProposalView, replacementRestView, unpaidProposalView;

    /**
     * Fragment recreation needs a public no-argument constructor.
     */
    public LeaveHomeFragment() { }

    /**
     * Attaches an empty argument bundle, so nothing is passed in through arguments.
     */
    public static Fragment newInstance() {
        Fragment fragment = new LeaveHomeFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leave_home, container, false);

        parentLayout = v.findViewById(R.id.parent_leave);
        refreshLayout = v.findViewById(R.id.swipe_leave);

        employeeView = v.findViewById(R.id.leave_employee);
        areaView = v.findViewById(R.id.leave_area);
        positionView = v.findViewById(R.id.leave_position);
        divisionView = v.findViewById(R.id.leave_divisi);
        departmentView = v.findViewById(R.id.leave_department);
        partView = v.findViewById(R.id.leave_part);
        entryDateView = v.findViewById(R.id.leave_date_entry);
        realEntryDateView = v.findViewById(R.id.leave_real_entry);
        resignDateView = v.findViewById(R.id.leave_date_resign);
        entitlementView = v.findViewById(R.id.leave_entitlement);
        replacementView = v.findViewById(R.id.leave_replacement);
        usedView = v.findViewById(R.id.leave_used);
        balanceView = v.findViewById(R.id.leave_balance);
        proposalView = v.findViewById(R.id.leave_proposal);
        restView = v.findViewById(R.id.leave_rest);
        replacementBalanceView = v.findViewById(R.id.replace_balance);
        replacementProposalView = v.findViewById(R.id.replace_proposal);
        replacementRestView = v.findViewById(R.id.replace_rest);
        unpaidProposalView = v.findViewById(R.id.unpaid_proposal);

        useButton = v.findViewById(R.id.btn_leave_used);
        birthButton = v.findViewById(R.id.btn_leave_birth);
        formButton = v.findViewById(R.id.btn_leave_form);

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LeaveUsedActivity with the leave types and the edit-leave title.
                Intent intent = new Intent(getActivity(), LeaveUsedActivity.class);
                intent.putExtra("jenis_cuti", leaveTypes.toString());
                intent.putExtra("title_cuti", getResources().getString(R.string.edit_leave));

                startActivity(intent);
            }
        });
        birthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LeaveBirthActivity with only the leave types.
                Intent intent = new Intent(getActivity(), LeaveBirthActivity.class);
                intent.putExtra("jenis_cuti", leaveTypes.toString());

                startActivity(intent);
            }
        });
        formButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LeaveFormActivity.class);
                intent.putExtra("jenis_cuti", leaveTypes.toString());
                intent.putExtra("title_cuti", getResources().getString(R.string.add_leave));
                // need_appr is false here, unlike the approval table's row click, so the form
                // opens as a new request.
                intent.putExtra("need_appr", false);

                startActivity(intent);
            }
        });

        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        loadingHelper = new ErrorHandler(getActivity());
        // Created after parentLayout is found, since the requester is given that layout.
        apiClient = new ApiRequester(context, getActivity(), parentLayout);

        // The first load shows a progress dialog rather than the refresh spinner.
        loadHome(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHome(true);
            }
        });

        return v;
    }

    private void loadHome(boolean isRefresh) {
        // The home request sends no parameters.
        HashMap<String, String> data = new HashMap<>();

        final ProgressDialog progress = loadingHelper.createProgressDialog("gpsmsg-cuti-home");
        progress.setMessage(context.getString(R.string.load_data));
        if (isRefresh) {
            refreshLayout.setRefreshing(true);
        } else {
            progress.show();
        }

        apiClient.request(true, "gpsmsg-cuti-home", data, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // Both indicators are cleared whichever one was shown.
                refreshLayout.setRefreshing(false);
                if (isAdded()) progress.dismiss();

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");

                    // Code 0 means success; any other code only shows the server's message.
                    if (code == 0) {
                        JSONObject jdata = json.getJSONObject("data");
                        JSONObject jemployee = jdata.getJSONObject("employee");
                        JSONObject jcuti = jdata.getJSONObject("cuti");

                        // leaveTypes is stored before the text views are filled. If a later key is
                        // missing, the types are already updated and the views after the failing
                        // key keep their old text.
                        leaveTypes = jdata.getJSONArray("jenis");
                        // Employee fields come from "employee" and every balance field from
                        // "cuti", each copied as text without any formatting.
                        employeeView.setText(jemployee.getString("employee"));
                        divisionView.setText(jemployee.getString("divisi"));
                        departmentView.setText(jemployee.getString("departement"));
                        partView.setText(jemployee.getString("bagian"));
                        areaView.setText(jemployee.getString("vAreaName"));
                        positionView.setText(jemployee.getString("position"));
                        entryDateView.setText(jemployee.getString("dIn"));
                        realEntryDateView.setText(jemployee.getString("dRealIn"));
                        resignDateView.setText(jemployee.getString("dresign"));
                        entitlementView.setText(jcuti.getString("total_hak"));
                        replacementView.setText(jcuti.getString("libur_pengganti"));
                        usedView.setText(jcuti.getString("cuti_digunakan"));
                        balanceView.setText(jcuti.getString("saldo_cuti"));
                        proposalView.setText(jcuti.getString("usulan_cuti"));
                        restView.setText(jcuti.getString("sisa_cuti"));
                        replacementBalanceView.setText(jcuti.getString("saldo_pengganti"));
                        replacementProposalView.setText(jcuti.getString("usulan_pengganti"));
                        replacementRestView.setText(jcuti.getString("sisa_pengganti"));
                        unpaidProposalView.setText(jcuti.getString("usulan_unpaid"));
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // JSON parse failures go to apiClient's handler.
                    apiClient.handleJsonError(ex);
                }
            }
        });
    }
}
