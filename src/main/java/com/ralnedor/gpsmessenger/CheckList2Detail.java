package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.location.CheckListActivity2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One checklist item of CheckListActivity2: its item and standard, and its remark, which can be
 * saved (update_detail_checklist) while the preventive record is open ("expired" true, as in the
 * list screen). A save returns RESULT_OK so the list reloads.
 */
public class CheckList2Detail extends AppCompatActivity {

    private ApiRequester requestHelper;
    private EditText remarkInput;
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist2_detail);
        setTitle("Checklist Detail");

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.linear_parent_checklist2_detail);
        requestHelper = new ApiRequester(AppController.getInstance().getApplicationContext(), this, parentLayout);
        remarkInput = (EditText) findViewById(R.id.checklist2_detail_remark_EditText);
        Button saveButton = (Button) findViewById(R.id.checklist2_detail_save_Button);

        itemId = getIntent().getStringExtra(CheckListActivity2.EXTRA_ID);
        String remark = getIntent().getStringExtra(CheckListActivity2.EXTRA_VKET);
        ((TextView) findViewById(R.id.checklist2_detail_item_TextView)).setText(getIntent().getStringExtra(CheckListActivity2.EXTRA_ITEM_PREV));
        ((TextView) findViewById(R.id.checklist2_detail_standard_TextView)).setText(getIntent().getStringExtra(CheckListActivity2.EXTRA_STANDARD));
        remarkInput.setText("null".equals(remark) ? "" : remark);
        saveButton.setVisibility(getIntent().getBooleanExtra(CheckListActivity2.EXTRA_EXPIRED, false) ? View.VISIBLE : View.GONE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRemark();
            }
        });
    }

    private void saveRemark() {
        Map<String, String> params = new HashMap<>();
        params.put("id", itemId);
        params.put("vKeterangan", remarkInput.getText().toString());
        requestHelper.request(true, "update_detail_checklist", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        json.getJSONObject("data");
                        new AlertDialog.Builder(CheckList2Detail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(CheckList2Detail.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    requestHelper.handleJsonError(e);
                }
            }
        });
    }
}
