package kr.co.fensaza.hnmobileframework.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 프레임워크 설정 (SharedPreferences "HNConfig")
 */
public class HNConfigMgr {
    private static final String PREF_NAME = "HNConfig";
    private static final String KEY_DISABLED_DEBUG_LOG = "disabledDebugLog";

    private static HNConfigMgr instance;
    private final SharedPreferences preferences;

    private HNConfigMgr(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized HNConfigMgr getInstance(Context context) {
        if (instance == null) {
            instance = new HNConfigMgr(context);
        }
        return instance;
    }

    /** 로그 전송을 끈 상태인지 (기본값 false: 전송) */
    public boolean loadDisabledDebugLog() {
        return preferences.getBoolean(KEY_DISABLED_DEBUG_LOG, false);
    }
}
