/*
 * Admin entry screen: both card handlers open EmployeeLookupActivityForReset after storing "RESET"
 * or "OTP" in a static field, which that screen can read through getAction. It also offers a
 * static helper that decrypts hex text with cipher parts taken from other classes.
 */
package com.ralnedor.gpsmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.location.EmployeeLookupActivityForReset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdminMenu extends AppCompatActivity {

    /**
     * Static, so its value lasts across activities until it is set again.
     */
    public static String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                System.gc();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        System.gc();
    }

    //resetCounter
    public void toResetCounter(View view){
        // The action is set before startActivity so the value is already in place when the lookup
        // screen opens.
        Intent intent = new Intent(this, EmployeeLookupActivityForReset.class);
        setAction("RESET");
        startActivity(intent);
    }

    public static String getAction() {
        return action;
    }

    public static void setAction(String action) {
        AdminMenu.action = action;
    }

    //requestOTP
    public void toSendOTP(View view){
        Intent intent = new Intent(this, EmployeeLookupActivityForReset.class);
        setAction("OTP");
        startActivity(intent);
    }

    // Decryption
    public static String decrypt(String text,String plainText) {
        // The IV, key and cipher come from static helpers in other classes. Only non-empty text is
        // decrypted; the text is converted with ManualOTP.hexToBytes and the result is decoded as
        // UTF-8.
        IvParameterSpec iv = ErpNotificationFragment.getIvSpec();
        SecretKeySpec skeySpec = InboxInfoActivity.createAesKey();
        Cipher cipher = ReportInbox.createAesCipher();

        if (text != null && text.length() > 0) {
            try {
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                byte[] decrypted = cipher.doFinal(ManualOTP.hexToBytes(text));
                plainText = new String(decrypted, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For null or empty text, or on any exception, the second argument comes back unchanged,
        // so callers pass the fallback value there.
        return plainText;
    }

}
