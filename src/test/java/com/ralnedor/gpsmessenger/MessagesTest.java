/*
 * Drives the app's inbox, sent items, report screen, push handling and background sync under
 * Robolectric, with server data read and written through `server.store`. Each test signs a user
 * in, builds an activity or the FCM listener service, and waits with `waitFor` for work that
 * finishes off the main thread. It then checks the screen, the server rows and the local DAOs
 * together. Local tables are emptied before every test, and the main looper is idled after clicks
 * because dialog and list callbacks are posted rather than run at once. Reflection reaches private
 * listener fields of SwipeRefreshLayout and AbsListView, so pull-to-refresh and the multi-choice
 * selection bar can be driven without gestures.
 */
package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.database.AddressBookDao;
import com.ralnedor.gpsmessenger.database.ErpNotificationDao;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.InboxMessage;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.RecipientDao;
import com.ralnedor.gpsmessenger.database.SendItemDao;
import com.ralnedor.gpsmessenger.database.SyncInfoDao;
import com.ralnedor.gpsmessenger.database.VaksinEmployeeDao;
import com.ralnedor.gpsmessenger.database.VaksinHeaderDao;
import com.ralnedor.gpsmessenger.gcm.MyFcmListenerService;
import com.ralnedor.gpsmessenger.location.AttendanceFragment;
import com.ralnedor.gpsmessenger.location.LocationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/**
 * `server`, `signIn`, `waitFor` and `host` are not declared here and come from the base class.
 * Each `waitFor` call takes a label and the condition the test needs before it goes on. Some tests
 * add server rows with `message(...)` before signing in, so the server already has them when the
 * screen first loads.
 */
public class MessagesTest extends StandInTestBase {
    /**
     * The tests treat this timestamp as "not set yet". Delivery and read reports are detected by a
     * tDelivered or tRead column moving away from it, and an unread message keeps tRead equal to
     * it.
     */
    private static final String ZERO = "0000-00-00 00:00:00";

    /**
     * Empties the local inbox, sent items, recipients, address book, message types and sync info,
     * so rows stored by one test cannot show up in the next.
     * inboxOpenedWithNoStoredMessagesShowsTheServerInbox depends on the inbox starting empty.
     */
    @Before
    public void clearLocalState() {
        Context context = AppController.getInstance();
        InboxDao.clearInbox(context);
        SendItemDao.deleteAll(context);
        RecipientDao.clearRecipients(context);
        AddressBookDao.clearAll(context);
        MessageTypeDao.clearMessageTypes(context);
        SyncInfoDao.deleteAll(context);
    }

    /**
     * Counts message rows only. A ListView with footers wraps its adapter, so getCount includes
     * the footer: with 20 messages and one footer the adapter reports 21 and this returns 20.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Asks the adapter for a fresh row view with no view to recycle, so any position can be read
     * even when it is not laid out on screen.
     */
    private static TextView cell(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Dialog buttons deliver their click through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without the idle, the button's listener would not yet have run when the caller makes its
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In these tests, unread rows are the bold ones. A null typeface counts as not bold, and only
     * the plain BOLD style matches, not BOLD_ITALIC.
     */
    private static boolean bold(TextView view) {
        return view.getTypeface() != null && view.getTypeface().getStyle() == Typeface.BOLD;
    }

    /**
     * Calls the refresh listener stored in SwipeRefreshLayout's private mListener field, which is
     * what a swipe gesture would reach. It then runs the main looper's posted and delayed work for
     * up to three seconds of simulated time.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Returns the action mode that AbsListView keeps in its private mChoiceActionMode field. In
     * the modal multi-choice mode it is started when the first row is checked, and it is null
     * while no selection bar is active.
     */
    private static ActionMode mode(ListView list) throws Exception {
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(list);
    }

    /** Selects the rows in the list's selection bar and taps the action, then confirms. */
    private static void act(ListView list, int action, int... positions) throws Exception {
        // Checking the first row opens the selection bar; later positions are added to the same
        // selection.
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        // mMultiChoiceModeCallback is the framework's wrapper around the listener the list was
        // given. Calling onActionItemClicked on it runs the screen's own handler for the action
        // id, as a tap on the bar would.
        Field callback = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        callback.setAccessible(true);
        ((AbsListView.MultiChoiceModeListener) callback.get(list)).onActionItemClicked(mode(list), new RoboMenuItem(action));
        // The action shows a confirmation dialog, and its positive button sends the request.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the date in the "download by date" picker and confirms the "Done" dialog. */
    private static void downloadFrom(AppCompatActivity activity, int year, int month, int day) {
        // On this screen the menu_send_items item opens the date picker that starts the download.
        shadowOf(activity).clickMenuItem(R.id.menu_send_items);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so a month of 10 selects the eleventh month of
        // the year.
        picker.updateDate(year, month, day);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        // Right after the click the picker is itself the latest dialog. The wait therefore also
        // requires a different dialog titled "Retrieve Data", which appears once the download has
        // finished.
        waitFor("the download", () -> ShadowAlertDialog.getLatestAlertDialog() != picker
                && "Retrieve Data".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Closes the result dialog with its neutral button before the caller goes on.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
    }

    /** Opens the sent items from the main screen's drawer (the inbox it opens on syncs the message types). */
    private ListView sentItems(String nip) throws Exception {
        signIn(nip);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The inbox shown first syncs 11 message types. Waiting for all 11 means that sync is done
        // before the sent items open.
        waitFor("the message types", () -> new MessageTypeDao(main).getAll().size() == 11);
        ((ListView) main.findViewById(R.id.nav_list)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Both sections show their rows in a view with the id theListView, so the lookup is made
        // only after the switch has run on the looper.
        return main.findViewById(R.id.theListView);
    }

    /**
     * Clones the server's message 1 through a string round trip, so the template row itself is not
     * changed. It then sets the id, iRef (200 + id, so message 105 gets 305), recipient, sender,
     * the sender's name from the users table, the text "Message <id>" and the creation time. The
     * same object is added to the messages table and returned, and tests later read and change it
     * as the stored row.
     */
    private JSONObject message(int id, String to, String from, String time) throws Exception {
        JSONObject row = new JSONObject(server.store.find("messages", "ID", "1").toString())
                .put("ID", id).put("iRef", 200 + id).put("nip", to).put("SenderID", from)
                .put("SenderName", server.store.find("users", "nip", from).getString("name"))
                .put("vMessage", "Message " + id).put("tCreated", time);
        server.store.table("messages").put(row);
        return row;
    }

    /** The main screen after sign-in, which opens on the inbox. */
    private ListView inbox(String nip) throws Exception {
        signIn(nip);
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, including the inbox's first load.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.theListView);
    }

    @Test
    public void inboxPullToRefreshShowsTheServerInboxAndReportsItDelivered() throws Exception {
        // User 1002 has three messages on the server.
        ListView list = inbox("1002");
        pull(((AppCompatActivity) list.getContext()).findViewById(R.id.swipe));
        waitFor("the inbox", () -> rows(list) == 3);
        assertEquals("Budi Santoso", cell(list, 0, R.id.sender_TextView).getText().toString());
        // Row 0 is still unread, so it is bold; row 1 is not.
        assertTrue(bold(cell(list, 0, R.id.sender_TextView)));
        assertFalse(bold(cell(list, 1, R.id.sender_TextView)));
        // Loading the inbox reports delivery for message 1 but must not mark it read, so tRead
        // stays unset.
        waitFor("the delivery report", () -> !ZERO.equals(server.store.find("messages", "ID", "1").optString("tDelivered")));
        assertEquals(ZERO, server.store.find("messages", "ID", "1").getString("tRead"));
    }

    @Test
    public void inboxDownloadsByDateAndPagesThroughTheStoredRows() throws Exception {
        // Adds 22 messages from 1003 to 1002. The day is 1 + i % 10, so i = 0 gives day 1, i = 9
        // gives day 10 and i = 10 wraps back to day 1.
        for (int i = 0; i < 22; i++) {
            message(100 + i, "1002", "1003", String.format("2026-12-%02d 09:00:00", 1 + i % 10));
        }
        ListView list = inbox("1002");
        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        pull(activity.findViewById(R.id.swipe));
        // The pull shows one page of 20 rows, although the server holds 25 for this user (the
        // three existing plus the 22 added).
        waitFor("the first server page", () -> rows(list) == 20);
        downloadFrom(activity, 2026, 10, 1);
        // Storing the downloaded rows does not grow the list past the page already shown.
        assertEquals(20, rows(list));
        // Selecting the last row scrolls to it, which loads the next page: the remaining 5 rows
        // make 25.
        list.setSelection(rows(list) - 1);
        waitFor("the second page", () -> rows(list) == 25);
    }

    @Test
    public void inboxSortsByNameAndFiltersBySenderAndScrollsToTheEndWithoutRepeats() throws Exception {
        for (int i = 0; i < 22; i++) {
            message(100 + i, "1002", "1003", String.format("2026-12-%02d 09:00:00", 1 + i % 10));
        }
        ListView list = inbox("1002");
        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        pull(activity.findViewById(R.id.swipe));
        waitFor("the inbox", () -> rows(list) == 20);
        downloadFrom(activity, 2026, 10, 1);
        // Sort choice 1 orders the rows by sender name.
        activity.findViewById(R.id.call_sort_Button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Agus Wijaya", cell(list, 0, R.id.sender_TextView).getText().toString());
        activity.findViewById(R.id.call_filter_Button).performClick();
        // The filter dialog's view is an EditText. The lower-case text still matches the sender,
        // so the match ignores case.
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(filter).getView()).setText("agus");
        click(filter, DialogInterface.BUTTON_POSITIVE);
        // The filtered list holds 23 rows, more than the page of 20 shown before, so the filter
        // covers all stored rows. Row 22, the last, still belongs to the filtered sender.
        assertEquals(23, rows(list));
        assertEquals("Agus Wijaya", cell(list, 22, R.id.sender_TextView).getText().toString());
        // Scrolling to the end of the filtered list must not load a page again: the count stays
        // 23, with no repeated rows.
        list.setSelection(rows(list) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, rows(list));
    }

    @Test
    public void inboxReenteredUnderASortOpensTheTappedMessage() throws Exception {
        ListView list = inbox("1002");
        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        pull(activity.findViewById(R.id.swipe));
        waitFor("the inbox", () -> rows(list) == 3);
        // Sorts by sender name, as in the previous test.
        activity.findViewById(R.id.call_sort_Button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView sections = activity.findViewById(R.id.nav_list);
        // Leaves for the sent items and comes back, which builds the inbox again.
        sections.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        sections.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ListView inbox = activity.findViewById(R.id.theListView);
        // The rebuilt inbox keeps the name sort, so row 0 shows the same first sender as before
        // leaving.
        assertEquals("Agus Wijaya", cell(inbox, 0, R.id.sender_TextView).getText().toString());
        inbox.performItemClick(null, 0, 0);
        // Robolectric records the started intent instead of launching it, so the pager is built
        // from that intent by hand.
        InboxInfoActivity pager = Robolectric.buildActivity(InboxInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem returns the fragment for the current page. Its message text shows that
        // the pager opened on the row that was tapped in the sorted list.
        android.view.View page = ((Fragment) pager.pagerAdapter.instantiateItem(pager.viewPager, pager.viewPager.getCurrentItem())).getView();
        assertEquals("Sick, resting at home", text(page, R.id.message_TextView));
    }

    @Test
    public void inboxDeletesAndMarksReadTheSelectedRowsOnTheServer() throws Exception {
        ListView list = inbox("1002");
        pull(((AppCompatActivity) list.getContext()).findViewById(R.id.swipe));
        waitFor("the inbox", () -> rows(list) == 3);
        // Rows 0 and 1 are selected, but only row 0 is unread, and the reply reports one updated
        // message.
        act(list, R.id.mark_read, 0, 1);
        waitFor("the reply", () -> "1 message(s) updated".equals(ShadowToast.getTextOfLatestToast()));
        // Marking read sets tRead on the server and clears the bold style, while the row stays in
        // the list.
        assertNotEquals(ZERO, server.store.find("messages", "ID", "1").getString("tRead"));
        assertFalse(bold(cell(list, 0, R.id.sender_TextView)));
        assertEquals(3, rows(list));

        // A selection the user backs out of is not deleted with the next one.
        list.setItemChecked(0, true);
        // Finishing the action mode clears the checked row, so the delete below covers only row 2.
        mode(list).finish();
        act(list, R.id.delete, 2);
        waitFor("the reply", () -> "1 message(s) deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(list));
        // Row 2 is message 5, which is flagged deleted on the server. Message 1, backed out of
        // above, is not.
        assertEquals(1, server.store.find("messages", "ID", "5").getInt("deleted"));
        assertEquals(0, server.store.find("messages", "ID", "1").getInt("deleted"));
        // The local inbox drops the deleted row too, leaving two.
        assertEquals(2, new InboxDao(list.getContext()).getInboxForRecipient("1002", "DESC", "0", "").size());
    }

    @Test
    public void openingAMessageAndPagingToAnUnreadOneMarksThemReadOnTheServer() throws Exception {
        // Message 6 stays unread. Its JSON object is the server row, so its tRead can be watched
        // below.
        JSONObject unread = message(6, "1002", "1001", "2026-12-13 10:00:00");
        // Message 7 is given message type 21.
        message(7, "1002", "1001", "2026-12-11 10:00:00").put("iMsgType", 21);
        ListView list = inbox("1002");
        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        // The pages below show type names, so the test waits for the 11 types first.
        waitFor("the message types", () -> new MessageTypeDao(activity).getAll().size() == 11);
        // Month 11 is the twelfth month, so the download includes messages 6 and 7.
        downloadFrom(activity, 2026, 11, 1);
        // Tapping row 0 opens message 1 and reports it read on the server.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        waitFor("the read report", () -> !ZERO.equals(server.store.find("messages", "ID", "1").optString("tRead")));

        InboxInfoActivity pager = Robolectric.buildActivity(InboxInfoActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 shows the type name and the address, followed by its coordinates in brackets.
        android.view.View page = ((Fragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 0)).getView();
        assertEquals("TEAM ALERT", text(page, R.id.msg_type_TextView));
        assertEquals("Jakarta office (-6.2088, 106.8456)", text(page, R.id.address_TextView));
        page = ((Fragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 1)).getView();
        assertEquals("SICK LEAVE", text(page, R.id.msg_type_TextView));
        // Page 1 shows received and read times and a day count of 2.
        assertEquals("2026-12-14 07:31:00", text(page, R.id.received_TextView));
        assertEquals("2026-12-14 09:00:00", text(page, R.id.read_TextView));
        assertEquals("2", text(page, R.id.days_TextView2));

        // Paging to item 2 opens message 6, which was unread, and reports it read on the server.
        pager.viewPager.setCurrentItem(2);
        waitFor("the read report", () -> !ZERO.equals(unread.optString("tRead")));
        // The local read time reads back through getDelivered, as
        // storedMessageReadsBackAsWrittenAndReadMarksIt also shows.
        assertNotEquals(ZERO, new InboxDao(pager).getInboxById(6).getDelivered());

        // A vaccination message shows the answers of the vaccination form instead of the message.
        new VaksinHeaderDao(pager).insertHeader("1002");
        // The header and employee rows for 1002 are stored before paging to item 4, so they are
        // there when that page is shown.
        new VaksinEmployeeDao(pager).insert("1", "Siti Aminah", "IT", "Jakarta", "3171", "1990-01-01", "0812",
                "siti@mail.example", "Jl. A", "Jakarta", "1", "", "", "Registered", "");
        pager.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        page = ((Fragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 4)).getView();
        assertEquals("VACCINATION", text(page, R.id.msg_type_TextView));
        // The message detail table is GONE, not just left empty.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.tlinboxdetail).getVisibility());
        assertEquals("1002", text(page, R.id.nip));
        assertEquals("BERSEDIA", text(page, R.id.keteranganvaksin));
    }

    @Test
    public void sentItemsRefreshOpenWithRecipientsAndDelete() throws Exception {
        ListView list = sentItems("1001");
        AppController app = AppController.getInstance();
        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        // Waits for the background address book sync to store contact 1003 before the refresh
        // runs.
        waitFor("the address book", () -> new AddressBookDao(app).getContact("1003") != null);
        pull(activity.findViewById(R.id.outbox_refresh));
        // The refresh ends with a "Refresh Data" dialog, which is closed with its neutral button.
        waitFor("the refresh", () -> "Refresh Data".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        // User 1001 has two sent messages, titled with their type names.
        assertEquals(2, rows(list));
        assertEquals("TEAM ALERT", cell(list, 0, R.id.title_TextView).getText().toString());
        assertEquals("SHARING LOCATION", cell(list, 1, R.id.title_TextView).getText().toString());

        list.performItemClick(null, 1, 1);
        SendItemsInfoActivity pager = Robolectric.buildActivity(SendItemsInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View page = ((Fragment) pager.pagerAdapter.instantiateItem(pager.viewPager, 1)).getView();
        // The recipient appears after a " - " prefix.
        assertEquals(" - Siti Aminah", text(page, R.id.recipients_TextView));

        act(list, R.id.delete, 0);
        waitFor("the reply", () -> "1 message(s) deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list));
        // Deleting a sent item sets sender_deleted on message 3 and leaves deleted at 0, so the
        // recipient's copy stays.
        assertEquals(1, server.store.find("messages", "ID", "3").getInt("sender_deleted"));
        assertEquals(0, server.store.find("messages", "ID", "3").getInt("deleted"));
    }

    @Test
    public void deletingASentItemKeepsTheReceivedMessageThatSharedItsNumber() throws Exception {
        // The next sent message must not be numbered 105 (one above the largest iRef), the id of
        // this received message.
        JSONObject received = message(105, "1002", "1003", "2026-12-17 10:00:00").put("iRef", 102);
        signIn("1002");
        // Opens the sending screen with a message type extra of 0 and sends one message from 1002.
        LocationActivity send = Robolectric.buildActivity(LocationActivity.class, new Intent(AppController.getInstance(),
                LocationActivity.class).putExtra("com.ralnedor.attendancefragment.msgType", 0L)).setup().get();
        send.messageEdit.setText("At the depot");
        send.findViewById(R.id.location_send).performClick();
        // Waits until the server holds the new message's text.
        waitFor("the sent message", () -> server.store.find("messages", "vMessage", "At the depot") != null);

        ListView list = sentItems("1002");
        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        // The sending leaves a dialog open. Remembering it lets the wait below spot the new dialog
        // the refresh shows.
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        pull(activity.findViewById(R.id.outbox_refresh));
        waitFor("the refresh", () -> ShadowAlertDialog.getLatestAlertDialog() != sent);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, rows(list));
        act(list, R.id.delete, 0);
        waitFor("the reply", () -> "1 message(s) deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Kept so that the next wait can tell the second refresh's dialog from this one.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        pull(activity.findViewById(R.id.outbox_refresh));
        waitFor("the refresh", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, rows(list));
        // Only the sent item went away; the received row keeps deleted at 0.
        assertEquals(0, received.getInt("deleted"));
    }

    /**
     * The AppState lists are static, so they are reset before the main screen is built. The wait
     * then sees only what that screen loaded: 2 employees, 2 areas and 11 message types, which the
     * report screen reads when it is built.
     */
    private ReportActivity report(String nip) throws Exception {
        signIn(nip);
        AppState.upperEmployeeList = new ArrayList<>();
        AppState.upperAreaList = new ArrayList<>();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the main screen's loads", () -> AppState.upperEmployeeList.size() == 2 && AppState.upperAreaList.size() == 2
                && new MessageTypeDao(AppController.getInstance()).getAll().size() == 11);
        return Robolectric.buildActivity(ReportActivity.class).setup().get();
    }

    @Test
    public void reportSearchPagesAndShowsTheReceiversOfAMessage() throws Exception {
        // Adds 30 messages from 1001 to 1002, on days 1 to 10, repeated.
        for (int i = 0; i < 30; i++) {
            message(100 + i, "1002", "1001", String.format("2026-12-%02d 09:00:00", 1 + i % 10));
        }
        ReportActivity report = report("1001");
        Dialog form = ShadowDialog.getLatestDialog();
        // The employee field starts with the signed-in user, as "name - nip".
        assertEquals("Budi Santoso - 1001", ((TextView) form.findViewById(R.id.report_auto_employee)).getText().toString());
        ((EditText) form.findViewById(R.id.report_edit_sDate)).setText("2026-12-01");
        ((EditText) form.findViewById(R.id.report_edit_eDate)).setText("2026-12-31");
        form.findViewById(R.id.report_btn_search).performClick();
        TableLayout table = report.findViewById(R.id.report_table);
        // Child 0 is not a message row (the first message is tapped at child 1), so 31 children
        // means 30 rows on the first page.
        waitFor("the first page", () -> table.getChildCount() == 31);
        report.findViewById(R.id.report_btn_loadMore).performClick();
        // Load more adds the remaining 2 rows: 32 rows plus the row at index 0 gives 33, and the
        // button is then hidden because nothing is left.
        waitFor("the second page", () -> table.getChildCount() == 33);
        assertEquals(android.view.View.GONE, report.findViewById(R.id.report_btn_loadMore).getVisibility());

        table.getChildAt(1).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1001 | Budi Santoso", ((TextView) detail.findViewById(R.id.txt_view_detail_nip)).getText().toString());
        assertEquals("TMA | TEAM ALERT", ((TextView) detail.findViewById(R.id.txt_view_detail_tipe_pesan)).getText().toString());
        // The detail lists two receivers for the tapped message.
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.linear_view_detail)).getChildCount());
    }

    @Test
    public void reportAreaListsItsEmployeesAfterTheCurrentUser() throws Exception {
        report("1001");
        Dialog form = ShadowDialog.getLatestDialog();
        Spinner areas = form.findViewById(R.id.report_spin_areas);
        assertEquals("Bandung", areas.getItemAtPosition(2));
        // The employee list for the chosen area is rebuilt once the selection has run on the
        // looper.
        areas.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListAdapter employees = ((android.widget.AutoCompleteTextView) form.findViewById(R.id.report_auto_employee)).getAdapter();
        // The area has two employees, and the signed-in user 1001 is listed before 1003.
        assertEquals(2, employees.getCount());
        assertEquals("Budi Santoso - 1001", employees.getItem(0));
        assertEquals("Agus Wijaya - 1003", employees.getItem(1));
    }

    @Test
    public void pushedInboxMessageIsStoredNotifiedAndReportedDelivered() throws Exception {
        signIn("1002");
        // The server row for message 6 is added first, so the delivery report has a row to update.
        JSONObject row = message(6, "1002", "1001", "2026-12-17 10:00:00");
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // The push payload uses its own field names, such as vMessages and iMsg_type, not the
        // server's vMessage and iMsgType columns.
        JSONObject inbox = new JSONObject().put("ID", 6).put("iRef", 206).put("SenderID", "1001").put("SenderName", "Budi Santoso")
                .put("vMessages", "Message 6").put("fLatitude", -6.2).put("fLongitude", 106.8).put("vAddress", "Jakarta office")
                .put("iMsg_type", 3).put("tCreated", "2026-12-17 10:00:00").put("tRead", ZERO).put("iKsk", 0);
        // Notice "2" marks an inbox push.
        service.onMessageReceived(new RemoteMessage.Builder("gpsmsg@fcm").addData("Notice", "2")
                .addData("inbox", inbox.toString()).build());

        // onMessageReceived stores the message before it returns, with delivery still unset
        // locally.
        InboxMessage stored = new InboxDao(service).getInboxById(6);
        assertEquals("Message 6", stored.getMessage());
        assertEquals(3, stored.getMsgType());
        assertEquals(ZERO, stored.getDelivered());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the message ID, and its text is the message text.
        assertEquals("Message 6", shadowOf(notifications).getNotification(6).extras.getString("android.text"));
        // Delivery is reported to the server afterwards, while the read status is left unchanged.
        waitFor("the delivery report", () -> !ZERO.equals(row.optString("tDelivered")));
        assertEquals(ZERO, row.getString("tRead"));
    }

    @Test
    public void unreadablePushedInboxIsFetchedStoredAndReportedDelivered() throws Exception {
        signIn("1001");
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // The inbox payload lacks its closing brace, so it does not parse, and message 4 is
        // fetched from the server instead.
        service.onMessageReceived(new RemoteMessage.Builder("gpsmsg@fcm").addData("Notice", "2")
                .addData("inbox", "{\"ID\": 4").build());
        assertEquals("Flat tyre on the toll road, need help", new InboxDao(service).getInboxById(4).getMessage());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Flat tyre on the toll road, need help", shadowOf(notifications).getNotification(4).extras.getString("android.text"));
        JSONObject row = server.store.find("messages", "ID", "4");
        waitFor("the delivery report", () -> !ZERO.equals(row.optString("tDelivered")));
        assertEquals(ZERO, row.getString("tRead"));
    }

    @Test
    public void pushedErpNoticeIsStoredAndNotifiedAndNewsIsNotified() throws Exception {
        signIn("1001");
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // Notice "3" carries an ERP notification under notif, stored by its inbox_detail_id of
        // 901.
        JSONObject notice = new JSONObject().put("inbox_detail_id", 901).put("istatus_read", 0).put("dread", ZERO)
                .put("vsubject", "Invoice #7 approved").put("tmessage", "Approved").put("sender_nip", "2003")
                .put("sender_name", "Rudi Hartono").put("dcreate", "2026-12-17 10:00:00").put("vmodule", "Finance")
                .put("istatus_received", 0);
        service.onMessageReceived(new RemoteMessage.Builder("gpsmsg@fcm").addData("Notice", "3")
                .addData("InboxID", "901").addData("notif", notice.toString()).build());
        assertEquals("Invoice #7 approved", new ErpNotificationDao(service).findById(901).getSubject());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Its notification uses id 901 and the text "module - subject".
        assertEquals("Finance - Invoice #7 approved", shadowOf(notifications).getNotification(901).extras.getString("android.text"));
        // getDefaultErp becomes 1 after a Notice 3 push and 2 after the Notice 4 push below.
        assertEquals(1, AppController.getInstance().getDefaultErp());

        // Notice "4" is news, notified with id 0 and the news text.
        service.onMessageReceived(new RemoteMessage.Builder("gpsmsg@fcm").addData("Notice", "4")
                .addData("news", "Year end gathering").build());
        assertEquals("Year end gathering", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
        assertEquals(2, AppController.getInstance().getDefaultErp());
    }

    @Test
    public void backgroundSyncAfterSignInStoresWhatTheScreensRead() throws Exception {
        AppController app = AppController.getInstance();
        // Static lists are reset, so the waits see only the loads started by this sign-in.
        AppState.defaultOptions = new ArrayList<>();
        AppState.upperEmployeeList = new ArrayList<>();
        sentItems("1001");
        // getContactsExcept("1001") leaves out the signed-in user, so 2 other contacts are
        // expected.
        waitFor("the address book", () -> new AddressBookDao(app).getContactsExcept("1001").size() == 2);
        waitFor("the default options", () -> AppState.defaultOptions.size() == 2);
        waitFor("the employees", () -> AppState.upperEmployeeList.size() == 2);
        assertEquals("Budi Santoso", new AddressBookDao(app).getContact("1001").getName());
        assertEquals("Yes", AppState.defaultOptions.get(0).getValue());
        // The report form is built from the synced data: a message type at position 8 and an area
        // at position 1.
        Robolectric.buildActivity(ReportActivity.class).setup();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("SICK LEAVE", ((Spinner) form.findViewById(R.id.report_spin_msgType)).getItemAtPosition(8));
        assertEquals("Jakarta", ((Spinner) form.findViewById(R.id.report_spin_areas)).getItemAtPosition(1));
    }

    @Test
    public void storedMessageReadsBackAsWrittenAndReadMarksIt() {
        Context context = AppController.getInstance();
        // The 14 constructor arguments are read back out through getters and passed in the order
        // insertInboxWithDelivery takes them, with the day count given as 3L.
        InboxMessage pushed = new InboxMessage(7, 301, "1002", "1001", "Budi Santoso", "Hello", -6.2, 106.8,
                "Jakarta", 4, "2026-12-17 10:00:00", 3L, ZERO, "2026-12-17 10:01:00");
        InboxDao dao = new InboxDao(context);
        dao.open();
        dao.insertInboxWithDelivery(pushed.getId(), pushed.getMessageId(), pushed.getSendToId(), pushed.getSenderId(),
                pushed.getSenderName(), pushed.getMessage(), pushed.getLatitude(), pushed.getLongitude(), pushed.getAddress(),
                pushed.getMsgType(), pushed.getSent(), pushed.getDayCount(), pushed.getDelivered(), pushed.getRead());
        InboxMessage stored = dao.getInboxById(7);
        assertEquals(301, stored.getMessageId());
        assertEquals(4, stored.getMsgType());
        assertEquals(3, stored.getDayCount());
        assertEquals(ZERO, stored.getDelivered());
        assertEquals("2026-12-17 10:01:00", stored.getRead());
        // updateReadStatus writes the time that getDelivered then returns.
        dao.updateReadStatus(7, "2026-12-17 11:00:00");
        assertEquals("2026-12-17 11:00:00", dao.getInboxById(7).getDelivered());
        // Strings read back at run time (as from the preferences) page as the literals do.
        assertEquals(0, dao.getInboxPage("1002", "DESC", new String("0"), new StringBuilder().toString(), 2).size());
        // The last argument 1 returns the one stored row and 2 returns none. new String and
        // StringBuilder give strings that are equal to the literals but are distinct objects.
        assertEquals(1, dao.getInboxPage("1002", "DESC", new String("0"), new StringBuilder().toString(), 1).size());
    }

    @Test
    public void rejectedDeliveryReportIsRetriedOnceOnTheOtherServer() throws Exception {
        signIn("1002");
        // A one-element array lets the lambda count calls, since captured locals must be
        // effectively final.
        int[] calls = {0};
        // Every delivery report is answered with code 1 and "Message not found".
        server.on("gpsmsg-update-delivered", request -> {
            calls[0]++;
            return standin.StandInServer.reply(1, "Message not found", null);
        });
        AppController app = AppController.getInstance();
        // Reports message 99 as delivered for 1002, at the current time, on the accessible server.
        new OutboxSync().updateDelivered(app.getAccessibleUrl(), true, "1002", "99", app.getCurrentDateTime());
        // Two calls are expected: the first server and one retry on the other.
        waitFor("the retry", () -> calls[0] == 2);
        // Sleeping and then draining gives a late third attempt time to happen; the count must
        // still be 2.
        Thread.sleep(300);
        waitFor("no further retry", () -> true);
        assertEquals(2, calls[0]);
    }

    @Test
    public void inboxOpenedWithNoStoredMessagesShowsTheServerInbox() throws Exception {
        ListView list = inbox("1002");
        // There is no pull here: with the local inbox empty, opening the screen alone loads the
        // three server rows.
        waitFor("the inbox", () -> rows(list) == 3);
        assertEquals("Budi Santoso", cell(list, 0, R.id.sender_TextView).getText().toString());
    }

    @Test
    public void pushWithoutANoticeIsIgnoredAndNotice1SyncsTheMessageTypes() throws Exception {
        signIn("1002");
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // Without a Notice key the push is dropped, even though it carries news.
        service.onMessageReceived(new RemoteMessage.Builder("gpsmsg@fcm").addData("news", "Year end gathering").build());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Notice "1" starts a message type sync, which is checked by count.
        service.onMessageReceived(new RemoteMessage.Builder("gpsmsg@fcm").addData("Notice", "1").build());
        waitFor("the message types", () -> new MessageTypeDao(service).getAll().size() == 11);
    }

    @Test
    public void attendanceOnAnIndonesianPhoneListsTheTypesInIndonesian() throws Exception {
        Locale phone = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally for later tests.
        Locale.setDefault(new Locale("in", "ID"));
        try {
            signIn("1001");
            AppCompatActivity host = host(AttendanceFragment.newInstance());
            RecyclerView list = host.findViewById(R.id.my_recycler_view);
            waitFor("the synced types", () -> list.getAdapter().getItemCount() > 0);
            // A RecyclerView creates child views only once measured and laid out; 480 by 800 gives
            // the rows room.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            ArrayList<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
            }
            // The listed texts are passed as the failure message, so a miss shows what was
            // actually listed.
            assertTrue(shown.toString(), shown.contains("Kunjungan klien"));
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void sentItemsLeftBeforeTheReplyStillStoreTheRefreshAndTheDelete() throws Exception {
        ListView list = sentItems("1001");
        MainActivity main = (MainActivity) list.getContext();
        ListView sections = main.findViewById(R.id.nav_list);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The stand-in answers only once the user has moved on to the inbox.
        synchronized (server.store) {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.outbox_refresh))).onRefresh();
            // Switching to the inbox while holding the store's lock means the refresh reply can
            // only come after the sent items screen is gone.
            sections.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SendItemDao sent = new SendItemDao(main);
        sent.open();
        // The refresh still stores both sent items for 1001 locally, even though its screen was
        // left.
        waitFor("the refresh", () -> sent.getByRecipient("1001").size() == 2);

        sections.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = main.findViewById(R.id.theListView);
        // The reopened list shows the two stored rows.
        assertEquals(2, rows(again));
        synchronized (server.store) {
            // The delete follows the same pattern: it is confirmed, then the screen is left before
            // the server answers.
            act(again, R.id.delete, 0);
            sections.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor("the reply", () -> "1 message(s) deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The late delete reply still removes the row from local storage.
        assertEquals(1, sent.getByRecipient("1001").size());
    }

    @Test
    public void pushedInboxIsKeptWhenItsOutboxReportFails() throws Exception {
        signIn("1001");
        int[] calls = {0};
        server.on("gpsmsg-update-outbox", request -> {
            calls[0]++;
            // The outbox report gets an HTML page instead of JSON.
            return "<html>Service Unavailable</html>";
        });
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        RemoteMessage push = new RemoteMessage.Builder("gpsmsg@fcm").addData("Notice", "2").addData("inbox", "{\"ID\": 4").build();
        service.onMessageReceived(push);
        // After the first push the count is 1. The second push's two calls, to the first server
        // and then the retry, bring it to 3.
        waitFor("the outbox report", () -> calls[0] == 1);
        // Waits a second and drains, so that a late retry of the first report would be counted
        // before the handler is replaced.
        Thread.sleep(1000);
        waitFor("its reply", () -> true);

        // A server error on both servers.
        server.on("gpsmsg-update-outbox", request -> {
            calls[0]++;
            throw new IllegalStateException("database unavailable");
        });
        // The same push again, for message 4.
        service.onMessageReceived(push);
        // That is 1 call from the first push plus 2 now, one per server.
        waitFor("the retry", () -> calls[0] == 3);
        Thread.sleep(1000);
        waitFor("its reply", () -> true);
        // Both failures leave the pushed message stored and notified.
        assertEquals("Flat tyre on the toll road, need help", new InboxDao(service).getInboxById(4).getMessage());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Flat tyre on the toll road, need help", shadowOf(notifications).getNotification(4).extras.getString("android.text"));
    }

    @Test
    public void reportSearchWithADateNotInTheFormSaysTheDatesAreNotValid() throws Exception {
        report("1001");
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.report_edit_sDate)).setText("01/12/2026");
        form.findViewById(R.id.report_btn_search).performClick();
        assertEquals("Start Date and End Date not valid", ShadowToast.getTextOfLatestToast());
        // The form stays open, so the dates can be corrected.
        assertTrue(form.isShowing());
    }
}
