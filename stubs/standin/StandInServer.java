/*
 * Stand-in for the app's own servers (the *.example hosts named by DomainAddress, Company, SamApi ...),
 * which can't be had here. One small HTTP server on loopback (free port) that answers from the state it
 * stores. The app reaches it unchanged through the JVM's http proxy settings (useAsProxy()); each area's
 * endpoints are registered by a *Routes class in this package (see ROUTES). The https:// hosts of the upload and
 * transcoding code and of the YouTube search (TLS_HOSTS) come in through the JVM's https proxy settings as a CONNECT tunnel to a TLS copy of
 * this server, whose certificate (made by the JDK's keytool) is the JVM's trust store (startTls()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** the route classes, each with a static register(StandInServer) */
    private static final String[] ROUTES = {
            "standin.CoreRoutes", "standin.AppRoutes", "standin.SettingsRoutes",
            "standin.PlayerRoutes", "standin.MicroRoutes", "standin.DownloadRoutes", "standin.TourRoutes",
            "standin.HybridRoutes", "standin.OldPlayerRoutes", "standin.UploadRoutes"
    };

    /** the https:// hosts named by the upload and transcoding code (TourUploadFile, DomainCustom, SamApi, HNApiCallMgr) */
    private static final String[] TLS_HOSTS = {"api.prod.vendor.example", "projectdev.vendor.example", "api.example",
            "portal.academy.example", // the company's REAL host (login, ApiRoute type=48/49 of CheckDeviceAuth)
            "tenant-a-api.example", "tenant-b-api.example", "api.sample.example", "transupload.example",
            "transupload.sample.example",
            "www.googleapis.com", "i.ytimg.com"}; // YouTube Data API search and its thumbnails (TourRoutes)

    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** one request as it reached the server */
    public static class Req {
        public String method;
        public String host;
        public String path;
        public String rawQuery;
        /** reached over TLS (an https:// address) */
        public boolean secure;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** query and www-form body parameters */
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String param(String name) {
            return params.get(name);
        }

        /** the body as JSON, or the parameters as JSON when the body is a form */
        public JSONObject json() {
            try {
                String t = bodyText().trim();
                if (t.startsWith("{")) return new JSONObject(t);
            } catch (Exception ignored) {
            }
            return new JSONObject(params);
        }

        public String cookie(String name) {
            String c = header("cookie");
            if (c == null) return null;
            for (String part : c.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }
    }

    public static class Reply {
        public int code = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Reply json(Object jsonObjectOrArray) {
            return text(String.valueOf(jsonObjectOrArray)).type("application/json; charset=utf-8");
        }

        public static Reply text(String s) {
            Reply r = new Reply();
            r.type = "text/plain; charset=utf-8";
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(byte[] b, String type) {
            Reply r = new Reply();
            r.body = b;
            r.type = type;
            return r;
        }

        public Reply code(int c) {
            code = c;
            return this;
        }

        public Reply type(String t) {
            type = t;
            return this;
        }

        public Reply header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    private static StandInServer instance;

    private HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** stored state: named tables of JSON rows, shared by all routes */
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    /** every request received, oldest first */
    public final List<Req> requests = Collections.synchronizedList(new ArrayList<>());

    /** the running server (started and set as the JVM's http proxy on first use) */
    public static synchronized StandInServer get() {
        if (instance == null) {
            instance = new StandInServer();
            instance.start();
            instance.useAsProxy();
        }
        return instance;
    }

    public int start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::serve);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
            for (String name : ROUTES) {
                Class.forName(name).getMethod("register", StandInServer.class).invoke(null, this);
            }
            return getPort();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** the app's http:// hosts go through this server; loopback stays direct */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        try {
            startTls();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** a TLS copy of this server for TLS_HOSTS, reached through a CONNECT tunnel set as the JVM's https proxy */
    private void startTls() throws Exception {
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
                "-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS), "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", "standin").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        // before the first SSLContext: the default trust manager is made once
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", this::serve);
        tls.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        tls.start();
        ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    new Thread(() -> connect(client, tls.getAddress().getPort())).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** one CONNECT: read its head, answer 200, then pass the bytes both ways to the TLS server */
    private static void connect(Socket client, int tlsPort) {
        try {
            InputStream in = client.getInputStream();
            for (int ends = 0; ends < 4; ) {
                int b = in.read();
                if (b < 0) return;
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), tlsPort);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> pipe(in, server));
            up.setDaemon(true);
            up.start();
            pipe(server.getInputStream(), client);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                to.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * path is matched without host, case-insensitively; a trailing "*" matches a prefix. Several areas may serve
     * one path: the newest route answers first, and a null answer hands the request to the one registered before.
     */
    public void route(String path, Route route) {
        Route before = routes.get(path.toLowerCase());
        routes.put(path.toLowerCase(), before == null ? route : req -> {
            Reply reply = route.handle(req);
            return reply != null ? reply : before.handle(req);
        });
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** the first row of a table whose fields equal the given key/value pairs (case-insensitive) */
    public JSONObject find(String table, Object... kv) {
        synchronized (table(table)) {
            for (JSONObject row : table(table)) {
                boolean ok = true;
                for (int i = 0; i + 1 < kv.length; i += 2) {
                    if (!String.valueOf(kv[i + 1]).equalsIgnoreCase(row.optString((String) kv[i], null))) {
                        ok = false;
                        break;
                    }
                }
                if (ok) return row;
            }
        }
        return null;
    }

    /** requests received for a path (case-insensitive) */
    public List<Req> received(String path) {
        List<Req> out = new ArrayList<>();
        synchronized (requests) {
            for (Req r : requests) if (r.path.equalsIgnoreCase(path)) out.add(r);
        }
        return out;
    }

    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    public static JSONArray arr(List<?> items) {
        return new JSONArray(items);
    }

    private Route find(String path) {
        String p = path.toLowerCase();
        Route r = routes.get(p);
        if (r != null) return r;
        String best = null;
        for (String k : routes.keySet()) {
            if (k.endsWith("*") && p.startsWith(k.substring(0, k.length() - 1)) && (best == null || k.length() > best.length())) best = k;
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) {
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            java.net.URI uri = ex.getRequestURI();
            req.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            req.rawQuery = uri.getRawQuery();
            req.secure = ex instanceof com.sun.net.httpserver.HttpsExchange;
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                req.headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            }
            req.host = uri.getHost() != null ? uri.getHost() : String.valueOf(req.header("host")).replaceAll(":\\d+$", "");
            req.body = readAll(ex.getRequestBody());
            parseForm(req.rawQuery, req.params);
            String ct = String.valueOf(req.header("content-type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(req.bodyText(), req.params);
            requests.add(req);
            Route route = find(req.path);
            Reply reply = route == null ? null : route.handle(req);
            if (reply == null) reply = Reply.text("no such page: " + req.path).code(404);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean noBody = reply.code == 204 || reply.code == 304 || "HEAD".equals(req.method);
            ex.sendResponseHeaders(reply.code, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (Throwable t) {
            try {
                byte[] b = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
