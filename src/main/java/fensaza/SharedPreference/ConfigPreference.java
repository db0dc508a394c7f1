package fensaza.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import fensaza.data.enumdata.ServerDomainType;
import kr.co.CysaZo.SharedPreference.BasePreference;

/**
 * 서버 도메인 / 환경 설정.
 * tourmaker DomainPreference 와 같은 "domain" 파일을 쓴다 (client id, 프로파일링, is_stage).
 */
public class ConfigPreference extends BasePreference {
	private static final String KEY_SERVER_DOMAIN_TYPE = "server_domain_type";
	private static final String KEY_IS_STAGE = "is_stage";					// tourmaker DomainPreference
	private static final String KEY_HTML_VERSION = "html_version";
	private static final String KEY_NEED_PROFILE = "config_need_profile";
	private static final String KEY_NEED_REMOVE_COOKIE = "need_remove_cookie";
	private static final String KEY_PERMISSION_NOTICE = "permission_notice";
	private static final String KEY_POPUP_DISMISS_DATE = "popup_dismiss_date";
	private static final String KEY_CLIENT_ID = "key_credential_base64";
	private static final String KEY_USE_AUTO_LOGIN_COMPANY = "use_auto_login_company";

	public ConfigPreference(Context context) {
		super(context);
	}

	@Override
	public String getPreferenceName() {
		return "domain";
	}

	public ServerDomainType getServerDomainType() {
		return ServerDomainType.valueOf(pref.getInt(KEY_SERVER_DOMAIN_TYPE, ServerDomainType.REAL.getTypeCode()));
	}

	public void saveServerDomainType(ServerDomainType type) {
		Editor editor = pref.edit();
		editor.putInt(KEY_SERVER_DOMAIN_TYPE, type.getTypeCode());
		editor.putBoolean(KEY_IS_STAGE, type != ServerDomainType.REAL);
		editor.commit();
	}

	// 이전 버전의 stage 설정(is_stage)만 있으면 서버 타입으로 옮긴다. 저장된 서버 타입이 있으면 true
	public boolean mergeServerDomainInfo() {
		if (!pref.contains(KEY_SERVER_DOMAIN_TYPE) && pref.getBoolean(KEY_IS_STAGE, false)) {
			saveServerDomainType(ServerDomainType.STAGING);
		}
		return pref.contains(KEY_SERVER_DOMAIN_TYPE);
	}

	public String getCurHtmlVersion() {
		return pref.getString(KEY_HTML_VERSION, "");
	}

	public void saveHtmlVer(String version) {
		Editor editor = pref.edit();
		editor.putString(KEY_HTML_VERSION, version);
		editor.commit();
	}

	public boolean isNeedProfile() {
		return pref.getBoolean(KEY_NEED_PROFILE, false);
	}

	public boolean isNeedRemoveCookie() {
		return pref.getBoolean(KEY_NEED_REMOVE_COOKIE, false);
	}

	public void setRemoveCookie(boolean remove) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_NEED_REMOVE_COOKIE, remove);
		editor.commit();
	}

	public boolean getPermissionNotice() {
		return pref.getBoolean(KEY_PERMISSION_NOTICE, false);
	}

	public void setPermissionNotice(boolean shown) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_PERMISSION_NOTICE, shown);
		editor.commit();
	}

	public void setPopupDismissDateCheck(String date) {
		Editor editor = pref.edit();
		editor.putString(KEY_POPUP_DISMISS_DATE, date);
		editor.commit();
	}

	public String getClientId() {
		return pref.getString(KEY_CLIENT_ID, "");
	}

	public void setClientId(String clientId) {
		Editor editor = pref.edit();
		editor.putString(KEY_CLIENT_ID, clientId);
		editor.commit();
	}

	public boolean isUseAutoLoginCompany() {
		return pref.getBoolean(KEY_USE_AUTO_LOGIN_COMPANY, true);
	}
}
