/*
 * Part of the stand-in company server (see StandInServer): the endpoints of one area of the app.
 * Admin tools: employee and division lookups, an employee's device detail and history, resetting
 * an employee's counter, minting an OTP for the employee's phone, and changing the personal email.
 * Only a signed-in admin (by access token) may call them. The device data (version, sim, fcm,
 * counter) is the admin_devices row that the start-up endpoints keep; the history and the divisions
 * are seeded from data/admin.json (admin_history keyed by nip, admin_divisions).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

class AdminEndpoints {
    private static final Random RANDOM = new Random();

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("gpsmsg-division-lookup", request -> {
            JSONObject refused = refusal(store, request);
            if (refused != null) {
                return refused;
            }
            return StandInServer.reply(0, "OK", new JSONArray(store.rows("admin_divisions", row -> true)));
        });

        // Any signed-in user may look employees up: the work-order screens pick technicians with it.
        server.on("gpsmsg-employee-lookup", request -> request.bearer().isEmpty()
                || store.find("users", "access_token", request.bearer()) == null
                ? StandInServer.UNAUTHENTICATED : employeePage(store, request, null));

        server.on("gpsmsg-employee-div", request -> {
            JSONObject refused = refusal(store, request);
            return refused != null ? refused : employeePage(store, request, request.param("divid"));
        });

        onEmployee(server, "gpsmsg-detail-employee", (request, employee) -> {
            JSONObject device = store.find("admin_devices", "nip", employee.optString("nip"));
            device = device != null ? device : new JSONObject();
            JSONArray history = new JSONArray();
            for (JSONObject row : store.rows("admin_history", row -> row.optString("nip").equals(employee.optString("nip")))) {
                history.put(new JSONObject().put("hp", row.optString("hp")).put("date", row.optString("date"))
                        .put("flag", row.optString("flag")));
            }
            return StandInServer.reply(0, "OK", new JSONObject()
                    .put("hp", employee.optString("phone"))
                    .put("version", device.optString("version"))
                    .put("sim", device.optString("sim"))
                    .put("fcm", device.optString("fcm"))
                    .put("history", history)
                    .put("personalEmail", employee.optString("personal_email")));
        });

        onEmployee(server, "gpsmsg-reset-counter", (request, employee) -> {
            device(store, employee).put("counter", 0);
            addHistory(store, employee, "RESET");
            return StandInServer.reply(0, "Counter of " + employee.optString("name") + " has been reset", null);
        });

        onEmployee(server, "gpsmsg-send-otp", (request, employee) -> {
            employee.put("otp", String.format("%06d", RANDOM.nextInt(1_000_000)));
            addHistory(store, employee, "OTP");
            return StandInServer.reply(0, "OTP has been sent to " + employee.optString("phone"), null);
        });

        onEmployee(server, "gpsmsg-update-email", (request, employee) -> {
            if (!request.param("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return StandInServer.reply(1, "Invalid email address", null);
            }
            employee.put("personal_email", request.param("email"));
            return StandInServer.reply(0, "Email of " + employee.optString("name") + " has been updated", null);
        });
    }

    /** What an admin endpoint does for the employee of the sent nip. */
    private interface EmployeeAction {
        Object handle(StandInServer.Request request, JSONObject employee) throws Exception;
    }

    /** Registers an admin endpoint about one employee: a non-admin and an unknown nip are refused. */
    private static void onEmployee(StandInServer server, String endpoint, EmployeeAction action) {
        server.on(endpoint, request -> {
            JSONObject refused = refusal(server.store, request);
            if (refused != null) {
                return refused;
            }
            JSONObject employee = server.store.find("users", "nip", request.param("nip"));
            return employee == null ? StandInServer.reply(1, "Employee not found", null) : action.handle(request, employee);
        });
    }

    /** The reply that refuses a caller who is not a signed-in admin; null for an admin. */
    private static JSONObject refusal(Store store, StandInServer.Request request) {
        JSONObject caller = request.bearer().isEmpty() ? null : store.find("users", "access_token", request.bearer());
        if (caller == null) {
            return StandInServer.reply(1, "Unauthenticated.", null);
        }
        return "1".equals(caller.optString("is_admin")) ? null : StandInServer.reply(1, "Only an admin can do this", null);
    }

    /** One page ("page" from 0, "count" rows) of employees whose name holds "name", by name. */
    private static JSONObject employeePage(Store store, StandInServer.Request request, String divisionId) {
        String name = request.param("name").toLowerCase();
        List<JSONObject> found = store.rows("users", row -> row.optString("name").toLowerCase().contains(name)
                && (divisionId == null || row.optString("division_id").equals(divisionId)));
        found.sort(Comparator.comparing(row -> row.optString("name")));
        int count = request.intParam("count", 20);
        int from = Math.max(0, request.intParam("page", 0)) * count;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            try {
                data.put(new JSONObject().put("nip", found.get(i).optString("nip")).put("name", found.get(i).optString("name")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return StandInServer.reply(0, "OK", data);
    }

    /** The employee's row of admin_devices, made empty when there is none yet. */
    private static JSONObject device(Store store, JSONObject employee) throws Exception {
        JSONObject device = store.find("admin_devices", "nip", employee.optString("nip"));
        if (device == null) {
            device = new JSONObject().put("nip", employee.optString("nip")).put("counter", 0);
            store.table("admin_devices").put(device);
        }
        return device;
    }

    private static void addHistory(Store store, JSONObject employee, String flag) throws Exception {
        store.table("admin_history").put(new JSONObject().put("nip", employee.optString("nip"))
                .put("hp", employee.optString("phone"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("flag", flag));
    }
}
