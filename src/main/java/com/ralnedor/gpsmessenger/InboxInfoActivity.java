/*
 * Shows the signed-in user's inbox as swipeable pages, one message per page, and marks a message
 * as read when its page is selected. The pager adapter loads the whole inbox into static fields
 * when it is built. Every page fragment, map listener and page listener then indexes that same
 * list by pager position, so the adapter must be built before any of them runs. Selecting a page
 * whose delivered value is the literal 0000-00-00 00:00:00 writes a read time to the local inbox
 * table and hands the message id to OutboxSync through the activity's ApiRequester. Type 21
 * messages swap the message details for employee, spouse and children tables filled from four
 * local DAOs. Every other type shows sender, times, address and text, with a button that opens the
 * location as a geo URI.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.InboxMessage;
import com.ralnedor.gpsmessenger.database.MessageType;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.SpouseDao;
import com.ralnedor.gpsmessenger.database.VaksinChildrenDao;
import com.ralnedor.gpsmessenger.database.VaksinEmployeeDao;
import com.ralnedor.gpsmessenger.database.VaksinHeaderDao;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

public class InboxInfoActivity extends AppCompatActivity {
    /**
     * Hosts one InboxDetailFragment per inbox message through pagerAdapter. It is looked up in
     * onCreate after the adapter has already loaded the list.
     */
    ViewPager viewPager;
    /**
     * Static so the static adapter can create it and the inner page listener can reuse it. The
     * adapter constructor opens it, runs the inbox query and closes it. MarkReadPageListener later
     * calls updateReadStatus on this same object.
     */
    private static InboxDao inboxDatabase;
    /**
     * The single list behind every page. getCount returns its size, and fragments, map taps and
     * the page listener all look a message up here by pager position. Each new adapter replaces
     * it, so a position is only meaningful against the list the current adapter loaded.
     */
    private static List<InboxMessage> inboxMessages;
    private LinearLayout parentLayout;
    /**
     * Set when a page is first marked read, and passed to OutboxSync as the read date for that
     * message.
     */
    private String lastReadDate;
    /**
     * The page to open first, read from the launching intent under InboxFragment.inboxPostKey. It
     * is 0 when that extra is missing.
     */
    private static int startingPosition;
    /**
     * Positions marked read during this visit, in selection order. onCreate recreates it empty, so
     * marks from an earlier visit are not carried over; onBackPressed only logs it.
     */
    private static ArrayList<Integer> markedPositions;
    private AppController appController;
    /**
     * The recipient id for the inbox query and the sync call. It is also compared with a message's
     * sender id to decide whether to show HEAD OFFICE. It is written in onCreate and again in the
     * adapter constructor, both times from AppController.getUserId.
     */
    private static String userId = "";
    /**
     * Application context assigned in onCreate. The static adapter constructor and
     * populateDetailTables read it, so onCreate has to set it before it builds the adapter.
     */
    public static Context appContext;
    InboxPagerAdapter pagerAdapter;
    /**
     * Built in onCreate once parentLayout exists, and passed to every OutboxSync call made by the
     * page listener.
     */
    private ApiRequester apiRequester;

    /**
     * Builds a new AES key spec on each call from the bytes of ResetCounter.secretKey. Because
     * getBytes is called with no argument, the string is encoded with the platform default
     * charset, so the key bytes follow that charset.
     */
    public static SecretKeySpec getSecretKey() {
        return new SecretKeySpec(ResetCounter.secretKey.getBytes(), "AES");
    }

    /**
     * The key for AdminMenu.decrypt. The app keeps none, so there is none to give, and decrypt
     * returns its fallback.
     */
    public static SecretKeySpec createAesKey() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Logs which positions were marked during this visit before the activity closes.
        Log.d("InboxFrag-InfoActivity", "onBackPressed: " + markedPositions);
        super.onBackPressed();
        // System.gc only asks the runtime to collect garbage and gives no guarantee. finish then
        // ends the activity along this back path.
        System.gc();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_viewpager);
        // AppController is used as a shared instance. appContext and userId are static so the
        // static nested adapter and fragment classes can read them without a reference to this
        // activity.
        appController = AppController.getInstance();
        appContext = appController.getApplicationContext();
        userId = appController.getUserId(appContext);

        Intent intent = getIntent();
        // The position the caller chose, used after the adapter is attached to jump to that page.
        startingPosition = intent.getIntExtra(InboxFragment.inboxPostKey, 0);
        Log.d("InboxFrag-InfoActivity", "mStartingPosition = " + startingPosition);
        intent = new Intent();

        // Must exist before the pager is attached, because page selection appends to it.
        markedPositions = new ArrayList<Integer>();
        // ViewPager and its adapters use support library
        // Fragments, so use getSupportFragmentManager.
        pagerAdapter = new InboxPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager = findViewById(R.id.pager);
        parentLayout = findViewById(R.id.lienar_parent_viewPager);
        // apiRequester needs parentLayout, so the layout lookup has to happen first. It is later
        // handed to OutboxSync for the server call.
        apiRequester = new ApiRequester(appContext, this, parentLayout);
        // Attaching the adapter makes the pager call getCount and getItem. Both read the list that
        // the adapter constructor loaded a few steps earlier.
        viewPager.setAdapter(pagerAdapter);
        // Attached before setCurrentItem, so a page change caused by jumping to the starting
        // position goes through onPageSelected and can mark that message read.
        viewPager.setOnPageChangeListener(new MarkReadPageListener());
        // ViewPager clamps a position past the last page to getCount() - 1. For example,
        // startingPosition 9 with 5 messages opens page 4.
        viewPager.setCurrentItem(startingPosition, true); // smooth pageScroll

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the activity and returns true, so no other handler
            // receives the event.
            case android.R.id.home:
                System.gc();
                finish();
                return true;
            // The refresh item is consumed and returns true, but no action is taken.
            case R.id.airport_menuRefresh:
                return true;
            // Any other item goes to the default AppCompatActivity handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks a message read, locally and through the sync call, when its page is selected. It is an
     * inner class so it can reach the activity's apiRequester and lastReadDate as well as the
     * static list and DAO.
     */
    private class MarkReadPageListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll progress is not used here; this empty body only satisfies the listener interface.
         */
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // A delivered value equal to this literal is how an unread message is recognised. Any
            // other value leaves the page untouched. getDelivered has to return a non-null string
            // here, or equals throws NullPointerException.
            if (inboxMessages.get(position).getDelivered().equals("0000-00-00 00:00:00")) {
                // Stored in the field so the same timestamp goes to syncOutbox below.
                lastReadDate = AppController.getCurrentTimestamp();
                // mark as read in the local inbox table
                inboxDatabase.updateReadStatus(inboxMessages.get(position).getId(), AppController.getCurrentTimestamp());
                // Recorded after the local update, so it lists only positions whose update call
                // was made.
                markedPositions.add(position);
                // A new OutboxSync is created for each selection.
                OutboxSync outbox = new OutboxSync();
                // The numeric id is sent as a decimal string, for example id 42 becomes "42".
                String inboxId = Long.toString(inboxMessages.get(position).getId());
                // Sends the current user id, the message id, the message's getRead value and
                // lastReadDate through the activity's ApiRequester.
                outbox.syncOutbox(apiRequester, userId, inboxId, inboxMessages.get(position).getRead(), lastReadDate);
                Log.d("InboxFrag-InfoActivity", "Yey! inbox.get("+position+").getId() marked as read.");
            }
        }

        /**
         * Scroll state changes are not used; this empty body only satisfies the interface.
         */
        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Static nested adapter that loads the inbox once, in its constructor, and gives the pager one
     * InboxDetailFragment per message. Fragments receive only their position, so every page
     * depends on the static list this constructor fills. As a FragmentStatePagerAdapter it may
     * destroy off-screen fragments and later ask getItem for new ones.
     */
    public static class InboxPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public InboxPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // These three values are passed straight to the inbox query. Sort order and sort mode
            // fall back to "DESC" and "0" below when they come back as the empty-string literal.
            String filterText = AppController.getInstance().getFilterText();
            // Sort order and sort mode come from AppController alongside the filter text, and all
            // three go into the same query.
            String sortOrder = AppController.getInstance().getSortOrder();
            String sortMode = AppController.getInstance().getSortMode();
            // Overwrites the static userId. It reads appContext, which onCreate assigns before it
            // creates this adapter.
            userId = AppController.getInstance().getUserId(appContext);
            // fall back to defaults when the stored values are empty
            if (sortOrder == "") sortOrder = "DESC";
            if (sortMode == "") sortMode = "0";
            // The DAO object is kept in the static field, so the page listener can reuse it after
            // the query.
            inboxDatabase = new InboxDao(context);
            // Open, query and close run in that order. The returned list is kept and used after
            // close.
            inboxDatabase.open();
            // Filters to messages for this recipient using the sort order, sort mode and filter
            // text prepared above.
            inboxMessages = inboxDatabase.getInboxForRecipient(userId, sortOrder, sortMode, filterText);
            inboxDatabase.close();
            Log.d("InboxFrag-InfoActivity", "CollectionPagerAdapter(... being called");
        }

        @Override
        public int getCount() {
            // The page count follows the list size, so an empty inbox gives a pager with no pages.
            return inboxMessages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page title is the message's getRead value, not a fixed label.
            return inboxMessages.get(position).getRead();
        }

        @Override
        public Fragment getItem(int i) {
            // Called by the pager whenever a page has no live fragment. Each call makes a new
            // fragment, and the position stored in its arguments is its only link to
            // inboxMessages.
            Fragment fragment = new InboxDetailFragment();
            Bundle args = new Bundle();
            // This key must match the one InboxDetailFragment reads back in onCreateView.
            args.putInt("SelectedItemPosition", i);
            fragment.setArguments(args);
            Log.d("InboxFrag-InfoActivity", "getItem(" + i + ") fired." + args);
            return fragment;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no fragment state through a save and restore,
            // so after the activity is recreated every page is built again through getItem.
            return null;
        }
    }

    /**
     * One inbox page. It inflates the detail layout, finds the message at its argument position,
     * and either fills the message views or, for type 21, builds the employee, spouse and children
     * tables. It is static, so it reaches the inbox only through the outer class's static fields.
     */
    public static class InboxDetailFragment extends Fragment {
        /**
         * Views for the employee part of a type 21 page. They are fields because
         * populateDetailTables fills them after onCreateView has looked them up.
         */
        TextView nipView, nameView, nikView, birthdayView, phoneView, emailView, addressView, nearestOfficeView, vaccineView, reasonView, otherReasonView,divisionView, areaView, statusView;
        /**
         * populateDetailTables appends generated rows to spouseTable and childrenTable. For types
         * other than 21 the employee, spouse and children tables are hidden; for type 21
         * inboxDetailTable is hidden instead.
         */
        private TableLayout employeeTable, spouseTable, childrenTable, inboxDetailTable;

        /**
         * Both rows are hidden when the employee availability flag at index 9 equals "1", and are
         * filled otherwise.
         */
        private TableRow reasonRow, otherReasonRow;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view to its container
            // itself.
            View rootView = inflater.inflate(R.layout.activity_inbox_detail_info, container, false);
            // These are the arguments set in getItem. The position key must be present for the
            // lookup below to find the intended message.
            Bundle args = getArguments();

            TextView msgTypeTextView = rootView.findViewById(R.id.msg_type_TextView);
            TextView receivedTextView = rootView.findViewById(R.id.received_TextView);
            TextView sentTextView = rootView.findViewById(R.id.sent_TextView);
            TextView fromTextView = rootView.findViewById(R.id.from_TextView);
            TextView addressTextView = rootView.findViewById(R.id.address_TextView);
            TextView messageTextView = rootView.findViewById(R.id.message_TextView);
            ImageButton theMap = rootView.findViewById(R.id.theMap_ImageButton);
            // The map button shows the app's own launcher icon, loaded through the package
            // manager.
            theMap.setImageDrawable(getActivity().getApplicationInfo().loadIcon(getActivity().getPackageManager())); // use app's icon

            TextView daysTextView1 = rootView.findViewById(R.id.days_TextView1);
            TextView daysTextView2 = rootView.findViewById(R.id.days_TextView2);
            TextView readTextView = rootView.findViewById(R.id.read_TextView);
            TextView txtmap = rootView.findViewById(R.id.txtviewmap);
            employeeTable = rootView.findViewById(R.id.tlemployeeinbox);
            spouseTable = rootView.findViewById(R.id.tlspouseinbox);
            childrenTable = rootView.findViewById(R.id.tlchildreninbox);
            inboxDetailTable = rootView.findViewById(R.id.tlinboxdetail);
            reasonRow = rootView.findViewById(R.id.tralasan);
            otherReasonRow = rootView.findViewById(R.id.tralasanlain);

            nipView = rootView.findViewById(R.id.nip);
            nameView = rootView.findViewById(R.id.nama);
            divisionView = rootView.findViewById(R.id.divisi);
            areaView = rootView.findViewById(R.id.area);
            nikView = rootView.findViewById(R.id.nik);
            birthdayView = rootView.findViewById(R.id.birthday);
            phoneView = rootView.findViewById(R.id.hp);
            emailView = rootView.findViewById(R.id.email);
            addressView = rootView.findViewById(R.id.alamat);
            nearestOfficeView = rootView.findViewById(R.id.nearbyoffice);
            vaccineView = rootView.findViewById(R.id.keteranganvaksin);
            reasonView = rootView.findViewById(R.id.alasan);
            otherReasonView = rootView.findViewById(R.id.alasanlain);
            statusView = rootView.findViewById(R.id.status);

            // Stays empty for type 21, because only the other branch sets and shows it.
            String daysOverDue = "";
            // The same position the adapter passed in getItem, used as the index into the static
            // inboxMessages.
            int position = args.getInt("SelectedItemPosition");
            // The message type decides the branch below and which description row is read from
            // MessageTypeDao.
            long msgType = inboxMessages.get(position).getMsgType();
            System.out.println("msgType " + msgType);
            MessageTypeDao messageTypeDao = new MessageTypeDao(getActivity().getApplicationContext());
            messageTypeDao.open();
            // messageTypeDao is opened here and not closed in the code shown. messageType is
            // dereferenced in both branches, so every msgType must have a matching row.
            MessageType messageType = messageTypeDao.getMessageTypeById(msgType);
            // Type 21 uses the vaccine-form layout; every other type uses the message layout.
            if (msgType != 21) {
                // Only types 2 and 4 show the days-overdue views. For them the number shown is the
                // message's getDayCount value, while every other type shows "0".
                if ((msgType == 2) || (msgType == 4)) {
                    daysTextView2.setVisibility(View.VISIBLE);
                    daysTextView1.setVisibility(View.VISIBLE);
                    // For example, a day count of 3 shows "3". Only types 2 and 4 change the
                    // visibility of the two day views here.
                    daysOverDue = Long.toString(inboxMessages.get(position).getDayCount());
                } else {
                    daysOverDue = "0";
                }
                // When the sender id equals the current user's id, the sender is shown as HEAD
                // OFFICE instead of the stored sender name. getSenderId has to be non-null for
                // equals to run.
                String from = inboxMessages.get(position).getSenderId().equals(userId) ? "HEAD OFFICE":inboxMessages.get(position).getSenderName();
                // capitalizeWords is applied to either value, so HEAD OFFICE goes through it as
                // well.
                from = AppController.capitalizeWords(from);

                Log.d("InboxFrag-InfoActivity", "sender = " + from);
                Log.d("InboxFrag-InfoActivity", "sent = " + inboxMessages.get(position).getSent());

                // The type description comes from the MessageType row looked up above.
                msgTypeTextView.setText(messageType.getDescription());
                // The received view shows getRead, the sent view getSent and the read view
                // getDelivered, each as stored.
                receivedTextView.setText(inboxMessages.get(position).getRead());
                sentTextView.setText(inboxMessages.get(position).getSent());
                readTextView.setText(inboxMessages.get(position).getDelivered());
                fromTextView.setText(from);

                // Address followed by the raw coordinates. For example, address "Depot" at -6.2
                // and 106.8 shows "Depot (-6.2, 106.8)".
                addressTextView.setText(inboxMessages.get(position).getAddress() + " ("
                        + inboxMessages.get(position).getLatitude() + ", "
                        + inboxMessages.get(position).getLongitude() + ")");
                messageTextView.setText(inboxMessages.get(position).getMessage());
                // Shows the value chosen above: the day count for types 2 and 4, and "0"
                // otherwise.
                daysTextView2.setText(daysOverDue);
                // The listener keeps only the position and reads the message again when tapped.
                theMap.setOnClickListener(new MapClickListener(position));

                // The three vaccine tables are hidden on ordinary message pages.
                employeeTable.setVisibility(View.GONE);
                spouseTable.setVisibility(View.GONE);
                childrenTable.setVisibility(View.GONE);
            }else if(msgType == 21){
                msgTypeTextView.setText(messageType.getDescription());
                // Hides the message table and both map views. The description set just before
                // stays on screen above the detail tables.
                inboxDetailTable.setVisibility(View.GONE);
                theMap.setVisibility(View.GONE);
                txtmap.setVisibility(View.GONE);
                // Runs last, after the views it writes to have been looked up into the fields.
                populateDetailTables();
            }
            return rootView;
        }
        /**
         * Fills the employee fields and builds the spouse and children rows from four DAOs. Each
         * DAO returns one flat list of strings in a fixed field order, and the index numbers below
         * depend on that order. None of these calls takes a message id or page position.
         */
        private void populateDetailTables(){
            // Uses the static appContext set in onCreate. The generated views below use the
            // activity's application context instead.
            VaksinHeaderDao vaksinHeaderDao = new VaksinHeaderDao(appContext);
            VaksinEmployeeDao vaksinEmployeeDao = new VaksinEmployeeDao(appContext);
            SpouseDao spouseDao = new SpouseDao(appContext);
            VaksinChildrenDao vaksinChildrenDao = new VaksinChildrenDao(appContext);

            // All four DAOs are opened before any read.
            vaksinHeaderDao.open();
            vaksinEmployeeDao.open();
            spouseDao.open();
            vaksinChildrenDao.open();

            ArrayList<String> listHeader = vaksinHeaderDao.getAllHeaders();
            ArrayList<String> listEmployee = vaksinEmployeeDao.getAllEmployees();
            ArrayList<String> listSpouse = spouseDao.getAllSpouses();
            ArrayList<String> listChildren = vaksinChildrenDao.getAllChildren();
            // The employee fields are read only when the employee list is non-empty. The employee
            // list must then hold at least 14 entries (indices 0 to 13 are read) and the header
            // list at least one, or get throws IndexOutOfBoundsException.
            if(listEmployee.size() > 0) {
                // The value for nipView comes from the first entry of the header list, not from
                // the employee list.
                nipView.setText(listHeader.get(0).toString());
                // Employee list layout as read here: 0 name, 1 NIK, 2 division, 3 area, 4
                // birthday, 5 phone, 6 email, 7 address, 8 nearest office, 9 availability flag, 10
                // reason, 11 other reason, 13 status.
                nameView.setText(listEmployee.get(0).toString());
                nikView.setText(listEmployee.get(1).toString());
                divisionView.setText(listEmployee.get(2).toString());
                areaView.setText(listEmployee.get(3).toString());
                birthdayView.setText(listEmployee.get(4).toString());
                phoneView.setText(listEmployee.get(5).toString());
                emailView.setText(listEmployee.get(6).toString());
                addressView.setText(listEmployee.get(7).toString());
                nearestOfficeView.setText(listEmployee.get(8).toString());
                String ketAvail = "";
                // Exactly "1" hides both reason rows and shows BERSEDIA. Any other value, "0" or
                // not, fills both reason views from indices 10 and 11 and shows TIDAK BERSEDIA.
                if (listEmployee.get(9).toString().equals("1")) {
                    reasonRow.setVisibility(View.GONE);
                    otherReasonRow.setVisibility(View.GONE);
                    ketAvail = "BERSEDIA";
                } else {
                    reasonView.setText(listEmployee.get(10).toString());
                    otherReasonView.setText(listEmployee.get(11).toString());
                    ketAvail = "TIDAK BERSEDIA";
                }
                // Shows the availability text chosen above.
                vaccineView.setText(ketAvail);
                // The status shown comes from index 13.
                statusView.setText(listEmployee.get(13).toString());
            }
            // Spouse section: a bold blue title, then nine label, colon and value rows, then the
            // two reason rows only when the flag is "0". listSpouse needs at least 12 entries
            // here, because index 11 is read.
            if(listSpouse.size() > 0){
                // A bare TextView added straight to a TableLayout is laid out as a row of its own
                // spanning the table, which makes it a section heading.
                TextView header = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                header.setText("Data Pasangan");
                header.setTextColor(Color.BLUE);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setLayoutParams(params);
                // The heading is added before any rows are built, so it sits above them.
                spouseTable.addView(header);
                // Each row below repeats one pattern: a bordered TableRow holding a plain label, a
                // bold " : " separator and a bold value taken from a fixed index of listSpouse.
                TableRow rowspouse1 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse1params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // Every row gets the same border drawable, so the rows read as table cells.
                rowspouse1.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse1.setLayoutParams(rspouse1params);
                TextView nameLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colNamespouse = new TextView(getActivity().getApplicationContext());
                TextView nameVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm1 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // Labels are black at text size 12 with 3 pixels of padding on each side, matching
                // the separator and the value.
                nameLblspouse.setText("Nama Pasangan");
                nameLblspouse.setTextColor(Color.BLACK);
                nameLblspouse.setTextSize(12.0f);
                nameLblspouse.setPadding(3, 3, 3, 3);
                nameLblspouse.setLayoutParams(prm1);
                TableRow.LayoutParams prm2 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colNamespouse.setText(" : ");
                colNamespouse.setTypeface(Typeface.DEFAULT_BOLD);
                colNamespouse.setTextColor(Color.BLACK);
                colNamespouse.setTextSize(12.0f);
                colNamespouse.setPadding(3, 3, 3, 3);
                colNamespouse.setLayoutParams(prm2);
                // The 1.0f weight on the value's params gives it the row's spare width.
                TableRow.LayoutParams prm3 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Index 0 is the spouse name.
                nameVlspouse.setText(listSpouse.get(0).toString());
                nameVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                nameVlspouse.setTextColor(Color.BLACK);
                nameVlspouse.setTextSize(12.0f);
                nameVlspouse.setPadding(3, 3, 3, 3);
                nameVlspouse.setLayoutParams(prm3);

                rowspouse1.addView(nameLblspouse);
                rowspouse1.addView(colNamespouse);
                rowspouse1.addView(nameVlspouse);

                // Second row: index 1 goes under the NIK label.
                TableRow rowspouse2 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse2params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse2.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse2.setLayoutParams(rspouse2params);
                TextView nikLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colNikspouse = new TextView(getActivity().getApplicationContext());
                TextView nikVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm4 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                nikLblspouse.setText("NIK");
                nikLblspouse.setTextColor(Color.BLACK);
                nikLblspouse.setTextSize(12.0f);
                nikLblspouse.setPadding(3, 3, 3, 3);
                nikLblspouse.setLayoutParams(prm4);
                TableRow.LayoutParams prm5 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colNikspouse.setText(" : ");
                colNikspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colNikspouse.setTextColor(Color.BLACK);
                colNikspouse.setTextSize(12.0f);
                colNikspouse.setPadding(3, 3, 3, 3);
                colNikspouse.setLayoutParams(prm5);
                TableRow.LayoutParams prm6 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Index 1 is the spouse NIK.
                nikVlspouse.setText(listSpouse.get(1).toString());
                nikVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                nikVlspouse.setTextColor(Color.BLACK);
                nikVlspouse.setTextSize(12.0f);
                nikVlspouse.setPadding(3, 3, 3, 3);
                nikVlspouse.setLayoutParams(prm6);

                rowspouse2.addView(nikLblspouse);
                rowspouse2.addView(colNikspouse);
                rowspouse2.addView(nikVlspouse);

                // Third row: index 2 goes under the Tanggal Lahir label.
                TableRow rowspouse3 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse3params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse3.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse3.setLayoutParams(rspouse3params);
                TextView tlahirLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colTlahirspouse = new TextView(getActivity().getApplicationContext());
                TextView tlahirVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm7 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                tlahirLblspouse.setText("Tanggal Lahir");
                tlahirLblspouse.setTextColor(Color.BLACK);
                tlahirLblspouse.setTextSize(12.0f);
                tlahirLblspouse.setPadding(3, 3, 3, 3);
                tlahirLblspouse.setLayoutParams(prm7);
                TableRow.LayoutParams prm8 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colTlahirspouse.setText(" : ");
                colTlahirspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colTlahirspouse.setTextColor(Color.BLACK);
                colTlahirspouse.setTextSize(12.0f);
                colTlahirspouse.setPadding(3, 3, 3, 3);
                colTlahirspouse.setLayoutParams(prm8);
                TableRow.LayoutParams prm9 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Index 2 is the birth date value.
                tlahirVlspouse.setText(listSpouse.get(2).toString());
                tlahirVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                tlahirVlspouse.setTextColor(Color.BLACK);
                tlahirVlspouse.setTextSize(12.0f);
                tlahirVlspouse.setPadding(3, 3, 3, 3);
                tlahirVlspouse.setLayoutParams(prm9);

                rowspouse3.addView(tlahirLblspouse);
                rowspouse3.addView(colTlahirspouse);
                rowspouse3.addView(tlahirVlspouse);

                // Fourth row: index 3 goes under the No HP label.
                TableRow rowspouse4 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse4params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse4.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse4.setLayoutParams(rspouse4params);
                TextView hpLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colHpspouse = new TextView(getActivity().getApplicationContext());
                TextView hpVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm10 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                hpLblspouse.setText("No HP");
                hpLblspouse.setTextColor(Color.BLACK);
                hpLblspouse.setTextSize(12.0f);
                hpLblspouse.setPadding(3, 3, 3, 3);
                hpLblspouse.setLayoutParams(prm10);
                TableRow.LayoutParams prm11 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colHpspouse.setText(" : ");
                colHpspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colHpspouse.setTextColor(Color.BLACK);
                colHpspouse.setTextSize(12.0f);
                colHpspouse.setPadding(3, 3, 3, 3);
                colHpspouse.setLayoutParams(prm11);
                TableRow.LayoutParams prm12 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Index 3 is the phone value, still with the weighted params.
                hpVlspouse.setText(listSpouse.get(3).toString());
                hpVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                hpVlspouse.setTextColor(Color.BLACK);
                hpVlspouse.setTextSize(12.0f);
                hpVlspouse.setPadding(3, 3, 3, 3);
                hpVlspouse.setLayoutParams(prm12);

                rowspouse4.addView(hpLblspouse);
                rowspouse4.addView(colHpspouse);
                rowspouse4.addView(hpVlspouse);

                // Fifth row: index 4 goes under the Personal Email label.
                TableRow rowspouse5 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse5params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse5.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse5.setLayoutParams(rspouse5params);
                TextView emailLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colEmailspouse = new TextView(getActivity().getApplicationContext());
                TextView emailVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm13 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                emailLblspouse.setText("Personal Email");
                emailLblspouse.setTextColor(Color.BLACK);
                emailLblspouse.setTextSize(12.0f);
                emailLblspouse.setPadding(3, 3, 3, 3);
                emailLblspouse.setLayoutParams(prm13);
                TableRow.LayoutParams prm14 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colEmailspouse.setText(" : ");
                colEmailspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colEmailspouse.setTextColor(Color.BLACK);
                colEmailspouse.setTextSize(12.0f);
                colEmailspouse.setPadding(3, 3, 3, 3);
                colEmailspouse.setLayoutParams(prm14);
                // Unlike the first four values, this value and those of the following rows through
                // status use params with no weight.
                TableRow.LayoutParams prm15 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // Index 4 is the email value.
                emailVlspouse.setText(listSpouse.get(4).toString());
                emailVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                emailVlspouse.setTextColor(Color.BLACK);
                emailVlspouse.setTextSize(12.0f);
                emailVlspouse.setPadding(3, 3, 3, 3);
                emailVlspouse.setLayoutParams(prm15);

                rowspouse5.addView(emailLblspouse);
                rowspouse5.addView(colEmailspouse);
                rowspouse5.addView(emailVlspouse);

                // Sixth row: index 5 goes under the Alamat label.
                TableRow rowspouse6 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse6params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse6.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse6.setLayoutParams(rspouse6params);
                TextView almtLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colAlmtspouse = new TextView(getActivity().getApplicationContext());
                TextView almtVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm16 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                almtLblspouse.setText("Alamat");
                almtLblspouse.setTextColor(Color.BLACK);
                almtLblspouse.setTextSize(12.0f);
                almtLblspouse.setPadding(3, 3, 3, 3);
                almtLblspouse.setLayoutParams(prm16);
                TableRow.LayoutParams prm17 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colAlmtspouse.setText(" : ");
                colAlmtspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colAlmtspouse.setTextColor(Color.BLACK);
                colAlmtspouse.setTextSize(12.0f);
                colAlmtspouse.setPadding(3, 3, 3, 3);
                colAlmtspouse.setLayoutParams(prm17);
                TableRow.LayoutParams prm18 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // Index 5 is the address value.
                almtVlspouse.setText(listSpouse.get(5).toString());
                almtVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                almtVlspouse.setTextColor(Color.BLACK);
                almtVlspouse.setTextSize(12.0f);
                almtVlspouse.setPadding(3, 3, 3, 3);
                almtVlspouse.setLayoutParams(prm18);

                rowspouse6.addView(almtLblspouse);
                rowspouse6.addView(colAlmtspouse);
                rowspouse6.addView(almtVlspouse);

                // Seventh row: index 6 goes under the nearest branch office label.
                TableRow rowspouse7 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse7params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse7.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse7.setLayoutParams(rspouse7params);
                TextView neareOffeLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colNeareOffespouse = new TextView(getActivity().getApplicationContext());
                TextView neareOffeVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm19 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                neareOffeLblspouse.setText("Lokasi Kantor Cabang Terdekat");
                neareOffeLblspouse.setTextColor(Color.BLACK);
                neareOffeLblspouse.setTextSize(12.0f);
                neareOffeLblspouse.setPadding(3, 3, 3, 3);
                neareOffeLblspouse.setLayoutParams(prm19);
                TableRow.LayoutParams prm20 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colNeareOffespouse.setText(" : ");
                colNeareOffespouse.setTypeface(Typeface.DEFAULT_BOLD);
                colNeareOffespouse.setTextColor(Color.BLACK);
                colNeareOffespouse.setTextSize(12.0f);
                colNeareOffespouse.setPadding(3, 3, 3, 3);
                colNeareOffespouse.setLayoutParams(prm20);
                TableRow.LayoutParams prm21 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // Index 6 is the nearest office value.
                neareOffeVlspouse.setText(listSpouse.get(6).toString());
                neareOffeVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                neareOffeVlspouse.setTextColor(Color.BLACK);
                neareOffeVlspouse.setTextSize(12.0f);
                neareOffeVlspouse.setPadding(3, 3, 3, 3);
                neareOffeVlspouse.setLayoutParams(prm21);

                rowspouse7.addView(neareOffeLblspouse);
                rowspouse7.addView(colNeareOffespouse);
                rowspouse7.addView(neareOffeVlspouse);

                // Eighth row: the availability flag shown as text.
                TableRow rowspouse8 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse8params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse8.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse8.setLayoutParams(rspouse8params);
                TextView vacDescLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colVacDescspouse = new TextView(getActivity().getApplicationContext());
                TextView vacDescVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm22 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                vacDescLblspouse.setText("Keterangan Vaksin");
                vacDescLblspouse.setTextColor(Color.BLACK);
                vacDescLblspouse.setTextSize(12.0f);
                vacDescLblspouse.setPadding(3, 3, 3, 3);
                vacDescLblspouse.setLayoutParams(prm22);
                TableRow.LayoutParams prm23 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colVacDescspouse.setText(" : ");
                colVacDescspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colVacDescspouse.setTextColor(Color.BLACK);
                colVacDescspouse.setTextSize(12.0f);
                colVacDescspouse.setPadding(3, 3, 3, 3);
                colVacDescspouse.setLayoutParams(prm23);
                TableRow.LayoutParams prm24 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // Index 7 is the flag. "1" shows BERSEDIA; "0" or any other value shows TIDAK
                // BERSEDIA.
                vacDescVlspouse.setText(listSpouse.get(7).toString().equals("1") ? "BERSEDIA":"TIDAK BERSEDIA");
                vacDescVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                vacDescVlspouse.setTextColor(Color.BLACK);
                vacDescVlspouse.setTextSize(12.0f);
                vacDescVlspouse.setPadding(3, 3, 3, 3);
                vacDescVlspouse.setLayoutParams(prm24);

                rowspouse8.addView(vacDescLblspouse);
                rowspouse8.addView(colVacDescspouse);
                rowspouse8.addView(vacDescVlspouse);

                // Ninth row: the marital status.
                TableRow rowspouse9 = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rspouse9params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowspouse9.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowspouse9.setLayoutParams(rspouse9params);
                TextView statNikahLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colStatNikahspouse = new TextView(getActivity().getApplicationContext());
                TextView statNikahVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm25 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                statNikahLblspouse.setText("Status Pernikahan");
                statNikahLblspouse.setTextColor(Color.BLACK);
                statNikahLblspouse.setTextSize(12.0f);
                statNikahLblspouse.setPadding(3, 3, 3, 3);
                statNikahLblspouse.setLayoutParams(prm25);
                TableRow.LayoutParams prm26 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colStatNikahspouse.setText(" : ");
                colStatNikahspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colStatNikahspouse.setTextColor(Color.BLACK);
                colStatNikahspouse.setTextSize(12.0f);
                colStatNikahspouse.setPadding(3, 3, 3, 3);
                colStatNikahspouse.setLayoutParams(prm26);
                TableRow.LayoutParams prm27 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                // The status value comes from index 11, after the reason fields at 8 and 9.
                statNikahVlspouse.setText(listSpouse.get(11).toString());
                statNikahVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                statNikahVlspouse.setTextColor(Color.BLACK);
                statNikahVlspouse.setTextSize(12.0f);
                statNikahVlspouse.setPadding(3, 3, 3, 3);
                statNikahVlspouse.setLayoutParams(prm27);

                rowspouse9.addView(statNikahLblspouse);
                rowspouse9.addView(colStatNikahspouse);
                rowspouse9.addView(statNikahVlspouse);

                // reason
                TableRow rowReasonspouse = new TableRow(getActivity().getApplicationContext());
                // The two reason rows are always built, but they are added to the table only when
                // the flag check below passes.
                TableRow.LayoutParams rReasonspouseparams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowReasonspouse.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowReasonspouse.setLayoutParams(rReasonspouseparams);
                TextView reasonLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colRspouse = new TextView(getActivity().getApplicationContext());
                TextView reasonVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm62 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                reasonLblspouse.setText("Alasan");
                reasonLblspouse.setTextColor(Color.BLACK);
                reasonLblspouse.setTextSize(12.0f);
                reasonLblspouse.setPadding(3, 3, 3, 3);
                reasonLblspouse.setLayoutParams(prm62);
                TableRow.LayoutParams prm63 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colRspouse.setText(" : ");
                colRspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colRspouse.setTextColor(Color.BLACK);
                colRspouse.setTextSize(12.0f);
                colRspouse.setPadding(3, 3, 3, 3);
                colRspouse.setLayoutParams(prm63);
                TableRow.LayoutParams prm64 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Index 8 is the reason value, with weighted params like the first four rows.
                reasonVlspouse.setText(listSpouse.get(8).toString());
                reasonVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                reasonVlspouse.setTextColor(Color.BLACK);
                reasonVlspouse.setTextSize(12.0f);
                reasonVlspouse.setPadding(3, 3, 3, 3);
                reasonVlspouse.setLayoutParams(prm64);

                rowReasonspouse.addView(reasonLblspouse);
                rowReasonspouse.addView(colRspouse);
                rowReasonspouse.addView(reasonVlspouse);
                // other reason
                TableRow rowOReasonspouse = new TableRow(getActivity().getApplicationContext());
                TableRow.LayoutParams rOReasonspouseparams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                rowOReasonspouse.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                rowOReasonspouse.setLayoutParams(rOReasonspouseparams);
                TextView oreasonLblspouse = new TextView(getActivity().getApplicationContext());
                TextView colOspouse = new TextView(getActivity().getApplicationContext());
                TextView oreasonVlspouse = new TextView(getActivity().getApplicationContext());
                TableRow.LayoutParams prm65 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                oreasonLblspouse.setText("Alasan Lain");
                oreasonLblspouse.setTextColor(Color.BLACK);
                oreasonLblspouse.setTextSize(12.0f);
                oreasonLblspouse.setPadding(3, 3, 3, 3);
                oreasonLblspouse.setLayoutParams(prm65);
                TableRow.LayoutParams prm66 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                colOspouse.setText(" : ");
                colOspouse.setTypeface(Typeface.DEFAULT_BOLD);
                colOspouse.setTextColor(Color.BLACK);
                colOspouse.setTextSize(12.0f);
                colOspouse.setPadding(3, 3, 3, 3);
                colOspouse.setLayoutParams(prm66);
                TableRow.LayoutParams prm67 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Index 9 is the other-reason value.
                oreasonVlspouse.setText(listSpouse.get(9).toString());
                oreasonVlspouse.setTypeface(Typeface.DEFAULT_BOLD);
                oreasonVlspouse.setTextColor(Color.BLACK);
                oreasonVlspouse.setTextSize(12.0f);
                oreasonVlspouse.setPadding(3, 3, 3, 3);
                oreasonVlspouse.setLayoutParams(prm67);

                rowOReasonspouse.addView(oreasonLblspouse);
                rowOReasonspouse.addView(colOspouse);
                rowOReasonspouse.addView(oreasonVlspouse);

                // Rows are appended in this fixed order below the heading. populateDetailTables
                // runs once per onCreateView on freshly inflated tables, so rows from earlier
                // pages do not pile up.
                spouseTable.addView(rowspouse1);
                spouseTable.addView(rowspouse2);
                spouseTable.addView(rowspouse3);
                spouseTable.addView(rowspouse4);
                spouseTable.addView(rowspouse5);
                spouseTable.addView(rowspouse6);
                spouseTable.addView(rowspouse7);
                spouseTable.addView(rowspouse8);
                spouseTable.addView(rowspouse9);
                // For example, a flag of "0" appends the Alasan and Alasan Lain rows after status.
                // "1" appends neither. Any other value also appends neither, even though row eight
                // shows TIDAK BERSEDIA for it.
                boolean flagspouse = listSpouse.get(7).toString().equals("0") ? true : false; //0 klw blm jd true
                if (flagspouse) {
                    spouseTable.addView(rowReasonspouse);
                    spouseTable.addView(rowOReasonspouse);
                }

            }
            // The children section runs only when listChildren is non-empty. The number of
            // children drawn comes from countByNip(userId), not from the list size. With b up to
            // 13 × (count − 1) and offsets up to 11 read, the list needs at least 13 × (count − 1)
            // + 12 entries; for a count of 2 that is 25.
            if(listChildren.size() > 0){
                // userId is the static field set in onCreate and in the adapter constructor. A
                // count of 0 draws nothing even when the list has entries.
                int jumlahAnak  = vaksinChildrenDao.countByNip(userId);
                // Each pass draws one child block: a heading, nine rows, and possibly two reason
                // rows.
                for(int i = 0; i < jumlahAnak; i++) {
                    TextView header = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    // Headings count from 1, so i = 0 shows "Data Anak ke 1".
                    header.setText("Data Anak ke " + (i + 1));
                    header.setTextColor(Color.BLUE);
                    header.setTypeface(Typeface.DEFAULT_BOLD);
                    header.setLayoutParams(params);
                    // The heading goes into the table before this child's rows, so each block
                    // starts with its own title.
                    childrenTable.addView(header);
                    // The rows below follow the spouse pattern, with values read at offset b of
                    // listChildren for this child.
                    TableRow rowChild1 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild1params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild1.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild1.setLayoutParams(rChild1params);
                    TextView nameLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colNameChild = new TextView(getActivity().getApplicationContext());
                    TextView nameVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild1 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    nameLblChild.setText("Nama Anak");
                    nameLblChild.setTextColor(Color.BLACK);
                    nameLblChild.setTextSize(12.0f);
                    nameLblChild.setPadding(3, 3, 3, 3);
                    nameLblChild.setLayoutParams(prmchild1);
                    TableRow.LayoutParams prmchild2 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colNameChild.setText(" : ");
                    colNameChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colNameChild.setTextColor(Color.BLACK);
                    colNameChild.setTextSize(12.0f);
                    colNameChild.setPadding(3, 3, 3, 3);
                    colNameChild.setLayoutParams(prmchild2);
                    // The weighted params let the value fill the row's spare width, as in the
                    // spouse rows.
                    TableRow.LayoutParams prmchild3 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    // For the third child, i = 2 gives b = 26: name at 26, NIK 27, birth date 28,
                    // phone 29, email 30, address 31, nearest office 32, flag 33, reasons 34 and
                    // 35, status 37.
                    int b = 13 * i; // 13 field / baris
                    // Offset 0 is the child's name.
                    nameVlChild.setText(listChildren.get(b + 0).toString());
                    nameVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    nameVlChild.setTextColor(Color.BLACK);
                    nameVlChild.setTextSize(12.0f);
                    nameVlChild.setPadding(3, 3, 3, 3);
                    nameVlChild.setLayoutParams(prmchild3);

                    rowChild1.addView(nameLblChild);
                    rowChild1.addView(colNameChild);
                    rowChild1.addView(nameVlChild);

                    // Second child row, NIK at offset 1.
                    TableRow rowChild2 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild2params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild2.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild2.setLayoutParams(rChild2params);
                    TextView nikLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colNikChild = new TextView(getActivity().getApplicationContext());
                    TextView nikVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild4 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    nikLblChild.setText("NIK");
                    nikLblChild.setTextColor(Color.BLACK);
                    nikLblChild.setTextSize(12.0f);
                    nikLblChild.setPadding(3, 3, 3, 3);
                    nikLblChild.setLayoutParams(prmchild4);
                    TableRow.LayoutParams prmchild5 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colNikChild.setText(" : ");
                    colNikChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colNikChild.setTextColor(Color.BLACK);
                    colNikChild.setTextSize(12.0f);
                    colNikChild.setPadding(3, 3, 3, 3);
                    colNikChild.setLayoutParams(prmchild5);
                    TableRow.LayoutParams prmchild6 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    // Offset 1 is the NIK value.
                    nikVlChild.setText(listChildren.get(b + 1).toString());
                    nikVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    nikVlChild.setTextColor(Color.BLACK);
                    nikVlChild.setTextSize(12.0f);
                    nikVlChild.setPadding(3, 3, 3, 3);
                    nikVlChild.setLayoutParams(prmchild6);

                    rowChild2.addView(nikLblChild);
                    rowChild2.addView(colNikChild);
                    rowChild2.addView(nikVlChild);

                    // Third child row, birth date at offset 2.
                    TableRow rowChild3 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild3params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild3.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild3.setLayoutParams(rChild3params);
                    TextView tlahirLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colTlahirChild = new TextView(getActivity().getApplicationContext());
                    TextView tlahirVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild7 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    tlahirLblChild.setText("Tanggal Lahir");
                    tlahirLblChild.setTextColor(Color.BLACK);
                    tlahirLblChild.setTextSize(12.0f);
                    tlahirLblChild.setPadding(3, 3, 3, 3);
                    tlahirLblChild.setLayoutParams(prmchild7);
                    TableRow.LayoutParams prmchild8 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colTlahirChild.setText(" : ");
                    colTlahirChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colTlahirChild.setTextColor(Color.BLACK);
                    colTlahirChild.setTextSize(12.0f);
                    colTlahirChild.setPadding(3, 3, 3, 3);
                    colTlahirChild.setLayoutParams(prmchild8);
                    TableRow.LayoutParams prmchild9 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    // Offset 2 is the birth date value.
                    tlahirVlChild.setText(listChildren.get(b + 2).toString());
                    tlahirVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    tlahirVlChild.setTextColor(Color.BLACK);
                    tlahirVlChild.setTextSize(12.0f);
                    tlahirVlChild.setPadding(3, 3, 3, 3);
                    tlahirVlChild.setLayoutParams(prmchild9);

                    rowChild3.addView(tlahirLblChild);
                    rowChild3.addView(colTlahirChild);
                    rowChild3.addView(tlahirVlChild);

                    // Fourth child row, phone at offset 3.
                    TableRow rowChild4 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild4params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild4.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild4.setLayoutParams(rChild4params);
                    TextView hpLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colHpChild = new TextView(getActivity().getApplicationContext());
                    TextView hpVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild10 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    hpLblChild.setText("No HP");
                    hpLblChild.setTextColor(Color.BLACK);
                    hpLblChild.setTextSize(12.0f);
                    hpLblChild.setPadding(3, 3, 3, 3);
                    hpLblChild.setLayoutParams(prmchild10);
                    TableRow.LayoutParams prmchild11 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colHpChild.setText(" : ");
                    colHpChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colHpChild.setTextColor(Color.BLACK);
                    colHpChild.setTextSize(12.0f);
                    colHpChild.setPadding(3, 3, 3, 3);
                    colHpChild.setLayoutParams(prmchild11);
                    TableRow.LayoutParams prmchild12 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    // Offset 3 is the phone value, the last with weighted params before the reason
                    // rows.
                    hpVlChild.setText(listChildren.get(b + 3).toString());
                    hpVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    hpVlChild.setTextColor(Color.BLACK);
                    hpVlChild.setTextSize(12.0f);
                    hpVlChild.setPadding(3, 3, 3, 3);
                    hpVlChild.setLayoutParams(prmchild12);

                    rowChild4.addView(hpLblChild);
                    rowChild4.addView(colHpChild);
                    rowChild4.addView(hpVlChild);

                    // Fifth child row, email at offset 4, with unweighted params from here through
                    // status.
                    TableRow rowChild5 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild5params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild5.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild5.setLayoutParams(rChild5params);
                    TextView emailLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colEmailChild = new TextView(getActivity().getApplicationContext());
                    TextView emailVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild13 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    emailLblChild.setText("Personal Email");
                    emailLblChild.setTextColor(Color.BLACK);
                    emailLblChild.setTextSize(12.0f);
                    emailLblChild.setPadding(3, 3, 3, 3);
                    emailLblChild.setLayoutParams(prmchild13);
                    TableRow.LayoutParams prmchild14 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colEmailChild.setText(" : ");
                    colEmailChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colEmailChild.setTextColor(Color.BLACK);
                    colEmailChild.setTextSize(12.0f);
                    colEmailChild.setPadding(3, 3, 3, 3);
                    colEmailChild.setLayoutParams(prmchild14);
                    TableRow.LayoutParams prmchild15 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    // Offset 4 is the email value.
                    emailVlChild.setText(listChildren.get(b + 4).toString());
                    emailVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    emailVlChild.setTextColor(Color.BLACK);
                    emailVlChild.setTextSize(12.0f);
                    emailVlChild.setPadding(3, 3, 3, 3);
                    emailVlChild.setLayoutParams(prmchild15);

                    rowChild5.addView(emailLblChild);
                    rowChild5.addView(colEmailChild);
                    rowChild5.addView(emailVlChild);

                    // Sixth child row, address at offset 5.
                    TableRow rowChild6 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild6params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild6.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild6.setLayoutParams(rChild6params);
                    TextView almtLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colAlmtChild = new TextView(getActivity().getApplicationContext());
                    TextView almtVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild16 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    almtLblChild.setText("Alamat");
                    almtLblChild.setTextColor(Color.BLACK);
                    almtLblChild.setTextSize(12.0f);
                    almtLblChild.setPadding(3, 3, 3, 3);
                    almtLblChild.setLayoutParams(prmchild16);
                    TableRow.LayoutParams prmchild17 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colAlmtChild.setText(" : ");
                    colAlmtChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colAlmtChild.setTextColor(Color.BLACK);
                    colAlmtChild.setTextSize(12.0f);
                    colAlmtChild.setPadding(3, 3, 3, 3);
                    colAlmtChild.setLayoutParams(prmchild17);
                    TableRow.LayoutParams prmchild18 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    // Offset 5 is the address value.
                    almtVlChild.setText(listChildren.get(b + 5).toString());
                    almtVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    almtVlChild.setTextColor(Color.BLACK);
                    almtVlChild.setTextSize(12.0f);
                    almtVlChild.setPadding(3, 3, 3, 3);
                    almtVlChild.setLayoutParams(prmchild18);

                    rowChild6.addView(almtLblChild);
                    rowChild6.addView(colAlmtChild);
                    rowChild6.addView(almtVlChild);

                    // Seventh child row, nearest office at offset 6.
                    TableRow rowChild7 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild7params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild7.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild7.setLayoutParams(rChild7params);
                    TextView neareOffeLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colNeareOffeChild = new TextView(getActivity().getApplicationContext());
                    TextView neareOffeVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild19 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    neareOffeLblChild.setText("Lokasi Kantor Cabang Terdekat");
                    neareOffeLblChild.setTextColor(Color.BLACK);
                    neareOffeLblChild.setTextSize(12.0f);
                    neareOffeLblChild.setPadding(3, 3, 3, 3);
                    neareOffeLblChild.setLayoutParams(prmchild19);
                    TableRow.LayoutParams prmchild20 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colNeareOffeChild.setText(" : ");
                    colNeareOffeChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colNeareOffeChild.setTextColor(Color.BLACK);
                    colNeareOffeChild.setTextSize(12.0f);
                    colNeareOffeChild.setPadding(3, 3, 3, 3);
                    colNeareOffeChild.setLayoutParams(prmchild20);
                    TableRow.LayoutParams prmchild21 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    // Offset 6 is the nearest office value.
                    neareOffeVlChild.setText(listChildren.get(b + 6).toString());
                    neareOffeVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    neareOffeVlChild.setTextColor(Color.BLACK);
                    neareOffeVlChild.setTextSize(12.0f);
                    neareOffeVlChild.setPadding(3, 3, 3, 3);
                    neareOffeVlChild.setLayoutParams(prmchild21);

                    rowChild7.addView(neareOffeLblChild);
                    rowChild7.addView(colNeareOffeChild);
                    rowChild7.addView(neareOffeVlChild);

                    // Eighth child row, the availability flag at offset 7.
                    TableRow rowChild8 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild8params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild8.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild8.setLayoutParams(rChild8params);
                    TextView vacDescLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colVacDescChild = new TextView(getActivity().getApplicationContext());
                    TextView vacDescVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild22 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    vacDescLblChild.setText("Keterangan Vaksin");
                    vacDescLblChild.setTextColor(Color.BLACK);
                    vacDescLblChild.setTextSize(12.0f);
                    vacDescLblChild.setPadding(3, 3, 3, 3);
                    vacDescLblChild.setLayoutParams(prmchild22);
                    TableRow.LayoutParams prmchild23 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colVacDescChild.setText(" : ");
                    colVacDescChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colVacDescChild.setTextColor(Color.BLACK);
                    colVacDescChild.setTextSize(12.0f);
                    colVacDescChild.setPadding(3, 3, 3, 3);
                    colVacDescChild.setLayoutParams(prmchild23);
                    TableRow.LayoutParams prmchild24 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    // "1" shows BERSEDIA, and any other value shows TIDAK BERSEDIA. For i = 1 the
                    // flag is read at index 20.
                    vacDescVlChild.setText(listChildren.get(b+7).toString().equals("1") ? "BERSEDIA":"TIDAK BERSEDIA");
                    vacDescVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    vacDescVlChild.setTextColor(Color.BLACK);
                    vacDescVlChild.setTextSize(12.0f);
                    vacDescVlChild.setPadding(3, 3, 3, 3);
                    vacDescVlChild.setLayoutParams(prmchild24);

                    rowChild8.addView(vacDescLblChild);
                    rowChild8.addView(colVacDescChild);
                    rowChild8.addView(vacDescVlChild);

                    // Ninth child row, marital status.
                    TableRow rowChild9 = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rChild9params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowChild9.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowChild9.setLayoutParams(rChild9params);
                    TextView statNikahLblChild = new TextView(getActivity().getApplicationContext());
                    TextView colStatNikahChild = new TextView(getActivity().getApplicationContext());
                    TextView statNikahVlChild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prmchild25 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    statNikahLblChild.setText("Status Pernikahan");
                    statNikahLblChild.setTextColor(Color.BLACK);
                    statNikahLblChild.setTextSize(12.0f);
                    statNikahLblChild.setPadding(3, 3, 3, 3);
                    statNikahLblChild.setLayoutParams(prmchild25);
                    TableRow.LayoutParams prmchild26 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colStatNikahChild.setText(" : ");
                    colStatNikahChild.setTypeface(Typeface.DEFAULT_BOLD);
                    colStatNikahChild.setTextColor(Color.BLACK);
                    colStatNikahChild.setTextSize(12.0f);
                    colStatNikahChild.setPadding(3, 3, 3, 3);
                    colStatNikahChild.setLayoutParams(prmchild26);
                    TableRow.LayoutParams prmchild27 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    // Offset 11 is the status value; for i = 0 that is index 11, for i = 1 index
                    // 24.
                    statNikahVlChild.setText(listChildren.get(b + 11).toString());
                    statNikahVlChild.setTypeface(Typeface.DEFAULT_BOLD);
                    statNikahVlChild.setTextColor(Color.BLACK);
                    statNikahVlChild.setTextSize(12.0f);
                    statNikahVlChild.setPadding(3, 3, 3, 3);
                    statNikahVlChild.setLayoutParams(prmchild27);

                    rowChild9.addView(statNikahLblChild);
                    rowChild9.addView(colStatNikahChild);
                    rowChild9.addView(statNikahVlChild);


                    // reason
                    TableRow rowReasonchild = new TableRow(getActivity().getApplicationContext());
                    // This child's reason rows are built on every pass and added only if its own
                    // flag is "0".
                    TableRow.LayoutParams rReasonchildparams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowReasonchild.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowReasonchild.setLayoutParams(rReasonchildparams);
                    TextView reasonLblchild = new TextView(getActivity().getApplicationContext());
                    TextView colRchild = new TextView(getActivity().getApplicationContext());
                    TextView reasonVlchild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prm72 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    reasonLblchild.setText("Alasan");
                    reasonLblchild.setTextColor(Color.BLACK);
                    reasonLblchild.setTextSize(12.0f);
                    reasonLblchild.setPadding(3, 3, 3, 3);
                    reasonLblchild.setLayoutParams(prm72);
                    TableRow.LayoutParams prm73 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colRchild.setText(" : ");
                    colRchild.setTypeface(Typeface.DEFAULT_BOLD);
                    colRchild.setTextColor(Color.BLACK);
                    colRchild.setTextSize(12.0f);
                    colRchild.setPadding(3, 3, 3, 3);
                    colRchild.setLayoutParams(prm73);
                    TableRow.LayoutParams prm74 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    // Offset 8 is this child's reason value.
                    reasonVlchild.setText(listChildren.get(b + 8).toString());
                    reasonVlchild.setTypeface(Typeface.DEFAULT_BOLD);
                    reasonVlchild.setTextColor(Color.BLACK);
                    reasonVlchild.setTextSize(12.0f);
                    reasonVlchild.setPadding(3, 3, 3, 3);
                    reasonVlchild.setLayoutParams(prm74);

                    rowReasonchild.addView(reasonLblchild);
                    rowReasonchild.addView(colRchild);
                    rowReasonchild.addView(reasonVlchild);
                    // other reason
                    TableRow rowOReasonchild = new TableRow(getActivity().getApplicationContext());
                    TableRow.LayoutParams rOReasonchildparams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    rowOReasonchild.setBackground(getResources().getDrawable(R.drawable.border_content_table));
                    rowOReasonchild.setLayoutParams(rOReasonchildparams);
                    TextView oreasonLblchild = new TextView(getActivity().getApplicationContext());
                    TextView colOchild = new TextView(getActivity().getApplicationContext());
                    TextView oreasonVlchild = new TextView(getActivity().getApplicationContext());
                    TableRow.LayoutParams prm75 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    oreasonLblchild.setText("Alasan Lain");
                    oreasonLblchild.setTextColor(Color.BLACK);
                    oreasonLblchild.setTextSize(12.0f);
                    oreasonLblchild.setPadding(3, 3, 3, 3);
                    oreasonLblchild.setLayoutParams(prm75);
                    TableRow.LayoutParams prm76 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    colOchild.setText(" : ");
                    colOchild.setTypeface(Typeface.DEFAULT_BOLD);
                    colOchild.setTextColor(Color.BLACK);
                    colOchild.setTextSize(12.0f);
                    colOchild.setPadding(3, 3, 3, 3);
                    colOchild.setLayoutParams(prm76);
                    TableRow.LayoutParams prm77 = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    // Offset 9 is this child's other-reason value.
                    oreasonVlchild.setText(listChildren.get(b + 9).toString());
                    oreasonVlchild.setTypeface(Typeface.DEFAULT_BOLD);
                    oreasonVlchild.setTextColor(Color.BLACK);
                    oreasonVlchild.setTextSize(12.0f);
                    oreasonVlchild.setPadding(3, 3, 3, 3);
                    oreasonVlchild.setLayoutParams(prm77);

                    rowOReasonchild.addView(oreasonLblchild);
                    rowOReasonchild.addView(colOchild);
                    rowOReasonchild.addView(oreasonVlchild);

                    // Appended after this child's heading, so blocks appear in loop order, one
                    // child after another.
                    childrenTable.addView(rowChild1);
                    childrenTable.addView(rowChild2);
                    childrenTable.addView(rowChild3);
                    childrenTable.addView(rowChild4);
                    childrenTable.addView(rowChild5);
                    childrenTable.addView(rowChild6);
                    childrenTable.addView(rowChild7);
                    childrenTable.addView(rowChild8);
                    childrenTable.addView(rowChild9);

                    // The same rule as for the spouse: "0" appends both reason rows after status,
                    // and any other value appends neither. Each child is checked on its own flag
                    // at b + 7.
                    boolean flag = listChildren.get(b + 7).toString().equals("0") ? true : false; //0 klw blm jd true
                    if (flag) {
                        childrenTable.addView(rowReasonchild);
                        childrenTable.addView(rowOReasonchild);
                    }
                }
            }
        }
        // Opens the message location in a map app
        private class MapClickListener implements View.OnClickListener {
            /**
             * The only state kept. The message itself is fetched again from the static list when
             * the button is tapped.
             */
            int position;
            public MapClickListener (int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                // Read when the button is tapped, by position, from the list the adapter loaded.
                double latitude = inboxMessages.get(position).getLatitude();
                double longitude = inboxMessages.get(position).getLongitude();
                String airName = inboxMessages.get(position).getSenderName();
                String geoPlus = "geo:" + latitude + "," + longitude;
                // Builds a geo URI centred on the point, with a query label and zoom 16. For
                // example, -6.2, 106.8 and sender "Site A" give
                // geo:-6.2,106.8?q=-6.2%2C106.8(Site%20A)&z=16, because Uri.encode escapes the
                // comma and space but leaves the parentheses.
                String geoURI = geoPlus + "?q=" + Uri.encode(latitude + "," + longitude + "(" + airName +")") + "&z=16";

                Uri geoLocation = Uri.parse(geoURI);
                Intent theMap = new Intent (Intent.ACTION_VIEW, geoLocation);
                // If no installed app handles geo URIs, startActivity throws
                // ActivityNotFoundException, which is not caught here.
                startActivity(theMap);
            }
        }
    }
}
