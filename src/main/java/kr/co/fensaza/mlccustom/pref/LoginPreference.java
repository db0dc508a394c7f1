/*
 * Stores login state in the "Login" preference file through typed getters and setters, including
 * credentials, company sequence, auto-login flags, lock counters, landing info and consent flags.
 * Credentials are written only in encrypted form under enc_id and enc_pwd, and the readers fall
 * back to older keys when those are absent. Every call reads or writes pref directly with no
 * cached copy. Most setters commit synchronously, and several return the commit result.
 * setPrivateInfoAgree writes with apply instead.
 */
package kr.co.fensaza.mlccustom.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

import kr.co.fensaza.hnmobileframework.utils.crypto.CryptoUtil;
import kr.co.fensaza.hnmobileframework.utils.crypto.StoreUtil;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class LoginPreference extends BasePreference {
    /**
     * Kept because the CryptoUtil and StoreUtil helpers need a Context on every encrypt or decrypt
     * call.
     */
    public Context context;

    public LoginPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getPreferenceName() {
        return "Login";
    }

    public String getUserId() {
        String id = "";

        // Priority is enc_id (deviceDecrypt), then enid (Decrypt), then plain user_id, and the
        // result is "" when none exists. After setLoginInfo only enc_id remains, so the first
        // branch applies.
        if (pref.contains("enc_id")) {
            id = CryptoUtil.deviceDecrypt(context, pref.getString("enc_id", ""));
        } else if (pref.contains("enid")) {
            id = CryptoUtil.Decrypt(context, pref.getString("enid", ""));
        } else {
            id = pref.getString("user_id", "");
        }

        return id;
    }

    public int getCompanySeq() {
        return pref.getInt("company_seq", 0);
    }

    public boolean setCompanySeq(int companySeq) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("company_seq", companySeq);
        return editor.commit();
    }

    public String getRuleId() {
        return pref.getString("user_rule_id", "");
    }

    /**
     * Defaults to true when never stored, so a fresh install reports auto-login as on. isSaveId
     * behaves the same way.
     */
    public boolean isAutoLogin() {
        return pref.getBoolean("auto_login", true);
    }

    public void setAutoLoginValue(String date) {

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("auto_login_value", date);
        editor.commit();
    }

    public String getAutoLoginNewValue() {
        // Both auto-login value getters return "19000101" until their setter has stored something.
        return pref.getString("auto_login_new_value", "19000101");
    }

    public void setAutoLoginNewValue(String date) {

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("auto_login_new_value", date);
        editor.commit();
    }

    public String getAutoLoginValue() {
        return pref.getString("auto_login_value", "19000101");
    }

    public boolean isSaveId() {
        return pref.getBoolean("save_id", true);
    }

    public String getPassword() {
        String pwd = "";

        // Unlike getUserId, there is no plain-text fallback: when enc_pwd is absent, the value
        // under "pwd", or "" if that key is also missing, is passed to Decrypt.
        if (pref.contains("enc_pwd")) {
            pwd = CryptoUtil.deviceDecrypt(context, pref.getString("enc_pwd", ""));
        } else {
            pwd = CryptoUtil.Decrypt(context, pref.getString("pwd", ""));
        }

        return pwd;
    }

    public String getCookie() {
        return pref.getString("cookies", "");
    }

    public String getDeviceGuid() {
        // The first call creates an uppercase random UUID and commits it, then reads it back.
        // Later calls return the same value until the preference file is cleared.
        if(!pref.contains("device_guid")) {
            String guid = UUID.randomUUID().toString().toUpperCase();

            SharedPreferences.Editor ed = pref.edit();
            ed.putString("device_guid", guid);
            ed.commit();
        }

        return pref.getString("device_guid", "");
    }

    public boolean getChangeDomain() {
        // Reads the same change_trans_domain key that setChangeTransDomain writes, with false when
        // unset.
        return pref.getBoolean("change_trans_domain", false);
    }

    public boolean setChangeTransDomain(boolean changeDomain) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("change_trans_domain", changeDomain);
        return ed.commit();
    }

    public String getLastInstallDate() {
        return pref.getString("last_install_date", "");
    }

    public void setLastInstallDate(String lastInstallDate) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("last_install_date", lastInstallDate);
        ed.commit();
    }

    public void setCheckAuthDevice(boolean useCheckAuthDevice) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_check_auth_device", useCheckAuthDevice);
        editor.commit();
    }

    public boolean getUseCheckAuthDevice() {
        return pref.getBoolean("use_check_auth_device", false);
    }

    public int getLoginTryCount() {
        return pref.getInt("login_try_count", 0);
    }

    public void setLoginTryCount(int tryCount) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("login_try_count", tryCount);
        ed.commit();
    }

    public long getLastLoginLockTime() {
        return pref.getLong("last_login_lock_time", 0);
    }

    public void setLastLoginLockTime(long lastLockTime) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong("last_login_lock_time", lastLockTime);
        ed.commit();
    }

    public String getApiServerDate() {
        return pref.getString("api_server_date", "19000101");
    }

    public void setApiServerDate(String apiServerDate) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("api_server_date", apiServerDate);
        editor.commit();
    }

    public boolean setUseDataFree(boolean useDataFree) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_data_free", useDataFree);
        return editor.commit();
    }

    public boolean isUseDataFree() {
        return pref.getBoolean("use_data_free", false);
    }

    public void setUseBiometric(boolean useBiometric) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("use_biometric", useBiometric);
        ed.commit();
    }

    public boolean isUseBiometric() {
        return pref.getBoolean("use_biometric", false);
    }

    public boolean saveCookie(String strCookie) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("cookies", strCookie);

        return editor.commit();
    }

    public boolean setAutoLogin(boolean autoLogin) {

        SharedPreferences.Editor editor = pref.edit();
        // Turning auto-login on also forces save_id to true, while turning it off leaves save_id
        // untouched. Both values go out in one commit.
        if(autoLogin) editor.putBoolean("save_id", true);
        editor.putBoolean("auto_login", autoLogin);

        return editor.commit();
    }

    public boolean setLoginInfo(String userId, int companySeq, String password, boolean autoLogin, boolean saveId) {
        SharedPreferences.Editor editor = pref.edit();

        // Removing the legacy enid and user_id keys in the same edit makes later getUserId calls
        // take the enc_id branch. All of these changes are committed together, so they land as a
        // whole or not at all.
        editor.remove("user_id");
        editor.remove("enid");
        editor.putString("enc_id", CryptoUtil.deviceEncrypt(context, userId));
        editor.putInt("company_seq", companySeq);

        // The plain-key "pwd" entry is dropped so that getPassword reads only the freshly
        // encrypted enc_pwd.
        editor.remove("pwd");
        editor.putString("enc_pwd", CryptoUtil.deviceEncrypt(context, password));

        editor.putBoolean("auto_login", autoLogin);
        editor.putBoolean("save_id", saveId);

        return editor.commit();
    }

    public void setRuleId(String ruleId) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_rule_id", ruleId);
        editor.commit();
    }

    public boolean setAppUpdate() {
        SharedPreferences.Editor editor = pref.edit();

        // app_update acts as a two-state flag: "ready" here and "complete" in resetAppUpdate.
        editor.putString("app_update", "ready");

        return editor.commit();
    }

    public boolean resetAppUpdate() {
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("app_update", "complete");

        return editor.commit();
    }

    public boolean getAppUpdate() {
        // True only for exactly "ready", so an unset key or "complete" both yield false.
        return "ready".equals(pref.getString("app_update", ""));
    }

    public boolean setMobileLandingInfo(String use, String url, String startDate, String endDate) {
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("mobile_landing_use", use);
        editor.putString("mobile_landing_url", url);
        editor.putString("mobile_landing_startdate", startDate);
        editor.putString("mobile_landing_enddate", endDate);

        return editor.commit();
    }

    public boolean getMobileLandingUse() {
        // True only when the stored value is exactly "Y", and the default "N" gives false.
        return "Y".equals(pref.getString("mobile_landing_use", "N"));
    }

    public String getMobileLandingUrl() {
        return pref.getString("mobile_landing_url", "");
    }

    public String getMobileLandingStartDate() {
        return pref.getString("mobile_landing_startdate", "");
    }

    public String getMobileLandingEndDate() {
        return pref.getString("mobile_landing_enddate", "");
    }

    public void setGoogleApiKey(String key) {
        SharedPreferences.Editor editor = pref.edit();

        // Below KITKAT nothing is put, yet commit still runs, so any earlier enc_google value
        // stays as it was.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            editor.putString("enc_google", StoreUtil.getInstance(context).encrypt(key));
        }

        editor.commit();
    }

    public String getGoogleApiKey() {
        String googleApiKey = pref.getString("enc_google", "");

        // Returns "" right away when nothing is stored, which skips the StoreUtil call.
        if("".equals(googleApiKey) )
            return googleApiKey;

        // Below KITKAT the stored string is returned as-is, matching the setter, which writes
        // nothing on those versions.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            googleApiKey = StoreUtil.getInstance(context).decrypt(googleApiKey);
        }

        return googleApiKey;
    }

    public void setGateLogoUrl(String logoUrl) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("gate_logo_url", logoUrl);
        editor.commit();
    }

    public String getGateLogoUrl() {
        // This default logo URL is returned until setGateLogoUrl stores a value.
        return pref.getString("gate_logo_url", "https://img.example/edu/customize/standard/mobile/logo@3x.png");
    }

    public boolean setPassword(String password) {

        SharedPreferences.Editor editor = pref.edit();

        // Does the same password step as setLoginInfo without touching the id or flags.
        editor.remove("pwd");
        editor.putString("enc_pwd", CryptoUtil.deviceEncrypt(context, password));

        return editor.commit();
    }

    public void setBgColor(String bg_color) {
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("bg_color", bg_color);

        editor.commit();
    }

    public String getBgColor() {
        return pref.getString("bg_color", "");
    }

    public void setDomainInfo(String transInfo) {
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("domain_info", transInfo);
        editor.commit();
    }

    public String getDomainInfo() {
        return pref.getString("domain_info", "");
    }

    public void setHideMemoryCheck(boolean isCheck) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("hide_memory_check", isCheck);
        ed.commit();
    }

    public boolean getHideMemoryCheck() {
        return pref.getBoolean("hide_memory_check", false);
    }

    /*개인정보 활용 동의를 구성한 json에 값을 저장합니다.
    * value : 'true/false', key : 소문자로 변환된 key */
    public void setPrivateInfoAgree(String key, boolean value) {
        try {
            key = key.toLowerCase(); //key는 소문자.

            // Read-modify-write of one JSON object: other keys are kept and an existing key is
            // overwritten. For example, stored {"a":true} and a call with ("B", false) yield
            // {"a":true,"b":false}.
            String allDataString = pref.getString("private_info_agree", "");

            JSONObject json = null;

            if (TextUtils.isEmpty(allDataString))
                json = new JSONObject();
            else
                json = new JSONObject(allDataString);

            // Values are stored as JSON booleans, which isPrivateInfoAgree reads back with
            // getBoolean.
            json.put(key, value);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("private_info_agree", json.toString());
            // apply writes asynchronously and reports no result, unlike the commit used by most
            // setters here.
            editor.apply();

        }catch (Exception e){
            // A null key or a stored string that is not valid JSON lands here, and nothing is
            // written.
            e.printStackTrace();
        }
    }

    /*개인정보 활용동의를 구성한 json에서 값을 꺼냅니다.
    * 값이 없거나 읽을 수 없으면 false를 반환합니다.
    * key는 대소문자를 구분하지 않습니다. */
    public boolean isPrivateInfoAgree(String key) {
        try {
            key = key.toLowerCase(); //key는 소문자.

            String allDataString = pref.getString("private_info_agree", "");

            // An empty or unset store skips parsing and returns false.
            if(!TextUtils.isEmpty(allDataString)) {
                JSONObject jsonObject = new JSONObject(allDataString);
                // A missing key returns false. A value that getBoolean cannot convert throws, is
                // caught below, and also ends in false.
                if (jsonObject.has(key.toLowerCase()))
                    return jsonObject.getBoolean(key.toLowerCase());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
