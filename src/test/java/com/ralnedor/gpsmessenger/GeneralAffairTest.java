/*
 * Robolectric tests that walk the general-affair screens as users with different roles. They cover
 * menu and button visibility, work orders through assign, analysis, process and approval,
 * preventive records with assets, people and checklists, and the workshop service list. A listener
 * on AppController's request queue records the tag of each finished request in replied, so a test
 * can wait for one endpoint's reply; replied is cleared before any wait whose tag may already be
 * there. Screens are chained as Android would chain them: next starts whatever activity the last
 * one asked for, and receiveResult hands results back. Outcomes are checked in the views and in
 * the rows the test server stored.
 */
package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.location.AnalisaWOActivity;
import com.ralnedor.gpsmessenger.location.ApproveWOActivity;
import com.ralnedor.gpsmessenger.location.AssignWOActivity;
import com.ralnedor.gpsmessenger.location.BuildingMaintenanceActivity;
import com.ralnedor.gpsmessenger.location.CheckListActivity;
import com.ralnedor.gpsmessenger.location.CheckListActivity2;
import com.ralnedor.gpsmessenger.location.EmployeeLookup2Activity;
import com.ralnedor.gpsmessenger.location.GeneralAffairFragment;
import com.ralnedor.gpsmessenger.location.KendaraanActivity;
import com.ralnedor.gpsmessenger.location.LocationActivity;
import com.ralnedor.gpsmessenger.location.PreventiveActivity;
import com.ralnedor.gpsmessenger.location.PreventiveMainActivity;
import com.ralnedor.gpsmessenger.location.ProsesWOActivity;
import com.ralnedor.gpsmessenger.location.ServiceKendActivity;

import com.android.volley.RequestQueue;
import com.ralnedor.gpsmessenger.App.AppController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GeneralAffairTest extends StandInTestBase {

    /** Endpoints whose reply has been handed to the screen. */
    private final List<Object> replied = new CopyOnWriteArrayList<>();

    @Before
    public void listenForReplies() {
        // Registered before each test. Only REQUEST_FINISHED events are recorded, and the
        // request's tag is what tests look for, such as gpsmsg_isPostId.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                replied.add(request.getTag());
            }
        });
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Builds, starts and resumes the screen; tests pass a null intent for screens that need no
        // extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the activity just asked for, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Only the latest intent started by the activity is taken, and the class check fails the
        // test if a different screen was asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The same intent is reused so its extras reach the new screen.
        return start(screen, intent);
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static int rows(ListView list) {
        // getCount includes footer rows, so they are subtracted.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int position, int id) {
        // The row view is built fresh from the adapter, so the text is current.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void waitRows(ListView list, int count) {
        waitFor(count + " rows", () -> rows(list) == count);
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Waits for the success dialog and presses its OK. */
    private static void confirmSent(Activity a) {
        // The dialog must be both present and showing.
        waitFor("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The message must be the thank_you string, which tells a success apart from an error
        // dialog.
        assertEquals(a.getString(R.string.thank_you), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The neutral button is the dialog's OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Resetting clears the latest dialog, so the next call cannot mistake this one for its
        // own.
        ShadowAlertDialog.reset();
    }

    /** Picks the employees in the lookup screen the detail opens, and hands its result back. */
    private static void pickEmployees(Activity detail, String... nips) {
        // The detail asked for the lookup with a result request. Its intent is used both to start
        // the lookup and to route the result back.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        EmployeeLookup2Activity lookup = start(EmployeeLookup2Activity.class, asked.intent);
        ListView found = lookup.findViewById(R.id.employee_lookup2_result_ListView);
        // The lookup fills its list from a reply, so rows must exist before matching.
        waitFor("employees", () -> found.getCount() > 0);
        for (int i = 0; i < found.getCount(); i++) {
            View row = found.getAdapter().getView(i, null, found);
            for (String nip : nips) {
                // Each row whose name ends with a hyphen and one of the given nips gets its box
                // checked. Every row view is built fresh and then dropped, so the check counts
                // only if the box writes through to the adapter's data.
                if (((TextView) row.findViewById(R.id.employee_row_name_TextView)).getText().toString().endsWith(" - " + nip)) {
                    ((CheckBox) row.findViewById(R.id.employee_row_CheckBox)).setChecked(true);
                }
            }
        }
        lookup.findViewById(R.id.employee_lookup2_ok_Button).performClick();
        // The lookup's result code and intent are handed to the detail under the original request,
        // so its onActivityResult receives them as Android would deliver them.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
    }

    private JSONObject row(String table, String id) {
        // Finds a stored server row by its id column.
        return server.store.find(table, "id", id);
    }

    @Test
    public void gaMenuShowsBuildingMaintenanceAndPreventiveOnlyToAPost() throws Exception {
        signIn("1003");
        AppCompatActivity host = host(GeneralAffairFragment.newInstance());
        // Post status arrives by request, so the test waits for the preventive button to show.
        waitFor("post status", () -> host.findViewById(R.id.btn_preventive).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_building_maintenance).getVisibility());
        host.findViewById(R.id.btn_building_maintenance).performClick();
        assertEquals(BuildingMaintenanceActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        signIn("1001");
        // Cleared so that the wait below is for this host's request, not the earlier one.
        replied.clear();
        AppCompatActivity other = host(GeneralAffairFragment.newInstance());
        waitFor("post status", () -> replied.contains("gpsmsg_isPostId"));
        // For user 1001 both post-only buttons stay hidden, while the other button stays visible.
        assertEquals(View.GONE, other.findViewById(R.id.btn_preventive).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.btn_building_maintenance).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_kendaraan).getVisibility());
    }

    @Test
    public void leaderButtonsFollowTheLeaderStatus() throws Exception {
        signIn("1003");
        BuildingMaintenanceActivity leader = start(BuildingMaintenanceActivity.class, null);
        // Button states follow the gpsmsg_leaderWO reply, so the checks wait for it.
        waitFor("leader status", () -> replied.contains("gpsmsg_leaderWO"));
        assertTrue(leader.findViewById(R.id.btn_finish_wo).isEnabled());
        assertTrue(leader.findViewById(R.id.btn_assign_wo).isEnabled());

        signIn("1002");
        replied.clear();
        BuildingMaintenanceActivity technician = start(BuildingMaintenanceActivity.class, null);
        waitFor("leader status", () -> replied.contains("gpsmsg_leaderWO"));
        // For user 1002 the assign and finish buttons are disabled, while the analysis button
        // stays enabled.
        assertFalse(technician.findViewById(R.id.btn_assign_wo).isEnabled());
        assertFalse(technician.findViewById(R.id.btn_finish_wo).isEnabled());
        assertTrue(technician.findViewById(R.id.btn_analisa_wo).isEnabled());
    }

    @Test
    public void assignNeedsATechnicianAndMovesTheOrderToAnalysis() throws Exception {
        signIn("1003");
        AssignWOActivity screen = start(AssignWOActivity.class, null);
        ListView lv = list(screen, R.id.listviewassignWO);
        // There are six orders in all, and the needAcceptance filter narrows them to one.
        waitRows(lv, 6);
        shadowOf(screen).clickMenuItem(R.id.needAcceptance);
        waitRows(lv, 1);
        lv.performItemClick(null, 0, 0);
        AssignWODetail detail = next(screen, AssignWODetail.class);
        waitFor("detail", () -> text(detail, R.id.msg_noreg).equals("WO-001"));
        assertEquals("Budi Santoso", text(detail, R.id.pemohon_TextView));

        detail.findViewById(R.id.btn_submit_prev).performClick();
        // Submitting without a technician shows a toast and leaves the stored iStatus at 1.
        assertEquals("Silakan Pilih Teknisi!!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", row("ga_work_orders", "WO-001").getString("iStatus"));

        detail.findViewById(R.id.btnassignto).performClick();
        pickEmployees(detail, "1002");
        // The picked technician shows as nip, hyphen and name.
        assertEquals("1002 - Siti Aminah", text(detail, R.id.assign_focus_TextView));
        detail.findViewById(R.id.btn_submit_prev).performClick();
        confirmSent(detail);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // A confirmed assignment moves iStatus from 1 to 2 and finishes the detail with RESULT_OK.
        assertEquals("2", row("ga_work_orders", "WO-001").getString("iStatus"));

        // Handing RESULT_OK back reloads the list under the still-active needAcceptance filter,
        // where the order no longer appears.
        shadowOf(screen).receiveResult(new Intent(screen, AssignWODetail.class), Activity.RESULT_OK, null);
        waitRows(lv, 0);
    }

    @Test
    public void analysisAndProcessRequireTextDateAndTime() throws Exception {
        signIn("1002");
        AnalisaWOActivity analyse = start(AnalisaWOActivity.class, null);
        ListView lv = list(analyse, R.id.listviewanalisaWO);
        waitRows(lv, 1);
        lv.performItemClick(null, 0, 0);
        AnalisaWODetail detail = next(analyse, AnalisaWODetail.class);
        waitFor("submit", () -> detail.findViewById(R.id.btn_submit_prev).getVisibility() == View.VISIBLE);
        // Only the text is filled, so the missing date and time trigger the toast.
        type(detail, R.id.txtanalisa, "Pipa AC retak");
        detail.findViewById(R.id.btn_submit_prev).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Silakan Isi Keterangan Analisa"));

        detail.findViewById(R.id.btn_analisa_seldate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the twelfth month, and the field shows month
        // and day with two digits each.
        picker.updateDate(2026, 11, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2026-12-05", text(detail, R.id.txtdanalisa));
        // The time is stored as typed, without padding, and joined to the date with one space.
        type(detail, R.id.txttanalisa, "9:5:00");
        detail.findViewById(R.id.btn_submit_prev).performClick();
        confirmSent(detail);
        assertEquals("2026-12-05 9:5:00", row("ga_work_orders", "WO-002").getString("dAnalisa"));

        ProsesWOActivity process = start(ProsesWOActivity.class, null);
        ListView plv = list(process, R.id.listviewprosesWO);
        // User 1002 has two orders in process, with WO-002 at position 0.
        waitRows(plv, 2);
        plv.performItemClick(null, 0, 0);
        ProsesWODetail pd = next(process, ProsesWODetail.class);
        waitFor("detail", () -> text(pd, R.id.msg_noreg).equals("WO-002"));
        assertEquals(View.VISIBLE, pd.findViewById(R.id.btn_submit_prev_proses).getVisibility());
        // Date and time without the process text give the toast.
        type(pd, R.id.txtdproses, "2026-12-06");
        type(pd, R.id.txttproses, "10:0:00");
        pd.findViewById(R.id.btn_submit_prev_proses).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Silakan Isi Keterangan Proses"));
        type(pd, R.id.txtproses, "Pipa diganti");
        pd.findViewById(R.id.btn_submit_prev_proses).performClick();
        confirmSent(pd);
        assertEquals("2026-12-06 10:0:00", row("ga_work_orders", "WO-002").getString("tFinishService"));

        // Reopening WO-002 by its key under postExtraKey, after processing, must show the finished
        // form.
        Intent finished = new Intent().putExtra(ProsesWOActivity.postExtraKey, "WO-002");
        ProsesWODetail done = start(ProsesWODetail.class, finished);
        // A finished order hides the submit button and shows the read-only process row with the
        // processor.
        waitFor("finished", () -> done.findViewById(R.id.btn_submit_prev_proses).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, done.findViewById(R.id.rowdProses).getVisibility());
        assertEquals("1002 - Siti Aminah", text(done, R.id.cProses_TextView));
    }

    @Test
    public void approveMovesAFinishedOrderToUserSatisfaction() throws Exception {
        signIn("1003");
        ApproveWOActivity screen = start(ApproveWOActivity.class, null);
        ListView lv = list(screen, R.id.listviewapproveWO);
        waitRows(lv, 1);
        assertEquals("WO-004", rowText(lv, 0, R.id.noReg_TextView));
        lv.performItemClick(null, 0, 0);
        ApproveWODetail detail = next(screen, ApproveWODetail.class);
        waitFor("approve", () -> detail.findViewById(R.id.btn_submit_prev_approve).getVisibility() == View.VISIBLE);
        assertEquals("Pipa dibersihkan", text(detail, R.id.txtproses));
        // The assignee button is disabled on approval.
        assertFalse(detail.findViewById(R.id.btnassignto).isEnabled());
        detail.findViewById(R.id.btn_submit_prev_approve).performClick();
        confirmSent(detail);
        // Approval moves iStatus to 4.
        assertEquals("4", row("ga_work_orders", "WO-004").getString("iStatus"));
        shadowOf(screen).receiveResult(new Intent(screen, ApproveWODetail.class), Activity.RESULT_OK, null);
        waitRows(lv, 0);
    }

    @Test
    public void aWorkOrderMovesThroughTheFilteredLists() throws Exception {
        signIn("1003");
        AssignWOActivity screen = start(AssignWOActivity.class, null);
        ListView lv = list(screen, R.id.listviewassignWO);
        waitRows(lv, 6);
        // Pairs of a filter menu id and the rows it should show: each stage holds one order, and
        // selectAll shows all six. The loop ends on needFollowUp, which holds WO-003.
        int[][] filters = {{R.id.needAcceptance, 1}, {R.id.needAnalisa, 1}, {R.id.needApproval, 1},
                {R.id.needAUserSatisfaction, 1}, {R.id.Finish, 1}, {R.id.selectAll, 6}, {R.id.needFollowUp, 1}};
        for (int[] filter : filters) {
            shadowOf(screen).clickMenuItem(filter[0]);
            waitRows(lv, filter[1]);
        }
        assertEquals("WO-003", rowText(lv, 0, R.id.noReg_TextView));

        signIn("1002");
        // As user 1002 the order is opened straight from its key, skipping the list.
        ProsesWODetail process = start(ProsesWODetail.class, new Intent().putExtra(ProsesWOActivity.postExtraKey, "WO-003"));
        waitFor("detail", () -> text(process, R.id.msg_noreg).equals("WO-003"));
        type(process, R.id.txtproses, "Engsel diganti");
        type(process, R.id.txtdproses, "2026-12-05");
        type(process, R.id.txttproses, "14:30:00");
        process.findViewById(R.id.btn_submit_prev_proses).performClick();
        confirmSent(process);

        signIn("1003");
        // Calling onActivityResult directly makes the list reload under needFollowUp, which WO-003
        // has now left.
        screen.onActivityResult(1, Activity.RESULT_OK, null);
        waitRows(lv, 0);
        shadowOf(screen).clickMenuItem(R.id.needApproval);
        // needApproval held one order earlier, so two means WO-003 has joined it.
        waitRows(lv, 2);
    }

    @Test
    public void preventiveRecordIsAddedWithAnAssetAndGetsItsPics() throws Exception {
        signIn("1003");
        PreventiveActivity menu = start(PreventiveActivity.class, null);
        menu.findViewById(R.id.btn_preventive_teknisi).performClick();
        PreventiveMainActivity screen = next(menu, PreventiveMainActivity.class);
        ListView lv = list(screen, R.id.listviewPreventiveMain);
        // Two records at the start; the new one saved below makes three.
        waitRows(lv, 2);

        shadowOf(screen).clickMenuItem(R.id.addNew);
        PreventiveMainDetail form = next(screen, PreventiveMainDetail.class);
        // A new record's submit button reads Save First.
        assertEquals("Save First", text(form, R.id.btn_submit_prev_main));
        form.findViewById(R.id.assetname_EditText).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(form).getNextStartedActivityForResult();
        BrowseAssetActivity assets = start(BrowseAssetActivity.class, browse.intent);
        ListView alv = list(assets, R.id.listviewBrowseAsset);
        waitRows(alv, 2);
        // Picking row 1 returns an asset, and its name and service interval fill the form from the
        // result.
        alv.performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(browse.intent, shadowOf(assets).getResultCode(), shadowOf(assets).getResultIntent());
        assertEquals("Genset Utama", text(form, R.id.assetname_EditText));
        assertEquals("1 Bulan", text(form, R.id.InternalService_TextView));
        type(form, R.id.ServiceDate_TextView, "2026-12-21");
        form.findViewById(R.id.btn_submit_prev_main).performClick();
        confirmSent(form);
        shadowOf(screen).receiveResult(new Intent(screen, PreventiveMainDetail.class), Activity.RESULT_OK, null);
        waitRows(lv, 3);
        shadowOf(screen).clickMenuItem(R.id.filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(filter).getView()).setText("INV-GS");
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitRows(lv, 2);
        // Reset so that the later confirmSent does not find this filter dialog.
        ShadowAlertDialog.reset();

        lv.performItemClick(null, 1, 1);
        PreventiveMainDetail record = next(screen, PreventiveMainDetail.class);
        waitFor("detail", () -> text(record, R.id.assetname_TextView).equals("Genset Utama"));
        record.findViewById(R.id.btnpic).performClick();
        // Two PICs are picked, 1002 and 1003.
        pickEmployees(record, "1002", "1003");
        type(record, R.id.Note_EditText, "Cek aki");
        record.findViewById(R.id.btn_submit_prev_main).performClick();
        confirmSent(record);
        // The record saved here has id 4. Its pic array holds the two picked people, and three
        // checklist items carry header 4.
        JSONObject saved = row("ga_pm_records", "4");
        assertEquals("Cek aki", saved.getString("vCatatan"));
        assertEquals(2, saved.getJSONArray("pic").length());
        assertEquals(3, server.store.rows("ga_checklist_items", i -> i.optString("header").equals("4")).size());
    }

    @Test
    public void checklistRowsAndCheckAllAreSentAsOneStatusList() throws Exception {
        signIn("1002");
        Intent open = new Intent().putExtra(PreventiveMainActivity.postExtraKey, "1")
                .putExtra(PreventiveMainActivity.formExtraKey, "2").putExtra(PreventiveMainActivity.jenisExtraKey, "10");
        PreventiveMainDetail record = start(PreventiveMainDetail.class, open);
        waitFor("detail", () -> text(record, R.id.assetname_TextView).equals("AC Split Ruang Rapat"));
        record.findViewById(R.id.btnChecklist).performClick();
        CheckListActivity2 checklist = next(record, CheckListActivity2.class);
        ListView lv = list(checklist, R.id.listviewCheckList);
        waitRows(lv, 3);
        // Everything is first checked as not OK, then row 0 is marked OK. Row 0 then shows OK and
        // row 1 keeps not OK, read from fresh row views, so the state is held by the adapter.
        checklist.findViewById(R.id.prev_detail_cekall_nook).performClick();
        View first = lv.getAdapter().getView(0, null, lv);
        first.findViewById(R.id.Statusok_Prev).performClick();
        assertTrue(((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.Statusok_Prev)).isChecked());
        assertTrue(((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.Statusnook_Prev)).isChecked());
        checklist.findViewById(R.id.prev_detail_ok_Button).performClick();
        confirmSent(checklist);
        // Stored codes are 1 for an OK row (item 11) and 2 for a not-OK row (item 13).
        assertEquals("1", row("ga_checklist_items", "11").getString("iChecklist"));
        assertEquals("2", row("ga_checklist_items", "13").getString("iChecklist"));

        // Tapping row 1 opens item 12 for a remark.
        lv.performItemClick(null, 1, 1);
        CheckList2Detail item = next(checklist, CheckList2Detail.class);
        assertEquals("Tekanan freon / oli", text(item, R.id.checklist2_detail_item_TextView));
        type(item, R.id.checklist2_detail_remark_EditText, "Freon ditambah");
        item.findViewById(R.id.checklist2_detail_save_Button).performClick();
        confirmSent(item);
        assertEquals("Freon ditambah", row("ga_checklist_items", "12").getString("vKeterangan"));

        // With PreventiveMainDetailExpired false, the list opens without its OK button.
        Intent closed = new Intent().putExtra("PreventiveMainActivitySelectedIDHeader", "2").putExtra("PreventiveMainDetailExpired", false);
        CheckListActivity2 readOnly = start(CheckListActivity2.class, closed);
        assertEquals(View.GONE, readOnly.findViewById(R.id.prev_detail_ok_Button).getVisibility());
    }

    @Test
    public void vehicleMenuAndWorkshopServiceFinish() throws Exception {
        signIn("1003");
        KendaraanActivity menu = start(KendaraanActivity.class, null);
        waitFor("vehicle post", () -> menu.findViewById(R.id.btn_absen_kendaraan).getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.btn_absen_kendaraan).performClick();
        Intent attendance = shadowOf(menu).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), attendance.getComponent().getClassName());
        // The attendance screen gets message type 20 as a long extra.
        assertEquals(20L, attendance.getLongExtra("com.ralnedor.attendancefragment.msgType", 0));

        menu.findViewById(R.id.btn_service_kendaraan).performClick();
        ServiceKendActivity requests = next(menu, ServiceKendActivity.class);
        ListView lv = list(requests, R.id.listviewServiceKend);
        waitRows(lv, 2);
        assertEquals("B 1234 XY", rowText(lv, 0, R.id.noPolisi_TextView));
        lv.performItemClick(null, 0, 0);
        ServiceKendDetail detail = next(requests, ServiceKendDetail.class);
        ListView services = list(detail, R.id.listviewServiceBengkel);
        waitRows(services, 2);
        View open = services.getAdapter().getView(0, null, services);
        // An open workshop service shows Finish on its action button; once finished, it is
        // expected to show View.
        assertEquals("Finish", ((TextView) open.findViewById(R.id.action_Button)).getText().toString());
        open.findViewById(R.id.action_Button).performClick();
        // The finish form opens for a result. Only its result code is handed back, after which the
        // detail's row is expected to relabel.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        ViewDetailServiceBengkel bengkel = start(ViewDetailServiceBengkel.class, asked.intent);
        assertEquals("Ganti kampas rem", text(bengkel, R.id.txtjenis));
        type(bengkel, R.id.txtfinish, "2026-12-06 15:00:00");
        bengkel.findViewById(R.id.btn_submit).performClick();
        confirmSent(bengkel);
        shadowOf(detail).receiveResult(asked.intent, shadowOf(bengkel).getResultCode(), null);
        waitFor("finished", () -> ((TextView) services.getAdapter().getView(0, null, services)
                .findViewById(R.id.action_Button)).getText().toString().equals("View"));
        assertEquals("2026-12-06 15:00:00", row("ga_service_bengkel", "1").getString("tFinish"));

        signIn("1002");
        replied.clear();
        KendaraanActivity noVehicle = start(KendaraanActivity.class, null);
        // For user 1002 the attendance button stays hidden after the post reply.
        waitFor("vehicle post", () -> replied.contains("gpsmsg_isPostId"));
        assertEquals(View.GONE, noVehicle.findViewById(R.id.btn_absen_kendaraan).getVisibility());
    }

    /** Gives a preventive record count more checklist items, so that its list runs over several pages. */
    private void addChecklistItems(String header, int count) throws Exception {
        // Ids come from the store's next id, so each added item gets a new one. Every item has
        // iChecklist 3 and a JSON null remark.
        for (int i = 1; i <= count; i++) {
            server.store.table("ga_checklist_items").put(new JSONObject().put("id", String.valueOf(server.store.nextId("ga_checklist_items", "id")))
                    .put("header", header).put("cItem", "Item " + i).put("cStandard", "Baik").put("iChecklist", "3").put("vKeterangan", JSONObject.NULL));
        }
    }

    /** Scrolls the list to its last row, as a user would, and waits for the reply to the page this asks for. */
    private void scrollToEnd(ListView list) {
        // Cleared first so that the wait below matches this page's reply, not an earlier
        // list_checklist.
        replied.clear();
        // Selecting the last data row is what triggers the next page request.
        list.setSelection(rows(list) - 1);
        waitFor("next page", () -> replied.contains("list_checklist"));
    }

    @Test
    public void checklistKeepsItsPagesWhenAnItemIsClosedWithoutSaving() throws Exception {
        signIn("1002");
        // Header 1 already holds three items, so 22 more give 25, served as pages of 10, 10 and 5.
        addChecklistItems("1", 22);
        Intent open = new Intent().putExtra("PreventiveMainActivitySelectedIDHeader", "1").putExtra("PreventiveMainDetailExpired", true);
        CheckListActivity checklist = start(CheckListActivity.class, open);
        ListView lv = list(checklist, R.id.listviewCheckList);
        waitRows(lv, 10);
        scrollToEnd(lv);
        assertEquals(20, rows(lv));

        lv.performItemClick(null, 0, 0);
        CheckListDetail item = next(checklist, CheckListDetail.class);
        // Backing out leaves RESULT_CANCELED. After it is delivered, the next scroll must still
        // fetch page 3 rather than start over, ending at 25 rows with Item 22 last.
        item.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(item).getResultCode());
        shadowOf(checklist).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), null);
        scrollToEnd(lv);
        assertEquals(25, rows(lv));
        assertEquals("Item 22", rowText(lv, 24, R.id.item_prev_TextView));
    }

    @Test
    public void checklistPagingGoesOnAfterARefusedPageAndShowsTheRowsReadBeforeABrokenOne() throws Exception {
        // signIn returns the user record. Changing its access_token gets the next page refused,
        // and restoring it lets paging go on.
        JSONObject user = signIn("1002");
        addChecklistItems("1", 12);
        Intent open = new Intent().putExtra("PreventiveMainActivitySelectedIDHeader", "1").putExtra("PreventiveMainDetailExpired", true);
        CheckListActivity2 checklist = start(CheckListActivity2.class, open);
        ListView lv = list(checklist, R.id.listviewCheckList);
        waitRows(lv, 10);
        user.put("access_token", "no-longer-valid");
        scrollToEnd(lv);
        assertEquals("User tidak dikenal", ShadowToast.getTextOfLatestToast());
        // The refused page adds nothing, and the next scroll asks for that page again, giving 10 +
        // 5 = 15 rows.
        assertEquals(10, rows(lv));
        user.put("access_token", "access-1002");
        scrollToEnd(lv);
        assertEquals(15, rows(lv));

        // Item 23 lacks the vKeterangan key that the other added items carry.
        server.store.table("ga_checklist_items").put(new JSONObject().put("id", "23").put("header", "2")
                .put("cItem", "Oli mesin").put("cStandard", "Cukup").put("iChecklist", "3"));
        replied.clear();
        Intent closed = new Intent().putExtra("PreventiveMainActivitySelectedIDHeader", "2").putExtra("PreventiveMainDetailExpired", false);
        CheckListActivity2 broken = start(CheckListActivity2.class, closed);
        ListView blv = list(broken, R.id.listviewCheckList);
        waitFor("the list reply", () -> replied.contains("list_checklist"));
        // The closed header 2 list is expected to show two rows, with the freon item at position
        // 1.
        assertEquals(2, rows(blv));
        assertEquals("Tekanan freon / oli", rowText(blv, 1, R.id.txtitem_Prev));
    }
}
