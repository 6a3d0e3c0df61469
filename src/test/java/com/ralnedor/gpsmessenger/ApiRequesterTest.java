/*
 * Checks ApiRequester against the test server. A reply must reach the callback. A failing call
 * must be retried once on another host before an error snackbar shows. The server address must be
 * derived from the ServerConfig values. Each test registers its own handler with server.on, and
 * FaqActivity only hosts the requester and its layout.
 */
package com.ralnedor.gpsmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.MockLocationChecker;
import com.ralnedor.gpsmessenger.helpers.ServerConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

public class ApiRequesterTest extends StandInTestBase {

    @Test
    public void replyReachesTheCallbackWithTheSentFields() throws Exception {
        // The echo handler returns the sent word and is_new joined by a slash. The expected
        // "halo/1" shows that request(true, ...) also sends is_new as 1.
        server.on("echo", request -> StandInServer.reply(0, request.param("word") + "/" + request.param("is_new"), null));
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        List<String> replies = new ArrayList<>();
        new ApiRequester(activity, activity, new LinearLayout(activity))
                .request(true, "echo", Collections.singletonMap("word", "halo"), replies::add);
        waitFor("the reply", () -> !replies.isEmpty());
        assertEquals("halo/1", new JSONObject(replies.get(0)).getString("message"));
    }

    @Test
    public void aFailureTriesTheAlternateServerOnceThenShowsTheError() {
        List<String> hosts = new ArrayList<>();
        // Records the host of each attempt and throws, so every attempt fails.
        server.on("broken", request -> {
            hosts.add(request.host);
            throw new IllegalStateException("down");
        });
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        new ApiRequester(activity, activity, layout).request(true, "broken", Collections.emptyMap(), reply -> { });
        TextView[] shown = new TextView[1];
        waitFor("the error snackbar", () -> (shown[0] = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        // Exactly two hosts are recorded: the first attempt and a single retry on the alternate
        // host.
        assertEquals(2, hosts.size());
        // After the failed retry, the accessible URL held by AppController must equal
        // MockLocationChecker.hashKey.
        assertEquals(MockLocationChecker.hashKey, AppController.getInstance().getAccessibleUrl());
        assertTrue(shown[0].getText().toString().endsWith(activity.getString(R.string.msgServerError)));
    }

    @Test
    public void hiddenStringsGiveTheirFallbackAndTheServerAddressComesFromThem() {
        assertEquals("prod1", AdminMenu.decrypt(ServerConfig.hashKey, ServerConfig.environment));
        assertEquals("https://gpsmsg.prod1.vendor.example/api/",
                AppController.getInstance().encodeValue(ServerConfig.hashKey));
    }
}
