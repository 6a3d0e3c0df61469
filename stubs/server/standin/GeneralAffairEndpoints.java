/*
 * Part of the stand-in company server (see StandInServer): the endpoints of one area of the app,
 * general affairs. Work orders move 1 (assign) -> 2 (analyse) -> 3 (process; finished once
 * tFinishService is set) -> 4 (approved) -> 5; preventive records with their assets, PICs and
 * checklists; vehicle service requests with their workshop services. Who has a GA post, who leads
 * the work orders and who drives a vehicle is in the ga_posts table.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class GeneralAffairEndpoints {
    private static final int PAGE_SIZE = 10;

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("gpsmsg_isPostId", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "User tidak dikenal", null);
            }
            JSONObject post = post(store, request);
            return StandInServer.reply(0, "OK", new JSONObject()
                    .put("post", post.optInt("post")).put("kendaraan", post.optInt("kendaraan")));
        });
        server.on("gpsmsg_leaderWO", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "User tidak dikenal", null);
            }
            return StandInServer.reply(0, "OK", post(store, request).optInt("leader"));
        });

        // Work orders
        server.on("list_assign_wo", request -> store.user(request) == null
                ? StandInServer.reply(1, "User tidak dikenal", null)
                : workOrderPage(store, request, wo -> true));
        server.on("list_assign_wo_teknisi", request -> store.user(request) == null
                ? StandInServer.reply(1, "User tidak dikenal", null)
                : workOrderPage(store, request, wo -> hasPic(wo, request.param("nip"))));
        server.on("list_proses_wo_teknisi", request -> store.user(request) == null
                ? StandInServer.reply(1, "User tidak dikenal", null)
                : workOrderPage(store, request, wo -> hasPic(wo, request.param("nip"))));
        server.on("list_approve_wo", request -> post(store, request).optInt("leader") != 1
                ? StandInServer.reply(1, "Hanya leader yang dapat approve", null)
                : workOrderPage(store, request, wo -> true));
        server.on("detail_assign_wo", request -> {
            JSONObject wo = store.find("ga_work_orders", "id", request.param("id"));
            if (store.user(request) == null || wo == null) {
                return StandInServer.reply(1, "Work order tidak ditemukan", null);
            }
            JSONObject d = new JSONObject();
            for (String f : new String[]{"id", "dRequest", "team", "vAreaName", "divisi", "type", "vKeterangan", "tAssignPic",
                    "tApprovedGA", "cApprovedGA", "dAnalisa", "cAnalisaBy", "vAnalisa", "vFinishService", "tFinishService",
                    "cFinishService"}) {
                d.put(f, wo.optString(f));
            }
            d.put("istatus", wo.optString("iStatus"));
            d.put("vName", name(store, wo.optString("requester")));
            d.put("vAssignPIC", name(store, wo.optString("cAssignPIC")));
            d.put("vApproveBy", name(store, wo.optString("cApprovedGA")));
            d.put("vAnalisaBy", name(store, wo.optString("cAnalisaBy")));
            d.put("cNameFinishService", name(store, wo.optString("cFinishService")));
            JSONArray pic = new JSONArray();
            JSONArray nips = wo.getJSONArray("pic");
            for (int i = 0; i < nips.length(); i++) {
                pic.put(new JSONObject().put("cPic", nips.getString(i)).put("vName", name(store, nips.getString(i))));
            }
            return StandInServer.reply(0, "OK", new JSONObject().put("detail", new JSONArray().put(d)).put("pic", pic));
        });
        server.on("submit_assign_wo", request -> {
            JSONObject user = store.user(request);
            JSONObject wo = store.find("ga_work_orders", "id", request.param("id"));
            if (user == null || post(store, request).optInt("leader") != 1) {
                return StandInServer.reply(1, "Hanya leader yang dapat assign", null);
            }
            if (wo == null || !wo.optString("iStatus").equals("1")) {
                return StandInServer.reply(1, "Work order tidak dalam status assign", null);
            }
            if (request.param("pic").isEmpty()) {
                return StandInServer.reply(1, "Teknisi belum dipilih", null);
            }
            JSONArray pic = new JSONArray();
            for (String nip : request.param("pic").split(",")) {
                if (store.find("users", "nip", nip) == null) {
                    return StandInServer.reply(1, "Teknisi " + nip + " tidak dikenal", null);
                }
                pic.put(nip);
            }
            wo.put("pic", pic).put("iStatus", "2").put("tAssignPic", now()).put("cAssignPIC", user.getString("nip"))
                    .put("tApprovedGA", now()).put("cApprovedGA", user.getString("nip"));
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", wo.getString("id")));
        });
        server.on("submit_analisa_wo", request -> {
            JSONObject user = store.user(request);
            JSONObject wo = store.find("ga_work_orders", "id", request.param("id"));
            if (user == null || wo == null || !hasPic(wo, user.getString("nip"))) {
                return StandInServer.reply(1, "Work order bukan tugas anda", null);
            }
            if (!wo.optString("iStatus").equals("2")) {
                return StandInServer.reply(1, "Work order tidak dalam status analisa", null);
            }
            if (request.param("vAnalisa").isEmpty() || request.param("dAnalisa").trim().isEmpty()) {
                return StandInServer.reply(1, "Analisa dan tanggal wajib diisi", null);
            }
            wo.put("iStatus", "3").put("vAnalisa", request.param("vAnalisa")).put("dAnalisa", request.param("dAnalisa"))
                    .put("cAnalisaBy", user.getString("nip"));
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", wo.getString("id")));
        });
        server.on("submit_proses_wo", request -> {
            JSONObject user = store.user(request);
            JSONObject wo = store.find("ga_work_orders", "id", request.param("id"));
            if (user == null || wo == null || !hasPic(wo, user.getString("nip"))) {
                return StandInServer.reply(1, "Work order bukan tugas anda", null);
            }
            if (!wo.optString("iStatus").equals("3") || !wo.optString("tFinishService").isEmpty()) {
                return StandInServer.reply(1, "Work order tidak dalam status proses", null);
            }
            if (request.param("vProses").isEmpty() || request.param("dProses").trim().isEmpty()) {
                return StandInServer.reply(1, "Proses dan tanggal wajib diisi", null);
            }
            wo.put("vFinishService", request.param("vProses")).put("tFinishService", request.param("dProses"))
                    .put("cFinishService", user.getString("nip"));
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", wo.getString("id")));
        });
        server.on("submit_approve_wo", request -> {
            JSONObject wo = store.find("ga_work_orders", "id", request.param("id"));
            if (store.user(request) == null || post(store, request).optInt("leader") != 1) {
                return StandInServer.reply(1, "Hanya leader yang dapat approve", null);
            }
            if (wo == null || !wo.optString("iStatus").equals("3") || wo.optString("tFinishService").isEmpty()) {
                return StandInServer.reply(1, "Work order belum selesai diproses", null);
            }
            wo.put("iStatus", "4").put("dFinal", now());
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", wo.getString("id")));
        });

        // Preventive maintenance
        server.on("list_pm", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "User tidak dikenal", null);
            }
            String name = request.param("name").toLowerCase();
            JSONArray rows = new JSONArray();
            for (JSONObject pm : store.rows("ga_pm_records", pm -> pm.optString("kategori").equals(request.param("kategori")))) {
                JSONObject asset = store.find("ga_assets", "iMaster_asset_id", pm.optString("iMaster_asset_id"));
                if (asset.optString("assetname").toLowerCase().contains(name) || asset.optString("noinv").toLowerCase().contains(name)) {
                    rows.put(new JSONObject().put("id", pm.getString("id")).put("vNama_type", asset.optString("assettype"))
                            .put("vAsset_number", asset.optString("noinv")).put("dNextService", pm.optString("dNextService"))
                            .put("vNama_asset", asset.optString("assetname")));
                }
            }
            return page(rows, request);
        });
        server.on("list_browseasset", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "User tidak dikenal", null);
            }
            String name = request.param("name").toLowerCase();
            JSONArray rows = new JSONArray();
            for (JSONObject asset : store.rows("ga_assets", a -> a.optString("kategori").equals(request.param("kategori"))
                    && (a.optString("assetname").toLowerCase().contains(name) || a.optString("noinv").toLowerCase().contains(name)))) {
                rows.put(asset);
            }
            return page(rows, request);
        });
        server.on("detail_prev_main", request -> {
            JSONObject pm = store.find("ga_pm_records", "id", request.param("id"));
            if (store.user(request) == null || pm == null) {
                return StandInServer.reply(1, "Data preventive tidak ditemukan", null);
            }
            JSONObject asset = store.find("ga_assets", "iMaster_asset_id", pm.optString("iMaster_asset_id"));
            JSONObject d = new JSONObject();
            for (String f : new String[]{"assetname", "noinv", "assetcat", "assettype", "assetbrand", "assetloc", "gateam",
                    "dLastService", "iInterval", "Paket"}) {
                d.put(f, asset.isNull(f) ? JSONObject.NULL : asset.get(f));
            }
            for (String f : new String[]{"tCreated", "cCreatedBy", "dService", "tService1", "tService2", "vCatatan"}) {
                d.put(f, pm.optString(f));
            }
            d.put("vName", name(store, pm.optString("cCreatedBy")));
            JSONArray pic = new JSONArray();
            JSONArray nips = pm.getJSONArray("pic");
            for (int i = 0; i < nips.length(); i++) {
                pic.put(new JSONObject().put("vPic", nips.getString(i)).put("vName", name(store, nips.getString(i))));
            }
            return StandInServer.reply(0, "OK", new JSONObject().put("expired", pm.optBoolean("expired"))
                    .put("detail", new JSONArray().put(d)).put("pic", pic));
        });
        server.on("savefirst_prev", request -> {
            JSONObject user = store.user(request);
            String code = request.param("id").split(" - ", 2)[0];
            JSONObject asset = store.find("ga_assets", "iMaster_asset_id", code);
            if (user == null) {
                return StandInServer.reply(1, "User tidak dikenal", null);
            }
            if (asset == null) {
                return StandInServer.reply(1, "Asset belum dipilih", null);
            }
            String id = String.valueOf(store.nextId("ga_pm_records", "id"));
            store.table("ga_pm_records").put(new JSONObject().put("id", id).put("iMaster_asset_id", code)
                    .put("kategori", asset.optString("kategori")).put("dNextService", request.param("servicedate"))
                    .put("dService", request.param("servicedate")).put("tService1", request.param("servicestart"))
                    .put("tService2", request.param("servicefinish")).put("vCatatan", "").put("tCreated", now())
                    .put("cCreatedBy", user.getString("nip")).put("pic", new JSONArray()).put("expired", true));
            for (JSONObject t : store.rows("ga_checklist_templates", t -> t.optString("kategori").equals(asset.optString("kategori")))) {
                store.table("ga_checklist_items").put(new JSONObject().put("id", String.valueOf(store.nextId("ga_checklist_items", "id")))
                        .put("header", id).put("cItem", t.getString("cItem")).put("cStandard", t.getString("cStandard"))
                        .put("iChecklist", "3").put("vKeterangan", JSONObject.NULL));
            }
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", id));
        });
        server.on("update_submit", request -> {
            JSONObject pm = store.find("ga_pm_records", "id", request.param("id"));
            if (store.user(request) == null || pm == null) {
                return StandInServer.reply(1, "Data preventive tidak ditemukan", null);
            }
            if (!pm.optBoolean("expired")) {
                return StandInServer.reply(1, "Sudah Expired", null);
            }
            JSONArray pic = new JSONArray();
            for (String nip : request.param("pic").split(",")) {
                if (!nip.isEmpty()) {
                    pic.put(nip);
                }
            }
            pm.put("dService", request.param("servicedate")).put("tService1", request.param("servicestart"))
                    .put("tService2", request.param("servicefinish")).put("vCatatan", request.param("note")).put("pic", pic);
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", pm.getString("id")));
        });
        server.on("list_checklist", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "User tidak dikenal", null);
            }
            JSONArray rows = new JSONArray();
            for (JSONObject item : store.rows("ga_checklist_items", i -> i.optString("header").equals(request.param("id")))) {
                rows.put(item);
            }
            return page(rows, request);
        });
        // The newer screen sends "status" as a JSON array [{"id","status"}], the older one a single
        // status for every item of the record.
        server.on("update_detail_checklist_all", request -> {
            JSONObject pm = store.find("ga_pm_records", "id", request.param("id"));
            if (store.user(request) == null || pm == null) {
                return StandInServer.reply(1, "Data preventive tidak ditemukan", null);
            }
            if (!pm.optBoolean("expired")) {
                return StandInServer.reply(1, "Sudah Expired", null);
            }
            List<JSONObject> items = store.rows("ga_checklist_items", i -> i.optString("header").equals(pm.optString("id")));
            String status = request.param("status").trim();
            if (status.startsWith("[")) {
                JSONArray changes = new JSONArray(status);
                for (int c = 0; c < changes.length(); c++) {
                    for (JSONObject item : items) {
                        if (item.getString("id").equals(changes.getJSONObject(c).optString("id"))) {
                            item.put("iChecklist", changes.getJSONObject(c).optString("status"));
                        }
                    }
                }
            } else {
                for (JSONObject item : items) {
                    item.put("iChecklist", status);
                }
            }
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", pm.getString("id")));
        });
        server.on("update_detail_checklist", request -> {
            JSONObject item = store.find("ga_checklist_items", "id", request.param("id"));
            JSONObject pm = item == null ? null : store.find("ga_pm_records", "id", item.optString("header"));
            if (store.user(request) == null || pm == null) {
                return StandInServer.reply(1, "Item checklist tidak ditemukan", null);
            }
            if (!pm.optBoolean("expired")) {
                return StandInServer.reply(1, "Sudah Expired", null);
            }
            if (!request.param("status").isEmpty()) {
                item.put("iChecklist", request.param("status"));
            }
            item.put("vKeterangan", request.param("vKeterangan"));
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", item.getString("id")));
        });

        // Vehicles
        server.on("list_service_kendaraan", request -> {
            if (store.user(request) == null) {
                return StandInServer.reply(1, "User tidak dikenal", null);
            }
            return page(new JSONArray(store.rows("ga_service_requests", r -> true)), request);
        });
        server.on("detail_service_kendaraan", request -> {
            JSONObject detail = store.find("ga_service_requests", "id", request.param("id"));
            if (store.user(request) == null || detail == null) {
                return StandInServer.reply(1, "Data service tidak ditemukan", null);
            }
            return StandInServer.reply(0, "OK", new JSONObject().put("detail", detail).put("service",
                    new JSONArray(store.rows("ga_service_bengkel", s -> s.optString("request").equals(detail.optString("id"))))));
        });
        server.on("update_service_bengkel", request -> {
            JSONObject service = store.find("ga_service_bengkel", "id", request.param("id"));
            if (store.user(request) == null || service == null) {
                return StandInServer.reply(1, "Data service tidak ditemukan", null);
            }
            if (service.optString("iStatus").equals("1")) {
                return StandInServer.reply(1, "Service sudah selesai", null);
            }
            if (request.param("tUpdated").trim().isEmpty()) {
                return StandInServer.reply(1, "Waktu selesai wajib diisi", null);
            }
            service.put("tFinish", request.param("tUpdated")).put("iStatus", "1");
            return StandInServer.reply(0, "Berhasil", new JSONObject().put("id", service.getString("id")));
        });
    }

    /** The ga_posts row of the signed-in user (or of the sent nip); an empty row when there is none. */
    private static JSONObject post(Store store, StandInServer.Request request) {
        JSONObject user = store.user(request);
        JSONObject post = user == null ? null : store.find("ga_posts", "nip", user.optString("nip"));
        return post == null ? new JSONObject() : post;
    }

    private static boolean hasPic(JSONObject wo, String nip) {
        JSONArray pic = wo.optJSONArray("pic");
        for (int i = 0; pic != null && i < pic.length(); i++) {
            if (pic.optString(i).equals(nip)) {
                return true;
            }
        }
        return false;
    }

    private static String name(Store store, String nip) {
        JSONObject user = store.find("users", "nip", nip);
        return user == null ? "" : user.optString("name");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Work orders of the status / tfinish filter ("1" finished, "0" not yet) that also pass which. */
    private static JSONObject workOrderPage(Store store, StandInServer.Request request, Predicate<JSONObject> which)
            throws Exception {
        String status = request.param("status");
        String tfinish = request.param("tfinish");
        JSONArray rows = new JSONArray();
        for (JSONObject wo : store.rows("ga_work_orders", wo -> (status.isEmpty() || wo.optString("iStatus").equals(status))
                && (tfinish.isEmpty() || wo.optString("tFinishService").isEmpty() == tfinish.equals("0")) && which.test(wo))) {
            JSONObject row = new JSONObject();
            for (String f : new String[]{"id", "team", "dRequest", "vKeterangan", "iStatus", "tFinishService", "tApprovedGA",
                    "dAnalisa", "dFinal"}) {
                row.put(f, wo.optString(f).isEmpty() ? JSONObject.NULL : wo.getString(f));
            }
            rows.put(row);
        }
        return page(rows, request);
    }

    /** {isinya: the rows of the 1-based page, more: whether rows follow it}. */
    private static JSONObject page(JSONArray rows, StandInServer.Request request) throws Exception {
        int from = (Math.max(request.intParam("page", 1), 1) - 1) * PAGE_SIZE;
        JSONArray isinya = new JSONArray();
        for (int i = from; i < Math.min(rows.length(), from + PAGE_SIZE); i++) {
            isinya.put(rows.get(i));
        }
        return StandInServer.reply(0, "OK", new JSONObject().put("isinya", isinya).put("more", rows.length() > from + PAGE_SIZE));
    }
}
