/*
 * Sends app logs either through HNLogMgr or to Firebase Crashlytics. The call-based sendLog
 * overloads put url, param and response into LogUtil's static requiredParams, call HNLogMgr, and
 * then remove those three keys. That means concurrent sends would share one map. Exception
 * overloads report to Crashlytics, except that a network exception passed with a map becomes an
 * HNLogMgr log under a connection-failure event. sanitize is applied to logged text first.
 */
package kr.co.fensaza.tourmaker.log;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.log.HNLogMgr;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogSendManager {


    /**
     * Removes backspace, form feed, newline, carriage return and tab, then turns each slash into ^
     * and each double quote into *; for example, a"b/c followed by a newline becomes a*b^c. None
     * of these characters is special in a regex, so each matches literally.
     */
    public static String sanitize(String str) {
        str = str.replaceAll("\b", "");
        str = str.replaceAll("\f", "");
        str = str.replaceAll("\n", "");
        str = str.replaceAll("\r", "");
        str = str.replaceAll("\t", "");
        str = str.replaceAll("/", "^");
        str = str.replaceAll("\"", "*");
        return str;
    }

    public static void sendLog(Context context, String level, String category, String event, Call call, Response response, Map<String, String> otherMap) {
        if (call != null) {
            LogUtil.addRequiredParam("url", call.getUrl());
            // For PROGRESS events the logged param is the URL-decoded value of the d parameter;
            // with no d, or when decoding fails, the whole parameter map string is used.
            if (event.contains("PROGRESS")) {
                String data = "";
                Map<String,String> paramMap = call.getParamMap();
                if (paramMap != null && !paramMap.isEmpty()) {
                    data = TextUtils.isEmpty(paramMap.get("d")) ? "" : paramMap.get("d");
                    try {
                        // UTF-8 is a charset Java always provides, so the catch is not expected to
                        // run; if it did, data is emptied and the fallback below applies.
                        data = URLDecoder.decode(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        data = "";
                        e.printStackTrace();
                    }
                }

                if(!TextUtils.isEmpty(data)){
                    // Decoded text may hold newlines, slashes or quotes, so it is sanitized before
                    // being stored.
                    LogUtil.addRequiredParam("param", sanitize(data));
                }else {
                    LogUtil.addRequiredParam("param", call.getParamMapString());
                }
            }else {
                LogUtil.addRequiredParam("param", call.getParamMapString());
            }
        }

        // A JSON reply is logged by its data object, which addRequiredParam turns into a map
        // string; anything else, null included, becomes its sanitized String.valueOf text, so null
        // is logged as null.
        if (response != null && response instanceof JsonResponse) {
            LogUtil.addRequiredParam("response", ((JsonResponse) response).getData());
        } else {
            LogUtil.addRequiredParam("response", sanitize(String.valueOf(response)));
        }

        HNLogMgr.getInstance(context).sendLog(level, category, event, otherMap);

        // The three keys are removed right after the send so they do not carry over into later
        // sends that use the same static map.
        LogUtil.removeRequiredParam("url");
        LogUtil.removeRequiredParam("param");
        LogUtil.removeRequiredParam("response");
    }

    /**
     * 간편하게 로그 보내기
     */
    public static void sendSimpleLog(Context context, String level, String category, String event) {
        // Sends no call data and leaves LogUtil's required params untouched.
        HNLogMgr.getInstance(context).sendLog(level, category, event, null);
    }

    /**
     * Logs several replies of one call as a single JSON object keyed res0, res1 and so on in list
     * order, so a list of a JSON reply and a null gives res0 with the data and res1 as null. The
     * list must not be null, and params are never decoded here.
     */
    public static void sendLog(Context context, String level, String category, String event, Call call, List<Response> response, Map<String, String> otherMap) {
        if (call != null) {
            LogUtil.addRequiredParam("url", call.getUrl());
            LogUtil.addRequiredParam("param", call.getParamMapString());
        }
        JSONObject jsonData = new JSONObject();
        for (int i = 0; i < response.size(); i++) {
            Response res = response.get(i);
            if (res != null && res instanceof JsonResponse) {
                try {
                    jsonData.put("res" + i, ((JsonResponse) res).getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonData.put("res" + i, sanitize(String.valueOf(res)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // addRequiredParam flattens this JSONObject into a map string.
        LogUtil.addRequiredParam("response", jsonData);
        HNLogMgr.getInstance(context).sendLog(level, category, event, otherMap);

        LogUtil.removeRequiredParam("url");
        LogUtil.removeRequiredParam("param");
        LogUtil.removeRequiredParam("response");
    }

    /**
     * Sanitizes every value of otherMap in place, so the caller's map is changed; it loops over a
     * copy of the key set while writing values back, and otherMap must not be null.
     */
    public static void sendLog(Context context, String level, String category, String event, Map<String, String> otherMap) {
        for (String key : new ArrayList<>(otherMap.keySet())) {
            otherMap.put(key, sanitize(otherMap.get(key)));
        }
        HNLogMgr.getInstance(context).sendLog(level, category, event, otherMap);
    }


    /**
     * Only the exception reaches Crashlytics in this overload.
     */
    public static void sendLog(Context context, String level, String category, String event, Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void sendLog(Context context, String level, String category, String event, Exception e, String data) {
        // The data text is logged to Crashlytics before the exception is recorded, so it appears
        // with that report.
        FirebaseCrashlytics.getInstance().log(data);
        FirebaseCrashlytics.getInstance().recordException(e);

    }

    public static void sendLog(Context context, String level, String category, String event, Exception e, Map<String, String> otherMap) {
        // A null map is replaced with an empty one so both branches below can use it.
        if (otherMap == null) {
            otherMap = new HashMap<>();
        }

        if (e instanceof ConnectException ||
                e instanceof SocketTimeoutException ||
                e instanceof UnknownHostException ||
                e instanceof NoRouteToHostException ||
                e instanceof SocketException) {

            // A PROGRESS event keeps its name and any other becomes CONNECT_FAIL; the category
            // gets a trailing underscore, so Upload is sent as Upload_, and the map overload
            // sanitizes the values.
            if(!event.contains("PROGRESS")){
                event = HNLogWarn.CONNECT_FAIL;
            }

            sendLog(context, level, category + "_", event, otherMap);
        } else {

            // Other exceptions go to Crashlytics with the map's text logged first.
            FirebaseCrashlytics.getInstance().log(otherMap.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
