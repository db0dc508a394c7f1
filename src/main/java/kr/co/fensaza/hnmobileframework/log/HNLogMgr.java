/*
 * Collects app log events and hands them to a CloudLogQueue, and keeps the log-server settings and
 * the current user id in SharedPreferences. Most state is static. The Context saved by the
 * constructor is what getServer, getUserId and setRequiredLog use, so an instance must be created
 * through getInstance before those static calls. A log goes from sendLog through LogBuilder, which
 * may include the WebView set just before. It then passes through MapConverter, whose callback
 * adds the converted map to the sender queue. initialize replaces the server settings, persists
 * them and initialises the queue.
 */
package kr.co.fensaza.hnmobileframework.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.config.HNConfigMgr;
import kr.co.fensaza.hnmobileframework.utils.crypto.CryptoUtil;

import org.json.JSONObject;

import unnamed.CloudLogQueue;
import unnamed.LogBuilder;
import unnamed.MapConverter;

public class HNLogMgr {

    private static final String TAG = HNLogMgr.class.getSimpleName();

    private WebView webView;
    private static HNLogMgr instance = null;
    private static HNLogServer server = null;

    public static final String GUEST = "guest";
    /**
     * Cached id. While it holds GUEST, getUserId re-reads the stored id on every call until a real
     * id is found.
     */
    private static String userId = GUEST;

    /**
     * Checked together with the config flag in sendLog; nothing in this class changes it.
     */
    private static boolean logEnabled = true;
    private static Context context;
    private CloudLogQueue sender;
    private MapConverter mapConverter;
    private LogBuilder logBuilder;

    public static final String KEY_DB = "db";
    public static final String KEY_ERROR = "error";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_URL = "url";
    public static final String LEVEL_DEBUG = "_DEBUG_";
    public static final String LEVEL_WARN = "_WARN_";
    public static final String LEVEL_ERROR = "_ERROR_";

    public static boolean isBackground = true;

    /**
     * Returns false when any value is not a String, before the stored settings are touched. A null
     * map passes and clears the required fields in memory only, since saveServer skips that key
     * when it is null. On success the settings, with values rewritten by HNLogServer, are saved.
     */
    public static boolean setRequiredLog(Map<String, Object> requiredLog) {

        if(requiredLog != null) {
            for (Map.Entry<String, Object> entry : requiredLog.entrySet()) {
                if(!(entry.getValue() instanceof String))
                    return false;
            }
        }

        HNLogServer server = getServer();
        boolean result = server.setRequiredLog(requiredLog);
        saveServer(server);
        return result;
    }


    /**
     * Lazily loads the settings from preferences on first use, which needs the static context to
     * be set already.
     */
    public static HNLogServer getServer() {
        if(server == null){
            server = loadServer();
        }

        return server;
    }

    /**
     * Missing keys fall back to false and empty strings. requiredLog is kept as JSON text, parsed
     * by Gson into a HashMap and then passed through HNLogServer.setRequiredLog again.
     */
    private static HNLogServer loadServer(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("HNLogServer", Context.MODE_PRIVATE);
        HNLogServer server = new HNLogServer();
        server.setAWSApplogServer(sharedPreferences.getBoolean("isAWSApplogServer", false));
        server.setUrl(sharedPreferences.getString("url", ""));
        server.setxApiUrl(sharedPreferences.getString("xApiUrl", ""));
        server.setxApiAuthUrl(sharedPreferences.getString("xApiAuthUrl", ""));
        server.setTopic(sharedPreferences.getString("topic", ""));

        String requiredLog = sharedPreferences.getString("requiredLog", "");
        if(!"".equals(requiredLog)){
            Map<String, Object> requiredLogMap = new Gson().fromJson(requiredLog, new HashMap<>().getClass());
            server.setRequiredLog(requiredLogMap);
        }
        return server;
    }

    /**
     * Reloads from preferences whenever the cached id is empty, null or GUEST, and falls back to
     * GUEST when the stored value decrypts to an empty string or null.
     */
    public static String getUserId() {
        if("".equals(userId) || userId == null || GUEST.equals(userId)){
            userId = loadUserId();
            if("".equals(userId) || userId == null){
                userId = GUEST;
            }
        }

        return userId;
    }

    /**
     * Prefers the "encId" entry, decrypted with CryptoUtil.deviceDecrypt; otherwise reads the
     * "userId" entry with CryptoUtil.Decrypt. With neither key present, an empty string is passed
     * to Decrypt.
     */
    private static String loadUserId(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("LogUserInfo", Context.MODE_PRIVATE);
        String retval;

        if(sharedPreferences.contains("encId")){
            retval = sharedPreferences.getString("encId", "");
            return CryptoUtil.deviceDecrypt(context, retval);
        }else{
            retval = sharedPreferences.getString("userId", "");
            return CryptoUtil.Decrypt(context, retval);
        }
    }

    /**
     * Writes every field in a single apply(), which commits asynchronously. requiredLog is saved
     * as JSON text only when it is non-null.
     */
    private static void saveServer(HNLogServer server){
        SharedPreferences.Editor editor = context.getSharedPreferences("HNLogServer", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isAWSApplogServer", server.isAWSApplogServer());
        editor.putString("url", server.getUrl());
        editor.putString("xApiUrl", server.getxApiUrl());
        editor.putString("xApiAuthUrl", server.getxApiAuthUrl());
        editor.putString("topic", server.getTopic());

        Map<String, Object> requiredLog = server.getRequiredLog();
        if(requiredLog != null){
            String requiredLogString = new JSONObject(requiredLog).toString();
            editor.putString("requiredLog", requiredLogString);
        }

        editor.apply();
    }

    /**
     * Removes the "userId" entry and stores the id under "encId", so loadUserId takes the encId
     * branch from then on.
     */
    private static void saveUserId(String userId){
        SharedPreferences.Editor editor = context.getSharedPreferences("LogUserInfo", Context.MODE_PRIVATE).edit();
        editor.remove("userId");
        editor.putString("encId", CryptoUtil.deviceEncrypt(context, userId));
        editor.apply();
    }

    /**
     * Builds a new instance when none exists or when the static context is null. Otherwise the
     * existing instance, with its first context, is returned and the argument is ignored.
     */
    public static HNLogMgr getInstance(Context context) {
        if(instance == null || HNLogMgr.context == null){
            instance = new HNLogMgr(context);
        }

        return instance;
    }

    /**
     * Every construction overwrites the static context and makes a new queue, converter and
     * builder bound to it.
     */
    public HNLogMgr(Context context){
        HNLogMgr.context = context;

        sender = new CloudLogQueue(context, 3000);
        mapConverter = new MapConverter();
        logBuilder = new LogBuilder(context);
    }

    /**
     * A null or empty id becomes GUEST, and the result is always saved encrypted, so GUEST itself
     * is persisted too.
     */
    public static void setUserId(String id) {

        if("".equals(id) || id == null){
            userId = GUEST;
        }else{
            userId = id;
        }

        saveUserId(userId);
    }


    /**
     * 로그 서버 정보 셋팅
     * @param server 서버 정보
     */
    public void initialize(HNLogServer server) {
        // The given settings replace the cached ones at once and are persisted before the queue is
        // initialised.
        HNLogMgr.server = server;
        saveServer(server);
        sender.init();
    }


    /**
     * Only logs an error when no context is set. Any exception thrown inside is caught and printed
     * rather than passed to the caller.
     */
    public void sendLog(String type, String action, String msg, Map data){
       try { if(context != null) {

            Map<String, Object> logData = logBuilder.buildLog(type, action, msg, data, webView);

            // The WebView is used by this one log only. Clearing it here means each setWebView
            // applies to the next sendLog alone.
            webView = null;


            // The log is built before this check, so even a disabled log consumes the WebView.
            if (HNConfigMgr.getInstance(context).loadDisabledDebugLog() || !logEnabled) {
                return;
            }


            // Converted maps reach the sender's queue only through this callback; a failed
            // conversion is printed and dropped.
            HNMapConvertCallBack callBack = new HNMapConvertCallBack() {
                @Override
                public void onConvertComplete(Map map) {
                    getSender().addLog(map);
                }

                @Override
                public void onConvertFail(Exception e) {
                    e.printStackTrace();
                }
            };

            mapConverter.convert(logData, callBack);
        }else{
           Log.e(TAG, "context is Null");
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private CloudLogQueue getSender(){
        return this.sender;
    }

    /**
     * Attaches a WebView that the next sendLog includes and then clears.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
