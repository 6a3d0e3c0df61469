/*
 * Shows a list of ERP notifications fetched page by page from the server, keeps a local copy of
 * them in an ErpNotificationDao table, and lets the user filter by app and date range or mark
 * several items as read at once. loadData posts the request for the current page and filter; its
 * callback writes each returned row into the database (insert or update) and adds it to the
 * in-memory notifications list behind the adapter. Scrolling to the footer, swipe refresh, the
 * filter dialog and the reset menu all drive loadData through the shared page, hasMore,
 * filterApplied, startDate, endDate and selectedAppIndex fields. onCreateView assigns the adapter,
 * requester and views that loadData and onResume rely on, so it has to run before either of them.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.adapters.NotificationAdapter;
import com.ralnedor.gpsmessenger.database.ErpNotification;
import com.ralnedor.gpsmessenger.database.ErpNotificationDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.CodeMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErpNotificationFragment extends Fragment implements AbsListView.OnScrollListener, Observer {
    /**
     * Set to the current fragment in onCreateView and passed to NotificationAdapter as its owner.
     */
    private static ErpNotificationFragment instance;
    private String userId;
    private Context context;
    private NotificationAdapter adapter;
    private AppController appController;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout parentLayout;
    private ErrorHandler dialogHelper;
    private ApiRequester apiRequester;
    private View loadMoreView;
    /**
     * True when the last response reported more pages. onScroll clears it before fetching so that
     * one scroll only requests one page.
     */
    private boolean hasMore = false;
    private ErpNotificationDao notificationDb;
    /**
     * page is the next page number to request, starting at 1. selectedAppIndex indexes both appIds
     * and appNames, which are parallel lists, so the spinner position maps straight onto an app
     * id.
     */
    private int page, selectedAppIndex = 0;
    /**
     * When true, loadData sends start_date and end_date along with the page request.
     */
    private boolean filterApplied;
    private String startDate, endDate;
    private Dialog filterDialog;

    /**
     * Selected list positions copied from the adapter just before a batch mark-as-read. Keys are
     * positions and values are checked flags.
     */
    SparseBooleanArray checkedItems;

    private String selectedDate;

    /**
     * Taken once when the fragment is built. They are the initial date shown by every date picker,
     * not updated each time a picker opens.
     */
    private Calendar calendar = Calendar.getInstance();
    private int year = calendar.get(Calendar.YEAR);
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);

    private List<ErpNotification> notifications = new ArrayList<>();
    private List<CodeMessage> appOptions = new ArrayList<>();

    private ArrayList<String> appNames = new ArrayList<>();
    private ArrayList<String> appIds = new ArrayList<>();

    /**
     * Builds an IV from the bytes of a constant defined elsewhere. getBytes() with no argument
     * uses the platform default charset.
     */
    public static IvParameterSpec getIvSpec() {
        return new IvParameterSpec(SendItemsInfoActivity.REVERSED_HEX_DIGITS.getBytes());
    }

    public static Fragment newInstance() {
        return new ErpNotificationFragment();
    }

    /**
     * Sets the read timestamp in the database only for a row that is still unread, then calls
     * onResume to reload the whole list from the database so the adapter shows the new state.
     */
    private void markAsRead(int position) {
        ErpNotification erpNotif = notifications.get(position);
        ErpNotificationDao dao = new ErpNotificationDao(getActivity().getApplicationContext());
        dao.open();
        if(erpNotif.getRead() == 0) {
            dao.markAsRead(erpNotif.getNotificationId(), AppController.getCurrentTimestamp());
        }
        dao.close();
        onResume();
    }

    /**
     * Opens a date picker and writes the chosen date into the given field as year-month-day with
     * two-digit month and day.
     */
    private void showDatePicker(final EditText editText) {
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added. For example, month index 0
                // with day 5 becomes the suffix "-01-05".
                selectedDate =  String.valueOf(year)+ "-" +String.format("%02d", (month+1))+ "-" +String.format("%02d", day);
                editText.setText(selectedDate);
            }
        }, year, month, day);
        // DatePickerDialog is its own click listener. Passing it here relabels the positive button
        // "OK" while keeping the normal date-set behaviour.
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", datePicker);
        // Caps the picker at the current moment so no future date can be chosen.
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    /**
     * Builds and shows the filter dialog from the app list in AppState and the previous filter
     * values. Applying the filter resets paging and reloads the list from page 1.
     */
    private void showFilterDialog() {
        appOptions = AppState.erpApps;
        // Both lists are cleared and refilled in the same order so that a spinner index picks the
        // same entry in each one.
        appNames.clear();
        appIds.clear();
        for(CodeMessage appOption : appOptions) {
            appNames.add(appOption.getMessage());
            appIds.add(Integer.toString(appOption.getCode()));
        }
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewPopUpNotification = inflater.inflate(R.layout.form_search,null);
        // The dialog content takes 90% of the visible window width. For example, a 1080-pixel
        // frame gives a minimum width of 972.
        viewPopUpNotification.setMinimumWidth((int)(displayRectangle.width() * 0.9f));

        filterDialog = new Dialog(getActivity());
        filterDialog.setContentView(viewPopUpNotification);
        filterDialog.setTitle("Filter "+getResources().getString(R.string.title_section12));
        filterDialog.show();

        final Spinner appSpinner = filterDialog.findViewById(R.id.erp_edit_apps);
        ArrayAdapter<String> adapterAppSpinner = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, appNames);
        adapterAppSpinner.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        appSpinner.setAdapter(adapterAppSpinner);
        // Restores the app chosen the last time the filter was applied. This is index 0 after a
        // reset or on a new fragment.
        appSpinner.setSelection(selectedAppIndex);

        final EditText startDateEdit = filterDialog.findViewById(R.id.erp_edit_sdate);
        // Pre-fills the dates from the last applied filter. Both are null until a filter has been
        // applied.
        startDateEdit.setText(startDate);
        final EditText endDateEdit = filterDialog.findViewById(R.id.erp_edit_edate);
        endDateEdit.setText(endDate);
        ImageButton startDateSearchBtn = filterDialog.findViewById(R.id.erp_btn_sdate);
        startDateSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startDateEdit);
            }
        });
        ImageButton endDateSearchBtn = filterDialog.findViewById(R.id.erp_btn_edate);
        endDateSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endDateEdit);
            }
        });
        Button cancelBtn = filterDialog.findViewById(R.id.erp_btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });
        Button filterBtn = filterDialog.findViewById(R.id.erp_btn_filter);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the chosen app index for loadData, then clears the local table and starts
                // again at page 1. This keeps the cached rows and the list in line with the new
                // filter.
                selectedAppIndex = appSpinner.getSelectedItemPosition();
                notificationDb = new ErpNotificationDao(context);
                notificationDb.open();
                notificationDb.clearNotifications();
                page = 1;
                filterApplied = true;
                getActivity().setTitle("Filter "+getResources().getString(R.string.title_section12));
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
                // The dialog stays open during the request and is dismissed in loadData's
                // callback.
                loadData();
            }
        });
    }

    /**
     * Requests the current page for the selected app, and the date range if filterApplied is set.
     * Returned rows are written into the local table and appended to notifications, then hasMore,
     * page and the footer are updated for the next scroll.
     */
    private void loadData() {
        String apps;
        try {
            // If the app list is not loaded yet, or the index is past its end, the request falls
            // back to "0".
            if(appIds.size() > selectedAppIndex) {
                apps = appIds.get(selectedAppIndex);
            } else {
                apps = "0";
            }
            Map<String, String> keyValue = new HashMap<>();
            keyValue.put("page", String.valueOf(page));
            keyValue.put("datetime", appController.getCurrentDateTime());
            keyValue.put("apps", apps);
            if(filterApplied) {
                keyValue.put("start_date", startDate);
                keyValue.put("end_date", endDate);
            }
            final ProgressDialog progressDialog = dialogHelper.createProgressDialog("gpsmsg-erp-list-new");
            progressDialog.setMessage("Retrieving Data ...");
            // The progress dialog appears only for a first-page load. Loads triggered by scrolling
            // rely on the footer view instead.
            if(page == 1) {
                progressDialog.show();
            }
            apiRequester.request(true,"gpsmsg-erp-list-new", keyValue, new ApiRequester.ResponseCallback() {
                @Override
                public void onResult(String response) {
                    // Closes the filter dialog if it was opened, since a filter request finishes
                    // here. The dialog may already be dismissed on later pages.
                    if(filterDialog != null) {
                        filterDialog.dismiss();
                    }
                    progressDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int responseCode = jsonObject.getInt("code");
                        List<ErpNotification> fetchedNotifications = new ArrayList<>();
                        // Code 0 means the request succeeded. The payload is data.more (whether
                        // more pages exist) and data.notif (the rows for this page).
                        if(responseCode == 0) {
                            progressDialog.dismiss();
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            hasMore = dataObject.getBoolean("more");
                            JSONArray jsonArr = dataObject.getJSONArray("notif");

                            // A first-page response replaces the list, and later pages append to
                            // it.
                            if(page == 1) {
                                notifications.clear();
                            }
                            // Every field is required. A missing key throws JSONException, which
                            // stops the whole page and is passed to handleJsonError.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonArrObject = jsonArr.getJSONObject(i);
                                long notifId = jsonArrObject.getLong("inbox_detail_id");
                                int isRead = jsonArrObject.getInt("istatus_read");
                                String readDate = jsonArrObject.getString("dread");
                                String subject = jsonArrObject.getString("vsubject");
                                String message = jsonArrObject.getString("tmessage");
                                String nip = jsonArrObject.getString("sender_nip");
                                String sender_name = jsonArrObject.getString("sender_name");
                                String createDate = jsonArrObject.getString("dcreate");
                                String module = jsonArrObject.getString("vmodule");
                                int isReceived = jsonArrObject.getInt("istatus_received");

                                ErpNotification erpNotif = new ErpNotification(notifId, isRead, readDate, subject,  message, nip, sender_name, createDate, module, isReceived);
                                fetchedNotifications.add(erpNotif);
                            }
                            if(fetchedNotifications.size() > 0) {
                                notificationDb = new ErpNotificationDao(context);
                                // Upserts each row by notification id: it is inserted when absent
                                // and updated when present. It is added to the visible list only
                                // when the write reports success, so a failed write leaves that
                                // row out of the screen.
                                for(ErpNotification notification : fetchedNotifications) {
                                    notificationDb.open();
                                    ErpNotification existingNotif = notificationDb.findById(notification.getNotificationId());
                                    if(existingNotif == null) {
                                        long id = notificationDb.insertNotification(notification.getNotificationId(), notification.getRead(), notification.getReadDate(),
                                                notification.getSubject(), notification.getMessage(), notification.getSenderNip(),
                                                notification.getSenderName(), notification.getCreatedDate(), notification.getModule(), notification.getReceived());
                                        if(id > 0){
                                            notifications.add(notification);
                                            Log.d("ERP_NOTIF_"+notification.getNotificationId(), "BERHASIL INSERT ==> " +id);
                                        } else {
                                            Log.d("ERP_NOTIF_"+notification.getNotificationId(), "GAGAL INSERT");
                                        }
                                    } else {
                                        boolean status = notificationDb.updateNotification(notification.getNotificationId(), notification.getRead(), notification.getReadDate(),
                                                notification.getSubject(), notification.getMessage(), notification.getSenderNip(),
                                                notification.getSenderName(), notification.getCreatedDate(), notification.getModule(), notification.getReceived());
                                        if(status) {
                                            notifications.add(notification);
                                            Log.d("ERP_NOTIF_"+notification.getNotificationId(), "BERHASIL UPDATE ==> " +status);
                                        } else {
                                            Log.d("ERP_NOTIF_"+notification.getNotificationId(), "GAGAL UPDATE");
                                        }
                                    }
                                    notificationDb.close();
                                }
                            }
                            // Redraws the list once after all rows of the page are added, not once
                            // per row.
                            adapter.notifyDataSetChanged();
                            // Update footer view
                            if(hasMore) {
                                // Advances page only when the server says more exists, so the next
                                // loadData asks for the next page. On the last page the footer is
                                // hidden and scrolling stops requesting.
                                page++;
                                hasMore = true;
                                loadMoreView.setVisibility(View.VISIBLE);
                            } else {
                                hasMore = false;
                                loadMoreView.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-zero code leaves the list, page and hasMore as they were and
                            // shows the server's message.
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        apiRequester.handleJsonError(e);
                    }
                }
            });
        } catch(ArrayIndexOutOfBoundsException aex) {
            aex.printStackTrace();
        } catch(IndexOutOfBoundsException iex) {
            iex.printStackTrace();
        }
    }

    /**
     * Collects the notification ids of the selected, still-unread rows into one comma-separated
     * string, with a matching comma-separated list of read timestamps. It sends both in one
     * request and updates the local rows only after the server returns code 0.
     */
    public void markSelectedAsRead(){

        int count = checkedItems.size();
        String nid_batch = "";
        String read_date = "";
        // SparseBooleanArray keys are sorted ascending, so walking backwards lists the highest
        // positions first. For example, positions 1 and 3 produce "id3,id1" and two timestamps in
        // the same order.
        for (int i = count-1; i>=0 ; i--) {
            if (checkedItems.valueAt(i)) {
                ErpNotification selectedItem = notifications.get(checkedItems.keyAt(i));

                ErpNotificationDao dao = new ErpNotificationDao(getActivity().getApplicationContext());
                dao.open();
                String notifId = Long.toString(selectedItem.getNotificationId());
                // Rows that are already read are skipped. If every selected row is read, nid_batch
                // stays empty and only the nothing-to-update toast is shown.
                if(selectedItem.getRead() == 0) {
                    if(nid_batch.isEmpty()) {
                        nid_batch = notifId;
                        read_date = AppController.getCurrentTimestamp();
                    } else {
                        nid_batch += ","+notifId;
                        read_date += "," + AppController.getCurrentTimestamp();
                    }
                }
                dao.close();
            }
        }
        if (nid_batch.length() > 0) {
            Map<String, String> keyValue = new HashMap<>();
            keyValue.put("inbox_detail_id" , nid_batch );
            keyValue.put("date_time",read_date);
            apiRequester.request(true,"gpsmsg-update-read", keyValue, new ApiRequester.ResponseCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        Log.v("Response",response);
                        JSONObject jsonObject = new JSONObject(response);
                        int responseCode = jsonObject.getInt("code");
                        // On success each checked position is marked read locally, and then the
                        // selection is dropped. The server message is shown whether or not the
                        // code was 0.
                        if(responseCode == 0) {
                            for (int i = checkedItems.size()-1; i>=0 ; i--){
                                if (checkedItems.valueAt(i)) {
                                    markAsRead(checkedItems.keyAt(i));
                                }
                            }
                            checkedItems.clear();
                        }
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        apiRequester.handleJsonError(e);
                    }
                }
            });
        } else {
            Toast.makeText(context, getResources().getString(R.string.nothing_update), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the filter and reset entries. Android calls this only because onCreateView calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_erp, menu);
    }

    /**
     * Resets the paging and filter state, shows the cached rows from the database at once, and
     * wires up refresh, paging, item clicks and multi-select. It then starts a fresh first-page
     * load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_erp_notification, container, false);
        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        userId = appController.getUserId(context);
        dialogHelper = new ErrorHandler(getActivity());
        instance = this;
        page = 1;
        filterApplied = false;
        startDate = null;
        endDate = null;
        appOptions = AppState.erpApps;
        // Called here and again in onResume, so opening the list dismisses the app's pending
        // notifications.
        AppController.cancelNotifications();

        ErpNotificationDao dao = new ErpNotificationDao(view.getContext());
        dao.open();
        notifications = dao.findAll();
        dao.close();
        Resources resources = getResources();
        adapter = new NotificationAdapter(instance, notifications, resources);
        parentLayout = view.findViewById(R.id.notif_linear_parent);
        apiRequester = new ApiRequester(context, getActivity(), parentLayout);
        listView = view.findViewById(R.id.notif_list_notif);
        swipeRefresh = view.findViewById(R.id.notif_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue2,R.color.colorAccent2);

        // Swipe refresh waits 3000 ms, then clears the local table and reloads from page 1 with
        // the current filter fields.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("InboxFrag", "setOnRefreshListener Call webSyncData.ChkMsgForMe_New with url"+appController.getAccessibleUrl());
                        page = 1;
                        dao.clearNotifications();
                        loadData();
                    }
                },3000);
            }
        });
        listView.setAdapter(adapter);
        // Fetch apps
        if(appIds.size() == 0) {
            new ErpAppsLoader(userId, apiRequester);
        }
        // When cached rows exist, the refresh spinner shows while the table is cleared and
        // refetched. The cached rows stay on screen until the page-1 response clears the list.
        if(notifications.size() > 0) {
            swipeRefresh.setRefreshing(true);
            dao.clearNotifications();
            loadData();
        } else {
            loadData();
        }
        // Opens the detail screen only if the tapped row still exists in the local table, and
        // passes its notification id as "erpID". The detail screen gets the id only, not the row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                ErpNotification currentItem = notifications.get(position);
                ErpNotificationDao newDao = new ErpNotificationDao(context);
                newDao.open();
                ErpNotification notif = null;
                if(currentItem != null) {
                    notif = newDao.findById(currentItem.getNotificationId());
                }
                if(notif != null) {
                    long erpId = currentItem.getNotificationId();
                    Intent intent = new Intent(getActivity(), DetailErpActivity.class);
                    intent.putExtra("erpID", erpId);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "Detail Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMoreView = layoutInflater.inflate(R.layout.loadmore, null, false);
        // The footer is added as not selectable. It counts in the list's item total, which
        // onScroll compares against.
        listView.addFooterView(loadMoreView, null, false);
        listView.setOnScrollListener(this);

        // Long-press starts a contextual action mode. Each check change updates the title count
        // and the adapter's selection record, which the mark-read action reads later.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
                actionMode.setTitle(listView.getCheckedItemCount()+"  Selected");
                adapter.setSelected(position, checked);
            }

            @Override
            public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
                actionMode.getMenuInflater().inflate(R.menu.delete_menu, menu);
                // The shared delete_menu resource is reused, but delete is hidden so that this
                // screen offers only mark-read and select-all.
                menu.findItem(R.id.delete).setVisible(false);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the action menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.mark_read:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.read_confirmation));
                        builder.setNegativeButton(getResources().getString(R.string.ClosingAppNegativeButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.ClosingAppPositiveButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The selection is taken from the adapter only when the user
                                // confirms, right before the batch update. The action mode is then
                                // closed, which clears the adapter's selections.
                                checkedItems = adapter.getSelections();
                                markSelectedAsRead();
                                actionMode.finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setTitle(getResources().getString(R.string.confirm));
                        dialog.show();

                        return true;

                    case R.id.selectAll:
                        // Checks every notification row; the footer is not counted. The adapter's
                        // selections are cleared first, so they are rebuilt from the check
                        // callbacks these calls trigger.
                        int count = notifications.size();
                        adapter.clearSelections();
                        for (int i=0; i< count; i++) {
                            listView.setItemChecked(i, true);
                        }

                        actionMode.setTitle(count +"  Selected");
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                adapter.clearSelections();
            }
        });

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId() ){
            case R.id.menu_filter:
                showFilterDialog();
                break;
            // Clears the local table and every filter field, restores the normal title, and
            // reloads page 1 for the first app index.
            case R.id.menu_reset:
                notificationDb = new ErpNotificationDao(context);
                notificationDb.open();
                notificationDb.clearNotifications();
                page = 1;
                filterApplied = false;
                getActivity().setTitle(getResources().getString(R.string.title_section12));
                startDate = null;
                endDate = null;
                selectedAppIndex = 0;
                loadData();
                break;
        }
        // Passes the item on to the superclass for both handled and unhandled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Observer callback; it takes no action.
     */
    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * Reloads the list from the local table each time the fragment becomes visible, and after
     * markAsRead calls it directly. The list is refilled in place rather than replacing the field.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("InboxFrag", "onResume");
        notifications.clear();
        ErpNotificationDao dao = new ErpNotificationDao(context);
        dao.open();
        notifications.addAll(dao.findAll());
        dao.close();
        adapter.notifyDataSetChanged();
        AppController.cancelNotifications();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Starts the next page when the last visible position reaches the item total. For example,
     * with first 15, visible 5 and total 20, lastInScreen is 20. It fires only if more pages exist
     * and the list has at least one item.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if((lastInScreen == totalItemCount) && (hasMore) && (listView.getItemAtPosition(0) != null)) {
            // Cleared before the request so that the scroll callbacks that keep arriving before
            // the response do not start duplicate loads. The response sets it again from
            // data.more.
            hasMore = false;
            loadData();
        }
        Log.i("Scroll", "Last = "+lastInScreen);
        Log.i("Scroll", "Count = "+totalItemCount);
        Log.i("Scroll", "Item at 0 = "+(listView.getItemAtPosition(0) == null ? false : true));
        Log.i("Scroll", "Load more = "+hasMore);

    }

}
