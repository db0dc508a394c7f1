/*
 * Holds one client company's app settings and turns them into page URLs and screen navigation.
 * Integer constants name URL kinds, activity screens, tabs and request codes. getUrl resolves a
 * URL kind by trying getReplaceUrl, which builds API routes on defaultHost, and falling back to
 * getOldUrl, which builds MLC pages; for pages that need a login, both insert the user id and
 * password stored in LoginPreference. getTabUrlType maps a tab to its URL kind, while onChangeTab
 * and the setStartActivity family map tab or activity ids to classes through getNextActivity and
 * start them. Public fields such as Seq, LoginSeq, defaultHost, tabList and ViewModelList hold
 * per-company state set by callers, and on non-production servers several hosts are rewritten to
 * the test pre-host from ConfigPreference.
 */
package kr.co.CysaZo.Company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.CheckResult;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.ChangeCompanyInfo;
import kr.co.CysaZo.ClassroomActivity;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.ConfigActivity;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.CustomActivity1;
import kr.co.CysaZo.CustomActivity2;
import kr.co.CysaZo.CustomActivity3;
import kr.co.CysaZo.DevOptionActivity;
import kr.co.CysaZo.Fragment.LoginScreenType;
import kr.co.CysaZo.HomeActivity;
import kr.co.CysaZo.LabActivity;
import kr.co.CysaZo.LectureActivity;
import kr.co.CysaZo.LocalModalActivity;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.MainCustomActivity1;
import kr.co.CysaZo.MainCustomActivity2;
import kr.co.CysaZo.MainCustomActivity3;
import kr.co.CysaZo.MoreActivity;
import kr.co.CysaZo.MyStudyWebtoonActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SangSangActivity;
import kr.co.CysaZo.SangSangSelfStudyActivity;
import kr.co.CysaZo.ScheduleActivity;
import kr.co.CysaZo.SelfStudyActivity;
import kr.co.CysaZo.Stw.PlayerStw;
import kr.co.CysaZo.Stw.SangSangStw;
import kr.co.CysaZo.UserTabWebviewActivity;
import kr.co.CysaZo.VersionInfoActivity;
import kr.co.CysaZo.hybridBridge.HybridConstant;
import kr.co.CysaZo.hybridBridge.util.FileUtil;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * A concrete subclass must supply getUniqueAppName; every other method has a default body that a
 * subclass can override, including the navigation hooks getNextActivity and
 * getIntentMoveActivityByTab.
 */
public abstract class Company {

    /**
     * Sent as the action query value in the eURL_APP_USER_INFO URL that getOldUrl builds.
     */
    public static final String ADD_LOG_ACTION = "addmobileconnectionlog";
    public static final String INTENT_RELOADURL = "_intent_key_reload_url_";
    public static final String INTENT_KEY_MOVE_TO_URL = "_intent_key_move_to_url_";

    /**
     * eURL_* ids are the index argument of getUrl, getOldUrl, getReplaceUrl and getCustomUrl, and
     * getTabUrlType returns them for tabs; they only need to be distinct among themselves, because
     * no switch here mixes them with other groups.
     */
    public static final int eURL_LOGIN = 1;
    public static final int eURL_LOGIN_MOBILE = 2;
    public static final int eURL_HOME = 10;
    public static final int eURL_CURRICULUM = 11;
    public static final int eURL_SELFSTUDY = 12;
    public static final int eURL_LECTURE = 13;
    public static final int eURL_LECTURE_INMUN = 14;
    public static final int eURL_CLASSROOM = 15;
    public static final int eURL_PROCESS = 16;
    public static final int eURL_SANGSANG = 17;
    public static final int eURL_SANGSANG_SELFSTUDY = 18;
    public static final int eURL_HREMINDER = 19;

    public static final int eURL_HSTORY = 20;
    public static final int eURL_PASSWORD = 21;
    public static final int eURL_NOTIFY_EVENT = 22;
    public static final int eURL_APP_USER_INFO = 23;
    public static final int eURL_PUSH_HISTORY = 24;
    public static final int eURL_H_LEADERSHIP_CLASSROOM = 41;

    public static final int eURL_MORE_NOTICE = 30;
    public static final int eURL_MORE_QNA = 31;
    public static final int eURL_MORE_MEMBERINFO = 32;

    public static final int eURL_MORE_FAQ = 34;
    public static final int eURL_MORE_NOTICE_DETAIL = 35;

    public static final int eURL_APP_VERSION = 40;

    public static final int eURL_CUSTOM_1 = 50;
    public static final int eURL_CUSTOM_2 = 51;
    public static final int eURL_CUSTOM_3 = 52;
    public static final int eURL_CUSTOM_4 = 53;
    public static final int eURL_CUSTOM_5 = 54;
    public static final int eURL_CUSTOM_PROGRESS = 60;
    public static final int eURL_LOCAL_MODAL = 61;

    public static final int eURL_REG_AUTH_DEVICE = 62;
    public static final int eURL_RELEASE_AUTH_DEVICE = 63;

    public static final int eURL_GET_CLIENT_ID = 64;
    public static final int eURL_REFUND_INFO = 65;

    /**
     * Results of getEduType; the values 500 to 503 equal eTAB_CUSTOM_1 to eTAB_CUSTOM_4, so an edu
     * type must never be compared with a tab id.
     */
    public static final int eIMAGINE_CONTRACT_NONE = 500;
    public static final int eIMAGINE_CONTRACT_ONLYLEARNING = 501;
    public static final int eIMAGINE_CONTRACT_ONLYIMAGINE = 502;
    public static final int eIMAGINE_CONTRACT_LEARNINGANDIMAGINE = 503;

    //Activity URL
    public static final int eACTIVITY_HOME = 140;
    /**
     * eACTIVITY_* ids, starting with eACTIVITY_HOME above, are the index taken by getNextActivity
     * and by setStartActivity and setStartActivityForResult; an id with no case in getNextActivity
     * resolves to null and starts nothing.
     */
    public static final int eACTIVITY_CLASSROOM = 141;
    public static final int eACTIVITY_MORE = 150;
    public static final int eACTIVITY_LOGIN = 151;
    public static final int eACTIVITY_SCHEDULE = 152;
    public static final int eACTIVITY_CONFIG = 153;
    public static final int eACTIVITY_VERSION = 154;
    public static final int eACTIVITY_FAQ = 155;
    public static final int eACTIVITY_QNA = 156;
    public static final int eACTIVITY_NOTICE = 157;
    public static final int eACTIVITY_MEMBERINFO = 158;
    public static final int eACTIVITY_DOWNLOAD_CENTER = 159;
    public static final int eACTIVITY_LECTURE = 160;
    public static final int eACTIVITY_LECTURE_INMUN = 161;
    public static final int eACTIVITY_WEBTOON = 162;
    public static final int eACTIVITY_HREMINDER = 163;
    public static final int eACTIVITY_HSTORY = 164;
    public static final int eACTIVITY_SANGSANG_SELFSTUDY = 165;
    public static final int eACTIVITY_SELFSTUDY = 166;
    public static final int eACTIVITY_PASSWORD = 167;
    public static final int eACTIVITY_DEVOPTION = 168;
    public static final int eACTIVITY_MODAL = 169;
    public static final int eACTIVITY_LOCAL_MODAL = 170;
    public static final int eACTIVITY_LABORATORY = 171;
    public static final int eACTIVITY_CHANGE_COMPANYINFO = 172;
    public static final int eACTIVITY_PUSH_HISTORY = 173;

    //Tab URL
    public static final int eTAB_HOME = 401;

    /**
     * eTAB_* ids, starting with eTAB_HOME above, are the tab ids passed to onChangeTab,
     * getTabUrlType, hasTab and setViewModel.
     */
    public static final int eTAB_LECTURE = 402;
    public static final int eTAB_LECTURE_INMUN = 403;
    public static final int eTAB_SELFSTUDY = 404;
    public static final int eTAB_CLASSROOM = 405;
    public static final int eTAB_PROCESS = 406;
    public static final int eTAB_SANGSANG  = 407;
    public static final int eTAB_SANGSANG_SELFSTUDY = 408;
    public static final int eTAB_H_LEADERSHIP_CLASSROOM = 409;
    public static final int eTAB_H_LEADERSHIP_LECTURE = 410;
    public static final int eTAB_H_LEADERSHIP_MENTOR = 411;
    public static final int eTAB_H_LEADERSHIP_DOWN = 412;
    public static final int eTAB_EDU_HOME = 413;
    public static final int eTAB_MAIN_CUSTOM_1 = 416;
    public static final int eTAB_MAIN_CUSTOM_2 = 417;
    public static final int eTAB_MAIN_CUSTOM_3 = 418;

    /**
     * Among these, leaving eTAB_SCHEDULE, eTAB_CONFIG or eTAB_VERSION in onChangeTab finishes the
     * activity being left.
     */
    public static final int eTAB_MORE = 420;
    public static final int eTAB_SCHEDULE = 421;
    public static final int eTAB_CONFIG = 422;
    public static final int eTAB_VERSION = 423;
    public static final int eTAB_FAQ = 424;
    public static final int eTAB_QNA = 425;
    public static final int eTAB_NOTICE = 426;
    public static final int eTAB_MEMBERINFO = 427;
    public static final int eTAB_DOWNLOAD_CENTER = 428;
    public static final int eTAB_HREMINDER = 429;
    public static final int eTAB_HSTORY = 430;
    public static final int eTAB_AUTH_DEVICE = 431;
    public static final int eTAB_LABORATORY = 432;
    public static final int eTAB_CHANGE_COMPANYINFO = 433;
    public static final int eTAB_PUSH_HISTORY = 434;

    /**
     * None of the four SangSang navigation tabs has a case in onChangeTab, so they go to
     * getIntentMoveActivityByTab, which returns null in this class.
     */
    public static final int eTAB_SANGSANG_HOME = 441;
    public static final int eTAB_SANGSANG_BACK = 442;
    public static final int eTAB_SANGSANG_FORWARD = 443;
    public static final int eTAB_SANGSANG_REFRESH = 444;

    public static final int eTAB_PASSWORD = 445;
    public static final int eTAB_DEVOPTION = 446;
    /**
     * Only eTAB_CUSTOM_1 to eTAB_CUSTOM_3 are handled by onChangeTab and getTabUrlType;
     * eTAB_CUSTOM_4 and eTAB_CUSTOM_5 reach their default branches.
     */
    public static final int eTAB_CUSTOM_1 = 500;
    public static final int eTAB_CUSTOM_2 = 501;
    public static final int eTAB_CUSTOM_3 = 502;
    public static final int eTAB_CUSTOM_4 = 503;
    public static final int eTAB_CUSTOM_5 = 504;

    //Request Code
    public static final  int eREQUEST_CODE_FOR_PAGE_REFRESH = 10001;
    /**
     * Request codes for setStartActivityForResult; any value other than -1 makes it call
     * startActivityForResult instead of startActivity.
     */
    public static final int eREQUEST_CODE_MODAL = 10002;
    public static final int eREQUEST_CODE_FOR_TOUR_REFRESH = 10003;
    public static final int eREQUEST_CODE_FOR_FACEBOOK_SHARE = 10004;
    public static final int eREQUEST_CODE_FOR_QRCODE_READER = 10005;
    public static final int eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL = 10006;
    public static final int eREQUEST_CODE_FOR_CLOSE_MODAL_WITH_CALL_SCRIPT = 10007;
    public static final int eREQUEST_CODE_FOR_HOME_RELOAD = 10008;

    //next activity code
    public static final int eNEXT_ACTIVITY_INTRO = 100;
    /**
     * getNextActivity also accepts these codes: eNEXT_ACTIVITY_INTRO and
     * eNEXT_ACTIVITY_NOTIFY_ALARM resolve to LoginActivity and eNEXT_ACTIVITY_LOGIN to
     * HomeActivity; 100 to 102 do not overlap the eACTIVITY_* range that shares the switch.
     */
    public static final int eNEXT_ACTIVITY_LOGIN = 101;
    public static final int eNEXT_ACTIVITY_NOTIFY_ALARM = 102;

    //to client resource code
    public static final int eRESOURCE_BACKGROUND_INTRO = 200;
    /**
     * eRESOURCE_BACKGROUND_INTRO and eACTION_LOGIN_HOME_NEXTURL are both 200, so these groups are
     * told apart only by where they are used.
     */
    public static final int eRESOURCE_BACKGROUND_LOGIN = 201;
    public static final int eRESOURCE_NOTIFICATION = 202;
    public static final int eRESOURCE_BUTTON_LOGIN = 203;

    //activity result
    public static final int eACTIVITY_RESULT_GALLERY_IMG = 600;
    public static final int eACTIVITY_RESULT_FILE = 601;

    //ACTION URL
    public static final int eACTION_LOGIN_HOME_NEXTURL = 200;

    //process type
    public static final int eLONGPRESS_NOTHING = 0;
    /**
     * Values for longPressType, which starts at eLONGPRESS_NOTHING and is changed through
     * setLongPressType.
     */
    public static final int eLONGPRESS_DOWNLOAD_IMAGE = 1;
    public static final int eLONGPRESS_DOWNLOAD_VIDEO = 2;

    /**
     * Read by isLogin and written only through setLoginBoolean in this class.
     */
    public boolean loggedIn = false;
    /**
     * Filled by setViewModel, so list order and DisplayOrder always agree, with the first entry at
     * 1.
     */
    public List<ViewModel> ViewModelList = new ArrayList<ViewModel>();
    public boolean ShowRuleId = false;
    public String RuleId = "";
    /**
     * Seq is the base company number; when LoginSeq is non-zero, getSeq and getLoginSeq return
     * LoginSeq instead.
     */
    public int Seq = 0;
    public int LoginSeq = 0;
    public String AppName = "";
    public boolean GCMSendManageEnabled = false;
    public boolean ShowButtonLoginDrm = true;
    public boolean EnabledSangSangOverlapStudy = true;
    public LoginScreenType AppLoginScreenType = LoginScreenType.XML_LAYOUT;
    public String HtmlLoginPath = "";
    public boolean DrmUse = false;
    public String HReminderUseType = "";
    public String HStoryUseType = "";
    public String EduType = "";
    /**
     * An empty list means no restriction: hasTab then reports every tab as present.
     */
    public List<Integer> tabList = new ArrayList<>();
    public boolean tabbarEanble = true;
    public boolean hideMemoryCheck  = false;
    /**
     * Together with HybridConstant.CURRENT_MODE this decides hasHtmlDownload; an empty value turns
     * html download off.
     */
    public String htmlDownUrl = "";
    public String appServerAppId = "";
    public float LoginTop = 0;
    public float LoginBottom = 0;
    public float LoginDrmTop = 0;
    public float LoginDrmBottom = 0;
    public boolean ShowDevOption = false;
    public boolean IsCloseAllModal = false;
    public boolean useFacebook = false;
    public int tabIndex = 0;

    public int longPressType = 0;//메세지(이미지/동영상).

    public Class<?> LoginActivity;
    public Class<?> HomeActivity;
    public Class<?> ClassroomActivity;
    public Class<?> LectureActivity;
    public Class<?> MoreActivity;
    public Class<?> CustomIntroActivity;

    /**
     * Fallback host that getDefaultHostUrl uses when defaultHost is empty.
     */
    public String eURL_DEFAULT_HOST = "";
    /**
     * Only the mobile login URL in getOldUrl uses this host.
     */
    public String eURL_LOGIN_HOST = "https://ssl.learning.example";

    /**
     * Prefix for most getReplaceUrl URLs, for getCustomUrl and for getGalleryUploadUrl; unlike
     * getDefaultHostUrl, these read it raw, without test-server rewriting.
     */
    public String defaultHost = "";

    /**
     * Seq is already 0 by default; LoginSeq also starts at 0, so getSeq returns Seq until
     * setLoginSeq stores a non-zero value.
     */
    public Company() {
        this.Seq = 0;
    }

    /**
     * Also feeds FileUtil.getPrefixPath in getLocalFile, so the local file prefix depends on it.
     */
    public abstract String getUniqueAppName();

    /**
     * DisplayOrder is the list size plus one, so entries are numbered 1, 2, 3 in insertion order;
     * a tab id can be added twice, and getViewModel then finds only the first.
     */
    public void setViewModel(int tab, String title) {
        ViewModel vm = new ViewModel();
        vm.TabId = tab;
        vm.Title = title;
        vm.DisplayOrder = this.ViewModelList.size() + 1;

        this.ViewModelList.add(vm);
    }

    /**
     * Clearing first lets this be called again, for example after a locale change, without
     * duplicating entries; it produces ten entries from notice to auth device, with DisplayOrder 1
     * to 10 in that order.
     */
    public void CreateViewModel(Context context) {
        this.ViewModelList.clear();
        this.setViewModel(eTAB_NOTICE, context.getString(R.string.more_activity_label_notice));
        this.setViewModel(eTAB_QNA, context.getString(R.string.more_activity_label_qna));
        this.setViewModel(eTAB_MEMBERINFO, context.getString(R.string.more_activity_label_usermodify));
        this.setViewModel(eTAB_PASSWORD, context.getString(R.string.more_activity_label_password));
        this.setViewModel(eTAB_PUSH_HISTORY, context.getString(R.string.more_activity_label_pushhistory));
        this.setViewModel(eTAB_SCHEDULE, context.getString(R.string.more_activity_label_schedulealarm));
        this.setViewModel(eTAB_CONFIG, context.getString(R.string.more_activity_label_config));
        this.setViewModel(eTAB_VERSION, context.getString(R.string.more_activity_label_version));
        this.setViewModel(eTAB_DOWNLOAD_CENTER, context.getString(R.string.more_activity_label_downloadcenter));
        this.setViewModel(Company.eTAB_AUTH_DEVICE, context.getString(R.string.more_activity_label_authdevice));
    }

    /**
     * Linear scan that returns the first entry whose TabId matches, or null if there is none, so
     * callers must check for null.
     */
    public ViewModel getViewModel(int TabID) {
        ViewModel result = null;
        for (ViewModel vm : this.ViewModelList) {
            if (vm.TabId == TabID) {
                result = vm;
                break;
            }
        }
        return result;
    }

    public void setShowRuleId(boolean showRuleId) {
        this.ShowRuleId = showRuleId;
    }

    public boolean getShowRuleId() {
        return this.ShowRuleId;
    }

    public void setRuleId(String RuleId) {
        this.RuleId = RuleId;
    }

    public String getRuleId() {
        return this.RuleId;
    }

    public void setAppName(String AppName) {
        this.AppName = AppName;
    }

    public String getAppName() {
        return this.AppName;
    }

    public boolean getGCMSendManageEnabled() {
        return this.GCMSendManageEnabled;
    }

    public void setShowButtonLoginDrm(boolean showButtonLoginDrm) {
        this.ShowButtonLoginDrm = showButtonLoginDrm;
    }

    public boolean getShowButtonLoginDrm() {
        return this.ShowButtonLoginDrm;
    }

    public void setCustomIntroActivity(Class<?> customIntroActivity) {
        this.CustomIntroActivity = customIntroActivity;
    }

    public Class<?> getCustomIntroActivity() {
        return this.CustomIntroActivity;
    }

    public boolean isUseFaceBook() {
        return this.useFacebook;
    }

    public boolean isLogin() {
        return this.loggedIn;
    }

    public void setLoginBoolean(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setSeq(int Seq) {
        this.Seq = Seq;
    }

    public void setLoginSeq(int LoginSeq) {
        this.LoginSeq = LoginSeq;
    }

    /**
     * A non-zero LoginSeq overrides Seq: with Seq 5 and LoginSeq 0 this returns 5, and after
     * setLoginSeq(9) it returns 9.
     */
    public int getSeq() {
        return this.LoginSeq == 0 ? this.Seq : this.LoginSeq;
    }

    /**
     * Uses the same rule as getSeq, so both getters always return the same number.
     */
    public int getLoginSeq() {
        return this.LoginSeq == 0 ? this.Seq : this.LoginSeq;
    }

    public void setEnabledSangSangOverlapStudy(boolean enabledSangSangOverlapStudy) {
        this.EnabledSangSangOverlapStudy = enabledSangSangOverlapStudy;
    }

    public boolean getEnabledSangSangOverlapStudy() {
        return this.EnabledSangSangOverlapStudy;
    }

    public void setHtmlLoginPath(String htmlLoginPath) {
        this.HtmlLoginPath = htmlLoginPath;
    }

    public String getHtmlLoginPath(Context context) {
        if (!DomainAddress.isRealServer() && HtmlLoginPath.contains("://mlc")) {
            ConfigPreference confPref = new ConfigPreference(context);
            ServerDomainType serverDomainType = confPref.getServerDomainType();
            return HtmlLoginPath.replace("http://", serverDomainType.getPreHost());
        }
        return this.HtmlLoginPath;
    }

    public LoginScreenType getAppLoginScreenType() {
        return this.AppLoginScreenType;
    }

    public void setDrmUse(boolean DrmUse) {
        this.DrmUse = DrmUse;
    }

    public boolean getDrmUse() {
        return this.DrmUse;
    }

    public String getAppServerAppId() { return this.appServerAppId; }

    /**
     * Maps the stored contract string to an eIMAGINE_CONTRACT_* code; comparing from the literal
     * side means a null EduType, like any unknown string, gives eIMAGINE_CONTRACT_NONE.
     */
    public int getEduType() { //권한타입...
        if ("ONLYIMAGINE".equals(this.EduType)) {
            return Company.eIMAGINE_CONTRACT_ONLYIMAGINE;
        } else if ("LEARNINGANDIMAGINE".equals(this.EduType)) {
            return Company.eIMAGINE_CONTRACT_LEARNINGANDIMAGINE;
        } else if ("ONLYLEARNING".equals(this.EduType)) {
            return Company.eIMAGINE_CONTRACT_ONLYLEARNING;
        }
        return Company.eIMAGINE_CONTRACT_NONE;
    }
    public void setEduType(String EduType) {
        this.EduType = EduType;
    }

    public void setHStoryUseType(String HStoryUseType) { this.HStoryUseType = HStoryUseType; }
    public String getHStoryUseType() { return this.HStoryUseType; }

    public void setHReminderUseType(String HReminderUseType) { this.HReminderUseType = HReminderUseType; }
    public String getHReminderUseType() { return this.HReminderUseType; }

    /**
     * True for every tab while tabList is empty; once any tab has been added, only the listed tabs
     * count.
     */
    public boolean hasTab(int tabId) {
        return tabList.isEmpty() || tabList.contains(tabId);
    }

    /**
     * Skips ids already present, so the list holds no duplicates and keeps first-insertion order.
     */
    public void addTabType(int tabId) {
        if (!tabList.contains(tabId)) {
            tabList.add(tabId);
        }
    }

    /**
     * CheckResult makes Android lint warn when a caller ignores the returned value.
     */
    @CheckResult
    public boolean isUseTabbar() {
        return this.tabbarEanble;
    }

    public String getHtmlDownloadUrl() {
        return this.htmlDownUrl;
    }

    /**
     * Stores the host exactly as given; test-server rewriting happens only when the host is read
     * through getDefaultHostUrl, not in the getReplaceUrl cases that use defaultHost directly.
     */
    public void setDefaultHost(Context context, String defaultHost) {
        this.defaultHost = defaultHost;
    }

    /**
     * login 전 도메인으로 설정한다.
     */
    public void resetDefaultHostUrlAfterLogin() {
        // After clearing, getDefaultHostUrl falls back to eURL_DEFAULT_HOST, while URLs that read
        // defaultHost directly start with a bare path such as "/Imagine".
        this.defaultHost = "";
    }

    /**
     * url을 반환한다.
     */
    public String getDefaultHostUrl(Context context) {
        // defaultHost wins when it is non-empty; otherwise eURL_DEFAULT_HOST is used.
        String url = defaultHost;
        if (TextUtils.isEmpty(url)) {
            url = eURL_DEFAULT_HOST;
        }
        // Production servers skip the rewrite and return the host as chosen.
        if (!DomainAddress.isRealServer()) {
            ConfigPreference confPref = new ConfigPreference(context);
            ServerDomainType serverDomainType = confPref.getServerDomainType();
            // The rewrite is skipped when the URL already holds the pre-host P, in its http or
            // https form, so a host that was already rewritten is not rewritten again.
            if (url.contains("https://") && !url.contains(serverDomainType.getPreHost()) && !url.contains(serverDomainType.getPreHost().replace("http://", "https://"))) {
                if (url.contains("https://test")) {
                    url = url.replace("https://test", "https://");
                }
                url = url.replace("https://", serverDomainType.getPreHost());
            } else if (url.contains("http://") && !url.contains(serverDomainType.getPreHost()) && !url.contains(serverDomainType.getPreHost().replace("http://", "https://"))) {
                if (url.contains("http://test")) {
                    url = url.replace("http://test", "http://");
                }
                url = url.replace("http://", serverDomainType.getPreHost());
            }
        }
        return url;
    }

    /**
     * Returns a fresh UrlAction on each call; nothing is cached here.
     */
    public UrlAction getUrlAction() {
        return new UrlAction();
    }

    /**
     * Tries the API-route form first and falls back to the MLC page only when it is empty; for
     * example, eURL_APP_VERSION has no getReplaceUrl case, so the JLog type=28 URL from getOldUrl
     * is returned.
     */
    public String getUrl(Context context, int index) {
        String url = getReplaceUrl(context, index);
        if (TextUtils.isEmpty(url)) {
            url = getOldUrl(context, index);
        }
        return url;
    }

    /**
     * mlc 페이지로 접속하는 url은 getOldUrl을 사용한다.
     * api를 사용하는 url은 getReplaceUrl을 사용한다.
     */
    public String getOldUrl(Context context, int index) {
        // Stays "" for any index that neither switch handles, for example the 0 that getTabUrlType
        // returns for unmapped tabs.
        String url = "";

        // 로그인 정보가 필요 없는 url
        switch (index) {
            // Ids in this first switch need no credentials and return before LoginPreference is
            // read.
            case Company.eURL_LOGIN:
                url = String.format("%s/App/JLog.aspx", DomainAddress.getUrlMLC(context), this.getPackageVersion());
                return url;

            case Company.eURL_SELFSTUDY:
                url = String.format("%s/Imagine", defaultHost);
                return url;

            case Company.eURL_NOTIFY_EVENT:
                url = String.format("%s/App/JLog.aspx?type=1004", DomainAddress.getUrlMLC(context));
                return url;

            case Company.eURL_APP_VERSION:
                // "&app=%s" is appended after formatting, so the returned string still holds a %s
                // for the caller to fill with String.format.
                url = String.format("%s/App/JLog.aspx?type=28&device=android", DomainAddress.getUrlMLC(context)) + "&app=%s";
                return url;

            case Company.eURL_REG_AUTH_DEVICE:
                // Settings.Secure.ANDROID_ID is the per-device id that the server registers for
                // device authorization; the release case sends the same id.
                String androidId =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                url = String.format("%s/ApiRoute/?type=48&deviceId=%s&deviceType=%s", defaultHost, androidId, "android");
                return url;

            case Company.eURL_RELEASE_AUTH_DEVICE:
                String androidId2 =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                url = String.format("%s/ApiRoute/?type=49&deviceId=%s", defaultHost, androidId2);
                return url;

            case Company.eURL_GET_CLIENT_ID:
                url = String.format("%s/Sam/Api/GetCredentialBase64", defaultHost);
                return url;
        }

        // Credentials come from LoginPreference on every call, so URLs reflect the latest stored
        // login; companySeq is used only by the app-user-info case.
        LoginPreference pref = new LoginPreference(context);
        String uid = pref.getUserId();
        String pw = pref.getPassword();
        int companySeq = pref.getCompanySeq();
        // Both values are URL-encoded so that characters such as & or = in an id or password
        // cannot break the query; UTF-8 is always supported, so the catch keeps the raw values
        // only in theory.
        try {
            uid = URLEncoder.encode(uid, "utf-8");
            pw = URLEncoder.encode(pw, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        switch (index) {
            // Uses eURL_LOGIN_HOST and the raw Seq field rather than getSeq, so a LoginSeq set by
            // setLoginSeq does not change this URL.
            case Company.eURL_LOGIN_MOBILE:
                url = String.format("%s/ECLS/SSO/MLogin.aspx?cSeq=%d&appNm=%s&userId=%s&passWd=%s", eURL_LOGIN_HOST, this.Seq, this.AppName, uid, pw);
                break;

            case Company.eURL_PASSWORD:
                url = String.format("%s/App/JLog.aspx?type=40&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_HREMINDER:
                // This URL and the leadership classroom URL below use fixed hosts, so test-server
                // settings do not affect them.
                url = String.format("http://study.learning.example/Study/HTools/Gate.aspx?userId=%s&typeCd=0&isMobile=Y", uid);
                break;

            case Company.eURL_HSTORY:
                url = String.format("%s/App/JLog.aspx?type=37&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_LECTURE:
                url = String.format("%s/App/JLog.aspx?type=5&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_LECTURE_INMUN:
                url = String.format("%s/App/JLog.aspx?type=7&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_APP_USER_INFO:
                // Built on the MOC domain rather than the MLC one, using ADD_LOG_ACTION and the
                // company number stored in LoginPreference.
                url = String.format("%s/api.aspx?action=%s&user_id=%s&company_seq=%d", DomainAddress.getUrlMoc(context), Company.ADD_LOG_ACTION, uid, companySeq);
                break;

            case Company.eURL_PUSH_HISTORY:
                url = String.format("%s/Mobile/PushHistory", defaultHost);
                break;

            case Company.eURL_HOME:
                url = String.format("%s/App/JLog.aspx?type=4&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;
            case Company.eURL_SANGSANG:
                url = String.format("%s/App/JLog.aspx?type=17&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_SANGSANG_SELFSTUDY:
                url = String.format("%s/App/JLog.aspx?type=35&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_CLASSROOM:
                url = String.format("%s/App/JLog.aspx?type=8&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_MORE_MEMBERINFO:
                url = String.format("%s/App/JLog.aspx?type=16&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_MORE_FAQ:
                url = String.format("%s/App/JLog.aspx?type=14&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_MORE_QNA:
                url = String.format("%s/App/JLog.aspx?type=15&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_MORE_NOTICE:
                url = String.format("%s/App/JLog.aspx?type=13&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_MORE_NOTICE_DETAIL:
                url = String.format("%s/App/JLog.aspx?type=20&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
                break;

            case Company.eURL_REFUND_INFO:
                // The braces are not format specifiers, so "{courseCd}" and "{takeCourseSeq}" stay
                // literal for the caller to substitute.
                url = String.format("%s/App/JLog.aspx?type=4000&userId=%s&courseCd={courseCd}&takeCourseSeq={takeCourseSeq}", DomainAddress.getUrlMLC(context), uid);
                break;

            case Company.eURL_H_LEADERSHIP_CLASSROOM:
                url = String.format("http://leadership.learning.example/App/MyPage/%s", uid);
                break;

            // Unlisted ids leave url as "", which is what getUrl returns when both builders come
            // up empty.
            default:
                break;
        }
        return url;
    }

    /**
     * 추가된 url을 얻어낸다.
     */
    public String getReplaceUrl(Context context, int index) {
        // A case that only breaks leaves url "" on purpose, so getUrl falls back to getOldUrl; for
        // example, eURL_HREMINDER still resolves to the fixed-host URL that getOldUrl builds.
        String url = "";

        // 로그인 정보가 필요 없는 url
        switch (index) {
            case Company.eURL_LOGIN:
                // Unlike the other API routes, login is built on getDefaultHostUrl, so it gets the
                // test-server rewrite and the eURL_DEFAULT_HOST fallback.
                url = String.format("%s/App/ApiRoute", getDefaultHostUrl(context), this.getPackageVersion());
                return url;

            case Company.eURL_SELFSTUDY:
                url = String.format("%s/Imagine", defaultHost);
                return url;

            case Company.eURL_REG_AUTH_DEVICE:
                String androidId =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                url = String.format("%s/ApiRoute/?type=48&deviceId=%s&deviceType=%s", defaultHost, androidId, "android");
                return url;

            case Company.eURL_RELEASE_AUTH_DEVICE:
                String androidId2 =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                url = String.format("%s/ApiRoute/?type=49&deviceId=%s", defaultHost, androidId2);
                return url;
        }

        // Same credential handling as getOldUrl; it is reached only by ids not handled by the
        // first switch.
        LoginPreference pref = new LoginPreference(context);
        String uid = pref.getUserId();
        String pw = pref.getPassword();
        try {
            uid = URLEncoder.encode(uid, "utf-8");
            pw = URLEncoder.encode(pw, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        switch (index) {
            case Company.eURL_LOGIN_MOBILE:
                // Here mobile login uses getDefaultHostUrl, while getOldUrl uses eURL_LOGIN_HOST;
                // both still pass the raw Seq.
                url = String.format("%s/ECLS/SSO/MLogin.aspx?cSeq=%d&appNm=%s&userId=%s&passWd=%s", getDefaultHostUrl(context), this.Seq, this.AppName, uid, pw);
                break;

            case Company.eURL_PASSWORD:
                url = String.format("%s/App/ApiRoute?type=40&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_HREMINDER:
                break;

            case Company.eURL_HSTORY:
                url = String.format("%s/App/ApiRoute?type=37&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            // eURL_CURRICULUM and eURL_CUSTOM_PROGRESS have no case in getOldUrl either, so getUrl
            // returns "" for them.
            case Company.eURL_CURRICULUM:
                break;

            case Company.eURL_LECTURE:
                // Because a path is always appended, these results are never empty, even when
                // defaultHost is "", so getUrl does not fall back to getOldUrl for them.
                url = String.format("%s/App/ApiRoute?type=5&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_LECTURE_INMUN:
                url = String.format("%s/App/ApiRoute?type=7&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_HOME:
                url = String.format("%s/App/ApiRoute?type=4&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_SANGSANG:
                url = String.format("%s/App/ApiRoute?type=17&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_SANGSANG_SELFSTUDY:
                url = String.format("%s/App/ApiRoute?type=35&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_CLASSROOM:
                url = String.format("%s/App/ApiRoute?type=8&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_MORE_MEMBERINFO:
                url = String.format("%s/App/ApiRoute?type=16&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_MORE_FAQ:
                url = String.format("%s/App/ApiRoute?type=14&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_MORE_QNA:
                url = String.format("%s/App/ApiRoute?type=15&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_MORE_NOTICE:
                url = String.format("%s/App/ApiRoute?type=13&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_MORE_NOTICE_DETAIL:
                url = String.format("%s/App/ApiRoute?type=20&uid=%s&pw=%s", defaultHost, uid, pw);
                break;

            case Company.eURL_APP_VERSION:
                break;

            case Company.eURL_APP_USER_INFO:
                break;

            case Company.eURL_PUSH_HISTORY:
                url = String.format("%s/Mobile/PushHistory", defaultHost);
                break;

            case Company.eURL_NOTIFY_EVENT:
                break;

            case Company.eURL_CUSTOM_PROGRESS:
                break;

            case Company.eURL_H_LEADERSHIP_CLASSROOM:
            case Company.eURL_REFUND_INFO:
                break;

            case Company.eURL_GET_CLIENT_ID:
                break;

            default:
                break;
        }
        return url;
    }

    //webtoon player setting...
    public PlayerStw getPlayerStw(Activity activity, WebView wv, String Href) {
        // A new player is created on every call; subclasses can override this to supply their own
        // setup.
        return new PlayerStw(activity, wv, Href);
    }

    //sangsang webtoon player setting...
    public SangSangStw getSangSangStw(Activity activity, WebView wv, String Href) {
        // Same pattern as getPlayerStw, used for the SangSang webtoon viewer.
        return new SangSangStw(activity, wv, Href);
    }

    /**
     * 구분 외 url을 얻는다.
     */
    public String getUrl(Context context, int index, String append) {
        // Joins with "&" when the URL already has a query: "…/Imagine" plus "a=1" gives
        // "…/Imagine?a=1", while "…?type=4" gives "…?type=4&a=1"; an empty base gives "?a=1".
        String url = getUrl(context, index);
        if (url.indexOf("?") > -1) {
            url = String.format("%s&%s", url, append);
        } else {
            url = String.format("%s?%s", url, append);
        }
        return url;
    }

    public String getDomainUrl(Context context) {
        // Uses getSeq, so LoginSeq takes precedence: with Seq 5 and LoginSeq 0 the path ends in
        // "/ApiRoute/CompanyInfo/5".
        return String.format("%s/ApiRoute/CompanyInfo/%s", DomainAddress.getUrlEdu(context), Integer.toString(getSeq()));
    }

    public String getDomainUrl(Context context, int companySeq) {
        // Same route as the one-argument overload, but for an explicit company number instead of
        // getSeq.
        return String.format("%s/ApiRoute/CompanyInfo/%s", DomainAddress.getUrlEdu(context), Integer.toString(companySeq));
    }

    public String getAppsUseInfo(Context context) {
        return String.format("%s/dts/__AppsUSEKeys", DomainAddress.getUrlApiedumanager(context));
    }

    public String getMobileUITemplate(Context context, int companySeq) {
        // The company number is passed as a query parameter here rather than as a path segment as
        // in getDomainUrl.
        return String.format("%s/Api/CommonMobileUiTemplateApply?companySeq=%s", DomainAddress.getUrlEdu(context), Integer.toString(companySeq));
    }

    public String getLocalFile(Context context, String filePath) {
        // Stays empty on production, so only test servers get the testdomain parameter.
        String testDomain = "";
        if (!DomainAddress.isRealServer()) {
            ConfigPreference confPref = new ConfigPreference(context);
            ServerDomainType serverDomainType = confPref.getServerDomainType();
            testDomain = ((filePath.contains("?")) ? "&" : "?") + "testdomain=" + serverDomainType.getPreHost().replace("http://","");
        }
        String prefixPath = FileUtil.getPrefixPath(context, this.getUniqueAppName());
        // The result is prefix, filePath, a literal "&", then testDomain, so on production it ends
        // with "&".
        return prefixPath + filePath + "&" + testDomain;
    }

    public void setLongPressType(int longPressType) {
        this.longPressType = longPressType;
    }

    public int getLongPressType() {
        return this.longPressType;
    }

    public String getPackageName(Activity activity) {
        return activity.getPackageName();
    }

    public String getPackageVersion() {
        String packageVersion = "";
        try {
            // Reads the static BaseActivity.currentActivity; any failure, including no current
            // activity, is caught and leaves the version as "".
            PackageInfo packageInfo = BaseActivity.currentActivity.getPackageManager().getPackageInfo(BaseActivity.currentActivity.getPackageName(), 0);
            packageVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageVersion;
    }

    /**
     * Only home, self-study and classroom have custom API routes; any other id returns "" so the
     * caller can tell that no custom URL exists.
     */
    public String getCustomUrl(Context context, int index) {
        LoginPreference pref = new LoginPreference(context);
        String uid = pref.getUserId();
        String pw = pref.getPassword();
        try {
            uid = URLEncoder.encode(uid, "UTF-8");
            pw = URLEncoder.encode(pw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        switch (index) {
            case Company.eURL_HOME:
                // The types 45, 38 and 46 differ from the 4, 12 and 8 used by getReplaceUrl for
                // the same ids.
                return String.format("%s/App/ApiRoute?type=45&uid=%s&pw=%s",defaultHost, uid, pw);
            case Company.eURL_SELFSTUDY:
                return String.format("%s/App/ApiRoute?type=38&uid=%s&pw=%s",defaultHost, uid, pw);
            case Company.eURL_CLASSROOM:
                return String.format("%s/App/ApiRoute?type=46&uid=%s&pw=%s",defaultHost, uid, pw);
        }

        return "";
    }

    /**
     * MLC-page counterpart of getCustomUrl; it has no self-study case, so that id returns "" here.
     */
    public String getCustomOldUrl(Context context, int index) {
        LoginPreference pref = new LoginPreference(context);
        String uid = pref.getUserId();
        String pw = pref.getPassword();
        try {
            uid = URLEncoder.encode(uid, "UTF-8");
            pw = URLEncoder.encode(pw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        switch (index) {
            case Company.eURL_HOME:
                return String.format("%s/App/JLog.aspx?type=45&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
            case Company.eURL_CLASSROOM:
                return String.format("%s/App/JLog.aspx?type=46&uid=%s&pw=%s", DomainAddress.getUrlMLC(context), uid, pw);
        }

        return "";
    }

    public void onChangeTab(Activity activity, int selectedFragmentTabId, int unSelectedFragmentTabId) {
        onChangeTab(activity, selectedFragmentTabId, unSelectedFragmentTabId, "", "");
    }

    /**
     * Reselecting the current tab does nothing, which avoids restarting the screen the user is
     * already on.
     */
    public void onChangeTab(Activity activity, int selectedFragmentTabId, int unSelectedFragmentTabId, String nextUrl, String indexDetail) {
        if (selectedFragmentTabId == unSelectedFragmentTabId)
            return;

        Intent nextActivityIntent = null;
        Class<?> nextActivity = null;

        switch (selectedFragmentTabId) {
            case Company.eTAB_HOME:
                // Home and edu home both go through getNextActivity and keep the class in
                // nextActivity, which the HomeActivity check below relies on to finish the current
                // screen.
                nextActivity = this.getNextActivity(Company.eACTIVITY_HOME);
                nextActivityIntent = new Intent(activity, nextActivity);
                break;

            case Company.eTAB_EDU_HOME:
                nextActivity = this.getNextActivity(Company.eACTIVITY_HOME);
                nextActivityIntent = new Intent(activity, nextActivity);
                break;

            case Company.eTAB_LECTURE:
            case Company.eTAB_LECTURE_INMUN:
                nextActivityIntent = new Intent(activity, LectureActivity.class);
                break;
            case Company.eTAB_SELFSTUDY:
                nextActivityIntent = new Intent(activity, SelfStudyActivity.class);
                break;
            case Company.eTAB_CLASSROOM:
                nextActivityIntent = new Intent(activity, this.getNextActivity(Company.eACTIVITY_CLASSROOM));
                break;
            case Company.eTAB_SANGSANG:
                nextActivityIntent = new Intent(activity, SangSangActivity.class);
                break;
            case Company.eTAB_SANGSANG_SELFSTUDY:
                nextActivityIntent = new Intent(activity, SangSangSelfStudyActivity.class);
                break;

            case Company.eTAB_DOWNLOAD_CENTER:
                nextActivityIntent = new Intent(activity, this.getNextActivity(Company.eACTIVITY_DOWNLOAD_CENTER));
                // Only for this Seq value does the download screen get the "secondTabSelect"
                // extra; every other company opens it without the extra.
                if (Seq == 7997) {
                    nextActivityIntent.putExtra("secondTabSelect", true);
                }
                break;

            case Company.eTAB_MORE:
                nextActivityIntent = new Intent(activity, this.getNextActivity(Company.eACTIVITY_MORE));
                break;

            case Company.eTAB_MAIN_CUSTOM_1:
                nextActivityIntent = new Intent(activity, MainCustomActivity1.class);
                break;
            case Company.eTAB_MAIN_CUSTOM_2:
                nextActivityIntent = new Intent(activity, MainCustomActivity2.class);
                break;
            case Company.eTAB_MAIN_CUSTOM_3:
                nextActivityIntent = new Intent(activity, MainCustomActivity3.class);
                break;
            case Company.eTAB_CUSTOM_1:
                nextActivityIntent = new Intent(activity, CustomActivity1.class);
                break;
            case Company.eTAB_CUSTOM_2:
                nextActivityIntent = new Intent(activity, CustomActivity2.class);
                break;
            case Company.eTAB_CUSTOM_3:
                nextActivityIntent = new Intent(activity, CustomActivity3.class);
                break;

            default:
                // Tabs without a case here, such as notice, QNA and the SangSang navigation tabs,
                // are delegated to getIntentMoveActivityByTab, which starts nothing in this class.
                nextActivityIntent = getIntentMoveActivityByTab(activity, selectedFragmentTabId);
                break;
        }

        if (nextActivityIntent != null) {
            // Empty strings, as passed by the three-argument overload, add no extra, so the target
            // sees NEXT_URL or INDEX_DETAIL only when they were given.
            if (!"".equals(nextUrl))
                nextActivityIntent.putExtra("NEXT_URL", nextUrl);
            if (!"".equals(indexDetail))
                nextActivityIntent.putExtra("INDEX_DETAIL", indexDetail);
            // REORDER_TO_FRONT brings an existing instance of the target to the front instead of
            // stacking a second copy.
            nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(nextActivityIntent);
        }

        // Going home finishes the current screen and returns before the check on the tab being
        // left; a subclass whose getNextActivity returns another class for home skips this finish.
        if (nextActivity != null && nextActivity == HomeActivity.class) {
            activity.finish();
            return;
        }

        // Schedule, config, version and dev-option screens are closed when left, through
        // fall-through; this runs even if no intent was started above.
        switch (unSelectedFragmentTabId) {
            case Company.eTAB_SCHEDULE:
            case Company.eTAB_CONFIG:

            case Company.eTAB_VERSION:
            case Company.eTAB_DEVOPTION:
                activity.finish();
                break;
        }
    }
    /**
     * The base returns null, so onChangeTab's default branch starts nothing unless a subclass
     * returns an intent.
     */
    public Intent getIntentMoveActivityByTab(Activity activity, int tabId) {
        return null;
    }

    /**
     * Returns null for any id without a case, and callers treat null as "start nothing"; a
     * subclass can override this to swap screens.
     */
    public Class<?> getNextActivity(int activityIndex) {
        Class<?> resultActivity = null;
        switch (activityIndex) {
            case Company.eACTIVITY_HOME:
                resultActivity = HomeActivity.class;
                break;
            case Company.eACTIVITY_MORE:
                resultActivity = MoreActivity.class;
                break;
            case Company.eACTIVITY_SCHEDULE:
                resultActivity = ScheduleActivity.class;
                break;
            case Company.eACTIVITY_CONFIG:
                resultActivity = ConfigActivity.class;
                break;
            case Company.eACTIVITY_VERSION:
                resultActivity = VersionInfoActivity.class;
                break;
            case Company.eACTIVITY_FAQ:
            case Company.eACTIVITY_QNA:
            case Company.eACTIVITY_NOTICE:
            case Company.eACTIVITY_MEMBERINFO:
            // Several ids share UserTabWebviewActivity, so the id alone does not tell that screen
            // which page to show.
            case Company.eACTIVITY_MODAL:
            case Company.eACTIVITY_HREMINDER:
            case Company.eACTIVITY_HSTORY:
                resultActivity = UserTabWebviewActivity.class;
                break;
            case Company.eACTIVITY_CLASSROOM:
                resultActivity = ClassroomActivity.class;
                break;
            case Company.eACTIVITY_SANGSANG_SELFSTUDY:
                resultActivity = SangSangSelfStudyActivity.class;
                break;
            case Company.eACTIVITY_PASSWORD:
                resultActivity = UserTabWebviewActivity.class;
                break;
            case Company.eACTIVITY_LECTURE:
            case Company.eACTIVITY_LECTURE_INMUN:
                resultActivity = LectureActivity.class;
                break;
            case Company.eACTIVITY_WEBTOON:
                resultActivity = MyStudyWebtoonActivity.class;
                break;
            case Company.eACTIVITY_LOGIN:
                resultActivity = LoginActivity.class;
                break;
            case Company.eACTIVITY_DOWNLOAD_CENTER:
                resultActivity = DownloadCourseActivity.class;
                break;
            case Company.eACTIVITY_SELFSTUDY:
                resultActivity = SelfStudyActivity.class;
                break;

            case Company.eACTIVITY_LOCAL_MODAL:
                resultActivity = LocalModalActivity.class;
                break;
            case Company.eACTIVITY_LABORATORY:
                resultActivity = LabActivity.class;
                break;
            case Company.eACTIVITY_CHANGE_COMPANYINFO:
                resultActivity = ChangeCompanyInfo.class;
                break;
           case Company.eACTIVITY_PUSH_HISTORY:
               resultActivity = UserTabWebviewActivity.class;
               break;
            // eNEXT_ACTIVITY_* codes share this switch; intro and notify-alarm lead to login and a
            // finished login leads to home.
            case Company.eNEXT_ACTIVITY_INTRO:
                resultActivity = LoginActivity.class;
                break;
            case Company.eNEXT_ACTIVITY_LOGIN:
                resultActivity = HomeActivity.class;
                break;
            case Company.eNEXT_ACTIVITY_NOTIFY_ALARM:
                resultActivity = LoginActivity.class;
                break;
            case Company.eACTIVITY_DEVOPTION:
                resultActivity = DevOptionActivity.class;
                break;
        }
        return resultActivity;
    }

    /**
     * Passing -1 as the request code means a plain startActivity.
     */
    public void setStartActivity(Activity activity, int index, String parameters, boolean finishCurrentActivity, int flags) {
        this.setStartActivityForResult(activity, index, parameters, finishCurrentActivity, flags, -1);
    }

    /**
     * Map-based counterpart that also passes -1, so no result is requested.
     */
    public void setStartActivity(Activity activity, int index, HashMap<String, String> parameters, boolean finishCurrentActivity, int flags) {
        this.setStartActivityForResult(activity, index, parameters, finishCurrentActivity, flags, -1);
    }

    public void setStartActivityForResult(Activity activity, int index, String parameters, boolean finishCurrentActivity, int flags, int requestCode) {

        // An unknown index returns before anything happens, so the current activity is not
        // finished either.
        boolean needFinish = finishCurrentActivity;
        Class<?> cls = this.getNextActivity(index);

        if (cls == null)
            return;

        // Parses a query-like string: "a=1&b=2" becomes extras a="1" and b="2"; all values are
        // Strings.
        String[] keys = parameters.split("\\&");
        Intent intent = new Intent(activity, cls);
        for (int i = 0; i < keys.length; i++) {
            String[] elements = keys[i].split("=");
            // Pieces without exactly one "=" are skipped, so "flag", "x=1=2" and the single empty
            // piece from "" add no extra.
            if (elements.length == 2) {
                intent.putExtra(elements[0], elements[1]);
            }
        }
        // Zero or negative flags are ignored, so 0 means "no extra flags".
        if (flags > 0)
            intent.addFlags(flags);

        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        // The current activity finishes only after the next one has been started.
        if (needFinish) {
            activity.finish();
        }
    }

    public void setStartActivityForResult(Activity activity, int index, HashMap<String, String> parameters, boolean finishCurrentActivity, int flags, int requestCode) {
        boolean needFinish = finishCurrentActivity;

        Class<?> nextActivity = this.getNextActivity(index);
        Intent nextActivityIntent = null;

        if (nextActivity == null)
            return;

        nextActivityIntent = new Intent(activity, nextActivity);

        // Every map entry becomes a String extra, with no parsing, so values may contain "=" or
        // "&".
        for (String key : parameters.keySet()) {
            nextActivityIntent.putExtra(key, parameters.get(key));
        }

        if (flags > 0)
            nextActivityIntent.addFlags(flags);

        if (requestCode == -1) {
            activity.startActivity(nextActivityIntent);
        } else {
            activity.startActivityForResult(nextActivityIntent, requestCode);
        }

        if (needFinish) {
            activity.finish();
        }

    }

    /**
     * Returns 0 for any tab without a case; no eURL_* constant is 0, so getUrl(context, 0) yields
     * "".
     */
    public int getTabUrlType(int tabId) {
        switch (tabId) {
            case Company.eTAB_HOME:
            case Company.eTAB_EDU_HOME:
                return Company.eURL_HOME;
            case Company.eTAB_LECTURE:
                return Company.eURL_LECTURE;
            case Company.eTAB_LECTURE_INMUN:
                return Company.eURL_LECTURE_INMUN;
            case Company.eTAB_SELFSTUDY:
                return Company.eURL_SELFSTUDY;
            case Company.eTAB_CLASSROOM:
                return Company.eURL_CLASSROOM;
            case Company.eTAB_SANGSANG:
                return Company.eURL_SANGSANG;
            case Company.eTAB_SANGSANG_SELFSTUDY:
                return Company.eURL_SANGSANG_SELFSTUDY;
            case Company.eTAB_H_LEADERSHIP_CLASSROOM:
                return Company.eURL_H_LEADERSHIP_CLASSROOM;

            case Company.eTAB_PUSH_HISTORY:
                return Company.eURL_PUSH_HISTORY;

            // Main custom tabs and plain custom tabs with the same number map to the same
            // eURL_CUSTOM_* id.
            case Company.eTAB_MAIN_CUSTOM_1:
                return Company.eURL_CUSTOM_1;
            case Company.eTAB_MAIN_CUSTOM_2:
                return Company.eURL_CUSTOM_2;
            case Company.eTAB_MAIN_CUSTOM_3:
                return Company.eURL_CUSTOM_3;
            case Company.eTAB_CUSTOM_1:
                return Company.eURL_CUSTOM_1;
            case Company.eTAB_CUSTOM_2:
                return Company.eURL_CUSTOM_2;
            case Company.eTAB_CUSTOM_3:
                return Company.eURL_CUSTOM_3;
            case Company.eTAB_HREMINDER:
                return Company.eURL_HREMINDER;
            case Company.eTAB_HSTORY:
                return Company.eURL_HSTORY;

            case Company.eTAB_MEMBERINFO:  //회원정보수정
                return Company.eURL_MORE_MEMBERINFO;
            case Company.eTAB_QNA:  //qna
                return Company.eURL_MORE_QNA;
            case Company.eTAB_NOTICE:   //notice
                return Company.eURL_MORE_NOTICE;
            case Company.eTAB_FAQ:  //faq
                return Company.eURL_MORE_FAQ;
            case Company.eTAB_PASSWORD:   //password
                return Company.eURL_PASSWORD;

        }
        return 0;
    }

    /**
     * Built on the raw defaultHost, so after resetDefaultHostUrlAfterLogin it is just the path.
     */
    public String getGalleryUploadUrl() {
        return this.defaultHost + "/Common/MobileUpload?path=Community";
    }

    public TabControl getTabControl() {
        // Colors are #AARRGGBB strings; clickedEnable and disableWhite hold the same value.
        String normalEnable = "#ffadadad";

        String clickedEnable = "#ffefefef";
        String disableWhite = "#ffefefef";
        String disableColor = "#ff305592";
        String safeAreaColor = "#ff305592";
        return new TabControl(normalEnable, disableWhite, clickedEnable, disableColor, safeAreaColor);
    }


    /**
     * htmlDownUrl와 HybridConstant 값을 고려하여 html 다운로드 사용 여부를 반환한다.
     */
    public boolean hasHtmlDownload() {
        // Both conditions must hold: a non-empty htmlDownUrl and the HybridConstant.CURRENT_MODE
        // flag.
        return !TextUtils.isEmpty(this.htmlDownUrl) && HybridConstant.CURRENT_MODE;
    }

    /**
     * hideMemoryCheck 설정값을 로그인 설정에 저장한다.
     */
    public void initConfig(Context context) {
        // Copies the flag as it is at call time, so hideMemoryCheck must be set before this runs
        // for LoginPreference to see it.
        LoginPreference pref = new LoginPreference(context);
        pref.setHideMemoryCheck(this.hideMemoryCheck);
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
