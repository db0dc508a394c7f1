/*
 * Stand-in endpoints for the foundation network jobs (kr.co.fensaza.network Call / FileAction,
 * HNMultipartUrlConnection uploads, HNLogMgr / CloudLogQueue log shipping). Answers are computed from the
 * request and from the stored tables "files" (name, type, data base64), "core_uploads" and "applog".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoreRoutes {

    /** one part of a multipart/form-data body */
    public static class Part {
        public String name;
        public String fileName;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static void register(StandInServer s) {
        // generic echo: what the server got, as JSON (or as text with format=text)
        s.route("/core/echo", req -> {
            JSONObject o = StandInServer.obj("method", req.method, "params", new JSONObject(req.params),
                    "cookie", String.valueOf(req.header("cookie")), "contentType", String.valueOf(req.header("content-type")),
                    "accept", String.valueOf(req.header("accept")), "body", req.bodyText());
            if ("text".equals(req.param("format"))) {
                StringBuilder sb = new StringBuilder();
                for (String k : req.params.keySet()) sb.append(k).append('=').append(req.params.get(k)).append('\n');
                return StandInServer.Reply.text(req.method + " " + req.path + "\n" + sb);
            }
            return StandInServer.Reply.json(o);
        });
        // redirect to the "to" parameter with the given code (default 302)
        s.route("/core/redirect", req -> StandInServer.Reply.text("").code(req.param("code") == null ? 302 : Integer.parseInt(req.param("code")))
                .header("Location", req.param("to")));
        // answers after "ms" milliseconds
        s.route("/core/slow", req -> {
            Thread.sleep(Long.parseLong(req.param("ms") == null ? "5000" : req.param("ms")));
            return StandInServer.Reply.json(StandInServer.obj("slept", req.param("ms")));
        });
        // stored files: GET returns them, PUT/POST stores the body
        s.route("/core/files/*", req -> {
            String name = req.path.substring("/core/files/".length());
            if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
                JSONObject row = find(s.table("files"), name);
                if (row == null) return StandInServer.Reply.text("no such file: " + name).code(404);
                return StandInServer.Reply.bytes(Base64.getDecoder().decode(row.getString("data")), row.optString("type", "application/octet-stream"));
            }
            storeFile(s, name, String.valueOf(req.header("content-type")), req.body);
            return StandInServer.Reply.json(StandInServer.obj("result", "success", "name", name, "size", req.body.length));
        });
        // generic multipart upload target (the app's own upload paths are in UploadRoutes)
        StandInServer.Route upload = req -> {
            List<Part> parts = multipart(req);
            JSONObject row = StandInServer.obj("host", req.host, "path", req.path, "cookie", String.valueOf(req.header("cookie")),
                    "origin", String.valueOf(req.header("origin")), "authorization", String.valueOf(req.header("authorization")));
            JSONObject fields = new JSONObject();
            JSONArray files = new JSONArray();
            for (Part p : parts) {
                if (p.fileName == null) {
                    fields.put(p.name, p.text());
                } else {
                    storeFile(s, p.fileName, p.headers.getOrDefault("content-type", "application/octet-stream"), p.data);
                    files.put(StandInServer.obj("field", p.name, "fileName", p.fileName, "size", p.data.length,
                            "type", p.headers.getOrDefault("content-type", "")));
                }
            }
            row.put("fields", fields);
            row.put("files", files);
            if (files.length() == 0) {
                return StandInServer.Reply.json(StandInServer.obj("result", "fail", "message", "no file")).code(400);
            }
            s.table("core_uploads").add(row);
            JSONObject first = files.getJSONObject(0);
            return StandInServer.Reply.json(StandInServer.obj("result", "success", "fileName", first.getString("fileName"),
                    "size", first.getInt("size"), "count", s.table("core_uploads").size()));
        };
        s.route("/core/upload", upload);
        // log server (HNLogServer url): {"topic":..., "logs":[...]}
        s.route("/applog", req -> {
            JSONObject body = new JSONObject(req.bodyText());
            JSONArray logs = body.optJSONArray("logs");
            if (logs == null) return StandInServer.Reply.json(StandInServer.obj("result", "fail")).code(400);
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                log.put("topic", body.optString("topic", ""));
                s.table("applog").add(log);
            }
            return StandInServer.Reply.json(StandInServer.obj("result", "ok", "count", logs.length(), "total", s.table("applog").size()));
        });
    }

    private static JSONObject find(List<JSONObject> table, String name) {
        synchronized (table) {
            for (int i = table.size() - 1; i >= 0; i--) {
                if (name.equals(table.get(i).optString("name"))) return table.get(i);
            }
        }
        return null;
    }

    public static void storeFile(StandInServer s, String name, String type, byte[] data) {
        s.table("files").add(StandInServer.obj("name", name, "type", type, "data", Base64.getEncoder().encodeToString(data)));
    }

    /** splits a multipart/form-data body into its parts */
    public static List<Part> multipart(StandInServer.Req req) {
        List<Part> parts = new ArrayList<>();
        String ct = String.valueOf(req.header("content-type"));
        int b = ct.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                part.headers.put(key, value);
                if (key.equals("content-disposition")) {
                    for (String attr : value.split(";")) {
                        String[] kv = attr.trim().split("=", 2);
                        if (kv.length < 2) continue;
                        String v = kv[1].replaceAll("^\"|\"$", "");
                        if (kv[0].equals("name")) part.name = v;
                        if (kv[0].equals("filename")) part.fileName = v;
                    }
                }
            }
            int dataEnd = next - 2; // CRLF before the delimiter
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
