/*
 * Stand-in endpoints for the tour maker (area: tourmaker): the SAM API under <host>/Sam/Api/ (courses,
 * categories, components and their questions/examples, study settings, students, imagine contents) and
 * <host>/Common/FileUploadV2 + /Common/TransactUploadNumber (the uploaded bytes are served back at the file_url
 * handed out, /files/<file_seq>/<name>), and the YouTube Data API search the tour maker calls
 * (www.googleapis.com/youtube/v3/search, thumbnails at i.ytimg.com/vi/<videoId>/default.jpg). Everything is
 * answered from stored tables: tour_category, tour_user, tour_imagine and youtube_videos {videoId, title,
 * description, channelTitle, publishedAt, thumbnail (base64)} are the servers' master data (rows a test stores),
 * the rest is written by the app's own requests. Every SAM call needs the login cookie (code 100 otherwise).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TourRoutes {
    static final String API = "/Sam/Api/";

    public static void register(StandInServer s) {
        sam(s, "CategoryList", req -> list(s.table("tour_category")));

        sam(s, "Process", req -> {
            JSONObject p = find(s, "tour_process", "process_cd", req.param("processCd"));
            if (p == null) return fail(-1, "과정 정보가 없습니다.");
            return ok().put("item", processView(s, p));
        });
        sam(s, "AddProcess", req -> saveProcess(s, req, null));
        sam(s, "ModProcess", req -> {
            JSONObject p = find(s, "tour_process", "process_cd", req.param("processCd"));
            if (p == null) return fail(-1, "과정 정보가 없습니다.");
            return saveProcess(s, req, p);
        });

        // 구성 요소 목록 / 삭제 / 순서·필수 변경
        sam(s, "ContentsList", req -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject c : rows(s, "tour_contents")) {
                if (!c.optString("process_cd").equals(req.param("processCd"))) continue;
                if ("Y".equals(req.param("essentialYn")) && !"Y".equals(c.optString("essential_yn"))) continue;
                items.add(c);
            }
            items.sort(Comparator.comparingInt(c -> c.optInt("contents_order")));
            return ok().put("items", new JSONArray(items));
        });
        sam(s, "DelContents", req -> {
            JSONObject c = contents(s, req);
            if (c == null) return fail(-1, "구성 요소가 없습니다.");
            s.table("tour_contents").remove(c);
            return ok();
        });
        sam(s, "ModContents", req -> {
            List<String[]> pairs = pairs(req);
            String seq = null;
            for (String[] kv : pairs) {
                if (kv[0].equals("contentsSeq")) seq = kv[1];
                JSONObject c = seq == null ? null : find(s, "tour_contents", "contents_seq", seq);
                if (c == null) continue;
                if (kv[0].equals("essentialYn")) c.put("essential_yn", kv[1]);
                if (kv[0].equals("contentsOrder")) c.put("contents_order", Integer.parseInt(kv[1]));
            }
            return ok();
        });

        // 링크 / 텍스트
        sam(s, "LearningTourContentsLinkDetail", req -> detail(s, req));
        sam(s, "AddLearningTourContentsLink", req -> saveContents(s, req, "001500", "url"));
        sam(s, "ModLearningTourContentsLink", req -> saveContents(s, req, "001500", "url"));
        sam(s, "LearningTourContentsDetail", req -> detail(s, req));
        sam(s, "AddLearningTourContents", req -> saveContents(s, req, "001600", "content"));
        sam(s, "ModLearningTourContents", req -> saveContents(s, req, "001600", "content"));

        // 설문 / 퀴즈
        sam(s, "AddLearningTourSurveyContents", req -> saveContents(s, req, "001300"));
        sam(s, "ModLearningTourSurveyContents", req -> saveContents(s, req, "001300"));
        sam(s, "AddLearningTourQuizContents", req -> saveContents(s, req, "001400", "quizAnswerOpenYn"));
        sam(s, "ModLearningTourQuizContents", req -> saveContents(s, req, "001400", "quizAnswerOpenYn"));
        sam(s, "LearningTourContentsSurveyList", req -> questions(s, "tour_survey", req));
        sam(s, "LearningTourContentsQuizList", req -> questions(s, "tour_quiz", req));
        sam(s, "LearningTourContentsSurveyExampleList", req -> examples(s, "tour_survey", "survey_seq", req.param("surveySeq")));
        sam(s, "LearningTourContentsQuizExampleList", req -> examples(s, "tour_quiz", "quiz_seq", req.param("quizSeq")));
        sam(s, "AddLearningTourContentsSurveyExample", req -> saveQuestion(s, "tour_survey", "survey_seq", "surveySeq", "surveyType", req));
        sam(s, "ModLearningTourContentsSurveyExample", req -> saveQuestion(s, "tour_survey", "survey_seq", "surveySeq", "surveyType", req));
        sam(s, "AddLearningTourContentsQuizExample", req -> saveQuestion(s, "tour_quiz", "quiz_seq", "quizSeq", "quizType", req));
        sam(s, "ModLearningTourContentsQuizExample", req -> saveQuestion(s, "tour_quiz", "quiz_seq", "quizSeq", "quizType", req));
        sam(s, "DelLearningTourContentsSurvey", req -> deleteRow(s, "tour_survey", "survey_seq", req.param("surveySeq")));
        sam(s, "DelLearningTourQuizContents", req -> deleteRow(s, "tour_quiz", "quiz_seq", req.param("quizSeq")));
        sam(s, "ModLearningTourContentsSurveyOrder", req -> order(s, "tour_survey", "survey_seq", "surveySeq", req));
        sam(s, "ModLearningTourContentsQuizOrder", req -> order(s, "tour_quiz", "quiz_seq", "quizSeq", req));

        // 유튜브
        sam(s, "LearningTourYouTubeDetail", req -> detail(s, req));
        sam(s, "AddManyLearningTourYouTube", req -> {
            List<JSONObject> items = xmlItems(req.param("xmlData"));
            if (items.isEmpty()) return fail(-1, "추가할 항목이 없습니다.");
            for (JSONObject it : items) {
                JSONObject c = newContents(s, req.param("processCd"), "001700");
                c.put("contents_nm", it.optString("contents_nm")).put("explain", it.optString("explain"))
                        .put("essential_yn", it.optString("essential_yn", "N")).put("url", it.optString("url"))
                        .put("youtubeTitle", it.optString("title_nm")).put("youtube_seq", c.getInt("contents_seq"))
                        .put("thumbnail_file_seq", it.optInt("thumbnail_file_seq"))
                        .put("thumbnail_url", fileUrl(s, it.optInt("thumbnail_file_seq")));
            }
            return ok();
        });
        sam(s, "ModLearningTourYouTube", req -> saveContents(s, req, "001700", "url", "titleNm", "thumbnailFileSeq"));

        // 파일
        sam(s, "ContentsFileList", req -> {
            JSONObject c = contents(s, req);
            JSONArray items = new JSONArray();
            if (c != null) items.put(c);
            return ok().put("items", items);
        });
        sam(s, "AddContentsFile", req -> saveFileContents(s, req));
        sam(s, "ModContentsFile", req -> saveFileContents(s, req));

        // 상상마루 콘텐츠
        sam(s, "ImagineOpenContentsList", req -> {
            String type = req.param("searchType"), text = req.param("searchText");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : rows(s, "tour_imagine")) {
                if (text == null || text.isEmpty() || c.optString(type).contains(text)) found.add(c);
            }
            JSONArray page = page(found, intParam(req, "pageIndex"), intParam(req, "pageSize"));
            for (int i = 0; i < page.length(); i++) page.getJSONObject(i).put("total_count", found.size());
            return ok().put("items", page);
        });
        sam(s, "LearningTourImagineContentDetail", req -> detail(s, req));
        sam(s, "AddLearningTourImagineContents", req -> saveContents(s, req, "001200", "originGoodsId", "originContentsSeq"));
        sam(s, "ModLearningTourImagineContents", req -> saveContents(s, req, "001200", "originGoodsId", "originContentsSeq"));

        // 학습 설정
        sam(s, "ProcessSetting", req -> {
            JSONObject st = find(s, "tour_setting", "process_setting_seq", req.param("processSettingSeq"));
            if (st == null || !st.optString("process_cd").equals(req.param("processCd"))) return fail(-1, "설정 정보가 없습니다.");
            int essential = 0;
            for (JSONObject c : rows(s, "tour_contents")) {
                if (c.optString("process_cd").equals(st.optString("process_cd")) && "Y".equals(c.optString("essential_yn"))) essential++;
            }
            return ok().put("item", new JSONObject(st.toString()).put("contents_cnt", String.valueOf(essential)));
        });
        sam(s, "AddProcessSetting", req -> saveSetting(s, req, null));
        sam(s, "ModProcessSetting", req -> {
            JSONObject st = find(s, "tour_setting", "process_setting_seq", req.param("processSettingSeq"));
            if (st == null) return fail(-1, "설정 정보가 없습니다.");
            return saveSetting(s, req, st);
        });

        // 학습자
        sam(s, "ProcessStudyUserList", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : rows(s, "tour_study_user")) {
                if (!enrolledIn(e, req)) continue;
                JSONObject u = find(s, "tour_user", "user_id", e.optString("user_id"));
                if (u == null || !matches(u, req)) continue;
                found.add(new JSONObject(u.toString()).put("user_del_yn", e.optString("user_del_yn", "Y")));
            }
            return ok().put("totalCnt", found.size()).put("items", page(found, intParam(req, "pageIndex"), intParam(req, "pageSize")));
        });
        sam(s, "ProcessStudySearchUser", req -> {
            List<JSONObject> found = searchable(s, req);
            int index = intParam(req, "pageIndex"), size = intParam(req, "pageSize");
            return ok().put("totalCnt", found.size()).put("pageIndex", index).put("pageSize", size).put("items", page(found, index, size));
        });
        sam(s, "AddProcessStudyUser", req -> {
            String cd = req.param("processCd"), seq = req.param("processSettingSeq");
            int added = 0;
            for (String[] kv : pairs(req)) {
                if (!kv[0].equals("userId") || find(s, "tour_user", "user_id", kv[1]) == null) continue;
                enroll(s, cd, seq, kv[1]);
                added++;
            }
            return added == 0 ? fail(-1, "추가할 학습자가 없습니다.") : ok();
        });
        sam(s, "AddProcessStudySearchUserList", req -> {
            for (JSONObject u : searchable(s, req)) enroll(s, req.param("processCd"), req.param("processSettingSeq"), u.optString("user_id"));
            return ok();
        });
        sam(s, "DelProcessStudyUser", req -> {
            List<String> ids = new ArrayList<>();
            for (String[] kv : pairs(req)) if (kv[0].equals("userId")) ids.add(kv[1]);
            synchronized (s.table("tour_study_user")) {
                s.table("tour_study_user").removeIf(e -> enrolledIn(e, req) && ids.contains(e.optString("user_id"))
                        && "Y".equals(e.optString("user_del_yn", "Y")));
            }
            return ok();
        });

        // 파일 업로드 (SamApi.FILE_UPLOAD, HNApiCallMgr 가 host 끝의 / 를 한번 더 붙여 보낸다)
        StandInServer.Route upload = req -> {
            if (req.header("cookie") == null || req.header("cookie").isEmpty()) return StandInServer.Reply.json(fail(100, "로그인이 필요합니다."));
            UploadRoutes.Multipart m = UploadRoutes.Multipart.parse(req);
            String name = m.fileName == null ? "upload.bin" : m.fileName;
            JSONObject f = StandInServer.obj("file_seq", nextSeq(s, "tour_file", "file_seq"), "file_name", name,
                    "size", m.file.length, "path", String.valueOf(req.params.get("isSangSang")),
                    "content", java.util.Base64.getEncoder().encodeToString(m.file));
            f.put("file_url", "http://img.sample.example/files/" + f.getInt("file_seq") + "/" + name);
            s.table("tour_file").add(f);
            return StandInServer.Reply.json(ok().put("file_seq", f.getInt("file_seq")));
        };
        s.route("/Common/FileUploadV2", upload);
        s.route("//Common/FileUploadV2", upload);
        s.route("/files/*", req -> {
            JSONObject f = find(s, "tour_file", "file_url", "http://" + req.host + req.path);
            return f == null ? null : StandInServer.Reply.bytes(java.util.Base64.getDecoder().decode(f.optString("content")), "application/octet-stream");
        });
        StandInServer.Route transact = req -> {
            int seq = nextSeq(s, "tour_file", "file_seq");
            JSONObject f = StandInServer.obj("file_seq", seq, "file_name", String.valueOf(req.param("orgFileName")),
                    "conversion_seq", seq, "file_guid", java.util.UUID.randomUUID().toString(), "size", 0);
            f.put("file_url", "TRANS" + seq);
            s.table("tour_file").add(f);
            return StandInServer.Reply.json(ok().put("file_seq", seq).put("conversion_seq", seq).put("file_guid", f.getString("file_guid")));
        };
        s.route("/Common/TransactUploadNumber", transact);
        s.route("//Common/TransactUploadNumber", transact);

        // 유튜브 검색 (YouTube Data API v3): 제목이나 설명에 q 가 들어간 동영상, maxResults 개씩, pageToken 은 페이지 번호
        s.route("/youtube/v3/search", req -> {
            String q = String.valueOf(req.param("q"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject v : rows(s, "youtube_videos")) {
                if (!v.optString("title").contains(q) && !v.optString("description").contains(q)) continue;
                JSONObject thumbnails = StandInServer.obj("default", StandInServer.obj("url", "https://i.ytimg.com/vi/" + v.optString("videoId") + "/default.jpg"));
                found.add(StandInServer.obj("kind", "youtube#searchResult", "id", StandInServer.obj("kind", "youtube#video", "videoId", v.optString("videoId")),
                        "snippet", StandInServer.obj("title", v.optString("title"), "channelTitle", v.optString("channelTitle"),
                                "publishedAt", v.opt("publishedAt"), "thumbnails", thumbnails)));
            }
            int index = intParam(req, "pageToken"), size = req.param("maxResults") == null ? 5 : intParam(req, "maxResults");
            JSONObject r = StandInServer.obj("kind", "youtube#searchListResponse", "items", page(found, index, size));
            if (found.size() > (index + 1) * size) r.put("nextPageToken", String.valueOf(index + 1));
            return StandInServer.Reply.json(r);
        });
        s.route("/vi/*", req -> {
            JSONObject v = find(s, "youtube_videos", "videoId", req.path.split("/")[2]);
            return v == null || !v.has("thumbnail") ? null : StandInServer.Reply.bytes(java.util.Base64.getDecoder().decode(v.optString("thumbnail")), "image/jpeg");
        });

        // 링크 구성 요소가 가리키는 웹 페이지 (tour_web_page 행: path, title, image) - og:title / og:image 미리보기용
        s.route("/article", req -> {
            JSONObject page = find(s, "tour_web_page", "path", req.param("id"));
            if (page == null) return StandInServer.Reply.text("<html><body>Not Found</body></html>").type("text/html; charset=utf-8").code(404);
            return StandInServer.Reply.text("<html><head><meta property=\"og:title\" content=\"" + page.optString("title")
                    + "\"><meta property=\"og:image\" content=\"" + page.optString("image") + "\"></head><body></body></html>")
                    .type("text/html; charset=utf-8");
        });
    }

    // ------------------------------------------------------------------------------------------

    interface Handler {
        Object handle(StandInServer.Req req) throws Exception;
    }

    /** a SAM API route: login cookie required, JSON answer */
    static void sam(StandInServer s, String name, Handler h) {
        StandInServer.Route r = req -> {
            if (req.header("cookie") == null || req.header("cookie").trim().isEmpty()) {
                return StandInServer.Reply.json(fail(100, "로그인이 필요합니다."));
            }
            return StandInServer.Reply.json(h.handle(req));
        };
        s.route(API + name, r);
        s.route("/" + API + name, r);
    }

    static JSONObject ok() {
        return StandInServer.obj("code", 0, "msg", "");
    }

    static JSONObject fail(int code, String msg) {
        return StandInServer.obj("code", code, "msg", msg);
    }

    static JSONObject list(List<JSONObject> rows) throws Exception {
        return ok().put("items", new JSONArray(snapshot(rows)));
    }

    static List<JSONObject> rows(StandInServer s, String table) {
        return snapshot(s.table(table));
    }

    static List<JSONObject> snapshot(List<JSONObject> rows) {
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }

    static JSONObject find(StandInServer s, String table, String key, String value) {
        if (value == null) return null;
        for (JSONObject r : rows(s, table)) if (r.optString(key).equals(value)) return r;
        return null;
    }

    static int nextSeq(StandInServer s, String table, String key) {
        int max = 0;
        for (JSONObject r : rows(s, table)) max = Math.max(max, r.optInt(key));
        return max + 1;
    }

    static int intParam(StandInServer.Req req, String name) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (Exception e) {
            return 0;
        }
    }

    /** every key=value pair of the query and form body, repeated keys kept in order */
    static List<String[]> pairs(StandInServer.Req req) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (String part : new String[]{req.rawQuery, req.bodyText()}) {
            if (part == null || part.isEmpty()) continue;
            for (String p : part.split("&")) {
                String[] kv = p.split("=", 2);
                out.add(new String[]{URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : ""});
            }
        }
        return out;
    }

    static JSONArray page(List<JSONObject> rows, int index, int size) {
        JSONArray a = new JSONArray();
        if (size <= 0) size = rows.size();
        for (int i = index * size; i < rows.size() && i < (index + 1) * size; i++) a.put(rows.get(i));
        return a;
    }

    static List<JSONObject> xmlItems(String xml) {
        List<JSONObject> out = new ArrayList<>();
        if (xml == null) return out;
        Matcher item = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL).matcher(xml);
        while (item.find()) {
            JSONObject o = new JSONObject();
            Matcher f = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(item.group(1));
            while (f.find()) {
                try {
                    o.put(f.group(1), f.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                            .replace("&apos;", "'").replace("&amp;", "&"));
                } catch (Exception ignored) {
                }
            }
            out.add(o);
        }
        return out;
    }

    static String fileUrl(StandInServer s, int fileSeq) {
        JSONObject f = find(s, "tour_file", "file_seq", String.valueOf(fileSeq));
        return f == null ? "" : f.optString("file_url");
    }

    // 과정 -------------------------------------------------------------------------------------

    static JSONObject saveProcess(StandInServer s, StandInServer.Req req, JSONObject p) throws Exception {
        String name = req.param("processNm");
        if (name == null || name.trim().isEmpty()) return fail(-1, "과정명을 입력해 주세요.");
        JSONObject category = find(s, "tour_category", "category_no", req.param("categoryNo"));
        if (category == null) return fail(-1, "카테고리를 선택해 주세요.");
        if (p == null) {
            p = StandInServer.obj("process_cd", "TOUR" + (1000 + s.table("tour_process").size() + 1),
                    "process_status_cd", "007001", "maker_credit_setting_yn", "Y");
            s.table("tour_process").add(p);
        }
        p.put("process_nm", name.trim()).put("process_explain", String.valueOf(req.param("processExplain")))
                .put("target_nm", String.valueOf(req.param("targetNm")))
                .put("image_file_seq", intParam(req, "imageFileSeq"))
                .put("category_no", category.optInt("category_no"));
        return ok().put("process_cd", p.getString("process_cd"));
    }

    static JSONObject processView(StandInServer s, JSONObject p) throws Exception {
        JSONObject v = new JSONObject(p.toString());
        v.put("image_file_url", fileUrl(s, p.optInt("image_file_seq")));
        // 카테고리 경로 (1~3 단계)
        List<JSONObject> path = new ArrayList<>();
        JSONObject c = find(s, "tour_category", "category_no", p.optString("category_no"));
        while (c != null && c.optInt("parent_category_no") > 0) {
            path.add(0, c);
            c = c.optInt("parent_category_no") == 0 ? null : find(s, "tour_category", "category_no", c.optString("parent_category_no"));
        }
        for (int i = 0; i < path.size() && i < 3; i++) {
            v.put("category_no" + (i + 1), path.get(i).optInt("category_no"));
            v.put("category_nm" + (i + 1), path.get(i).optString("category_nm"));
        }
        return v;
    }

    // 구성 요소 ----------------------------------------------------------------------------------

    static JSONObject contents(StandInServer s, StandInServer.Req req) {
        JSONObject c = find(s, "tour_contents", "contents_seq", req.param("contentsSeq"));
        if (c == null || !c.optString("process_cd").equals(req.param("processCd"))) return null;
        return c;
    }

    static JSONObject detail(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject c = contents(s, req);
        if (c == null) return fail(-1, "구성 요소가 없습니다.");
        return ok().put("item", c);
    }

    static JSONObject newContents(StandInServer s, String processCd, String type) throws Exception {
        int order = 0;
        for (JSONObject c : rows(s, "tour_contents")) if (c.optString("process_cd").equals(processCd)) order = Math.max(order, c.optInt("contents_order"));
        JSONObject c = StandInServer.obj("contents_seq", nextSeq(s, "tour_contents", "contents_seq"), "process_cd", processCd,
                "contents_type_cd", type, "contents_order", order + 1, "essential_yn", "N");
        s.table("tour_contents").add(c);
        return c;
    }

    /** add (no contentsSeq) or modify a component; extra form fields are stored under their snake_case names */
    static JSONObject saveContents(StandInServer s, StandInServer.Req req, String type, String... extra) throws Exception {
        if (find(s, "tour_process", "process_cd", req.param("processCd")) == null) return fail(-1, "과정 정보가 없습니다.");
        String name = req.param("contentsNm");
        if (name == null || name.trim().isEmpty()) return fail(-1, "제목을 입력해 주세요.");
        JSONObject c;
        if (req.param("contentsSeq") != null) {
            c = contents(s, req);
            if (c == null || !type.equals(c.optString("contents_type_cd"))) return fail(-1, "구성 요소가 없습니다.");
        } else {
            c = newContents(s, req.param("processCd"), type);
        }
        c.put("contents_nm", name.trim()).put("explain", String.valueOf(req.param("explain")))
                .put("essential_yn", "Y".equals(req.param("essentialYn")) ? "Y" : "N");
        for (String key : extra) {
            String snake = key.replaceAll("([A-Z])", "_$1").toLowerCase();
            if (key.equals("quizAnswerOpenYn")) snake = "quiz_answer_open_yn";
            if (key.equals("titleNm")) snake = "youtubeTitle"; // TourYoutubeData reads it by its field name
            c.put(snake, String.valueOf(req.param(key)));
        }
        if (c.has("thumbnail_file_seq")) c.put("thumbnail_url", fileUrl(s, c.optInt("thumbnail_file_seq")));
        return ok().put("contentsSeq", c.getInt("contents_seq"));
    }

    static JSONObject saveFileContents(StandInServer s, StandInServer.Req req) throws Exception {
        JSONObject file = find(s, "tour_file", "file_seq", req.param("attachFileSeq"));
        if (file == null) return fail(-1, "첨부 파일이 없습니다.");
        JSONObject r = saveContents(s, req, "001100");
        if (r.getInt("code") != 0) return r;
        JSONObject c = find(s, "tour_contents", "contents_seq", String.valueOf(r.getInt("contentsSeq")));
        c.put("contents_file_seq", c.getInt("contents_seq"))
                .put("attach_file_seq", file.getInt("file_seq")).put("attach_file_url", file.optString("file_url"))
                .put("attach_file_display_name", file.optString("file_name")).put("upload_file_url", file.optString("file_url"))
                .put("thumbnail_file_seq", intParam(req, "thumbnailFileSeq"))
                .put("thumbnail_file_url", fileUrl(s, intParam(req, "thumbnailFileSeq")));
        if (req.param("transcodingId") != null) {
            c.put("transcodingid", req.param("transcodingId")).put("transcodingstate", req.param("transcodingState"));
        }
        return r;
    }

    // 문항 -------------------------------------------------------------------------------------

    static JSONObject questions(StandInServer s, String table, StandInServer.Req req) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject q : rows(s, table)) {
            if (!q.optString("contents_seq").equals(req.param("contentsSeq"))) continue;
            JSONObject v = new JSONObject(q.toString());
            v.remove("examples");
            items.add(v);
        }
        items.sort(Comparator.comparingInt(q -> q.optInt("display_order_no")));
        return ok().put("items", new JSONArray(items));
    }

    static JSONObject examples(StandInServer s, String table, String key, String seq) throws Exception {
        JSONObject q = find(s, table, key, seq);
        if (q == null) return fail(-1, "문항이 없습니다.");
        return ok().put("items", q.optJSONArray("examples") == null ? new JSONArray() : q.getJSONArray("examples"));
    }

    static JSONObject saveQuestion(StandInServer s, String table, String key, String param, String typeParam, StandInServer.Req req) throws Exception {
        JSONObject component = find(s, "tour_contents", "contents_seq", req.param("contentsSeq"));
        if (component == null) return fail(-1, "구성 요소가 없습니다.");
        String question = req.param("questionNm");
        if (question == null || question.trim().isEmpty()) return fail(-1, "질문을 입력해 주세요.");
        String type = String.valueOf(req.param(typeParam));
        List<JSONObject> examples = xmlItems(req.param("xmlData"));
        if ("K".equals(type) && examples.size() < 2) return fail(-1, "보기를 2개 이상 입력해 주세요.");
        JSONObject q;
        if (req.param(param) != null) {
            q = find(s, table, key, req.param(param));
            if (q == null) return fail(-1, "문항이 없습니다.");
        } else {
            int order = 0;
            for (JSONObject o : rows(s, table)) if (o.optString("contents_seq").equals(req.param("contentsSeq"))) order = Math.max(order, o.optInt("display_order_no"));
            q = StandInServer.obj(key, nextSeq(s, table, key), "contents_seq", component.getInt("contents_seq"), "display_order_no", order + 1);
            s.table(table).add(q);
        }
        q.put(table.equals("tour_quiz") ? "quiz_type" : "survey_type", type).put("question_nm", question.trim());
        if (req.param("answer") != null) q.put("answer", req.param("answer"));
        JSONArray ex = new JSONArray();
        for (JSONObject e : examples) {
            ex.put(StandInServer.obj("example_no", e.optInt("example_no"), "example", e.optString("example"), "etc_yn", e.optString("etc_yn", "N")));
        }
        q.put("examples", ex);
        return ok().put(key, q.getInt(key));
    }

    static JSONObject deleteRow(StandInServer s, String table, String key, String seq) {
        JSONObject q = find(s, table, key, seq);
        if (q == null) return fail(-1, "문항이 없습니다.");
        s.table(table).remove(q);
        return ok();
    }

    static JSONObject order(StandInServer s, String table, String key, String param, StandInServer.Req req) throws Exception {
        JSONObject q = null;
        for (String[] kv : pairs(req)) {
            if (kv[0].equals(param)) q = find(s, table, key, kv[1]);
            if (kv[0].equals("displayOrderNo") && q != null) q.put("display_order_no", Integer.parseInt(kv[1]));
        }
        return ok();
    }

    // 설정 / 학습자 -------------------------------------------------------------------------------

    static long day(String yyyyMMdd) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return f.parse(yyyyMMdd).getTime();
    }

    static JSONObject saveSetting(StandInServer s, StandInServer.Req req, JSONObject st) throws Exception {
        if (find(s, "tour_process", "process_cd", req.param("processCd")) == null) return fail(-1, "과정 정보가 없습니다.");
        String start = req.param("studyStartDate"), end = req.param("studyEndDate");
        if (start == null || start.isEmpty()) return fail(-1, "학습 시작일을 입력해 주세요.");
        if (end != null && !end.isEmpty() && day(end) < day(start)) return fail(-1, "종료일은 시작일 이후여야 합니다.");
        if (st == null) {
            st = StandInServer.obj("process_setting_seq", nextSeq(s, "tour_setting", "process_setting_seq"), "process_cd", req.param("processCd"));
            s.table("tour_setting").add(st);
        }
        st.put("study_start_date", "/Date(" + day(start) + ")/")
                .put("study_end_date", end == null || end.isEmpty() ? "" : "/Date(" + day(end) + ")/")
                .put("study_order_type", intParam(req, "studyOrderType"))
                .put("pass_setting_yn", String.valueOf(req.param("passSettingYn")))
                .put("pass_contents_cnt", String.valueOf(req.param("passContentsCnt")))
                .put("credit_use_yn", String.valueOf(req.param("creditUseYn")))
                .put("credit", String.valueOf(req.param("credit")))
                .put("target_type_cd", String.valueOf(req.param("targetTypeCd")));
        return ok().put("processSettingSeq", st.getInt("process_setting_seq"));
    }

    static boolean enrolledIn(JSONObject e, StandInServer.Req req) {
        return e.optString("process_cd").equals(req.param("processCd"))
                && e.optString("process_setting_seq").equals(String.valueOf(req.param("processSettingSeq")));
    }

    static boolean matches(JSONObject user, StandInServer.Req req) {
        String type = req.param("searchType"), text = req.param("searchText");
        return text == null || text.isEmpty() || type == null || user.optString(type).contains(text);
    }

    static List<JSONObject> searchable(StandInServer s, StandInServer.Req req) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : rows(s, "tour_user")) {
            boolean enrolled = false;
            for (JSONObject e : rows(s, "tour_study_user")) {
                if (enrolledIn(e, req) && e.optString("user_id").equals(u.optString("user_id"))) enrolled = true;
            }
            if (!enrolled && matches(u, req)) found.add(u);
        }
        return found;
    }

    static void enroll(StandInServer s, String processCd, String settingSeq, String userId) {
        for (JSONObject e : rows(s, "tour_study_user")) {
            if (e.optString("process_cd").equals(processCd) && e.optString("process_setting_seq").equals(settingSeq)
                    && e.optString("user_id").equals(userId)) return;
        }
        s.table("tour_study_user").add(StandInServer.obj("process_cd", processCd, "process_setting_seq", settingSeq,
                "user_id", userId, "user_del_yn", "Y"));
    }
}
