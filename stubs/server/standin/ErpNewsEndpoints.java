/*
 * Part of the stand-in company server (see StandInServer): the endpoints of one area of the app.
 * ERP notices (per recipient nip, with read and received state and the ERP app that sent them),
 * the ERP app list, company news, the event flags per user, resetting the user's FCM token (kept
 * in admin_devices, which the admin tools read), and the two background fetches of the push
 * service (new ERP notices, and the undelivered messages addressed to a nip, from the messages
 * table of data/messages.json). Data: data/erp-news.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class ErpNewsEndpoints {
    private static final int PAGE_SIZE = 10;
    private static final String[] NOTICE_FIELDS = {"inbox_detail_id", "istatus_read", "dread", "vsubject",
            "tmessage", "sender_nip", "sender_name", "dcreate", "vmodule", "istatus_received"};
    private static final String[] MESSAGE_FIELDS = {"ID", "iRef", "SenderID", "SenderName", "vMessage",
            "fLatitude", "fLongitude", "vAddress", "iMsgType", "tCreated", "iKsk", "tRead", "tDelivered"};
    private static final String[] EVENT_FIELDS = {"isNovellDay", "NovellDayLink", "NovellDayDate", "isCuti",
            "isGA", "isVaksin", "eventUrl", "eventName"};

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("gpsmsg-erp-list-new", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            String apps = request.param("apps");
            String start = request.param("start_date");
            String end = request.param("end_date");
            List<JSONObject> notices = notices(store, user, row ->
                    (apps.isEmpty() || apps.equals("0") || apps.equals(row.optString("idprivi_apps")))
                            && (start.isEmpty() || row.optString("dcreate").substring(0, 10).compareTo(start) >= 0)
                            && (end.isEmpty() || row.optString("dcreate").substring(0, 10).compareTo(end) <= 0));
            int from = (Math.max(request.intParam("page", 1), 1) - 1) * PAGE_SIZE;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(from + PAGE_SIZE, notices.size()); i++) {
                page.put(notice(notices.get(i)));
            }
            return StandInServer.reply(0, "OK", new JSONObject()
                    .put("more", from + PAGE_SIZE < notices.size()).put("notif", page));
        });

        server.on("gpsmsg-update-read", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<String> ids = Arrays.asList(request.param("inbox_detail_id").split(","));
            List<String> dates = Arrays.asList(request.param("date_time").split(","));
            int marked = 0;
            for (JSONObject row : notices(store, user, row -> ids.contains(row.optString("inbox_detail_id")))) {
                int i = ids.indexOf(row.optString("inbox_detail_id"));
                row.put("istatus_read", 1).put("dread", i < dates.size() ? dates.get(i) : "");
                marked++;
            }
            return marked == 0 ? StandInServer.reply(1, "Notification not found", null)
                    : StandInServer.reply(0, marked + " notification(s) marked as read", null);
        });

        server.on("gpsmsg-update-received", request -> {
            JSONObject row = store.find("erp_notices", "inbox_detail_id", request.param("inbox_detail_id"));
            if (row == null) {
                return StandInServer.reply(1, "Notification not found", null);
            }
            row.put("istatus_received", 1);
            return StandInServer.reply(0, "Notification marked as received", null);
        });

        server.on("gpsmsg-erp-apps", request -> store.user(request) == null
                ? StandInServer.reply(1, "User not found", null)
                : StandInServer.reply(0, "OK", new JSONArray(store.rows("erp_apps", row -> true))));

        server.on("gpsmsg-erp-new", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<JSONObject> fresh = notices(store, user, row -> row.optInt("istatus_received") == 0);
            JSONArray data = new JSONArray();
            for (JSONObject row : fresh.subList(0, Math.min(request.intParam("count", 20), fresh.size()))) {
                data.put(notice(row));
                row.put("istatus_received", 1);
            }
            return StandInServer.reply(0, "OK", data);
        });

        server.on("gpsmsg-msg-forme", request -> {
            JSONObject user = store.find("users", "nip", request.param("vNIP"));
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            JSONArray data = new JSONArray();
            for (JSONObject row : store.rows("messages", row -> row.optString("nip").equals(user.optString("nip"))
                    && row.optInt("deleted") == 0 && row.optString("tDelivered").startsWith("0000"))) {
                JSONObject message = new JSONObject();
                for (String field : MESSAGE_FIELDS) {
                    message.put(field, row.get(field));
                }
                data.put(message);
            }
            return StandInServer.reply(0, "OK", data);
        });

        server.on("gpsmsg-news-view", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<JSONObject> news = store.rows("news", row -> true);
            news.sort(Comparator.comparing((JSONObject row) -> row.optString("dPublish")).reversed());
            return StandInServer.reply(0, "OK",
                    new JSONArray(news.subList(0, Math.min(request.intParam("limit", 20), news.size()))));
        });

        server.on("gpsmsg-event", request -> {
            JSONObject user = store.user(request);
            JSONObject event = user == null ? null : store.find("events", "nip", user.optString("nip"));
            if (event == null) {
                return StandInServer.reply(1, user == null ? "User not found" : "No event", null);
            }
            JSONObject data = new JSONObject();
            for (String field : EVENT_FIELDS) {
                data.put(field, event.optString(field));
            }
            return StandInServer.reply(0, "OK", data);
        });

        server.on("gpsmsg-reset-fcm", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            if (request.param("fcm").isEmpty()) {
                return StandInServer.reply(1, "FCM token is empty", null);
            }
            JSONObject device = store.find("admin_devices", "nip", user.optString("nip"));
            if (device == null) {
                device = new JSONObject().put("nip", user.optString("nip")).put("counter", 0);
                store.table("admin_devices").put(device);
            }
            device.put("fcm", request.param("fcm"));
            return StandInServer.reply(0, "FCM token reset", null);
        });
    }

    /** The user's notices that pass the test, newest first. */
    private static List<JSONObject> notices(Store store, JSONObject user, java.util.function.Predicate<JSONObject> which) {
        List<JSONObject> rows = store.rows("erp_notices",
                row -> row.optString("nip").equals(user.optString("nip")) && which.test(row));
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString("dcreate")).reversed());
        return rows;
    }

    /** A notice in the shape the app reads (without the recipient and app id). */
    private static JSONObject notice(JSONObject row) throws Exception {
        JSONObject notice = new JSONObject();
        for (String field : NOTICE_FIELDS) {
            notice.put(field, row.get(field));
        }
        return notice;
    }
}
