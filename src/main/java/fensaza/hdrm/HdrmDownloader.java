/*
 * Downloads one HDRM content file at a time from an http or https URL into a temporary file, and
 * renames it to the target path on success. prepareDownload checks the input and stores the url
 * and paths in fields, then startDownload runs DownloadTask in the background. The task resumes
 * from the position the HDRM managers report for the temp file, encrypts only the first block of a
 * fresh download and appends the rest as received. Progress, completion, cancellation and errors
 * reach the caller through DownloadListener, and a failed attempt is retried up to three times,
 * five seconds apart.
 */
package fensaza.hdrm;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import fensaza.exception.BigSizeLocalException;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * Hdrm 컨텐츠 다운로드
 * 원본 컨텐츠의 URL로부터 Local storage 에 다운로드 한다.
 * Download 완료 후는 Hdrm 복호화 가능 파일이다.
 */
public class HdrmDownloader {
    public static final String TAG = "HdrmDownloader";
    /**
     * Status codes handed to DownloadListener.canceled; this class passes DOWNLOAD_FAILURE and
     * DOWNLOAD_NOT_COMPLETED itself, and other values arrive through cancelDownload's argument.
     */
    public static final int DOWNLOAD_FAILURE = 2;
    public static final int DOWNLOAD_NOT_COMPLETED = 3;
    public static final int USER_DOWNLOAD_CANCEL = 1;
    public static final int LACK_SPACE = 0;
    /**
     * Set by cancelDownload and polled by the download loop after each read; onPreExecute clears
     * it for every new task.
     */
    private boolean canceled;
    /**
     * sizeDownloaded starts at the resume offset, not zero, so progress counts bytes of the whole
     * file; sizeOnServer is the Content-Length the server reports.
     */
    private long sizeDownloaded, sizeOnServer;
    private DownloadListener listener;
    private Activity activity;
    private String contentId;
    private String downloadPath, tempPath;
    private String url;
    /**
     * Counts consecutive failed attempts; reset in prepareDownload and whenever a read returns
     * data, so the limit applies to attempts in a row that make no progress.
     */
    private int retryCount;
    private Exception error = null;
    /**
     * Guards against a second task: set in startDownload, cleared in onPostExecute or in the
     * already-downloaded shortcut.
     */
    private boolean downloading;
    private int downloadIndex;
    private LoginPreference loginPreference;

    /**
     * HdrmPlayer activity 와 다운로드 Listener 가 필요하다.
     */
    public HdrmDownloader(Activity activity, String contentId, DownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.contentId = contentId;
        loginPreference = new LoginPreference(activity.getApplicationContext());
    }

    /**
     * 다운로드 중지한다.
     * 잠시 중지한 경우는 다운로드중이던 파일은 삭제하지 않는다. 다시 대운로드 시 진행율표시하면서 이어받기 기능이 된다.
     */
    public void cancelDownload(int downloadStatus) {
        // Only raises the flag, so the loop stops at its next read; onPostExecute makes no
        // listener call when canceled is set, so this call is the only cancel notice.
        canceled = true;
        if (listener != null)
            listener.canceled(downloadStatus,"cancelByUser(EXTERN)");
    }

    /**
     * 다운로드 여부 확인한다.
     */
    public boolean downloading() {
        return downloading;
    }

    /**
     * 다운로드중 파일 경로
     */
    public String getTempFilePath(String downloadFilePath) {
        // 파일 저장 완료 후 원래 파일명으로 바꿔야 되다보니, 임시 파일명과 실제 명칭이 겹치지 않도록..
        return String.format("%s.hdrm_downloading", downloadFilePath);
    }

    /**
     * True when network type 0 or 1 (mobile or Wi-Fi in ConnectivityManager) is CONNECTED; a
     * NullPointerException, such as a missing NetworkInfo, is swallowed and gives false.
     */
    public boolean isOnline() {
        ConnectivityManager conMan = null;
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;
        boolean isOnline = false;

        try {
            conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            mobile = conMan.getNetworkInfo(0).getState();
            wifi = conMan.getNetworkInfo(1).getState();
            if ((wifi == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTED)) {
                isOnline = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isOnline;
    }

    /**
     * 다운로드 시작
     * downloadUrl     : 다운로드 URL
     * downloadPath    : 다운로드 파일 경로
     */
    public void prepareDownload(String downloadUrl, String downloadPath) {
        if (downloading) {// if current running , ignore new job
            Toast.makeText(activity, "잠시만 기다려 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(downloadPath) || !(downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://"))) {
            Toast.makeText(activity, "다운로드 정보가 잘못되었습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        this.url = Utilities.urlPrefixChange(downloadUrl, loginPreference.getCompanySeq());
        this.downloadPath = downloadPath;
        this.tempPath = getTempFilePath(downloadPath);

        // A new request starts with the full retry budget, while retries from onPostExecute call
        // startDownload directly and keep the count.
        retryCount = 0;
        FensazaLog.get(activity).d(TAG, "download url : "+ this.url);

        startDownload();
    }

    public void setDownloadIndex(int downloadIndex) {
        this.downloadIndex = downloadIndex;
    }

    public long sizeDownloaded() {
        return sizeDownloaded;
    }

    public long sizeOnServer() {
        return sizeOnServer;
    }

    public void startDownload() {
        // The flag is set on the calling thread before the task starts, so a second call made
        // before onPreExecute runs does nothing; from Honeycomb on, the task goes to the shared
        // thread pool instead of the default serial executor.
        if (!downloading) {
            downloading = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new DownloadTask().execute();
        }
    }

    private void showToast(final String msg) {
        // Posts to the UI thread so the toast can be requested from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setDrmInfo(String videoDrmKeyServerUrl, String videoDrmKeyServerUser, String videoDrmKeyServerPwd) {
    }

    /**
     * 실제 다운로드 진행한다.
     * 백그라운드에서 실행
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            downloading = true;
            canceled = false;
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;
            boolean isSuccess = false;
            try {
                // 이미 다운로드 된 파일의 경우 그대로 성공하고 나간다
                File path = new File(downloadPath);
                // Clearing the paths sends onPostExecute into its empty-path branch, which reports
                // completed without renaming anything.
                if (path.exists() && path.length() > 0L) {
                    url = "";
                    downloadPath = "";
                    tempPath = "";
                    downloading = false;
                    canceled = false;
                    return true;
                }


                HttpURLConnection conn = null;

                URL requestUrl = new URL(url);
                conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);

                // getContentLengthLong (API 24+) keeps lengths above 2 GB. The length is read on a
                // separate connection because reading it from conn would connect conn, and after
                // that the Range header could no longer be set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sizeOnServer = requestUrl.openConnection().getContentLengthLong();
                } else {
                    sizeOnServer = requestUrl.openConnection().getContentLength();
                }

                // 이어받을 위치 확인 (HDRM.V2 또는 HDRM)
                long localPosition = HdrmV2Manager.isRightDrmFile(tempPath) ? HdrmV2Manager.getHdrmContinueDownloadPosition(tempPath) : HdrmManager.getHdrmContinueDownloadPosition(tempPath);
                // A temp file already as long as the server copy cannot be resumed. For example,
                // 1,000 local bytes against 1,000 on the server throws, the catch stores the
                // exception in error, and the attempt counts as failed.
                if (localPosition >= sizeOnServer) {
                    throw new BigSizeLocalException(localPosition, sizeOnServer, tempPath, url);
                }

                if (localPosition > 0) {
                    // Asks only for the bytes from the resume offset on, e.g. "bytes=5000-" after
                    // 5,000 local bytes; with no local data, getInputStream connects with a plain
                    // request.
                    conn.setRequestProperty("Range", "bytes=" + String.valueOf(localPosition) + "-");
                    conn.connect();
                }
                inputStream = conn.getInputStream();
                // "rw" keeps the existing temp contents, and seeking to the current length appends
                // new bytes after them.
                randomAccessFile = new RandomAccessFile(tempPath, "rw");
                long filePointer = randomAccessFile.length();
                // Starting the counter at the resume offset makes progress cover the whole file,
                // and it also decides below whether the first block still needs encrypting.
                sizeDownloaded = localPosition;
                randomAccessFile.seek(filePointer);
                if (listener != null)
                    listener.started(sizeOnServer);
                {
                    int nRead;
                    byte[] buffer = new byte[4096];
                    while ((nRead = inputStream.read(buffer)) != -1) {
                        // Any successful read restores the retry budget.
                        retryCount = 0;
                        // Cancel is checked after a read, so the block just read is not written;
                        // the loop exits normally and the attempt still returns true.
                        if (canceled) {
                            break;
                        }
                        // 처음 받은 블록만 암호화하여 기록한다
                        if (sizeDownloaded == 0L) {
                            // Below API 24 the older HdrmManager, keyed from the content's UDID,
                            // writes the block, and from API 24 on HdrmV2Manager does; a resumed
                            // download never reaches here because sizeDownloaded starts above
                            // zero.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                HdrmManager.get().init(HdrmManager.getUDID(activity, contentId)); // 키: 파일 정보의 udid
                                HdrmManager.get().writeCurrentHdrmEncryptedBytes(buffer, nRead, randomAccessFile, activity, sizeOnServer, contentId);
                            } else {
                                HdrmV2Manager.get().writeCurrentHdrmEncryptedBytes(buffer, nRead, randomAccessFile, activity, sizeOnServer, contentId);
                            }
                        } else {
                            randomAccessFile.write(buffer, 0, nRead);
                        }

                        sizeDownloaded += nRead;
                        // Triggers onProgressUpdate on the UI thread with the running totals.
                        publishProgress();
                    }
                }
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether network, file or the size check above, leaves isSuccess
                // false so onPostExecute retries or reports this exception.
                error = e;
            } finally {
                // Both are closed whether the loop finished, broke on cancel or threw.
                try {
                    if (randomAccessFile != null)
                        randomAccessFile.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            if (listener != null)
                listener.progress(sizeOnServer, sizeDownloaded);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared first so the delayed retry's startDownload is not refused.
            downloading = false;
            // Diagnostic text for the listener, starting with the index from setDownloadIndex and
            // growing one line per step.
            String logPostExecute = downloadIndex + "\n";
            if (!canceled) {
                canceled = false;
                logPostExecute += "NotCancel\n";
                // 다운로드 성공
                if (result) {
                    String hdrmType = "none";
                    // Checks V2 first; the type stays "none" if neither manager recognises the
                    // temp file.
                    if (HdrmV2Manager.isRightDrmFile(tempPath))
                        hdrmType = "hdrmv2";
                    else if (HdrmManager.isRightDrmFile(tempPath))
                        hdrmType = "hdrm";
                    Log.v(TAG, "다운로드 성공");
                    logPostExecute += "다운로드성공\n";
                    logPostExecute += "downloadPath="+downloadPath+"\n"
                                            +"download_path_temp="+tempPath+"\n";
                    if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(tempPath)) {
                        if (listener != null) {
                            logPostExecute += "path없음";
                            listener.completed(sizeDownloaded, logPostExecute, hdrmType);
                        }
                    } else {
                        File to = new File(downloadPath);
                        File from = new File(tempPath);
                        // If the temp file is missing or the rename fails, the listener gets
                        // canceled(DOWNLOAD_NOT_COMPLETED) instead of completed.
                        if (from.exists() && from.renameTo(to)) {
                            if (listener != null) {
                                logPostExecute += "from_to_changeSUCCESS";
                                listener.completed(sizeDownloaded, logPostExecute, hdrmType);
                            }
                        } else {
                            if (listener != null) {
                                logPostExecute += "from_to_changeFAIL";
                                listener.canceled(DOWNLOAD_NOT_COMPLETED, logPostExecute);
                            }
                        }
                    }
                }
                // 다운로드 실패
                else {
                    // With counts 0, 1 and 2, each failure schedules another attempt, so there are
                    // three retries and the fourth failure in a row is reported.
                    if (retryCount < 3) {
                        Log.v(TAG, "다운로드 실패 - 재시도");
                        retryCount++;
                        showToast(String.format("다운로드를 진행 할 수 없습니다.\n5초 후 다운로드를 재시도 합니다. (%d / %d)", retryCount, 3));
                        // onPostExecute runs on the UI thread, so this Handler posts to its
                        // looper; the retry is dropped if cancelDownload was called during the
                        // five seconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!canceled)
                                    startDownload();
                            }
                        }, 5000L);
                    } else {
                        Log.v(TAG, "다운로드 실패 - 재시도 실패");
                        logPostExecute += "재시도-"+retryCount+"회\n";
                        if (listener != null) {
                            // error holds the last caught exception; with none, the failure is
                            // reported as DOWNLOAD_FAILURE.
                            if (error != null) {
                                listener.error(error, logPostExecute);
                            } else {
                                listener.canceled(DOWNLOAD_FAILURE, logPostExecute);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 다운로드 수행 return 값 및 진행율 Interface 처리
     */
    public interface DownloadListener {

        /**
         * Called on the background thread, unlike progress, completed and the canceled or error
         * calls from onPostExecute, which run on the UI thread.
         */
        void started(long totalBytes);
        void progress(long totalBytes, long readBytes);
        void completed(long readBytes, String logDownloadPath, String vodDrmType);
        void canceled(int downloadStatus, String logDownloadPath);
        void error(Exception e, String logDownloadPath);
    }

}
