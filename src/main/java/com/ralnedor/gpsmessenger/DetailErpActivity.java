/*
 * Looks up one stored ERP notice by id in the local database, fills the text views from it, and
 * sends a read receipt if the notice is unread. The same timestamp is sent to the server and
 * written to the local row, so both record the same read time. The local row changes only after a
 * code-0 reply. A failed request or any other code leaves the notice unread, so the receipt is
 * sent again the next time the notice is opened.
 */
package com.ralnedor.gpsmessenger;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.ErpNotification;
import com.ralnedor.gpsmessenger.database.ErpNotificationDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the ErpNotification row whose iId is the "erpID" extra. An unread row is reported read to
 * the server (gpsmsg-update-read, as ErpNotificationFragment does) and marked read locally on
 * code 0.
 */
public class DetailErpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_erp);
        setTitle(R.string.title_section12);
        // A missing extra gives 0, and findById then decides; a null result closes the screen.
        final long erpId = getIntent().getLongExtra("erpID", 0);
        final ErpNotificationDao dao = new ErpNotificationDao(this);
        ErpNotification notif = dao.findById(erpId);
        if (notif == null) {
            Toast.makeText(this, "Detail Not Found", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps onCreate from touching any view when the row is missing.
            return;
        }
        ((TextView) findViewById(R.id.detail_erp_subject)).setText(AppController.capitalizeWords(notif.getSubject()));
        ((TextView) findViewById(R.id.detail_erp_sender)).setText(AppController.capitalizeWords(notif.getSenderName()) + " (" + notif.getSenderNip().toUpperCase() + ")");
        ((TextView) findViewById(R.id.detail_erp_date)).setText(notif.getCreatedDate());
        ((TextView) findViewById(R.id.detail_erp_module)).setText(AppController.capitalizeWords(notif.getModule().toUpperCase()));
        ((TextView) findViewById(R.id.detail_erp_message)).setText(notif.getMessage());

        // Only 0 means unread; any other value skips the network call entirely.
        if (notif.getRead() == 0) {
            // Captured once and final so the exact same value goes to the server and later to
            // markAsRead.
            final String readDate = AppController.getCurrentTimestamp();
            Map<String, String> keyValue = new HashMap<>();
            keyValue.put("inbox_detail_id", Long.toString(erpId));
            keyValue.put("date_time", readDate);
            final ApiRequester apiRequester = new ApiRequester(getApplicationContext(), this, (LinearLayout) findViewById(R.id.detail_erp_parent));
            apiRequester.request(true, "gpsmsg-update-read", keyValue, new ApiRequester.ResponseCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        if (new JSONObject(response).getInt("code") == 0) {
                            // The local row is updated only after the server accepts, so the
                            // device never marks as read a notice the server still counts as
                            // unread.
                            dao.markAsRead(erpId, readDate);
                        }
                    } catch (JSONException e) {
                        apiRequester.handleJsonError(e);
                    }
                }
            });
        }
    }
}
