/*
 * Sends HTTP requests through a Volley queue and multipart file uploads through
 * HNMultipartUrlConnection, and reports every outcome to an HNCallback. Public entry points either
 * build a GET or POST string request, or fill a header map with the stored cookie and origin and
 * hand a file path to uploadMultipart. reqTestCall goes through requestJson and sendStringRequest;
 * requestUrl goes through sendRequest. Each path first asks the shared HNNetworkStatusMonitor for
 * status and fails at once with an error map when it reports DISCONNECT. The host URL, cookie and
 * origin are plain fields read at call time, so they must be set before the calls that use them.
 */
package kr.co.fensaza.hnmobileframework.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class HNApiCallMgr {

    private final static String clientID = "apiclient-" + System.currentTimeMillis();
    private Context context;
    private String hostUrl = "";
    private String cookie = "";
    private String origin = "";
    /**
     * Set true by every upload entry point before uploadMultipart runs, and handed to the
     * connection through setOrigin; nothing in this class sets it back to false.
     */
    private boolean uploading = false;

    private HNProgressListener progressListener;
    private static HNApiCallMgr instance;
    private RequestQueue requestQueue;
    /**
     * Replaced by each uploadMultipart call, so pause, resume and apiCancelAll reach only the
     * latest upload.
     */
    private HNMultipartUrlConnection multipartConnection;
    private HNNetworkStatusMonitor networkMonitor;

    /**
     * Creates a fresh Volley queue for the given context and attaches the process-wide
     * HNNetworkStatusMonitor, which this class uses only for its status query.
     */
    public HNApiCallMgr(Context context){
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        networkMonitor = HNNetworkStatusMonitor.getInstance(context);
    }

    /**
     * Lazily creates one shared instance; the context passed on the first call is the one kept,
     * and later contexts are ignored.
     */
    public static HNApiCallMgr getInstance(Context context){
        if(instance == null){
            instance = new HNApiCallMgr(context);
        }

        return instance;
    }

    private String getHostUrl(){
        return hostUrl;
    }

    /**
     * Sends a GET carrying the stored cookie. buildUrl appends the method string as a path
     * segment, so with hostUrl H and data {a=1} the URL becomes H/test/echo/get?a=1.
     */
    public void reqTestCall(Map<String, Object> data, HNCallback callback){
        Map<String, String> header = new HashMap<String, String>();
        header.put("Cookie", cookie);

        requestJson(getHostUrl(), "/test/echo/", "get", header, data, callback);
    }

    /**
     * Requests the URL as given. It uses GET when method equals "get" in any case and POST
     * otherwise.
     */
    public void requestUrl(String url, String method, Map<String, Object> data, HNCallback callback){
        sendRequest(url, method, new HashMap(), data, callback);
    }

    /**
     * Cancels every queued or in-flight Volley request tagged "API_TAG", which both request
     * builders set. Also cancels the current multipart connection if one exists.
     */
    public void apiCancelAll() {
        Log.d("DEMO","HNApiCallMgr apiCancelAll");
        requestQueue.cancelAll("API_TAG");
        if(multipartConnection != null){
            multipartConnection.cancel(true);
        }
    }

    /**
     * Joins entries into key=value pairs in the map's iteration order; for example {a=1, b=x}
     * gives "a=1&b=x". The flag turns on after the first pair, so '&' goes before each later pair.
     * Values go in through toString() with no escaping, so a null value throws
     * NullPointerException. A null or empty map yields an empty string.
     */
    private String buildQueryString(Map<String, Object> data){
        StringBuffer queryString = new StringBuffer();
        boolean isInput = false;

        if(data != null){
            for(String key : data.keySet()){

                String temp = data.get(key).toString();

                if(isInput){
                    queryString.append("&");
                }

                queryString.append(key).append("=").append(temp);

                if(data.size() >= 2 && !isInput) {
                    isInput = true;
                }
            }
        }

        return queryString.toString();
    }

    /**
     * Concatenates host, path and method with no separators added, so the path must carry its own
     * slashes. '?' and the query are appended only when the query is non-empty.
     */
    private String buildUrl(String hostUrl, String url, String method, String paramStr){
        if(paramStr.isEmpty()){
            return hostUrl + url + method;
        }else{
            return hostUrl + url + method + "?" + paramStr;
        }
    }

    /**
     * Fails synchronously on the caller's thread with {"error": "Network Not Connected"}, and no
     * request is queued.
     */
    private void notifyNetworkUnavailable(HNCallback callback){
        Log.d("API_TAG", "Network Not Connected");
        HashMap<String, Object> errorMap = new HashMap<String, Object>();
        errorMap.put("error", "Network Not Connected");
        callback.executeFail(errorMap);
    }

    /**
     * Sends data as a query string even for POST, and getHeaders returns the given header map as
     * it is. Success hands back {"result": raw body} and failure {"error": VolleyError text};
     * Volley delivers both on the main thread.
     */
    private void sendStringRequest(String hostUrl, String url, String method, final String contentType, final Map<String, String> headers, boolean isTag, Map<String, Object> data,final HNCallback callback ){

        if(networkMonitor.getNetworkStatus() == HNNetworkStatusMonitor.DISCONNECT){
            notifyNetworkUnavailable(callback);
            return;
        }

        String paramStr = buildQueryString(data);
        String apiUrl = buildUrl(hostUrl, url, method, paramStr);

        String httpMethod = "get";
        if(!method.equalsIgnoreCase(httpMethod)){
            httpMethod = "post";
        }

        StringRequest request =  new StringRequest(
             httpMethod.equalsIgnoreCase("get") ? Request.Method.GET : Request.Method.POST
           , apiUrl
           , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("DEBUG", "onResponse: " + response);
                    HashMap<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("result", response);
                    callback.executeSuccess(dataMap);
                }
            }
           , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("DEBUG", "onErrorResponse: " + error.toString());
                    Log.d("DEBUG", "ErrorMessage: " + error.getMessage());

                    HashMap<String, Object> errorMap = new HashMap<String, Object>();
                    errorMap.put("error", error.toString());
                    callback.executeFail(errorMap);
                }
            }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }
            };

        // The tag is what lets apiCancelAll find and cancel this request.
        request.setTag("API_TAG");

        requestQueue.add(request);
    }

    private void requestJson(String hostUrl, String url, String method, final Map<String, String> headers, Map<String, Object> data, final HNCallback callback){
        sendStringRequest(hostUrl, url, method, "application/json", headers, true, data, callback);
    }

    /**
     * Starts an upload of the file at filePath once the network check passes. It configures a new
     * connection with the caller's headers, extra form data, the rename flag and the stored
     * progress listener, then runs it with the literal "multipartFile" and the path.
     */
    private void uploadMultipart(String hostUrl, String url, String filePath, final Map<String, String> headers, final Map<String, ?> data, boolean isChangeFileName, final HNCallback callback){
        if(networkMonitor.getNetworkStatus() == HNNetworkStatusMonitor.DISCONNECT) {
            notifyNetworkUnavailable(callback);
            return;
        }

        // Inserts a slash only when neither side has one: host H with "up" gives H/up, while H
        // with "/up" is simply concatenated.
        if(!hostUrl.endsWith("/") && !url.startsWith("/")){
            url = hostUrl + "/" + url;
        }else{
            url = hostUrl + url;
        }

        // The listener is read here, so setProgressListener must be called before the upload
        // starts to take effect.
        multipartConnection = new HNMultipartUrlConnection(context, callback, progressListener);
        multipartConnection.setUrl(url);
        multipartConnection.setOrigin(uploading);
        multipartConnection.setHeader(headers);
        multipartConnection.setChangeFilename(isChangeFileName);
        multipartConnection.setParam(data);
        multipartConnection.execute("multipartFile", filePath);
    }

    /**
     * Treats url as complete rather than joining it to hostUrl. The query string goes after '&'
     * when url already has a '?', and after '?' otherwise; for example "P?x=1" with {a=2} becomes
     * "P?x=1&a=2".
     */
    private void sendRequest(String url, String method, final Map<String, String> headers, Map<String, Object> data, final HNCallback callback ){


        if(networkMonitor.getNetworkStatus() == HNNetworkStatusMonitor.DISCONNECT){
            notifyNetworkUnavailable(callback);
            return;
        }

        String httpMethod = "get";
        if(!method.equalsIgnoreCase(httpMethod)){
            httpMethod = "post";
        }

        String paramStr = buildQueryString(data);
        String apiUrl = paramStr.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + paramStr;

        StringRequest request =  new StringRequest(
            httpMethod.equalsIgnoreCase("get") ? Request.Method.GET : Request.Method.POST
            , apiUrl
            , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUG", "onResponse: " + response);
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("result", response);
                callback.executeSuccess(dataMap);
            }
        }
            , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("DEBUG", "onErrorResponse: " + error.toString());
                Log.d("DEBUG", "ErrorMessage: " + error.getMessage());
                // 연결 실패나 타임아웃이면 응답이 없다
                if (error.networkResponse != null) {
                    Log.d("DEBUG", "Error statusCode: " + error.networkResponse.statusCode);
                }

                HashMap<String, Object> errorMap = new HashMap<String, Object>();
                errorMap.put("error", error.toString());
                callback.executeFail(errorMap);
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        request.setTag("API_TAG");

        requestQueue.add(request);
    }

    /**
     * Takes effect only for uploads started after this call, since uploadMultipart reads the field
     * when it builds the connection.
     */
    public void setProgressListener(HNProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Forwards to the latest upload connection and does nothing when no upload has been started.
     */
    public void pause() {
        if(multipartConnection !=  null) {
            multipartConnection.pause();
        }
    }

    public void resume() {
        if(multipartConnection !=  null) {
            multipartConnection.resume();
        }
    }

    /**
     * The url argument is the local file path handed to uploadMultipart. The upload targets
     * hostUrl plus "/FTPFileUpload.ashx", with the stored cookie and origin as headers.
     */
    public void reqFileUploadFtp(String url, Map<String, ?> data, HNCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        headers.put("Origin", origin);
        uploading = true;
        uploadMultipart(getHostUrl(),"/FTPFileUpload.ashx", url, headers, data, false, callback);
    }

    /**
     * Same header set as the other cookie-and-origin uploads, posted to the "/up/upload" path on
     * hostUrl.
     */
    public void reqFileUpload(String url, Map<String, Object> data, HNCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        headers.put("Origin", origin);
        uploading = true;
        uploadMultipart(getHostUrl(),"/up/upload", url, headers, data, false, callback);
    }


    /**
     * Same header set, posted to "/Common/FileUploadV2" on hostUrl.
     */
    public void reqFileUploadCommonV2(String url, Map<String, ?> data, HNCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        headers.put("Origin", origin);
        uploading = true;
        uploadMultipart(getHostUrl(),"/Common/FileUploadV2", url, headers, data, false, callback);
    }

    /**
     * Same header set, posted to "/Common/TelerikUpload" on hostUrl.
     */
    public void reqFileUploadTelerik(String url, Map<String, ?> data, HNCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        headers.put("Origin", origin);
        uploading = true;
        uploadMultipart(getHostUrl(),"/Common/TelerikUpload", url, headers, data, false, callback);
    }

    /**
     * Puts path into the endpoint's query and uses "Community" when it is null or empty, so a null
     * path gives "/Common/MobileUpload?path=Community". This is the only upload that sets the
     * rename flag to true.
     */
    public void reqFileUploadGallery(String path, String url, Map<String, Object> data, HNCallback callback) {
        String uploadPath = "/Common/MobileUpload?path=" + (TextUtils.isEmpty(path) ? "Community" : path);
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        headers.put("Origin", origin);
        uploading = true;
        uploadMultipart(getHostUrl(), uploadPath, url, headers, data, true, callback);
    }

    /**
     * Uses the caller's host and path, with a bearer token as the only header, instead of the
     * stored host, cookie and origin.
     */
    public void reqFileUploadTranscodingToHeaven(String hostUrl, String url, String filePath, String token, Map<String, Object> data, HNCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "bearer " + token);

        uploading = true;
        uploadMultipart(hostUrl, url, filePath, headers, data, false, callback);
    }

    /**
     * Sends to a fixed host rather than hostUrl, still with the stored cookie and origin.
     */
    public void reqFileUploadTranscodingToHyosung(String filePath, Map<String, Object> data, HNCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        headers.put("Origin", origin);

        uploading = true;
        uploadMultipart("https://transupload.example","/partner/fileupload.php", filePath, headers, data, false, callback);
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * hostUrl starts empty, so until this is set, paths built by the request and upload methods
     * are joined to an empty host.
     */
    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }
}
