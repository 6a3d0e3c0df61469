/*
 * Shows the signed-in user's inbox as a paged, multi-select list backed by the local InboxDao
 * database, and keeps that database in step with the server. Server replies are parsed into
 * InboxMessage objects and inserted or updated in the database. onResume then rebuilds the shared
 * items list from local pages 1..page and notifies the InboxAdapter. Delete and mark-read work on
 * a snapshot of the adapter's selections: they call the server first and change local rows only
 * when it answers with code 0. onCreateView must run before the other methods, because it sets the
 * controller, context, request client, adapter and footer that they all use.
 */
package com.ralnedor.gpsmessenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.adapters.InboxAdapter;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.InboxMessage;
import com.ralnedor.gpsmessenger.database.MessageType;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment {

    /**
     * Intent extra key under which openItem passes the clicked list position to InboxInfoActivity.
     */
    public static String inboxPostKey = "com.ralnedor.inboxfragment.post";

    /**
     * Mirrors the server's "more" flag from loadFromServer. The scroll listener also changes it,
     * and it decides whether scrolling to the footer loads another local page and whether the
     * footer is shown.
     */
    private boolean hasMore = false;

    /**
     * Set to the live fragment in onCreateView and handed to the InboxAdapter constructor.
     */
    private static InboxFragment instance;
    public static Context appContext;

    /**
     * Static, so it is shared by every instance; onCreateView overwrites it from AppController.
     * loadFromServer and downloadByDate read their own local userId instead of this field.
     */
    private static String userId = "";
    /**
     * 1-based count of local pages currently shown. onCreateView and a swipe refresh reset it to
     * 1, the scroll listener raises it, and onResume reloads every page up to it.
     */
    private int page;
    /**
     * Number of rows after the last reload. Item clicks are ignored while it is zero, so tapping
     * into an empty list opens nothing.
     */
    private int itemCount;
    /**
     * Holds the timestamp openItem stores as an item's read status; the same value is passed on to
     * OutboxSync.
     */
    private String currentDate;
    /**
     * The calendar fields are read once, when the fragment is constructed, and seed the date
     * picker. month is Calendar's 0-based month, which is the form DatePickerDialog expects.
     */
    private Calendar calendar;
    private int day;
    private int month;
    private int year;
    /**
     * A yyyy-MM-dd string built in onDateSet and sent by downloadByDate as "fromDate".
     */
    private String fromDate;
    private LinearLayout parentLayout;
    private Context context;
    private ErrorHandler helper;

    /**
     * The row list given to the adapter. After onCreateView it is only changed in place with clear
     * and addAll, each time followed by notifyDataSetChanged. List positions from clicks and
     * selections index into it.
     */
    public List<InboxMessage> items = new ArrayList<InboxMessage>();
    /**
     * The full, unpaged result for the current sort and filter, loaded once in onCreateView; only
     * its size is used, to set totalCount.
     */
    public List<InboxMessage> allItems = new ArrayList<InboxMessage>();
    private ApiRequester apiClient;
    private View loadMoreView;
    private InboxAdapter adapter;
    private InboxDao database;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Count of all matching rows. The scroll listener compares it with the adapter's count, which
     * includes the footer. The sort and filter dialogs reset it to the size of the list they load.
     */
    private int totalCount;
    /**
     * Selection snapshot taken from adapter.getSelections when a confirmation dialog is accepted;
     * keys are list positions and values are whether each position is checked.
     */
    SparseBooleanArray checkedItems;
    Button sortButton;
    Button filterButton;
    /**
     * "0" sorts by newest and "1" sorts A-Z, matching the option indexes in SortClickListener.
     */
    String sortMode = "0";

    /**
     * Sort direction and name filter passed to every InboxDao query; onCreateView restores both
     * from AppController.
     */
    String sortOrder = "DESC";
    String filterText = "";

    private AppController appController;

    public InboxFragment() {
        calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

    }

    public static Fragment newInstance() {

        return new InboxFragment();
    }

    /**
     * Gives the row at position i the current timestamp as its read status, but only while its
     * delivered value is still the all-zero placeholder. It then reloads the list through
     * onResume. It expects items to match the list as it stood when the selection was taken.
     */
    private void markItemRead(int i) {
        InboxMessage item = items.get(i);
        InboxDao mainDatabase = new InboxDao(getActivity()
                .getApplicationContext());
        mainDatabase.open();
        if (item.getDelivered().equalsIgnoreCase("0000-00-00 00:00:00")) {
            mainDatabase.updateReadStatus(item.getId(),
                    AppController.getCurrentTimestamp());
        }
        mainDatabase.close();
        onResume();
    }
    /**
     * Collects the server ids of the checked rows into a comma-separated string. It sends them to
     * "gpsmsg-delete-inbox" and removes the rows locally only if the reply code is 0. Any reply
     * with valid JSON shows its "message" as a toast. Before calling, set checkedItems from the
     * adapter's selections.
     */
    public void deleteSelected(){
        String sendItemIDs = "";
        // SparseBooleanArray keeps its keys in ascending order, so this walks the selected
        // positions from highest to lowest. For positions 1 and 4 holding ids 10 and 42, the
        // string becomes "42,10".
        for( int i = checkedItems.size() - 1; i >= 0; i --){
            if (checkedItems.valueAt(i)) {

                InboxMessage item = items.get(checkedItems.keyAt(i));

                InboxDao mainDatabase = new InboxDao(
                        getActivity().getApplicationContext());
                mainDatabase.open();
                String sendItemID = Long.toString(item.getId());
                // The comma goes in before every id except the first, so there is no leading or
                // trailing separator.
                if (!sendItemIDs.isEmpty()) {
                    sendItemIDs += ",";
                }
                sendItemIDs += sendItemID;
                mainDatabase.close();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", sendItemIDs);

        apiClient.request(true, "gpsmsg-delete-inbox", params,
                new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    Log.v("Response", response);
                    JSONObject responseObjects = new JSONObject(response);
                    int code = responseObjects.getInt("code");
                    switch (code) {
                        case 0:
                            // The walk is again from the highest position down because each
                            // deleteItem reloads items from the database. Removing position 5
                            // before position 2 keeps position 2 pointing at the same row, while
                            // the reverse order would shift it.
                            for (int i = (checkedItems.size() - 1); i >= 0; i--) {
                                if (checkedItems.valueAt(i)) {
                                    deleteItem(checkedItems.keyAt(i));
                                }
                            }
                            // The selection is cleared only on success. With any other code the
                            // snapshot stays, and only the toast below is shown.
                            checkedItems.clear();
                            break;
                    }
                    Toast.makeText(context,
                            responseObjects.getString("message"),
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }
    /**
     * Marks the checked rows as read on the server through "gpsmsg-update-outbox", then locally
     * through markItemRead when the reply code is 0. Only rows whose delivered value is the
     * all-zero placeholder are sent. If none qualify, no request is made and a "nothing to update"
     * toast appears instead.
     */
    public void markSelectedRead() {
        String readItemIDs = "";
        String vDeliveredTimes = "";
        String vReadTimes = "";
        for (int i = checkedItems.size() - 1; i >= 0; i--) {
            if (checkedItems.valueAt(i)) {
                InboxMessage item = items.get(checkedItems.keyAt(i));
                InboxDao mainDatabase = new InboxDao(getActivity()
                        .getApplicationContext());
                mainDatabase.open();
                String readItemID = Long.toString(item.getId());
                String vDeliveredTime = item.getDelivered();
                String vReadTime = item.getRead();
                // The three strings are built in step, entry for entry. Two qualifying rows with
                // ids 42 and 10 give ID "42,10", and each of the other two parameters gets two
                // comma-separated values in the same order.
                if (vDeliveredTime
                        .equalsIgnoreCase("0000-00-00 00:00:00")) {
                    if (readItemIDs.isEmpty()) {
                        readItemIDs = readItemID;
                        vDeliveredTimes = vReadTime;
                        // Every qualifying row gets its own call to getCurrentTimestamp, so the
                        // timestamps can differ when the call crosses a clock tick.
                        vReadTimes = AppController
                                .getCurrentTimestamp();
                    } else {
                        readItemIDs += ",";
                        vDeliveredTimes += ",";
                        vReadTimes += ",";

                        readItemIDs += readItemID;
                        vDeliveredTimes += vReadTime;
                        vReadTimes += AppController
                                .getCurrentTimestamp();
                    }
                }
                mainDatabase.close();
            }
        }
        if (readItemIDs.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("ID", readItemIDs);
            params.put("vDelivered", vDeliveredTimes);
            params.put("vRead", vReadTimes);
            // The device registration id goes with the update. The server replies through the same
            // code/message JSON shape that the delete request uses.
            params.put("regId", appController.getRegistrationIdPref(context));

            apiClient.request(true, "gpsmsg-update-outbox", params,
                    new ApiRequester.ResponseCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        Log.v("Response", response);
                        JSONObject responseObjects = new JSONObject(
                                response);
                        int code = responseObjects.getInt("code");
                        switch (code) {
                            case 0:
                                // Highest position first, matching how checkedItems is walked
                                // above. markItemRead reloads the list after each row.
                                for (int i = (checkedItems.size() - 1); i >= 0; i--) {
                                    if (checkedItems.valueAt(i)) {
                                        markItemRead(checkedItems.keyAt(i));
                                    }
                                }
                                checkedItems.clear();
                                break;
                        }
                        Toast.makeText(context,
                                responseObjects.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        apiClient.handleJsonError(e);
                    }
                }
            });
        }
        else {
            Toast.makeText(context, getResources().getString(R.string.nothing_update),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens InboxInfoActivity for the row at position, passing only the position. If the row is
     * still unread (its delivered value is the all-zero placeholder), it first stores the current
     * time as the read status. It then tells the server through OutboxSync, passing the row's
     * earlier read value along with the new timestamp.
     */
    public void openItem(int position){
        InboxMessage item = items.get(position);

        Intent show = new Intent(getActivity().getApplicationContext(), InboxInfoActivity.class);

        show.putExtra(InboxFragment.inboxPostKey, position);
        Log.d("InboxFrag", "onItemClicks - Position: (" + position + ") lat = " + item.getLatitude() );
        if (item.getDelivered().equals("0000-00-00 00:00:00")) {
            InboxDao msgDb = new InboxDao(getActivity().getApplicationContext());
            msgDb.open();

            currentDate = AppController.getCurrentTimestamp();
            msgDb.updateReadStatus(item.getId(), currentDate);
            msgDb.close();

            OutboxSync outboxSync = new OutboxSync();
            String inboxId = Long.toString(item.getId());
            outboxSync.syncOutbox(apiClient, userId, inboxId,
                    item.getRead(), currentDate);
        }

        // Started from the hosting activity with request code 1, so the result arrives at the
        // activity. InboxInfoActivity returns the positions it read under "readMessages".
        getActivity().startActivityForResult(show, 1);


    }
    /**
     * Deletes the row at position from the local database by its id, then calls onResume so items
     * and the adapter reflect the removal. Later positions move down by one as a result.
     */
    public void deleteItem(int position){
        Log.d("InboxFrag", "onItemDelete" + position);

        InboxMessage item = items.get(position);
        InboxDao mainDatabase = new InboxDao(getActivity()
                .getApplicationContext());
        mainDatabase.open();
        mainDatabase.deleteById(item.getId());
        mainDatabase.close();
        onResume();
    }
    /**
     * Asks "gpsmsg-msg-all2-newandro" for server page `page` of 20 messages. Entries from the
     * "notif" and "notif2" arrays are merged into one list and written into the local database.
     * Their ids are then reported as delivered, and the visible list is reloaded from the
     * database. The progress dialog appears only for page 1, so refreshes after the first page
     * happen without a blocking dialog.
     */
    public void loadFromServer(){
        final String userId = appController.getUserId(context);

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", "20");
        params.put("regId", appController.getRegistrationIdPref(context));
        params.put("nowDate", appController.getCurrentDateTime());

        final ProgressDialog progressDialog = helper.createProgressDialog("gpsmsg-msg-all2-newandro");
        progressDialog.setMessage("Retrieving Data ...");
        if (page == 1)
            progressDialog.show();

        Log.d("Inbox Params", "params => " + params.toString());
        apiClient.request(true, "gpsmsg-msg-all2-newandro", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.dismiss();
                // Clears the in-flight flag that the scroll listener checks, so paging can trigger
                // again once a reply arrives.
                loading = false;
                try {
                    JSONObject responseObjects = new JSONObject(response);
                    Log.d("Inbox Params", "response => " + response);
                    int code = responseObjects.getInt("code");
                    List<InboxMessage> messageList = new ArrayList<InboxMessage>();
                    switch (code) {
                        case 0:
                            progressDialog.dismiss();
                            swipeRefresh.setRefreshing(false);
                            JSONObject data = responseObjects.getJSONObject("data");
                            // The server's "more" flag replaces whatever the scroll listener set,
                            // and it decides footer visibility below.
                            hasMore = data.getBoolean("more");
                            Log.d("Inbox Params", "loadMore => " + hasMore);
                            JSONArray notifications = data.getJSONArray("notif");
                            JSONArray notifications2 = data.getJSONArray("notif2");

                            if (page == 1) {
                                items.clear();
                            }

                            JSONObject message = new JSONObject();
                            JSONObject message2 = new JSONObject();
                            int i = 0;
                            String ids = null;
                            for (i = 0; i < notifications.length(); i++){
                                message = notifications.getJSONObject(i);

                                // Numeric fields arrive as strings and go through the ErrorHandler
                                // helpers, whose names say they fall back to zero; a blank
                                // latitude would then be stored as 0.0 rather than failing the
                                // whole page.
                                messageList.add(new InboxMessage(
                                        message.getLong("ID"),
                                        ErrorHandler.toLongOrZero(message.getString("iRef")),
                                        userId,
                                        message.getString("SenderID"),
                                        message.getString("SenderName"),
                                        message.getString("vMessage"),
                                        ErrorHandler.toDoubleOrZero(message.getString("fLatitude")),
                                        ErrorHandler.toDoubleOrZero(message.getString("fLongitude")),
                                        message.getString("vAddress"),
                                        ErrorHandler.toLongOrZero(message.getString("iMsgType")),
                                        message.getString("tCreated"),
                                        ErrorHandler.toLongOrZero(message.getString("iKsk")),
                                        message.getString("tRead"),
                                        message.getString("tDelivered")));
                                // Builds the comma-separated delivered-id list across both arrays.
                                // "notif" ids 7 and 8 followed by "notif2" id 12 give "7,8,12". A
                                // null start means no id came back, and then no delivery update is
                                // sent.
                                ids = ids == null ? message.getString("ID") : ids + "," + message.getString("ID");

                            }

                            for (i = 0; i < notifications2.length(); i++){
                                message2 = notifications2.getJSONObject(i);
                                messageList.add(new InboxMessage(
                                        message2.getLong("ID"),
                                        ErrorHandler.toLongOrZero(message2.getString("iRef")),
                                        userId,
                                        message2.getString("SenderID"),
                                        message2.getString("SenderName"),
                                        message2.getString("vMessage"),
                                        ErrorHandler.toDoubleOrZero(message2.getString("fLatitude")),
                                        ErrorHandler.toDoubleOrZero(message2.getString("fLongitude")),
                                        message2.getString("vAddress"),
                                        ErrorHandler.toLongOrZero(message2.getString("iMsgType")),
                                        message2.getString("tCreated"),
                                        ErrorHandler.toLongOrZero("0"),
                                        message2.getString("tRead"),
                                        message2.getString("tDelivered")));
                                ids = ids == null ? message2.getString("ID") : ids + "," + message2.getString("ID");
                            }

                            // The delivery report uses the accessible URL and the same nowDate
                            // format sent with the request. It runs before the local writes and
                            // does not wait for them.
                            if (ids != null) {
                                OutboxSync sync = new OutboxSync();
                                sync.updateDelivered(appController.getAccessibleUrl(), true, userId, ids, appController.getCurrentDateTime());
                            }
                            if (messageList.size() > 0) {

                                // The database is opened and closed once per message, around a
                                // single lookup and a single write.
                                database = new InboxDao(context);

                                Iterator<InboxMessage> msgIter = messageList.iterator();
                                InboxMessage message3;
                                String id = "";
                                while (msgIter.hasNext()) {
                                    message3 = msgIter.next();

                                    database.open();

                                    // Insert unknown messages, update the ones already stored
                                    if ( database.getInboxById(message3.getId()) == null )  {

                                        database.insertInboxWithDelivery(
                                                message3.getId(),
                                                message3.getMessageId(),
                                                message3.getSendToId(),
                                                message3.getSenderId(),
                                                message3.getSenderName(),
                                                message3.getMessage(),
                                                message3.getLatitude(),
                                                message3.getLongitude(),
                                                message3.getAddress(),
                                                message3.getMsgType(),
                                                message3.getSent(),
                                                message3.getDayCount(),
                                                message3.getDelivered(),
                                                message3.getRead());
                                    }
                                    else {
                                        database.updateInbox(
                                                message3.getId(),
                                                message3.getMessageId(),
                                                message3.getSendToId(),
                                                message3.getSenderId(),
                                                message3.getSenderName(),
                                                message3.getMessage(),
                                                message3.getLatitude(),
                                                message3.getLongitude(),
                                                message3.getAddress(),
                                                message3.getMsgType(),
                                                message3.getSent(),
                                                message3.getDelivered(),
                                                message3.getDayCount());
                                    }
                                    id = id + ("".equals(id) ? "" : ",") + message3.getId();
                                    database.close();
                                }
                            }

                            // Rebuilds items from local pages 1..page, so the rows shown come from
                            // the database just written, not from the parsed reply.
                            onResume();
                            adapter.notifyDataSetChanged();

                            // The footer stays visible only while the server reports more data; if
                            // it is hidden, the scroll listener has nothing to page into.
                            if (hasMore) {
                                hasMore = true;
                                loadMoreView.setVisibility(View.VISIBLE);
                            } else {
                                hasMore = false;
                                loadMoreView.setVisibility(View.GONE);

                            }
                            break;
                        // Any non-zero code shows the server's message and leaves the list and the
                        // database unchanged.
                        default:
                            String message1 = responseObjects.getString("message");
                            Toast.makeText(context, message1, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * True while a page load is in flight. It stops repeated onScroll calls from loading the same
     * page more than once.
     */
    private boolean loading = false;
    /**
     * Appends local page `page` to items when hasMore is set and keeps the footer visible.
     * Otherwise it only hides the footer. The scroll listener must raise page and set loading
     * before calling it.
     */
    public void loadNextPage() {
        InboxDao inboxDao = new InboxDao(context);
        inboxDao.open();
        Log.i("pageke", String.valueOf(page));
        if (hasMore) {

            // Paging is local, so the load finishes within this call and the flag can be cleared
            // right away.
            loading = false;
            List<InboxMessage> items_pager = inboxDao.getInboxPage(userId, sortOrder, sortMode, filterText,  page);
            items.addAll(items_pager);
            inboxDao.close();

            adapter.notifyDataSetChanged();

            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }
    private Handler handler_reload = new Handler();
    /**
     * Downloads every message since fromDate from "gpsmsg-msg-withdate", writes each one into the
     * local database, and shows a "Done" dialog whose OK button reloads the list. The progress
     * dialog is always shown. fromDate must already have been set by the date picker.
     */
    public void downloadByDate(){
        final String userId = appController.getUserId(context);

        Map<String, String> params = new HashMap<>();
        params.put("regId", appController.getRegistrationIdPref(context));
        params.put("fromDate", fromDate);
        params.put("nowDate", appController.getCurrentDateTime());

        final ProgressDialog progressDialog = helper.createProgressDialog("gpsmsg-msg-withdate");
        progressDialog.setMessage("Retrieving Data ...");
        progressDialog.show();

        apiClient.request(true, "gpsmsg-msg-withdate", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObjects = new JSONObject(response);
                    int code = responseObjects.getInt("code");
                    List<InboxMessage> messageList = new ArrayList<InboxMessage>();
                    switch (code) {
                        case 0:
                            progressDialog.dismiss();
                            JSONArray data = responseObjects.getJSONArray("data");

                            JSONObject message = new JSONObject();

                            int i = 0;
                            // Unlike loadFromServer, fields are read with strict getLong and
                            // getDouble. A non-numeric value throws JSONException, which skips
                            // every write in this reply and goes to handleJsonError.
                            for (i = 0; i < data.length(); i++){
                                message = data.getJSONObject(i);
                                messageList.add(new InboxMessage(
                                        message.getLong("ID"),
                                        message.getLong("iRef"),
                                        userId,
                                        message.getString("SenderID"),
                                        message.getString("SenderName"),
                                        message.getString("vMessage"),
                                        message.getDouble("fLatitude"),
                                        message.getDouble("fLongitude"),
                                        message.getString("vAddress"),
                                        message.getLong("iMsgType"),
                                        message.getString("tCreated"),
                                        message.getLong("iKsk"),
                                        message.getString("tRead"),
                                        message.getString("tDelivered")));
                            }
                            // Uses the same insert-or-update rule as loadFromServer: new ids are
                            // inserted with their read time, and known ids are updated without it.
                            if (messageList.size() > 0) {

                                database = new InboxDao(context);

                                Iterator<InboxMessage> msgIter = messageList.iterator();
                                InboxMessage message3;
                                String id = "";
                                while (msgIter.hasNext()) {
                                    message3 = msgIter.next();

                                    database.open();

                                    // Insert unknown messages, update the ones already stored
                                    if ( database.getInboxById(message3.getId()) == null )  {

                                        database.insertInboxWithDelivery(
                                                message3.getId(),
                                                message3.getMessageId(),
                                                message3.getSendToId(),
                                                message3.getSenderId(),
                                                message3.getSenderName(),
                                                message3.getMessage(),
                                                message3.getLatitude(),
                                                message3.getLongitude(),
                                                message3.getAddress(),
                                                message3.getMsgType(),
                                                message3.getSent(),
                                                message3.getDayCount(),
                                                message3.getDelivered(),
                                                message3.getRead());
                                    }
                                    else {
                                        database.updateInbox(
                                                message3.getId(),
                                                message3.getMessageId(),
                                                message3.getSendToId(),
                                                message3.getSenderId(),
                                                message3.getSenderName(),
                                                message3.getMessage(),
                                                message3.getLatitude(),
                                                message3.getLongitude(),
                                                message3.getAddress(),
                                                message3.getMsgType(),
                                                message3.getSent(),
                                                message3.getDelivered(),
                                                message3.getDayCount());
                                    }
                                    id = id + ("".equals(id) ? "" : ",") + message3.getId();
                                    database.close();
                                }
                            }

                            AlertDialog.Builder retrieveDB =
                                    new AlertDialog.Builder(getActivity());
                            retrieveDB
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Retrieve Data")
                                    .setMessage("Done")
                                    .setNeutralButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog,
                                                                    final int which) {
                                                    // The list is reloaded only when the user dismisses
                                                    // the dialog, not when the download finishes.
                                                    onResume();
                                                }
                                            }).show();
                            break;
                        default:
                            Toast.makeText(context,
                                    responseObjects.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("InboxFrag", "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> itemsRemoved = data.getIntegerArrayListExtra("readMessages");
            Log.d("InboxFrag", "readMessages = " + itemsRemoved.toString());
            for (int i: itemsRemoved) {
                adapter.onItemRemoved(i);
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater inflater1 = getActivity().getMenuInflater();
        inflater1.inflate(R.menu.menu_senditems, menu);
    }

        @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        filterButton = rootView.findViewById(R.id.call_filter_Button);
        sortButton = rootView.findViewById(R.id.call_sort_Button);
        parentLayout = rootView.findViewById(R.id.linear_parent_inbox);
        swipeRefresh = rootView.findViewById(R.id.swipe);

        appController = AppController.getInstance();
        appContext = appController.getApplicationContext();
        userId = appController.getUserId(appContext);
        context = appController.getApplicationContext();
        // Start from the sort and filter InboxInfoActivity builds its pages from, with its defaults.
        sortOrder = appController.getSortOrder().isEmpty() ? "DESC" : appController.getSortOrder();
        sortMode = appController.getSortMode().isEmpty() ? "0" : appController.getSortMode();
        filterText = appController.getFilterText();
        helper = new ErrorHandler(getActivity());
        filterButton.setOnClickListener(new FilterClickListener());
        page = 1;

        // The footer is inflated without a parent; it is attached to the list with addFooterView
        // further down.
        loadMoreView = ((LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.loadmore, null, false);

        sortButton.setOnClickListener(new SortClickListener());
        instance = this;

        apiClient = new ApiRequester(getContext(), getActivity(), parentLayout);
        AppController.cancelNotifications();
        MessageTypeDao messageTypeDao = new MessageTypeDao(getActivity().getApplicationContext());
        messageTypeDao.open();
        List<MessageType> messageTypeList = messageTypeDao.getAll();
        messageTypeDao.close();
        // An empty message-type table starts a TableSyncTask with "GET" to fill it; the inbox load
        // below goes ahead without waiting for it.
        if (messageTypeList.size() == 0) {
            new TableSyncTask(userId, "GET", apiClient);

        }

        InboxDao database = new InboxDao(rootView.getContext());
        database.open();

        // The full list is read only to count it; the adapter gets just page 1.
        allItems = database.getInboxForRecipient(userId, sortOrder,sortMode, filterText);
        items = database.getInboxPage(userId, sortOrder, sortMode, filterText, page);
        database.close();

        itemCount = items.size();
        totalCount = allItems.size();
        Log.i("countall", String.valueOf(totalCount));

            // Either way a server sync starts. With stored rows the swipe spinner also shows; with
            // none the footer is hidden until the server reports more.
            if (itemCount > 0) {
                swipeRefresh.setRefreshing(true);
                loadFromServer();
            } else {
                loadMoreView.setVisibility(View.GONE);
                loadFromServer();
            }

        Resources res = getResources();
        adapter = new InboxAdapter(instance, items, res);

        final ListView inboxListView = rootView.findViewById(R.id.theListView);
        inboxListView.setAdapter(adapter);
        // Modal multiple choice starts an action mode on long press, and the listener below relays
        // each check change to the adapter.
        inboxListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        inboxListView
                .setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        mode.getMenuInflater().inflate(R.menu.delete_menu, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework the menu was not changed, so it is
                        // not redrawn.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                        AlertDialog.Builder builder = null;
                        AlertDialog alert = null;
                        switch (item.getItemId()) {
                            case R.id.delete:
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getResources().getString(R.string.delete_confirmation));
                                builder.setNegativeButton(getResources().getString(R.string.ClosingAppNegativeButton),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                builder.setPositiveButton(getResources().getString(R.string.ClosingAppPositiveButton),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // The selection is captured only when the user
                                                // confirms, so rows checked or unchecked while the
                                                // dialog is open are still counted.
                                                checkedItems = adapter.getSelections();
                                                deleteSelected();
                                                // Finishing the mode triggers onDestroyActionMode,
                                                // which clears the adapter's selections; the
                                                // checkedItems snapshot stays for the server
                                                // callback.
                                                mode.finish();
                                            }
                                        });
                                alert = builder.create();
                                alert.setTitle(getResources().getString(R.string.confirm));
                                alert.show();
                                return true;
                            case R.id.mark_read:
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getResources().getString(R.string.read_confirmation));
                                builder.setNegativeButton(getResources().getString(R.string.ClosingAppNegativeButton),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                builder.setPositiveButton(getResources().getString(R.string.ClosingAppPositiveButton),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                checkedItems = adapter.getSelections();
                                                markSelectedRead();
                                                mode.finish();
                                            }
                                        });
                                alert = builder.create();
                                alert.setTitle(getResources().getString(R.string.confirm));
                                alert.show();
                                return true;
                            case R.id.selectAll:

                                int listSize = items.size();
                                // Clears first, then checks every row. In this mode each
                                // setItemChecked call goes through onItemCheckedStateChanged,
                                // which marks the row in the adapter and updates the title.
                                adapter.clearSelections();
                                for (int i = 0; i < listSize; i++) {
                                    inboxListView.setItemChecked(i, true);
                                }
                                // The title is set to the full row count, for example "12
                                // Selected" for twelve rows.
                                mode.setTitle(listSize + "  Selected");
                                return true;
                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        adapter.clearSelections();
                    }

                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // The title comes from the ListView's own checked count, while the adapter
                        // keeps its own per-position flags for getSelections.
                        mode.setTitle(inboxListView.getCheckedItemCount() + "  Selected");
                        adapter.setSelected(position, checked);
                    }
                });
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue2, R.color.colorAccent2);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                swipeRefresh.setRefreshing(true);
                // Fetching data from server
                Handler handler = new Handler();
                // Waits 3000 ms before starting the sync. Then it goes back to page 1 so the reply
                // replaces the list instead of extending it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("InboxFrag", "setOnRefreshListener Call webSyncData.ChkMsgForMe_New with url" + appController.getAccessibleUrl());
                        page = 1;
                        loadFromServer();
                        itemCount = items.size();

                    }
                }, 3000);

            }
        });

        // A null data object and isSelectable false make the footer unclickable. getItemAtPosition
        // returns null for it.
        inboxListView.addFooterView(loadMoreView, null, false);
        inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastVisible equals totalItemCount only when the last adapter entry, the footer,
                // is on screen.
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible == totalItemCount && hasMore) {
                    // Position 0 holds real data only if at least one row exists; when only the
                    // footer is present, it returns null and paging is skipped.
                    if (inboxListView.getItemAtPosition(0) != null) {
                        if (!loading) {
                            // The count includes the footer. With totalCount 45, a list of 45 rows
                            // plus the footer gives 46, so every row is already shown and paging
                            // stops. In that branch loadNextPage only hides the footer.
                            if (totalItemCount == (totalCount + 1)) {
                                hasMore = false;
                                loading = true;
                                loadNextPage();
                            } else {
                                // Any other count raises page and appends the next local page.
                                page++;
                                hasMore = true;
                                loading = true;
                                loadNextPage();
                            }

                        }
                    }
                }
                Log.i("Scroll", "Last = " + lastVisible);
                Log.i("Scroll", "Count = " + totalItemCount);
                Log.i("Scroll", "Item at 0 = " + (inboxListView.getItemAtPosition(0) != null));
                Log.i("Scroll", "Load more = " + hasMore);
                // Pull-to-refresh is enabled only while the first row is at the top of the list,
                // so scrolling up mid-list does not start a refresh.
                if (firstVisibleItem == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });
        inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes items directly; itemCount guards against clicks when the
                // list was empty at the last reload.
                if (itemCount > 0) openItem(i);
            }
        });

        setHasOptionsMenu(true);

        Log.i("pageke", String.valueOf(page));

        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send_items) {
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    // DatePicker months are 0-based, so month index 2 becomes 3. Month and day are
                    // zero-padded, giving "-03-" and "-05" for a day of 5.
                    selectedMonth = selectedMonth + 1;
                    fromDate = String.valueOf(selectedYear) + "-" + String.format("%02d", selectedMonth ) + "-" + String.format("%02d", selectedDay);

                    downloadByDate();

                }
            }, year, month, day);
            // The positive button is relabelled "Download" and keeps the dialog itself as its
            // listener, so onDateSet still fires when it is pressed.
            datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Download", datePicker);
            datePicker.getDatePicker().setMaxDate(new Date().getTime());
            datePicker.show();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("InboxFrag", "onResume");

        InboxDao db = new InboxDao(context);
        db.open();
        items.clear();
        for (int shown = 1; shown <= page; shown++)
            items.addAll(db.getInboxPage(userId, sortOrder, sortMode, filterText, shown));
        db.close();

        adapter.notifyDataSetChanged();

        AppController.cancelNotifications();
        itemCount = items.size();
    }

        /**
         * Offers "Newest" or "A-Z". The choice is saved as sortMode and items is replaced with the
         * full unpaged list in that order. The sort order, mode and filter are then saved to
         * AppController so onCreateView restores them next time.
         */
        private class SortClickListener implements View.OnClickListener
    {//set sort

        @Override
        public void onClick(View view)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final String[] options = {"Newest", "A-Z"};
            builder.setTitle("Sort");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int option) {
                    dialog.dismiss();
                    InboxDao inboxDao = new InboxDao(getActivity());

                    switch (option) {
                        // case 0 is the first item: Newest
                        // Refresh so that the list gets sorted in the new order
                        case 0:
                            // Option index 0 maps to mode "0"; sortOrder is not changed by either
                            // option.
                            sortMode = "0";
                            items.clear();
                            inboxDao.open();
                            items.addAll(inboxDao.getInboxForRecipient(userId, sortOrder,sortMode, filterText));
                            // totalCount now matches the full list, so the scroll listener sees
                            // every row as loaded. onResume later rebuilds items from pages
                            // 1..page.
                            totalCount = items.size();
                            inboxDao.close();
                            adapter.notifyDataSetChanged();

                            appController.setSortOrder(sortOrder);
                            appController.setSortMode(sortMode);
                            appController.setFilterText(filterText);
                            break;
                        // case 1 is the second item: A-Z
                        // Refresh so that the list gets sorted in the new order

                        case 1:
                            sortMode = "1";
                            items.clear();
                            inboxDao.open();
                            items.addAll(inboxDao.getInboxForRecipient(userId, sortOrder,sortMode, filterText));
                            totalCount = items.size();
                            inboxDao.close();
                            adapter.notifyDataSetChanged();

                            appController.setSortOrder(sortOrder);
                            appController.setSortMode(sortMode);
                            appController.setFilterText(filterText);

                            break;

                    }
                }
            });
            builder.show();


        }
    }

    /**
     * Asks for a name to filter by; an empty entry removes the filter. On Ok, items is replaced
     * with the full matching list, totalCount is reset, and the sort and filter are saved to
     * AppController. Cancel changes nothing.
     */
    private class FilterClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Filter");

            builder.setMessage("Input Name (Empty to clear the filter)");

            final EditText input = new EditText(getActivity());

            builder.setView(input);
            // Set up the buttons
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The entered text is used as typed, with no trimming, and is passed straight
                    // to the database query.
                    filterText = input.getText().toString();

                    InboxDao inboxDao = new InboxDao(context);
                    items.clear();
                    inboxDao.open();
                    items.addAll(inboxDao.getInboxForRecipient(userId, sortOrder,sortMode, filterText));
                    totalCount = items.size();
                    inboxDao.close();
                    adapter.notifyDataSetChanged();

                    appController.setSortOrder(sortOrder);
                    appController.setSortMode(sortMode);
                    appController.setFilterText(filterText);


                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }
    }




}
