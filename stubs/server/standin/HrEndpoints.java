/*
 * Part of the stand-in company server (see StandInServer): the endpoints of one area of the app.
 * HR: attendance records and the subordinate list, the location/attendance messages, leave
 * balances, requests and their approval by the requester's superior, and the vaccination
 * questionnaire. Seeded from data/hr.json; users and their superiors come from data/users.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HrEndpoints {
    private static final int PAGE_SIZE = 10;

    static void register(StandInServer server) {
        Store store = server.store;

        // Attendance of one month, for the user or one of the user's subordinates.
        server.on("gpsmsg-get-absen", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            String nip = request.param("nip");
            JSONObject employee = store.find("users", "nip", nip);
            if (employee == null || !(nip.equals(user.optString("nip")) || employee.optString("superior").equals(user.optString("nip")))) {
                return StandInServer.reply(1, "You may not see this employee's attendance", null);
            }
            String month = String.format(Locale.US, "%04d-%02d-", request.intParam("tahun", 0), request.intParam("bulan", 0));
            List<JSONObject> rows = store.rows("absen", row -> row.optString("nip").equals(nip) && row.optString("dAbsensi").startsWith(month));
            rows.sort(Comparator.comparing(row -> row.optString("dAbsensi")));
            JSONArray data = new JSONArray();
            for (JSONObject row : rows) {
                data.put(new JSONObject().put("dAbsensi", row.getString("dAbsensi")).put("cin", row.getString("cin")).put("cout", row.getString("cout")));
            }
            return StandInServer.reply(0, "OK", data);
        });

        // The user's subordinates.
        server.on("gpsmsg-upper-absen", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            JSONArray data = new JSONArray();
            for (JSONObject sub : store.rows("users", row -> row.optString("superior").equals(user.optString("nip")))) {
                JSONObject hr = store.find("hr_employees", "nip", sub.getString("nip"));
                data.put(new JSONObject().put("nip", sub.getString("nip")).put("name", sub.getString("name"))
                        .put("area", hr == null ? 0 : hr.optInt("area")));
            }
            return StandInServer.reply(0, "OK", data);
        });

        // The message types (the attendance menu's rows); other tables are not kept here.
        server.on("gpsmsg-sync-table", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            if (!request.param("vTableName").equals("msg_type")) {
                return StandInServer.reply(1, "Unknown table", null);
            }
            return StandInServer.reply(0, "OK", store.table("msg_types"));
        });

        // An attendance or location message of one message type, with the sender's position, sent
        // to the sender's superior: a row of the messages table (see MessageEndpoints), so it shows
        // in the sender's sent items and in the superior's inbox and message report. A type with an
        // "absen" field (clock in: cin, clock out: cout) also sets that time in the day's attendance row.
        server.on("gpsmsg-send-location", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            JSONObject type = store.find("msg_types", "iTypeID", request.param("iMsgType"));
            if (type == null || type.optInt("iDelete") != 0) {
                return StandInServer.reply(1, "Unknown message type", null);
            }
            String zero = "0000-00-00 00:00:00";
            long number = store.nextMessageNumber();
            JSONObject sent = new JSONObject().put("ID", number).put("iRef", number + 1)
                    .put("nip", user.optString("superior")).put("SenderID", user.getString("nip")).put("SenderName", user.getString("name"))
                    .put("vMessage", request.param("vMessage")).put("vAddress", request.param("vAddress"))
                    .put("fLatitude", parse(request.param("fLatitude"))).put("fLongitude", parse(request.param("fLongitude")))
                    .put("iMsgType", type.getLong("iTypeID")).put("iKsk", 0).put("tCreated", now())
                    .put("tDelivered", zero).put("tRead", zero).put("deleted", 0).put("sender_deleted", 0);
            store.table("messages").put(sent);
            if (!type.optString("absen").isEmpty()) {
                String[] at = sent.getString("tCreated").split(" ");
                List<JSONObject> days = store.rows("absen", row -> row.optString("nip").equals(user.optString("nip")) && row.optString("dAbsensi").equals(at[0]));
                JSONObject today = days.isEmpty() ? new JSONObject().put("nip", user.getString("nip")).put("dAbsensi", at[0]).put("cin", "").put("cout", "") : days.get(0);
                if (days.isEmpty()) {
                    store.table("absen").put(today);
                }
                today.put(type.getString("absen"), at[1]);
            }
            return StandInServer.reply(0, "Message sent", new JSONObject().put("ID", sent.getLong("iRef")).put("tSent", sent.getString("tCreated")));
        });

        server.on("gpsmsg-cuti-home", request -> {
            JSONObject user = store.user(request);
            JSONObject hr = user == null ? null : store.find("hr_employees", "nip", user.getString("nip"));
            if (hr == null) {
                return StandInServer.reply(1, "No leave data for this user", null);
            }
            String nip = user.getString("nip");
            JSONObject employee = new JSONObject().put("employee", nip + " - " + user.getString("name"))
                    .put("divisi", user.optString("division"));
            for (String key : new String[]{"departement", "bagian", "vAreaName", "position", "dIn", "dRealIn", "dresign"}) {
                employee.put(key, hr.optString(key));
            }
            double used = sum(store, nip, "CT", "approved"), proposed = sum(store, nip, "CT", "pending");
            double replacementUsed = sum(store, nip, "CP", "approved"), replacementProposed = sum(store, nip, "CP", "pending");
            double balance = hr.getInt("total_hak") - used, replacement = hr.getInt("libur_pengganti") - replacementUsed;
            JSONObject cuti = new JSONObject().put("total_hak", num(hr.getInt("total_hak")))
                    .put("libur_pengganti", num(hr.getInt("libur_pengganti"))).put("cuti_digunakan", num(used))
                    .put("saldo_cuti", num(balance)).put("usulan_cuti", num(proposed)).put("sisa_cuti", num(balance - proposed))
                    .put("saldo_pengganti", num(replacement)).put("usulan_pengganti", num(replacementProposed))
                    .put("sisa_pengganti", num(replacement - replacementProposed))
                    .put("usulan_unpaid", num(sum(store, nip, "CU", "pending")));
            return StandInServer.reply(0, "OK", new JSONObject().put("employee", employee).put("cuti", cuti).put("jenis", store.table("leave_types")));
        });

        // The last leave day: the start date plus the quantity in working days (Monday to Friday).
        server.on("gpsmsg-cuti-last", request -> {
            double qty = parse(request.param("lama"));
            Date start = date(request.param("dcuti"));
            if (!(qty > 0) || start == null) {
                return StandInServer.reply(1, "Quantity and start date are needed", null);
            }
            return StandInServer.reply(0, "OK", day(lastDay(start, qty)));
        });

        server.on("gpsmsg-cuti-input", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            double qty = parse(request.param("lama"));
            Date start = date(request.param("dcuti"));
            String type = request.param("jenis");
            if (!(qty > 0) || start == null || store.find("leave_types", "id", type) == null) {
                return StandInServer.reply(1, "Leave type, start date and quantity are needed", null);
            }
            String nip = user.getString("nip");
            // The edit form sends the request's own filing date: a pending request of the user's
            // filed that day is the one edited, updated in place; anything else is a new request.
            List<JSONObject> filed = store.rows("leave_requests", row -> row.optString("nip").equals(nip)
                    && row.optString("status").equals("pending") && row.optString("drequest").equals(request.param("drequest")));
            JSONObject leave = filed.isEmpty() ? new JSONObject().put("id", store.nextId("leave_requests", "id")) : filed.get(0);
            double edited = leave.optString("jenis").equals("CT") ? leave.optDouble("nCuti", 0) : 0;
            JSONObject hr = store.find("hr_employees", "nip", nip);
            if (type.equals("CT") && hr != null && qty > hr.getInt("total_hak") - sum(store, nip, "CT", "approved") - sum(store, nip, "CT", "pending") + edited) {
                return StandInServer.reply(1, "Not enough leave balance", null);
            }
            leave.put("nip", nip)
                    .put("drequest", request.param("drequest")).put("dDate", request.param("dcuti")).put("nCuti", qty)
                    .put("jenis", type).put("ket", request.param("keterangan")).put("last_date", day(lastDay(start, qty)))
                    .put("status", "pending").put("dapp_superior", "");
            if (filed.isEmpty()) {
                store.table("leave_requests").put(leave);
            }
            return StandInServer.reply(0, "Leave request saved", null);
        });

        // The user's own requests, newest first.
        server.on("gpsmsg-cuti-view", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            List<JSONObject> rows = store.rows("leave_requests", row -> row.optString("nip").equals(user.optString("nip")));
            return page(store, rows, request.intParam("page", 1), false);
        });

        // The user's birth leaves; the third column shows the request's description.
        server.on("gpsmsg-cuti-lahir", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            List<JSONObject> rows = store.rows("leave_requests", row -> row.optString("nip").equals(user.optString("nip")) && row.optString("jenis").equals("CL"));
            return page(store, rows, request.intParam("page", 1), true);
        });

        // Requests of the user's direct subordinates; checked=1 keeps only those still waiting,
        // search matches the nip or the name.
        server.on("gpsmsg-cuti-list-approve", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            boolean waiting = request.param("checked").equals("1");
            String search = request.param("search").toLowerCase(Locale.ROOT);
            List<JSONObject> rows = store.rows("leave_requests", row -> {
                JSONObject requester = store.find("users", "nip", row.optString("nip"));
                return requester != null && requester.optString("superior").equals(user.optString("nip"))
                        && (!waiting || row.optString("status").equals("pending"))
                        && (requester.optString("nip") + " " + requester.optString("name")).toLowerCase(Locale.ROOT).contains(search);
            });
            return page(store, rows, request.intParam("page", 1), false);
        });

        server.on("gpsmsg-cuti-process-approve", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            boolean approve = request.param("appr").equals("1");
            int done = 0;
            for (String id : request.param("id_cuti").split(",")) {
                JSONObject leave = store.find("leave_requests", "id", id.trim());
                JSONObject requester = leave == null ? null : store.find("users", "nip", leave.optString("nip"));
                if (requester != null && requester.optString("superior").equals(user.optString("nip")) && leave.optString("status").equals("pending")) {
                    leave.put("status", approve ? "approved" : "rejected").put("dapp_superior", day(new Date()));
                    done++;
                }
            }
            if (done == 0) {
                return StandInServer.reply(1, "No waiting request of your team was selected", null);
            }
            return StandInServer.reply(0, done + (approve ? " request(s) approved" : " request(s) rejected"), null);
        });

        server.on("vaksin-alasan", request -> StandInServer.reply(0, "OK", store.table("vaksin_reasons")));

        server.on("vaksin-is-submit", request -> {
            List<JSONObject> sent = store.rows("vaksin_submissions", row -> row.optString("nip").equals(request.param("nip")));
            if (sent.isEmpty()) {
                return StandInServer.reply(1, "Not submitted yet", null);
            }
            return StandInServer.reply(0, "Already submitted", new JSONArray().put(new JSONObject()
                    .put("id", sent.get(0).getLong("id")).put("dCreated", sent.get(0).getString("dCreated"))));
        });

        server.on("vaksin-emp", request -> {
            JSONObject person = person(store, request.param("nip"));
            if (person == null) {
                return StandInServer.reply(1, "Employee not found", null);
            }
            JSONObject spouse = person.optJSONObject("spouse");
            JSONArray children = person.optJSONArray("children");
            JSONObject row = profile(store, person).put("vIdNumber", person.getString("vIdNumber"))
                    .put("dBirthday", person.getString("dBirthday")).put("vhp", person.getString("vhp"))
                    .put("vPersonalEmail", store.find("users", "nip", person.getString("nip")).optString("personal_email"))
                    .put("vStAddress", person.getString("vStAddress"))
                    .put("vSpsName", spouse == null ? JSONObject.NULL : spouse.getString("vSpsName"))
                    .put("vChildName", children == null || children.length() == 0 ? JSONObject.NULL : children.getJSONObject(0).getString("vChildName"));
            return StandInServer.reply(0, "OK", new JSONArray().put(row));
        });

        server.on("vaksin-emp-spouse", request -> {
            JSONObject person = person(store, request.param("nip"));
            JSONObject spouse = person == null ? null : person.optJSONObject("spouse");
            if (spouse == null) {
                return StandInServer.reply(1, "No spouse data", null);
            }
            JSONObject row = profile(store, person);
            for (String key : new String[]{"vSpsName", "cNik", "dBirthday", "vStAddress"}) {
                row.put(key, spouse.getString(key));
            }
            return StandInServer.reply(0, "OK", new JSONArray().put(row));
        });

        server.on("vaksin-emp-childs", request -> {
            JSONObject person = person(store, request.param("nip"));
            JSONArray children = person == null ? null : person.optJSONArray("children");
            if (children == null || children.length() == 0) {
                return StandInServer.reply(1, "No children data", null);
            }
            JSONArray data = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                JSONObject row = profile(store, person);
                for (String key : new String[]{"vChildName", "cNik", "dBirthday", "vStAddress"}) {
                    row.put(key, child.getString(key));
                }
                data.put(row);
            }
            return StandInServer.reply(0, "OK", data);
        });

        // The whole questionnaire, once per employee.
        server.on("vaksin-emp-submit", request -> {
            JSONObject user = store.user(request);
            if (user == null) {
                return StandInServer.reply(1, "Unknown user", null);
            }
            if (!store.rows("vaksin_submissions", row -> row.optString("nip").equals(user.optString("nip"))).isEmpty()) {
                return StandInServer.reply(1, "The questionnaire was already submitted", null);
            }
            JSONObject submission = new JSONObject(request.params).put("id", store.nextId("vaksin_submissions", "id"))
                    .put("nip", user.getString("nip")).put("dCreated", now());
            store.table("vaksin_submissions").put(submission);
            return StandInServer.reply(0, "Submitted", new JSONObject().put("id", submission.getLong("id")).put("dCreated", submission.getString("dCreated")));
        });
    }

    /** One page of leave requests, newest first, in the shape the list screens and the form read. */
    private static JSONObject page(Store store, List<JSONObject> rows, int page, boolean birth) throws Exception {
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("id")).reversed());
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        JSONArray cuti = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
            JSONObject row = rows.get(i);
            JSONObject requester = store.find("users", "nip", row.getString("nip"));
            String status = row.getString("status");
            Date requested = date(row.getString("drequest")), start = date(row.getString("dDate"));
            long days = requested == null || start == null ? 0 : (start.getTime() - requested.getTime()) / 86_400_000L;
            cuti.put(new JSONObject().put("id", row.getLong("id")).put("cNip", row.getString("nip"))
                    .put("vName", requester == null ? "" : requester.getString("name"))
                    .put("drequest", row.getString("drequest")).put("dDate", row.getString("dDate"))
                    .put("nCuti", num(row.getDouble("nCuti"))).put("jenis", birth ? row.getString("ket") : row.getString("jenis"))
                    .put("ket", row.getString("ket")).put("desc", row.getString("ket")).put("last_date", row.getString("last_date"))
                    .put("durasi", String.valueOf(days))
                    .put("app_superior", status.equals("pending") ? "Waiting" : status.equals("approved") ? "Approved" : "Rejected")
                    .put("dapp_superior", row.getString("dapp_superior")).put("app_indirect", "-").put("dapp_indirect", "")
                    .put("edit", status.equals("pending") ? "1" : "0"));
        }
        return StandInServer.reply(0, "OK", new JSONObject().put("cuti", cuti).put("jenis", store.table("leave_types"))
                .put("next", from + PAGE_SIZE < rows.size()));
    }

    private static JSONObject person(Store store, String nip) {
        return store.find("vaksin_people", "nip", nip);
    }

    /** The employee part shared by the vaksin-emp* replies. */
    private static JSONObject profile(Store store, JSONObject person) throws Exception {
        JSONObject user = store.find("users", "nip", person.getString("nip"));
        JSONObject hr = store.find("hr_employees", "nip", person.getString("nip"));
        return new JSONObject().put("vName", user.getString("name")).put("cNip", user.getString("nip"))
                .put("vDescription", user.optString("division")).put("vAreaName", hr == null ? "" : hr.optString("vAreaName"));
    }

    private static double sum(Store store, String nip, String type, String status) {
        double total = 0;
        for (JSONObject row : store.rows("leave_requests", row -> row.optString("nip").equals(nip)
                && row.optString("jenis").equals(type) && row.optString("status").equals(status))) {
            total += row.optDouble("nCuti", 0);
        }
        return total;
    }

    private static Date lastDay(Date start, double qty) {
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        int left = (int) Math.ceil(qty);
        while (true) {
            int weekDay = day.get(Calendar.DAY_OF_WEEK);
            if (weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY && --left == 0) {
                return day.getTime();
            }
            day.add(Calendar.DATE, 1);
        }
    }

    /** 2.0 as "2", 1.5 as "1.5". */
    private static String num(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Date date(String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return format.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
