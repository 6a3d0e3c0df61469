/*
 * Part of the stand-in company server (see StandInServer): the data it keeps, as named tables of
 * JSON rows, seeded from the data/*.json files beside this class. Each file holds an object whose
 * keys are table names and whose values are arrays of rows; the endpoints read and change them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class Store {
    private static final String[] SEEDS = {"users", "messages", "erp-news", "hr", "general-affair", "admin"};

    private final JSONObject tables = new JSONObject();

    static Store seeded() throws Exception {
        Store store = new Store();
        for (String seed : SEEDS) {
            try (InputStream in = Store.class.getResourceAsStream("data/" + seed + ".json")) {
                if (in == null) {
                    continue;
                }
                JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                    String name = names.next();
                    store.tables.put(name, data.getJSONArray(name));
                }
            }
        }
        return store;
    }

    /** The named table; an unknown name gives a new empty one. */
    public JSONArray table(String name) {
        JSONArray rows = tables.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            try {
                tables.put(name, rows);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return rows;
    }

    public List<JSONObject> rows(String table, Predicate<JSONObject> which) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && which.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose field, read as text, equals the value; or null. */
    public JSONObject find(String table, String field, String value) {
        List<JSONObject> found = rows(table, row -> row.optString(field).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    public void remove(String table, JSONObject row) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    /** One more than the largest numeric value of the field in the table. */
    public long nextId(String table, String field) {
        long max = 0;
        for (JSONObject row : rows(table, row -> true)) {
            max = Math.max(max, row.optLong(field));
        }
        return max + 1;
    }

    /** The next message number: received IDs and sent iRefs come from one sequence, so they never meet. */
    public long nextMessageNumber() {
        return Math.max(nextId("messages", "ID"), nextId("messages", "iRef"));
    }

    /** The user whose access token the request carries, or whose nip it sends; or null. */
    public JSONObject user(StandInServer.Request request) {
        JSONObject user = request.bearer().isEmpty() ? null : find("users", "access_token", request.bearer());
        return user != null ? user : find("users", "nip", request.param("nip"));
    }
}
