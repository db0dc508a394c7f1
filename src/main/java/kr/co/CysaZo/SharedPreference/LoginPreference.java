/*
 * Reads and writes login and app settings in the "Login" preferences file: user id, password,
 * company seq, login flags, cookie, mobile landing info, update flag, biometric and device-check
 * switches, and a JSON map of privacy agreements. Getters return a fixed default when a key is
 * absent. Setters write through an Editor: most return commit's result, some drop it, and
 * setPrivateInfoAgree uses apply. The password passes through CryptoManager.Encrypt on every write
 * and Decrypt on read, using the context kept here.
 */
package kr.co.CysaZo.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import kr.co.CysaZo.Crypto.CryptoManager;

import org.json.JSONObject;

@Deprecated

public class LoginPreference extends BasePreference {

	/**
	 * Kept for the CryptoManager calls, which the base constructor does not need.
	 */
	public Context context;
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_PASSWORD = "pwd";
	private static final String KEY_LAST_INSTALL_DATE = "last_install_date";
	private static final String KEY_LOGIN_COOKIE = "cookies";
	private static final String KEY_COMPANY_SEQ = "company_seq";
	private static final String KEY_AUTO_LOGIN = "auto_login";
	private static final String KEY_SAVE_ID = "save_id";
	private static final String KEY_APP_UPDATE = "app_update";
	private static final String KEY_USE_DATAFREE = "use_data_free";
	private static final String KEY_USE_DATAFREE_TRANS = "use_data_free_trans";
	private static final String KEY_MOBILE_LANDING_USE = "mobile_landing_use";
	private static final String KEY_MOBILE_LANDING_URL = "mobile_landing_url";
	private static final String KEY_MOBILE_LANDING_STARTDATE = "mobile_landing_startdate";
	private static final String KEY_MOBILE_LANDING_ENDDATE = "mobile_landing_enddate";
	private static final String KEY_USE_BIOMETRIC = "use_biometric";
	private static final String KEY_USE_CHECK_AUTH_DEVICE = "use_check_auth_device";
	private static final String KEY_PRIVATE_INFO_AGREE = "private_info_agree";
	
	public LoginPreference(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public String getPreferenceName() {
		return "Login";
	}
	
	public String getMobileLandingUrl() {
		return pref.getString(KEY_MOBILE_LANDING_URL, "");
	}
	
	public String getMobileLandingStartDate() {
		return pref.getString(KEY_MOBILE_LANDING_STARTDATE, "");
	}
	
	public String getMobileLandingEndDate() {
		return pref.getString(KEY_MOBILE_LANDING_ENDDATE, "");
	}
	
	public boolean getMobileLandingUse() {
		// Only the exact string "Y" counts as on; a missing key reads as "N".
		return "Y".equals(pref.getString(KEY_MOBILE_LANDING_USE, "N")) ? true : false;
	}
	
	public String getCookie() {
		return pref.getString(KEY_LOGIN_COOKIE, "");
	}
	
	public String getUserId() {
		return pref.getString(KEY_USER_ID, "");
	}
	
	/**
	 * With no saved password, the empty default string is what gets passed to Decrypt.
	 */
	public String getPassword() {
		return CryptoManager.Decrypt(context, pref.getString(KEY_PASSWORD, ""));
	}
	
	/**
	 * Auto login and save id both default to true until written.
	 */
	public boolean isAutoLogin() {
		return pref.getBoolean(KEY_AUTO_LOGIN, true);
	}
	
	public boolean isSaveId() {
		return pref.getBoolean(KEY_SAVE_ID, true);
	}
	
	public String getLastInstallDate() {
		return pref.getString(KEY_LAST_INSTALL_DATE, "");
	}
	
	public int getCompanySeq() {
		return pref.getInt(KEY_COMPANY_SEQ, 0);
	}
	
	public boolean isUseDataFree() {
		return pref.getBoolean(KEY_USE_DATAFREE, false);
	}

	public boolean getChangeDomain() {
		return pref.getBoolean(KEY_USE_DATAFREE_TRANS, false);
	}
	
	/**
	 * setAppUpdate writes "ready" and resetAppUpdate writes "complete"; any other value, including
	 * an absent key, reads as false.
	 */
	public boolean getAppUpdate() {
		return "ready".equals(pref.getString(KEY_APP_UPDATE, ""));
	}
	
	public boolean setAppUpdate() {
		Editor editor = pref.edit();
		editor.putString(KEY_APP_UPDATE, "ready");
		return editor.commit();
	}
	
	public boolean resetAppUpdate() {
		Editor editor = pref.edit();
		editor.putString(KEY_APP_UPDATE, "complete");
		return editor.commit();
	}

	public boolean isUseBiometric() {
		return pref.getBoolean(KEY_USE_BIOMETRIC, false);
	}

	public void setUseBiometric(boolean usingBiometric) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_USE_BIOMETRIC, usingBiometric);
		editor.commit();
	}	

	/**
	 * Stores the device-check flag that getUseCheckAuthDevice reads and that PlayerStw consults
	 * before handling player URLs; commit's result is dropped.
	 */
	public void setCheckAuthDevice(boolean usingBiometric) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_USE_CHECK_AUTH_DEVICE, usingBiometric);
		editor.commit();
	}
	
	public boolean getUseCheckAuthDevice() {
		return pref.getBoolean(KEY_USE_CHECK_AUTH_DEVICE, false);
	}
	
	
	public boolean saveCookie(String cookie) {
		Editor editor = pref.edit();
		editor.putString(KEY_LOGIN_COOKIE, cookie);
		return editor.commit();
	}

	public boolean setMobileLandingInfo(String use, String url, String startDate, String endDate) {
		Editor editor = pref.edit();
		editor.putString(KEY_MOBILE_LANDING_USE, use);
		editor.putString(KEY_MOBILE_LANDING_URL, url);
		editor.putString(KEY_MOBILE_LANDING_STARTDATE, startDate);
		editor.putString(KEY_MOBILE_LANDING_ENDDATE, endDate);
		return editor.commit();
	}
	
	/**
	 * All five login fields go in one commit so they change together, and the password is
	 * encrypted before it is stored.
	 */
	public boolean setLoginInfo(String userId, int companySeq, String password, boolean autoLogin, boolean saveId) {
		Editor editor = pref.edit();
		editor.putString(KEY_USER_ID, userId);
		editor.putInt(KEY_COMPANY_SEQ, companySeq);
		editor.putString(KEY_PASSWORD, CryptoManager.Encrypt(context, password));
		editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
		editor.putBoolean(KEY_SAVE_ID, saveId);
		return editor.commit();
	}
	
	public boolean setPassword(String password) {
		Editor editor = pref.edit();
		editor.putString(KEY_PASSWORD, CryptoManager.Encrypt(context, password));
		return editor.commit();
	}
	
	/**
	 * Turning auto login on also turns save id on; turning it off leaves save id unchanged.
	 */
	public boolean setAutoLogin(boolean autoLogin) {
		Editor editor = pref.edit();
		if (autoLogin) editor.putBoolean(KEY_SAVE_ID, autoLogin);
		editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
		return editor.commit();
	}
	
	public void setLastInstallDate(String date) {
		Editor editor = pref.edit();
		editor.putString(KEY_LAST_INSTALL_DATE, date);
		editor.commit();
	}
	
	public boolean setUseDataFree(boolean useDataFree) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_USE_DATAFREE, useDataFree);
		return editor.commit();
	}

	public boolean setChangeTransDomain(boolean changeTransDomain) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_USE_DATAFREE_TRANS, changeTransDomain);
		return editor.commit();
	}

	/**
	 * Agreements are one JSON object string keyed by lowercased title, updated by read, put,
	 * write: setPrivateInfoAgree("Camera", true) on an empty store saves {"camera":true}. A null
	 * title or unparsable stored JSON is printed and nothing is saved.
	 */
	public void setPrivateInfoAgree(String title, boolean isAgree) {
		try {
			title = title.toLowerCase();
			String jsonString = pref.getString(KEY_PRIVATE_INFO_AGREE, "");

			JSONObject jsonObject;
			if (TextUtils.isEmpty(jsonString)) {
				jsonObject =  new JSONObject();
			} else {
				jsonObject =  new JSONObject(jsonString);
			}

			jsonObject.put(title, isAgree);
			Editor editor = pref.edit();
			editor.putString(KEY_PRIVATE_INFO_AGREE, jsonObject.toString());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lowercases the title as the setter does, so lookups ignore case; an empty store, a missing
	 * key or a parse error gives false.
	 */
	public boolean isPrivateInfoAgree(String title) {
		boolean isAgree = false;
		try {
			title = title.toLowerCase();
			String jsonString = pref.getString(KEY_PRIVATE_INFO_AGREE, "");
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject jsonObject =  new JSONObject(jsonString);
				if (jsonObject.has(title.toLowerCase())) {
					isAgree = jsonObject.getBoolean(title.toLowerCase());
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		return isAgree;
	}

	public void setHideMemoryCheck(boolean isHide) {
		Editor editor = pref.edit();
		editor.putBoolean("hide_memory_check", isHide);
		editor.commit();
	}
}
