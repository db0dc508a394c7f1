package kr.co.fensaza.hnmobileframework.drm.hdrm;

import android.util.Log;

import fensaza.hdrm.HdrmV2Manager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.fensaza.hnmobileframework.drm.hdrm.httpd.NanoHTTPD;

/**
 * 다운로드 받은 DRM 파일을 플레이어에 넘겨주는 로컬 웹서버 (http://host:port/파일명, Range 지원).
 * 파일 머리의 형식을 보고 HDRM V2(fensaza.hdrm.HdrmV2Manager), HDRM(fensaza.hdrm.HdrmManager),
 * FensazaDRM(이 패키지의 HdrmManager) 이면 암호화된 앞부분을 풀어 원본 bytes 로, 아니면 파일 그대로 보낸다.
 */
public class HdrmWebServer extends NanoHTTPD {
    public static final String TAG = "HdrmWebServer";

    /** 이 프로세스에서 포트별로 떠 있는 서버 */
    private static final Map<Integer, HdrmWebServer> running = new ConcurrentHashMap<>();

    private final String host;
    private final int port;
    private final File rootDir;
    private final boolean quiet;
    private final String drmType;

    public HdrmWebServer(String host, int port, File rootDir, boolean quiet, String drmType) {
        super(host, port);
        this.host = host;
        this.port = port;
        this.rootDir = rootDir;
        this.quiet = quiet;
        this.drmType = drmType;
    }

    /**
     * 포트 사용 상태 확인: 이전 플레이어가 남긴 서버가 있으면 내리고, 다른 앱이 쓰고 있으면 로그를 남긴다.
     */
    public void socketAnalyzing() {
        HdrmWebServer old = running.remove(port);
        if (old != null && old != this) {
            old.stop();
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 300);
            Log.w(TAG, "port " + port + " is in use by another service");
        } catch (IOException free) {
            if (!quiet) Log.d(TAG, "port " + port + " is free");
        }
    }

    @Override
    public void start() throws IOException {
        super.start();
        running.put(port, this);
    }

    @Override
    public void stop() {
        super.stop();
        running.remove(port, this);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        File file = new File(rootDir, uri.startsWith("/") ? uri.substring(1) : uri);
        try {
            if (!file.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator) || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Error 404, file not found.");
            }
            PlainSource source = PlainSource.open(file);
            long length = source.length;
            long start = 0, end = length - 1;
            String range = session.getHeaders().get("range");
            boolean partial = false;
            if (range != null && range.startsWith("bytes=")) {
                String[] se = range.substring(6).split("-", 2);
                try {
                    if (se[0].isEmpty()) {
                        start = Math.max(0, length - Long.parseLong(se[1]));
                    } else {
                        start = Long.parseLong(se[0]);
                        if (se.length > 1 && !se[1].isEmpty()) end = Math.min(end, Long.parseLong(se[1]));
                    }
                    partial = true;
                } catch (NumberFormatException ignored) {
                }
            }
            String mime = getMimeTypeForFile(file.getName());
            if (partial && start >= length) {
                Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
            long count = Math.max(0, end - start + 1);
            Response r = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mime,
                    source.openAt(start), count);
            r.addHeader("Accept-Ranges", "bytes");
            if (partial) r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            if (!quiet) Log.d(TAG, session.getMethod() + " " + uri + " [" + drmType + "] " + start + "-" + end + "/" + length);
            return r;
        } catch (Exception e) {
            Log.e(TAG, "serve " + uri, e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Error 500, " + e.getMessage());
        }
    }

    /** 복호화된 원본: 풀린 앞부분(head) + 파일의 tailOffset 부터 끝까지 */
    static final class PlainSource {
        final File file;
        final byte[] head;
        final long tailOffset;
        final long length;

        PlainSource(File file, byte[] head, long tailOffset) {
            this.file = file;
            this.head = head;
            this.tailOffset = tailOffset;
            this.length = head.length + file.length() - tailOffset;
        }

        static PlainSource open(File file) throws Exception {
            String path = file.getAbsolutePath();
            if (HdrmV2Manager.isRightDrmFile(path)) {
                JSONObject info = HdrmV2Manager.readDrmInfo(path);
                return new PlainSource(file, HdrmV2Manager.get().readDecryptedBytes(path),
                        info.getLong("hdrm_metadata_length") + info.getLong("encrypted_bytes_length"));
            }
            if (fensaza.hdrm.HdrmManager.isRightDrmFile(path)) {
                JSONObject info = fensaza.hdrm.HdrmManager.readDrmInfo(path);
                fensaza.hdrm.HdrmManager.get().init(info.getString("udid"));
                return decrypted(file, fensaza.hdrm.HdrmManager.get().readCurrentHdrmDecryptedBytes(), info);
            }
            JSONObject info = HdrmManager.readDrmInfo(path);
            if (info != null) {
                HdrmManager.get().init(info.getString("udid"));
                return decrypted(file, HdrmManager.get().readCurrentHdrmDecryptedBytes(), info);
            }
            return new PlainSource(file, new byte[0], 0);
        }

        private static PlainSource decrypted(File file, byte[] head, JSONObject info) throws Exception {
            if (head == null) throw new IOException("cannot decrypt " + file.getName());
            return new PlainSource(file, head, info.getLong("hdrm_metadata_length") + info.getLong("encrypted_bytes_length"));
        }

        InputStream openAt(long position) throws IOException {
            FileInputStream tail = new FileInputStream(file);
            if (position < head.length) {
                skipFully(tail, tailOffset);
                return new SequenceInputStream(new ByteArrayInputStream(head, (int) position, head.length - (int) position), tail);
            }
            skipFully(tail, tailOffset + position - head.length);
            return tail;
        }

        private static void skipFully(InputStream in, long n) throws IOException {
            while (n > 0) {
                long s = in.skip(n);
                if (s <= 0) throw new IOException("short file");
                n -= s;
            }
        }
    }
}
