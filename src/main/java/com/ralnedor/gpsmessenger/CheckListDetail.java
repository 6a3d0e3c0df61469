/*
 * Fills a three-way status radio group and a remark field from the launching intent. On Save it
 * turns the checked button back into its status code and posts that code with the remark. The
 * extras are read once in onCreate, while save() reads the remark from the field at click time.
 * ChecklistSaveCallback handles the reply and closes the screen with RESULT_OK on success.
 */
package com.ralnedor.gpsmessenger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.location.CheckListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * One checklist item of the older CheckListActivity: its status ("1" OK, "2" not OK, "3" not
 * checked) and remark, saved with update_detail_checklist. A save returns RESULT_OK so the list
 * reloads.
 */
public class CheckListDetail extends AppCompatActivity {

    private ApiRequester requestHelper;
    private RadioGroup statusGroup;
    private EditText remarkInput;
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_detail);
        setTitle("Checklist Detail");

        LinearLayout parentLayout = findViewById(R.id.linear_parent_checklist_item_detail);
        requestHelper = new ApiRequester(AppController.getInstance().getApplicationContext(), this, parentLayout);
        statusGroup = findViewById(R.id.checklist_detail_status_RadioGroup);
        remarkInput = findViewById(R.id.checklist_detail_remark_EditText);

        itemId = getIntent().getStringExtra(CheckListActivity.EXTRA_ID);
        String status = getIntent().getStringExtra(CheckListActivity.EXTRA_ICHECK);
        String remark = getIntent().getStringExtra(CheckListActivity.EXTRA_VKET);
        // Any status other than "1" or "2" checks the not-checked button; for example "0", "3" and
        // a missing extra (null) all select nochk.
        statusGroup.check("1".equals(status) ? R.id.checklist_detail_ok_RadioButton
                : "2".equals(status) ? R.id.checklist_detail_nook_RadioButton : R.id.checklist_detail_nochk_RadioButton);
        // The literal string "null" counts as no remark and shows an empty field.
        remarkInput.setText("null".equals(remark) ? "" : remark);

        ((Button) findViewById(R.id.checklist_detail_save_Button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors the mapping in onCreate, so an unchanged status saves the same code
                // it arrived with; a checked id that matches neither the OK nor the not-OK button
                // falls through to "3".
                int checked = statusGroup.getCheckedRadioButtonId();
                save(checked == R.id.checklist_detail_ok_RadioButton ? "1"
                        : checked == R.id.checklist_detail_nook_RadioButton ? "2" : "3");
            }
        });
    }

    private void save(String status) {
        Map<String, String> params = new HashMap<>();
        params.put("id", itemId);
        params.put("status", status);
        params.put("vKeterangan", remarkInput.getText().toString());
        // true lets ApiRequester switch to the alternate server and try once more before it shows
        // the error snackbar.
        requestHelper.request(true, "update_detail_checklist", params, new ChecklistSaveCallback(this, requestHelper));
    }
}
