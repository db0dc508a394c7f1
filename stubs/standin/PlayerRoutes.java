/*
 * Stand-in for the lecture player's own calls on the app's servers (moc and api hosts). The play info, the
 * video bytes and the course/imagine play-log sync are DownloadRoutes' (same tables); this adds what the player
 * itself asks while playing and on exit:
 *   GET  /Fensaza_Player/Android.aspx?action=GetIndexNm&courseCd&chapterNo&frameNo  -> {"Title": chapter index_nm}
 *   GET  /api.aspx?action=CoursePlayerOverlapCheck&user_id&guid -> ResultCode 1 + Data (session guid) while this is the
 *        user's latest session, ResultCode 0 when a newer one took over (table course_sessions)
 *   POST /api/Sync/SamPlaylogImagine (d = JSON array)          -> stored in playlog_sam_imagine, sync_guids back
 *   GET  /Custom/Popup3823/GetEduPromiseInfo?take_course_seq&course_cd -> rows of edu_promises
 * Rows read: download_courses {course_cd, take_course_seq}, download_chapters {take_course_seq, chapter_no, index_nm, ...}.
 * A path another area registered first keeps answering what this area doesn't know.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class PlayerRoutes {

    public static void register(StandInServer s) {
        s.route("/Fensaza_Player/Android.aspx", req -> {
            String action = String.valueOf(req.param("action"));
            if ("GetIndexNm".equalsIgnoreCase(action)) return indexName(s, req);
            return null;
        });
        s.route("/api.aspx", req -> "CoursePlayerOverlapCheck".equalsIgnoreCase(req.param("action")) ? overlapCheck(s, req) : null);
        s.route("/api/Sync/SamPlaylogImagine", req -> samPlaylog(s, req));
        s.route("/Custom/Popup3823/GetEduPromiseInfo", req -> eduPromise(s, req));
    }

    private static JSONObject chapterOf(StandInServer s, String courseCd, String chapterNo) {
        synchronized (s.table("download_courses")) {
            for (JSONObject course : s.table("download_courses")) {
                if (!course.optString("course_cd").equalsIgnoreCase(courseCd)) continue;
                JSONObject ch = s.find("download_chapters", "take_course_seq", course.opt("take_course_seq"), "chapter_no", chapterNo);
                if (ch != null) return ch;
            }
        }
        return null;
    }

    private static StandInServer.Reply indexName(StandInServer s, StandInServer.Req req) {
        JSONObject ch = chapterOf(s, req.param("courseCd"), req.param("chapterNo"));
        if (ch == null) return null;
        return StandInServer.Reply.json(StandInServer.obj("Title", ch.optString("index_nm")));
    }

    private static StandInServer.Reply overlapCheck(StandInServer s, StandInServer.Req req) throws Exception {
        String user = String.valueOf(req.param("user_id"));
        String guid = req.param("guid") == null ? "" : req.param("guid");
        synchronized (s.table("course_sessions")) {
            JSONObject session = s.find("course_sessions", "user_id", user);
            if (guid.isEmpty()) {
                // 새 학습 창: 이 사용자의 최신 세션이 된다
                guid = UUID.randomUUID().toString();
                if (session == null) s.table("course_sessions").add(StandInServer.obj("user_id", user, "guid", guid));
                else session.put("guid", guid);
                return StandInServer.Reply.json(StandInServer.obj("ResultCode", 1, "Data", guid));
            }
            boolean latest = session != null && guid.equals(session.optString("guid"));
            return StandInServer.Reply.json(StandInServer.obj("ResultCode", latest ? 1 : 0, "Data", latest ? guid : ""));
        }
    }

    private static StandInServer.Reply samPlaylog(StandInServer s, StandInServer.Req req) throws Exception {
        String d = req.param("d");
        if (d == null) return StandInServer.Reply.json(StandInServer.obj("r", 0, "m", "no data"));
        JSONArray logs = new JSONArray(d);
        JSONArray done = new JSONArray();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            s.table("playlog_sam_imagine").add(log);
            done.put(StandInServer.obj("sync_guid", log.optString("sync_guid")));
        }
        return StandInServer.Reply.json(StandInServer.obj("r", 1, "d", done));
    }

    private static StandInServer.Reply eduPromise(StandInServer s, StandInServer.Req req) {
        JSONObject p = s.find("edu_promises", "take_course_seq", req.param("take_course_seq"), "course_cd", req.param("course_cd"));
        if (p == null) return StandInServer.Reply.json(StandInServer.obj("m", "NO_DATA"));
        return StandInServer.Reply.json(StandInServer.obj("m", "OK", "d",
                StandInServer.obj("edu_promise_submit_yn", p.optString("edu_promise_submit_yn", "N"), "open_sec", p.optString("open_sec", "0"))));
    }
}
