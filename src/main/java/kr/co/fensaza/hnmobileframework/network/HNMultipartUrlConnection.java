package kr.co.fensaza.hnmobileframework.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HttpURLConnection 멀티파트 업로드 (진행률, 일시정지/재개)
 */
public class HNMultipartUrlConnection extends AsyncTask<String, Long, HashMap<String, Object>> {
    private static final String TAG = HNMultipartUrlConnection.class.getSimpleName();
    private static final String LINE_END = "\r\n";
    private static final int TIMEOUT = 60000;

    private final Context context;
    private final HNCallback callback;
    private final HNProgressListener progressListener;
    private final String boundary = "----HNMultipart" + System.currentTimeMillis();

    private String url;
    private boolean origin;
    private Map<String, String> header = new HashMap<>();
    private boolean changeFilename;
    private Map<String, ?> param;

    private final Object pauseLock = new Object();
    private boolean paused = false;

    public HNMultipartUrlConnection(Context context, HNCallback callback, HNProgressListener progressListener) {
        this.context = context;
        this.callback = callback;
        this.progressListener = progressListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Origin 헤더를 보낼지 여부 */
    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public void setHeader(Map<String, String> header) {
        if (header != null) this.header = header;
    }

    /** 업로드 파일명을 겹치지 않는 이름으로 바꿀지 */
    public void setChangeFilename(boolean changeFilename) {
        this.changeFilename = changeFilename;
    }

    public void setParam(Map<String, ?> param) {
        this.param = param;
    }

    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitIfPaused() throws InterruptedException {
        synchronized (pauseLock) {
            while (paused && !isCancelled()) pauseLock.wait(500);
        }
    }

    private String uploadFileName(File file) {
        String name = file.getName();
        if (!changeFilename) return name;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new java.util.Date()) + ext;
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        HashMap<String, Object> result = new HashMap<>();
        String fieldName = params[0];
        File file = new File(params[1]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setChunkedStreamingMode(8192);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getValue() == null || entry.getValue().isEmpty()) continue;
                if (!origin && "Origin".equalsIgnoreCase(entry.getKey())) continue;
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            if (param != null) {
                for (Map.Entry<String, ?> entry : param.entrySet()) {
                    dos.writeBytes("--" + boundary + LINE_END);
                    dos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END).getBytes("UTF-8"));
                    dos.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
                    dos.writeBytes(LINE_END);
                }
            }
            dos.writeBytes("--" + boundary + LINE_END);
            dos.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFileName(file) + "\"" + LINE_END).getBytes("UTF-8"));
            dos.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);

            long total = file.length();
            long sent = 0;
            byte[] buffer = new byte[8192];
            int n;
            try (FileInputStream fis = new FileInputStream(file)) {
                while ((n = fis.read(buffer)) != -1) {
                    waitIfPaused();
                    if (isCancelled()) break;
                    dos.write(buffer, 0, n);
                    sent += n;
                    publishProgress(sent, total > 0 ? sent * 100 / total : 100);
                }
            }
            if (isCancelled()) return result;
            dos.writeBytes(LINE_END + "--" + boundary + "--" + LINE_END);
            dos.flush();
            dos.close();

            int code = connection.getResponseCode();
            InputStream is = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
            String body = "";
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((n = is.read(buffer)) != -1) baos.write(buffer, 0, n);
                is.close();
                body = new String(baos.toByteArray(), "UTF-8");
            }
            result.put("result", body);
            if (code < 200 || code >= 300) {
                result.put("error", code + " " + connection.getResponseMessage());
                result.put("responseCode", code);
            }
        } catch (Exception e) {
            Log.e(TAG, "upload fail : " + url, e);
            result.put("error", String.valueOf(e));
            result.put("exception", e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (progressListener != null) progressListener.onProgress(values[0], values[1].intValue());
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        if (callback == null) return;
        if (result.containsKey("error")) {
            callback.executeFail(result);
        } else {
            callback.executeSuccess(result);
        }
    }
}
