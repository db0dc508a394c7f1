/*
 * Stand-in server endpoints of the local-HTML hybrid screen (kr.co.CysaZo.hybridBridge):
 * the HTML version API DownloadHtmlManager POSTs {"_key": appServerAppId} to (Company.htmlDownUrl, which no
 * company in the tree sets: /hybrid/HtmlVersion here), the HTML zip it then downloads (/hybrid/html/<name>.zip), images for localcall "imagecache"
 * (/hybrid/img/<name>) and a small memo board a page reaches by localcall "conn" (/hybrid/memo).
 * Rows: html_packages {appId, htmlVer, name, zip(base64)}, hybrid_images {name, data(base64)}, hybrid_memos {..params}.
 */
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class HybridRoutes {

    public static void register(StandInServer s) {
        // 최신 html 버전 (앱 id 별로 가장 큰 htmlVer)
        s.route("/hybrid/HtmlVersion", req -> version(s, req));

        s.route("/hybrid/html/*", req -> {
            JSONObject row = byName(s, "html_packages", req.path);
            if (row == null) return StandInServer.Reply.text("not found").code(404);
            return StandInServer.Reply.bytes(Base64.getDecoder().decode(row.optString("zip")), "application/zip");
        });

        s.route("/hybrid/img/*", req -> {
            JSONObject row = byName(s, "hybrid_images", req.path);
            if (row == null) return StandInServer.Reply.text("not found").code(404);
            return StandInServer.Reply.bytes(Base64.getDecoder().decode(row.optString("data")), "image/png");
        });

        // POST: 메모 저장 후 전체 건수, GET: 저장된 메모 목록
        s.route("/hybrid/memo", req -> {
            List<JSONObject> memos = s.table("hybrid_memos");
            if ("POST".equals(req.method)) {
                memos.add(new JSONObject(req.params));
                return StandInServer.Reply.json(StandInServer.obj("success", true, "count", memos.size()));
            }
            List<JSONObject> copy;
            synchronized (memos) {
                copy = new ArrayList<>(memos);
            }
            return StandInServer.Reply.json(StandInServer.arr(copy));
        });
    }

    private static StandInServer.Reply version(StandInServer s, StandInServer.Req req) {
        String appId = req.json().optString("_key");
        JSONObject latest = null;
        synchronized (s.table("html_packages")) {
            for (JSONObject row : s.table("html_packages")) {
                if (row.optString("appId").equals(appId)
                        && (latest == null || row.optString("htmlVer").compareTo(latest.optString("htmlVer")) > 0)) latest = row;
            }
        }
        if (latest == null) return StandInServer.Reply.json(StandInServer.obj("success", false));
        return StandInServer.Reply.json(StandInServer.obj("success", true, "htmlVer", latest.optString("htmlVer"),
                "htmlUrl", "http://" + req.host + "/hybrid/html/" + latest.optString("name")));
    }

    private static JSONObject byName(StandInServer s, String table, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        synchronized (s.table(table)) {
            for (JSONObject row : s.table(table)) if (row.optString("name").equals(name)) return row;
        }
        return null;
    }
}
