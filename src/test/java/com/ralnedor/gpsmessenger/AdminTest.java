/*
 * Drives the admin screens in Robolectric against the test server from the base class. AdminMenu
 * picks an action, EmployeeLookupActivityForReset finds an employee, and ResetCounter shows that
 * employee's device detail and then resets the counter, sends an OTP or updates the email. The
 * chosen action, NIP and name pass between screens through static setters and getters, so each
 * test sets them before it opens a screen. Replies arrive asynchronously, so the tests poll with
 * waitFor or settle instead of asserting straight after a click.
 */
package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.adapters.EmployeeDetailAdapter;
import com.ralnedor.gpsmessenger.database.EmployeeDao;
import com.ralnedor.gpsmessenger.location.EmployeeLookupActivityForReset;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class AdminTest extends StandInTestBase {

    /** The device that Siti's sign-ins left on the server. */
    @Before
    public void registerSitisDevice() throws Exception {
        // Counter 3 is the baseline the later tests compare against: a refused or OTP submit must
        // leave it at 3, and a reset must bring it to 0.
        server.store.table("admin_devices").put(new JSONObject().put("nip", "1002").put("version", "3.2.0")
                .put("sim", "6281234567802_").put("fcm", "fcm-1002").put("counter", 3));
    }

    @Test
    public void menuCardsOpenTheLookupWithTheirAction() {
        // Each card both starts the lookup and records its action statically. The lookup and
        // ResetCounter read that action later, so getAction is checked after each click.
        AdminMenu menu = Robolectric.buildActivity(AdminMenu.class).setup().get();
        menu.findViewById(R.id.card_resetCounter).performClick();
        assertEquals(EmployeeLookupActivityForReset.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("RESET", AdminMenu.getAction());
        menu.findViewById(R.id.card_sendOTP).performClick();
        assertEquals(EmployeeLookupActivityForReset.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("OTP", AdminMenu.getAction());
    }

    @Test
    public void lookupSearchesByNameAndDivisionThenPickOpensResetCounter() throws Exception {
        // NIP 1001 is the signed-in admin. A later test signs in as 1002 and is refused with "Only
        // an admin can do this".
        signIn("1001");
        AdminMenu.setAction("RESET");
        EmployeeLookupActivityForReset lookup = Robolectric.buildActivity(EmployeeLookupActivityForReset.class).setup().get();
        Spinner divisions = lookup.findViewById(R.id.division_lookup_source_Spinner);
        ListView list = lookup.findViewById(R.id.employee_lookup_result_ListView);
        // The spinner fills from a server reply, so the test waits for its three entries. settle
        // then lets any other pending reply land before the search starts.
        waitFor("the divisions", () -> divisions.getCount() == 3);
        settle();

        ((EditText) lookup.findViewById(R.id.employee_lookup_search_EditText)).setText("siti");
        lookup.findViewById(R.id.employee_lookup_search_ImageButton).performClick();
        waitFor("one match", () -> rows(list) == 1 && list.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Siti Aminah", name(list, 0));

        ((EditText) lookup.findViewById(R.id.employee_lookup_search_EditText)).setText("");
        // This property makes Robolectric report the spinner selection at layout, as a device
        // would. It is cleared in finally so that other tests keep the default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // reported at layout, once, as on a phone
        try {
            divisions.setSelection(2);
            // frame() advances the clock by 20 ms on each poll, because the selection is only
            // reported on the next frame. Position 2 must yield exactly the one row of NIP 1003.
            waitFor("the General Affair division", () -> frame() && rows(list) == 1 && "Agus Wijaya".equals(name(list, 0)));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }

        // The click goes to the row view built by the adapter, on its select control. It must
        // start ResetCounter and set the static NIP and name there.
        adapter(list).getView(0, null, list).findViewById(R.id.click_to_select_employee).performClick();
        Intent next = shadowOf(lookup).getNextStartedActivity();
        assertEquals(ResetCounter.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", ResetCounter.getNip());
        assertEquals("Agus Wijaya", ResetCounter.getEmployeeName());
    }

    @Test
    public void lookupPagesOnThroughADivisionAfterAShortSearch() throws Exception {
        signIn("1001");
        // Forty-five workers join division 2, which the earlier test shows already holds one
        // member. That gives 46 rows, expected as pages of 20, 40 and then 46.
        for (int i = 1; i <= 45; i++) {
            server.store.table("users").put(new JSONObject().put("nip", String.valueOf(2000 + i))
                    .put("name", String.format("Worker %02d", i)).put("division_id", "2"));
        }
        EmployeeLookupActivityForReset lookup = Robolectric.buildActivity(EmployeeLookupActivityForReset.class).setup().get();
        Spinner divisions = lookup.findViewById(R.id.division_lookup_source_Spinner);
        ListView list = lookup.findViewById(R.id.employee_lookup_result_ListView);
        waitFor("the divisions", () -> divisions.getCount() == 3);
        settle();

        EditText search = lookup.findViewById(R.id.employee_lookup_search_EditText);
        search.setText("siti");
        lookup.findViewById(R.id.employee_lookup_search_ImageButton).performClick();
        waitFor("one match", () -> rows(list) == 1 && list.getVisibility() == android.view.View.VISIBLE);
        // Asserts that the search button is enabled again after a search whose result is shorter
        // than a page.
        assertTrue(lookup.findViewById(R.id.employee_lookup_search_ImageButton).isEnabled());

        search.setText("");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            divisions.setSelection(2);
            waitFor("the division's first page", () -> frame() && rows(list) == 20);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // Each scroll to the end adds the next page, the last one included.
        list.setSelection(rows(list) - 1);
        waitFor("the second page", () -> rows(list) == 40);
        list.setSelection(rows(list) - 1);
        // 46 is not a multiple of 20, so the last page has only 6 rows. This wait shows that a
        // partial last page still loads.
        waitFor("the last page", () -> rows(list) == 46);
    }

    @Test
    public void okStoresTheChosenEmployeesLocallyUnderTheServersName() throws Exception {
        signIn("1001");
        EmployeeDao dao = new EmployeeDao(AppController.getInstance());
        dao.open();
        // A local row for 1002 under an old name. Pressing OK must overwrite it with the name the
        // server holds.
        dao.insertEmployee("1002", "Old Name");
        // The intent preselects NIP 1002 under the extra key the lookup takes its already-selected
        // employees from.
        Intent intent = new Intent().putStringArrayListExtra("LocationActivitySelectedGroupEmployee",
                new ArrayList<>(Arrays.asList("1002")));
        EmployeeLookupActivityForReset lookup = Robolectric.buildActivity(EmployeeLookupActivityForReset.class, intent).setup().get();
        Spinner divisions = lookup.findViewById(R.id.division_lookup_source_Spinner);
        // OK is pressed only after both the divisions and the lookup's employee list have loaded.
        waitFor("the lists", () -> divisions.getCount() == 3 && !lookup.employees.isEmpty());
        settle();
        lookup.findViewById(R.id.employee_lookup_ok_Button).performClick();
        assertEquals("Siti Aminah", dao.findByEmployeeId("1002").getName());
        // The result intent returns the chosen names, in the server's spelling, under
        // EmployeeLookupActivityName.
        assertEquals(Arrays.asList("Siti Aminah"),
                shadowOf(lookup).getResultIntent().getStringArrayListExtra("EmployeeLookupActivityName"));
    }

    @Test
    public void resetCounterShowsTheDetailRefreshesAndResets() throws Exception {
        signIn("1001");
        ResetCounter screen = open("RESET", "1002", "Siti Aminah");
        assertEquals("Reset Counter", screen.getTitle().toString());
        TableLayout history = screen.findViewById(R.id.tbl_history);
        assertEquals("3.2.0", text(screen, R.id.txt_get_version));
        // The history table has two children before the reset and three after it, as checked at
        // the end, so a reset adds one row.
        assertEquals(2, history.getChildCount());

        // SwipeRefreshLayout keeps its listener in a private field with no getter. Reflection
        // fetches it so the test can fire a refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.refresh_detail))).onRefresh();
        // The test keeps the progress dialog that the refresh opened and treats its dismissal as
        // the sign that the reload has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the refreshed detail", () -> !progress.isShowing());
        // Still two rows, so a refresh reloads the history rather than appending to it.
        assertEquals(2, history.getChildCount());

        screen.findViewById(R.id.btn_proses_reset).performClick();
        // A successful reset finishes the screen, so isFinishing marks its completion.
        waitFor("the reset", screen::isFinishing);
        assertEquals("Counter of Siti Aminah has been reset", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.find("admin_devices", "nip", "1002").getInt("counter"));
        ResetCounter again = open("RESET", "1002", "Siti Aminah");
        assertEquals(3, ((TableLayout) again.findViewById(R.id.tbl_history)).getChildCount());
    }

    @Test
    public void sendOtpMintsACodeForTheEmployeesPhone() throws Exception {
        signIn("1001");
        ResetCounter screen = open("OTP", "1003", "Agus Wijaya");
        // NIP 1003 has no admin_devices row, so the version shows " - ".
        assertEquals(" - ", text(screen, R.id.txt_get_version));
        screen.findViewById(R.id.btn_proses_reset).performClick();
        waitFor("the OTP", screen::isFinishing);
        // The toast names the phone number stored for 1003.
        assertEquals("OTP has been sent to 6281234567803", ShadowToast.getTextOfLatestToast());
        JSONObject user = server.store.find("users", "nip", "1003");
        // The minted code is stored on the user row as exactly six digits.
        assertTrue(user.getString("otp").matches("\\d{6}"));

        // An action in other letter case gets the OTP title, so it sends an OTP and resets nothing.
        ResetCounter lower = open("otp", "1002", "Siti Aminah");
        lower.findViewById(R.id.btn_proses_reset).performClick();
        waitFor("the OTP", lower::isFinishing);
        assertEquals(3, server.store.find("admin_devices", "nip", "1002").getInt("counter"));
    }

    @Test
    public void updateEmailSendsOnlyAValidAddress() throws Exception {
        signIn("1001");
        ResetCounter screen = open("RESET", "1002", "Siti Aminah");
        // emailForm accepts a null view and opens a dialog prefilled with the employee's current
        // email.
        screen.emailForm(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("siti.a@mail.example", input.getText().toString());

        input.setText("not-an-email");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper is enough here, without waitFor, because the rejection toast
        // appears without waiting for a reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());

        // Each call opens a new dialog, so the latest one is fetched again.
        screen.emailForm(null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("siti.new@mail.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the update", () -> "Email of Siti Aminah has been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("siti.new@mail.example", server.store.find("users", "nip", "1002").getString("personal_email"));
    }

    @Test
    public void submitIsRefusedWithoutASelectedEmployeeAndForANonAdmin() throws Exception {
        signIn("1001");
        // A null name means no employee is selected. The submit must be refused with a toast, the
        // screen must stay open and the counter must stay at 3.
        ResetCounter screen = open("RESET", "1002", null);
        screen.findViewById(R.id.btn_proses_reset).performClick();
        settle();
        assertEquals("No selected Employee", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(3, server.store.find("admin_devices", "nip", "1002").getInt("counter"));

        // Signing in as the non-admin 1002 and then setting a name gets past the local check, so
        // the refusal comes from the server's role check.
        signIn("1002");
        ResetCounter.setEmployeeName("Siti Aminah");
        screen.findViewById(R.id.btn_proses_reset).performClick();
        waitFor("the refusal", () -> "Only an admin can do this".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(3, server.store.find("admin_devices", "nip", "1002").getInt("counter"));
    }

    /**
     * Sets the three static values before building ResetCounter, so the screen starts with them.
     * It then waits until the phone text is filled, which shows the detail reply has arrived.
     */
    private ResetCounter open(String action, String nip, String name) {
        AdminMenu.setAction(action);
        ResetCounter.setNip(nip);
        ResetCounter.setEmployeeName(name);
        ResetCounter screen = Robolectric.buildActivity(ResetCounter.class).setup().get();
        waitFor("the detail", () -> !text(screen, R.id.txt_get_hp).isEmpty());
        return screen;
    }

    /** Lets the clock run on to the next frame, where the spinner reports its selection. */
    private static boolean frame() {
        // Always returns true, so it can lead an && chain inside waitFor and advance the clock on
        // every poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /** Lets replies still on their way arrive. */
    private static void settle() throws InterruptedException {
        // Sleeps so that replies still in flight can arrive, then drains the main looper so their
        // callbacks run.
        Thread.sleep(500);
        waitFor("the replies", () -> true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EmployeeDetailAdapter adapter(ListView list) {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter. The
        // EmployeeDetailAdapter is unwrapped from it.
        return (EmployeeDetailAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(ListView list) {
        // Counts only the adapter's items, so header and footer views are excluded.
        return adapter(list).getCount();
    }

    private static String name(ListView list, int position) {
        // Builds a fresh row view with a null convertView and reads the name shown in it.
        return ((TextView) adapter(list).getView(position, null, list).findViewById(R.id.employee_row_name_TextView)).getText().toString();
    }
}
