/*
 * Robolectric tests that drive the ERP notification, News, About and What's New sections of the
 * main screen, plus the ERP detail screen and the push service. They check what the user sees, the
 * local ErpNotificationDao rows and the rows the test server stored. Most tests sign a user in,
 * open a section through the drawer with open, then poll with waitFor until replies arrive. List
 * rows are read by building fresh row views from the adapter. Mark-read is driven by calling the
 * list's selection callback directly, reached through reflection.
 */
package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.database.ErpNotificationDao;
import com.ralnedor.gpsmessenger.gcm.MyFcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ErpNewsTest extends StandInTestBase {

    /** Opens the section from the main screen's drawer, as the user does. */
    private AppCompatActivity open(String section) {
        // The section opens inside MainActivity itself, so the activity is returned and later
        // lookups search its whole view tree.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView nav = main.findViewById(R.id.nav_list);
        // The drawer position is the index of the section's text among the adapter items. items
        // ends every entry with a newline, and split drops the trailing empty piece, so indexes
        // match adapter positions; an unknown section gives -1.
        int position = java.util.Arrays.asList(items(nav).split("\n")).indexOf(section);
        nav.performItemClick(null, position, position);
        // The title changing to the section name is the sign that the section has been swapped in.
        waitFor(section, () -> main.getTitle().toString().equals(section));
        return main;
    }

    private static int rows(ListView list) {
        // The adapter also counts footer views such as a load-more row, so these are taken off to
        // leave data rows only.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static TextView cell(ListView list, int position, int id) {
        // A null convert view makes the adapter inflate a new row on each call, so the text read
        // always reflects the adapter's current data rather than a recycled view.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private ListView erpList() throws Exception {
        // User 1001's first ERP page holds ten rows, and the tests below count pages from that
        // size.
        signIn("1001");
        AppCompatActivity activity = open("ERP Notification");
        ListView list = activity.findViewById(R.id.notif_list_notif);
        waitFor("the first page", () -> rows(list) == 10);
        return list;
    }

    @Test
    public void erpListPagesAndFiltersByAppAndDate() throws Exception {
        ListView list = erpList();
        assertEquals("Rudi Hartono (2003)", cell(list, 0, R.id.txt_notif_sender).getText().toString());
        assertEquals("Expense Claim Paid #12", cell(list, 0, R.id.txt_notif_subject).getText().toString());
        // Scrolling on to the footer loads page 2, once.
        list.setSelectionFromTop(rows(list) - 1, 0);
        // A condition that is already true only lets pending main-thread work run, here the scroll
        // handling that asks for the next page.
        waitFor("the scroll", () -> true);
        // Scrolling again while the page request is in flight must not ask a second time.
        list.setSelectionFromTop(rows(list) - 2, 0);
        waitFor("the second page", () -> rows(list) >= 12);
        // The pause and the second wait give any duplicate request time to land, so the exact
        // count of 12 (10 + 2) proves page 2 was added once.
        Thread.sleep(500);
        waitFor("any repeated request", () -> true);
        assertEquals(12, rows(list));
        assertEquals("Leave Request Approved #1", cell(list, 11, R.id.txt_notif_subject).getText().toString());

        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        // The filter dialog's spinner is filled from AppState.erpApps, so the test waits for the
        // four app entries before opening it.
        waitFor("the app list", () -> AppState.erpApps.size() == 4);
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner apps = dialog.findViewById(R.id.erp_edit_apps);
        assertEquals("Procurement", apps.getItemAtPosition(2));
        apps.setSelection(2);
        ((EditText) dialog.findViewById(R.id.erp_edit_sdate)).setText("2026-12-03");
        ((EditText) dialog.findViewById(R.id.erp_edit_edate)).setText("2026-12-08");
        dialog.findViewById(R.id.erp_btn_filter).performClick();
        // The third app and the date range leave two rows, and the title switches to show the
        // filtered mode.
        waitFor("the filtered list", () -> rows(list) == 2);
        assertEquals("Purchase Order Waiting For Approval #8", cell(list, 0, R.id.txt_notif_subject).getText().toString());
        assertEquals("Filter ERP Notification", activity.getTitle().toString());

        // Reset drops the filter, reloads page one with ten rows and restores the normal title.
        shadowOf(activity).clickMenuItem(R.id.menu_reset);
        waitFor("the whole list again", () -> rows(list) == 10);
        assertEquals("ERP Notification", activity.getTitle().toString());
    }

    @Test
    public void markReadSendsTheUnreadSelectionAndNothingToUpdateOtherwise() throws Exception {
        ListView list = erpList();
        // A bold subject marks an unread row.
        assertEquals(Typeface.BOLD, cell(list, 0, R.id.txt_notif_subject).getTypeface().getStyle());
        // Select, back out, then select other rows: only these two are sent.
        list.setItemChecked(5, true);
        // Finishing the action mode ends the row-5 selection before rows 0 and 1 are checked.
        actionMode(list).finish();
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        markRead(list);
        waitFor("the reply", () -> "2 notification(s) marked as read".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the rows shown read", () -> cell(list, 1, R.id.txt_notif_subject).getTypeface() == null
                || cell(list, 1, R.id.txt_notif_subject).getTypeface().getStyle() == Typeface.NORMAL);
        // Row IDs fall by one per row from 512 at row 0, so row 1 is 511 and was sent, while row 5
        // is 507 and stays unread on the server. The local row 512 is updated as well.
        assertEquals(1, server.store.find("erp_notices", "inbox_detail_id", "511").getInt("istatus_read"));
        assertEquals(0, server.store.find("erp_notices", "inbox_detail_id", "507").getInt("istatus_read"));
        assertEquals(1, new ErpNotificationDao(list.getContext()).findById(512).getRead());

        // Row 9 alone is expected to give the no-update toast, which is read right after markRead
        // with no wait.
        list.setItemChecked(9, true);
        markRead(list);
        assertEquals("Nothing to update", ShadowToast.getTextOfLatestToast());
    }

    private static AbsListView.MultiChoiceModeListener modeListener(ListView list) throws Exception {
        // Reads a private AbsListView field by name; if the platform had no field of that name,
        // getDeclaredField would throw NoSuchFieldException.
        Field field = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        field.setAccessible(true);
        return (AbsListView.MultiChoiceModeListener) field.get(list);
    }

    private static ActionMode actionMode(ListView list) throws Exception {
        // The list's current contextual action mode, also taken from a private AbsListView field.
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(list);
    }

    /** Taps "mark read" in the selection bar and confirms. */
    private static void markRead(ListView list) throws Exception {
        // The listener is called directly with a fake menu item instead of tapping a toolbar view.
        modeListener(list).onActionItemClicked(actionMode(list), new RoboMenuItem(R.id.mark_read));
        // The action must open a confirmation dialog. Pressing its positive button sends the
        // request, and idling the main looper runs the queued UI work.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingANoticeOpensItsDetailWhichMarksItRead() throws Exception {
        ListView list = erpList();
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf((AppCompatActivity) list.getContext()).getNextStartedActivity();
        // The row's ID travels as a long extra named erpID, and the detail activity is then built
        // from that same intent.
        assertEquals(512L, intent.getLongExtra("erpID", 0));
        DetailErpActivity detail = Robolectric.buildActivity(DetailErpActivity.class, intent).setup().get();
        assertEquals("Expense Claim Paid #12", ((TextView) detail.findViewById(R.id.detail_erp_subject)).getText().toString());
        assertEquals("Details of expense claim paid number 12.", ((TextView) detail.findViewById(R.id.detail_erp_message)).getText().toString());
        assertEquals("Rudi Hartono (2003)", ((TextView) detail.findViewById(R.id.detail_erp_sender)).getText().toString());
        // Opening the detail marks the notice read both in the local table and on the server.
        waitFor("the row marked read", () -> new ErpNotificationDao(detail).findById(512).getRead() == 1);
        assertEquals(1, server.store.find("erp_notices", "inbox_detail_id", "512").getInt("istatus_read"));
    }

    @Test
    public void aRefusedListStopsTheRefreshSpinnerAndSaysWhy() {
        // No user is signed in here, so the server refuses the list request.
        ErpNotificationDao dao = new ErpNotificationDao(AppController.getInstance());
        // A cached row is stored before the fragment is hosted, so the fragment has local data
        // when it starts.
        dao.insertNotification(9, 0, "", "cached", "m", "2001", "andi", "2026-11-01 08:00:00", "HRIS", 1);
        AppCompatActivity activity = host(ErpNotificationFragment.newInstance());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.notif_swipe_refresh);
        waitFor("the refusal", () -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must still stop the spinner.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void newsListGrowsByTwentyAndOpensTheDetail() throws Exception {
        signIn("1002");
        AppCompatActivity activity = open("News");
        ListView list = activity.findViewById(R.id.news_listview);
        // News pages hold twenty items, newest first: row 0 is news 25, so row 3 is news 22.
        waitFor("twenty news", () -> rows(list) == 20);
        assertEquals("Company news 25", cell(list, 0, R.id.news_title).getText().toString());
        assertEquals("Budi Santoso | 1001", cell(list, 0, R.id.news_publisher).getText().toString());
        list.setSelectionFromTop(rows(list) - 1, 0);
        // Scrolling to the last row loads the remaining five, and the footer is removed once
        // nothing is left.
        waitFor("all 25 news", () -> rows(list) == 25);
        assertEquals(0, list.getFooterViewsCount());

        list.performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        assertEquals("Company news 22", ((TextView) detail.findViewById(R.id.detail_news_title)).getText().toString());
        assertEquals("Full text of company news 22.", ((TextView) detail.findViewById(R.id.detail_news_content)).getText().toString());
        assertEquals("Agus Wijaya (1003)", ((TextView) detail.findViewById(R.id.detail_news_publisher)).getText().toString());
    }

    @Test
    public void aboutShowsTheTokenAfterSevenTapsAndResetsIt() throws Exception {
        signIn("1002");
        AppCompatActivity activity = open("About");
        assertTrue(((TextView) activity.findViewById(R.id.appVersion_TextView)).getText().toString().startsWith("Version "));
        assertTrue(((TextView) activity.findViewById(R.id.txt_device_info)).getText().toString().contains("OS API Level: 35"));
        View icon = activity.findViewById(R.id.icon_ImageView);
        View panel = activity.findViewById(R.id.linear_fcm_id);
        // Six taps leave the token panel hidden; the seventh shows it.
        for (int i = 0; i < 6; i++) {
            icon.performClick();
        }
        assertEquals(View.GONE, panel.getVisibility());
        icon.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The shown text must equal the Firebase instance token.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, ((TextView) activity.findViewById(R.id.txt_fcm_id)).getText().toString());

        activity.findViewById(R.id.btn_reset_fcm).performClick();
        waitFor("the success toast", () -> "FCM reset succeeded".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset stores the same token in AppController and in the server's device row
        // for user 1002.
        assertEquals(token, AppController.getInstance().getAppToken());
        assertEquals(token, server.store.find("admin_devices", "nip", "1002").getString("fcm"));
    }

    @Test
    public void aRefusedResetShowsRetryWhichSendsAgain() throws Exception {
        // Hosted with no signed-in user, so the reset is refused.
        AppCompatActivity activity = host(AboutFragment.newInstance());
        activity.findViewById(R.id.btn_reset_fcm).performClick();
        waitFor("the snackbar", () -> activity.findViewById(R.id.snackbar_text) != null);
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertTrue(text.getText().toString().endsWith("User not found"));
        // The refused reset leaves the stored app token empty.
        assertEquals("", AppController.getInstance().getAppToken());

        // Signing in before pressing the snackbar action lets the retry succeed for user 1003.
        signIn("1003");
        activity.findViewById(R.id.snackbar_action).performClick();
        waitFor("the success toast", () -> "FCM reset succeeded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.store.find("admin_devices", "nip", "1003").getString("fcm"));
    }

    @Test
    public void whatsNewAndLayoutPagesShowTheirLayout() throws Exception {
        signIn("1002");
        AppCompatActivity activity = open("What's New");
        // texts gathers every TextView's text in the section's view tree, so the check does not
        // depend on which view holds the line.
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains("- News from the company."));
        DefaultIntro intro = Robolectric.buildActivity(DefaultIntro.class).setup().get();
        assertTrue(texts(intro.findViewById(R.id.intro_pager)).contains("Sign in with your phone number"));
    }

    private static String items(ListView list) {
        // Each adapter item is added through its toString, one per line, with a newline after the
        // last as well.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(list.getAdapter().getItem(i)).append('\n');
        }
        return all.toString();
    }

    /**
     * Depth-first: a TextView adds its own text, a ViewGroup adds its children's text in order,
     * and any other view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void eventFlagsFromTheMainScreenDecideItsSections() throws Exception {
        signIn("1003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView nav = main.findViewById(R.id.nav_list);
        // The drawer entries depend on flags the main screen fetches, so the test waits until the
        // General Affair entry appears.
        waitFor("the flags", () -> items(nav).contains("General Affair"));
        assertFalse(items(nav).contains("Leave"));
        assertFalse(items(nav).contains("Vaccination"));
        AppController app = AppController.getInstance();
        // The fetched flags are kept in AppController as strings and read back through its
        // getters.
        assertEquals("1", app.getCompanyDay(app));
        assertEquals("https://intranet.company.example/company-day", app.getCompanyDayLink(app));
        assertEquals("2026-12-20", app.getCompanyDayDate(app));
        assertEquals("0", app.getIsCuti(app));
        assertEquals("1", app.getVehicle(app));
        assertEquals("0", app.getVaksinasi(app));
        assertEquals("Year End Gathering", app.getEvenName(app));
        assertEquals("https://intranet.company.example/year-end", app.getEvenUrl(app));
    }

    @Test
    public void anUnreadablePushedNoticeIsFetchedThroughHttpHelper() throws Exception {
        signIn("1001");
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // The notif value is a lone brace rather than a full JSON object, so the service cannot
        // use it as the notice.
        service.onMessageReceived(new RemoteMessage.Builder("gpsmsg@fcm").addData("Notice", "3")
                .addData("InboxID", "512").addData("notif", "{").build());
        // After the push, the notice's row exists in the local table with a subject.
        assertEquals("expense claim paid #12", new ErpNotificationDao(service).findById(512).getSubject());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Procurement - purchase order waiting for approval #11",
                shadowOf(notifications).getNotification(511).extras.getString("android.text"));
        // The server records the 511 notice as received.
        assertEquals(1, server.store.find("erp_notices", "inbox_detail_id", "511").getInt("istatus_received"));
    }
}
