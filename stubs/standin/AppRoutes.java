/*
 * Stand-in endpoints for the start path (area: app): the login check and the home/classroom pages of
 * /App/ApiRoute on the company's host. Users and companies are stored rows; one user is seeded.
 */
package standin;

import org.json.JSONObject;

import java.util.UUID;

public class AppRoutes {

    public static void register(StandInServer s) {
        // 기본 데이터: Pepper 회사(23423)와 사용자 한 명
        if (find(s, "companies", "companySeq", "23423") == null) {
            s.table("companies").add(StandInServer.obj("companySeq", "23423", "name", "모바일 연수원",
                    "domain", "https://portal.academy.example", "userIdRule", ""));
        }
        if (find(s, "users", "userId", "pepper01") == null) {
            s.table("users").add(StandInServer.obj("userId", "pepper01", "password", "pepper!234",
                    "companySeq", "23423", "userName", "김페퍼"));
        }

        s.route("/App/ApiRoute", req -> {
            String type = String.valueOf(req.param("type"));
            switch (type) {
                case "1":   // 로그인
                    return login(s, req);
                case "45":  // 홈 (Pepper)
                case "4":
                    return page(s, req, "홈");
                case "46":  // 나의 강의실 (Pepper)
                case "8":
                    return page(s, req, "나의강의실");
                default:
                    return null; // 다른 영역의 type

            }
        });
    }

    static JSONObject find(StandInServer s, String table, String key, String value) {
        synchronized (s.table(table)) {
            for (JSONObject row : s.table(table)) {
                if (value != null && value.equals(row.optString(key))) return row;
            }
        }
        return null;
    }

    /** the stored user when uid/pw match, else null */
    static JSONObject user(StandInServer s, String uid, String pw) {
        JSONObject u = find(s, "users", "userId", uid);
        return u != null && u.optString("password").equals(pw) ? u : null;
    }

    static StandInServer.Reply login(StandInServer s, StandInServer.Req req) {
        JSONObject u = user(s, req.param("uid"), req.param("pw"));
        if (u == null) {
            return StandInServer.Reply.json(StandInServer.obj("IsSuccess", "NO",
                    "Message", "아이디 또는 비밀번호가 일치하지 않습니다."));
        }
        JSONObject company = find(s, "companies", "companySeq", u.optString("companySeq"));
        String session = UUID.randomUUID().toString();
        s.table("sessions").add(StandInServer.obj("session", session, "userId", u.optString("userId"),
                "deviceId", String.valueOf(req.param("deviceId"))));
        return StandInServer.Reply.json(StandInServer.obj(
                "IsSuccess", "YES",
                "UserName", u.optString("userName"),
                "CompanySeq", Integer.parseInt(u.optString("companySeq")),
                "CompanyDomain", company == null ? "" : company.optString("domain"),
                "UserIdRule", company == null ? "" : company.optString("userIdRule")))
                .header("Set-Cookie", "MLCSESSION=" + session + "; Path=/");
    }

    static StandInServer.Reply page(StandInServer s, StandInServer.Req req, String title) {
        JSONObject u = user(s, req.param("uid"), req.param("pw"));
        if (u == null) {
            return StandInServer.Reply.text("<html><body><a href=\"app://{&quot;type&quot;:&quot;scriptbridge&quot;,&quot;command&quot;:&quot;gotologin&quot;,&quot;param&quot;:{}}\">로그인</a></body></html>")
                    .type("text/html; charset=utf-8").code(401);
        }
        return StandInServer.Reply.text("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + u.optString("userName") + "님 환영합니다.</p></body></html>").type("text/html; charset=utf-8");
    }
}
