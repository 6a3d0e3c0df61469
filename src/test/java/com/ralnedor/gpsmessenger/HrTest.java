/*
 * Robolectric tests that drive the app's HR screens: attendance tables, the location message
 * sender, leave requests and approvals, and the vaccination questionnaire. Each test signs in as
 * an employee number, seeds rows into server.store, builds an activity or hosts a fragment, and
 * clicks or types into its views. It then polls with waitFor until the asynchronous loads land,
 * and asserts on view text, toasts, dialogs, started intents and the rows the server stored. The
 * static AppState.upperAbsenList and the local database tables outlive a single test, so
 * clearLocalState resets them before every test.
 */
package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.database.DatabaseManager;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.VaksinChildrenDao;
import com.ralnedor.gpsmessenger.location.AttendanceFragment;
import com.ralnedor.gpsmessenger.location.LocationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HrTest extends StandInTestBase {

    /**
     * Runs before each test because AppState.upperAbsenList is static and the local tables
     * persist. Without it, a count such as the child count in the vaccination test, or the
     * subordinate list size of 2, could include rows left by an earlier test.
     */
    @Before
    public void clearLocalState() {
        AppState.upperAbsenList = new ArrayList<>();
        MessageTypeDao.clearMessageTypes(AppController.getInstance());
        // SQLiteDatabase.delete with a null where clause removes every row, so each of the four
        // vaccination tables starts empty.
        for (String table : new String[]{"Vaksin_h", "vaksin_employee", "vaksin_spouse", "vaksin_children"}) {
            DatabaseManager.getInstance(AppController.getInstance()).getDatabase().delete(table, null, null);
        }
    }

    /**
     * Seeds two days for 1001 and one for 1002, then checks the red and dark-gray marking of the
     * times, the search box, and the refresh menu.
     */
    @Test
    public void attendanceShowsTheOwnMonthAndASubordinatesAndRefreshesTheList() throws Exception {
        signIn("1001");
        // Locale.US keeps the digits Western whatever the device locale is, and the days appended
        // give dates in the current month, which is the month the screen loads.
        String month = new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date());
        absen("1001", month + "01", "12:20:41", "16:59:59");
        absen("1001", month + "02", "08:01:00", "17:00:00");
        absen("1002", month + "03", "07:40:00", "17:00:00");
        // The main screen's UpperAbsenLoader leaves the subordinates in AppState for this screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The list must be filled by MainActivity before AbsenActivity opens, because the screen's
        // name suggestions come from it. After a third user with superior 1001 is added, the same
        // list grows to 3, and its first entry shows as "Budi Santoso - 1001".
        waitFor("the subordinates", () -> AppState.upperAbsenList.size() == 2);
        AbsenActivity screen = Robolectric.buildActivity(AbsenActivity.class).setup().get();
        TableLayout table = screen.findViewById(R.id.table_absen);
        // Three children means a header row plus one row per seeded day. Column 0 holds the date,
        // column 1 the clock-in time and column 2 the clock-out time.
        waitFor("the own month", () -> table.getChildCount() == 3);
        // The day with 12:20:41 in and 16:59:59 out is drawn red in both cells, while 08:01:00 and
        // 17:00:00 stay dark gray.
        assertEquals(Color.RED, cell(table, 1, 1).getCurrentTextColor());
        assertEquals(Color.RED, cell(table, 1, 2).getCurrentTextColor());
        assertEquals(Color.DKGRAY, cell(table, 2, 1).getCurrentTextColor());
        assertEquals(Color.DKGRAY, cell(table, 2, 2).getCurrentTextColor());

        AutoCompleteTextView input = screen.findViewById(R.id.auto_nip);
        // Entries read "Name - nip", and the search loads the month of the nip after the dash.
        // Here that is 1002's single day, with 07:40:00 in.
        input.setText("Siti Aminah - 1002");
        screen.findViewById(R.id.btn_absen_search).performClick();
        waitFor("1002's month", () -> table.getChildCount() == 2 && cell(table, 1, 1).getText().toString().equals("07:40:00"));
        // A nip that is not in the subordinate list gives a toast instead of a reload, so the
        // table keeps 1002's row.
        input.setText("Nobody - 9999");
        screen.findViewById(R.id.btn_absen_search).performClick();
        assertEquals("Selected Employee not available", ShadowToast.getTextOfLatestToast());

        // Adding a user whose superior is 1001 only reaches the screen through the refresh menu,
        // which reloads the list and puts the box back to the signed-in user's own entry.
        server.store.table("users").put(new JSONObject().put("nip", "1004").put("name", "Dewi Lestari").put("superior", "1001"));
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        waitFor("the refreshed list", () -> AppState.upperAbsenList.size() == 3);
        assertEquals("Budi Santoso - 1001", input.getText().toString());
        input.setText("Dewi");
        // Typing "Dewi" filters the suggestions down to the one new name, which shows that the
        // refreshed list feeds the adapter.
        waitFor("the new name among the suggestions", () -> input.getAdapter().getCount() == 1);
        assertEquals("Dewi Lestari - 1004", input.getAdapter().getItem(0));
    }

    /**
     * Syncs the message types into the list, clicks the "Client visit" row and checks the extras
     * that the started LocationActivity receives.
     */
    @Test
    public void attendanceMenuSyncsTheTypesAndOpensTheLocationScreen() throws Exception {
        signIn("1001");
        AppCompatActivity host = host(AttendanceFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.my_recycler_view);
        // The expected count is the number of types that are not deleted (iDelete 0) and have a
        // nonzero iModel. Any other type in the store must be left out of the list.
        int shown = server.store.rows("msg_types", type -> type.optInt("iDelete") == 0 && type.optInt("iModel") != 0).size();
        waitFor("the synced types", () -> list.getAdapter().getItemCount() == shown);
        // RecyclerView creates no child views until it is measured and laid out. The 480 by 800
        // size must be tall enough that the "Client visit" row is among the children the loop can
        // see.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString().equals("Client visit")) {
                row = list.getChildAt(i);
            }
        }
        // Relies on a "Client visit" row having been found, since row stays null otherwise.
        row.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        // Type 13 is the id of "Client visit" in the store. The int extra is 2 here, while the
        // direct openings below pass 4 and 1.
        assertEquals(13L, next.getLongExtra("com.ralnedor.attendancefragment.msgType", 0));
        assertEquals(2, next.getIntExtra("com.ralnedor.mainactivity", 0));
        assertEquals("Client visit", next.getStringExtra("com.ralnedor.attendancefragment.attCrcDesc"));
    }

    /**
     * Sends a message of type 20 as 1003 with a simulated GPS fix, then dismisses the sent dialog
     * and expects the screen to finish.
     */
    @Test
    public void locationScreenSendsTheMessageOfItsTypeWithThePosition() throws Exception {
        signIn("1003");
        Intent open = new Intent(AppController.getInstance(), LocationActivity.class)
                .putExtra("com.ralnedor.mainactivity", 4).putExtra("com.ralnedor.attendancefragment.msgType", 20);
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.9);
        here.setLongitude(107.6);
        // The fix is simulated after setup(), once the screen has started and can receive it.
        shadowOf((LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
        screen.messageEdit.setText("Vehicle D 1234 at the depot");
        screen.findViewById(R.id.location_send).performClick();
        waitFor("the sent dialog", () -> shownDialog() != null);
        // The stored row keeps the sender in SenderID and 1001 in nip, and it stores the latitude
        // as the string "-6.9".
        JSONObject sent = server.store.rows("messages", row -> row.optLong("iMsgType") == 20).get(0);
        assertEquals("1003", sent.getString("SenderID"));
        assertEquals("1001", sent.getString("nip"));
        assertEquals("Vehicle D 1234 at the depot", sent.getString("vMessage"));
        assertEquals("-6.9", sent.getString("fLatitude"));
        shownDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral click posts work to the main looper, so idling it lets the screen call
        // finish before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * The same mock fix is first refused with a toast, then sent once the allow-mock flag is 1.
     * The single stored type 13 row shows that the refused attempt stored nothing.
     */
    @Test
    public void aMockLocationIsSentOnlyForAUserTheServerAllowsIt() throws Exception {
        signIn("1002");
        Location fake = new Location(LocationManager.GPS_PROVIDER);
        fake.setLatitude(-6.2);
        fake.setLongitude(106.8);
        // setMock marks the Location as coming from a mock provider, which is what the screen
        // checks before sending.
        fake.setMock(true);
        LocationActivity screen = locationScreen(13, fake);
        screen.findViewById(R.id.location_send).performClick();
        assertEquals(screen.getString(R.string.mock_location_refused), ShadowToast.getTextOfLatestToast());

        // What FirstActivity stores at start-up for a user whose allow_mock is 1.
        AppController.getInstance().setIsAllowMock(1);
        screen.findViewById(R.id.location_send).performClick();
        waitFor("the sent dialog", () -> shownDialog() != null);
        assertEquals(1, server.store.rows("messages", row -> row.optLong("iMsgType") == 13).size());
    }

    @Test
    public void clockInAndOutShowInTheAttendanceReportForTheDay() throws Exception {
        signIn("1002");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Type 11 is sent first and 12 second, and the report shows them as the day's in and out
        // times. The location is never given a position, so both messages carry a latitude and
        // longitude of 0.
        for (long type : new long[]{11, 12}) {
            locationScreen(type, here).findViewById(R.id.location_send).performClick();
            waitFor("the sent dialog", () -> shownDialog() != null);
            // Clears the recorded dialogs so the next round's waitFor cannot match the sent dialog
            // of the previous round.
            ShadowAlertDialog.reset();
        }
        // tCreated is "yyyy-MM-dd HH:mm:ss", and index 11 skips the date and its space. For
        // example, "2026-03-05 08:01:00" becomes "08:01:00", the form the table shows.
        String in = server.store.rows("messages", row -> row.optLong("iMsgType") == 11).get(0).getString("tCreated").substring(11);
        String out = server.store.rows("messages", row -> row.optLong("iMsgType") == 12).get(0).getString("tCreated").substring(11);
        AbsenActivity report = Robolectric.buildActivity(AbsenActivity.class).setup().get();
        TableLayout table = report.findViewById(R.id.table_absen);
        waitFor("today's row", () -> table.getChildCount() == 2);
        // The date cell uses the default locale's day and month names, so the expected text is
        // formatted without a Locale too.
        assertEquals(new SimpleDateFormat("EEE, dd MMMM yyyy").format(new Date()), cell(table, 1, 0).getText().toString());
        assertEquals(in, cell(table, 1, 1).getText().toString());
        assertEquals(out, cell(table, 1, 2).getText().toString());
    }

    /**
     * Loads 1002's leave summary (balance 10, used 2) and checks that each of the three buttons
     * starts its own activity.
     */
    @Test
    public void leaveHomeShowsTheBalancesAndOpensItsScreens() throws Exception {
        signIn("1002");
        AppCompatActivity host = host(LeaveHomeFragment.newInstance());
        waitFor("the balances", () -> text(host, R.id.leave_balance).equals("10"));
        assertEquals("1002 - Siti Aminah", text(host, R.id.leave_employee));
        assertEquals("2", text(host, R.id.leave_used));
        assertEquals("Programmer", text(host, R.id.leave_position));
        host.findViewById(R.id.btn_leave_form).performClick();
        Intent form = shadowOf(host).getNextStartedActivity();
        assertEquals(LeaveFormActivity.class.getName(), form.getComponent().getClassName());
        // The form receives the leave types as a JSON string, which must include the "Annual
        // leave" type.
        assertTrue(form.getStringExtra("jenis_cuti").contains("Annual leave"));
        host.findViewById(R.id.btn_leave_used).performClick();
        assertEquals(LeaveUsedActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.btn_leave_birth).performClick();
        assertEquals(LeaveBirthActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A quantity of 0 is refused like an empty field. With 3 days from Friday 2027-01-08, the last
     * day is Tuesday 2027-01-12, past Saturday 9 and Sunday 10. The saved row is pending, of type
     * CT and owned by the signed-in nip.
     */
    @Test
    public void leaveRequestGetsItsLastDayAndIsSavedButQuantityZeroIsRefused() throws Exception {
        signIn("1002");
        LeaveFormActivity form = newLeaveForm();
        ((EditText) form.findViewById(R.id.edit_leave_date)).setText("2027-01-08");
        EditText qty = form.findViewById(R.id.edit_leave_qty);
        qty.setText("0");
        ((EditText) form.findViewById(R.id.edit_leave_desc)).setText("Year-end holiday");
        form.findViewById(R.id.btn_save_leave).performClick();
        assertEquals(form.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());

        qty.setText("3");
        // The last day is recomputed from the quantity as it changes, so the test waits for the
        // new value before saving.
        waitFor("the last day", () -> text(form, R.id.edit_leave_last).equals("2027-01-12"));
        form.findViewById(R.id.btn_save_leave).performClick();
        // The save asks for confirmation first, and the activity finishes only after the positive
        // button is clicked.
        confirm();
        waitFor("the saved request", () -> form.isFinishing());
        JSONObject saved = server.store.find("leave_requests", "dDate", "2027-01-08");
        assertEquals("1002", saved.getString("nip"));
        assertEquals("pending", saved.getString("status"));
        assertEquals("CT", saved.getString("jenis"));
    }

    /**
     * A non-numeric quantity is replaced by "0" with the cursor placed after it, at 1. A request
     * with a quantity but no start date still gets the required-field toast.
     */
    @Test
    public void leaveFormRefusesAMissingDateAndKeepsTheCursorAfterTheResetQuantity() throws Exception {
        signIn("1002");
        LeaveFormActivity form = newLeaveForm();
        EditText qty = form.findViewById(R.id.edit_leave_qty);
        qty.setText("x");
        assertEquals("0", qty.getText().toString());
        assertEquals(1, qty.getSelectionStart());
        qty.setText("2");
        ((EditText) form.findViewById(R.id.edit_leave_desc)).setText("Errand");
        form.findViewById(R.id.btn_save_leave).performClick();
        assertEquals(form.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Seeds 11 approved requests for 1001 with dates from 2026-02-10 to 2026-02-20, then checks
     * paging on the used list and a pull-to-refresh on the birth list.
     */
    @Test
    public void usedAndBirthListsPageAndRefresh() throws Exception {
        signIn("1001");
        for (int i = 0; i < 11; i++) {
            server.store.table("leave_requests").put(new JSONObject().put("id", 100 + i).put("nip", "1001")
                    .put("drequest", "2026-01-01").put("dDate", "2026-02-" + (10 + i)).put("nCuti", 1).put("jenis", "CT")
                    .put("ket", "Day " + i).put("last_date", "2026-02-" + (10 + i)).put("status", "approved").put("dapp_superior", "2026-01-02"));
        }
        LeaveUsedActivity used = Robolectric.buildActivity(LeaveUsedActivity.class).setup().get();
        TableLayout usedTable = used.findViewById(R.id.table_used);
        waitFor("the first page", () -> usedTable.getChildCount() == 11);
        // The first page gives 11 children with the more button visible. The second page brings
        // the table to 13 children and hides the button, which marks the last page.
        assertEquals(View.VISIBLE, used.findViewById(R.id.btn_used_more).getVisibility());
        used.findViewById(R.id.btn_used_more).performClick();
        waitFor("the second page", () -> usedTable.getChildCount() == 13);
        assertEquals(View.INVISIBLE, used.findViewById(R.id.btn_used_more).getVisibility());

        LeaveBirthActivity birth = Robolectric.buildActivity(LeaveBirthActivity.class).setup().get();
        TableLayout birthTable = birth.findViewById(R.id.table_leave_birth);
        waitFor("the birth leave", () -> birthTable.getChildCount() == 2);
        assertEquals("Birth of second child", cell(birthTable, 1, 2).getText().toString());
        refresh(birth.findViewById(R.id.swipe_leave_birth));
        // The refresh must both rebuild the table to the same two children and clear the
        // refreshing state, so the test waits for both.
        waitFor("the refreshed table", () -> birthTable.getChildCount() == 2 && !((SwipeRefreshLayout) birth.findViewById(R.id.swipe_leave_birth)).isRefreshing());
    }

    /**
     * Opened with the title extra, the used list shows 1003's pending request, and clicking it
     * opens the form to edit it. After saving, 1003 still has one row, and row id 2 now holds 2
     * days, so the edit updates the row in place instead of adding one.
     */
    @Test
    public void editingAPendingRequestFromLeaveUsedUpdatesIt() throws Exception {
        signIn("1003");
        Intent open = new Intent(AppController.getInstance(), LeaveUsedActivity.class).putExtra("title_cuti", "Edit Leave");
        LeaveUsedActivity used = Robolectric.buildActivity(LeaveUsedActivity.class, open).setup().get();
        assertEquals("Edit Leave", used.getTitle().toString());
        TableLayout table = used.findViewById(R.id.table_used);
        waitFor("the pending request", () -> table.getChildCount() == 2);
        table.getChildAt(1).performClick();
        LeaveFormActivity form = Robolectric.buildActivity(LeaveFormActivity.class, shadowOf(used).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edit_leave_qty)).setText("2");
        // Two days from that request's start date end on 2026-11-10.
        waitFor("the last day", () -> text(form, R.id.edit_leave_last).equals("2026-11-10"));
        form.findViewById(R.id.btn_save_leave).performClick();
        confirm();
        waitFor("the saved edit", () -> form.isFinishing());
        assertEquals(1, server.store.rows("leave_requests", row -> row.optString("nip").equals("1003")).size());
        assertEquals(2, server.store.find("leave_requests", "id", "2").getInt("nCuti"));
    }

    /**
     * 1002 files a request. 1001 then approves it through a search and a checkbox, and rejects
     * 1003's request from the form opened in approval mode.
     */
    @Test
    public void aRequestFiledByAnEmployeeIsApprovedByTheSuperior() throws Exception {
        signIn("1002");
        LeaveFormActivity form = newLeaveForm();
        ((EditText) form.findViewById(R.id.edit_leave_date)).setText("2027-02-01");
        ((EditText) form.findViewById(R.id.edit_leave_desc)).setText("Wedding");
        ((EditText) form.findViewById(R.id.edit_leave_qty)).setText("2");
        form.findViewById(R.id.btn_save_leave).performClick();
        confirm();
        waitFor("the filed request", () -> form.isFinishing());
        // The returned row object is polled again at the approval step, so the store's status
        // change must show on this same object.
        JSONObject filed = server.store.find("leave_requests", "dDate", "2027-02-01");

        signIn("1001");
        AppCompatActivity host = host(LeaveApprovalFragment.newInstance());
        TableLayout table = host.findViewById(R.id.table_appr_view);
        // Three children are the header and the two waiting requests, 1002's new one and 1003's
        // row id 2.
        waitFor("the waiting requests", () -> table.getChildCount() == 3);
        assertEquals("1002\nSiti Aminah", cell(table, 1, 1).getText().toString());
        shadowOf(host).clickMenuItem(R.id.appr_approval_selected);
        // Approving with nothing checked gives a toast and changes nothing.
        assertEquals(host.getString(R.string.no_appr_selected), ShadowToast.getTextOfLatestToast());

        ((EditText) host.findViewById(R.id.edit_appr_search)).setText("siti");
        host.findViewById(R.id.btn_appr_search).performClick();
        waitFor("the search", () -> table.getChildCount() == 2);
        ((CheckBox) ((TableRow) table.getChildAt(1)).getChildAt(0)).setChecked(true);
        shadowOf(host).clickMenuItem(R.id.appr_approval_selected);
        confirm();
        // Once approved, the request leaves the waiting table, so only the header remains.
        waitFor("the approval", () -> filed.optString("status").equals("approved") && table.getChildCount() == 1);

        ((EditText) host.findViewById(R.id.edit_appr_search)).setText("");
        host.findViewById(R.id.btn_appr_search).performClick();
        waitFor("Agus's request", () -> table.getChildCount() == 2);
        table.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // A row clicked in the approval table opens the form with need_appr true, which shows the
        // requester's "nip | name" and a reject button.
        assertTrue(open.getBooleanExtra("need_appr", false));
        LeaveFormActivity approval = Robolectric.buildActivity(LeaveFormActivity.class, open).setup().get();
        assertEquals("1003 | Agus Wijaya", text(approval, R.id.edit_leave_name));
        approval.findViewById(R.id.btn_reject_leave).performClick();
        confirm();
        waitFor("the rejection", () -> approval.isFinishing());
        assertEquals("rejected", server.store.find("leave_requests", "id", "2").getString("status"));
    }

    /**
     * Walks 1001 through every step: own answer, office, family, spouse and child. It then reviews
     * and submits on NextKryActivity and checks the stored submission and the return to the inbox.
     */
    @Test
    public void vaccinationFormWalksTheStepsWithItsChecksAndEndsInSubmit() throws Exception {
        signIn("1001");
        AppCompatActivity host = host(VaccinationFormFragment.newInstance());
        LinearLayout reasons = host.findViewById(R.id.linearcheckbox);
        RadioGroup answer = host.findViewById(R.id.rg_vaksin);
        View next = host.findViewById(R.id.btnkry);
        waitFor("the reasons", () -> reasons.getChildCount() == 4);
        next.performClick();
        // Each Next click is checked in order: no answer, No without a reason, then No with cek5
        // ticked. Each gives its own toast and keeps the step.
        assertEquals(host.getString(R.string.notifpilihpersetujuan), ShadowToast.getTextOfLatestToast());
        answer.check(R.id.radio_no);
        next.performClick();
        assertEquals(host.getString(R.string.notifminimal), ShadowToast.getTextOfLatestToast());
        ((CheckBox) host.findViewById(R.id.cek5)).setChecked(true);
        next.performClick();
        assertEquals(host.getString(R.string.notifisialasan), ShadowToast.getTextOfLatestToast());

        answer.check(R.id.radio_yes);
        next.performClick();
        waitFor("the employee's data", () -> text(host, R.id.txtnama).equals("Budi Santoso"));
        host.findViewById(R.id.btnkry2).performClick();
        // The employee's step refuses to go on while the nearby office field is empty.
        assertEquals("Silakan lengkapi form", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.txtnearbyoffice)).setText("Jakarta HQ");
        host.findViewById(R.id.btnkry2).performClick();
        waitFor("the family question", () -> text(host, R.id.txtquestion).equals(host.getString(R.string.judul_vaksin_family)));

        answer.check(R.id.radio_yes);
        next.performClick();
        waitFor("the spouse question", () -> text(host, R.id.txtquestion).equals(host.getString(R.string.judul_vaksin_spouse)));
        // The spouse is answered No with the reason at index 1. That is why the submission stores
        // "0" in bersediaspouse.
        answer.check(R.id.radio_no);
        ((CheckBox) reasons.getChildAt(1)).setChecked(true);
        next.performClick();
        waitFor("the children question", () -> text(host, R.id.txtquestion).equals(host.getString(R.string.judul_vaksin_children)));

        answer.check(R.id.radio_yes);
        next.performClick();
        waitFor("the child's data", () -> text(host, R.id.txtnamapasangan).equals("Dimas Santoso"));
        ((EditText) host.findViewById(R.id.txtnearbyoffice2)).setText("Jakarta HQ");
        host.findViewById(R.id.btnkry3).performClick();
        // The last child's step starts NextKryActivity through startActivityForResult. The test
        // polls until the intent is recorded.
        waitFor("the finish screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent finish = shadowOf(host).getNextStartedActivity();
        assertEquals(NextKryActivity.class.getName(), finish.getComponent().getClassName());

        NextKryActivity submit = Robolectric.buildActivity(NextKryActivity.class, finish).setup().get();
        submit.findViewById(R.id.btnreview).performClick();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, shadowOf(submit).getNextStartedActivity()).setup().get();
        assertEquals("1001", text(review, R.id.nip));
        assertEquals("Jakarta HQ", text(review, R.id.nearbyoffice));
        // "BERSEDIA" is the review's text for the employee's Yes answer.
        assertEquals("BERSEDIA", text(review, R.id.keteranganvaksin));
        submit.findViewById(R.id.btnsubmit).performClick();
        // Submit is refused until the verification checkbox is ticked.
        assertEquals(submit.getString(R.string.notifsebelumsubmit), ShadowToast.getTextOfLatestToast());
        ((CheckBox) submit.findViewById(R.id.chkverfikasi)).setChecked(true);
        submit.findViewById(R.id.btnsubmit).performClick();
        waitFor("the thank-you dialog", () -> shownDialog() != null);
        shownDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the thank-you dialog sets RESULT_OK and stores "1" under is_vaksin in the
        // shared preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        assertEquals("1", AppController.getInstance().getSharedPrefs(submit).getString("is_vaksin", ""));
        JSONObject sent = server.store.find("vaksin_submissions", "nip", "1001");
        assertEquals("Budi Santoso", sent.getString("nama"));
        assertEquals("Rina Santoso", sent.getString("namaspouse"));
        assertEquals("0", sent.getString("bersediaspouse"));
        assertTrue(sent.getString("child").contains("Dimas Santoso"));
        // Handing RESULT_OK back to the host makes it replace the form with the inbox in
        // content_frame.
        shadowOf(host).receiveResult(finish, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InboxFragment);
    }

    /**
     * For 1003, a family Yes goes straight to the children question, with no spouse step.
     * Answering No for the only child twice, with a return from the finish screen each time,
     * leaves one stored child row. A later Yes opens that child's form.
     */
    @Test
    public void aChildAnsweredNoTwiceIsStoredOnceAndItsFormOpensOnYes() throws Exception {
        signIn("1003");
        AppCompatActivity host = host(VaccinationFormFragment.newInstance());
        LinearLayout reasons = host.findViewById(R.id.linearcheckbox);
        RadioGroup answer = host.findViewById(R.id.rg_vaksin);
        View next = host.findViewById(R.id.btnkry);
        waitFor("the reasons", () -> reasons.getChildCount() == 4);
        answer.check(R.id.radio_yes);
        next.performClick();
        waitFor("the employee's data", () -> text(host, R.id.txtnama).equals("Agus Wijaya"));
        ((EditText) host.findViewById(R.id.txtnearbyoffice)).setText("Bandung branch");
        host.findViewById(R.id.btnkry2).performClick();
        waitFor("the family question", () -> text(host, R.id.txtquestion).equals(host.getString(R.string.judul_vaksin_family)));
        answer.check(R.id.radio_yes);
        next.performClick();
        waitFor("the children question", () -> text(host, R.id.txtquestion).equals(host.getString(R.string.judul_vaksin_children)));

        // No for the only child, twice; each time the finish screen opens and the user comes back from it.
        answer.check(R.id.radio_no);
        ((CheckBox) reasons.getChildAt(0)).setChecked(true);
        for (int round = 0; round < 2; round++) {
            next.performClick();
            waitFor("the finish screen", () -> shadowOf(host).peekNextStartedActivity() != null);
            // RESULT_CANCELED sends the user back to the children question, so the next round
            // answers again for the same child.
            shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        }
        assertEquals(1, new VaksinChildrenDao(AppController.getInstance()).countByNip("1003"));

        answer.check(R.id.radio_yes);
        next.performClick();
        waitFor("the child's data", () -> text(host, R.id.txtnamapasangan).equals("Sari Wijaya"));
    }

    /**
     * With a submission already on the server for 1002, the finish screen disables both the submit
     * button and the verification box, and shows the after-submit text.
     */
    @Test
    public void finishScreenIsLockedForAnEmployeeWhoAlreadySubmitted() throws Exception {
        signIn("1002");
        server.store.table("vaksin_submissions").put(new JSONObject().put("id", 1).put("nip", "1002").put("dCreated", "2026-12-01 10:00:00"));
        NextKryActivity submit = Robolectric.buildActivity(NextKryActivity.class).setup().get();
        waitFor("the lock", () -> !submit.findViewById(R.id.btnsubmit).isEnabled());
        assertEquals(submit.getString(R.string.questionaftersubmit), text(submit, R.id.txtquestionsubmit));
        assertFalse(submit.findViewById(R.id.chkverfikasi).isEnabled());
    }

    /** The location screen opened for a message type as AttendanceFragment opens it, with the phone at the given position. */
    private static LocationActivity locationScreen(long type, Location here) {
        // Uses int extra 1 and the given message type, with the fix simulated after setup so the
        // started screen receives it.
        Intent open = new Intent(AppController.getInstance(), LocationActivity.class)
                .putExtra("com.ralnedor.mainactivity", 1).putExtra("com.ralnedor.attendancefragment.msgType", type);
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
        shadowOf((LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
        return screen;
    }

    private void absen(String nip, String day, String in, String out) throws Exception {
        // One attendance row: day as yyyy-MM-dd, and in and out times as HH:mm:ss strings.
        server.store.table("absen").put(new JSONObject().put("nip", nip).put("dAbsensi", day).put("cin", in).put("cout", out));
    }

    /**
     * Opens the form for a new request of the signed-in user, with the store's leave types as the
     * JSON string extra and need_appr false.
     */
    private LeaveFormActivity newLeaveForm() {
        Intent open = new Intent(AppController.getInstance(), LeaveFormActivity.class)
                .putExtra("jenis_cuti", server.store.table("leave_types").toString())
                .putExtra("title_cuti", "Add leave").putExtra("need_appr", false);
        return Robolectric.buildActivity(LeaveFormActivity.class, open).setup().get();
    }

    /** The latest alert that is not a progress dialog. */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so a sending screen's progress dialog can be the
        // latest one. Returning null then keeps waitFor polling until the real dialog appears.
        return dialog instanceof android.app.ProgressDialog ? null : dialog;
    }

    /**
     * Clicks the positive button of the latest dialog, so it must run only after the confirmation
     * has been shown.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * SwipeRefreshLayout keeps its listener in the private mListener field. Reading it by
     * reflection and calling onRefresh runs the same code a finished swipe would.
     */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Row and column are child indexes of the TableLayout and TableRow, and the tests read records
     * from row 1 on.
     */
    private static TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }
}
