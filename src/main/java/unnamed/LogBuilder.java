package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.log.HNLogMgr;

/**
 * HNLogMgr 로그 한 건을 만든다 (필수 로그 값 + 사용자 + 기기 정보 + 내용)
 */
public class LogBuilder {
    private final Context context;

    public LogBuilder(Context context) {
        this.context = context;
    }

    public Map<String, Object> buildLog(String type, String action, String msg, Map data, WebView webView) {
        Map<String, Object> log = new LinkedHashMap<>();
        Map requiredLog = HNLogMgr.getServer().getRequiredLog();
        if (requiredLog != null) {
            for (Object key : requiredLog.keySet()) log.put(String.valueOf(key), requiredLog.get(key));
        }
        log.put("level", type);
        log.put("action", action);
        log.put("message", msg);
        log.put("userId", HNLogMgr.getUserId());
        log.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        log.put("os", "Android");
        log.put("osVersion", Build.VERSION.RELEASE);
        log.put("model", Build.MODEL);
        log.put("packageName", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            log.put("appVersion", info.versionName);
        } catch (Exception e) {
            log.put("appVersion", "");
        }
        log.put("background", HNLogMgr.isBackground);
        if (webView != null) {
            try {
                log.put("webUrl", webView.getUrl());
            } catch (RuntimeException e) {
                // WebView 는 UI 스레드에서만 읽을 수 있다
            }
        }
        if (data != null) log.put("data", data);
        return log;
    }
}
