package kr.co.fensaza.network;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import unnamed.SslSocketFactoryProvider;

/**
 * 파일 업로드(1001) / 다운로드(1002) / 이미지 로딩
 */
public class FileAction extends HttpActionInfo {
    private static final String TAG = FileAction.class.getSimpleName();

    public static final int ACTION_UPLOAD = 1001;
    public static final int ACTION_DOWNLOAD = 1002;
    private static final int ACTION_IMAGE = 1003;

    private static final String BOUNDARY = "----FensazaFileAction" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    private final int actionType;
    private final List<FileInfo> fileList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private int progressStringRes;

    private WeakReference<ImageView> imageViewRef;
    private WeakReference<View> progressViewRef;
    private String imagePath;

    public FileAction(int actionType) {
        this.actionType = actionType;
    }

    public FileAction(ImageView imageView, String pathOrUrl, View progressView) {
        this.actionType = ACTION_IMAGE;
        this.imageViewRef = new WeakReference<>(imageView);
        this.progressViewRef = new WeakReference<>(progressView);
        this.imagePath = pathOrUrl;
    }

    public FileAction addFileList(FileInfo fileInfo) {
        fileList.add(fileInfo);
        return this;
    }

    public FileInfo getFileInfo(int index) {
        return index >= 0 && index < fileList.size() ? fileList.get(index) : null;
    }

    public FileAction setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return this;
    }

    public FileAction setProgressBar(ProgressBar progressBar, TextView textView, int stringRes) {
        this.progressBar = progressBar;
        this.progressText = textView;
        this.progressStringRes = stringRes;
        return this;
    }

    public FileAction setCookie(String cookie) {
        saveCookies(cookie);
        return this;
    }

    /**
     * 실행. 업로드/다운로드는 ListCallback, 이미지는 ImageCallback (null 가능)
     */
    public void execute(EventListener callback) {
        if (actionType == ACTION_IMAGE) {
            new ImageTask(callback instanceof ImageCallback ? (ImageCallback) callback : null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new FileTask(callback instanceof ListCallback ? (ListCallback) callback : null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection;
        if (url.startsWith("https://")) {
            HttpsURLConnection https = (HttpsURLConnection) new URL(url).openConnection();
            https.setSSLSocketFactory(SslSocketFactoryProvider.getSocketFactory());
            connection = https;
        } else {
            connection = (HttpURLConnection) new URL(url).openConnection();
        }
        connection.setConnectTimeout(getTimeoutTime());
        connection.setReadTimeout(getTimeoutTime());
        if (getCookies() != null) {
            connection.setRequestProperty("Cookie", getCookies());
        }
        return connection;
    }

    private Response download(FileInfo info, FileTask task) throws Exception {
        HttpURLConnection connection = open(info.getUrl());
        InputStream is = null;
        OutputStream os = null;
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return ResponseCreator.ErrorResponseCreator(code, new IOException("HTTP " + code + " " + info.getUrl()), connection.getResponseMessage());
            }
            long total = connection.getContentLength();
            File file = new File(info.getLocalPath());
            if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
            is = connection.getInputStream();
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = is.read(buffer)) != -1) {
                if (task.isCancelled()) throw new IOException("cancelled");
                os.write(buffer, 0, n);
                done += n;
                if (total > 0) task.progress((int) (done * 100 / total));
            }
            os.flush();
            task.progress(100);
            return new StringResponse(code, "SUCCESS", connection.getHeaderFields());
        } finally {
            if (is != null) is.close();
            if (os != null) os.close();
            connection.disconnect();
        }
    }

    private Response upload(FileInfo info, FileTask task) throws Exception {
        File file = new File(info.getLocalPath());
        HttpURLConnection connection = open(info.getUrl());
        FileInputStream fis = null;
        try {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setChunkedStreamingMode(8192);

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> entry : info.getParams().entrySet()) {
                dos.writeBytes("--" + BOUNDARY + LINE_END);
                dos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END).getBytes("UTF-8"));
                dos.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
                dos.writeBytes(LINE_END);
            }
            dos.writeBytes("--" + BOUNDARY + LINE_END);
            dos.write(("Content-Disposition: form-data; name=\"" + info.getFileKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
            dos.writeBytes((info.getRawParam() != null ? info.getRawParam() : "Content-Type: application/octet-stream") + LINE_END + LINE_END);

            fis = new FileInputStream(file);
            long total = file.length();
            long done = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = fis.read(buffer)) != -1) {
                if (task.isCancelled()) throw new IOException("cancelled");
                dos.write(buffer, 0, n);
                done += n;
                if (total > 0) task.progress((int) (done * 100 / total));
            }
            dos.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
            dos.flush();
            dos.close();

            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                InputStream is = connection.getInputStream();
                java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                while ((n = is.read(buffer)) != -1) baos.write(buffer, 0, n);
                is.close();
                return ResponseCreator.ResponseCreator(Call.REQUESTTYPE_JSON, code, new String(baos.toByteArray(), "UTF-8"), connection.getHeaderFields());
            }
            return ResponseCreator.ResponseCreator(Call.REQUESTTYPE_JSON, code, connection.getResponseMessage(), null);
        } finally {
            if (fis != null) fis.close();
            connection.disconnect();
        }
    }

    private class FileTask extends AsyncTask<Void, Integer, List<Response>> {
        private final ListCallback callback;

        FileTask(ListCallback callback) {
            this.callback = callback;
        }

        void progress(int percent) {
            publishProgress(percent);
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                if (!progressDialog.isShowing()) progressDialog.show();
            }
            if (progressBar != null) {
                progressBar.setMax(100);
                progressBar.setProgress(0);
            }
        }

        @Override
        protected List<Response> doInBackground(Void... voids) {
            List<Response> responses = new ArrayList<>();
            for (FileInfo info : fileList) {
                try {
                    responses.add(actionType == ACTION_UPLOAD ? upload(info, this) : download(info, this));
                } catch (Exception e) {
                    Log.e(TAG, "file action fail : " + info, e);
                    responses.add(ResponseCreator.ErrorResponseCreator(e, info.toString()));
                }
            }
            return responses;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int percent = values[0];
            if (progressDialog != null) progressDialog.setProgress(percent);
            if (progressBar != null) progressBar.setProgress(percent);
            if (progressText != null && progressStringRes != 0) {
                String label = progressText.getContext().getString(progressStringRes);
                progressText.setText(label.contains("%d") ? String.format(label, percent) : label + " " + percent + "%");
            }
        }

        @Override
        protected void onPostExecute(List<Response> responses) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) callback.onResponse(FileAction.this, responses);
        }
    }

    private class ImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageCallback callback;

        ImageTask(ImageCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            View progress = progressViewRef.get();
            if (progress != null) progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (imagePath == null) return null;
            try {
                if (imagePath.startsWith("http")) {
                    HttpURLConnection connection = open(imagePath);
                    try {
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                        InputStream is = connection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        return bitmap;
                    } finally {
                        connection.disconnect();
                    }
                }
                return BitmapFactory.decodeFile(imagePath);
            } catch (Exception e) {
                Log.e(TAG, "image load fail : " + imagePath, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            View progress = progressViewRef.get();
            if (progress != null) progress.setVisibility(View.GONE);
            ImageView imageView = imageViewRef.get();
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
                if (callback != null) callback.onLoadComplete(bitmap.getWidth(), bitmap.getHeight());
            } else if (callback != null) {
                callback.onLoadFail();
            }
        }
    }
}
