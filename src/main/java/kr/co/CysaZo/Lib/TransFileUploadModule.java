/*
 * Uploads one file in two requests: a form POST to the base URL's TransactUploadNumber path that
 * returns conversion_seq, then a multipart upload of the file to a fixed host that carries the
 * caller's params plus that number as syncno. upload stores the params, and its reply handler
 * records conversion_seq and the raw reply before it calls startFileUpload, so startFileUpload
 * relies on both being set. FileAction reports back through onResponse. A non-empty result list
 * with a callback present merges the stored first reply with the params and passes it to
 * Callback.onUploadDone. A missing callback or an empty list sends a warning log built from
 * logParams, and a null list does neither.
 */
package kr.co.CysaZo.Lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import fensaza.log.LogSendManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TransFileUploadModule implements ListCallback {

    public Context context;
    public Callback callback;
    public String baseUrl;
    public String cookie;
    /**
     * Set by setFileInfo and read only inside startFileUpload, after the first request succeeds.
     */
    public String filePath;
    public int conversionSeq;
    /**
     * The params given to upload; startFileUpload reads them again and onResponse reads them a
     * third time.
     */
    public Map<String, String> params;
    /**
     * Raw text of the TransactUploadNumber reply; onResponse parses it again as the base of the
     * JSON that goes to the callback.
     */
    public String response;
    public ProgressDialog progressDialog;
    /**
     * Gets host, param and file in startFileUpload and errorMessage in onResponse, and is sent
     * only with the failure warning.
     */
    public Map<String, String> logParams = new HashMap<String, String>();
    /**
     * Instantiates a new transfile upload module.
     * 
     * @param context the context
     * @param callback the callback
     * @param baseUrl the base url
     * @param cookie the cookie
     */
    public TransFileUploadModule(Context context, Callback callback, String baseUrl, String cookie) {
        this.context = context;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.cookie = cookie;
    }

    /**
     * Sets the file info.
     * 
     * @param filePath the file path
     * @return the trans file upload module
     */
    public TransFileUploadModule setFileInfo(String filePath) {
        // Must be called before upload, because the file path is only read once the first request
        // has answered.
        this.filePath = filePath;
        return this;
    }

    /**
     * Upload.
     * 
     * @param params the params
     */
    public void upload(Map<String, String> params) {
        this.params = params;
        // The first step sends the same params form-encoded; the reply's conversion_seq ties this
        // step to the later file upload.
        new Call(baseUrl + "/Common/TransactUploadNumber").setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded").setParamMap(params).setCookies(cookie)
                .call(new kr.co.fensaza.network.Callback() {

                    @Override
                    public void onResponse(Call call, int code, Response response) {
                        // Any reply that is not a JsonResponse, including null, ends the flow with
                        // a toast showing the HTTP code, and the file is never sent.
                        if (response != null && response instanceof JsonResponse) {
                            JsonResponse jsonResponse = (JsonResponse) response;
                            conversionSeq = jsonResponse.getInt("conversion_seq");

                            TransFileUploadModule.this.response = response.toString();

                            startFileUpload();
                        } else
                            Toast.makeText(context, "network error : " + code, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @SuppressWarnings("deprecation")
    public final void startFileUpload() {
        // The dialog is only configured here; it is handed to FileAction below rather than shown
        // directly.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_Dialog));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("파일 업로드");
        progressDialog.setMessage("파일 전송중");


        Map<String, String> logParamsFile = new HashMap<String, String>();
        String host = "https://transupload.example/partner/fileupload.php";
        FileInfo fileInfo = new FileInfo(filePath, host);
        Set<String> keySet;
        // Each caller param goes into the multipart request and into the copy that is logged; a
        // null map just skips this.
        if(params != null) {
            keySet = params.keySet();
            for(String key : keySet) {
                fileInfo.addParam(key, params.get(key));
                logParamsFile.put(key, params.get(key));
            }
        }
        // syncno carries conversion_seq from the first request and is added after the caller's
        // params, so in the log copy it replaces any caller key with the same name.
        fileInfo.addParam("syncno", String.valueOf(this.conversionSeq));
        logParamsFile.put("syncno", String.valueOf(this.conversionSeq));
        fileInfo.setFileKey("file");
        // The part is always declared as video/mp4, whatever the file is.
        fileInfo.setRawParam("Content-Type: video/mp4");

        logParams.put("host", host);
        logParams.put("param", logParamsFile.toString());
        logParams.put("file", filePath);

        // The result list comes back to this object's onResponse.
        new FileAction(FileAction.ACTION_UPLOAD).setProgressDialog(progressDialog).setCookie(cookie).addFileList(fileInfo).execute(this);
    }

    @Override
    public void onResponse(FileAction action, java.util.List<Response> list) {
        // Stored before the branch so it is already in logParams whenever the warning log is sent.
        if(list != null) {
            logParams.put("errorMessage", list.toString());
        }

        if (callback != null && list != null && !list.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Starts from the TransactUploadNumber reply, not the upload result, and overlays
                // each caller param. Example: a reply of {"conversion_seq":12} with params {a=1}
                // gives {"conversion_seq":12,"a":"1"}. If parsing fails, the empty object above is
                // passed on, so the callback still fires, with {}.
                jsonObject = new JSONObject(response);
                Set<String> keySet = params.keySet();
                for(String key : keySet) {
                    jsonObject.put(key, params.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onUploadDone(jsonObject.toString());
        } else {
            if(list != null) {
                LogSendManager.sendLog(context, "_WARN_", "트랜스업로드_실패", "B2B_API_WarnTransUploadFailed", null, list, logParams);
            }
        }
    }

    /**
     * The Interface Callback.
     */
    public interface Callback {
        
        /**
         * On upload done.
         * 
         * @param json the json
         */
        void onUploadDone(String json);
    }
}
