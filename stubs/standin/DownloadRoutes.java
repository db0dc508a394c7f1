/*
 * Stand-in for the download / study-sync endpoints of the app's servers (moc and api hosts, and the video host):
 * DRM download info, the video file bytes, the imagine download-complete report, play info, the offline
 * play-log sync and the module-course (HtmlCourseActivity) study-time check. Answers come from stored rows:
 *   download_courses   {course_cd, take_course_seq, course_nm, study_end_date (yyyy-MM-dd), compulsion_study_type, user_id}
 *   download_chapters  {take_course_seq, chapter_no, index_no, index_nm, mov_url, pass_yn, view_sec, last_view_sec,
 *                       max_view_sec, study_sec, pass_study_sec, progress_restriction_yn, [assembly_type 2 + videos[]]}
 *   media_files        {path, data (base64)}
 *   imagine_contents   {company_seq, contract_no, contents_seq, goods_id, se_goods_id, goods_nm, contents_nm, contents_url,
 *                       study_end_date, can_play_yn, return_msg, view_sec, last_view_sec, max_view_sec, pass_yn, ...}
 * and written rows: download_reports (SangSangDrmDownloadComplete), playlog_course, playlog_imagine (offline sync;
 * their end_sec also advances the chapter's / content's last_view_sec, so later play info shows it).
 * A path another area registered first keeps answering whatever this area's rows don't know.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;

public class DownloadRoutes {

    public static void register(StandInServer s) {
        s.route("/Fensaza_Player/Android.aspx", req -> {
            String action = String.valueOf(req.param("action"));
            if ("DrmDownloadInfo".equalsIgnoreCase(action)) return drmDownloadInfo(s, req);
            if ("SangSangDrmDownloadComplete".equalsIgnoreCase(action)) return downloadComplete(s, req);
            if ("GetStudySecInfo".equalsIgnoreCase(action)) return studySecInfo(s, req);
            return null;
        });
        s.route("/api/Sync/PlayCourseInfo", req -> playCourseInfo(s, req));
        s.route("/api/Sync/PlayImagineInfo", req -> playImagineInfo(s, req));
        s.route("/api/Sync/PlaylogCourse", req -> playlog(s, req, "playlog_course"));
        s.route("/api/Sync/PlaylogImagine", req -> playlog(s, req, "playlog_imagine"));
        s.route("/media/*", req -> media(s, req));
    }

    private static StandInServer.Reply drmDownloadInfo(StandInServer s, StandInServer.Req req) throws Exception {
        String take = req.param("takeCourseSeq"), chapter = req.param("chapterNo");
        JSONObject course = s.find("download_courses", "take_course_seq", take);
        JSONObject ch = s.find("download_chapters", "take_course_seq", take, "chapter_no", chapter);
        if (course == null || ch == null) return null;
        JSONObject o = new JSONObject();
        o.put("take_course_seq", course.getInt("take_course_seq"));
        o.put("course_cd", course.optString("course_cd"));
        o.put("course_nm", course.optString("course_nm"));
        o.put("study_end_date", course.optString("study_end_date"));
        o.put("compulsion_study_type", course.optString("compulsion_study_type", "N"));
        o.put("user_id", course.optString("user_id"));
        o.put("chapter_no", ch.optString("chapter_no"));
        o.put("index_no", ch.optInt("index_no"));
        o.put("index_nm", ch.optString("index_nm"));
        o.put("pass_yn", ch.optString("pass_yn", "N"));
        o.put("progress_restriction_yn", ch.optString("progress_restriction_yn", "Y"));
        o.put("assembly_type", ch.optInt("assembly_type", 1));
        o.put("mov_url", ch.optString("mov_url"));
        o.put("mark_sec", ch.optInt("last_view_sec"));
        o.put("last_mark_sec", ch.optInt("study_sec"));
        if (ch.has("videos")) {
            o.put("module_drm", StandInServer.obj("current_study_frame", ch.optInt("current_study_frame", 1),
                    "total_frame_count", ch.optInt("total_frame_count", ch.getJSONArray("videos").length()),
                    "study_sec", ch.optInt("study_sec"), "pass_yn", ch.optString("pass_yn", "N"), "videos", ch.getJSONArray("videos")));
        }
        return StandInServer.Reply.json(o);
    }

    private static StandInServer.Reply downloadComplete(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject content = s.find("imagine_contents", "goods_id", req.param("goodsId"), "contents_seq", req.param("contentsSeq"));
        if (content == null) return StandInServer.Reply.text("no such content").code(404);
        JSONObject row = new JSONObject(req.params);
        s.table("download_reports").add(row);
        int count = 0;
        for (JSONObject r : s.table("download_reports")) if (r.optString("contentsSeq").equals(req.param("contentsSeq"))) count++;
        return StandInServer.Reply.json(StandInServer.obj("r", 1, "m", "OK", "download_count", count));
    }

    private static StandInServer.Reply studySecInfo(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject ch = s.find("download_chapters", "take_course_seq", req.param("takeCourseSeq"), "chapter_no", req.param("chapterNo"));
        if (ch == null) return null;
        return StandInServer.Reply.json(StandInServer.obj("study_sec", ch.optInt("study_sec"), "pass_study_sec", ch.optInt("pass_study_sec")));
    }

    private static StandInServer.Reply playCourseInfo(StandInServer s, StandInServer.Req req) throws Exception {
        String take = req.param("take_course_seq"), chapter = req.param("chapter_no");
        JSONObject course = s.find("download_courses", "take_course_seq", take);
        JSONObject ch = s.find("download_chapters", "take_course_seq", take, "chapter_no", chapter);
        if (course == null || ch == null) return null;
        String frame = req.param("frame_no");
        JSONObject o = new JSONObject();
        o.put("take_course_seq", course.getInt("take_course_seq"));
        o.put("course_cd", course.optString("course_cd"));
        o.put("course_nm", course.optString("course_nm"));
        o.put("study_end_date", course.optString("study_end_date") + "T00:00:00");
        o.put("compulsion_study_type", course.optString("compulsion_study_type", "N"));
        o.put("chapter_no", ch.optString("chapter_no"));
        o.put("index_no", ch.optInt("index_no"));
        o.put("index_nm", ch.optString("index_nm"));
        o.put("view_sec", ch.optInt("view_sec"));
        o.put("last_view_sec", ch.optInt("last_view_sec"));
        o.put("max_view_sec", Math.max(ch.optInt("max_view_sec"), ch.optInt("last_view_sec")));
        o.put("frame_no", frame == null || frame.isEmpty() ? ch.optInt("current_study_frame", 1) : Integer.parseInt(frame));
        o.put("contents_url", ch.optString("mov_url"));
        o.put("assembly_type", ch.optInt("assembly_type", 1));
        o.put("progress_restriction_yn", ch.optString("progress_restriction_yn", "Y"));
        o.put("current_study_frame", ch.optInt("current_study_frame", 1));
        o.put("total_frame_count", ch.optInt("total_frame_count", 1));
        o.put("pass_yn", ch.optString("pass_yn", "N"));
        o.put("vertical_use_yn", ch.optString("vertical_use_yn", "N"));
        return StandInServer.Reply.json(o);
    }

    private static StandInServer.Reply playImagineInfo(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject c = s.find("imagine_contents", "contents_seq", req.param("contents_seq"), "goods_id", req.param("goods_id"));
        if (c == null) return null;
        JSONObject o = new JSONObject(c.toString());
        o.put("can_play_yn", c.optString("can_play_yn", "Y"));
        o.put("return_msg", c.optString("return_msg", ""));
        o.put("study_end_date", c.optString("study_end_date") + "T00:00:00");
        o.put("max_view_sec", Math.max(c.optInt("max_view_sec"), c.optInt("last_view_sec")));
        return StandInServer.Reply.json(o);
    }

    /** d = JSON array of play logs; each is stored, its end_sec moves the study position, its sync_guid comes back */
    private static StandInServer.Reply playlog(StandInServer s, StandInServer.Req req, String table) throws Exception {
        String d = req.param("d");
        if (d == null) return StandInServer.Reply.json(StandInServer.obj("r", 0, "m", "no data"));
        JSONArray logs = new JSONArray(d);
        JSONArray done = new JSONArray();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            s.table(table).add(log);
            JSONObject target = "playlog_course".equals(table)
                    ? s.find("download_chapters", "take_course_seq", log.opt("take_course_seq"), "chapter_no", log.opt("chapter_no"))
                    : s.find("imagine_contents", "contents_seq", log.opt("contents_seq"), "goods_id", log.opt("goods_id"));
            if (target != null) {
                int end = log.optInt("end_sec");
                if (end > target.optInt("last_view_sec")) target.put("last_view_sec", end);
                target.put("study_sec", target.optInt("study_sec") + Math.max(0, end - log.optInt("start_sec")));
            }
            done.put(StandInServer.obj("sync_guid", log.optString("sync_guid")));
        }
        return StandInServer.Reply.json(StandInServer.obj("r", 1, "d", done));
    }

    /** file bytes, with Range for resumed downloads */
    private static StandInServer.Reply media(StandInServer s, StandInServer.Req req) {
        JSONObject f = s.find("media_files", "path", req.path);
        if (f == null) return null;
        byte[] all = Base64.getDecoder().decode(f.optString("data"));
        String range = req.header("range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6).split("-")[0]);
            byte[] part = java.util.Arrays.copyOfRange(all, Math.min(from, all.length), all.length);
            return StandInServer.Reply.bytes(part, "video/mp4").code(206)
                    .header("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        }
        return StandInServer.Reply.bytes(all, "video/mp4");
    }
}
