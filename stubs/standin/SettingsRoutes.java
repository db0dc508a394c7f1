/*
 * Stand-in endpoints for the settings / push area, on the MLC host's /App/JLog.aspx (DomainAddress.getUrlMLC):
 *   type=28   latest app version for "app" (VersionInfoActivity, Company.getUrl(ctx, 40)):
 *             {"Version", "DownloadUrl"} from the newest stored row of table "app_versions"
 *             {app, version, file, data (base64 apk)}; DownloadUrl points at /App/Download/<file> on the same host.
 *   type=1002 push token registration (GCMRegistUtil / GCMRegistrationReceiver): stores or updates the device's row
 *             in "push_tokens" {androidId, packageNm, gcmId, userId, deviceModel, companySeq, appVersion};
 *             gcmId and androidId are required, "none" (no token) is refused.
 *   type=1004 app events such as push receipt (FCMMessagingService, eventType=recv): stored in "app_events";
 *             eventType and a numeric userSeq are required.
 *   /App/Download/<file>  the stored APK bytes.
 * Replies are {"IsSuccess":"YES"|"NO","ResultCode":"1"|"0"}. While table "outage" holds a row {path} for a path
 * the server answers it with 503 (to see the app's retry queue at work). Other JLog types go to the route that
 * stood at the path before (another area's).
 */
package standin;

import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;

public class SettingsRoutes {

    public static void register(StandInServer s) {
        s.route("/App/JLog.aspx", req -> {
            String type = String.valueOf(req.param("type"));
            if (!type.equals("28") && !type.equals("1002") && !type.equals("1004")) return null;
            if (inOutage(s, req.path)) return StandInServer.Reply.text("Service Unavailable").code(503);
            switch (type) {
                case "28":
                    return latestVersion(s, req);
                case "1002":
                    return registerToken(s, req);
                default:
                    return appEvent(s, req);
            }
        });
        s.route("/App/Download/*", req -> {
            String file = req.path.substring(req.path.lastIndexOf('/') + 1);
            List<JSONObject> versions = s.table("app_versions");
            synchronized (versions) {
                for (int i = versions.size() - 1; i >= 0; i--) {
                    JSONObject row = versions.get(i);
                    if (file.equals(row.optString("file"))) {
                        return StandInServer.Reply.bytes(Base64.getDecoder().decode(row.optString("data")),
                                "application/vnd.android.package-archive");
                    }
                }
            }
            return StandInServer.Reply.text("no such file: " + file).code(404);
        });
    }

    private static StandInServer.Reply latestVersion(StandInServer s, StandInServer.Req req) {
        String app = String.valueOf(req.param("app"));
        JSONObject latest = null;
        List<JSONObject> versions = s.table("app_versions");
        synchronized (versions) {
            for (JSONObject row : versions) {
                if (!app.equalsIgnoreCase(row.optString("app"))) continue;
                if (latest == null || compareVersion(row.optString("version"), latest.optString("version")) >= 0) latest = row;
            }
        }
        if (latest == null) return StandInServer.Reply.json(StandInServer.obj("Version", "", "DownloadUrl", ""));
        String downloadUrl = latest.optString("file").isEmpty() ? "" : "http://" + req.host + "/App/Download/" + latest.optString("file");
        return StandInServer.Reply.json(StandInServer.obj("Version", latest.optString("version"), "DownloadUrl", downloadUrl));
    }

    private static StandInServer.Reply registerToken(StandInServer s, StandInServer.Req req) throws Exception {
        String androidId = req.param("androidId");
        String gcmId = req.param("gcmId");
        if (isBlank(androidId) || isBlank(gcmId) || "none".equals(gcmId)) return result(false);
        String packageNm = String.valueOf(req.param("packageNm"));
        JSONObject row = null;
        List<JSONObject> tokens = s.table("push_tokens");
        synchronized (tokens) {
            for (JSONObject t : tokens) {
                if (androidId.equals(t.optString("androidId")) && packageNm.equals(t.optString("packageNm"))) row = t;
            }
            if (row == null) {
                row = new JSONObject();
                tokens.add(row);
            }
            for (String k : new String[]{"androidId", "packageNm", "gcmId", "userId", "deviceModel", "companySeq", "appVersion"}) {
                row.put(k, req.param(k) == null ? "" : req.param(k));
            }
        }
        return result(true);
    }

    private static StandInServer.Reply appEvent(StandInServer s, StandInServer.Req req) {
        String userSeq = req.param("userSeq");
        if (isBlank(req.param("eventType")) || isBlank(userSeq) || !userSeq.matches("\\d+")) return result(false);
        s.table("app_events").add(new JSONObject(req.params));
        return result(true);
    }

    private static boolean inOutage(StandInServer s, String path) {
        List<JSONObject> outage = s.table("outage");
        synchronized (outage) {
            for (JSONObject row : outage) if (path.equalsIgnoreCase(row.optString("path"))) return true;
        }
        return false;
    }

    private static StandInServer.Reply result(boolean ok) {
        return StandInServer.Reply.json(StandInServer.obj("IsSuccess", ok ? "YES" : "NO", "ResultCode", ok ? "1" : "0"));
    }

    private static boolean isBlank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** dotted version compare: 1.0.10 > 1.0.9 */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
