package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralnedor.gpsmessenger.App.AppController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in company server for each test and offers the waits the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** A plain screen that shows one fragment in R.id.content_frame, as the main screen does. */
    public static class FragmentHost extends AppCompatActivity {
        static Fragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.content_frame);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        }
    }

    protected static AppCompatActivity host(Fragment fragment) {
        FragmentHost.fragment = fragment;
        return Robolectric.buildActivity(FragmentHost.class).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Leaves the session that a sign-in (LoginOtp) leaves for the user, and gives the stand-in its token and SIM key. */
    protected JSONObject signIn(String nip) throws Exception {
        JSONObject user = server.store.find("users", "nip", nip);
        String token = "access-" + nip;
        user.put("access_token", token);
        user.put("refresh_token", "refresh-" + nip);
        AppController app = AppController.getInstance();
        app.setUserId(app, nip);
        app.setUserPwd(app, user.getString("password"));
        app.setUserName(app, user.getString("name"));
        app.setUserEmail(user.getString("email"));
        app.setIdDivision(app, user.getString("division"));
        app.setIsAdmin(app, user.getString("is_admin"));
        app.setUserPhoneNumber(user.getString("phone"));
        app.setAccessToken(token);
        app.setRefreshToken("refresh-" + nip);
        app.setUserOtpValid(app, true);
        app.setOtpMode(app, true);
        // The device registration (gpsmsg-fcm-reg) keeps the phone and SIM key the app checks at start.
        JSONObject device = server.store.find("admin_devices", "nip", nip);
        if (device == null) {
            device = new JSONObject().put("nip", nip).put("counter", 0);
            server.store.table("admin_devices").put(device);
        }
        device.put("sim", user.getString("phone") + "_" + app.getSimIdValue());
        return user;
    }
}
