/*
 * Builds log events and sends them through HNLogMgr, first stripping control, quote and colon
 * characters from map values and rewriting slashes, hyphens and braces. The overloads that take a
 * request or response put url, param and response entries into LogUtil's shared required-parameter
 * map, pass that map to HNLogMgr.setRequiredLog, send the event, then remove those three entries
 * so the next event starts without them. The exception overloads turn network failures into an
 * ordinary log event and record other exceptions with Firebase Crashlytics. logEvent must be
 * non-null wherever it is tested with contains.
 */
package fensaza.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fensaza.domain.DomainAddress;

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
     * Returns a new map with each value passed through escapeValue. A null input yields an empty
     * map, and the argument itself is left unchanged.
     */
    public static Map<String, String> escapeMapValues(Map<String, String> map) {
        Map<String, String> content = new HashMap<>();
        if (map == null) return content;

        for (String key : map.keySet()) {
            String value = map.get(key);
            content.put(key, escapeValue(value));
        }
        return content;
    }

    public static String escapeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // replaceAll takes a regex, so the braces are escaped. "\b" is a Java backspace
            // character here, not a word boundary. Example: "a/b-c:{x}" becomes "a^b^c[x]". A
            // second pass over escaped text changes nothing.
            value = value.replaceAll("\b", "")
                    .replaceAll("\f", "")
                    .replaceAll("\n", "")
                    .replaceAll("\r", "")
                    .replaceAll("\"", "")
                    .replaceAll("'", "")
                    .replaceAll("\t", "")
                    .replaceAll("/", "^")
                    .replaceAll("-", "^")
                    .replaceAll(":", "")
                    .replaceAll("\\{", "[")
                    .replaceAll("\\}", "]");
        }
        // Null and empty input are returned as given.
        return value;
    }

    /**
     * logMap must be non-null and mutable, because the "error" key is written into it directly.
     */
    public static void sendErrorLog(Context context, String logGroup, String logSubGroup, String logEvent, Exception e, Call call, Response resultMsg, Map<String, String> logMap) {
        String message = "null";
        // With no exception the entry is the literal "null". getMessage may itself return null,
        // and that null is what gets stored.
        if (e != null) {
            message = e.getMessage();
        }
        logMap.put("error", message);

        sendLog(context, logGroup, logSubGroup, logEvent, call, resultMsg, escapeMapValues(logMap));
    }

    public static void sendLog(Context context, String logGroup, String logSubGroup, String logEvent, Call call, Response resultMsg, Map<String, String> logMap) {
        // Without a call no url or param entries are added, but the removals at the end still run.
        if(call != null) {
            LogUtil.addRequiredParam("url", call.getUrl());

            // For PROGRESS events the "d" parameter is URL-decoded and escaped. If decoding fails,
            // param stays empty and the full parameter string is used instead.
            if(logEvent.contains("PROGRESS")){
                Map<String, String> map = call.getParamMap();
                String param = "";
                if (map != null && !map.isEmpty())
                {
                    String encodedValue = map.get("d");
                    try {
                        param = URLDecoder.decode(encodedValue, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(param))
                {
                    param = escapeValue(param);
                    LogUtil.addRequiredParam("param", param);
                } else {
                    LogUtil.addRequiredParam("param", call.getParamMapString());
                }
            } else {
                LogUtil.addRequiredParam("param", call.getParamMapString());
            }
        }
        // For a JsonResponse the data goes to addRequiredParam unchanged. Any other response is
        // stored as its escaped string form, and a null resultMsg becomes "null".
        if(resultMsg != null && resultMsg instanceof JsonResponse) {
            LogUtil.addRequiredParam("response", ((JsonResponse)resultMsg).getData());
        } else {
            LogUtil.addRequiredParam("response", escapeValue(String.valueOf(resultMsg)));
        }

        // Debug output is written only when DomainAddress reports that this is not the real
        // server.
        if(!DomainAddress.isRealServer()) {
            Log.d("logutil", "param : " + LogUtil.getRequiredParam(context));
            Log.d("logutil", "logMap : " + escapeMapValues(logMap));
        }

        // getRequiredParam merges the persisted basic log data into the shared map before it is
        // handed to HNLogMgr.
        HNLogMgr.setRequiredLog(LogUtil.getRequiredParam(context));
        HNLogMgr logManager = HNLogMgr.getInstance(context);
        logManager.sendLog(logGroup, logSubGroup, logEvent, escapeMapValues(logMap));

        // Removing these per-request entries keeps them out of later events. Basic parameters stay
        // in the map.
        LogUtil.removeRequiredParam("url");
        LogUtil.removeRequiredParam("param");
        LogUtil.removeRequiredParam("response");
    }


    public static void sendSimpleLog(Context context, String logGroup, String logSubGroup, String logEvent) {
        HNLogMgr logManager = HNLogMgr.getInstance(context);
        logManager.sendLog(logGroup, logSubGroup, logEvent, null);
    }


    /**
     * Stores each response under "res0", "res1" and so on in one JSONObject. resultMsg must be
     * non-null. Unlike the single-response overload, there is no PROGRESS decoding here.
     */
    public static void sendLog(Context context, String logGroup, String logSubGroup, String logEvent, Call call, List<Response> resultMsg, Map<String, String> logMap) {
        if(call != null) {
            LogUtil.addRequiredParam("url", call.getUrl());
            LogUtil.addRequiredParam("param", call.getParamMapString());
        }
        JSONObject data = new JSONObject();
        for(int i = 0; i < resultMsg.size(); i++) {
            Response response = resultMsg.get(i);

            if(response!= null && response instanceof JsonResponse) {

                try {
                    data.put("res"+i, ((JsonResponse)response).getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    data.put("res"+i, escapeValue(String.valueOf(response)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }


        // The JSONObject passes through LogUtil.jsonToMap and is stored as that map's toString.
        LogUtil.addRequiredParam("response", data);

        HNLogMgr.setRequiredLog(LogUtil.getRequiredParam(context));
        HNLogMgr logManager = HNLogMgr.getInstance(context);
        logManager.sendLog(logGroup, logSubGroup, logEvent, escapeMapValues(logMap));

        LogUtil.removeRequiredParam("url");
        LogUtil.removeRequiredParam("param");
        LogUtil.removeRequiredParam("response");
    }

    /**
     * Escapes logMap's values in place, so it must be non-null and mutable. The keys are copied to
     * a list before the loop, and the map is escaped once more into a copy before sending.
     */
    public static void sendLog(Context context, String logGroup, String logSubGroup, String logEvent, Map<String, String> logMap) {
        List<String> keys = new ArrayList<String>(logMap.keySet());
        for(String key : keys){
            logMap.put(key, escapeValue(logMap.get(key)));
        }

        HNLogMgr logManager = HNLogMgr.getInstance(context);
        logManager.sendLog(logGroup, logSubGroup, logEvent, escapeMapValues(logMap));
    }

    /**
     * Records only the exception with Crashlytics; nothing goes to HNLogMgr.
     */
    public static void sendLog(Context context, String logGroup, String logSubGroup, String logEvent, Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
    /**
     * msg is logged as a breadcrumb before the exception is recorded, so it appears alongside that
     * report.
     */
    public static void sendLog(Context context, String logGroup, String logSubGroup, String logEvent, Exception e, String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Each Object value is turned into text with String.valueOf, so a null value becomes "null".
     * An Exception goes on to the map overload, while any other Throwable is recorded with the map
     * as a breadcrumb.
     */
    public static void sendLog(Context context, String logGroup, String logSubGroup, String logEvent, Throwable e, HashMap<String, Object> data) {
        Map<String, String> logMap = new HashMap<String, String>();
        if (data != null) {
            for (String key : data.keySet()) logMap.put(key, String.valueOf(data.get(key)));
        }
        if (e instanceof Exception) {
            sendLog(context, logGroup, logSubGroup, logEvent, (Exception) e, logMap);
        } else {
            FirebaseCrashlytics.getInstance().log(logMap.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void sendLog(Context context, String logGroup, String logSubGroup, String logEvent, Exception e, Map<String, String> logMap) {
        if(logMap == null) {
            // A null map is replaced with an empty one so that escapeMapValues and toString below
            // have something to work on.
            logMap = new HashMap<String, String>();
        }


        // ConnectException and NoRouteToHostException are subclasses of SocketException, so the
        // last check would also catch them.
        if(e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof NoRouteToHostException
                || e instanceof SocketException ) {
            // The event is renamed B2B_CONNECT_FAIL unless it contains PROGRESS. The sub-group
            // gets a "_" suffix, so "A" becomes "A_".
            if(!logEvent.contains("PROGRESS")) {
                logEvent = "B2B_CONNECT_FAIL";
            }

            sendLog(context, logGroup, logSubGroup + "_", logEvent, escapeMapValues(logMap));
        } else {
            // Exceptions that are not network failures go only to Crashlytics, with the map as a
            // breadcrumb.
            FirebaseCrashlytics.getInstance().log(logMap.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
