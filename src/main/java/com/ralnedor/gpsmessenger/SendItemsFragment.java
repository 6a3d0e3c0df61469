/*
 * Lists the current user's sent messages from the local database and keeps them in step with the
 * server. There are two download paths: refreshSentItems on a swipe, and downloadByDate from the
 * options-menu date picker. Both parse the same reply shape, insert or update every row through
 * SendItemDao and RecipientDao, then show a "Done" dialog whose OK calls onResume. onResume
 * reloads items from the database into the same list. Rows picked in the multi-choice action mode
 * are deleted on the server first, and removed locally only when the server answers with code 0.
 * onCreateView must run before anything else, because it sets appController, context, apiClient,
 * the adapter and the static userId that the other methods use.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.adapters.SendItemsAdapter;
import com.ralnedor.gpsmessenger.database.AddressBookDao;
import com.ralnedor.gpsmessenger.database.Contact;
import com.ralnedor.gpsmessenger.database.Recipient;
import com.ralnedor.gpsmessenger.database.RecipientDao;
import com.ralnedor.gpsmessenger.database.SendItem;
import com.ralnedor.gpsmessenger.database.SendItemDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.helpers.ReceiverUnregistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendItemsFragment extends Fragment {

    /**
     * Intent extra key under which openDetail passes the tapped list position to
     * SendItemsInfoActivity.
     */
    public static String positionExtra = "com.ralnedor.senditemsfragment.post";
    public static Context appContext;
    /**
     * Current user's id, set in onCreateView; the list reads in onCreateView and onResume both
     * filter by it.
     */
    private static String userId = "";
    /**
     * Set to this fragment in onCreateView and handed to the adapter.
     */
    private static SendItemsFragment instance;
    /**
     * The list the adapter shows; onResume refills this same object instead of replacing it, so
     * the adapter keeps seeing the current rows.
     */
    public List<SendItem> items = new ArrayList<>();
    private LinearLayout parentLayout;
    private SendItemsAdapter adapter;
    private SendItemDao sentStore;
    private RecipientDao recipientStore;
    private String selectedDate;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Initial date picker value, taken when the fragment object is created and not updated
     * afterwards; month is zero-based as Calendar returns it.
     */
    private int year = calendar.get(Calendar.YEAR);
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    private ReceiverUnregistrar connectivityHelper;
    /**
     * Reacts to broadcasts carrying network info: a non-WIFI network type shows an info dialog
     * whose two buttons only close it, and a WIFI type makes the receiver unregister itself
     * through connectivityHelper.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo mNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (!mNetwork.getTypeName().equalsIgnoreCase("WIFI")) { //MOBILE
                new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(R.string.download_send_item_title)).setMessage(getString(R.string.download_send_item_records_message))
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            } else {
                connectivityHelper.unregister(networkReceiver);
            }
        }
    };
    private Context context;
    /**
     * Selections copied from the adapter when a delete is confirmed, keyed by list position;
     * deleteSelected and its reply callback both read it.
     */
    private SparseBooleanArray checkedItems;
    private AppController appController;
    private SwipeRefreshLayout refreshLayout;
    private ApiRequester apiClient;

    public SendItemsFragment() {
    }

    public static Fragment newInstance() {
        Fragment fragment = new SendItemsFragment();
        return fragment;
    }

    /**
     * Downloads sent messages from the given date, a zero-padded year-month-day string built in
     * onDateSet, and stores them locally. The server is identified by the registration id sent as
     * regId, while the stored rows are owned by the local user id.
     */
    public void downloadByDate(String selectedDate) {
        String jUserId = appController.getUserId(context);
        Map<String, String> postParams = new HashMap<String, String>();
        String mRegId = appController.getRegistrationIdPref(context);
        postParams.put("regId", mRegId);
        postParams.put("fromDate", selectedDate);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Retrieving Data ...");
        // Shown before the request and dismissed first thing in the callback, whatever the reply
        // holds.
        progressDialog.show();
        apiClient.request(true, "gpsmsg-sent-withdate", postParams, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(response);
                    int responseCode = resultJson.getInt("code");
                    // Each element of "data" produces both a SendItem and a Recipient, built from
                    // the same object and sharing its "ID".
                    List<SendItem> checkSendItems = new ArrayList<SendItem>();
                    List<Recipient> recipientList = new ArrayList<Recipient>();
                    if (responseCode == 0) {
                        progressDialog.dismiss();
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        JSONObject jsonObject = new JSONObject();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            // Rows from the reply are stamped with the local user id, not an id
                            // taken from the reply.
                            SendItem sentItem = new SendItem(jsonObject.getLong("ID"), jUserId, jsonObject.getString("vMessage"),
                                    jsonObject.getDouble("fLatitude"), jsonObject.getDouble("fLongitude"), jsonObject.getString("vAddress"),
                                    jsonObject.getLong("iMsg_type"), jsonObject.getInt("iKsk"), jsonObject.getString("tSent"));
                            checkSendItems.add(sentItem);

                            Recipient recipientItem = new Recipient(jsonObject.getLong("ID"), jsonObject.getString("vNIP"), jsonObject.getString("tSent"),
                                    jsonObject.getString("tDelivered"), jsonObject.getString("tRead"));
                            recipientList.add(recipientItem);
                        }
                        // Per-row upsert: an id not yet stored is inserted, an existing one is
                        // overwritten with the downloaded values; the store is opened and closed
                        // around each row.
                        if (checkSendItems.size() > 0) {
                            String resultId = "";
                            sentStore = new SendItemDao(getActivity());
                            for (SendItem mSentItem : checkSendItems) {
                                sentStore.open();
                                if (sentStore.findById(mSentItem.getId()) == null) {
                                    sentStore.insert(mSentItem.getId(), jUserId, mSentItem.getMessage(),
                                            mSentItem.getLatitude(), mSentItem.getLongitude(), mSentItem.getAddress(),
                                            mSentItem.getMsgTypeId(), mSentItem.getNumberOfDayOff(), mSentItem.getSent());
                                } else {
                                    sentStore.update(mSentItem.getId(), jUserId, mSentItem.getMessage(),
                                            mSentItem.getLatitude(), mSentItem.getLongitude(), mSentItem.getAddress(),
                                            mSentItem.getMsgTypeId(), mSentItem.getNumberOfDayOff(), mSentItem.getSent());
                                }
                                // Builds a comma list of the stored ids; the first id gets no
                                // leading comma, so ids 5 then 8 give "5,8".
                                resultId += "".equals(resultId) ? "" : ",";
                                resultId += mSentItem.getId();
                                sentStore.close();
                            }
                        }
                        if (recipientList.size() > 0) {
                            recipientStore = new RecipientDao(context);
                            for (Recipient mRecipient : recipientList) {
                                recipientStore.open();
                                // Recipients are matched on message id and NIP together; a new
                                // pair stores only its sent time, while an existing one only gets
                                // its delivered and read times updated.
                                Recipient checkRecipient = recipientStore.getRecipient(mRecipient.getId(), mRecipient.getNip());
                                if (checkRecipient == null) {
                                    recipientStore.insertRecipient(mRecipient.getId(), mRecipient.getNip(), mRecipient.getSent());
                                } else {
                                    recipientStore.updateRecipient(mRecipient.getId(), mRecipient.getNip(), mRecipient.getDelivered(), mRecipient.getRead());
                                }
                                recipientStore.close();
                            }
                        }
                        // A user who has left this screen meanwhile finds the rows on coming back.
                        if (getActivity() != null) new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Retrieve Data")
                                .setMessage("Done")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Reloads items from the database so the downloaded rows
                                        // show in the list.
                                        onResume();
                                    }
                                })
                                .show();

                    } else {
                        // A nonzero code shows the server's message and stores nothing.
                        Toast.makeText(context, resultJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Swipe-refresh path: asks "gpsmsg-sent-all" for 20 records and stores them just as
     * downloadByDate does. The differences are the endpoint, the parameters, the dialog title, and
     * that it stops the swipe spinner instead of closing a progress dialog.
     */
    public void refreshSentItems() {
        String jUserId = appController.getUserId(context);
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("count", "20");
        apiClient.request(true, "gpsmsg-sent-all", postParams, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // The spinner stops before parsing, so it also ends on an error code or a
                // malformed reply.
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject resultJson = new JSONObject(response);
                    int responseCode = resultJson.getInt("code");
                    List<SendItem> checkSendItems = new ArrayList<SendItem>();
                    List<Recipient> recipientList = new ArrayList<Recipient>();
                    if (responseCode == 0) {
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        JSONObject jsonObject = new JSONObject();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            SendItem sentItem = new SendItem(jsonObject.getLong("ID"), jUserId, jsonObject.getString("vMessage"),
                                    jsonObject.getDouble("fLatitude"), jsonObject.getDouble("fLongitude"), jsonObject.getString("vAddress"),
                                    jsonObject.getLong("iMsg_type"), jsonObject.getInt("iKsk"), jsonObject.getString("tSent"));
                            checkSendItems.add(sentItem);

                            Recipient recipientItem = new Recipient(jsonObject.getLong("ID"), jsonObject.getString("vNIP"), jsonObject.getString("tSent"),
                                    jsonObject.getString("tDelivered"), jsonObject.getString("tRead"));
                            recipientList.add(recipientItem);
                        }
                        // Same per-row insert-or-update of SendItems as in downloadByDate.
                        if (checkSendItems.size() > 0) {
                            String resultId = "";
                            sentStore = new SendItemDao(getActivity());
                            for (SendItem mSentItem : checkSendItems) {
                                sentStore.open();
                                if (sentStore.findById(mSentItem.getId()) == null) {
                                    sentStore.insert(mSentItem.getId(), jUserId, mSentItem.getMessage(), mSentItem.getLatitude(), mSentItem.getLongitude(), mSentItem.getAddress(), mSentItem.getMsgTypeId(), mSentItem.getNumberOfDayOff(), mSentItem.getSent());
                                } else {
                                    sentStore.update(mSentItem.getId(), jUserId, mSentItem.getMessage(), mSentItem.getLatitude(), mSentItem.getLongitude(), mSentItem.getAddress(), mSentItem.getMsgTypeId(), mSentItem.getNumberOfDayOff(), mSentItem.getSent());
                                }
                                resultId += "".equals(resultId) ? "" : ",";
                                resultId += mSentItem.getId();
                                sentStore.close();
                            }
                        }
                        // Same recipient matching on id and NIP as in downloadByDate.
                        if (recipientList.size() > 0) {
                            recipientStore = new RecipientDao(context);
                            for (Recipient mRecipient : recipientList) {
                                recipientStore.open();
                                Recipient checkRecipient = recipientStore.getRecipient(mRecipient.getId(), mRecipient.getNip());
                                if (checkRecipient == null) {
                                    recipientStore.insertRecipient(mRecipient.getId(), mRecipient.getNip(), mRecipient.getSent());
                                } else {
                                    recipientStore.updateRecipient(mRecipient.getId(), mRecipient.getNip(), mRecipient.getDelivered(), mRecipient.getRead());
                                }
                                recipientStore.close();
                            }
                        }
                        // The dialog is built only while the fragment is still attached to an
                        // activity; its OK reloads the list through onResume.
                        if (getActivity() != null) new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Refresh Data")
                                .setMessage("Done")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        onResume();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(context, resultJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Called only because onCreateView calls setHasOptionsMenu(true); the inflated menu holds the
     * item that opens the date picker.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_senditems, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_senditems, container, false);
        // Stored before the adapter is built, since the adapter receives instance rather than
        // this.
        instance = this;
        appController = AppController.getInstance();
        appContext = appController.getApplicationContext();
        userId = appController.getUserId(appContext);
        context = appController.getApplicationContext();
        new ErrorHandler(getActivity());
        parentLayout = myFragmentView.findViewById(R.id.linear_parent_sendItems);
        refreshLayout = myFragmentView.findViewById(R.id.outbox_refresh);
        refreshLayout.setEnabled(true);
        apiClient = new ApiRequester(context, getActivity(), parentLayout);
        // If the address book holds no contacts besides the current user, the address book loader
        // is started to fetch them.
        AddressBookDao addressBookStore = new AddressBookDao(getActivity().getApplicationContext());
        addressBookStore.open();
        List<Contact> checkContacts = addressBookStore.getContactsExcept(userId);
        addressBookStore.close();
        if (checkContacts.size() == 0) {
            new AddressBookLoader(userId, apiClient);
        }

        // The initial list comes straight from the database for userId, and the adapter is built
        // on that list object.
        SendItemDao sendItemDao = new SendItemDao(myFragmentView.getContext());
        sendItemDao.open();
        items = sendItemDao.getByRecipient(userId);
        sendItemDao.close();
        Resources resources = getResources();
        adapter = new SendItemsAdapter(instance, items, resources);
        final ListView listView = myFragmentView.findViewById(R.id.theListView);
        listView.setAdapter(adapter);
        // A long press starts a contextual action mode in which taps toggle rows instead of
        // opening them.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Delete asks for confirmation first; "No" only closes the dialog.
                        AlertDialog.Builder diag = new AlertDialog.Builder(getActivity());
                        diag.setMessage("Do you  want to delete selected record(s)? (We still keep your last 10 msg");
                        diag.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        diag.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Selections are read before mode.finish, because finishing runs
                                // onDestroyActionMode, which clears the adapter's selections.
                                checkedItems = adapter.getSelections();
                                deleteSelected();
                                mode.finish();
                            }
                        });
                        AlertDialog confirmation = diag.create();
                        confirmation.setTitle("Confirmation");
                        confirmation.show();
                        return true;
                    case R.id.selectAll:
                        // Checks every row; each setItemChecked call also runs
                        // onItemCheckedStateChanged, which sets the row in the adapter's selection.
                        final int checkedCount = items.size();
                        adapter.clearSelections();
                        for (int i = 0; i < checkedCount; i++) {
                            listView.setItemChecked(i, true);
                        }
                        // The title uses items.size(), since every row has just been checked.
                        mode.setTitle(checkedCount + "  Selected");
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.delete_menu, menu);
                // The shared delete_menu also has a mark-read action, which is hidden in this
                // list.
                menu.findItem(R.id.mark_read).setVisible(false);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.clearSelections();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu needs no change after creation.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                mode.setTitle(listView.getCheckedItemCount() + "  Selected");
                // Mirrors the list's check state into the adapter, which later supplies the
                // selections for deletion.
                adapter.setSelected(position, checked);
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Guards against a tap on an empty list.
                if (items.size() > 0) openDetail(position);
            }

        });
        setHasOptionsMenu(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                refreshSentItems();
            }
        });
        return myFragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_send_items) {
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    // Month is zero-based, so it is raised by one and both parts are padded: month
                    // index 2 and day 5 become "-03-05" after the year.
                    selectedDate = String.valueOf(selectedYear) + "-"
                            + String.format("%02d", selectedMonth + 1) + "-"
                            + String.format("%02d", selectedDay);
                    downloadByDate(selectedDate);
                }
            }, year, month, day);

            // Relabels the positive button "Download"; the dialog itself stays the listener, so
            // pressing it still reaches onDateSet.
            datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, "Download", datePicker);
            // Dates after the current moment cannot be picked.
            datePicker.getDatePicker().setMaxDate(new Date().getTime());
            datePicker.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SendItemsFrag", "onResume");
        // Refills the same list object the adapter holds. The download dialogs and deleteItem also
        // call this method directly to reload rows.
        items.clear();
        SendItemDao sendItemDao = new SendItemDao(context);
        sendItemDao.open();
        items.addAll(sendItemDao.getByRecipient(userId));
        sendItemDao.close();
        adapter.notifyDataSetChanged();
        // Pending notifications are cancelled whenever this screen resumes.
        AppController.cancelNotifications();
    }

    /**
     * Sends the ids of all checked rows to the server and removes them locally once it confirms.
     * checkedItems must already hold the adapter's selections, as the delete confirmation sets it.
     */
    public void deleteSelected() {
        String arId = "";
        // Ids are gathered from the highest position down, so positions 1 and 3 holding ids 7 and
        // 9 give "9,7".
        for (int i = checkedItems.size() - 1; i >= 0; i--) {
            if (checkedItems.valueAt(i)) {
                SendItem selectedItem = items.get(checkedItems.keyAt(i));
                SendItemDao sendItemDao = new SendItemDao(getActivity().getApplicationContext());
                sendItemDao.open();
                String id = Long.toString(selectedItem.getId());
                arId += arId.isEmpty() ? id : "," + id;
                sendItemDao.close();
            }
        }
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("id", arId);
        // Local rows stay until the server replies with code 0.
        apiClient.request(true, "gpsmsg-delete-inbox", postParams, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    Log.v("Response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Removes rows from the highest position to the lowest, because each
                        // deleteItem reloads items, and removing a lower row first would shift the
                        // positions still to come.
                        for (int i = checkedItems.size() - 1; i >= 0; i--) {
                            if (checkedItems.valueAt(i)) {
                                deleteItem(checkedItems.keyAt(i));
                            }
                        }
                        checkedItems.clear();
                    }
                    // The server's message is shown whether or not the delete succeeded.
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Only the list position is passed to SendItemsInfoActivity, under positionExtra; the latitude
     * is only logged.
     */
    public void openDetail(int pos) {
        SendItem mItem = items.get(pos);
        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent(context, SendItemsInfoActivity.class);
        intent.putExtra(positionExtra, pos);
        Log.d("SendItemsFragment", "(" + pos + ") lat = " + mItem.getLatitude());
        startActivity(intent);
    }

    /**
     * Deletes the row at the given position from the database by its id, then onResume rebuilds
     * items, so positions held by a caller refer to the reloaded list afterwards.
     */
    public void deleteItem(int position) {
        Log.d("SendItemsFragment", "onItemDelete" + position);
        SendItem selItem = items.get(position);
        SendItemDao selItemDao = new SendItemDao(context);
        selItemDao.open();
        selItemDao.deleteById(selItem.getId());
        selItemDao.close();
        onResume();
    }
}
