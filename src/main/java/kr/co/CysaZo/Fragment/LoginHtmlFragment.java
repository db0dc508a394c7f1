package kr.co.CysaZo.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.hybridBridge.util.FileUtil;

/**
 * 회사별 HTML 로그인 페이지를 표시하는 로그인 화면.
 * 페이지는 ScriptBridge.DoLoginAction(...) 또는 app://{"command":"dologin",...} 으로 로그인한다.
 */
public class LoginHtmlFragment extends Fragment implements ILoginFragment {

    /**
     * 네트워크 복구시 다시 불러오기 위해 다른 화면에서 참조한다.
     */
    public static WebView webView;

    public LoginActivity loginActivity;
    public Company company;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_html_fragment, container, false);

        loginActivity = (LoginActivity) getActivity();
        company = loginActivity.getCompany();

        webView = rootView.findViewById(R.id.loginWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(loginActivity, "ScriptBridge");

        loginActivity.urlAction = company.getUrlAction();
        loginActivity.urlAction.Init(loginActivity, webView);
        loginActivity.urlAction.setLoginAction(loginActivity.getCratedJsClass());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return loginActivity.urlAction != null && loginActivity.urlAction.CheckUrl(url);
            }
        });

        webView.loadUrl(getLoginPageUrl());
        return rootView;
    }

    /**
     * 다운로드 받은 하이브리드 html 이 있으면 로컬 로그인 페이지, 아니면 회사 로그인 페이지
     */
    public String getLoginPageUrl() {
        if (company.hasHtmlDownload()) {
            return FileUtil.getLoginHtmlNm(getActivity(), company.getUniqueAppName());
        }
        return company.getHtmlLoginPath(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.removeJavascriptInterface("ScriptBridge");
        }
        webView = null;
    }

    @Override
    public void refreshScreen() {
        if (webView != null) webView.reload();
    }

    @Override
    public void setPasswordText(String password) {
        loginActivity.config.userPassword = password;
    }

    @Override
    public void setPasswordText() {
    }

    @Override
    public void focusUserIdField() {
        if (webView != null) webView.requestFocus();
    }

    @Override
    public void focusUserPasswordField() {
        if (webView != null) webView.requestFocus();
    }
}
