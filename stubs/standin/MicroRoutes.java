/*
 * Stand-in for the microlearning endpoints of the app's api host (the new microlearning player, PlayerActivity):
 * notes (/api/MicroLearning/MyNoteList, NoteListByContentsAndCompany, WriteNote, ModifyNote, DeleteNote),
 * reviews (WriteReview, DeleteReview), the next course (/Curation/Curation/GetCuraionList) and the series info
 * (/UxSetting/UxSeriesAddInfo/GetUxSeriesAddInfo), and the duplicate-study check of the microlearning players
 * (moc host /api.aspx?action=SangSangPlayerOverlapCheck; other actions go to the route that stood there before).
 * Answers come from stored rows:
 *   study_sessions   {user_id, guid}   the user's active study session (a check with an empty guid starts a new one;
 *                     a check with another guid than the active one is a duplicate: ResultCode 0)
 *   micro_notes      {note_no, contents_seq, company_seq, contract_no, user_id, user_nm, note_contents, mark_sec,
 *                     mark_sec_hide_yn, open_type (1 public, 0 private), reg_date}   (written by WriteNote/ModifyNote)
 *   micro_reviews    {seq_num, contents_seq, company_seq, contract_no, goods_id, user_id, grade_num, content_txt}
 *   imagine_contents {company_seq, contract_no, contents_seq, goods_id, se_goods_id, goods_nm, contents_nm,
 *                     series_this_num, study_time, img_url, view_sec, contents_sec, pass_yn}   (shared with DownloadRoutes)
 * The play info itself (/api/Sync/PlayImagineInfo) and the play-log sync are DownloadRoutes'.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MicroRoutes {

    public static void register(StandInServer s) {
        s.route("/api/MicroLearning/MyNoteList", req -> noteList(s, req, true));
        s.route("/api/MicroLearning/NoteListByContentsAndCompany", req -> noteList(s, req, false));
        s.route("/api/MicroLearning/WriteNote", req -> writeNote(s, req));
        s.route("/api/MicroLearning/ModifyNote", req -> modifyNote(s, req));
        s.route("/api/MicroLearning/DeleteNote", req -> deleteNote(s, req));
        s.route("/api/MicroLearning/WriteReview", req -> writeReview(s, req));
        s.route("/api/MicroLearning/DeleteReview", req -> deleteReview(s, req));
        s.route("/Curation/Curation/GetCuraionList", req -> nextCourse(s, req));
        s.route("/UxSetting/UxSeriesAddInfo/GetUxSeriesAddInfo", req -> seriesInfo(s, req));
        s.route("/api.aspx", req -> "SangSangPlayerOverlapCheck".equalsIgnoreCase(req.param("action")) ? overlapCheck(s, req) : null);
    }

    /** ResultCode 1 + the session guid when this is the active session, ResultCode 0 when another one took over */
    private static StandInServer.Reply overlapCheck(StandInServer s, StandInServer.Req req) throws Exception {
        String user = String.valueOf(req.param("user_id"));
        String guid = req.param("guid") == null ? "" : req.param("guid");
        synchronized (s.table("study_sessions")) {
            JSONObject session = null;
            for (JSONObject r : s.table("study_sessions")) if (r.optString("user_id").equalsIgnoreCase(user)) session = r;
            if (session == null) {
                session = StandInServer.obj("user_id", user, "guid", "");
                s.table("study_sessions").add(session);
            }
            if (guid.isEmpty()) {
                session.put("guid", java.util.UUID.randomUUID().toString().toUpperCase());
                return StandInServer.Reply.json(StandInServer.obj("ResultCode", 1, "Data", session.optString("guid")));
            }
            boolean active = guid.equalsIgnoreCase(session.optString("guid"));
            return StandInServer.Reply.json(StandInServer.obj("ResultCode", active ? 1 : 0, "Data", active ? guid : ""));
        }
    }

    private static StandInServer.Reply message(String message, Object model, int code) {
        JSONObject o = StandInServer.obj("Message", message);
        if (model != null) {
            try {
                o.put("Model", model);
            } catch (Exception ignored) {
            }
        }
        return StandInServer.Reply.json(o).code(code);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** my notes (user_id + contents_seq), or the public notes of the company for the contents */
    private static StandInServer.Reply noteList(StandInServer s, StandInServer.Req req, boolean mine) throws Exception {
        int page = toInt(String.valueOf(req.param("page")));
        int size = toInt(String.valueOf(req.param("page_size")));
        if (size <= 0) size = 20;
        String contents = req.param("contents_seq");
        List<JSONObject> found = new ArrayList<>();
        synchronized (s.table("micro_notes")) {
            for (JSONObject n : s.table("micro_notes")) {
                if (!n.optString("contents_seq").equals(contents)) continue;
                if (mine) {
                    if (!n.optString("user_id").equalsIgnoreCase(req.param("user_id"))) continue;
                } else {
                    if (!n.optString("company_seq").equals(req.param("company_seq")) || n.optInt("open_type") != 1) continue;
                }
                found.add(new JSONObject(n.toString()));
            }
        }
        found.sort((a, b) -> b.optString("reg_date").compareTo(a.optString("reg_date")));
        JSONArray model = new JSONArray();
        for (int i = page * size; i < found.size() && i < (page + 1) * size; i++) {
            JSONObject n = found.get(i);
            n.put("total_count", found.size());
            model.put(n);
        }
        return message("OK", model, 200);
    }

    private static StandInServer.Reply writeNote(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject in = req.json();
        String contents = in.optString("note_contents", "").trim();
        if (contents.isEmpty() || in.optString("user_id", "").isEmpty()) {
            return message("노트 내용을 입력해주세요", null, 400);
        }
        JSONObject row = new JSONObject();
        int noteNo;
        synchronized (s.table("micro_notes")) {
            noteNo = 1;
            for (JSONObject n : s.table("micro_notes")) noteNo = Math.max(noteNo, n.optInt("note_no") + 1);
            row.put("note_no", noteNo);
            for (String k : new String[]{"contents_seq", "company_seq", "contract_no", "mark_sec", "open_type"}) row.put(k, in.optInt(k));
            row.put("user_id", in.optString("user_id"));
            row.put("user_nm", in.optString("user_nm", in.optString("user_id")));
            row.put("note_contents", contents);
            row.put("mark_sec_hide_yn", in.optString("mark_sec_hide_yn", "N"));
            row.put("reg_date", now());
            s.table("micro_notes").add(row);
        }
        return message("노트가 저장되었습니다", noteNo, 200);
    }

    private static JSONObject ownNote(StandInServer s, JSONObject in) {
        for (JSONObject n : s.table("micro_notes")) {
            if (n.optInt("note_no") == in.optInt("note_no") && n.optString("user_id").equalsIgnoreCase(in.optString("user_id"))) return n;
        }
        return null;
    }

    private static StandInServer.Reply modifyNote(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject in = req.json();
        synchronized (s.table("micro_notes")) {
            JSONObject n = ownNote(s, in);
            if (n == null) return message("노트를 찾을 수 없습니다", null, 404);
            String contents = in.optString("note_contents", "").trim();
            if (contents.isEmpty()) return message("노트 내용을 입력해주세요", null, 400);
            n.put("note_contents", contents);
            n.put("open_type", in.optInt("open_type", n.optInt("open_type")));
            n.put("mark_sec_hide_yn", in.optString("mark_sec_hide_yn", n.optString("mark_sec_hide_yn")));
        }
        return message("노트가 수정되었습니다", in.optInt("note_no"), 200);
    }

    private static StandInServer.Reply deleteNote(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject in = req.json();
        synchronized (s.table("micro_notes")) {
            JSONObject n = ownNote(s, in);
            if (n == null) return message("노트를 찾을 수 없습니다", null, 404);
            s.table("micro_notes").remove(n);
        }
        return message("노트가 삭제되었습니다", in.optInt("note_no"), 200);
    }

    private static StandInServer.Reply writeReview(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject in = req.json();
        String text = in.optString("content_txt", "").trim();
        if (text.length() < 3 || in.optString("user_id", "").isEmpty()) {
            return message("후기는 3글자 이상 작성 부탁드립니다", 0, 400);
        }
        int seq;
        synchronized (s.table("micro_reviews")) {
            for (JSONObject r : s.table("micro_reviews")) {
                if (r.optString("contents_seq").equals(in.optString("contents_seq")) && r.optString("user_id").equalsIgnoreCase(in.optString("user_id"))) {
                    return message("이미 후기를 작성하셨습니다", r.optInt("seq_num"), 409);
                }
            }
            seq = 1;
            for (JSONObject r : s.table("micro_reviews")) seq = Math.max(seq, r.optInt("seq_num") + 1);
            JSONObject row = new JSONObject();
            row.put("seq_num", seq);
            for (String k : new String[]{"contents_seq", "company_seq", "contract_no"}) row.put(k, in.optInt(k));
            row.put("grade_num", Math.max(1, Math.min(5, in.optInt("grade_num", 5))));
            row.put("goods_id", in.optString("goods_id"));
            row.put("user_id", in.optString("user_id"));
            row.put("content_txt", text);
            row.put("reg_date", now());
            s.table("micro_reviews").add(row);
        }
        return message("후기가 등록되었습니다", seq, 200);
    }

    private static StandInServer.Reply deleteReview(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject in = req.json();
        synchronized (s.table("micro_reviews")) {
            for (Iterator<JSONObject> it = s.table("micro_reviews").iterator(); it.hasNext(); ) {
                JSONObject r = it.next();
                if (r.optString("seq_num").equals(in.optString("seq_num")) && r.optString("user_id").equalsIgnoreCase(in.optString("reg_id"))) {
                    it.remove();
                    return message("후기가 삭제되었습니다", r.optInt("seq_num"), 200);
                }
            }
        }
        return message("후기를 찾을 수 없습니다", null, 404);
    }

    /** the contents rows of the series the requested goods belongs to, in series order */
    private static List<JSONObject> series(StandInServer s, StandInServer.Req req, JSONObject[] current) {
        List<JSONObject> rows = new ArrayList<>();
        synchronized (s.table("imagine_contents")) {
            for (JSONObject c : s.table("imagine_contents")) {
                if (c.optString("goods_id").equalsIgnoreCase(req.param("goods_id")) && c.optString("company_seq").equals(req.param("company_seq"))) {
                    current[0] = c;
                }
            }
            if (current[0] == null) return rows;
            String se = current[0].optString("se_goods_id");
            for (JSONObject c : s.table("imagine_contents")) {
                if (c.optString("se_goods_id").equalsIgnoreCase(se) && c.optString("company_seq").equals(req.param("company_seq"))) rows.add(c);
            }
        }
        rows.sort((a, b) -> a.optInt("series_this_num") - b.optInt("series_this_num"));
        return rows;
    }

    private static StandInServer.Reply nextCourse(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject[] current = new JSONObject[1];
        List<JSONObject> rows = series(s, req, current);
        int at = rows.indexOf(current[0]);
        if (at < 0 || at + 1 >= rows.size()) {
            return StandInServer.Reply.json(StandInServer.obj("m", "NONE", "d", new JSONArray()));
        }
        JSONObject next = rows.get(at + 1);
        JSONObject d = StandInServer.obj(
                "idx", at + 2, "contents_nm", next.optString("contents_nm"), "se_goods_id", next.optString("se_goods_id"),
                "goods_id", next.optString("goods_id"), "contents_seq", next.optInt("contents_seq"),
                "study_time", next.optString("study_time"), "img_url", next.optString("img_url"),
                "total_cnt", rows.size(), "current_cnt", at + 2, "pass_yn", next.optString("pass_yn", "N"));
        return StandInServer.Reply.json(StandInServer.obj("m", "OK", "d", d));
    }

    private static StandInServer.Reply seriesInfo(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject[] current = new JSONObject[1];
        List<JSONObject> rows = series(s, req, current);
        if (current[0] == null) {
            return StandInServer.Reply.json(StandInServer.obj("m", "NONE"));
        }
        int viewSum = 0, secSum = 0;
        boolean allPassed = true;
        for (JSONObject c : rows) {
            viewSum += c.optInt("view_sec");
            secSum += c.optInt("contents_sec");
            allPassed &= "Y".equalsIgnoreCase(c.optString("pass_yn"));
        }
        JSONObject d = StandInServer.obj(
                "series_goodsname_nm", current[0].optString("goods_nm"), "series_view_sec_sum", viewSum,
                "series_contents_sec_sum", secSum, "total_series_cnt", rows.size(),
                "this_goods_current_cnt", rows.indexOf(current[0]) + 1, "series_min_pass", allPassed ? "Y" : "N",
                "goods_id", current[0].optString("goods_id"), "se_goods_id", current[0].optString("se_goods_id"));
        return StandInServer.Reply.json(StandInServer.obj("m", "OK", "d", d));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
