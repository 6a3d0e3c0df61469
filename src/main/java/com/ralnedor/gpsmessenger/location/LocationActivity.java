/*
 * Sends one attendance or location message of the message type it was opened with: the user's
 * last known GPS position, the address found for it and the text typed in messageEdit, posted to
 * the server as gpsmsg-send-location. AttendanceFragment opens it for a type picked from its list
 * (the type id as a long), KendaraanActivity for the vehicle attendance (type 20, also a long).
 * While typing, LocationSearchWatcher fills messageEdit's suggestions through searchPlaceNames.
 * When GPS is off, GpsAlertDialogFragment asks for it to be turned on. A mock position is not
 * sent for a user whom the server does not allow mock locations (allow_mock, kept by FirstActivity).
 */
package com.ralnedor.gpsmessenger.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.helpers.LocationSearchWatcher;
import com.ralnedor.gpsmessenger.helpers.MockLocationChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends AppCompatActivity {
    /**
     * These fields are public so LocationSearchWatcher can reach them. suggestionAdapter is built
     * over defaultSuggestions, so that list is the one shown in the dropdown.
     */
    public List<String> defaultSuggestions = new ArrayList<>();
    public ArrayAdapter<String> suggestionAdapter;
    public AutoCompleteTextView messageEdit;

    private AppController appController;
    private ApiRequester apiClient;
    private ErrorHandler dialogHelper;
    private LinearLayout parentLayout;
    private TextView addressView;
    private LocationManager locationManager;
    /**
     * actionType comes from the int extra "com.ralnedor.mainactivity" (0 when absent) and is sent
     * as iModel; msgType is sent as iMsgType.
     */
    private int actionType;
    private long msgType;
    /**
     * Holds the first geocoded address line, set in onResume and sent as vAddress. It keeps its
     * previous value when geocoding throws.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        actionType = getIntent().getIntExtra("com.ralnedor.mainactivity", 0);
        // Both senders put the type id as a long; it is read as any number.
        Object type = getIntent().getExtras().get("com.ralnedor.attendancefragment.msgType");
        // A Long 20 and an Integer 20 both become 20L, and a missing extra gives 0.
        msgType = type == null ? 0 : ((Number) type).longValue();
        String title = getIntent().getStringExtra("com.ralnedor.attendancefragment.attCrcDesc");
        if (title != null) {
            setTitle(title);
        }

        appController = AppController.getInstance();
        dialogHelper = new ErrorHandler(this);
        parentLayout = findViewById(R.id.location_parent);
        addressView = findViewById(R.id.location_address);
        messageEdit = findViewById(R.id.location_message);
        apiClient = new ApiRequester(this, this, parentLayout);

        suggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, defaultSuggestions);
        messageEdit.setAdapter(suggestionAdapter);
        messageEdit.addTextChangedListener(new LocationSearchWatcher(this));

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked only at creation. If no fix is available, sendLocation still sends, with
        // coordinates 0.0.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new GpsAlertDialogFragment().show(getFragmentManager(), "gps_alert");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the shown address follows the newest last-known fix when the
        // user returns to this screen.
        Location location = lastLocation();
        if (location != null) {
            try {
                // getFromLocation runs synchronously on the main thread and asks for at most one
                // result; a null or empty result sets address to "".
                List<Address> found = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                address = found == null || found.isEmpty() ? "" : found.get(0).getAddressLine(0);
            } catch (IOException e) {
                Log.e("LocationActivity", "geocoder", e);
            }
            // Without an address, the raw coordinates are shown, for example "1.5, 2.25".
            addressView.setText(address.isEmpty() ? location.getLatitude() + ", " + location.getLongitude() : address);
        }
    }

    /**
     * Only the GPS provider is used. A missing location permission yields null instead of
     * throwing, so callers treat null as having no fix.
     */
    private Location lastLocation() {
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Place names matching the typed text, shown as suggestions for the message.
     */
    public List<String> searchPlaceNames(String query) {
        List<String> names = new ArrayList<>();
        try {
            // Asks for at most five matches, and the lookup runs on whichever thread calls this
            // method.
            List<Address> found = new Geocoder(this).getFromLocationName(query, 5);
            if (found != null) {
                for (Address place : found) {
                    names.add(place.getAddressLine(0));
                }
            }
        } catch (IOException e) {
            Log.e("LocationActivity", "geocoder", e);
        }
        // An I/O error gives an empty list, not null.
        return names;
    }

    /**
     * The map's entries ordered by value, in a map that keeps that order.
     */
    public static HashMap<String, String> sortByValue(HashMap<String, String> map) {
        // The sort is ascending by String.compareTo, so it is case-sensitive. For example,
        // {a=pear, b=Apple, c=fig} orders as b, c, a. The sort is stable, so equal values keep the
        // map's iteration order, and a null value throws.
        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                return a.getValue().compareTo(b.getValue());
            }
        });
        // The return type is HashMap, but the object is a LinkedHashMap, so iteration follows
        // insertion, which is the sorted order.
        HashMap<String, String> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    public void sendLocation(View view) {
        Location location = lastLocation();
        // Sending is refused only when the server flag is 0 and either the fix is mocked or the
        // device reports mock locations enabled. With no fix, only the device check applies.
        if (appController.getIsAllowMock() == 0 && ((location != null && location.isFromMockProvider()) || MockLocationChecker.isMockLocationEnabled(this))) {
            Toast.makeText(this, getResources().getString(R.string.mock_location_refused), Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("vNIP", appController.getUserId(this));
        params.put("iMsgType", String.valueOf(msgType));
        params.put("iModel", String.valueOf(actionType));
        params.put("vMessage", messageEdit.getText().toString());
        // The ternary promotes 0 to double, so a missing fix is sent as "0.0" for both
        // coordinates.
        params.put("fLatitude", String.valueOf(location == null ? 0 : location.getLatitude()));
        params.put("fLongitude", String.valueOf(location == null ? 0 : location.getLongitude()));
        // address comes from the last onResume, so it may belong to an older fix than the location
        // read above.
        params.put("vAddress", address);
        params.put("regId", appController.getRegistrationIdPref(this));

        // The dialog is created before the request and hidden first thing in the callback.
        final ProgressDialog progress = dialogHelper.createProgressDialog("gpsmsg-send-location");
        progress.show();
        apiClient.request(true, "gpsmsg-send-location", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // Hidden before parsing, so the dialog goes away on success, on a server error and
                // on bad JSON alike.
                progress.hide();
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("code") == 0) {
                        new AlertDialog.Builder(LocationActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen closes only after the user acknowledges, and
                                        // no result is set for the caller.
                                        finish();
                                    }
                                }).show();
                    } else {
                        // On a server error the screen stays open, with the typed message kept, so
                        // the user can send again.
                        Toast.makeText(LocationActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that does not parse, or lacks code or message, goes to
                    // apiClient.handleJsonError, and the screen stays open.
                    apiClient.handleJsonError(e);
                }
            }
        });
    }
}
