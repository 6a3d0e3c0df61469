/*
 * Shows an information screen built from intent extras: an optional title, a body message and a
 * URL, along with the current date-time and the device's public IP. The IP is fetched off the main
 * thread and written into its view when the request ends. shareBug joins the date-time, whatever
 * the IP view shows at that moment, and the body into one line. It copies that line to the
 * clipboard and opens a share chooser with it.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.AdminMenu;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.model.ServiceMenuItem;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class MiscellaneousInfoActivity extends AppCompatActivity {

    public static String TITLE_EXTRA = "com.ralnedor.gpsmessenger.helpers.title";
    public static String BODY_EXTRA = "com.ralnedor.gpsmessenger.helpers.body";
    public static String URL_EXTRA = "com.ralnedor.gpsmessenger.helpers.url";
    private TextView ipText;
    private TextView dateText;
    private TextView urlText;
    private AppController appController;
    private String dateTime;
    private String titleText;
    private String bodyText;
    private String url;

    private static String appHash = "b5addf74b9f230df77731e7592b5bdb0";
    private static String appName = "gpsmsg";

    /**
     * Joins three parts with dots: the decrypt of appHash with appName, the decrypt of cmd keyed
     * by ServerConfig.environment, and ServiceMenuItem.buildKey().
     */
    public static String buildKey(String cmd) {
            return (AdminMenu.decrypt(appHash, appName) +
                    "." + AdminMenu.decrypt(cmd, ServerConfig.environment) +
                    "." + ServiceMenuItem.buildKey());
    }

    private static void showPublicIp(final TextView textView) {
        final AsyncTask<Void, Void, Void> asyncRunner = new AsyncTask<Void, Void, Void>() {

            String ipAddress = null;
            JSONObject jsonResponse;

            @Override
            protected void onPreExecute() {
                // Placeholder shown until onPostExecute replaces it.
                textView.setText("...checking...");
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Reads the "ip" field of the JSON returned by the public IP lookup service. Any
                // failure, whether network, parse or a missing field, is swallowed and leaves
                // ipAddress null.
                try {
                    Connection theConnection = Jsoup.connect("https://api.ipify.org?format=json");
                    theConnection.ignoreContentType(true);

                    String jsonStr = theConnection.execute().body();
                    jsonResponse = new JSONObject(jsonStr);
                    ipAddress = jsonResponse.getString("ip");
                } catch (Exception es) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread; after a failed lookup, the null ipAddress makes the
                // TextView show empty text.
                textView.setText(ipAddress);
            }
        };

        asyncRunner.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        appController = AppController.getInstance();
        appController.getApplicationContext();
        dateTime = appController.getCurrentDateTime();
        titleText = intent.getStringExtra(TITLE_EXTRA);
        bodyText = intent.getStringExtra(BODY_EXTRA);
        url = intent.getStringExtra(URL_EXTRA);

        setContentView(R.layout.activity_miscellaneous_info);
        ipText = findViewById(R.id.txt_ip);
        dateText = findViewById(R.id.txt_date);
        urlText = findViewById(R.id.txt_url);

        showPublicIp(ipText);

        dateText.setText(dateTime);
        urlText.setText(url);

        // Without a title extra the layout's own title text stays; the body, by contrast, is set
        // even when its extra is missing.
        if (titleText != null) {

            ((TextView) findViewById(R.id.title_TextView)).setText(titleText);
        }

        ((TextView) findViewById(R.id.message_TextView)).setText(bodyText);
    }

    public void shareBug(View v) {
        // Uses the IP view's current text, so sharing before the lookup finishes sends
        // "...checking..." instead of an address.
        String data = String.format("Time: %s, IP: %s, Error: %s", dateTime, ipText.getText().toString(), bodyText);

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Error", data);
        clipboard.setPrimaryClip(clip);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, data);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.error_share_the_bug)));
    }
}
