/*
 * Reads one checklist-2 item from the launching intent into text views and an editable remark
 * field, and posts the edited remark back to the server. The id extra is kept in itemId for the
 * save, the save button's visibility comes from EXTRA_EXPIRED, and ChecklistSaveCallback handles
 * the reply, closing the screen with RESULT_OK on success. The remark sent is read from the field
 * at the moment Save is tapped, not from the extra.
 */
package com.ralnedor.gpsmessenger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.location.CheckListActivity2;

import java.util.HashMap;
import java.util.Map;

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

        LinearLayout parentLayout = findViewById(R.id.linear_parent_checklist2_detail);
        requestHelper = new ApiRequester(AppController.getInstance().getApplicationContext(), this, parentLayout);
        remarkInput = findViewById(R.id.checklist2_detail_remark_EditText);
        Button saveButton = findViewById(R.id.checklist2_detail_save_Button);

        // itemId is read once here and sent as the id parameter on every save; a missing extra
        // leaves it null.
        itemId = getIntent().getStringExtra(CheckListActivity2.EXTRA_ID);
        String remark = getIntent().getStringExtra(CheckListActivity2.EXTRA_VKET);
        ((TextView) findViewById(R.id.checklist2_detail_item_TextView)).setText(getIntent().getStringExtra(CheckListActivity2.EXTRA_ITEM_PREV));
        ((TextView) findViewById(R.id.checklist2_detail_standard_TextView)).setText(getIntent().getStringExtra(CheckListActivity2.EXTRA_STANDARD));
        // The literal string "null" counts as no remark and shows an empty field; a missing extra
        // also shows empty, since setText(null) displays nothing.
        remarkInput.setText("null".equals(remark) ? "" : remark);
        // A missing extra defaults to false, which hides the button, so the remark can then only
        // be viewed.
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
        // Only id and remark are sent, with no status, unlike CheckListDetail; true lets
        // ApiRequester switch to the alternate server and try once more before it shows the error
        // snackbar.
        requestHelper.request(true, "update_detail_checklist", params, new ChecklistSaveCallback(this, requestHelper));
    }
}
