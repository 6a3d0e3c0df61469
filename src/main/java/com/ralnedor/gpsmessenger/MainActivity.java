/*
 * The main screen, opened after sign-in: a drawer lists the sections (title_section1..16) that
 * the stored flags allow; a section either swaps its fragment into content_frame or opens its
 * screen. After sign-in it starts the loaders that nothing else starts.
 */
package com.ralnedor.gpsmessenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.AddressBookDao;
import com.ralnedor.gpsmessenger.database.AuthDao;
import com.ralnedor.gpsmessenger.database.EmployeeDao;
import com.ralnedor.gpsmessenger.database.ErpNotificationDao;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.database.RecipientDao;
import com.ralnedor.gpsmessenger.database.SendItemDao;
import com.ralnedor.gpsmessenger.database.SyncInfoDao;
import com.ralnedor.gpsmessenger.database.UpperEmployeeDao;
import com.ralnedor.gpsmessenger.gcm.DeleteTokenService;
import com.ralnedor.gpsmessenger.location.AttendanceFragment;
import com.ralnedor.gpsmessenger.location.GeneralAffairFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections are numbered 1 to 16 throughout: TITLES[section - 1] is a section's title, openSection
 * switches on the number, and shown maps a drawer row back to its number.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * A section's number is its position here plus one, so inserting a title shifts every later
     * number and breaks the switch in openSection and the flag checks in showSections.
     */
    private static final int[] TITLES = {R.string.title_section1, R.string.title_section2, R.string.title_section3,
            R.string.title_section4, R.string.title_section5, R.string.title_section6, R.string.title_section7,
            R.string.title_section8, R.string.title_section9, R.string.title_section10, R.string.title_section11,
            R.string.title_section12, R.string.title_section13, R.string.title_section14, R.string.title_section15,
            R.string.title_section16};

    private AppController app;
    private DrawerLayout drawer;
    private ListView navList;
    /**
     * Maps a drawer row position to its section number; showSections rebuilds it together with the
     * adapter so both lists keep the same length and order.
     */
    private final List<Integer> shown = new ArrayList<>();
    /**
     * Kept in a field so the same listener object can be unregistered in onDestroy;
     * SharedPreferences does not keep a strong reference to its listeners, so a lambda passed
     * inline could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener flagsChanged = (prefs, key) -> {
        // Only these four keys gate sections, so writes to any other preference do not rebuild the
        // drawer.
        if ("is_admin".equals(key) || "is_cuti".equals(key) || "vehicle".equals(key) || "vaksinasi".equals(key)) {
            showSections();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = AppController.getInstance();
        drawer = findViewById(R.id.drawer_layout);
        navList = findViewById(R.id.nav_list);
        // The position indexes shown, not TITLES, because hidden sections leave gaps; with vehicle
        // off and is_cuti on, zero-based row 6 is section 8.
        navList.setOnItemClickListener((parent, view, position, id) -> openSection(shown.get(position)));
        // Built before the listener is registered; after that, any change to a gating flag
        // rebuilds the drawer while the screen exists.
        showSections();
        app.getSharedPrefs(this).registerOnSharedPreferenceChangeListener(flagsChanged);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String nip = app.getUserId(this);
        ApiRequester api = new ApiRequester(this, this, (LinearLayout) findViewById(R.id.linear_main));
        // Each loader gets the user id and this screen's ApiRequester; the screen keeps none of
        // the instances.
        new EventLoader(nip, api);
        new UpperEmployeeLoader(nip, api);
        new UpperAbsenLoader(nip, api);
        new UpperAreaLoader(nip, api);
        new DefaultOptionLoader(nip, api);

        // A null bundle means a fresh start; after a re-creation the fragment manager restores the
        // fragment that was showing, and opening the default here would replace it.
        if (savedInstanceState == null) {
            // A tapped notification leaves which list to start on: 1 ERP notices, 2 news, else the inbox.
            openSection(app.getDefaultErp() == 1 ? 12 : app.getDefaultErp() == 2 ? 4 : 1);
        }
    }

    @Override
    protected void onDestroy() {
        app.getSharedPrefs(this).unregisterOnSharedPreferenceChangeListener(flagsChanged);
        super.onDestroy();
    }

    /** Lists the sections the stored flags allow (is_admin, is_cuti, vehicle, vaksinasi). */
    private void showSections() {
        // Cleared first because this runs again on every flag change; without it, rows would be
        // appended a second time.
        shown.clear();
        List<String> titles = new ArrayList<>();
        for (int section = 1; section <= TITLES.length; section++) {
            // A flag hides its section unless it equals "1", so a missing or "0" value hides it;
            // sections 8 and 9 share the is_cuti flag.
            if ((section == 7 && !"1".equals(app.getVehicle(this)))
                    || ((section == 8 || section == 9) && !"1".equals(app.getIsCuti(this)))
                    || (section == 10 && !"1".equals(app.getVaksinasi(this)))
                    || (section == 14 && !"1".equals(app.getIsAdmin(this)))) {
                continue;
            }
            // shown and titles grow in step, so row i in the drawer is shown.get(i).
            shown.add(section);
            titles.add(getString(TITLES[section - 1]));
        }
        navList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    private void openSection(int section) {
        drawer.closeDrawer(GravityCompat.START);
        // Cases that open another screen or sign out return early, so only fragment sections reach
        // the title and the fragment swap.
        Fragment fragment = null;
        switch (section) {
            case 1: fragment = InboxFragment.newInstance(); break;
            case 2: fragment = SendItemsFragment.newInstance(); break;
            case 3: startActivity(new Intent(this, ReportActivity.class)); return;
            case 4: fragment = NewsFragment.newInstance(); break;
            case 5: fragment = AttendanceFragment.newInstance(); break;
            case 6: startActivity(new Intent(this, AbsenActivity.class)); return;
            case 7: fragment = GeneralAffairFragment.newInstance(); break;
            case 8: fragment = LeaveHomeFragment.newInstance(); break;
            case 9: fragment = LeaveApprovalFragment.newInstance(); break;
            case 10: fragment = VaccinationFormFragment.newInstance(); break;
            case 11: fragment = AboutFragment.newInstance(); break;
            case 12: fragment = ErpNotificationFragment.newInstance(); break;
            case 13: fragment = WhatsNewFragment.newInstance(); break;
            case 14: startActivity(new Intent(this, AdminMenu.class)); return;
            case 15: startActivity(new Intent(this, FaqActivity.class)); return;
            case 16: signOut(); return;
        }
        // For example, section 12 sets title_section12 from TITLES[11].
        setTitle(TITLES[section - 1]);
        // replace keeps a single section fragment in content_frame; since nothing goes on the back
        // stack, Back leaves this screen instead of returning to the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /** Leaves nothing of the user on the device, as OtpActivity does for a device to re-activate. */
    private void signOut() {
        // Every local store of user data is cleared first, then the user id and tokens, then the
        // push token; the OTP screen opens last.
        AuthDao.clearAuth(this);
        AddressBookDao.clearAll(this);
        EmployeeDao.deleteAll(this);
        ErpNotificationDao.deleteAll(this);
        InboxDao.clearInbox(this);
        MessageTypeDao.clearMessageTypes(this);
        RecipientDao.clearRecipients(this);
        SendItemDao.deleteAll(this);
        SyncInfoDao.deleteAll(this);
        UpperEmployeeDao.deleteAll(this);
        app.setUserId(this, "");
        app.setAccessToken("");
        app.setRefreshToken("");
        // The device's push token goes with the user; the next sign-in registers a new one.
        startService(new Intent(this, DeleteTokenService.class));
        // Reached only after the clearing and the token-service start have been issued.
        app.openOtpActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button enabled in onCreate opens the drawer instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
