/*
 * Displays one report message whose values come from static SessionStore getters in onCreate. Its
 * three timestamps are reformatted for reading, and its type description is looked up through
 * MessageTypeDao. A map button opens a geo intent at the stored coordinates, labelled with the
 * sender. The home menu item and onBackPressed(View) both finish the screen.
 */
package com.ralnedor.gpsmessenger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.model.SessionStore;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class ReportInbox extends AppCompatActivity {

    private TextView typeText;
    private TextView sentReportText;
    private TextView receivedText;
    private TextView readText;
    private TextView fromText;
    private TextView addressText;
    private TextView messageText;
    private ImageButton mapButton;

    private String fromName;
    private String message;
    private String sentDate;
    private String receivedDate;
    private String readDate;
    private String address;
    private String latitude;
    private String longitude;
    private long messageTypeId;

    private MessageTypeDao messageTypeDao;





    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text into a long form with weekday and month name, such as
     * "EEE, dd MMMM yyyy HH:mm:ss", using the default locale.
     */
    private String formatDate(String date){
        String dateString = null;
        // HH is the 24-hour clock field, as the stored times are. A string that fails to parse
        // makes this return null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMMM yyyy HH:mm:ss");
        try {
              dateString = sdf.format(format.parse(date));
        }
        catch (ParseException e){
             e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Returns an AES/CBC/NoPadding cipher that still needs init before use, or null when the
     * platform cannot supply it. With no padding, input must be a multiple of 16 bytes.
     */
    public static Cipher createAesCipher() {
        Cipher aesCipher = null;

        try {
            aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch(NoSuchAlgorithmException nsaex) {
            nsaex.printStackTrace();
        } catch(NoSuchPaddingException nspex) {
            nspex.printStackTrace();
        }
        return aesCipher;
    }

    /**
     * Takes a View, so this is a click handler rather than an override of the system back
     * callback.
     */
    public void onBackPressed(View v){
        System.gc();
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_inbox);
        setTitle(getResources().getString(R.string.title_section3));

        // Each field is filled from a SessionStore getter whose name differs from the field, e.g.
        // the message comes from getAddress and the message type id from getTimestamp.
        fromName    = SessionStore.getRole();
        message     = SessionStore.getAddress();
        sentDate    = SessionStore.getPhone();
        receivedDate = SessionStore.getSessionName();
        readDate    = SessionStore.getServerId();
        address     = SessionStore.getCity();
        // The coordinates are kept as text because they are only used in the map URI.
        longitude   = String.valueOf(SessionStore.getLongitude());
        latitude    = String.valueOf(SessionStore.getLatitude());
        messageTypeId = SessionStore.getTimestamp();


        typeText = findViewById(R.id.msg_type_report);
        sentReportText = findViewById(R.id.sent_report);
        receivedText = findViewById(R.id.received_report);
        readText = findViewById(R.id.read_report);
        fromText = findViewById(R.id.from_report);
        addressText = findViewById(R.id.address_report);
        messageText = findViewById(R.id.message_report);
        mapButton = findViewById(R.id.theMap_report);

        messageTypeDao = new MessageTypeDao(this);
        // Throws if no message type matches messageTypeId, since getDescription is called on the
        // result directly.
        typeText.setText(messageTypeDao.getMessageTypeById(messageTypeId).getDescription());
        // A date that fails to parse makes formatDate return null, which leaves the field empty.
        sentReportText.setText(formatDate(sentDate));
        receivedText.setText(formatDate(receivedDate));
        readText.setText(formatDate(readDate));
        fromText.setText(fromName);
        addressText.setText(address);
        messageText.setText(message);
        mapButton.setOnClickListener(new MapClickListener());
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button closes the screen directly instead of relying on the default up
        // navigation.
        if (id == android.R.id.home) {
            System.gc();
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a URI of the form "geo:lat,lng?q=lat,lng(name)&z=16". The q value is encoded so
     * spaces or parentheses in the name survive, and z=16 sets the zoom level.
     */
    private class MapClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view){
            String text = fromName;
            String geoUri = "geo:" + latitude + "," + longitude;
            Uri mapsUri = Uri.parse(geoUri + "?q=" + Uri.encode(latitude + "," + longitude + "(" + text + ")") +
                    "&z=16");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
            startActivity(mapIntent);
        }
    }
}
