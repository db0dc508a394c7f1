/*
 * Keeps the app's HTML bundle up to date: downloadFile posts the app id to the company's HTML
 * download URL, the JSON reply arrives in the Call callback, and a zip is fetched through
 * FileAction only if isUpdateNeeded says so. The FileAction callback then unzips the file, saves
 * the new version, removes other zips and reports to CheckListener. htmlVersion and zipFileName
 * are set in the first callback and read in the second, and setProgressView must be called before
 * replies arrive because both callbacks use the bar and status text. Failed version requests are
 * retried after seven seconds, and the fourth failure reports false.
 */
package kr.co.CysaZo.hybridBridge;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.log.LogSendManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.R;
import kr.co.CysaZo.hybridBridge.util.FileUtil;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.network.StringResponse;

public class DownloadHtmlManager implements ListCallback, Callback {
    /**
     * Set when the version request starts; cleared here only when the retries are used up.
     */
    public boolean downloading = false;
    public Context context;
    public ConfigPreference configPreference;
    public String htmlVersion;
    public ProgressBar progressBar;
    public TextView statusText;
    public String zipFileName;
    public LoginPreference loginPreference;
    public WeakReference<Handler> handlerRef;
    public CheckListener listener;
    /**
     * Version-request failures, counted across retries and reset to zero once the count passes 3.
     */
    public int failCount = 0;

    public interface CheckListener {
        void checkCompleted(boolean isSuccess);
    }

    public DownloadHtmlManager(Context context, CheckListener listener) {
        this.context = context;
        configPreference = new ConfigPreference(context);
        this.listener = listener;
    }

    /**
     * 최신 버전인지 확인
     *
     * @return true : 업데이트 필요, false : 업데이트 불필요
     */
    public final boolean isUpdateNeeded(String newHtmlVer) {
        // Versions compare as plain strings, character by character, so "2.0.0" against a saved
        // "1.9.9" needs an update at the first character; an equal or lower version still triggers
        // a download if FileUtil reports its files missing.
        String currentHtmlVer = configPreference.getCurHtmlVersion();

        // '새로운버전'(1.2.33) compareTo '현재버전'(1.1.10) > 0
        if (newHtmlVer.compareTo(currentHtmlVer) > 0) {
            return true;
        } else {
            // 파일이 없으면 true 리턴하여 다시 다운로드하도록 함
            return !FileUtil.checkFileExist(newHtmlVer, context);
        }
    }

    public void downloadFile() {
        downloading = true;
        Map<String, String> param = new HashMap<>();
        param.put("_key", getCompany().getAppServerAppId());
        // The reply comes back in onResponse(Call, int, Response).
        new Call(getCompany().getHtmlDownloadUrl())
                .setParamMap(param)
                .setRequestType("application/json")
                .setMethod("POST")
                .call(DownloadHtmlManager.this);
    }

    public Company getCompany() {
        return AppMain.CompanyInfo;
    }

    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public void onResponse(FileAction action, List<Response> responseList) {
        Log.d("DownloadHtmlManager", "onResponse : " + responseList.toString());
        // Only the first response is read, which matches the single FileInfo added before execute.
        Response responseObj = responseList.get(0);
        statusText.setText(context.getString(R.string.html_unzip));
        Map<String, String> mapForLog = new HashMap<>();
        if (action != null) {
            FileInfo fileInfo = action.getFileInfo(0);
            mapForLog.put("requestinfo", fileInfo != null ? fileInfo.toString() : "null");
        }
        mapForLog.put("response", responseObj.toString());
        // A JSON or string response counts as a finished download; any other response is handled
        // as an ErrorResponse.
        if (responseObj instanceof JsonResponse || responseObj instanceof StringResponse) {
            try {
                // zipFileName and htmlVersion were set by the version callback before the download
                // began; the version is saved only after the unzip succeeds, so a failed unzip
                // keeps the old version and the next check asks for the download again.
                FileUtil.unzipFile(context, zipFileName);
                configPreference.saveHtmlVer(htmlVersion);
                FileUtil.deleteZipFileOthers(context, zipFileName);
                if (listener != null) {
                    listener.checkCompleted(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An unzip failure is logged with the zip name and reported to the listener as
                // false.
                LogSendManager.sendLog(context, "_WARN_", "DownloadHtml", "B2B_EXCEPTION_WarnIO", e, zipFileName);
                if (listener != null) listener.checkCompleted(false);
            }
        } else {
            ErrorResponse errorResponse = (ErrorResponse) responseObj;
            errorResponse.getException().printStackTrace();
            mapForLog.put("filename", zipFileName);
            LogSendManager.sendLog(context, "_WARN_", "DownloadHtml", "B2B_EXCEPTION_WarnDefaultException", errorResponse.getException(), mapForLog);
            if (listener != null) {
                listener.checkCompleted(false);
            }
        }
    }

    public void setProgressView(ProgressBar progressBar, TextView statusText) {
        this.progressBar = progressBar;
        this.statusText = statusText;
    }

    @Override
    public void onResponse(final Call call, int errorCode, Response r) {
        /**
         * 내부 URL 로딩 부분
         */
        if (r != null && r instanceof JsonResponse) {
            // The reply must carry "success"; on success, "htmlUrl" and "htmlVer" describe the
            // latest bundle.
            JsonResponse jsonResponse = (JsonResponse) r;

            boolean success = jsonResponse.getBoolean("success");

            if (success) {
                String htmlFileURL = jsonResponse.getString("htmlUrl");

                htmlVersion = jsonResponse.getString("htmlVer");

                if (isUpdateNeeded(htmlVersion)) {
                    // UI 컨트롤에 설정
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);

                    if (loginPreference == null) {
                        loginPreference = new LoginPreference(context);
                    }

                    // 로컬 파일 URL 설정
                    File file = new File(htmlFileURL);
                    // The local zip keeps the last path part of htmlUrl, e.g. ".../bundle_1.2.zip"
                    // becomes "bundle_1.2.zip" in the app's data directory.
                    zipFileName = file.getName();
                    String localFileURL = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/" + zipFileName;
                    // A leftover file with the same name is removed, so the download starts with
                    // no existing target.
                    if (new File(localFileURL).exists()) new File(localFileURL).delete();
                    FileInfo fileInfo = new FileInfo(localFileURL, htmlFileURL);
                    // The login cookie is sent with the download, and progress goes to the views
                    // from setProgressView with the downloading label.
                    new FileAction(FileAction.ACTION_DOWNLOAD).addFileList(fileInfo)
                            .setProgressBar(progressBar, statusText, R.string.html_downloading)
                            .setCookie(loginPreference.getCookie())
                            .execute(DownloadHtmlManager.this);
                } else {      // html 다운로드를 하지 않을때에도 설정해 주어야 한다. || 아래상태처럼 정상로드 해야한다.
                    if (listener != null) {
                        listener.checkCompleted(true);
                    }
                }
            } else if (listener != null) { // 서버가 실패로 응답하면 인트로가 멈추지 않도록 알린다.
                listener.checkCompleted(false);
            }
        } else {
            // Reached for a null or non-JSON reply, such as a network error.
            failCount++;
            Log.e("DownloadHtmlManager", "URL call is Fail. " + call.getUrl());
            Log.e("DownloadHtmlManager", "errorCode : " + errorCode);
            boolean isErrorResponseObj = r instanceof ErrorResponse;
            if (isErrorResponseObj) {
                ErrorResponse errorResponse = (ErrorResponse) r;
                errorResponse.getException().printStackTrace();
            }
            // The count is checked after the increment, so failures one to three are retried and
            // the fourth sends a warning log, resets the count and reports false.
            if (failCount > 3) {
                failCount = 0;
                Map<String, String> mapForLog = new HashMap<>();
                if (isErrorResponseObj) { // 서버에서 에러가 떨어진 경우
                    // An ErrorResponse failure logs the URL, the parameters, the error code and
                    // the message; other failures pass the call and the response to sendLog
                    // directly.
                    mapForLog.put("url", call.getUrl());
                    mapForLog.put("param", call.getParamJsonString());
                    mapForLog.put("errorCode", String.valueOf(errorCode));
                    mapForLog.put("errorMsg", r.toString());
                    LogSendManager.sendLog(context, "_WARN_", "html버전API_실패", "B2B_API_WarnHybridCallApi", mapForLog);
                } else { // 네트워크 실패, 에러 떨어진 경우
                    LogSendManager.sendLog(context, "_WARN_", "html버전API_실패", "B2B_API_WarnHybridCallApi", call, r, mapForLog);
                }
                downloading = false;
                if (listener != null) {
                    listener.checkCompleted(false);
                }
            } else {
                // The retry handler is created on the calling thread's looper and reused while the
                // weak reference still holds it.
                if (handlerRef == null || handlerRef.get() == null) {
                    handlerRef = new WeakReference<Handler>(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            call.call(DownloadHtmlManager.this);
                        }
                    });
                }
                // After 7000 ms the handler sends the same Call again with this object as
                // callback, so the reply returns to this method.
                handlerRef.get().sendEmptyMessageDelayed(0, 7000L);
            }
        }
    }
}
