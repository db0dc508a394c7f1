/*
 * Uploads one attachment to the server through one of two call chains that share the HNApiCallMgr
 * singleton. For a video, uploadMovie reserves conversion ids with a POST, uploadThumbnail sends a
 * thumbnail, requestToken gets a client-credentials token, and transcodeMovie sends the video to
 * the transcoding host and returns a merged JSON result. For other files, uploadSingleFile shrinks
 * images into a cache file or size-checks other files before one upload call. uploadState records
 * the current step and the paused flag stops each callback from starting the next step, so
 * resumeUpload can either resume the manager's transfer or re-run the step that was held back.
 */
package kr.co.fensaza.tourmaker.util.fileupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.mlccustom.company.DomainCustom;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.FileUtil;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TourUploadFile {
    private Context context;
    private AttachFileInfo fileInfo;
    private boolean isSangSang;

    private HNProgressListener progressListener;
    private UploadDoneListener doneListener;

    /**
     * Step in progress; null before any upload starts and reset to null once transcodeMovie or
     * uploadSingleFile reports its final callback, so resumeUpload then does nothing.
     */
    private UploadState uploadState;
    /**
     * The three size codes all hold 40, so listeners can only tell the cases apart by the message
     * string passed with them.
     */
    public static int CODE_BIG_SIZE = 40;
    public static int CODE_BIG_DOC_SIZE = 40;
    public static int CODE_BIG_IMAGE_SIZE = 40;
    public static int CODE_ERROR = -1;

    /**
     * Basic credential given to uploadMovie; kept so requestToken can run again later from
     * resumeUpload without the caller.
     */
    private String authorization;
    private String tokenUrl;
    private String transHostUrl;
    private String transcodeUrl;
    private LoginPreference loginPreference;

    /**
     * conversionSeq and movieFileSeq come from the key POST in uploadMovie and fileSeq from the
     * thumbnail upload; all three are copied into the final transcoding result.
     */
    private int conversionSeq, movieFileSeq, fileSeq;
    private String fileGuid;

    /**
     * Id of an earlier transcoded movie; once a token is issued it is deleted, and an empty value
     * skips the delete.
     */
    private String fileId;

    /**
     * Host URLs are fixed here from the change-domain flag and company seq stored in
     * LoginPreference; call configureHosts again to switch them.
     */
    public TourUploadFile(Context context, AttachFileInfo fileInfo, boolean isSangSang) {
        this.context = context;
        this.fileInfo = fileInfo;
        this.isSangSang = isSangSang;
        loginPreference = new LoginPreference(context);

        boolean isChangeDomain = loginPreference.getChangeDomain();
        int companySeq = loginPreference.getCompanySeq();

        configureHosts(isChangeDomain, companySeq);
    }

    /**
     * Stores the progress listener that each upload step hands to HNApiCallMgr when it starts, so
     * it must be set before the upload begins.
     */
    public void setUploadDoneListener(HNProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * When true, each callback records the next step in uploadState but does not start it, leaving
     * that step for resumeUpload.
     */
    private boolean paused = false;

    /**
     * Without a changed domain the fixed SamApi hosts are used; otherwise
     * DomainCustom.valueOf(companySeq) supplies the per-company host, token and transcoding URLs.
     */
    public void configureHosts(boolean isChangeDomain, int companySeq) {
        if (!isChangeDomain) {
            transHostUrl = SamApi.HEAVEN_HOST;
            tokenUrl = SamApi.HEAVEN_GET_TOKEN;
            transcodeUrl = SamApi.HEAVEN_TRANSCODE;
        } else {
            DomainCustom custom = DomainCustom.valueOf(companySeq);
            transHostUrl = custom.getAwsHostUrl();
            tokenUrl = custom.getAwsGetToken();
            transcodeUrl = custom.getAwsTransCodingUrl();
        }
        TourLog.d("trans host url : " + transHostUrl);
        TourLog.d("transcoding url : " + transcodeUrl);
    }

    /**
     * Only the video transfer is paused inside HNApiCallMgr; in other steps the flag alone stops
     * the chain at its next callback.
     */
    public void pauseUpload() {
        if (uploadState == UploadState.TRANS_UPLOAD_MOVIE) {
            HNApiCallMgr.getInstance(context.getApplicationContext()).pause();
        }
        paused = true;
    }

    /**
     * Steps whose callback was held back by the flag (TRANS_GET_SEQ, TRANS_GET_TOKEN) are re-run,
     * while steps that run inside HNApiCallMgr get its resume.
     */
    public void resumeUpload() {
        paused = false;
        if (uploadState == null) return;
        switch (uploadState) {
            case TRANS_GET_SEQ:
                uploadThumbnail();
                break;
            case TRANS_UPLOAD_THUMBNAIL:
                HNApiCallMgr.getInstance(context.getApplicationContext()).resume();
                break;
            // A token that arrives while paused is thrown away, so resuming here asks for a new
            // one.
            case TRANS_GET_TOKEN:
                requestToken();
                break;
            case TRANS_UPLOAD_MOVIE:
                HNApiCallMgr.getInstance(context.getApplicationContext()).resume();
                break;
            case UPLOAD_FILE:
                HNApiCallMgr.getInstance(context.getApplicationContext()).resume();
                break;
            default:
                break;
        }
    }

    /**
     * apiCancelAll acts on the shared manager, so it stops every call it holds, not just this
     * file's; uploadState is left as it was.
     */
    public void cancelUpload() {
        HNApiCallMgr.getInstance(context.getApplicationContext()).apiCancelAll();
        if (doneListener != null) {
            doneListener.onUploadCancel();
        }
    }

    /**
     * First step of the video chain; listener, credential and fileId are stored so later steps and
     * resumeUpload can reuse them.
     */
    public void uploadMovie(String authorization, final String fileId, UploadDoneListener doneListener) {
        uploadState = UploadState.TRANS_GET_SEQ;
        this.authorization = authorization;
        this.doneListener = doneListener;
        this.fileId = fileId;
        String source = isSangSang ? "상상마루" : "COMMON_FILE";

        // 1024 * 1024 * 1024 = 1,073,741,824 bytes; a file of exactly that size is already
        // rejected with CODE_BIG_SIZE, shown as a toast if no listener was given.
        if (fileInfo.getFileSize() >= (1024 * 1024 * 1024)) {
            if (this.doneListener != null) this.doneListener.onUploadFail(CODE_BIG_SIZE, context.getString(R.string.tour_error_big_file));
            else Toast.makeText(context, R.string.tour_error_big_file, Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("source", source);
        param.put("orgFileName", new File(fileInfo.getFileAbsolutePath()).getName());
        // Form-encoded POST of source and original file name; the JSON reply supplies
        // conversion_seq, file_seq and file_guid.
        new TourCall(SamApi.TRANS_FILE_KEY).setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded")
                .setParamMap(param).call(new Callback() {
            @Override
            public void onResponse(Call call, int code, Response response) {
                // Any reply that is not JSON counts as failure and reports the response text plus
                // the HTTP code.
                if (response instanceof JsonResponse) {
                    JsonResponse jsonResponse = (JsonResponse) response;
                    conversionSeq = jsonResponse.getInt("conversion_seq");
                    movieFileSeq = jsonResponse.getInt("file_seq");
                    fileGuid = jsonResponse.getString("file_guid");

                    // If paused, the state stays TRANS_GET_SEQ, so resumeUpload calls
                    // uploadThumbnail.
                    if (!paused) uploadThumbnail();
                } else {
                    if (TourUploadFile.this.doneListener != null)
                        TourUploadFile.this.doneListener.onUploadFail(CODE_ERROR, response.toString() + " : " + code);
                }
            }
        });
    }

    // 썸네일 업로드
    private void uploadThumbnail() {
        uploadState = UploadState.TRANS_UPLOAD_THUMBNAIL;
        // An empty path means there was no thumbnail or writing it failed; the else branch then
        // goes straight to the token step.
        String localThumbnailPath = createThumbnailFile();
        HNApiCallMgr mgr = HNApiCallMgr.getInstance(context.getApplicationContext());
        // The host, cookie and listener are set again on every step because the manager is a
        // shared singleton and transcodeMovie points it at the transcoding host.
        mgr.setHostUrl(SamApi.BASE_HOST);
        mgr.setCookie(new LoginPreference(context).getCookie());
        mgr.setProgressListener(progressListener);
        if (!TextUtils.isEmpty(localThumbnailPath)) {
            final Map logParams = new HashMap<>();
            logParams.put("hashYn", "N");
            mgr.reqFileUploadCommonV2(localThumbnailPath, logParams, new HNCallback() {
                @Override
                public void executeSuccess(HashMap<String, Object> result) {
                    Map logParam = new HashMap<>();
                    logParam.put("host", SamApi.BASE_HOST + "/Common/FileUploadV2");
                    logParam.put("param", logParams.toString());
                    LogSendManager.sendLog(context, "_DEBUG_","파일업로드_성공(영상섬네일)", "SAM_UPLOAD_Transcoding", logParam);
                    try {
                        // The "result" entry is a JSON string whose file_seq is kept as fileSeq;
                        // the state moves to TRANS_GET_TOKEN before the paused check so
                        // resumeUpload picks up there.
                        JSONObject resultJson = new JSONObject(result.get("result").toString());
                        fileSeq = resultJson.getInt("file_seq");
                        uploadState = UploadState.TRANS_GET_TOKEN;
                        if (!paused) requestToken();
                    } catch (JSONException e) {
                        LogSendManager.sendLog(context,"_WARN_", "Parse 오류", "SAM_EXCEPTION_WarnJsonParse", e , result.get("result").toString());
                        e.printStackTrace();
                        doneListener.onUploadFail(CODE_ERROR, result.get("result").toString());
                    }
                }

                @Override
                public void executeFail(HashMap<String, Object> result) {
                    Map logParam = new HashMap<>();
                    logParam.put("host", SamApi.BASE_HOST + "/Common/FileUploadV2");
                    logParam.put("param", logParams.toString());
                    // Prefers the "error" entry and falls back to "exception" through
                    // String.valueOf, so when both are missing the message is the text "null".
                    String errResult = result.get("error") != null ? result.get("error").toString() : String.valueOf(result.get("exception"));
                    logParam.put("ErrorMessage", errResult);
                    LogSendManager.sendLog(context, "_WARN_", "파일업로드_실패(영상섬네일)", "SAM_API_WarnUploadFailed", logParam);
                    if (doneListener != null) doneListener.onUploadFail(CODE_ERROR, errResult);
                }
            });
        } else {
            uploadState = UploadState.TRANS_GET_TOKEN;
            if (!paused) requestToken();
        }
    }

    // 토큰 발급
    private void requestToken() {
        // Client-credentials grant with scope "server", sent with the Basic credential that was
        // passed to uploadMovie.
        uploadState = UploadState.TRANS_GET_TOKEN;
        Map param = new HashMap<>();
        param.put("scope", "server");
        param.put("grant_type", "client_credentials");
        new TourCall(tokenUrl)
                .addHeaderValue("authorization", "Basic " + authorization)
                .addHeaderValue("cache-control", "no-cache")
                .setRequestType("application/x-www-form-urlencoded")
                .setMethod("POST").setParamMap(param).call(new Callback() {
            @Override
            public void onResponse(Call call, int code, Response response) {
                Log.d("TEST", "token api : " + response);
                if (response instanceof JsonResponse) {
                    // If paused, the issued token is dropped and the state stays TRANS_GET_TOKEN.
                    if (!paused) {
                        String token = ((JsonResponse) response).getString("access_token");

                        // The video upload and the delete of the earlier fileId are both started
                        // with the same token and run at the same time.
                        transcodeMovie(token);
                        if (!TextUtils.isEmpty(fileId)) requestDelete(token, fileId);
                    }

                } else {
                    // The toast appears only on non-real servers; the listener is told in every
                    // case.
                    if (SamApi.SERVER_TYPE != SamApi.TYPE_REAL) Toast.makeText(context, "토큰발급실패", Toast.LENGTH_SHORT).show();
                    if (doneListener != null) doneListener.onUploadFail(CODE_ERROR, response.toString());
                }
            }
        });
    }

    /**
     * Stand-alone delete that fetches its own token; it leaves uploadState alone, and a token
     * failure reaches doneListener only if an earlier upload set one.
     */
    public void deleteTranscodingMovie(String authorization, final String fileId) {
        Map param = new HashMap<>();
        param.put("scope", "server");
        param.put("grant_type", "client_credentials");
        new TourCall(tokenUrl)
                .addHeaderValue("authorization", "Basic " + authorization)
                .addHeaderValue("cache-control", "no-cache")
                .setRequestType("application/x-www-form-urlencoded")
                .setMethod("POST").setParamMap(param).call(new Callback() {
            @Override
            public void onResponse(Call call, int code, Response response) {
                if (response instanceof JsonResponse) {
                    String token = ((JsonResponse) response).getString("access_token");
                    if (!TextUtils.isEmpty(fileId)) requestDelete(token, fileId);
                } else {
                    if (SamApi.SERVER_TYPE != SamApi.TYPE_REAL) Toast.makeText(context, "토큰발급실패", Toast.LENGTH_SHORT).show();
                    if (doneListener != null) doneListener.onUploadFail(CODE_ERROR, response.toString());
                }
            }
        });
    }

    /**
     * Sends DELETE to transcodeUrl/fileId with the access token as a bearer header; the reply is
     * only logged, so failures are not reported.
     */
    private void requestDelete(String authorization, String fileId) {
        new TourCall(transcodeUrl + "/" + fileId)
                .addHeaderValue("Authorization", "bearer " + authorization)
                .setMethod("DELETE").call(new Callback() {
            @Override
            public void onResponse(Call call, int i, Response response) {
                TourLog.d( "Delete response : " + response.toString());
            }
        });
    }

    // 영상 업로드
    private void transcodeMovie(String token) {
        uploadState = UploadState.TRANS_UPLOAD_MOVIE;
        Map param = new HashMap<>();
        // The conversion id from uploadMovie is sent as requestSiteCode, linking the transcoding
        // job to that reservation.
        param.put("requestSiteCode", String.valueOf(conversionSeq));

        HNApiCallMgr mgr = HNApiCallMgr.getInstance(context.getApplicationContext());
        mgr.setHostUrl(transcodeUrl);
        mgr.setCookie(new LoginPreference(context).getCookie());
        mgr.setProgressListener(progressListener);

        final Map logParams = new HashMap<>();
        logParams.put("host", transcodeUrl);
        logParams.put("file", fileInfo.getFileAbsolutePath());
        TourLog.d("트랜스코딩 업로드 시작 " + param.toString());

        // The path argument is transcodeUrl with the host prefix removed; for example host "H" and
        // transcodeUrl "H/api/v" give "/api/v".
        mgr.reqFileUploadTranscodingToHeaven(transHostUrl, transcodeUrl.replace(transHostUrl, ""), fileInfo.getFileAbsolutePath(),
                token, param, new HNCallback() {
                    @Override
                    public void executeSuccess(HashMap<String, Object> result) {
                        String result1 = (String) result.get("result");
                        TourLog.d("result : " + result1);

                        Map<String, String> resultParam = new HashMap<>();
                        resultParam.put("result", result1);
                        resultParam.put("conversionSeq", String.valueOf(conversionSeq));
                        LogSendManager.sendLog(context, "_DEBUG_","트랜스업로드_성공", "SAM_UPLOAD_Transcoding", resultParam);
                        try {
                            // The ids from the earlier steps are added to the transcoding reply;
                            // if the reply is not valid JSON, onUploadDone gets null, so listeners
                            // must accept null.
                            JSONObject jsonObject = new JSONObject(result1);
                            jsonObject.put("file_seq", fileSeq);
                            jsonObject.put("movieConversionSeq", conversionSeq);
                            jsonObject.put("movieFileSeq", movieFileSeq);
                            jsonObject.put("movieFileGuid", fileGuid);
                            if(doneListener != null) doneListener.onUploadDone(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(doneListener != null) doneListener.onUploadDone(null);
                        }

                        uploadState = null;
                    }

                    @Override
                    public void executeFail(HashMap<String, Object> result) {
                        // Stays empty when the result holds neither "error" nor "exception".
                        String errResult = "";
                        if (result.containsKey("error")) errResult = result.get("error").toString();
                        else if (result.containsKey("exception")) errResult = result.get("exception").toString();
                        logParams.put("ErrorMessage", errResult);
                        LogSendManager.sendLog(context,"_WARN_", "트랜스업로드_실패", "SAM_API_WarnTransUploadFailed", logParams);
                        if (doneListener != null) doneListener.onUploadFail(CODE_ERROR, errResult);
                        uploadState = null;
                    }
                });
    }

    // 파일 업로드
    public void uploadSingleFile(UploadDoneListener doneListener) {
        // Images are re-encoded before upload; other files are only size-checked and sent as they
        // are.
        uploadState = UploadState.UPLOAD_FILE;
        this.doneListener = doneListener;
        String filePath;
        if (fileInfo.getFileType() == AttachFileInfo.FILETYPE_IMAGE) {
            int MAX_SIZE = 960;
            // Decoded with sampling to about 960, rotated to match the file's orientation (a
            // failure keeps it unrotated), then capped at 960 again.
            Bitmap scaledBitmap = FileUtil.decodeSampledBitmapFromResource(fileInfo.getFile().getAbsolutePath(), MAX_SIZE);
            try {
                scaledBitmap = FileUtil.modifyOrientation(scaledBitmap, fileInfo.getFile().getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            scaledBitmap = FileUtil.getMaxFixSize960Bitmap(scaledBitmap);

            File cacheDir = context.getCacheDir();
            // The JPEG bytes from getResizeBitmapQuality(…, 400) overwrite a fixed cache file,
            // temp.jpg, which is what gets uploaded.
            File tempFile = new File(cacheDir, "temp.jpg");
            try {
                tempFile.createNewFile();
                FileOutputStream writer = new FileOutputStream(tempFile);
                writer.write(FileUtil.getResizeBitmapQuality(scaledBitmap, 400));
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The size limit is checked on the re-encoded file, not the original: more than 400000
            // bytes fails with CODE_BIG_IMAGE_SIZE.
            if (tempFile.length() > 400000) {
                if (this.doneListener != null)
                    this.doneListener.onUploadFail(CODE_BIG_IMAGE_SIZE, context.getString(R.string.tour_error_big_image_file));
                else
                    Toast.makeText(context, R.string.tour_error_big_image_file, Toast.LENGTH_SHORT).show();
                return;
            }
            filePath = tempFile.getAbsolutePath();
        } else if (fileInfo.getFileSize() >= (30 * 1024 * 1024)) {
            if (this.doneListener != null)
                this.doneListener.onUploadFail(CODE_BIG_DOC_SIZE, context.getString(R.string.tour_error_big_document_file));
            else
                Toast.makeText(context, R.string.tour_error_big_document_file, Toast.LENGTH_SHORT).show();
            return;
        } else {
            filePath = fileInfo.getFileAbsolutePath();
        }
        HNApiCallMgr mgr = HNApiCallMgr.getInstance(context.getApplicationContext());
        mgr.setHostUrl(SamApi.BASE_HOST);
        mgr.setCookie(new LoginPreference(context).getCookie());
        mgr.setProgressListener(progressListener);
        Map<String, Object> logParams = new HashMap<>();
        logParams.put("hashYn", "N");
        // Extra upload parameter, added only for isSangSang uploads, holding the path prefix
        // "mall/imagine/".
        if (isSangSang) logParams.put("isSangSang", "mall/imagine/");

        final String host = SamApi.BASE_HOST + "/Common/FileUploadV2";
        // Collects the file path and any error text for the warning log sent on failure.
        final Map logParam = new HashMap<>();
        logParam.put("file", filePath);
        mgr.reqFileUploadCommonV2(filePath, logParams, new HNCallback() {
            @Override
            public void executeSuccess(HashMap<String, Object> result) {
                TourLog.d(result.toString());
                // Without a listener the reply is not parsed or logged, but the state is still
                // cleared below.
                if (TourUploadFile.this.doneListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.get("result").toString());
                        // A "code" of 0 counts as success and passes a freshly parsed copy of the
                        // reply; any other code is a failure carrying the whole reply.
                        if (jsonObject.getInt("code") == 0) {
                            TourUploadFile.this.doneListener.onUploadDone(new JSONObject(result.get("result").toString()));
                        } else {
                            logParam.put("result", jsonObject.toString());
                            logParam.put("errorMessage", jsonObject.toString());
                            LogSendManager.sendLog(context,"_WARN_", "파일업로드_실패", "SAM_API_WarnUploadFailed", logParam);
                            if (SamApi.SERVER_TYPE != SamApi.TYPE_REAL) Toast.makeText(context, "업로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
                            if (TourUploadFile.this.doneListener != null)
                                TourUploadFile.this.doneListener.onUploadFail(CODE_ERROR, jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        LogSendManager.sendLog(context,"_WARN_", "Parse오류", "SAM_EXCEPTION_WarnJsonParse", e, result.get("result").toString());
                        e.printStackTrace();
                        TourUploadFile.this.doneListener.onUploadFail(CODE_ERROR, e.getMessage());
                    }
                }

                uploadState = null;
            }

            @Override
            public void executeFail(HashMap<String, Object> result) {
                // Only the "error" entry is read; without it the message is "errorIsNull".
                String errResult = "errorIsNull";
                if(result.get("error") != null) errResult = result.get("error").toString();
                logParam.put("errorMessage", errResult);
                LogSendManager.sendLog(context,"_WARN_", "파일업로드_실패", "SAM_API_WarnUploadFailed", logParam);
                if (SamApi.SERVER_TYPE != SamApi.TYPE_REAL) Toast.makeText(context, "업로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
                if (TourUploadFile.this.doneListener != null)
                    TourUploadFile.this.doneListener.onUploadFail(CODE_ERROR, errResult);
                uploadState = null;
            }
        });
    }


    /**
     * Overwrites cache file temp.png with the thumbnail and returns its path, or "" when there is
     * no thumbnail or writing fails.
     */
    private String createThumbnailFile() {
        String thumbnailPath = "";
        File cacheDir = context.getCacheDir();
        File tempFile = new File(cacheDir, "temp.png");
        try {
            if (tempFile.exists()) tempFile.delete();

            if (fileInfo.getThumbNail() != null) {
                tempFile.createNewFile();
                FileOutputStream writer = new FileOutputStream(tempFile.getAbsoluteFile());
                // On the real server the bitmap is saved at full size; otherwise it is scaled to
                // 250x250 first. PNG is lossless, so the quality values are ignored.
                if (SamApi.SERVER_TYPE == SamApi.TYPE_REAL) {
                    fileInfo.getThumbNail().compress(Bitmap.CompressFormat.PNG, 80, writer);
                } else {
                    Bitmap.createScaledBitmap(fileInfo.getThumbNail(), 250, 250, true).compress(Bitmap.CompressFormat.PNG, 100, writer);
                }
                writer.close();
                thumbnailPath = tempFile.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            LogSendManager.sendLog(context,"_WARN_", "섬네일저장", "SAM_EXCEPTION_WarnDefaultException", e);
            e.printStackTrace();
        } catch (IOException e) {
            LogSendManager.sendLog(context,"_WARN_", "섬네일저장", "SAM_EXCEPTION_WarnIO", e);
            e.printStackTrace();
        }
        return thumbnailPath;
    }

    /**
     * onUploadCancel comes only from cancelUpload; onUploadDone may receive null after a
     * transcoding reply that fails to parse; onUploadFail carries a CODE_ constant and a message.
     */
    public interface UploadDoneListener {
        void onUploadCancel();
        void onUploadDone(JSONObject result);
        void onUploadFail(int code, String error);
    }
}
