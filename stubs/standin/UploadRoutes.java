/*
 * Stand-in endpoints for the page's device actions (area: upload): the multipart file uploads of UploadManager
 * (/Common/FileUploadV2, /Common/TelerikUpload, /Common/MobileUpload, /FTPFileUpload.ashx, /up/upload), the
 * trans upload (/Common/TransactUploadNumber + transupload /partner/fileupload.php), the AWS transcoding upload
 * (/AWS/TransactUploadNumber, /uaa/oauth/token with the company's credential from /Sam/Api/GetCredentialBase64,
 * /media/v1/transcoding, /AWS/TransCoding_UploadComplete) and the
 * device registration of ApiRoute type=48/49 (CheckDeviceAuth). Every file that arrives is stored in "uploads"
 * {path, fileName, storedName, size, content (base64), fields...} and is served back at /upload/<storedName>; device registrations in "auth_devices" {userId, deviceId}.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class UploadRoutes {

    public static void register(StandInServer s) {
        for (String path : new String[]{"/Common/FileUploadV2", "/Common/TelerikUpload", "/Common/MobileUpload",
                "/FTPFileUpload.ashx", "/up/upload"}) {
            s.route(path, req -> storeFile(s, req, null));
        }

        // 올라온 파일 내려받기 (fileUrl)
        s.route("/upload/*", req -> {
            String name = java.net.URLDecoder.decode(req.path.substring("/upload/".length()), "UTF-8");
            JSONObject row = AppRoutes.find(s, "uploads", "storedName", name);
            if (row == null) return StandInServer.Reply.text("no such file: " + name).code(404);
            return StandInServer.Reply.bytes(java.util.Base64.getDecoder().decode(row.optString("content")),
                    "application/octet-stream");
        });

        // 트랜스 업로드: 변환 번호 발급 후 파일 전송
        s.route("/Common/TransactUploadNumber", req -> {
            if (req.param("orgFileName") != null) return null; // 투어메이커 동영상 번호 (TourRoutes)
            int seq = s.table("conversions").size() + 1;
            s.table("conversions").add(StandInServer.obj("conversion_seq", seq, "kind", "trans"));
            return StandInServer.Reply.json(StandInServer.obj("conversion_seq", seq, "result", "OK"));
        });
        s.route("/partner/fileupload.php", req -> {
            Multipart m = Multipart.parse(req);
            if (m.fileName == null) return StandInServer.Reply.json(StandInServer.obj("result", "NO_FILE")).code(400);
            if (AppRoutes.find(s, "conversions", "conversion_seq", m.fields.get("syncno")) == null) {
                return StandInServer.Reply.json(StandInServer.obj("result", "UNKNOWN_SYNCNO")).code(400);
            }
            return storeFile(s, req, m);
        });

        // AWS 트랜스코딩 업로드
        s.route("/AWS/TransactUploadNumber", req -> {
            int seq = s.table("conversions").size() + 1;
            String guid = UUID.randomUUID().toString();
            s.table("conversions").add(StandInServer.obj("conversion_seq", seq, "kind", "aws", "file_guid", guid,
                    "orgFileName", String.valueOf(req.param("orgFileName")), "state", "issued"));
            return StandInServer.Reply.json(StandInServer.obj("code", 0, "conversion_seq", seq, "file_seq", seq, "file_guid", guid));
        });
        // 업로드 인증 정보: 회사마다 하나 (field name credential_base64 after the key the app stores it under)
        s.route("/Sam/Api/GetCredentialBase64", req -> {
            JSONObject session = AppRoutes.find(s, "sessions", "session", req.cookie("MLCSESSION"));
            JSONObject user = session == null ? null : AppRoutes.find(s, "users", "userId", session.optString("userId"));
            if (user == null) return StandInServer.Reply.json(StandInServer.obj("code", 100, "msg", "로그인이 필요합니다."));
            String companySeq = user.optString("companySeq");
            JSONObject row = AppRoutes.find(s, "credentials", "companySeq", companySeq);
            if (row == null) {
                String secret = "mlc-" + companySeq + ":" + UUID.randomUUID();
                row = StandInServer.obj("companySeq", companySeq, "credential", java.util.Base64.getEncoder().encodeToString(secret.getBytes(StandardCharsets.UTF_8)));
                s.table("credentials").add(row);
            }
            return StandInServer.Reply.json(StandInServer.obj("code", 0, "msg", "", "credential_base64", row.optString("credential")));
        });
        s.route("/uaa/oauth/token", req -> {
            if (!"client_credentials".equals(req.param("grant_type"))) {
                return StandInServer.Reply.json(StandInServer.obj("error", "unsupported_grant_type")).code(400);
            }
            String basic = String.valueOf(req.header("authorization"));
            if (!basic.startsWith("Basic ") || AppRoutes.find(s, "credentials", "credential", basic.substring(6)) == null) {
                return StandInServer.Reply.json(StandInServer.obj("error", "invalid_client")).code(401);
            }
            String token = UUID.randomUUID().toString();
            s.table("tokens").add(StandInServer.obj("access_token", token));
            return StandInServer.Reply.json(StandInServer.obj("access_token", token, "token_type", "bearer"));
        });
        s.route("/media/v1/transcoding", req -> {
            String auth = String.valueOf(req.header("authorization"));
            String token = auth.toLowerCase().startsWith("bearer ") ? auth.substring(7) : "";
            if (AppRoutes.find(s, "tokens", "access_token", token) == null) {
                return StandInServer.Reply.json(StandInServer.obj("error", "invalid_token")).code(401);
            }
            Multipart m = Multipart.parse(req);
            StandInServer.Reply stored = storeFile(s, req, m);
            if (stored.code != 200) return stored;
            String id = "tc-" + s.table("uploads").size();
            return StandInServer.Reply.json(StandInServer.obj("transcodingId", id, "transcodingState", "SUBMITTED"));
        });
        s.route("/AWS/TransCoding_UploadComplete", req -> {
            JSONObject conv = AppRoutes.find(s, "conversions", "conversion_seq", req.param("conversionSeq"));
            if (conv == null) {
                return StandInServer.Reply.json(StandInServer.obj("code", 1, "msg", "변환 정보가 없습니다."));
            }
            conv.put("state", String.valueOf(req.param("transcodingState")));
            conv.put("transcodingId", String.valueOf(req.param("transcodingId")));
            return StandInServer.Reply.json(StandInServer.obj("code", 0));
        });

        // 기기 인증 (type=48 등록/확인, type=49 해제)
        StandInServer.Route device = req -> deviceAuth(s, req);
        s.route("/ApiRoute", device);
        s.route("/ApiRoute/", device);
    }

    static StandInServer.Reply storeFile(StandInServer s, StandInServer.Req req, Multipart m) throws Exception {
        if (m == null) m = Multipart.parse(req);
        if (m.fileName == null) {
            return StandInServer.Reply.json(StandInServer.obj("result", "NO_FILE")).code(400);
        }
        String stored = UUID.randomUUID().toString().substring(0, 8) + "_" + m.fileName;
        JSONObject row = StandInServer.obj("path", req.path, "host", req.host, "fileName", m.fileName,
                "storedName", stored, "size", m.file.length,
                "content", java.util.Base64.getEncoder().encodeToString(m.file));
        for (Map.Entry<String, String> f : m.fields.entrySet()) row.put(f.getKey(), f.getValue());
        for (Map.Entry<String, String> p : req.params.entrySet()) if (!row.has(p.getKey())) row.put(p.getKey(), p.getValue());
        s.table("uploads").add(row);
        return StandInServer.Reply.json(StandInServer.obj("result", "OK", "fileName", stored,
                "originalFileName", m.fileName, "fileSize", m.file.length,
                "fileUrl", "http://" + req.host + "/upload/" + stored));
    }

    static StandInServer.Reply deviceAuth(StandInServer s, StandInServer.Req req) throws Exception {
        String type = String.valueOf(req.param("type"));
        JSONObject session = AppRoutes.find(s, "sessions", "session", req.cookie("MLCSESSION"));
        if (session == null) {
            return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "NO", "Message", "로그인이 필요합니다."));
        }
        String userId = session.optString("userId");
        String deviceId = String.valueOf(req.param("deviceId"));
        JSONObject reg = AppRoutes.find(s, "auth_devices", "userId", userId);
        if ("48".equals(type)) {
            if (reg == null) {
                s.table("auth_devices").add(StandInServer.obj("userId", userId, "deviceId", deviceId,
                        "deviceType", String.valueOf(req.param("deviceType"))));
                return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "YES", "Message", "기기가 인증되었습니다."));
            }
            if (deviceId.equals(reg.optString("deviceId"))) {
                return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "YES", "Message", "인증된 기기입니다."));
            }
            return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "NO",
                    "Message", "다른 기기가 인증되어 있습니다. 인증 기기 관리에서 해제 후 이용해 주세요."));
        }
        if ("49".equals(type)) {
            if (reg != null && deviceId.equals(reg.optString("deviceId"))) {
                s.table("auth_devices").remove(reg);
                return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "YES", "Message", "기기 인증이 해제되었습니다."));
            }
            return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "NO", "Message", "인증된 기기가 아닙니다."));
        }
        return StandInServer.Reply.text("no such page: " + req.path).code(404);
    }

    /** a multipart/form-data body: its text fields and its (first) file */
    static class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        String fileName;
        byte[] file = new byte[0];

        static Multipart parse(StandInServer.Req req) {
            Multipart m = new Multipart();
            String ct = String.valueOf(req.header("content-type"));
            int b = ct.indexOf("boundary=");
            if (b < 0) return m;
            String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
            // ISO-8859-1 keeps every byte as one char, so offsets are byte offsets
            String body = new String(req.body, StandardCharsets.ISO_8859_1);
            int pos = body.indexOf(boundary);
            while (pos >= 0) {
                int start = pos + boundary.length();
                if (body.startsWith("--", start)) break;
                int headEnd = body.indexOf("\r\n\r\n", start);
                int next = body.indexOf("\r\n" + boundary, headEnd < 0 ? start : headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                byte[] content = body.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                if (filename != null) {
                    if (m.fileName == null) {
                        m.fileName = filename;
                        m.file = content;
                    }
                } else if (name != null) {
                    m.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
            return m;
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher mt = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return mt.find() ? mt.group(1) : null;
        }
    }
}
