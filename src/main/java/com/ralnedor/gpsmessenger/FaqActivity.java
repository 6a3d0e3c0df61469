/*
 * Shows the frequently asked questions about signing in. Its static getApiUrl gives the path of
 * the company server's API, the last part of the server address.
 */
package com.ralnedor.gpsmessenger;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FaqActivity extends AppCompatActivity {

    public static String getApiUrl() {
        return "/api/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
