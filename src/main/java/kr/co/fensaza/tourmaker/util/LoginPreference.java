package kr.co.fensaza.tourmaker.util;

import android.content.Context;

/**
 * 앱의 로그인 정보(kr.co.fensaza.mlccustom.pref.LoginPreference, "Login")를 TourMaker 에서 읽는다.
 */
public class LoginPreference {
    public kr.co.fensaza.mlccustom.pref.LoginPreference loginPreference;

    public LoginPreference(Context context) {
        loginPreference = new kr.co.fensaza.mlccustom.pref.LoginPreference(context);
    }

    public String getCookies() {
        return loginPreference.getCookie();
    }

    public String getUserId() {
        return loginPreference.getUserId();
    }

    public int getCompanySeq() {
        return loginPreference.getCompanySeq();
    }
}
