/*
 * Reads and writes server-environment flags and a stored credential in a private SharedPreferences
 * file named "domain". Keys that were never set read back as false or an empty default.
 */
package kr.co.fensaza.tourmaker.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 인증정보 및 도메인설정 Preference 관리클래스
 */

public class DomainPreference {

    public SharedPreferences preferences;

    public DomainPreference(Context context) {
        preferences = context.getSharedPreferences("domain", Context.MODE_PRIVATE);
    }

    /**
     * login 인증을 위한 Base64 인코딩 값
     */
    public String getClientId() {
        return preferences.getString("key_credential_base64", "");
    }

    public boolean getIsStage() {
        return preferences.getBoolean("is_stage", false);
    }

    public boolean getIsStage156() {
        return preferences.getBoolean("is_stage_156", false);
    }

    public boolean isNeedProfile() {
        return preferences.getBoolean("config_need_profile", false);
    }

    public boolean saveStateType(boolean isStage, boolean isStage156) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_stage", isStage);
        editor.putBoolean("is_stage_156", isStage156);
        // Both flags are written in one synchronous commit, and the returned boolean says whether
        // the write reached storage.
        return editor.commit();
    }
}
