/*
 * Shows the stored user id, and starts OtpActivity when any of the four session values (user id,
 * name, division, admin flag) from AppController is empty.
 */
package com.ralnedor.gpsmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.AppController;

public class ResetFcm extends AppCompatActivity {
    AppController appController;
    private TextView userIdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_fcm);

        Intent appLinkIntent = getIntent();
        appLinkIntent.getAction();
        appLinkIntent.getData();

        appController = AppController.getInstance();
        String userId, userName, idDivision, isAdmin;

        userId = appController.getUserId(this);
        userName = appController.getUserName(this);
        idDivision = appController.getIdDivision(this);
        isAdmin = appController.getIsAdmin(this);

        // All four session values must be non-empty; any empty one sends the user to the OTP
        // screen.
        if(userId.isEmpty() || userId == null
                || userName.isEmpty() || userName == null
                || idDivision.isEmpty() || idDivision == null
                || isAdmin.isEmpty() || isAdmin == null) {
            // session data incomplete: go to the OTP screen
            Intent i = new Intent(this, OtpActivity.class);
            System.gc();
            // finish() only schedules the close, so startActivity still runs and the code after
            // this block still fills the user id view.
            finish();
            startActivity(i);
        }

        userIdView = findViewById(R.id.txt_user_id);
        userIdView.setText(userId);
    }
}
