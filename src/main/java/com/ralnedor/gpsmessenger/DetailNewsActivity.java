/*
 * Copies five string extras from the launching intent into text views; nothing is fetched or
 * stored. The publisher line joins name and NIP as "Name (NIP)", so a missing extra there shows as
 * the text "null", while missing title, date or content fields stay empty.
 */
package com.ralnedor.gpsmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one news item with the title, content, date and author that NewsFragment puts in the
 * intent.
 */
public class DetailNewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.detail_news_title)).setText(intent.getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.detail_news_date)).setText(intent.getStringExtra("DATE"));
        ((TextView) findViewById(R.id.detail_news_publisher)).setText(intent.getStringExtra("NAME") + " (" + intent.getStringExtra("NIP") + ")");
        ((TextView) findViewById(R.id.detail_news_content)).setText(intent.getStringExtra("CONTENT"));
    }
}
