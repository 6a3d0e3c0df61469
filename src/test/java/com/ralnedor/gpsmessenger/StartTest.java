/*
 * Drives the app's start-up, phone and OTP sign-in, device registration, session renewal and
 * main-menu screens under Robolectric against the server the base class starts. Each test reads
 * and edits that server's store tables (users, admin_devices, app_settings) to set up its case and
 * to check what the app wrote back. Tests build activities directly and follow the screens they
 * start through started and name, which idle the main looper until a start is recorded. The
 * @Before method grants permissions, turns automatic time and time zone on and logs the running
 * version, so the start checks pass unless a test undoes one of them.
 */
package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.gcm.DeleteTokenService;
import com.ralnedor.gpsmessenger.gcm.GcmRegistrar;
import com.ralnedor.gpsmessenger.helpers.MiscellaneousInfoActivity;
import com.ralnedor.gpsmessenger.location.EmployeeLookupActivityForReset;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Start-up, sign-in with a phone number and OTP, and the main screen. */
public class StartTest extends StandInTestBase {
    /**
     * The application singleton that signIn in the base class fills; every activity built in a
     * test reads the session from it.
     */
    private AppController app;

    @Before
    public void device() {
        app = AppController.getInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Automatic time and zone are on for every test;
        // rootedDeviceWrongClockAndOldVersionAreStopped switches auto_time off to reach the clock
        // dialog.
        Settings.System.putInt(app.getContentResolver(), "auto_time", 1);
        Settings.System.putInt(app.getContentResolver(), "auto_time_zone", 1);
        app.setAppVersionLog(app, AppController.getAppVersion(app));
    }

    /**
     * Waits, within the base class's 15-second limit, for any recorded start, then takes it off
     * the shadow's queue, so the next call sees the following start rather than the same one.
     */
    private static Intent started(Activity activity) {
        waitFor("a screen to be started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Explicit intents give the class name relative to the package, such as .MainActivity or
     * .helpers.MiscellaneousInfoActivity; implicit ones give their action, such as
     * Settings.ACTION_DATE_SETTINGS, so one assert covers both kinds.
     */
    private static String name(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    /**
     * Only the latest dialog is checked, so an earlier dialog with the same title does not end the
     * wait once another dialog has been shown.
     */
    private static AlertDialog dialogTitled(String title) {
        waitFor("the dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Only the latest toast counts; an earlier toast with this text would not end the wait if
     * another toast came after it.
     */
    private static void toast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storedSignInStartsMainActivity() throws Exception {
        // The full session plus a device row whose sim matches phone and SIM key lets the start
        // screen go straight on; on the way it fetches the personal email and sends the push
        // token, which lands in the row's fcm field.
        signIn("1002");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(".MainActivity", name(started(first)));
        assertEquals("siti.a@mail.example", app.getPersonalEmail());
        assertEquals(app.getAppToken(), server.store.find("admin_devices", "nip", "1002").getString("fcm"));
    }

    @Test
    public void expiredTokenIsRefreshedAndRefusedSessionsGoBackToSignIn() throws Exception {
        JSONObject user = signIn("1002");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1002");
        server.store.find("admin_devices", "nip", "1002").put("imei", "dev-1002");
        // The server now holds a newer access token than the app, so finding that token in the app
        // afterwards shows the start screen renewed it.
        user.put("access_token", "at-newer");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(".MainActivity", name(started(first)));
        assertEquals(user.getString("access_token"), app.getAccessToken());

        // A sim value with another SIM key after the phone no longer matches this device, so the
        // start screen sends the user to LoginOtp instead.
        server.store.find("admin_devices", "nip", "1002").put("sim", "6281234567802_other");
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent loginOtp = started(first);
        assertEquals(".LoginOtp", name(loginOtp));
        // Opened without a phone number: the stored one is used, and the sign-in goes on to the main screen.
        user.put("otp", "123456");
        LoginOtp screen = Robolectric.buildActivity(LoginOtp.class, loginOtp).setup().get();
        ((EditText) screen.findViewById(R.id.edit_code_otp)).setText("123456");
        screen.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals(".MainActivity", name(started(screen)));
        // This path keeps the stored number without a plus sign, unlike the +6281234567802 that
        // phone entry stores in otpSignInAcceptsOnlyTheCodeSentToThePhone.
        assertEquals("6281234567802", app.getUserPhoneNumber(app));

        // Both server tokens now differ from the app's, so the session and its renewal are both
        // refused and the start screen goes to phone entry with the token_expired toast.
        user.put("access_token", "at-other").put("refresh_token", "rt-revoked");
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(".OtpActivity", name(started(first)));
        assertEquals(first.getString(R.string.token_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStoredSignInOpensOtpActivity() throws Exception {
        // A device that signed in before is known by its id, and its user may run on a rooted device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1002");
        server.store.table("admin_devices").put(new JSONObject().put("nip", "1002").put("imei", "dev-1002"));
        // Starting from the launcher intent also checks that the manifest makes FirstActivity the
        // launch screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) first.findViewById(R.id.textView3)).getText().toString());
        assertEquals(".OtpActivity", name(started(first)));
    }

    @Test
    public void rootedDeviceWrongClockAndOldVersionAreStopped() throws Exception {
        signIn("1003"); // allow_root 0, while RootBeer finds this host rooted; 1002 (allow_root 1) passes above
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        AlertDialog rooted = dialogTitled(first.getString(R.string.root_title));
        // Tapping the warning, however often, does not get past the server's refusal.
        for (int i = 0; i < 15; i++) {
            // Each tap on the warning may ask the server again; the check after the wait below
            // shows that no tap opened another screen.
            shadowOf(rooted).getView().performClick();
        }
        Thread.sleep(500);
        // The sleep lets pending replies arrive, and a condition that already holds makes waitFor
        // idle the main looper once, delivering them without looping.
        waitFor("any reply", () -> true);
        assertTrue(shadowOf(first).peekNextStartedActivity() == null);
        // The positive button closes the start screen without starting anything.
        rooted.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", first::isFinishing);
        assertTrue(shadowOf(first).peekNextStartedActivity() == null);

        // Allowing root for 1003 and switching automatic time off moves the start on to the clock
        // check, whose button opens the system date settings.
        server.store.find("users", "nip", "1003").put("allow_root", 1);
        Settings.System.putInt(app.getContentResolver(), "auto_time", 0);
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        dialogTitled(first.getString(R.string.titleInAccurateTimeZone)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, name(started(first)));

        // A minimum version above the running one brings up a dialog titled with the running
        // version; its button starts a view intent.
        server.store.table("app_settings").getJSONObject(0).put("min_version", "9.0");
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        dialogTitled("Version " + AppController.getAppVersion(app)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, name(started(first)));
    }

    /** Picks Indonesia in the country picker, types the local number and submits it. */
    private OtpActivity submitPhone(String localNumber) {
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class).setup().get();
        otp.findViewById(R.id.selected_country_flag_image_view).performClick();
        waitFor("the country picker", () -> otp.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER") != null);
        Fragment picker = otp.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        // The picker's view exists only after the fragment is added and laid out, so it gets its
        // own wait.
        waitFor("the country list", () -> picker.getView() != null);
        ListView countries = (ListView) picker.getView();
        // Every entry starting with Indonesia is clicked, not only the first; the dial-code assert
        // after the loop confirms +62 was chosen.
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("Indonesia")) {
                countries.performItemClick(null, i, i);
            }
        }
        assertEquals("+62", ((TextView) otp.findViewById(R.id.otp_txt_dial_code)).getText().toString());
        ((EditText) otp.findViewById(R.id.editTextPhone)).setText(localNumber);
        otp.findViewById(R.id.sign_in_button).performClick();
        return otp;
    }

    @Test
    public void otpSignInAcceptsOnlyTheCodeSentToThePhone() throws Exception {
        // 081234567802 with +62 becomes 6281234567802, user 1002's phone, so the server makes a
        // code for that user and LoginOtp opens.
        Intent loginOtp = started(submitPhone("081234567802"));
        assertEquals(".LoginOtp", name(loginOtp));
        String code = server.store.find("users", "nip", "1002").getString("otp");
        LoginOtp screen = Robolectric.buildActivity(LoginOtp.class, loginOtp).setup().get();
        EditText codeInput = screen.findViewById(R.id.edit_code_otp);
        // Picks a code that cannot equal the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.btn_submit_otp).performClick();
        toast("Invalid OTP code");
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);

        codeInput.setText(code);
        screen.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals(".MainActivity", name(started(screen)));
        JSONObject user = server.store.find("users", "nip", "1002");
        assertEquals(user.getString("access_token"), app.getAccessToken());
        // The registration is written after the main screen starts, so its sim field, in the
        // phone_simkey form signIn also writes, is waited for.
        waitFor("the device registration", () -> "6281234567802_".equals(
                server.store.find("admin_devices", "nip", "1002").optString("sim")));
        // Phone entry stores the number with plus sign and dial code.
        assertEquals("+6281234567802", app.getUserPhoneNumber(app));
    }

    @Test
    public void phoneEntryRefusesAnEmptyOrUnknownNumber() {
        // An empty number is refused on the device with the error_field_required toast, and the
        // screen's title view still shows the activity title.
        OtpActivity otp = submitPhone("");
        assertEquals(otp.getTitle().toString(), ((TextView) otp.findViewById(R.id.appName_TextView_signin)).getText().toString());
        assertEquals(app.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        // 0899999999 becomes 62899999999: the leading zero is dropped and the dial code put in
        // front, as the toast text shows.
        OtpActivity unknown = submitPhone("0899999999");
        toast("Phone number 62899999999 is not registered");
        // The form comes back, so that another number can be tried.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void manualOtpSendsTheCodeBySmsAndResetsTheCounter() throws Exception {
        // With this row (counter 3) in place, phone entry for 1003 leads to ManualOTP instead of
        // LoginOtp.
        server.store.table("admin_devices").put(new JSONObject().put("nip", "1003").put("counter", 3));
        Intent manual = started(submitPhone("081234567803"));
        assertEquals(".ManualOTP", name(manual));
        ManualOTP screen = Robolectric.buildActivity(ManualOTP.class, manual).setup().get();
        assertEquals(screen.getString(R.string.manual_sms), ((TextView) screen.findViewById(R.id.txt_manual_notif)).getText().toString());

        screen.findViewById(R.id.btn_send_sms).performClick();
        Intent sms = started(screen);
        // The SMS goes to the user's own number with the international prefix and carries the
        // current code.
        assertEquals("smsto:+6281234567803", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(server.store.find("users", "nip", "1003").getString("otp")));

        screen.findViewById(R.id.btn_try_again).performClick();
        // Try again asks for a new code: the wait ends once the app's code equals the server's and
        // no longer appears in the earlier SMS.
        waitFor("a new code", () -> app.getUserOtp().equals(server.store.find("users", "nip", "1003").optString("otp"))
                && !sms.getStringExtra("sms_body").contains(app.getUserOtp()));
        // The counter was 3 before phone entry and reads 5 after the first request and the retry.
        assertEquals(5, server.store.find("admin_devices", "nip", "1003").getInt("counter"));

        // Manual reset puts the counter back to 0 and returns to phone entry.
        screen.findViewById(R.id.btn_manual_reset).performClick();
        assertEquals(".OtpActivity", name(started(screen)));
        assertEquals(0, server.store.find("admin_devices", "nip", "1003").getInt("counter"));
    }

    @Test
    public void deviceRegistrationReachesTheServer() throws Exception {
        signIn("1002");
        List<Object> events = new ArrayList<>();
        GcmRegistrar gcm = new GcmRegistrar();
        // The observer keeps every event the registrar sends; registration_web_store_done marks
        // the write to the server.
        gcm.addObserver((o, event) -> events.add(event));
        gcm.register(app);
        waitFor("the registration", () -> events.contains("registration_web_store_done"));
        JSONObject device = server.store.find("admin_devices", "nip", "1002");
        assertEquals(app.getRegistrationIdPref(app), device.getString("reg_id"));
        assertTrue(app.isRegisteredOnWeb(app));
    }

    @Test
    public void lookupSignsInAgainOnceWhenTheServerRefusesTheSession() throws Exception {
        // Without a server access token the lookup's session is refused; the screen signs in again
        // with the stored nip and password, and signIn's token format gives access-1001 back
        // before the page loads.
        JSONObject user = signIn("1001");
        user.remove("access_token");
        EmployeeLookupActivityForReset lookup = Robolectric.buildActivity(EmployeeLookupActivityForReset.class).setup().get();
        waitFor("the page after signing in again", () -> !lookup.employees.isEmpty());
        assertEquals("access-1001", user.getString("access_token"));
        assertTrue(shadowOf(lookup).peekNextStartedActivity() == null);

        user.remove("access_token");
        // A wrong stored password makes the repeat sign-in fail, so the screen opens
        // MiscellaneousInfoActivity with the error and finishes itself.
        app.setUserPwd(app, "wrong");
        EmployeeLookupActivityForReset wrongPassword = Robolectric.buildActivity(EmployeeLookupActivityForReset.class).setup().get();
        Intent info = started(wrongPassword);
        assertEquals(".helpers.MiscellaneousInfoActivity", name(info));
        assertTrue(wrongPassword.isFinishing());
        MiscellaneousInfoActivity screen = Robolectric.buildActivity(MiscellaneousInfoActivity.class, info).setup().get();
        TextView ip = screen.findViewById(R.id.txt_ip);
        // The IP view must hold only digits, dots and colons, which lets IPv4 and IPv6 addresses
        // both pass.
        waitFor("the public IP", () -> ip.getText().toString().matches("[0-9.:]+"));
        screen.findViewById(R.id.btn_share_bug).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("IP: " + ip.getText() + ", Error: "));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Invalid nip or password"));

        List<String> signIns = new ArrayList<>();
        // The login endpoint now answers with a welcome and records each nip while the access
        // token stays removed, so the session is still refused after signing in again; a list
        // holding one 1001 shows the screen retries once and then sends the user to phone entry.
        server.on("gpsmsg-login-android", request -> StandInServer.reply(0, "Welcome " + signIns.add(request.param("nip")), null));
        EmployeeLookupActivityForReset stillRefused = Robolectric.buildActivity(EmployeeLookupActivityForReset.class).setup().get();
        assertEquals(".OtpActivity", name(started(stillRefused)));
        assertEquals(List.of("1001"), signIns);
    }

    /**
     * Reads the drawer labels in order; open clicks by their index, so a title that is not shown
     * gives index -1.
     */
    private static List<String> sections(MainActivity main) {
        ListView nav = main.findViewById(R.id.nav_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < nav.getCount(); i++) {
            titles.add(nav.getItemAtPosition(i).toString());
        }
        return titles;
    }

    private static void open(MainActivity main, String section) {
        ListView nav = main.findViewById(R.id.nav_list);
        nav.performItemClick(null, sections(main).indexOf(section), 0);
        // Idling runs what the click queued on the main looper before the caller checks the
        // content or started screens.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void mainActivityShowsAllowedSectionsAndSwapsFragments() throws Exception {
        signIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // InboxFragment is the content before any section is chosen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InboxFragment);
        // Leave appears only after the event flags arrive from the server, so this wait comes
        // before the wider check.
        waitFor("the event flags", () -> sections(main).contains("Leave"));
        assertTrue(sections(main).containsAll(List.of("Admin", "General Affair", "Vaccination", "Leave Approval")));
        open(main, "News");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsFragment);
        open(main, "About");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
        open(main, "Admin");
        assertEquals(".AdminMenu", name(started(main)));

        signIn("1003");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // User 1003 shows no Admin, Leave or Vaccination; getIsCuti reading 0 marks that this
        // user's flags have arrived before the sections are checked.
        waitFor("the event flags", () -> "0".equals(app.getIsCuti(app)));
        assertFalse(sections(other).contains("Admin") || sections(other).contains("Leave") || sections(other).contains("Vaccination"));
        assertTrue(sections(other).contains("General Affair"));
        // The push token is read before sign-out so the DeleteTokenService run below can be shown
        // to replace it.
        String token = FirebaseInstanceId.getInstance().getToken();
        open(other, "Sign Out");
        assertEquals(".OtpActivity", name(started(other)));
        assertEquals("", app.getUserId(app));
        Intent removal = shadowOf(other).getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), removal.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is handed to the
        // service here to run it.
        Robolectric.buildIntentService(DeleteTokenService.class, removal).create().handleIntent();
        assertFalse(token.equals(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void resetFcmLinkShowsTheUserOrAsksForSignIn() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gpsmsg.prod1.vendor.example/reset-fcm"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved through the manifest's intent filters, so this also checks that
        // some activity accepts the browsable reset-fcm link.
        link.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name));
        ResetFcm screen = Robolectric.buildActivity(ResetFcm.class, link).setup().get();
        // Without a session the screen sends the user to phone entry; after signIn it shows the
        // nip and starts nothing.
        assertEquals(".OtpActivity", name(started(screen)));
        signIn("1002");
        screen = Robolectric.buildActivity(ResetFcm.class, link).setup().get();
        assertEquals("1002", ((TextView) screen.findViewById(R.id.txt_user_id)).getText().toString());
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
    }
}
