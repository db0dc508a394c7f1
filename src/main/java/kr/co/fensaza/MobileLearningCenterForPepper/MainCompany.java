/*
 * Supplies this app's configuration to the shared Company framework: app name, sequence number,
 * feature flags, an HTML login page and the default host. It routes the intro and login actions to
 * PepperLoginActivity and provides this app's URL and tab handlers. It also substitutes custom
 * URLs for the home and classroom actions.
 */
package kr.co.fensaza.MobileLearningCenterForPepper;

import android.content.Context;

import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.Fragment.LoginScreenType;

public class MainCompany extends Company {
    public MainCompany() {
        super.AppName = "모바일 연수원";
        super.Seq = 23423;
        super.DrmUse = true;
        super.GCMSendManageEnabled = true; // 푸시 관리 화면 사용 여부
        super.EnabledSangSangOverlapStudy = true;
        // 로그인 타입을 직접 선언할 경우 추가해 주세요.
        super.AppLoginScreenType = LoginScreenType.HTML_LAYOUT;
        super.HtmlLoginPath = "https://mlc.academy.example/areas/23423/login.html";
        super.eURL_DEFAULT_HOST = "https://portal.academy.example";
    }

    @Override public Class<?> getNextActivity(int viewActionID) {
        switch (viewActionID) {
            case Company.eNEXT_ACTIVITY_INTRO:
            case Company.eACTIVITY_LOGIN:
                return PepperLoginActivity.class;
            default:
                return super.getNextActivity(viewActionID);
        }
    }
    @Override public UrlAction getUrlAction() { return new PepperUrlAction(); }
    @Override public TabControl getTabControl() {
        return new PepperTabControl();
    }
    /**
     * With the Seq set in the constructor, this yields pepper_23423.
     */
    @Override public String getUniqueAppName() { return "pepper_" + Seq; }

    @Override public String getUrl(Context context, int viewActionID) {
        // The base URL is computed first and replaced only for the home and classroom actions;
        // every other action keeps it.
        String url = super.getUrl(context, viewActionID);
        switch (viewActionID) {
            case Company.eURL_HOME:
            case Company.eURL_CLASSROOM:
                url = super.getCustomUrl(context, viewActionID);
                break;
            default:
                break;
        }
        return url;
    }
}
