/*
 * Part of the stand-in company server (see StandInServer): the endpoints of one area of the app.
 * Messages, kept as one row per message and recipient (table "messages": the recipient's nip, the
 * sender, iRef shared by the rows of one sent message, delivered and read times, and whether the
 * recipient or the sender deleted it), read as the recipient's inbox, the sender's sent items and
 * the message report; the message types of the inbox, the address book, the default options, and
 * the employees and areas under a superior. Data: data/messages.json, users.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class MessageEndpoints {
    private static final String ZERO = "0000-00-00 00:00:00";
    private static final String[] INBOX_FIELDS = {"ID", "iRef", "SenderID", "SenderName", "vMessage", "fLatitude",
            "fLongitude", "vAddress", "iMsgType", "tCreated", "iKsk", "tRead", "tDelivered"};

    static void register(StandInServer server) {
        Store store = server.store;
        // The message types of the inbox join the types of the attendance menu (data/hr.json) in
        // the one msg_types table that gpsmsg-sync-table serves (HrEndpoints).
        for (JSONObject type : store.rows("inbox_msg_types", row -> true)) {
            store.table("msg_types").put(type);
        }

        server.on("gpsmsg-msg-all2-newandro", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<JSONObject> inbox = inbox(store, user, row -> true);
            int count = request.intParam("count", 20);
            int from = (Math.max(request.intParam("page", 1), 1) - 1) * count;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(from + count, inbox.size()); i++) {
                page.put(fields(inbox.get(i), INBOX_FIELDS));
            }
            return StandInServer.reply(0, "OK", new JSONObject().put("more", from + count < inbox.size())
                    .put("notif", page).put("notif2", new JSONArray()));
        });

        server.on("gpsmsg-msg-withdate", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            String fromDate = request.param("fromDate");
            JSONArray data = new JSONArray();
            for (JSONObject row : inbox(store, user, row -> row.optString("tCreated").compareTo(fromDate) >= 0)) {
                data.put(fields(row, INBOX_FIELDS));
            }
            return StandInServer.reply(0, "OK", data);
        });

        // Inbox ids delete the user's copy of a received message; the ids of sent items (iRef)
        // delete the message from the sender's sent items.
        server.on("gpsmsg-delete-inbox", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            String nip = user.optString("nip");
            int deleted = 0;
            for (String id : request.param("id").split(",")) {
                List<JSONObject> received = store.rows("messages",
                        row -> row.optString("ID").equals(id) && row.optString("nip").equals(nip) && row.optInt("deleted") == 0);
                List<JSONObject> sent = store.rows("messages",
                        row -> row.optString("iRef").equals(id) && row.optString("SenderID").equals(nip) && row.optInt("sender_deleted") == 0);
                for (JSONObject row : received.isEmpty() ? sent : received) {
                    row.put(received.isEmpty() ? "sender_deleted" : "deleted", 1);
                }
                deleted += received.isEmpty() && sent.isEmpty() ? 0 : 1;
            }
            return deleted == 0 ? StandInServer.reply(1, "Message not found", null)
                    : StandInServer.reply(0, deleted + " message(s) deleted", null);
        });

        server.on("gpsmsg-update-outbox", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<String> ids = Arrays.asList(request.param("ID").split(","));
            String[] delivered = request.param("vDelivered").split(",");
            String[] read = request.param("vRead").split(",");
            int updated = 0;
            for (JSONObject row : inbox(store, user, row -> ids.contains(row.optString("ID")))) {
                int i = ids.indexOf(row.optString("ID"));
                setTime(row, "tDelivered", i < delivered.length ? delivered[i] : "");
                setTime(row, "tRead", i < read.length ? read[i] : "");
                updated++;
            }
            return updated == 0 ? StandInServer.reply(1, "Message not found", null)
                    : StandInServer.reply(0, updated + " message(s) updated", null);
        });

        server.on("gpsmsg-update-delivered", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<String> ids = Arrays.asList(request.param("id").split(","));
            List<JSONObject> rows = inbox(store, user, row -> ids.contains(row.optString("ID")));
            for (JSONObject row : rows) {
                setTime(row, "tDelivered", request.param("date"));
            }
            return rows.isEmpty() ? StandInServer.reply(1, "Message not found", null)
                    : StandInServer.reply(0, rows.size() + " message(s) delivered", null);
        });

        server.on("gpsmsg-sent-all", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<JSONObject> sent = sent(store, user, row -> true);
            return StandInServer.reply(0, "OK", sentItems(sent.subList(0, Math.min(request.intParam("count", 20), sent.size()))));
        });

        server.on("gpsmsg-sent-withdate", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            String fromDate = request.param("fromDate");
            return StandInServer.reply(0, "OK", sentItems(sent(store, user, row -> row.optString("tCreated").compareTo(fromDate) >= 0)));
        });

        // The messages an employee sent (the user or one of the employees under the user), one
        // entry per sent message with the state of each receiver, newest first, by pages.
        server.on("gpsmsg-msg-report", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            JSONObject employee = store.find("users", "nip", request.param("nip"));
            if (employee == null || !(employee == user || user.optString("nip").equals(employee.optString("superior")))) {
                return StandInServer.reply(1, "Employee not available", null);
            }
            String type = request.param("msg_type");
            String start = request.param("start_date");
            String end = request.param("end_date");
            Map<String, List<JSONObject>> messages = new LinkedHashMap<>();
            for (JSONObject row : sorted(store.rows("messages", row -> row.optString("SenderID").equals(employee.optString("nip"))
                    && (type.equals("ALL") || row.optString("iMsgType").equals(type))
                    && row.optString("tCreated").compareTo(start) >= 0 && row.optString("tCreated").compareTo(end) <= 0))) {
                messages.computeIfAbsent(row.optString("iRef"), k -> new ArrayList<>()).add(row);
            }
            List<List<JSONObject>> list = new ArrayList<>(messages.values());
            int sum = request.intParam("sum", 30);
            int from = (Math.max(request.intParam("page", 1), 1) - 1) * sum;
            JSONArray data = new JSONArray();
            for (List<JSONObject> rows : list.subList(Math.min(from, list.size()), Math.min(from + sum, list.size()))) {
                JSONObject first = rows.get(0);
                JSONObject msgType = store.find("msg_types", "iTypeID", first.optString("iMsgType"));
                JSONArray receivers = new JSONArray();
                for (JSONObject row : rows) {
                    JSONObject receiver = store.find("users", "nip", row.optString("nip"));
                    receivers.put(new JSONObject().put("vNIP", row.optString("nip"))
                            .put("vName", receiver == null ? "" : receiver.optString("name"))
                            .put("tDelivered", timeOrNull(row.optString("tDelivered")))
                            .put("tRead", timeOrNull(row.optString("tRead")))
                            .put("tCreated", row.optString("tCreated")));
                }
                data.put(fields(first, "SenderID", "SenderName", "vMessage", "vAddress", "fLatitude", "fLongitude")
                        .put("tReceived", first.optString("tCreated"))
                        .put("vTypeKey", msgType == null ? "" : msgType.optString("vTypeKey"))
                        .put("vDesc", msgType == null ? "" : msgType.optString("vDesc"))
                        .put("receiver", receivers));
            }
            return StandInServer.reply(0, "OK", data);
        });

        server.on("gpsmsg-address-book", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            JSONArray data = new JSONArray();
            for (JSONObject row : store.rows("users", row -> row != user)) {
                data.put(fields(row, "nip", "name"));
            }
            return StandInServer.reply(0, "OK", data);
        });

        server.on("gpsmsg-default-option", request -> store.user(request) == null
                ? StandInServer.reply(1, "User not found", null)
                : StandInServer.reply(0, "OK", new JSONArray(store.rows("default_options", row -> true))));

        server.on("gpsmsg-upper-employee", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            JSONArray data = new JSONArray();
            for (JSONObject row : under(store, user)) {
                data.put(fields(row, "nip", "name").put("area", area(store, row)));
            }
            return StandInServer.reply(0, "OK", data);
        });

        // The areas where the employees under the user work.
        server.on("gpsmsg-upper-area", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            List<JSONObject> employees = under(store, user);
            JSONArray data = new JSONArray();
            for (JSONObject area : store.rows("areas", area -> employees.stream().anyMatch(e -> area(store, e) == area.optInt("id")))) {
                data.put(fields(area, "id", "nama"));
            }
            return StandInServer.reply(0, "OK", data);
        });
    }

    /** The user's received messages that are not deleted and pass the test, newest first. */
    private static List<JSONObject> inbox(Store store, JSONObject user, Predicate<JSONObject> which) {
        return sorted(store.rows("messages", row -> row.optString("nip").equals(user.optString("nip"))
                && row.optInt("deleted") == 0 && which.test(row)));
    }

    /** The recipient rows of the messages the user sent and kept, newest first. */
    private static List<JSONObject> sent(Store store, JSONObject user, Predicate<JSONObject> which) {
        return sorted(store.rows("messages", row -> row.optString("SenderID").equals(user.optString("nip"))
                && row.optInt("sender_deleted") == 0 && which.test(row)));
    }

    private static List<JSONObject> sorted(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString("tCreated")).reversed());
        return rows;
    }

    /** Sent items in the shape the app reads: the message id (iRef) and one recipient each. */
    private static JSONArray sentItems(List<JSONObject> rows) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject row : rows) {
            data.put(fields(row, "vMessage", "fLatitude", "fLongitude", "vAddress", "iKsk", "tDelivered", "tRead")
                    .put("ID", row.getLong("iRef")).put("iMsg_type", row.getLong("iMsgType"))
                    .put("tSent", row.optString("tCreated")).put("vNIP", row.optString("nip")));
        }
        return data;
    }

    /** Sets a time that is still unset, from a value the app sent (empty and zero times change nothing). */
    private static void setTime(JSONObject row, String field, String value) throws Exception {
        if (ZERO.equals(row.optString(field)) && !value.isEmpty() && !ZERO.equals(value)) {
            row.put(field, value);
        }
    }

    private static Object timeOrNull(String time) {
        return ZERO.equals(time) ? JSONObject.NULL : time;
    }

    private static List<JSONObject> under(Store store, JSONObject user) {
        return store.rows("users", row -> user.optString("nip").equals(row.optString("superior")));
    }

    private static int area(Store store, JSONObject employee) {
        JSONObject row = store.find("employee_areas", "nip", employee.optString("nip"));
        return row == null ? 0 : row.optInt("area");
    }

    private static JSONObject fields(JSONObject row, String... names) throws Exception {
        JSONObject copy = new JSONObject();
        for (String name : names) {
            copy.put(name, row.get(name));
        }
        return copy;
    }
}
