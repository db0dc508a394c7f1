/*
 * Describes one HTTP request: URL, method, headers, request and response content types, an
 * optional dialog, and parameters given as JSON text, a map, a raw string or an object. call()
 * checks the URL and hands the instance to a CallTask on the thread pool, which reads these
 * getters from its worker thread; cancel stops that task. Parameters are serialized on demand, as
 * a JSON body by getParamJsonString or as URL-encoded pairs by getParamMapString, and the two
 * methods give the parameter fields different precedence. Timeout and cookies are kept in
 * HttpActionInfo.
 */
package kr.co.fensaza.network;

import android.Manifest;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.Size;
import androidx.annotation.StringDef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Call extends HttpActionInfo {
    /**
     * Content types accepted by setRequestType; CallTask sends a form body for REQUESTTYPE_WWWFORM
     * or a null type, and a JSON body for any other value.
     */
    public static final String REQUESTTYPE_JSON = "application/json";
    public static final String REQUESTTYPE_WWWFORM = "application/x-www-form-urlencoded";

    public String url;
    public Map<String, String> headers = new HashMap<>();
    /**
     * CallTask compares this with "GET" and "POST" by exact, case-sensitive equality.
     */
    public String method = "GET";
    public String responseType = REQUESTTYPE_JSON;
    public String requestType = REQUESTTYPE_JSON;
    public String paramJson;
    public Map<String, String> paramMap;
    public String paramString;
    public Object paramObject;
    public Dialog dialog;
    public CallTask task = null;

    public Call(@Size(min = 1) String url) {
        this.url = url;
    }

    public Call addHeaderValue(@NonNull String key, @NonNull String value){
        this.headers.put(key, value);
        return this;
    }


    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public boolean call(Callback callback) {
        // A missing or non-http URL returns false and the callback is never invoked; "https"
        // passes because it starts with "http".
        if (TextUtils.isEmpty(url) || !url.startsWith("http"))
            return false;
        this.task = new CallTask(this, callback);
        // The thread pool executor lets several calls run in parallel instead of queueing on
        // AsyncTask's serial executor.
        this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    public void cancel() {
        if (this.task != null) {
            // true allows interrupting the worker thread; clearing the reference lets a later
            // call() start a fresh task.
            this.task.cancel(true);
            this.task = null;
        }
    }

    public String getResponseType() {
        return responseType;
    }

    public int getTimeout(){
        return super.getTimeoutTime();
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Nullable
    public String getParamJsonString() {
        // Precedence is paramJson, then paramMap, then paramObject, else the empty string, so the
        // JSON body returned here is never null.
        String json = null;
        if (this.paramJson != null) {
            json = this.paramJson;
        } else if (this.paramMap != null) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json = jsonObject.toString();
        } else if (this.paramObject != null) {
            Gson gson = new Gson();
            json = gson.toJson(this.paramObject);
        } else {
            json = "";
        }
        return json;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    /**
     * Precedence differs from getParamJsonString: paramMap first, then paramObject or paramJson,
     * then paramString. Example: map {a="1 2", b=null} gives "a=1+2&b=", since empty or null
     * values are written as a bare "=", in the map's iteration order. No leading "?" is added.
     */
    public String getParamMapString() {
        StringBuilder sbParams = new StringBuilder();
        String key;
        String value;
        String json;
        boolean isFirst = true;
        if (this.paramMap != null) {
            for (Map.Entry<String, String> entry : this.paramMap.entrySet()) {
                if (isFirst)
                    isFirst = false;
                else
                    sbParams.append("&");

                try {
                    value = entry.getValue();
                    sbParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    sbParams.append("=");
                    if (!TextUtils.isEmpty(value)) {
                        sbParams.append(URLEncoder.encode(value, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    FirebaseCrashlytics.getInstance().log("key:"+entry.getKey()+", map:"+paramMap.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // A null key makes URLEncoder throw; it is logged to Crashlytics and the entry
                    // is left as written so far, possibly a bare "&".
                    FirebaseCrashlytics.getInstance().log("key:"+entry.getKey()+", map:"+paramMap.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        } else if (this.paramJson != null || this.paramObject != null) {
            json = this.paramJson;
            // paramObject overrides paramJson here, while getParamJsonString prefers paramJson.
            if (this.paramObject != null) {
                Gson gson = new Gson();
                json = gson.toJson(this.paramObject);
            }
            try {
                JSONObject jsonParam = new JSONObject(json);
                Iterator<String> iterator = jsonParam.keys();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    if (isFirst)
                        isFirst = false;
                    else
                        sbParams.append("&");
                    try {
                        sbParams.append(URLEncoder.encode(key, "UTF-8"));
                        sbParams.append("=");
                        // Values go through toString, so nested objects are sent as encoded JSON
                        // text: {"o":{"x":2}} gives "o=%7B%22x%22%3A2%7D".
                        sbParams.append(URLEncoder.encode(jsonParam.get(key).toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        FirebaseCrashlytics.getInstance().log("key:"+key+", json:"+json);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // JSON that cannot be parsed is logged and produces an empty parameter string.
                e.printStackTrace();
            }
        } else if (this.paramString != null) {
            sbParams.append(this.paramString);
        }

        return sbParams.toString();
    }

    public String getRequestType() {
        return requestType;
    }

    public String getUrl() {
        return url;
    }

    public Call setCookies(String cookie) {
        super.saveCookies(cookie);
        return this;
    }

    public Call setDialog(Dialog dialog) {
        this.dialog = dialog;
        return this;
    }

    public Call setMethod(String method) {
        this.method = method;
        return this;
    }

    public Call setParamJson(String paramJson) {
        this.paramJson = paramJson;
        return this;
    }

    public Call setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
        return this;
    }

    /**
     * Stores the Gson text in paramJson rather than paramObject, so a later setParamJson replaces
     * it and it is serialized like any JSON string.
     */
    public Call setParamObject(@NonNull Object object) {
        Gson gson = new Gson();
        this.paramJson = gson.toJson(object);
        return this;
    }

    public Call setParamString(String paramString) {
        this.paramString = paramString;
        return this;
    }

    public Call setRequestType(@RequestType String requestType) {
        this.requestType = requestType;
        return this;
    }

    public Call setResponseType(String responseType) {
        this.responseType = responseType;
        return this;
    }

    /**
     * The range annotation is a lint check only; values outside 1000 to 30000 are still stored.
     */
    public Call setTimeout(@IntRange(from = 1000, to = 30000) int timeout)
    {
        super.setTimeoutTime(timeout);
        return this;
    }

    /**
     * Source-retained StringDef that lets lint restrict setRequestType arguments to the two
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({REQUESTTYPE_JSON, REQUESTTYPE_WWWFORM})
    public @interface RequestType {
    }
}
