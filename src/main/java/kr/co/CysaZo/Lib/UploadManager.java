/*
 * Routes one picked file to one of five upload paths by a substring test on the lowercased type,
 * checked in the order aws_trans, trans, commonfilev2, image, ftp. A type that contains aws_trans
 * therefore never reaches the plain trans branch, and a type that matches none does nothing.
 * Successful uploads on each path end in dispatchJsCallback, which builds a javascript: URL
 * calling callbackName with the type and the result JSON and passes it to the
 * IOnCompleteUploadListener given to upload. The commonfilev2, image and ftp paths go through
 * HNApiCallMgr and return to executeSuccess or executeFail. The aws_trans path reports through
 * DialogUploadListener, and the trans path through TransFileUploadModule's callback. Query
 * parameters from the original uri, minus the control ones, are forwarded as request params.
 */
package kr.co.CysaZo.Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.domain.DomainAddress;
import fensaza.exception.ToToastException;
import fensaza.log.LogSendManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Lib.fileupload.AttachFileInfo;
import kr.co.CysaZo.Lib.fileupload.TourUploadFile;
import kr.co.CysaZo.Lib.fileupload.UploadProgressDialog;
import kr.co.CysaZo.R;
import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager implements HNCallback {

    /**
     * Receives the finished javascript: URL built by dispatchJsCallback.
     */
    public interface IOnCompleteUploadListener {

        /**
         * Call js callback.
         *
         * @param callback the callback
         */
        void callJsCallback(String callback);
    }

    /** The activity. */
    public Activity activity;

    /** The type. */
    public String type;

    /** The callback name. */
    public String callbackName;

    /** The original uri. */
    public Uri uri;

    /** The api call manager. */
    public HNApiCallMgr apiCallManager;

    /** The callback. */
    public IOnCompleteUploadListener callback;

    /** The progress listener. */
    public HNProgressListener progressListener;

    /** The tour upload file. */
    public TourUploadFile tourUploadFile;

    /** The progress dialog. */
    public UploadProgressDialog progressDialog;

    /** The log params. */
    public Map<String, String> logParams;

    /**
     * Instantiates a new upload manager.
     *
     * @param activity the activity
     * @param type the type
     * @param callbackName the callback name
     * @param originalUri the original uri
     */
    public UploadManager(Activity activity, String type, String callbackName, Uri originalUri) {
        this.activity = activity;
        this.type = type;
        this.callbackName = callbackName;
        this.uri = originalUri;
        // Obtained through getInstance with the application context; upload sets its host and
        // cookie before each request that uses it.
        this.apiCallManager = HNApiCallMgr.getInstance(activity.getApplicationContext());
    }

    /* (non-Javadoc)
     * @see kr.co.fensaza.hnmobileframework.network.HNCallback#executeFail(java.util.HashMap)
     */
    @Override
    public void executeFail(HashMap<String, Object> resultMap) {
        // Hides the activity's spinner that the commonfilev2 and ftp paths show, and dismisses the
        // image path's dialog; clearing the field keeps a later call from dismissing it twice.
        if (activity instanceof HNProgressListener) {
            ((BaseActivity) activity).hideProgress();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The toast shows the result entry, while the log below records the error entry of the
        // same map.
        Toast.makeText(activity, "업로드에 실패했습니다.\n" + resultMap.get("result"), Toast.LENGTH_SHORT).show();

        logParams.put("errorMessage", String.valueOf(resultMap.get("error")));
        // Uses the same substring rule as upload; only ftp types get their own warning event.
        if(type.toLowerCase().contains("ftp")) {
            LogSendManager.sendLog(activity, "_WARN_", "FTP_업로드_실패", "B2B_API_WarnFtpUploadFailed", logParams);
        } else {
            LogSendManager.sendLog(activity, "_WARN_", "파일업로드_실패", "B2B_API_WarnUploadFailed", logParams);
        }
    }

    /* (non-Javadoc)
     * @see kr.co.fensaza.hnmobileframework.network.HNCallback#executeSuccess(java.util.HashMap)
     */
    @Override
    public void executeSuccess(HashMap<String, Object> resultMap) {
        if (activity instanceof HNProgressListener) {
            ((BaseActivity) activity).hideProgress();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }


        // result is turned into text with toString, so the map is expected to carry a result
        // entry.
        String response = resultMap.get("result").toString();
        if (response != null) {
            logDebug("response : " + response);
            logDebug("response file info : " + logParams);
            try {
                JSONObject object = new JSONObject(response);
                // Copies fileName into file_nm as well. Example: {"fileName":"a.png"} becomes
                // {"fileName":"a.png","file_nm":"a.png"}. If the reply is not JSON or lacks
                // fileName, the exception is printed and the unchanged text is dispatched.
                object.put("file_nm", object.getString("fileName"));
                response = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchJsCallback(response);
        }
    }

    /**
     * Dispatch js callback.
     *
     * @param jsonObject the json
     */
    public final void dispatchJsCallback(String jsonObject) {
        // Without a callback name nothing is sent to the page, not even the debug log event.
        if (!TextUtils.isEmpty(callbackName)) {

            // escape values placed inside single-quoted JavaScript string literals
            String escapedType = type == null ? null : type.replace("\\", "\\\\").replace("'", "\\'");
            String escapedJson = jsonObject == null ? null : jsonObject.replace("\\", "\\\\").replace("'", "\\'");
            // Example: callbackName done, type image and result {"a":"it's"} give
            // javascript:done('image', '{"a":"it\'s"}');. A null type or JSON appears as the text
            // null.
            String callback = String.format("javascript:%s('%s', '%s');", callbackName, escapedType, escapedJson);
            logDebug(callback);

            // The debug log event is sent only when a listener exists to receive the URL.
            if (this.callback != null) {
                this.callback.callJsCallback(callback);
                Log.d("UploadJS", callback);

                // This local map shadows the field, so the upload's logParams stay untouched.
                Map<String, String> logParams = new HashMap<String, String>();
                logParams.put("callUrl", callback);
                LogSendManager.sendLog(activity, "_DEBUG_", "업로드콜백호출", "B2B_JAVASCRIPT_CallUploadCallback", logParams);
            }
        }
    }

    /**
     * 사용자가 추가한 세부 파라메터 추출.
     *
     * @return the query params
     */
    public final Map<String, String> getQueryParams() {
        // Builds the forwarded request params from the original uri, not from the file's uri.
        Map<String, String> params = new HashMap<String, String>();
        ArrayList<String> names = new ArrayList<String>(uri.getQueryParameterNames());

        for (String name : names) {
            String value = uri.getQueryParameter(name);
            // Names are matched by prefix and case, so any name beginning with type, fileType or
            // callback (typeX too) is dropped. Example: ?type=image&callback=cb&seq=3 gives
            // {seq=3}. For a repeated name, getQueryParameter returns the first value.
            if (!name.startsWith("type") && !name.startsWith("fileType") && !name.startsWith("callback")) {
                params.put(name, value);
            }
        }

        return params;
    }

    /**
     * Show cancel alert dialog.
     */
    public final void showCancelAlertDialog() {
        // Only informs the user; the button has no listener, so pressing it just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(R.string.tour_popup_canceled_upload);
        builder.setPositiveButton("확인", null);
        builder.show();
    }

    /**
     * 디버그 메세지 출력. 개발서버일 때만 출력한다.
     *
     * @param message the message
     */
    public final void logDebug(String message) {
        if (!DomainAddress.isRealServer()) {
            Log.d("UPLOAD", message);
        }
    }

    /**
     * Sets the progress listener.
     *
     * @param progressListener the new progress listener
     */
    public void setProgressListener(HNProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Upload.
     *
     * @param pathUri the path uri
     * @param baseUrl the base url
     * @param callback the callback
     */
    public void upload(Uri pathUri, String baseUrl, IOnCompleteUploadListener callback) {
        // Stored first so that the success path of every branch reaches it through
        // dispatchJsCallback.
        this.callback = callback;

        Log.d("UPLOAD", "type : " + type);

        AttachFileInfo attachFileInfo = null;
        // Resolving pathUri may throw ToToastException, whose message is shown; nothing is
        // uploaded then.
        try {
            attachFileInfo = new AttachFileInfo(activity, pathUri);
        } catch (ToToastException e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        String filePath = attachFileInfo.getFileAbsolutePath();

        String cookie = new LoginPreference(activity).getCookie();

        // aws_trans must be tested before trans, because it also contains trans.
        if (type.toLowerCase().contains("aws_trans")) {
            AttachFileInfo atInfo = attachFileInfo;
            // 2^30 bytes (1 GiB). The check is >=, so a file of exactly 1073741824 bytes is
            // refused and one of 1073741823 bytes is sent.
            long czSize = 1073741824L;
            File uploadFile = new File(filePath);
            long currentFileSize = uploadFile.length();

            if (currentFileSize >= czSize) {
                Toast.makeText(activity, R.string.toast_cannot_upload_big_file, Toast.LENGTH_SHORT).show();
            } else {
                tourUploadFile = new TourUploadFile(activity, atInfo);
                tourUploadFile.setBaseHost(baseUrl);
                tourUploadFile.setOriginalUri(uri);

                // Pressing cancel pauses the transfer and asks for confirmation. Yes cancels and
                // dismisses the progress dialog; No or backing out of the question resumes the
                // transfer.
                progressDialog = new UploadProgressDialog(activity, new UploadProgressDialog.ProgressListener() {

                    @Override
                    public void onClickCancel() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                                android.R.style.Theme_Holo_Light_Dialog));

                        builder.setMessage(R.string.tour_popup_ask_cancel_upload);

                        builder.setPositiveButton(R.string.tour_popup_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tourUploadFile.cancelUpload();
                                progressDialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.tour_popup_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tourUploadFile.resumeUpload();
                            }
                        });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                tourUploadFile.resumeUpload();
                            }
                        });

                        builder.show();

                        // Pausing runs right after show() returns, so the question is already
                        // visible while the transfer halts.
                        tourUploadFile.pauseUpload();
                    }
                });
                progressDialog.setSize(atInfo.getFileSizeString());
                progressDialog.setDescription("파일전송중");
                progressDialog.show();

                // This listener only moves the dialog's bar; completion arrives through the
                // DialogUploadListener passed to uploadMovie.
                tourUploadFile.setUploadDoneListener(new HNProgressListener() {

                    @Override
                    public void onProgress(long downloadsize, int progress) {
                        progressDialog.progress(progress);
                    }
                });

                // source is read from the original uri, not from pathUri.
                String source = uri.getQueryParameter("source");
                String clientId = new ConfigPreference(activity).getClientId();
                tourUploadFile.uploadMovie(clientId, source, new DialogUploadListener(progressDialog));
            }
        } else if (type.toLowerCase().contains("trans")) {
            long czSize = 1073741824L;
            File uploadFile = new File(filePath);
            long currentFileSize = uploadFile.length();

            if (currentFileSize >= czSize) {
                Toast.makeText(activity, R.string.toast_cannot_upload_big_file, Toast.LENGTH_SHORT).show();
            } else {
                // The module's merged JSON is handed to dispatchJsCallback as is.
                TransFileUploadModule transFileUploadModule = new TransFileUploadModule(activity,
                    new TransFileUploadModule.Callback() {
                    @Override
                    public void onUploadDone(String json) {
                        dispatchJsCallback(json);
                    }
                }, baseUrl, cookie);
                transFileUploadModule.setFileInfo(filePath);
                // The same filtered query params serve the number request and the file upload.
                Map<String, String> upLoadPram = getQueryParams();
                transFileUploadModule.upload(upLoadPram);
            }
        } else if (type.toLowerCase().contains("commonfilev2")) {
            // The test is a case-sensitive suffix match on the path. x.PNG is not treated as an
            // image, while any path ending in the letters png, with or without a dot, is.
            String[] fileTypes = new String[] { "jpg", "jpeg", "gif", "bmp", "png" };
            boolean isImageFile = false;
            for (String fileType : fileTypes) {
                if (filePath.endsWith(fileType)) {
                    isImageFile = true;
                    break;
                }
            }

            if (isImageFile) {
                // Images pass through FileUtil's decoding, orientation and 960 sizing steps and
                // are written to temp.jpg in the cache directory; the upload then sends that copy.
                // An IOException from modifyOrientation keeps the bitmap as it was decoded.
                Bitmap bitmap = FileUtil.decodeSampledBitmapFromResource(filePath, 960);

                try {
                    bitmap = FileUtil.modifyOrientation(bitmap, filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bitmap resizedBitmap = FileUtil.getMaxFixSize960Bitmap(bitmap);

                File cacheDir = activity.getApplicationContext().getCacheDir();
                File tempFile = new File(cacheDir, "temp.jpg");
                // The name is fixed, so each image upload overwrites the previous temp copy.
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                try {
                    tempFile.createNewFile();

                    FileOutputStream fos = new FileOutputStream(tempFile);
                    byte[] bitmapData = FileUtil.getResizeBitmapQuality(resizedBitmap, 400);
                    fos.write(bitmapData);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // From here on, the request and logParams use the temp copy's path instead of the
                // picked file's.
                filePath = tempFile.getAbsolutePath();
            }

            // The spinner is hidden again in executeSuccess or executeFail.
            if (activity instanceof HNProgressListener) {
                ((BaseActivity) activity).showProgress();
            }
            // Uses the listener from setProgressListener, which stays null if that setter was
            // never called.
            apiCallManager.setProgressListener(progressListener);
            apiCallManager.setHostUrl(baseUrl);
            apiCallManager.setCookie(cookie);
            HashMap<String, String> params = new HashMap<String, String>(getQueryParams());
            apiCallManager.reqFileUploadCommonV2(filePath, params, this);

            // A fresh map for each upload; executeFail reads these entries when it sends its
            // warning log.
            logParams = new HashMap<String, String>();
            logParams.put("host", baseUrl + "/Common/FileUploadV2");
            logParams.put("param", params.toString());
            logParams.put("file", filePath);
        } else if (type.toLowerCase().contains("image")) {
            // Same cancel pattern as aws_trans, but pause, resume and cancel act on the API
            // manager's calls. Confirming the cancel also shows the cancelled notice.
            progressDialog = new UploadProgressDialog(activity, new UploadProgressDialog.ProgressListener() {

                @Override
                public void onClickCancel() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                            android.R.style.Theme_Holo_Light_Dialog));

                    builder.setMessage(R.string.tour_popup_ask_cancel_upload);

                    builder.setPositiveButton(R.string.tour_popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            apiCallManager.apiCancelAll();
                            progressDialog.dismiss();
                            showCancelAlertDialog();
                        }
                    });

                    builder.setNegativeButton(R.string.tour_popup_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            apiCallManager.resume();
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            apiCallManager.resume();
                        }
                    });

                    builder.show();

                    apiCallManager.pause();
                }
            });

            progressDialog.setSize(attachFileInfo.getFileSizeString());
            progressDialog.setDescription("파일전송중");
            progressDialog.show();
            // Replaces any listener given through setProgressListener, so progress drives this
            // dialog instead.
            apiCallManager.setProgressListener(new HNProgressListener() {

                @Override
                public void onProgress(long downloadsize, int progress) {
                    progressDialog.progress(progress);
                }
            });
            apiCallManager.setHostUrl(baseUrl);
            apiCallManager.setCookie(cookie);
            HashMap<String, String> imageParam = new HashMap<String, String>(getQueryParams());
            // The result returns to executeSuccess or executeFail, which both dismiss this dialog.
            apiCallManager.reqFileUploadTelerik(filePath, imageParam, this);

            logParams = new HashMap<String, String>();
            logParams.put("host", baseUrl + "/Common/TelerikUpload");
            logParams.put("param", imageParam.toString());
            logParams.put("file", filePath);
        } else if (type.toLowerCase().contains("ftp")) {
            if (activity instanceof HNProgressListener) {
                ((BaseActivity) activity).showProgress();
            }
            apiCallManager.setProgressListener(progressListener);
            // This path ignores baseUrl and uses a fixed host, plus an origin that no other path
            // sets.
            apiCallManager.setHostUrl("http://edumanager.example");
            apiCallManager.setCookie(cookie);
            apiCallManager.setOrigin("portal.example");
            HashMap<String, String> imageParam = new HashMap<String, String>(getQueryParams());
            apiCallManager.reqFileUploadFtp(filePath, imageParam, this);

            logParams = new HashMap<String, String>();
            logParams.put("host", "http://edumanager.example/FTPFileUpload.ashx");
            logParams.put("param", imageParam.toString());
            logParams.put("file", filePath);
        }
    }

    /**
     * <PRE>
     * 보안영상 업로드 완료시 리스너.
     * </PRE>
     */
    public class DialogUploadListener implements TourUploadFile.UploadDoneListener {

        /** The progress dialog. */
        public UploadProgressDialog progressDialog;

        /**
         * Instantiates a new dialog upload listener.
         * 
         * @param customProgressDialog the custom progress dialog
         */
        public DialogUploadListener(UploadProgressDialog customProgressDialog) {
            // Holds the same dialog the aws_trans branch shows, so each callback below can close
            // it.
            this.progressDialog = customProgressDialog;
        }

        @Override
        public void onUploadCancel() {
            // The dialog is not dismissed here, because the Yes button in the cancel prompt
            // already dismisses it; only the reference is cleared.
            showCancelAlertDialog();
            progressDialog = null;
        }

        @Override
        public void onUploadDone(JSONObject jsonResponse) {
            // The null check keeps a completion after a cancel, or a second completion, from
            // dismissing again.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A null result closes the dialog but sends nothing to the page.
            if (jsonResponse != null) {
                logDebug("response : " + jsonResponse.toString());
                logDebug("response file info : " + logParams);

                dispatchJsCallback(jsonResponse.toString());
            }
        }

        @Override
        public void onUploadFail(int code, String resultMessage) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog));
            // CODE_BIG_SIZE gets its own message, and every other code shows the generic upload
            // error; resultMessage is not shown.
            if (code == TourUploadFile.CODE_BIG_SIZE) {
                builder.setMessage(R.string.tour_error_big_file);
            } else {
                builder.setMessage(R.string.tour_error_upload);
            }

            builder.setPositiveButton("확인", null);

            builder.show();
        }
    }
}
