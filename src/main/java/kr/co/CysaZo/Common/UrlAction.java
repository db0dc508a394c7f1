/*
 * Turns URLs that a hosting activity's WebView is about to load into native actions: tab switches,
 * new screens, file downloads and uploads, QR scans, social sharing, clipboard copies, and
 * JavaScript callbacks into the page. Init binds the activity, WebView, company settings and the
 * two player helpers before anything else runs, and Clear releases them. CheckUrl is the central
 * dispatcher: it tries its branches in a fixed order and returns true when it has taken over the
 * URL; CheckHomeUrl adds routes used only on the home tab. Permission-gated actions go through
 * explanation dialogs that re-run the same action once the permission is granted. Results come
 * back through onActivityResult and uploadFIleSelect, while m_ActionNm, playAfterAction and
 * lastStudyInfo carry state from one call to a later one.
 */
package kr.co.CysaZo.Common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.vision.barcode.Barcode;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import fensaza.activities.HtmlCourseActivity;
import fensaza.activities.data.HtmlCourseActivityIntentData;
import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.StudyType;
import fensaza.data.enumdata.TabLocation;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.PlayAfterAction;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.PipPlayerService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Base.PermissionCheckListener;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.GalleryActivity;
import kr.co.CysaZo.HLeaderShipActivity;
import kr.co.CysaZo.HtmlLanguageCourseActivity;
import kr.co.CysaZo.Lib.UploadManager;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.ModalPostActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.Stw.PlayerStw;
import kr.co.CysaZo.Stw.SangSangStw;
import kr.co.CysaZo.UserTabWebviewActivity;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.hnmobileframework.qr.HNQRCodeActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlAction {
    /**
     * Shared by showDownloadProgress, the download task and dismissProgressDialog. While it is
     * non-null, showDownloadProgress reuses it instead of creating a second dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by Init from m_Company and destroyed in Clear. CheckAction and CheckUrl offer it the URL
     * or action before their own handling.
     */
    public PlayerStw m_PlayerStw;
    public SangSangStw m_SangSangStw;
    public BaseActivity m_Activity;
    public Company m_Company;
    public int m_TabId;
    public WebView m_Webview;
    /**
     * Pending action name that CheckAction consumes. CheckUrl sets "refresh" when it leaves the
     * page for study or HTML content, so the page reloads on return.
     */
    public String m_ActionNm = "";
    /**
     * Created by initFacebookShare only when the company enables Facebook. onActivityResult
     * forwards the share request code to it.
     */
    public CallbackManager callbackManager;
    public ShareDialog shareDialog;
    /**
     * What to do after playback ends. callAfterAction reads it once and resets it to NONE.
     */
    public PlayAfterAction playAfterAction = PlayAfterAction.NONE;
    /**
     * Login handler used by doAppLogin. It is set through setLoginAction or, for the dologin
     * command, taken from a hosting LoginActivity.
     */
    public LoginActivity.PathClass loginPathClass;
    /**
     * Snapshot loaded by CheckUrlWithQuickStudy. saveHistory uses its webview_url once and then
     * clears it, so later history entries fall back to the WebView's current URL.
     */
    public HashMap<String, String> lastStudyInfo = null;
    /**
     * Created by openUploadFile before the picker opens. uploadFIleSelect consumes it once when
     * the chosen file arrives.
     */
    public UploadManager uploadManager;

    public void CheckAction() {
        // m_ActionNm is read and cleared before the helpers are asked, so a pending action is
        // dropped when either helper reports that it handled the call.
        String action = m_ActionNm;
        m_ActionNm = "";

        if (m_PlayerStw != null && m_PlayerStw.CheckAction()) {
            return;
        }

        if (m_SangSangStw != null && m_SangSangStw.CheckAction()) {
            return;
        }

        if ("".equals(action)) {
            return;
        }

        // "refresh" is the only action acted on; any other name is discarded without effect.
        if (m_Webview != null && "refresh".equals(action)) {
            m_Webview.reload();
        }
    }

    public void setPlayAfterAction(PlayAfterAction playAfterAction) {
        this.playAfterAction = playAfterAction;
    }

    public PlayAfterAction getPlayAfterAction() {
        return playAfterAction;
    }

    /**
     * Matches on the lowercased whole string, so a query after the extension defeats it: "a.pdf"
     * matches, "a.pdf?x=1" does not.
     */
    public boolean CheckDocumentFile(String url) {
        if (url == null) {
            return false;
        }

        url = url.toLowerCase();

        if (url.endsWith(".pdf") || url.endsWith(".ppt") || url.endsWith(".pptx") || url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls") || url.endsWith(".xlsx")
                || url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".bmp") || url.endsWith(".txt")) {
            // The URL counts as a document only when the WebView is not already showing a URL that
            // contains it. This keeps a page that is itself the document from being intercepted
            // again.
            if (m_Webview != null && m_Webview.getUrl().contains(url) == true)
                return false;
            else
                return true;
        }

        return false;

    }

    /**
     * Returns true when the URL was consumed here and the WebView should not load it. Branches are
     * tested top to bottom and the first match wins, so moving one can change which handler sees a
     * URL.
     */
    public boolean CheckUrl(String url) {

        String lowerUrl = url.toLowerCase();

        if (url.startsWith("http") == false && url.startsWith("app://") == false) {
            HashMap<String, String> dicCategory = new HashMap<String, String>();
            dicCategory.put("activity", "UrlAction");
            dicCategory.put("scheme", url.substring(0, url.indexOf("://") + 3));
            dicCategory.put("url", url);
            LogSendManager.sendLog(m_Activity, "_DEBUG_", "스킴_기능호출", "B2B_Schemes", dicCategory);
        }

        // 홈 지역인지 리턴
        if (m_TabId == Company.eTAB_HOME && CheckHomeUrl(url)) {
            return true;
        }

        // Both player branches stop the picture-in-picture service before the new study starts and
        // record history. Only the first branch also sets m_ActionNm, so its refresh happens
        // through CheckAction as well as through callAfterAction.
        if (m_SangSangStw != null && m_SangSangStw.HasSangSangProtocol(url, lowerUrl)) {
            m_Activity.stopService(new Intent(m_Activity, PipPlayerService.class));
            saveHistory(url, StudyType.MICRO);
            playAfterAction = PlayAfterAction.REFRESH;
            m_ActionNm = "refresh";
            return true;
        } else if (m_PlayerStw != null && m_PlayerStw.HasProtocol(url)) {
            m_Activity.stopService(new Intent(m_Activity, PipPlayerService.class));
            saveHistory(url, StudyType.REGULAR);
            playAfterAction = PlayAfterAction.REFRESH;
            return true;
        } else if (lowerUrl.startsWith("modal://") == false && CheckDocumentFile(url) == true) {
            ShowDocumentFile(url);
            return true;
        } else if (lowerUrl.startsWith("modal://") == true) {
            // A modal carrying localFileUrl opens the local-file screen; any other modal loads its
            // url parameter.
            if (lowerUrl.contains("localfileurl=")) {
                loadLocalFile(url);
            } else {
                openModalUrl(url);
            }
            return true;

        } else if (lowerUrl.startsWith("modalpost://") == true) {
            openModalPost(url);
            return true;
        } else if (lowerUrl.startsWith("closemodal://") == true) {
            // The optional function name travels back in the result intent so the opener can run
            // it; without it the modal simply closes.
            Uri close_modal_uri = Uri.parse(url);
            if (close_modal_uri.getQueryParameter("function") != null) {
                String functionName = close_modal_uri.getQueryParameter("function");
                Intent intent1 = m_Activity.getIntent();
                intent1.putExtra("function", functionName);
                m_Activity.setResult(Activity.RESULT_OK, intent1);
                m_Activity.finish();
            } else
                m_Activity.finish();
            return true;
        } else if (url.contains("htmlplay://") == true) {
            saveHistory(url, StudyType.REGULAR);

            LoginPreference pref = new LoginPreference(m_Activity);

            String userID = pref.getUserId();
            HtmlCourseActivityIntentData data = new HtmlCourseActivityIntentData();
            data.setUserID(userID);
            data.setWebChromeClient(new FensazaWebChromeClient());
            data.setLoadURL(url.replace("htmlplay://", ""));

            Intent intent = new Intent(m_Activity, HtmlCourseActivity.class);
            intent.putExtra("data", data);
            m_ActionNm = "refresh";
            m_Activity.startActivityForResult(intent, Company.eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL);
            return true;

        } else if ((url.startsWith("http://study.learning.example") || url.startsWith("http://teststudy.learning.example")) && (lowerUrl.contains("/study/htools/") == false)) {
            saveHistory(url, StudyType.REGULAR);

            Uri study_html_uri = Uri.parse(url);
            String isFullScreen = study_html_uri.getQueryParameter("contentsType");
            url = url.replace("http://", "").replace("https://", "");

            Intent intent = new Intent(m_Activity, HtmlLanguageCourseActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("orientation", isFullScreen);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            m_ActionNm = "refresh";
            m_Activity.startActivity(intent);

            // For this one company sequence and ebook content paths, the tab WebView screen
            // finishes after launching the course screen.
            if (29209 == m_Company.getSeq() && lowerUrl.contains("contents/ebook/")) {
                if (m_Activity instanceof UserTabWebviewActivity) {
                    m_Activity.finish();
                }
            }
            return true;
        } else if (lowerUrl.contains("finish://") == true || lowerUrl.contains("close://") == true) {
            // reloadUrl is handed back in the result intent under "_intent_key_reload_url_" so the
            // opener can load it. Either way the screen finishes.
            if (lowerUrl.contains("reloadurl=")) {
                Uri close_uri = Uri.parse(url);

                String reload_url = close_uri.getQueryParameter("reloadUrl");

                Intent intent = new Intent();
                intent.putExtra("_intent_key_reload_url_", reload_url);

                m_Activity.setResult(Activity.RESULT_OK, intent);
            }

            m_Activity.finish();
            return true;
        } else if (lowerUrl.contains("webtoon://") == true) {

            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_WEBTOON, String.format("webtoonUrl=%s", URLEncoder.encode(url.replace("webtoon://", ""))),
                    false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            return true;
        } else if (lowerUrl.contains("/home/home") || m_Company.getDefaultHostUrl(m_Activity).concat("/home").equalsIgnoreCase(lowerUrl)) {
            if (Company.eTAB_HOME == m_TabId) {
                return false;
            } else {
                m_Company.onChangeTab(m_Activity, Company.eTAB_HOME, m_TabId);
                return true;
            }
        } else if (lowerUrl.contains("downloadcenter://")) {
            m_Company.onChangeTab(m_Activity, Company.eTAB_DOWNLOAD_CENTER, m_TabId);
            return true;
        } else if (lowerUrl.contains("/more/more.aspx")) {
            m_Company.onChangeTab(m_Activity, Company.eTAB_MORE, m_TabId);

            return true;
        } else if (lowerUrl.contains("more://")) {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MORE, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_MORE), false, 0);

            return true;
        } else if ((lowerUrl.indexOf("historyback://") == 0) || (lowerUrl.indexOf("back://") == 0)) {

            if (m_Webview.canGoBack()) {
                m_Webview.goBack();
            } else {
                m_Activity.finish();
            }

            return true;
        } else if (lowerUrl.contains("/hstory/detail")) {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_HSTORY, String.format("SHOW_HEADER=N&SHOW_TAB=N&TAB_NUMBER=%d&LOAD_URL=%s", Company.eTAB_HSTORY, URLEncoder.encode(url)), false, 0);

            return true;
        } else if (lowerUrl.startsWith("load://")) {

            m_Webview.goBack();
            m_Webview.loadUrl(url.substring("load://".length()));

            return true;
        } else if (lowerUrl.indexOf("jscall://callphotoview") > -1) {
            // m_Activity is declared as BaseActivity, so this test only rules out a null activity.
            if (m_Activity instanceof BaseActivity) {
                String[] permissions = Utilities.getDownloadPermission();
                if (m_Activity.isPermissionGrantedAlready(permissions)) {
                    startGalleryActivity(url);
                } else {
                    showGalleryPermissionDialog(permissions, url);
                }
            }
            return true;
        } else if (lowerUrl.indexOf("logout://") > -1) {
            DoLogout();

            return true;
        } else if (lowerUrl.indexOf("leadership.learning.example/app/mypage/") > -1) {

            Intent intent = new Intent(m_Activity, HLeaderShipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            m_Activity.startActivity(intent);

            return true;
        } else if (openExternalUrl(url)) {

            return true;
        } else if (url.contains("tel:0200000000")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:0200000000"));
            m_Activity.startActivity(intent);
            return true;
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            m_Activity.startActivity(intent);
            return true;
        } else if (CheckMp4File(lowerUrl) == true || CheckM3U8File(lowerUrl) == true) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            m_Activity.startActivity(intent);
            return true;
        } else if (lowerUrl.startsWith("more-password://")) {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_PASSWORD, String.format("SHOW_HEADER=Y&SHOW_TAB=N&TAB_NUMBER=%d", Company.eTAB_PASSWORD),
                    false, 0);

            return true;
        } else if (url.startsWith("membermodify://")) {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MEMBERINFO, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_MEMBERINFO), false, 0);

            return true;
        } else if (url.startsWith("downloadfile://")) {

            // Downloads need storage permission. When it is missing, the dialog path calls
            // downloadFile with the same URL after the grant.
            if (m_Activity instanceof BaseActivity) {
                String[] permissions = Utilities.getDownloadPermission();
                if (m_Activity.isPermissionGrantedAlready(permissions)) {
                    downloadFile(url);
                } else {
                    showStoragePermissionDialog(permissions, url);
                }
            }

            return true;
        } else if (url.startsWith("qrcoderead://")) {

            // The QR scanner needs the camera permission, and the scanner is started again through
            // the dialog once it is granted.
            if (m_Activity instanceof BaseActivity) {
                String[] permissions = {Manifest.permission.CAMERA};
                if (m_Activity.isPermissionGrantedAlready(permissions)) {
                    startQrCodeActivity();
                } else {
                    showCameraPermissionDialog(permissions);
                }
            }

            return true;
        } else if (url.startsWith("uploadfile://")) {

            if (m_Activity instanceof BaseActivity) {
                String[] permissions = Utilities.getDownloadPermission();
                if (m_Activity.isPermissionGrantedAlready(permissions)) {
                    openUploadFile(url);
                } else {
                    showUploadPermissionDialog(permissions, url);
                }
            }
            return true;
        } else if (lowerUrl.startsWith("intent:")) {

            // vrIntent is built only for the VR app package, whose data string is rewritten into a
            // plain view URI before launch.
            Intent intent = null;
            Intent vrIntent = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("schemeUrl", lowerUrl);
            try {
                // parseUri rebuilds the intent from the URI. Clearing the component and selector
                // means it resolves only by its action, data and package, never by an explicit
                // class named in the URI.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if ("com.fensaza.asanedufire".equals(intent.getPackage())) {// VR 앱
                    String uri = intent.getDataString();
                    uri = uri.replace("hunetvr:sso", "hunetvr://sso");
                    vrIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                }
                // An intent without data throws at this call and ends in the final catch, which
                // logs the failure and returns false.
                map.put("schemeUri", intent.getData().toString());
                if (intent != null) {
                    if ("com.fensaza.asanedufire".equals(intent.getPackage())) {// VR 앱
                        m_Activity.startActivity(vrIntent);
                    } else {
                        m_Activity.startActivity(intent);
                    }

                    LogSendManager.sendLog(m_Activity, "_DEBUG_", "외부앱으로_이동", "B2B_GoToApp", map);
                } else {
                    return false;
                }
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                if (intent != null) {
                    if (!openApp(m_Activity, intent, map))
                        Toast.makeText(m_Activity.getApplicationContext(), "사용 가능한 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    map.put("message", "intentNULL");
                    LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, map);
                }
                return true;

            } catch (URISyntaxException e) {
                e.printStackTrace();
                Toast.makeText(m_Activity.getApplicationContext(), "실행 구문이 잘못되었습니다.", Toast.LENGTH_SHORT).show();

                map.put("message", "실행 구문이 잘못되었습니다.");
                LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, map);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, map);
                return false;
            }
        } else if (lowerUrl.startsWith("http://play.google.com/store/apps/details?id=") || lowerUrl.startsWith("https://play.google.com/store/apps/details?id=") || lowerUrl.startsWith("market://details?id=")) {
            // market follow
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("schemeUrl", lowerUrl);
            try {
                // Store web links and market links are rebuilt as a market details URI that holds
                // only the id parameter. Without an id nothing opens, but the URL is still
                // reported as handled.
                Uri marketIntentUri = Uri.parse(url);
                map.put("schemeUri", marketIntentUri.toString());
                String string = marketIntentUri.getQueryParameter("id");

                if (string != null && !string.equals("")) {
                    Uri uri = Uri.parse("market://details?id=" + string);
                    Intent GBIntent = new Intent(Intent.ACTION_VIEW, uri);
                    m_Activity.startActivity(GBIntent);

                    LogSendManager.sendLog(m_Activity, "_DEBUG_", "마켓이동", "B2B_GoToStore", map);
                } else {
                    LogSendManager.sendLog(m_Activity, "_WARN_", "마켓이동_package정보없음", "B2B_WarnGoToStore", map);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogSendManager.sendLog(m_Activity, "_WARN_", "마켓이동_실패", "B2B_WarnGoToStore", e, map);
            }
            return true;
        } else if (lowerUrl.startsWith("calltourmaker:")) {

            // The tour module is looked up by class name at run time, so a build without it
            // reaches the ClassNotFoundException branch and shows a toast. The default host URL is
            // passed along for the module.
            try {
                Intent intent = new Intent(m_Activity, Class.forName("kr.co.fensaza.tourmaker.activity.TourMakeActivity"));
                intent.putExtra("_tour_entry_param", url);
                intent.putExtra("_tour_host_url", m_Company.getDefaultHostUrl(m_Activity));
                m_Activity.startActivityForResult(intent, Company.eREQUEST_CODE_FOR_TOUR_REFRESH);
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
                Toast.makeText(m_Activity, R.string.scheme_no_module_info, Toast.LENGTH_SHORT).show();
                LogSendManager.sendLog(m_Activity, "_WARN_", "TourMaker요청_모듈없음", "B2B_EXCEPTION_WarnActivityNotFound", cnfe, lowerUrl);
            }

            return true;
        } else if (lowerUrl.startsWith("kakaotalkshare://")) { // 카카오톡 공유하기
            // The part after the scheme, with an optional leading "?", is split on "&". Each value
            // is then found by a case-insensitive name prefix through findParamValue.
            String params = url.substring("kakaotalkshare://".length());
            params = params.startsWith("?") ? params.substring(1) : params;
            String[] split = params.split("&");

            String title = findParamValue("title=", split);
            String thumb = findParamValue("thumb=", split);
            String desc = findParamValue("desc=", split);
            String link = findParamValue("link=", split);
            String linktitle = findParamValue("linktitle=", split);
            String linkinstall = findParamValue("linkinstall=", split);
            String linkweb = findParamValue("linkweb=", split);
            String linktype = findParamValue("linktype=", split);

            try {
                // Missing values come back from findParamValue as empty strings, not null, so
                // decoding them is harmless. desc, linkinstall, linkweb and linktype keep their
                // defaults when empty, with linktype defaulting to "0".
                title = URLDecoder.decode(title, "UTF-8");
                thumb = URLDecoder.decode(thumb, "UTF-8");
                thumb = thumb.replace("https://", "http://");
                desc = TextUtils.isEmpty(desc) ? "" : URLDecoder.decode(desc, "UTF-8");
                link = URLDecoder.decode(link, "UTF-8");
                linktitle = URLDecoder.decode(linktitle, "UTF-8");
                linkinstall = TextUtils.isEmpty(linkinstall) ? "" : URLDecoder.decode(linkinstall, "UTF-8");
                linkweb = TextUtils.isEmpty(linkweb) ? "" : URLDecoder.decode(linkweb, "UTF-8");
                linktype = TextUtils.isEmpty(linktype) ? "0" : URLDecoder.decode(linktype, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // When no install link is given, the install button points at a per-company download
            // page built from the company sequence.
            String defaultInstall = "http://mlc.learning.example/areas/" + m_Company.getSeq() + "/down.html";
            linkinstall = TextUtils.isEmpty(linkinstall) ? defaultInstall : linkinstall;

            linkweb = TextUtils.isEmpty(linkweb) ? link : linkweb;

            if (!DomainAddress.isRealServer() && link.startsWith("http://test") == false && link.startsWith("https://test") == false) {
                link = link.replace("http://", "http://test");
                link = link.replace("https://", "https://test");
                title = String.format("[%s]%s", "STAGING", title);
            }

            thumb = !TextUtils.isEmpty(thumb) && thumb.contains("http://") ? thumb.replace("http://", "https://") : thumb;

            // 피드 타입
            LinkObject.Builder link1 = LinkObject.newBuilder();
            // linktype "1" makes the content link a plain web link. Any other value passes the
            // link as app execution parameters for Android and iOS.
            if ("1".equals(linktype)) {
                link1.setWebUrl(link).setMobileWebUrl(link);
            } else {
                link1.setWebUrl(link).setAndroidExecutionParams(link).setIosExecutionParams(link);
            }

            // The feed card uses an 800x450 image and always carries the install button first; the
            // view button, added next, follows the same linktype rule.
            FeedTemplate.Builder template = FeedTemplate.newBuilder(ContentObject.newBuilder(title, thumb, link1.build()).setImageHeight(450).setImageWidth(800).setDescrption(desc).build()).addButton(new ButtonObject("앱설치하기", LinkObject.newBuilder().
                    setWebUrl(linkinstall).setMobileWebUrl(linkinstall).build()));

            if ("1".equals(linktype)) {
                template.addButton(new ButtonObject(TextUtils.isEmpty(linktitle) ? "앱에서보기" : linktitle, LinkObject.newBuilder().setWebUrl(link).setMobileWebUrl(link).build()));
            } else {
                template.addButton(new ButtonObject(TextUtils.isEmpty(linktitle) ? "앱에서보기" : linktitle, LinkObject.newBuilder().setAndroidExecutionParams(link).setIosExecutionParams(link).build()));
            }

            FeedTemplate params1 = template.build();

            // Only failures are acted on, logged with the Kakao error code and message; a
            // successful send needs nothing further.
            KakaoLinkService.getInstance().sendDefault(m_Activity, params1, new ResponseCallback<KakaoLinkResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Log.e("KakaoLink", errorResult.toString());
                    Map<String, String> exception = new HashMap<String, String>();
                    exception.put("activity", "UrlAction");
                    exception.put("service", "kakaotalk");
                    exception.put("error", String.valueOf(errorResult.getErrorCode()));
                    exception.put("errormessage", errorResult.toString());
                    LogSendManager.sendLog(m_Activity, "_WARN_", "SNS 공유 실패", "B2B_SNS_WarnShareFailed", exception);
                }

                @Override
                public void onSuccess(KakaoLinkResponse result) {
                }
            });

            return true;
        } else if (lowerUrl.startsWith("facebookshare://")) { // 페이스북 공유하기

            // The linkweb parameter is found without regard to case and decoded once before
            // sharing. The share only happens when initFacebookShare has run for this company.
            Uri uri = Uri.parse(url);
            String linkweb = getQueryParameterIgnoreCase(uri, "linkweb");
            try {
                linkweb = URLDecoder.decode(linkweb, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            shareFacebookLink(linkweb);
            return true;
        } else if (lowerUrl.startsWith("clipboard://")) {
            String copyText = url.substring("clipboard://".length());
            try {
                copyText = URLDecoder.decode(copyText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ClipboardManager clipboardManager = (ClipboardManager) m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("message", copyText);
            clipboardManager.setPrimaryClip(clipData);

            Toast.makeText(m_Activity, R.string.toast_copy_to_clipboard, Toast.LENGTH_SHORT).show();
            return true;
        } else if (lowerUrl.startsWith("app://")) { // 자바스크립트로 앱 콜백 호출
            JSONObject object = null;
            try {
                String json = URLDecoder.decode(url.replace("app://", ""), "utf-8");
                object = new JSONObject(json);
                String type = null;
                if (object.has("type")) {
                    type = object.getString("type");
                    if (TextUtils.equals(type, "scriptbridge")) {
                        handleAppCommand(object);
                    }
                }
            } catch (JSONException e) {
                // A parse failure leaves object null, so the page gets no callback. Errors thrown
                // inside handleAppCommand do reach the page's error callback with the exception
                // message.
                e.printStackTrace();
                if (object != null) {
                    callAppSchemeCallback(object, false, e.getMessage());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if (object != null) {
                    callAppSchemeCallback(object, false, e.getMessage());
                }
            }

            return true;
        } else if (lowerUrl.startsWith("customapp2app://")) {
            // app2appScheme returns false, so the WebView goes on to load the URL itself.
            return app2appScheme(url);
        }

        return false;
    }

    /**
     * Home-tab routes map site paths and modal links to native screens and return true when they
     * did so. CheckUrl calls this first, and only while m_TabId is the home tab.
     */
    public boolean CheckHomeUrl(String url) {
        String lower = url.toLowerCase();
        if (lower.startsWith("modal://") == true) {
            // Document, local-file and reloadUrl modals are left to CheckUrl's own branches by
            // returning false here.
            if (CheckDocumentFile(url) == true || lower.contains("localfileurl=") || lower.contains("reloadurl")) {
                return false;
            }

            try {
                Uri uri = Uri.parse(url);
                String modal_url = uri.getQueryParameter("url");
                // If decoding changes nothing, the value is still raw and is encoded so its own
                // "&" and "=" cannot break the LOAD_URL parameter string. For example, "p?a=1&b=2"
                // becomes "p%3Fa%3D1%26b%3D2".
                String value = URLDecoder.decode(modal_url, "utf-8");
                if (value.equals(modal_url)) {
                    modal_url = URLEncoder.encode(modal_url, "utf-8");
                }

                String title_value = TextUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");
                // The header shows when a title is given; otherwise it shows only when the header
                // parameter is "y" in any case.
                boolean header_value = !TextUtils.isEmpty(title_value);
                if (header_value == false) {
                    header_value = "y".equalsIgnoreCase(uri.getQueryParameter("header"));
                }

                m_Company.setStartActivityForResult(m_Activity, Company.eACTIVITY_MODAL, String.format("LOAD_URL=%s&SHOW_HEADER=%s&HEADER_TITLE=%s", modal_url,
                        header_value == true ? "Y" : "N", title_value), false, 0, Company.eREQUEST_CODE_FOR_CLOSE_MODAL_WITH_CALL_SCRIPT);
            } catch (Exception e) {
                // Any failure is swallowed and the URL is still reported as handled, so the
                // WebView does not load it.
                e.printStackTrace();
            }

            return true;
        } else if (lower.indexOf("/my/my.aspx") > -1 || lower.contains("/imgclassroom/studysummary")) { // 이어보기
            m_Company.onChangeTab(m_Activity, Company.eTAB_CLASSROOM, m_TabId);
            return true;
        } else if (lower.indexOf("mlc.learning.example/my/mycoursehome.aspx") > -1) { // 나의 강의실
            // Parameters are read by position, not by name. The first three become processCd,
            // processYear and processTerm, and an optional fourth and fifth become courseCd and
            // takeCourseSeq. For example, "?a=10&b=7&c=1" gives
            // "type=userMenu&processCd=10&processYear=7&processTerm=1".
            String params = url.substring(url.indexOf("?") + 1);
            String[] split = params.split("&");
            String[] split1 = split[0].split("=");
            String typePm = "type=userMenu&processCd=" + split1[1];
            split1 = split[1].split("=");
            typePm += "&processYear=" + split1[1];
            split1 = split[2].split("=");
            typePm += "&processTerm=" + split1[1];

            if (split.length > 3) {
                split1 = split[3].split("=");
                typePm += "&courseCd=" + split1[1];
            }

            if (split.length > 4) {
                split1 = split[4].split("=");
                typePm += "&takeCourseSeq=" + split1[1];
            }

            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_CLASSROOM, typePm, false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return true;
        } else if (lower.contains("/sangsang/sangsanglink.aspx")) { // 상상스튜디오 바로가기
            // Contract types not listed here change nothing, yet the URL still counts as handled.
            switch (m_Company.getEduType()) {
            case Company.eIMAGINE_CONTRACT_NONE:
            case Company.eIMAGINE_CONTRACT_ONLYLEARNING:
                m_Company.onChangeTab(m_Activity, Company.eTAB_SANGSANG, m_TabId);
                break;
            case Company.eIMAGINE_CONTRACT_LEARNINGANDIMAGINE:
                m_Company.onChangeTab(m_Activity, Company.eTAB_SANGSANG_SELFSTUDY, m_TabId);
                break;
            }
            return true;
        } else if (m_Company.hasTab(402) && (lower.indexOf("/imgcategory/contents") > -1 || lower.indexOf("/imgclassroom/series") > -1 || lower.indexOf("/imgclassroom/contents") > -1)) {
            // 학력 지역 분기
            Uri uri = Uri.parse(url);


            // backURL is lifted out as BACK_URL and every other parameter is rebuilt into
            // NEXT_PARAM. For example, "?backURL=x&id=5" gives BACK_URL "x" and NEXT_PARAM
            // "?id=5". Values come back decoded from getQueryParameter and are not encoded again.
            HashMap<String, String> param = new HashMap<String, String>();
            ArrayList<String> keys = new ArrayList<String>();
            keys.addAll(uri.getQueryParameterNames());

            String next_param = "";
            for (String _key : keys) {

                if (_key.equalsIgnoreCase("backURL")) {
                    param.put("BACK_URL", uri.getQueryParameter("backURL"));
                } else {
                    next_param += TextUtils.isEmpty(next_param) ? "?" : "&";
                    next_param += String.format("%s=%s", _key, uri.getQueryParameter(_key));
                }
            }

            param.put("TAB_ID", String.valueOf(402));

            // The full URL goes along as NEXT_URL unless it asks for a child category with
            // childcategoryyn=y.
            if (!lower.contains("childcategoryyn=y")) {
                param.put("NEXT_URL", url);
            }

            if (!TextUtils.isEmpty(next_param)) {
                param.put("NEXT_PARAM", next_param);
            }

            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_LECTURE, param, false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            return true;
        } else if (lower.contains("/lecture/category_inmun")) { // 학력 지역 분기
            // This check must stay before the plain "/lecture/category" test, whose text is
            // contained in this path.
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_LECTURE_INMUN, String.format("TAB_ID=%d", Company.eTAB_LECTURE_INMUN), false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            return true;
        } else if (lower.contains("/lecture/category")) { // 학력 지역 분기
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_LECTURE, String.format("TAB_ID=%d", Company.eTAB_LECTURE), false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            return true;
        } else if (lower.contains(".learning.example/counsel/counsel_noticedetail.aspx") || lower.contains(".learning.example/counsel/noticeview?noticeseq")) { // 1:1문의 공지사항 상세보기 분기

            try {
                // The value of the first query parameter is taken as noticeSeq and appended to the
                // company's notice detail URL. If parsing fails, control falls through to the
                // final return false.
                String params = url.substring(url.indexOf("?") + 1);
                String[] split = params.split("&");
                String[] split1 = split[0].split("=");
                String noticeSeq = split1[1];

                String detailUrl = m_Company.getUrl(m_Activity, Company.eURL_MORE_NOTICE_DETAIL) + "&noticeSeq=" + noticeSeq;

                String loadUrl = URLEncoder.encode(detailUrl, "utf-8");
                m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MODAL, String.format(
                                "LOAD_URL=%s&SHOW_HEADER=Y&HEADER_TITLE=공지사항", loadUrl),
                        false, 0);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (lower.contains(".learning.example/counsel/notice?noticeseq")) { // 공지사항 상세보기

            String loadUrl = null;
            try {
                // The lowercased form of the URL is what gets encoded and loaded. The encode
                // cannot fail for UTF-8, so loadUrl is set in practice.
                loadUrl = URLEncoder.encode(lower, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MODAL, String.format(
                            "LOAD_URL=%s&SHOW_HEADER=Y&HEADER_TITLE=공지사항", loadUrl),
                    false, 0);

            return true;
        } else if (lower.contains("mlc.learning.example/counsel/counsel_noticelist.aspx") || lower.contains(".learning.example/counsel/notice")) { // 1:1문의 공지사항 분기
            // Placed after both notice detail branches because "/counsel/notice" is also contained
            // in those detail paths.
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_NOTICE, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d&HEADER_TITLE=공지사항",
                    Company.eTAB_NOTICE), false, 0);

            return true;
        } else if (lower.contains("mlc.learning.example/counsel/counsel.aspx")) { // 1:1문의 분기
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_QNA, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_QNA),
                    false, 0);

            return true;
        } else if (lower.contains("/counsel/setrequest")) { // 관심 과정 등록
            // The original URL is placed into NEXT_URL as it is, without encoding.
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_QNA, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d&NEXT_URL=%s",
                    Company.eTAB_QNA, url), false, 0);

            return true;
        } else if (lower.contains("/classroom/online")) { // 진행중 과정
            m_Company.onChangeTab(m_Activity, Company.eTAB_CLASSROOM, m_TabId);
            return true;
        } else if (lower.startsWith("more://")) { // 더보기
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MORE, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_MORE), false, 0);
            return true;
        }

        return false;
    }

    public boolean CheckUrlWithQuickStudy(String url) {
        // Loads the last study record first so that saveHistory, if CheckUrl reaches a study
        // branch, stores that record's WebView URL instead of the current page's.
        SQLiteManager mgr = new SQLiteManager(m_Activity);
        lastStudyInfo = mgr.getLastStudyInfo();
        return CheckUrl(url);
    }

    public int getTabId() {
        return m_TabId;
    }

    public void Clear() {
        // Each helper is destroyed before every reference is dropped. After this the instance
        // needs Init again, because most methods use m_Activity and m_Company.
        if (m_SangSangStw != null) {
            m_SangSangStw.Destroy();
        }

        if (m_PlayerStw != null) {
            m_PlayerStw.Destroy();
        }

        m_SangSangStw = null;
        m_PlayerStw = null;
        m_Activity = null;
        m_Company = null;
    }

    public final void dismissProgressDialog() {
        // Runs on the UI thread because it can be reached from the dialog button or from other
        // threads. Setting the field to null lets the next download create a fresh dialog.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

    }

    /**
     * Runs the dologin bridge command. isSaveId and isAutoLogin in param override the stored
     * preferences and are pushed to loginPathClass only when at least one is present. id and pwd
     * are required, and getString throws if either is missing. loginPathClass must already be set.
     */
    public final void doAppLogin(JSONObject object, JSONObject param) throws JSONException {
        LoginPreference pref = new LoginPreference(m_Activity);
        boolean isAutoLogin = pref.isAutoLogin();
        boolean isSaveId = pref.isSaveId();

        if (param.has("isSaveId") || param.has("isAutoLogin")) {
            if (param.has("isSaveId")) {
                isSaveId = param.getBoolean("isSaveId");
            }

            if (param.has("isAutoLogin")) {
                isAutoLogin = param.getBoolean("isAutoLogin");
            }

            loginPathClass.setLoginInfo(isSaveId, isAutoLogin);
        }

        int companySeq = -1;
        if (param.has("companySeq"))
            companySeq = param.getInt("companySeq");

        String id = param.getString("id");
        String pwd = param.getString("pwd");
        // A failed pre-check sends the page an error callback with an empty message and stops
        // before the network is checked.
        boolean checkLogin = loginPathClass.checkLogin(id, pwd, isAutoLogin);

        if (!checkLogin) {
            callAppSchemeCallback(object, false, "");
            return;
        }

        // When offline, a page that supplied callbacks gets the error callback with the no-network
        // text; otherwise a toast is shown.
        if (new Network(m_Activity).getNetworkType() == Network.STATUS.OFFLINE) {
            if (object.has("successCallbackName"))
                callAppSchemeCallback(object, false, m_Activity.getString(R.string.app_msg_none_network));
            else
                Toast.makeText(m_Activity, R.string.app_msg_none_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // With callbacks, the login handler reports back through this instance. Otherwise a
        // companySeq above 0 picks the company-specific login, and -1 means none was sent.
        if (object.has("successCallbackName"))
            loginPathClass.doLogin(object, id, pwd, this);
        else {
            if (companySeq > 0)
                loginPathClass.doLogin(id, pwd, companySeq);
            else
                loginPathClass.doLogin(id, pwd);
        }
    }

    public void resetAction() {
        m_ActionNm = "";
    }

    /**
     * The type parameter becomes the upload result URL and callback names the page function to
     * call. fileType is matched case-insensitively as img, mov, pdf or all. Any other value,
     * including none, opens no picker, though uploadManager is still replaced.
     */
    public final void openUploadFile(String url) {
        Uri uri = Uri.parse(url);
        String resultUrl = uri.getQueryParameter("type");
        String fileType = uri.getQueryParameter("fileType");
        String callback = uri.getQueryParameter("callback");
        String mimeType = "";

        fileType = TextUtils.isEmpty(fileType) ? fileType : fileType.toLowerCase();

        String[] fileExtNames = null;

        if ("img".equals(fileType)) {
            fileExtNames = new String[]{"image/*"};
            mimeType = "image/*";
        } else if ("mov".equals(fileType)) {
            fileExtNames = new String[]{"video/*"};
            mimeType = "video/*";
        } else if ("pdf".equals(fileType)) {
            fileExtNames = new String[]{"application/pdf",
                    "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // doc docx
                    "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // ppt pptx
                    "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // xls xlsx
                    "text/plain"};
            mimeType = "application/*";
        } else if ("all".equals(fileType)) {
            fileExtNames = new String[]{"application/pdf",
                    "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // doc docx
                    "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // ppt pptx
                    "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // xls xlsx
                    "text/plain", "image/*", "video/*"};
            mimeType = "*/*";
        }

        uploadManager = new UploadManager(m_Activity, resultUrl, callback, uri);

        if (fileExtNames != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for kitkat
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, fileExtNames);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                m_Activity.startActivityForResult(intent, Company.eACTIVITY_RESULT_FILE);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(mimeType);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                Intent chooser = Intent.createChooser(intent, "Open");

                m_Activity.startActivityForResult(chooser, Company.eACTIVITY_RESULT_FILE);
            }
        }
    }

    /**
     * Consumes the manager created by openUploadFile, so a second call for the same pick does
     * nothing. m_Activity must implement HNProgressListener for the cast to succeed, and the
     * finished upload reports to the page by loading the given script in the WebView.
     */
    public void uploadFIleSelect(Uri uri) {
        if (uploadManager != null) {
            uploadManager.setProgressListener((HNProgressListener) m_Activity);
            uploadManager.upload(uri, m_Company.getDefaultHostUrl(m_Activity), new UploadManager.IOnCompleteUploadListener() {
                @Override
                public void callJsCallback(String script) {
                    m_Webview.loadUrl(script);
                }
            });
            uploadManager = null;
        }
    }

    /**
     * The target comes from the url parameter, with a manual split of the text after the scheme
     * when getQueryParameter finds none, and is then decoded. For example, "url=d%2Fa%2520b.pdf"
     * is returned as "d/a%20b.pdf" and decodes to "d/a b.pdf". The file name is decoded once more,
     * giving "a b.pdf". Without url=, the whole download URL supplies the name.
     */
    public final void downloadFile(String downloadUrl) {
        showDownloadProgress();
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String title = null;
        String urlDecoded = downloadUrl;
        try {
            if (downloadUrl.contains("url=")) {
                Uri uri = Uri.parse(downloadUrl);
                urlDecoded = uri.getQueryParameter("url");

                if (urlDecoded == null) {
                    String[] split = downloadUrl.replace("downloadfile://", "").split("&");
                    if (split.length > 0 && split[0] != null && split[0].contains("url=")) {
                        urlDecoded = split[0].replaceAll("url=", "");
                    }
                }

                urlDecoded = URLDecoder.decode(urlDecoded, "UTF-8");
                Log.d("TEST", "url : " + urlDecoded);
            }

            title = new File(URLDecoder.decode(new File(urlDecoded).getName(), "UTF-8")).getName();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The file is saved under the public Downloads folder, which is created first if it does
        // not exist.
        final File file = new File(downloadsFolder, title);

        if (!downloadsFolder.exists())
            downloadsFolder.mkdir();

        // The download task drives the shared progress dialog. Only the first response decides
        // between opening the file and showing a failure toast.
        new FileAction(FileAction.ACTION_DOWNLOAD).addFileList(new FileInfo(file.getPath(), urlDecoded)).setProgressDialog(progressDialog).execute(new ListCallback() {
            @Override
            public void onResponse(FileAction action, List<Response> responses) {
                String name = file.getName();
                String ext = null;
                if (!(responses.get(0) instanceof ErrorResponse)) {

                    Intent fileIntent = null;
                    Uri builtUri = null;

                    if (Build.VERSION.SDK_INT >= 24) {
                        builtUri = FileProvider.getUriForFile(m_Activity, m_Activity.getPackageName() + ".fileprovider", file);
                        ext = MimeTypeMap.getFileExtensionFromUrl(builtUri.toString());
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                        fileIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        fileIntent.setDataAndType(builtUri, mimetype);
                        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        builtUri = Uri.fromFile(file);
                        ext = name.substring(name.lastIndexOf(".") + 1);

                        fileIntent = new Intent(Intent.ACTION_VIEW);

                        if (isImageFile(ext))
                            fileIntent.setDataAndType(builtUri, "image/*");
                        else
                            fileIntent.setDataAndType(builtUri, "application/" + ext);
                    }

                    // The activity's dialog is hidden before the viewer starts.
                    m_Activity.HideDialog();
                    try {
                        m_Activity.startActivity(fileIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();

                        String message = "이 파일을 열기 위해서는 별도의 앱을 설치하셔야 합니다.\n플레이스토어로 이동하시겠습니까?";

                        ContextThemeWrapper wrapper = new ContextThemeWrapper(m_Activity, android.R.style.Theme_Holo_Light_Dialog);
                        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
                        builder.setMessage(message);

                        final String finalExt = ext;
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String query = !"hwp".equals(finalExt) ? "document" : "hwp";
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + query + "&c=apps&docType=1"));
                                m_Activity.startActivity(i);
                            }
                        });

                        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                } else {
                    Toast.makeText(m_Activity, "다운로드에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // 4097 is the request code that startQrCodeActivity uses; the scanned barcode arrives
            // in the barcode_data extra.
            case 4097:
                if (resultCode == Activity.RESULT_OK) {
                    Barcode barcode = data.getParcelableExtra("barcode_data");
                    handleQrCodeResult(barcode);
                }
                break;

            case Company.eREQUEST_CODE_FOR_FACEBOOK_SHARE:
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Only TEXT and URL barcodes give the page a value; every other format is just logged, as is a
     * null barcode, so the page receives an empty string. The value is URL-encoded before being
     * put in the script, so "a b" is passed as "a+b".
     */
    public final void handleQrCodeResult(Barcode barcode) {
        String result = "";

        if (barcode != null) {

            switch (barcode.valueFormat) {
                case Barcode.CONTACT_INFO: {
                    Log.i("BARCODE", "Contact: " + barcode.contactInfo.title);
                    break;
                }
                case Barcode.EMAIL: {
                    Log.i("BARCODE", "email: " + barcode.email.address);
                    break;
                }
                case Barcode.PHONE: {
                    Log.i("BARCODE", "phone: " + barcode.phone.number);
                    break;
                }
                case Barcode.SMS: {
                    Log.i("BARCODE", "sms: " + barcode.sms.message);
                    break;
                }
                case Barcode.TEXT: {
                    result = barcode.rawValue;
                    Log.i("BARCODE", "text: " + barcode.rawValue);
                    break;
                }
                case Barcode.URL: {
                    result = barcode.displayValue;
                    Log.i("BARCODE", "url: " + barcode.url);
                    break;
                }
                case Barcode.WIFI: {
                    Log.i("BARCODE", barcode.wifi.ssid);
                    break;
                }
                case Barcode.GEO: { // 위치 좌표
                    Log.i("BARCODE", "getPoint: " + barcode.geoPoint.lat + ":" + barcode.geoPoint.lng);
                    break;
                }
                case Barcode.CALENDAR_EVENT: {
                    Log.i("BARCODE", "Calendar: " + barcode.calendarEvent.description);
                    break;
                }
                case Barcode.DRIVER_LICENSE: {
                    Log.i("BARCODE", barcode.driverLicense.licenseNumber);
                    break;
                }
                default: {
                    Log.i("BARCODE", barcode.rawValue);
                    break;
                }
            }
        }

        String encodedResult = "";
        try {
            encodedResult = URLEncoder.encode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String loadScript = "javascript:window.OnQrcodeResult('" + encodedResult + "');";
        if (m_Webview != null) {
            m_Webview.loadUrl(loadScript);
        }
        Log.d("TEST", loadScript);

        Map<String, String> dic = new HashMap<>();
        dic.put("originalContents", result);
        dic.put("loadUrl", loadScript);
        // The log records the raw value, the script and whether a WebView was present to receive
        // it.
        dic.put("webviewExist", String.valueOf(m_Webview != null));
        LogSendManager.sendLog(m_Activity, "_DEBUG_", "QR코드_인식", "B2B_JAVASCRIPT_CallQrcodeResult", dic);
    }

    /**
     * Matches the end of the extension, case-sensitively, against five image types. "png" matches
     * and "PNG" does not; null gives false.
     */
    public final boolean isImageFile(String ext) {
        String fileExt[] = {"jpg", "jpeg", "gif", "bmp", "png"};

        if (ext == null)
            return false;

        boolean isImage = false;
        for (int i = 0; i < fileExt.length; i++) {
            if (ext.endsWith(fileExt[i])) {
                isImage = true;
                break;
            }
        }
        return isImage;
    }

    public final void showDownloadProgress() {
        // A dialog that already exists is kept as it is. This also means a second download shares
        // the first dialog.
        if (progressDialog != null) {
            return;
        }

        progressDialog = new ProgressDialog(m_Activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 진행상태를 확인하기 위해
        progressDialog.setTitle("다운로드"); // 프로그레스창 타이틀
        progressDialog.setProgress(0);
        progressDialog.setMax(100); // 진행률 최대값
        progressDialog.setCancelable(false); // 백버튼으로 창이 닫히지 않도록 한다.
        progressDialog.setCanceledOnTouchOutside(false); // 외부영역 선택시 dialog가 사라지지 않도록
        // The hide button only dismisses the dialog; nothing here cancels the transfer.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "숨기기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
            }
        });
        progressDialog.show();
    }

    public final void startQrCodeActivity() {
        Intent i = new Intent(m_Activity, HNQRCodeActivity.class);
        // This request code must match the 4097 case in onActivityResult.
        m_Activity.startActivityForResult(i, 4097);
    }

    /**
     * Explains the storage need first and asks only after the user taps OK. A grant re-runs
     * openUploadFile with the same URL; a denial does nothing.
     */
    public final void showUploadPermissionDialog(final String[] permissions, final String url) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_Activity.requestPermissionToGrant(permissions, new PermissionCheckListener() {
                        @Override
                        public void onPermissionGranted() {
                            openUploadFile(url);
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    });
                }
            };

            new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Holo_Light_Dialog))
                    .setTitle(R.string.dialog_permission_title)
                    .setMessage(R.string.dialog_permission_storage_gallery_alert)
                    .setPositiveButton(R.string.dialog_permission_ok_button, listener)
                    .show();
    }

    /**
     * Same explain-then-request flow as the upload dialog; a grant opens the gallery with the
     * original URL.
     */
    public final void showGalleryPermissionDialog(final String[] permissions, final String url) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_Activity.requestPermissionToGrant(permissions, new PermissionCheckListener() {
                        @Override
                        public void onPermissionGranted() {
                            startGalleryActivity(url);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
                }
            };

            new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Holo_Light_Dialog))
                    .setTitle(R.string.dialog_permission_title)
                    .setMessage(R.string.dialog_permission_storage_gallery_alert)
                    .setPositiveButton(R.string.dialog_permission_ok_button, listener)
                    .show();

    }

    public final void startGalleryActivity(String url) {

        Uri uri = Uri.parse(url);
        // count defaults to 4 and path to "Community". A non-numeric count makes parseInt throw.
        int count = uri.getQueryParameter("count") == null ? 4 : Integer.parseInt(uri.getQueryParameter("count"));
        String path = uri.getQueryParameter("pathFolderType") == null ? "Community" : uri.getQueryParameter("pathFolderType");

        Intent intent = new Intent(m_Activity, GalleryActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("max_upload_count", count);
        intent.putExtra("path", path);

        m_Activity.startActivityForResult(intent, Company.eACTIVITY_RESULT_GALLERY_IMG);
    }

    public void setLoginAction(LoginActivity.PathClass pathClass) {
        loginPathClass = pathClass;
    }

    /**
     * Uses the camera message, and a grant starts the QR scanner.
     */
    public final void showCameraPermissionDialog(final String[] permissions) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Activity.requestPermissionToGrant(permissions, new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted() {
                        startQrCodeActivity();
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });
            }
        };

        new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle(R.string.dialog_permission_title)
                .setMessage(R.string.dialog_permission_camera_qr_alert)
                .setPositiveButton(R.string.dialog_permission_ok_button, listener)
                .show();
    }

    /**
     * Uses the storage-info message, and a grant resumes downloadFile with the original URL.
     */
    public final void showStoragePermissionDialog(final String[] permissions, final String url) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_Activity.requestPermissionToGrant(permissions, new PermissionCheckListener() {
                        @Override
                        public void onPermissionGranted() {
                            downloadFile(url);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
                }
            };
            new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Holo_Light_Dialog))
                    .setTitle(R.string.dialog_permission_title)
                    .setMessage(R.string.dialog_permission_storage_info)
                    .setPositiveButton(R.string.dialog_permission_ok_button, listener)
                    .show();
    }

    public void Init(BaseActivity activity, WebView webview) {
        LoginPreference pref = new LoginPreference(activity);

        m_Activity = activity;
        m_Webview = webview;
        // The company must come from the activity before the player helpers are built, since both
        // are obtained from it with the stored user id.
        m_Company = m_Activity.getCompany();
        String userId = pref.getUserId();
        m_SangSangStw = m_Company.getSangSangStw(activity, webview, userId);
        m_PlayerStw = m_Company.getPlayerStw(activity, webview, userId);

        if (m_Company.isUseFaceBook())
            initFacebookShare();
    }

    public boolean copyToClipboard(Context context, String text) {
        try {
            // Below API 11 the older text clipboard is used. Any exception makes this return false
            // instead of propagating.
            if (Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip;

                clip = android.content.ClipData.newPlainText("message", text);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    clipboard.setPrimaryClip(clip);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void DoLogout() {
        // Turns off auto-login and clears the login flag before opening the login screen, so that
        // screen does not log the user straight back in.
        LoginPreference pref = new LoginPreference(m_Activity);
        pref.setAutoLogin(false);
        m_Company.setLoginBoolean(false);

        Intent intent = new Intent(m_Activity, m_Company.getNextActivity(Company.eACTIVITY_LOGIN));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        m_Activity.startActivity(intent);
        m_Activity.finish();
    }

    /**
     * Builds "javascript:<name>({"result":<value>});" and loads it. For example, success true with
     * successCallbackName "cb" gives "javascript:cb({"result":true});". command is required, and
     * errorCallbackName is also required once successCallbackName is present. Without callbacks a
     * toast shows the command and param instead.
     */
    public void callAppSchemeCallback(JSONObject object, boolean success, Object string) {
        JSONObject resultObject = null;
        try {
            String command = object.getString("command");
            if (object.has("successCallbackName")) {
                String successCallbackName = object.getString("successCallbackName");
                String errorCallbackName = object.getString("errorCallbackName");
                resultObject = new JSONObject();
                resultObject.put("result", string);

                StringBuilder jsBuilder = new StringBuilder("javascript:");
                if (success) {
                    jsBuilder.append(successCallbackName);
                } else {
                    jsBuilder.append(errorCallbackName);
                }
                jsBuilder.append("(");
                jsBuilder.append(resultObject.toString());
                jsBuilder.append(");");
                Log.d("TEST", "loadUrl" + jsBuilder.toString());
                m_Webview.loadUrl(jsBuilder.toString());
            } else
                Toast.makeText(m_Activity, "command : " + command + "\nparam : " + object.get("param"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean callAfterAction() {
        // The action is taken and reset first. REFRESH returns true so the caller refreshes.
        // CALLBACK loads "javascript:if(f()){f();}" for a callback named f. Any other value is put
        // back unchanged and false is returned.
        PlayAfterAction tempAction = playAfterAction;
        playAfterAction = PlayAfterAction.NONE;
        if (tempAction == PlayAfterAction.REFRESH) {
            return true;
        } else if (tempAction == PlayAfterAction.CALLBACK) {
            StringBuilder jsBuilder = new StringBuilder();
            jsBuilder.append("javascript:if(");
            jsBuilder.append(tempAction.getCallbackName());
            jsBuilder.append("()){");
            jsBuilder.append(tempAction.getCallbackName());
            jsBuilder.append("();}");

            m_Webview.loadUrl(jsBuilder.toString());
            return true;
        } else {
            playAfterAction = tempAction;
        }
        return false;
    }

    /**
     * Dispatches bridge commands by lowercased name and returns whether the name was recognized;
     * unknown names send no callback. param must exist even for commands that ignore it, since
     * getJSONObject throws otherwise. JSON errors propagate to CheckUrl, which reports them to the
     * page.
     */
    public final boolean handleAppCommand(JSONObject object) throws JSONException {
        boolean result = false;
        String command = object.getString("command").toLowerCase();

        JSONObject param = object.getJSONObject("param");
        if (TextUtils.equals(command, "isautologin")) {
            callAppSchemeCallback(object, true, new LoginPreference(m_Activity).isAutoLogin());
            result = true;
        } else if (TextUtils.equals(command, "issaveid")) {
            callAppSchemeCallback(object, true, new LoginPreference(m_Activity).isSaveId());
            result = true;
        } else if (TextUtils.equals(command, "isstaging")) {
            callAppSchemeCallback(object, true, !DomainAddress.isRealServer());
            result = true;
        } else if (TextUtils.equals(command, "isonline")) {
            // Every network state except NO_NETWORK counts as online.
            boolean isOnline = PlayerMessageUtility.getNetworkSettings(m_Activity) == PlayerMessageUtility.NO_NETWORK ? false : true;
            callAppSchemeCallback(object, true, isOnline);
            result = true;
        } else if (TextUtils.equals(command, "ishdrm")) {
            boolean isHdrmAndDownloaded = Utilities.isHdrmPlayer() && Utilities.isModuleDownload(m_Activity);
            callAppSchemeCallback(object, true, isHdrmAndDownloaded);
            result = true;
        } else if (TextUtils.equals(command, "hasdownloadcontents")) {
            boolean isDownloadFile = m_Company.getShowButtonLoginDrm() && Utilities.isDownloadFile(m_Activity);
            callAppSchemeCallback(object, true, isDownloadFile);
            result = true;
        } else if (TextUtils.equals(command, "existsdownloadfileofcourse")) {
            callAppSchemeCallback(object, true, checkDownloadedFiles(param).toString());
            result = true;
        } else if (TextUtils.equals(command, "existsinstalledapp")) {
            // urlScheme is used as a package name; the app counts as installed when a launch
            // intent exists for it.
            Intent launchIntent = m_Activity.getPackageManager().getLaunchIntentForPackage(param.getString("urlScheme"));
            boolean isInstall = launchIntent != null;
            callAppSchemeCallback(object, true, isInstall);
            result = true;
        } else if (TextUtils.equals(command, "getappversion")) {
            callAppSchemeCallback(object, true, m_Activity.getPackageVersion());
            result = true;
        } else if (TextUtils.equals(command, "gotologin")) {
            new LoginPreference(m_Activity).setAutoLogin(false);
            m_Company.setLoginBoolean(false);

            Intent intent = new Intent(m_Activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            m_Activity.startActivity(intent);
            result = true;
        } else if (TextUtils.equals(command, "changepassword")) {
            // The new password is saved, the page is told it succeeded, and then the screen steps
            // back.
            String changedPassword = param.getString("newPwd");
            new LoginPreference(m_Activity).setPassword(changedPassword);
            callAppSchemeCallback(object, true, "");
            m_Activity.onBackPressed();
            result = true;
        } else if (TextUtils.equals(command, "dologin")) {
            // When no handler was set and the host is the login screen, its script bridge class
            // supplies one before doAppLogin runs.
            if (loginPathClass == null) {
                if (m_Activity instanceof LoginActivity) {
                    loginPathClass = ((LoginActivity) m_Activity).getCratedJsClass();
                }
            }
            doAppLogin(object, param);
            result = true;
        } else if (TextUtils.equals(command, "gotodownloadcenter")) {
            m_Activity.startActivity(new Intent(m_Activity, DownloadCourseActivity.class));
            result = true;
        }
        return result;
    }

    /**
     * Adds an "exist" flag to each listItem entry in place and returns the same array. Every entry
     * needs takeCourseSeq and chapterNo.
     */
    public final JSONArray checkDownloadedFiles(JSONObject param) throws JSONException {
        JSONArray listItem = param.getJSONArray("listItem");
        SQLiteManager manager = new SQLiteManager(m_Activity);

        int length = listItem.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = listItem.getJSONObject(i);
            int takeCourseSeq = item.getInt("takeCourseSeq");
            String chapterNo = item.getString("chapterNo");

            boolean exist = true;
            // With the HDRM player and its module, a chapter exists only if it has index rows and
            // no row with a path is still incomplete.
            if (Utilities.isHdrmPlayer() && Utilities.isModuleDownload(m_Activity)) {
                List<StudyIndexModel> downStudyIndexData = manager.GetDownStudyIndexDataList(takeCourseSeq, chapterNo);
                if (downStudyIndexData.size() <= 0) {
                    exist = false;
                }

                for (StudyIndexModel indexModel : downStudyIndexData) {
                    if (TextUtils.isEmpty(indexModel.full_path) == false && "y".equals(indexModel.download_complete.toLowerCase()) == false) {
                        exist = false;
                        break;
                    }
                }
            } else {
                // Otherwise a take_course_seq above 0 means a record was found. Its path, or a
                // path built from course and chapter, must exist on disk.
                StudyIndexModel indexModel = manager.GetDownStudyIndexData(takeCourseSeq, chapterNo);

                if (indexModel.take_course_seq > 0) {
                    String path = indexModel.full_path;
                    if (TextUtils.isEmpty(path)) {
                        path = Utilities.getDownloadPullPath(m_Activity, String.valueOf(indexModel.take_course_seq), indexModel.chapter_no);
                    }

                    Log.d("TEST", "[ExistsDownloadFileOfCourse] path :: " + path);
                    File file = new File(path);
                    exist = file.exists();
                } else {
                    exist = false;
                }
            }
            item.put("exist", exist);
        }
        return listItem;
    }

    /**
     * Success and cancel are only logged locally; errors are also sent to the log service with the
     * message.
     */
    public final void initFacebookShare() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(m_Activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("test", "onSuccess");
            }

            @Override
            public void onCancel() {
                Log.e("test", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("test", "onError");
                Map<String, String> exception = new HashMap<String, String>();
                exception.put("activity", "UrlAction");
                exception.put("service", "facebook");
                exception.put("errormessage", error.getMessage());
                LogSendManager.sendLog(m_Activity, "_WARN_", "SNS 공유 실패", "B2B_SNS_WarnShareFailed", error, exception);
            }
        });
    }

    /**
     * Returns the value after a case-insensitive name prefix, or "" when nothing matches. Every
     * entry is checked, so the last match wins. For example, "Title=Hi" with name "title=" gives
     * "Hi".
     */
    public final String findParamValue(String name, String[] split) {
        String result = "";

        for (String s : split) {
            if (s.regionMatches(true, 0, name, 0, name.length()))
                result = name.contains("=") ? s.substring(name.length()) : s.replace(name + "=", "");
        }

        return result;
    }

    /**
     * Returns the first query value whose key matches case-insensitively, or null when none
     * matches.
     */
    private String getQueryParameterIgnoreCase(Uri uri, String name) {
        for (String key : uri.getQueryParameterNames()) {
            if (key.equalsIgnoreCase(name))
                return uri.getQueryParameter(key);
        }
        return null;
    }

    public final void shareFacebookLink(String linkweb) {
        // Shows the share only when the dialog can present link content; otherwise nothing
        // happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent params = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(linkweb)).build();

            shareDialog.show(params);
        }
    }

    public final void startWebActivity(String url, boolean showHeader, String title, String refresh) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("LOAD_URL", url);
        param.put("SHOW_HEADER", showHeader ? "Y" : "N");
        param.put("HEADER_TITLE", title);

        // refresh is compared case-insensitively with "y" and must not be null. It picks the
        // page-refresh request code so the opener can reload on return; any other value uses the
        // plain modal request code.
        if (refresh.toLowerCase().equals("y")) {
            m_Company.setStartActivityForResult(m_Activity, Company.eACTIVITY_MODAL, param, false, 0, Company.eREQUEST_CODE_FOR_PAGE_REFRESH);
        } else {
            m_Company.setStartActivityForResult(m_Activity, Company.eACTIVITY_MODAL, param, false, 0, Company.eREQUEST_CODE_MODAL);
        }
    }

    public final void startLoadUrlActivity(String url, String refresh) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("LOAD_URL", url);

        // Only a "y" refresh opens the local modal for a result; otherwise it opens without
        // waiting for one.
        if (refresh.toLowerCase().equals("y")) {
            m_Company.setStartActivityForResult(m_Activity, Company.eACTIVITY_LOCAL_MODAL, param, false, 0, Company.eREQUEST_CODE_FOR_PAGE_REFRESH);
        } else {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_LOCAL_MODAL, param, false, 0);
        }
    }

    public void checkNetworkState(final String url, final boolean showHeader, final String title, final String refresh) {
        final String msg;
        int state = PlayerMessageUtility.getNetworkSettings(m_Activity);
        msg = PlayerMessageUtility.getDownloadMessage(m_Activity, state);

        // Blocked states only show the message. Wi-Fi and free data open at once, confirm-needed
        // states open after OK, and any other state does nothing.
        switch (state) {
            case PlayerMessageUtility.NO_NETWORK:
            case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
            case PlayerMessageUtility.MOBILE_ROAMING: {
                new AlertDialog.Builder(m_Activity).setTitle("알림").setMessage(msg).setPositiveButton("확인", null).show();
                break;
            }
            case PlayerMessageUtility.WIFI:
            case PlayerMessageUtility.MOBILE_DATA_FREE: {
                startWebActivity(url, showHeader, title, refresh);
                break;
            }
            case PlayerMessageUtility.MOBILE_CONFIRM: {
                new AlertDialog.Builder(m_Activity).setTitle("알림").setMessage(msg).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startWebActivity(url, showHeader, title, refresh);
                    }
                }).show();

                break;

            }
            default:
                break;
        }
    }

    public void setTabId(int tabId) {
        m_TabId = tabId;
    }

    public void ShowDocumentFile(String url) {
        String lowerUrl = url.toLowerCase();
        // Office and PDF files are downloaded under storage permission. Images, text and other
        // types open in a modal instead.
        if (lowerUrl.endsWith(".pdf") || lowerUrl.endsWith(".ppt") || lowerUrl.endsWith(".pptx") || lowerUrl.endsWith(".doc") || lowerUrl.endsWith(".docx") || lowerUrl.endsWith(".xls") || lowerUrl.endsWith(".xlsx")) {
            String[] permissions = Utilities.getDownloadPermission();
            if (m_Activity.isPermissionGrantedAlready(permissions)) {
                downloadFile(url);
            } else {
                showStoragePermissionDialog(permissions, url);
            }
        } else {

            Uri uri = Uri.parse(url);
            String load_url = "";
            // With a url= parameter, its raw text up to the next "&" is the target. Non-image
            // targets are wrapped in the Google Docs viewer, and images and .txt files load
            // directly.
            if (lowerUrl.contains("url=")) {

                int start = lowerUrl.indexOf("url=") + 4;
                int end = lowerUrl.indexOf("&", start);
                load_url = url.substring(start, end == -1 ? url.length() : end);
                String lowerLoad = load_url.toLowerCase();

                if (!(lowerLoad.endsWith(".jpg") || lowerLoad.endsWith(".jpeg") || lowerLoad.endsWith(".png") || lowerLoad.endsWith(".gif") || lowerLoad.endsWith(".bmp") || lowerLoad.endsWith(".txt"))) {
                    load_url = "https://docs.google.com/gview?embedded=true&url=" + load_url;
                }
            } else {
                if (lowerUrl.endsWith(".jpg") || lowerUrl.endsWith(".jpeg") || lowerUrl.endsWith(".png") || lowerUrl.endsWith(".gif") || lowerUrl.endsWith(".bmp") || lowerUrl.endsWith(".txt")) {
                    load_url = url;
                } else {
                    load_url = "https://docs.google.com/gview?embedded=true&url=" + url;
                }

            }

            try {
                // The target is encoded only when decoding leaves it unchanged, so an
                // already-encoded value is not encoded twice.
                String value = URLDecoder.decode(load_url, "UTF-8");
                if (value.equals(load_url)) {
                    load_url = URLEncoder.encode(load_url, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Without a title parameter, the decoded file name becomes the title, which also turns
            // the header on.
            String title_value = TextUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");
            if (TextUtils.isEmpty(title_value)) {
                try {
                    String fileName = new File(URLDecoder.decode(url, "UTF-8")).getName();
                    title_value = fileName;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            boolean header_value = !TextUtils.isEmpty(title_value);
            if (header_value == false) {
                header_value = "y".equalsIgnoreCase(uri.getQueryParameter("header"));
            }

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("LOAD_URL", load_url);
            param.put("SHOW_HEADER", header_value ? "Y" : "N");
            param.put("HEADER_TITLE", title_value);

            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MODAL, param, false, 0);
        }
    }

    /**
     * Only the text after the last dot is compared, so a query string stops the match: "v.mp4" is
     * true, "v.mp4?x=1" is false.
     */
    public boolean CheckMp4File(String url) {
        if (url.contains(".mp4") == false)
            return false;

        int p = url.lastIndexOf(".");
        if (p == -1)
            return false;

        String ext = url.substring(p + 1).toLowerCase();
        return "mp4".equals(ext);
    }

    /**
     * Same last-dot rule for HLS playlists: "p.m3u8" is true, "p.m3u8?t=1" is false.
     */
    public boolean CheckM3U8File(String url) {
        if (url.contains(".m3u8") == false)
            return false;

        int p = url.lastIndexOf(".");
        if (p == -1)
            return false;

        String ext = url.substring(p + 1).toLowerCase();
        return "m3u8".equals(ext);
    }

    public final void saveHistory(String url, StudyType type) {
        // The quick-study snapshot's URL takes precedence over the WebView's and is used only
        // once. m_Webview must be set even when the snapshot is used.
        String webview_url = m_Webview.getUrl();
        webview_url = lastStudyInfo != null ? lastStudyInfo.get("webview_url") : webview_url;
        lastStudyInfo = null;

        SQLiteManager mgr = new SQLiteManager(m_Activity);

        mgr.insertHistory(webview_url, url, Calendar.getInstance().getTimeInMillis(), TabLocation.valueOf(m_TabId), type);
    }

    public boolean app2appScheme(String uri) {
        return false;
    }

    public final boolean openExternalUrl(String uri) {
        String url = "", uriString = uri.toLowerCase();
        int nIndex = uriString.indexOf("appstore://");
        // Matches anywhere in the URL. The package name is the "android" value that
        // FensazaProtocal parses out of it.
        if (nIndex > -1) { // appstore = market 변환해서 열기
            FensazaProtocal hp = new FensazaProtocal();
            hp.TryParse(uri);
            String packageName = hp.GetValue("android");
            url = "market://details?id=" + packageName;

        } else if (uriString.contains("market://")) {
            // market 주소는 그대로 연다
            url = uri;
        } else if (uriString.contains("outsideurl://")) { // 회사 도메인 아닌곳 앱으로 바로 열기
            url = uri.replace("outsideurl://", "");
        } else if (uriString.contains("escape://")) { // 회사 도메인 아닌곳 앱으로 바로 열기
            url = uri.replace("escape://", "http://");
        } else if (uriString.contains("escapes://")) { // 회사 도메인 아닌곳 앱으로 바로 열기
            url = uri.replace("escapes://", "https://");
        } else if (uriString.startsWith("app://")) { // 자바스크립트로 앱 콜백 호출
            Uri uri_app = Uri.parse(uri);
            String functionName = uri_app.getHost();

            // closeallmodal sets the company flag and then runs as changetab. privateinfoagree
            // stores the agreement for the current user and closes the screen.
            if (functionName.equalsIgnoreCase("closeallmodal")) {
                m_Company.IsCloseAllModal = true;
                functionName = "changetab";
            } else if (functionName.equalsIgnoreCase("privateinfoagree")) {
                String isAgress = uri_app.getQueryParameter("isagress");
                LoginPreference pref = new LoginPreference(m_Activity);
                pref.setPrivateInfoAgree(pref.getUserId(), isAgress.equalsIgnoreCase("true") ? true : false);
                m_Activity.finish();
                return true;
            }
            if (functionName.equalsIgnoreCase("changetab")) {
                String type = uri_app.getQueryParameter("type");
                String target_url = uri_app.getQueryParameter("url");
                // The target URL is encoded twice before being added as redirectUrl to the home
                // URL, so it can survive being decoded once along the way.
                if (target_url != null && target_url.length() > 0) {
                    try {
                        target_url = URLEncoder.encode(target_url, "utf-8");
                        target_url = URLEncoder.encode(target_url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    target_url = "&redirectUrl=" + target_url;
                    target_url = m_Company.getUrl(m_Activity, Company.eURL_HOME) + target_url;
                }

                // A missing type just closes the current screen.
                if (TextUtils.isEmpty(type)) {
                    m_Activity.finish();
                    return true;
                }

                // On the matching tab the target loads in place; otherwise a tab change carrying
                // the target is requested. For sangsang the tab test uses eTAB_SANGSANG while the
                // change goes to the self-study tab. Unknown types do nothing but still count as
                // handled.
                switch (type.toLowerCase()) {
                case "home": {
                    if (Company.eTAB_HOME == m_TabId) {
                        m_Webview.loadUrl(target_url);
                    } else {
                        m_Company.onChangeTab(m_Activity, Company.eTAB_HOME, m_TabId, target_url, "");
                    }
                    break;
                }
                case "lecture": {
                    if (Company.eTAB_LECTURE == m_TabId) {
                        m_Webview.loadUrl(target_url);
                    } else {
                        m_Company.onChangeTab(m_Activity, Company.eTAB_LECTURE, m_TabId, target_url, "");
                    }
                    break;
                }
                case "sangsang": {
                    if (Company.eTAB_SANGSANG == m_TabId) {
                        m_Webview.loadUrl(target_url);
                    } else {
                        m_Company.onChangeTab(m_Activity, Company.eTAB_SANGSANG_SELFSTUDY, m_TabId, target_url, "");
                    }
                    break;
                }
                case "classroom": {
                    if (Company.eTAB_CLASSROOM == m_TabId) {
                        m_Webview.loadUrl(target_url);
                    } else {
                        m_Company.onChangeTab(m_Activity, Company.eTAB_CLASSROOM, m_TabId, target_url, "");
                    }
                    break;
                }
                case "download": {
                    m_Company.onChangeTab(m_Activity, Company.eTAB_DOWNLOAD_CENTER, m_TabId, target_url, "");
                    break;
                }
                case "config": {
                    m_Company.onChangeTab(m_Activity, Company.eTAB_CONFIG, m_TabId, target_url, "");
                    break;
                }
                }

                return true;
            } else if (functionName.equalsIgnoreCase("clipboard")) {

                String clipString = uri_app.getQueryParameter("setString");
                String toastMsg = uri_app.getQueryParameter("message");

                // Copies only a non-empty setString value, with a default toast text when no
                // message is given.
                if (clipString != null && clipString.length() > 0) {
                    copyToClipboard(m_Activity, clipString);

                    if (toastMsg == null)
                        toastMsg = "복사 되었습니다.";

                    Toast.makeText(m_Activity, toastMsg, Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (uriString.contains("url=")) {
                url = uri_app.getQueryParameter("url");
            }

        } else {
            return false;
        }

        if ("".equals(url)) {
            return false;
        }

        Log.d("TEST", "view url : " + url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        m_Activity.startActivity(i);
        return true;
    }

    /**
     * Launches the package's main activity and copies the intent data's query pairs in as string
     * extras; for example, "a=1&b=2" gives extras a="1" and b="2". Any failure falls back to an
     * install page or the market. Only a successful launch or the market fallback returns true.
     */
    public boolean openApp(Context context, Intent myIntent, HashMap<String, String> map) {
        PackageManager manager = context.getPackageManager();
        String mPackage = myIntent.getPackage();
        try {
            Intent i = manager.getLaunchIntentForPackage(mPackage);
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }

            i.addCategory(Intent.CATEGORY_LAUNCHER);

            if (myIntent.getData() != null) {
                String query = myIntent.getData().getQuery();
                String[] params = query.split("&");

                for (String str : params) {
                    String[] keys = str.split("=");
                    i.putExtra(keys[0], keys[1]);
                }
            }

            context.startActivity(i);
            LogSendManager.sendLog(m_Activity, "_DEBUG_", "앱단순실행", "B2B_GoToApp", map);

            return true;
        } catch (Exception e) {
            String url = null;
            try {
                // One package prefix has a fixed install page. Other packages use the
                // installpageurl parameter from the intent data, and this path still ends with
                // false.
                if (mPackage != null && mPackage.startsWith("air.com.fensaza.FensazaEnglish")) {
                    Uri uri = Uri.parse("http://mlc.learning.example/muto.html");
                    Intent GBIntent = new Intent(Intent.ACTION_VIEW, uri);
                    m_Activity.startActivity(GBIntent);
                } else {
                    url = myIntent.getData().getQueryParameter("installpageurl");
                    Intent GBIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    m_Activity.startActivity(GBIntent);
                }

                LogSendManager.sendLog(m_Activity, "_DEBUG_", "설치페이지이동", "B2B_GoToStore", map);

            } catch (Exception exception) {
                // If the install page also fails, the market page for the package is the last
                // resort; without a package, both failures are logged.
                if (mPackage != null && !mPackage.equals("")) {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackage)));

                    LogSendManager.sendLog(m_Activity, "_DEBUG_", "마켓이동", "B2B_GoToStore", map);
                    return true;
                } else {
                    LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, map);
                    LogSendManager.sendLog(m_Activity, "_WARN_", "앱설치이동실패", "B2B_WarnGoToStore", exception, map);
                }
            }
        }
        return false;
    }

    public final void loadLocalFile(String url) {
        Uri uri = Uri.parse(url);
        // The localFileUrl value is encoded only when it is not already encoded. It always opens
        // with refresh "Y", so the opener can reload on return.
        String filePath = uri.getQueryParameter("localFileUrl");
        try {
            String value = URLDecoder.decode(filePath, "utf-8");
            if (value.equals(filePath)) {
                filePath = URLEncoder.encode(filePath, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        startLoadUrlActivity(filePath, "Y");
    }

    public final void openModalUrl(final String url) {
        try {
            // Reads url, title, refreshYn and header from the modal link. A missing url ends in
            // the outer catch, and nothing opens.
            Uri uri = Uri.parse(url);
            String modal_url = uri.getQueryParameter("url");
            try {
                String value = URLDecoder.decode(modal_url, "utf-8");
                if (value.equals(modal_url)) {
                    modal_url = URLEncoder.encode(modal_url, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String title_value = TextUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");
            String refreshYn = TextUtils.isEmpty(uri.getQueryParameter("refreshYn")) ? "" : uri.getQueryParameter("refreshYn");

            boolean header_value = !TextUtils.isEmpty(title_value);
            if (header_value == false) {
                header_value = "y".equalsIgnoreCase(uri.getQueryParameter("header"));
            }


            // Ebook targets go through the network-state check before opening; all other targets
            // open directly.
            if (modal_url.contains("ebook.learning.example")) {
                checkNetworkState(modal_url, header_value, title_value, refreshYn);
            } else {
                startWebActivity(modal_url, header_value, title_value, refreshYn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openModalPost(String url) {
        // The whole modalpost URL, scheme included, is passed to the post screen.
        Intent intent = new Intent(m_Activity, ModalPostActivity.class);
        intent.putExtra("url", url);
        m_Activity.startActivity(intent);
    }

    // 권한 허용 후 처리(GrantThen*)에서 사용하는 형태
    public static void openUploadFile(UrlAction action, String url) {
        action.openUploadFile(url);
    }

    public static void downloadFile(UrlAction action, String url) {
        action.downloadFile(url);
    }

    public static void startGalleryActivity(UrlAction action, String url) {
        action.startGalleryActivity(url);
    }
}
