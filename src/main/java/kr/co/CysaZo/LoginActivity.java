package kr.co.CysaZo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.library.Utilities;
import fensaza.net.Network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Fragment.ILoginFragment;
import kr.co.CysaZo.Fragment.LoginHtmlFragment;
import kr.co.CysaZo.Fragment.LoginScreenType;
import kr.co.CysaZo.Fragment.LoginXmlFragment;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONObject;

/**
 * 로그인 화면. 회사 설정(Company.AppLoginScreenType)에 따라 XML 또는 HTML 로그인 화면을 표시하고,
 * 로그인 성공시 사용자 정보를 저장한 뒤 getNextActivity(101) (홈) 으로 이동한다.
 */
public class LoginActivity extends BaseActivity {

    public static final String TAG = "LoginActivity";

    /**
     * 로그인 화면 설정값
     */
    public class Config {
        public boolean isShowDownloadCenter = false;
        public boolean isAutoLogin = false;
        public boolean isSaveId = false;
        public String userId = "";
        public String userPassword = "";
    }

    /**
     * HTML 로그인 페이지(app:// 스킴)에서 사용하는 로그인 처리 객체
     */
    public class PathClass {
        @JavascriptInterface
        public void setLoginInfo(boolean isSaveId, boolean isAutoLogin) {
            config.isSaveId = isSaveId || isAutoLogin;
            config.isAutoLogin = isAutoLogin;
        }

        @JavascriptInterface
        public boolean checkLogin(String id, String pwd, boolean isAutoLogin) {
            config.isAutoLogin = isAutoLogin;
            return LoginActivity.this.checkLogin(id, pwd);
        }

        public void doLogin(JSONObject cmdObject, String id, String pwd, UrlAction action) {
            requestLogin(id, pwd, getCompany().getSeq(), cmdObject, action);
        }

        @JavascriptInterface
        public void doLogin(String id, String pwd, int companySeq) {
            requestLogin(id, pwd, companySeq, null, null);
        }

        @JavascriptInterface
        public void doLogin(String id, String pwd) {
            requestLogin(id, pwd, getCompany().getSeq(), null, null);
        }
    }

    public Config config = new Config();
    public PathClass pathClass;
    public ILoginFragment loginFragment;
    /**
     * HTML 로그인 페이지의 링크 처리용 (LoginHtmlFragment 가 초기화)
     */
    public UrlAction urlAction;
    /**
     * 로그인 요청 중복 방지
     */
    public boolean loginRequesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // 앱 종료 요청 (홈에서 뒤로가기 두번 등)
        if (getBundleValue(extras, "KILL_APP", false)) {
            finish();
            return;
        }

        setContentView(R.layout.login_frame);

        LoginPreference pref = new LoginPreference(this);
        config.isAutoLogin = pref.isAutoLogin();
        config.isSaveId = pref.isSaveId();
        config.userId = config.isSaveId ? pref.getUserId() : "";
        config.userPassword = config.isAutoLogin ? pref.getPassword() : "";
        config.isShowDownloadCenter = getCompany().getDrmUse() && getCompany().getShowButtonLoginDrm()
                && Utilities.isDownloadFile(this);

        // SSO 로 들어온 경우 전달받은 아이디를 사용한다.
        if (getBundleValue(extras, "sso", false)) {
            String ssoUserId = getBundleValue(extras, "userId", "");
            if (!TextUtils.isEmpty(ssoUserId) && !ssoUserId.equals(config.userId)) {
                config.userId = ssoUserId;
                config.userPassword = "";
            }
        }

        showLoginFragment();

        // 자동 로그인
        if (config.isAutoLogin && !TextUtils.isEmpty(config.userId) && !TextUtils.isEmpty(config.userPassword)) {
            requestLogin(config.userId, config.userPassword, getCompany().getSeq(), null, null);
        }
    }

    @Override
    public void onFirstResume() {
    }

    public void showLoginFragment() {
        Fragment fragment;
        if (getCompany().getAppLoginScreenType() == LoginScreenType.HTML_LAYOUT) {
            fragment = new LoginHtmlFragment();
        } else {
            fragment = new LoginXmlFragment();
        }
        loginFragment = (ILoginFragment) fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment).commitNow();
    }

    public PathClass getCratedJsClass() {
        if (pathClass == null) {
            pathClass = new PathClass();
        }
        return pathClass;
    }

    /**
     * 로그인 실행. XML 화면은 (아이디, 비밀번호)를, HTML 로그인 페이지는 (사용자 정보 JSON, 게스트 레벨)을 넘긴다.
     */
    @JavascriptInterface
    public void DoLoginAction(final String userIdOrJson, final String passwordOrGuestLevel) {
        // 웹페이지(자바스크립트 스레드)에서도 호출되므로 UI 스레드에서 처리한다.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLoginAction(userIdOrJson, passwordOrGuestLevel);
            }
        });
    }

    public void doLoginAction(String userIdOrJson, String passwordOrGuestLevel) {
        String id = userIdOrJson == null ? "" : userIdOrJson.trim();
        String pwd = passwordOrGuestLevel == null ? "" : passwordOrGuestLevel;

        if (id.startsWith("{")) {
            try {
                JSONObject userInfo = new JSONObject(id);
                id = optAny(userInfo, "userId", "UserId", "id", "uid");
                pwd = optAny(userInfo, "password", "Password", "pwd", "pw");
                if (userInfo.has("isAutoLogin")) config.isAutoLogin = userInfo.optBoolean("isAutoLogin");
                if (userInfo.has("isSaveId")) config.isSaveId = userInfo.optBoolean("isSaveId");
                Log.d(TAG, "html login, guest level : " + passwordOrGuestLevel);
            } catch (Exception e) {
                e.printStackTrace();
                id = "";
            }
        }

        if (!checkLogin(id, pwd)) {
            return;
        }
        requestLogin(id, pwd, getCompany().getSeq(), null, null);
    }

    public static String optAny(JSONObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k)) return o.optString(k, "");
        }
        return "";
    }

    /**
     * 입력값 확인
     */
    public boolean checkLogin(String id, String pwd) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(id.trim())) {
            ShowToast(getString(R.string.login_msg_input_id));
            if (loginFragment != null) loginFragment.focusUserIdField();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            ShowToast(getString(R.string.login_msg_input_password));
            if (loginFragment != null) loginFragment.focusUserPasswordField();
            return false;
        }
        return true;
    }

    /**
     * 로그인 API 호출 (Company.getUrl(eURL_LOGIN))
     */
    public void requestLogin(final String id, final String pwd, final int companySeq, final JSONObject cmdObject, final UrlAction action) {
        if (loginRequesting) return;

        if (new Network(this).getNetworkType() == Network.STATUS.OFFLINE) {
            String msg = getString(R.string.app_msg_none_network);
            if (cmdObject != null && action != null) action.callAppSchemeCallback(cmdObject, false, msg);
            else ShowToast(msg);
            return;
        }

        loginRequesting = true;
        ShowDialog(this, "", false);

        Map<String, String> param = new HashMap<>();
        param.put("type", String.valueOf(Company.eURL_LOGIN));
        param.put("uid", id);
        param.put("pw", pwd);
        param.put("companySeq", String.valueOf(companySeq));
        param.put("appNm", getCompany().getAppName());
        param.put("appVersion", getPackageVersion());
        param.put("device", "android");
        param.put("deviceModel", Build.MODEL == null ? "" : Build.MODEL);
        param.put("deviceId", String.valueOf(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

        String url = getCompany().getUrl(this, Company.eURL_LOGIN);
        new Call(url).setMethod("POST").setRequestType(Call.REQUESTTYPE_WWWFORM).setParamMap(param).call(new Callback() {
            @Override
            public void onResponse(Call call, int code, Response response) {
                loginRequesting = false;
                HideDialog();
                if (destroyed) return;

                String message = getString(R.string.login_msg_fail);
                if (response instanceof JsonResponse) {
                    JsonResponse json = (JsonResponse) response;
                    if ("YES".equalsIgnoreCase(json.getString("IsSuccess"))) {
                        int seq = json.getInt("CompanySeq");
                        onLoginSuccess(id, pwd, seq > 0 ? seq : companySeq, json.getString("CompanyDomain"),
                                json.getString("UserIdRule"), cookieOf(response));
                        if (cmdObject != null && action != null) action.callAppSchemeCallback(cmdObject, true, "");
                        goNextActivity();
                        return;
                    }
                    if (!TextUtils.isEmpty(json.getString("Message"))) {
                        message = json.getString("Message");
                    }
                } else if (code < 0) {
                    message = getString(R.string.app_msg_none_network);
                }

                if (cmdObject != null && action != null) {
                    action.callAppSchemeCallback(cmdObject, false, message);
                } else {
                    ShowToast(message);
                }
                if (loginFragment != null) loginFragment.refreshScreen();
            }
        });
    }

    public static String cookieOf(Response response) {
        Map<String, List<String>> headers = response.getHeaders();
        if (headers == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() == null || !"set-cookie".equalsIgnoreCase(e.getKey())) continue;
            for (String c : e.getValue()) {
                if (sb.length() > 0) sb.append("; ");
                sb.append(c.split(";", 2)[0]);
            }
        }
        return sb.toString();
    }

    /**
     * 로그인 성공: 사용자 정보 저장, 회사 기본 호스트 설정
     */
    public void onLoginSuccess(String id, String pwd, int companySeq, String companyDomain, String ruleId, String cookie) {
        LoginPreference pref = new LoginPreference(this);
        pref.setLoginInfo(id, companySeq, pwd, config.isAutoLogin, config.isSaveId || config.isAutoLogin);
        if (!TextUtils.isEmpty(cookie)) pref.saveCookie(cookie);
        if (!TextUtils.isEmpty(ruleId)) {
            pref.setRuleId(ruleId);
            getCompany().setRuleId(ruleId);
        }

        String domain = companyDomain;
        if (TextUtils.isEmpty(domain)) domain = pref.getDomainInfo();
        if (TextUtils.isEmpty(domain)) domain = getCompany().getDefaultHostUrl(this);
        pref.setDomainInfo(domain);

        Company company = getCompany();
        company.setDefaultHost(this, domain);
        company.setLoginBoolean(true);
        company.initConfig(this);

        // 업로드 인증 정보 (Authorization: Basic) 를 받아 둔다.
        new Call(company.getUrl(this, Company.eURL_GET_CLIENT_ID)).setCookies(pref.getCookie()).call(new Callback() {
            @Override
            public void onResponse(Call call, int code, Response response) {
                if (response instanceof JsonResponse) {
                    new ConfigPreference(LoginActivity.this).setClientId(((JsonResponse) response).getString("credential_base64"));
                }
            }
        });
    }

    /**
     * 로그인 후 다음 화면(홈, SSO action=classroom 이면 강의실)으로 이동. 푸시/SSO 로 전달된 이동 정보를 넘긴다.
     */
    public void goNextActivity() {
        Bundle extras = getIntent().getExtras();
        boolean classroom = "classroom".equals(getBundleValue(extras, "action", ""));
        Intent intent = new Intent(this, getCompany().getNextActivity(classroom ? Company.eACTIVITY_CLASSROOM : Company.eNEXT_ACTIVITY_LOGIN));

        int tabIndex = getBundleValue(extras, "TAB_INDEX", 0);
        if (tabIndex > 0) intent.putExtra("TAB_INDEX", tabIndex);
        String[] keys = {"NEXT_URL", "INDEX_DETAIL", "NOBACK_URL", "navigateurl", "processCd", "processYear", "processTerm", "action"};
        for (String key : keys) {
            String value = getBundleValue(extras, key, "");
            if (!TextUtils.isEmpty(value)) intent.putExtra(key, value);
        }
        String popupUrl = getBundleValue(extras, "popupurl", "");
        if (!TextUtils.isEmpty(popupUrl)) intent.putExtra("MODAL_URL", popupUrl);

        startActivity(intent);
        finish();
    }

    /**
     * 다운로드 센터 (오프라인 학습)
     */
    public void showDownloadCenter() {
        startActivity(new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_DOWNLOAD_CENTER)));
    }

    /**
     * 비밀번호 찾기 모달
     */
    public void goModalFindMemberInfoPwd() {
        HashMap<String, String> param = new HashMap<>();
        param.put("LOAD_URL", getCompany().getDefaultHostUrl(this) + "/Member/FindPassword");
        param.put("SHOW_HEADER", "Y");
        param.put("HEADER_TITLE", getString(R.string.login_find_password));
        getCompany().setStartActivity(this, Company.eACTIVITY_MODAL, param, false, 0);
    }
}
