/*
 * Part of the stand-in company server (see StandInServer): the endpoints of one area of the app.
 * Start-up and sign-in: the version and root check, the token check and refresh, the SIM check,
 * the sign-in with nip and password, the phone lookup, the OTP (the stand-in plays the SMS side:
 * it mints the code for the phone and keeps it on the user; only that code signs in), the reset of
 * the OTP counter, and the device registration. Device data (sim, fcm, version, counter, imei) is
 * kept in admin_devices, which the admin tools read; users and their tokens in users.
 */
package standin;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

class StartEndpoints {
    private static final Random RANDOM = new Random();
    /** OTP requests a phone may make before the SMS is no longer sent and the user must reset. */
    private static final int SMS_LIMIT = 3;

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("gpsmsg-check-active", request -> {
            String minimum = store.table("app_settings").getJSONObject(0).optString("min_version");
            if (compareVersions(request.param("version"), minimum) < 0) {
                return StandInServer.reply(1, "This version is no longer supported. Please update to version "
                        + minimum + " or newer.", null);
            }
            // The signed-in user's device is remembered by its imei, so it is known again without a token.
            JSONObject user = store.user(request);
            String imei = request.param("imei");
            if (user != null) {
                device(store, user.optString("nip")).put("imei", imei);
            } else if (!imei.isEmpty()) {
                JSONObject device = store.find("admin_devices", "imei", imei);
                user = device == null ? null : store.find("users", "nip", device.optString("nip"));
            }
            return StandInServer.reply(0, "OK", new JSONObject().put("allow_root", user == null ? 0 : user.optInt("allow_root")));
        });

        server.on("gpsmsg-cek-token", request -> {
            JSONObject user = request.param("access_token").isEmpty() ? null
                    : store.find("users", "access_token", request.param("access_token"));
            return user == null ? StandInServer.reply(1, "Token expired", null) : StandInServer.reply(0, "Token valid", null);
        });

        server.on("token", request -> {
            JSONObject user;
            if (request.param("grant_type").equals("refresh_token")) {
                user = request.param("refresh_token").isEmpty() ? null
                        : store.find("users", "refresh_token", request.param("refresh_token"));
                if (user == null) {
                    return StandInServer.reply(1, "Refresh token is invalid", null);
                }
            } else if (request.param("grant_type").equals("password")) {
                user = store.find("users", "email", request.param("username"));
                if (user == null || !user.optString("password").equals(request.param("password"))) {
                    return StandInServer.reply(1, "Invalid username or password", null);
                }
                if (user.optString("otp").isEmpty() || !user.optString("otp").equals(request.param("otp"))) {
                    return StandInServer.reply(1, "Invalid OTP code", null);
                }
                user.remove("otp");
            } else {
                return StandInServer.reply(1, "Unsupported grant type", null);
            }
            user.put("access_token", "at-" + UUID.randomUUID());
            user.put("refresh_token", "rt-" + UUID.randomUUID());
            JSONObject reply = StandInServer.reply(0, "Signed in", null);
            reply.put("desc", new JSONObject().put("access_token", user.getString("access_token"))
                    .put("refresh_token", user.getString("refresh_token")).put("token_type", "Bearer"));
            return reply;
        });

        server.on("gpsmsg-check-sim", request -> {
            JSONObject user = request.bearer().isEmpty() ? null : store.find("users", "access_token", request.bearer());
            if (user == null) {
                return StandInServer.reply(2, "Unauthenticated.", null);
            }
            String sim = device(store, user.optString("nip")).optString("sim");
            if (sim.isEmpty()) {
                return StandInServer.reply(1, "SIM not registered yet", null);
            }
            if (!sim.equals(request.param("simId"))) {
                return StandInServer.reply(2, "This SIM is not the one registered for " + user.optString("name"), null);
            }
            return StandInServer.reply(0, "OK", new JSONObject().put("is_admin", user.optString("is_admin"))
                    .put("allow_mock", user.optInt("allow_mock")));
        });

        server.on("gpsmsg-login-android", request -> {
            JSONObject user = store.find("users", "nip", request.param("nip"));
            if (user == null || request.param("password").isEmpty()
                    || !user.optString("password").equals(request.param("password"))) {
                return StandInServer.reply(2, "Invalid nip or password", null);
            }
            // A sign-in of this device: the session token it presents is accepted again.
            if (!request.bearer().isEmpty()) {
                user.put("access_token", request.bearer());
            }
            device(store, user.optString("nip")).put("fcm", request.param("fcm_reg"));
            return StandInServer.reply(0, "Welcome " + user.optString("name"), profile(user));
        });

        server.on("gpsmsg-select-phone", request -> {
            JSONObject user = store.find("users", "phone", request.param("hp"));
            if (user == null) {
                return StandInServer.reply(1, "Phone number " + request.param("hp") + " is not registered", null);
            }
            return StandInServer.reply(0, "Hello " + user.optString("name"),
                    profile(user).put("nip", user.optString("nip")).put("is_need_otp", user.optInt("is_need_otp", 1)));
        });

        server.on("request_otp", request -> {
            JSONObject user = store.find("users", "phone", request.param("hp"));
            if (user == null) {
                return StandInServer.reply(1, "Phone number " + request.param("hp") + " is not registered", null);
            }
            JSONObject device = device(store, user.optString("nip"));
            device.put("counter", device.optInt("counter") + 1);
            boolean smsSent = device.optInt("counter") <= SMS_LIMIT;
            user.put("otp", String.format("%06d", RANDOM.nextInt(1_000_000)));
            JSONObject reply = StandInServer.reply(0, smsSent ? "OTP code sent to " + user.optString("phone")
                    : "SMS limit reached, please reset", null);
            reply.put("userid", user.optString("nip")).put("nip", user.optString("nip")).put("name", user.optString("name"))
                    .put("email", user.optString("email")).put("pwd", user.optString("password")).put("scope", "")
                    // The manual-SMS user sends the code by hand, so only that user is given it.
                    .put("token", user.optInt("is_need_otp", 1) == 0 ? user.optString("otp") : "")
                    .put("smsstat", new JSONObject().put("key", smsSent));
            return reply;
        });

        server.on("reset", request -> {
            JSONObject user = store.find("users", "nip", request.param("niptujuan"));
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            device(store, user.optString("nip")).put("counter", 0);
            user.remove("otp");
            return StandInServer.reply(0, "Counter has been reset, please sign in again", null);
        });

        server.on("gpsmsg-fcm-reg", request -> {
            JSONObject user = store.find("users", "nip", request.param("nip"));
            if (user == null) {
                return StandInServer.reply(1, "User not found", null);
            }
            device(store, user.optString("nip")).put("version", request.param("versionName"))
                    .put("reg_id", request.param("regId")).put("fcm", request.param("fcmRegId"))
                    .put("sim", request.param("simId"));
            return StandInServer.reply(0, "Device registered", null);
        });
    }

    /** The user's fields that the sign-in replies carry. */
    private static JSONObject profile(JSONObject user) throws Exception {
        return new JSONObject().put("full_name", user.optString("name")).put("email", user.optString("email"))
                .put("divisi", user.optString("division")).put("is_admin", user.optString("is_admin"))
                .put("allow_mock", user.optInt("allow_mock")).put("indirect", user.optInt("indirect"))
                .put("personal_email", user.optString("personal_email"));
    }

    /** The user's row of admin_devices, made when there is none yet. */
    private static JSONObject device(Store store, String nip) throws Exception {
        JSONObject device = store.find("admin_devices", "nip", nip);
        if (device == null) {
            device = new JSONObject().put("nip", nip).put("counter", 0);
            store.table("admin_devices").put(device);
        }
        return device;
    }

    /** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
