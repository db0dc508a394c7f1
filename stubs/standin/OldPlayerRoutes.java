/*
 * Stand-in server endpoints of the older SangSang video player (kr.co.CysaZo.OldPlayer):
 * /App/JLog.aspx type=21 (contents info with the user's stored progress) and type=22/14/15 (progress update);
 * other types go on to the route registered before.
 */
package standin;

import org.json.JSONObject;

public class OldPlayerRoutes {

    public static void register(StandInServer s) {
        // 상상마루 콘텐츠 rows: sangsang_contents {contract_no, contents_seq, goods_id, url},
        // 진도 rows: sangsang_progress {uid, contract_no, contents_seq, goods_id, view_sec, view_sec_mobile, last_view_sec}
        s.route("/App/JLog.aspx", req -> {
            String type = String.valueOf(req.param("type"));
            if ("21".equals(type)) {
                JSONObject contents = find(s, "sangsang_contents", req, false);
                if (contents == null) return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "NO"));
                JSONObject progress = find(s, "sangsang_progress", req, true);
                return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "YES",
                        "view_sec", progress == null ? 0 : progress.optInt("view_sec"),
                        "view_sec_mobile", progress == null ? 0 : progress.optInt("view_sec_mobile"),
                        "last_view_sec", progress == null ? 0 : progress.optInt("last_view_sec"),
                        "url", contents.optString("url")));
            }
            if ("22".equals(type) || "14".equals(type) || "15".equals(type)) {
                JSONObject progress = find(s, "sangsang_progress", req, true);
                if (progress == null) {
                    progress = StandInServer.obj("uid", req.param("uid"), "contract_no", req.param("contract_no"),
                            "contents_seq", req.param("contents_seq"), "goods_id", req.param("goods_id"));
                    s.table("sangsang_progress").add(progress);
                }
                for (String key : new String[]{"view_sec", "view_sec_mobile", "last_view_sec"}) {
                    progress.put(key, Integer.parseInt(req.params.getOrDefault(key, "0")));
                }
                return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "YES"));
            }
            return null; // 다른 type 은 앞서 등록된 영역이 답한다

        });
    }

    private static JSONObject find(StandInServer s, String table, StandInServer.Req req, boolean byUser) {
        synchronized (s.table(table)) {
            for (JSONObject row : s.table(table)) {
                if (row.optString("contract_no").equals(req.param("contract_no"))
                        && row.optString("contents_seq").equals(req.param("contents_seq"))
                        && (!byUser || row.optString("uid").equals(req.param("uid")))) return row;
            }
        }
        return null;
    }
}
