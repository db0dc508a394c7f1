package fensaza.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.data.HtmlCourseActivityIntentData;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.net.FensazaAPI;
import fensaza.net.model.PlayCourseInfo;
import fensaza.player.PipPlayerService;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * 모듈화 과정을 WebView 로 보여주는 화면.
 * <p/>
 * - 설정에 따라 종료 시 fn_befreUnload() 를 호출.
 * - ModalActivity 사용.
 * - 종료 전 학습시간을 확인한 뒤 finish() 처리.
 */
public class HtmlCourseActivity extends BaseActivity {

    /**
     * Stays null until initWebView runs on the first onResume; onActivityResult, which Android
     * calls before onResume, rebuilds it when null before sending script.
     */
    public WebView webView2;
    /**
     * Local store that Play and playCourseCallback use to find downloaded lesson files and to save
     * the course and lesson rows.
     */
    public SQLiteManager database;
    /**
     * Launch arguments from the "data" extra, supplying the load URL, the user ID and an optional
     * WebChromeClient; initWebView reads the extra again if this is null.
     */
    public HtmlCourseActivityIntentData intentData;

    public String frameType;
    public String indexNo = "0";
    public String totalFrame = "0";
    public String currentFrame = "0";
    public String courseCd = "";
    public String takeCourseSeq = "0";
    public String progressNo = "0";
    /**
     * An empty value makes initWebView build the start address from intentData; otherwise it holds
     * the URL captured in onSaveInstanceState, so a recreated screen reloads that page.
     */
    public String url = "";
    public String lastViewSec = "0";
    public String chapterNo = "0"; // 학습청크의 index를 특정하기 위하여 Player에 정의

    /**
     * True during the two seconds after a back press that passed the study-time check; a second
     * such press while it is true finishes the screen.
     */
    public boolean backKeyPressed;
    /**
     * The single progress dialog shared by ShowDialog and HideDialog; null means none is showing.
     */
    public ProgressDialog progressDialog;

    /**
     * 같은 차시·프레임으로 연달아 들어온 player:// 호출을 한 번 무시하기 위한 플래그
     */
    public boolean playPending = false;
    /**
     * 접속하고자 하는 contentsHost의 동적 설정
     */
    public String contentsHost = "";

    /**
     * Only sets the layout, keeps the screen on, opens the database and reads the intent data; the
     * WebView is built in onResume, after any onRestoreInstanceState has restored url.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_course);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        database = new SQLiteManager(this.getApplicationContext());

        intentData = (HtmlCourseActivityIntentData) getIntent().getSerializableExtra("data");
    }

    @Override
    public void onDestroy() {
        // Loading about:blank replaces the course page when the screen is destroyed.
        super.onDestroy();

        webView2.loadUrl("about:blank");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Turns off the page's module study-second saving while paused; onResume sets the flag
        // back to true.
        webView2.loadUrl("javascript:SetFlagSaveModuleStudySecMobile(false);");
    }

    /**
     * Keys mirror onSaveInstanceState. getString without a default yields null for a missing key,
     * while takeCourseSeq and chapterNo keep their current values if absent. PipPlayerService is
     * also stopped when the screen is restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        indexNo = savedInstanceState.getString("indexNo");
        frameType = savedInstanceState.getString("frameType");
        courseCd = savedInstanceState.getString("courseCd");
        progressNo = savedInstanceState.getString("progressNo");
        currentFrame = savedInstanceState.getString("currentFrame");
        takeCourseSeq = savedInstanceState.getString("takeCourseSeq", takeCourseSeq);
        chapterNo = savedInstanceState.getString("chapterNo", chapterNo);
        url = savedInstanceState.getString("url");

        stopService(new Intent(HtmlCourseActivity.this, PipPlayerService.class));
    }

    @Override
    public void onResume() {
        super.onResume();

        // initWebView returns early once the WebView exists, so only the first resume loads the
        // page; later resumes only re-enable the save flag.
        initWebView();

        webView2.loadUrl("javascript:SetFlagSaveModuleStudySecMobile(true);");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("indexNo", indexNo);
        outState.putString("frameType", frameType);
        outState.putString("courseCd", courseCd);
        outState.putString("progressNo", progressNo);
        outState.putString("currentFrame", currentFrame);
        outState.putString("takeCourseSeq", takeCourseSeq);
        outState.putString("chapterNo", chapterNo);
        // Stores the live WebView URL in the url field as well as in the bundle, so the recreated
        // screen reloads the page that was showing instead of the start address.
        outState.putString("url", url = webView2.getUrl());

        super.onSaveInstanceState(outState);
    }


    /**
     * Back never finishes at once; it starts the server study-time check with isBackKeyEvent true.
     */
    @Override
    public void onBackPressed() {
        checkStudyTimeAndExit(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 30000 is the request code handleUrlScheme uses for ModalActivity. When the modal returns
        // "_intent_key_move_to_url_", this screen passes the URL on to its own caller and
        // finishes, so both screens close; without that extra nothing happens.
        if (requestCode == 30000) {
            if (data != null && data.hasExtra(
                    "_intent_key_move_to_url_")) {
                Intent intent = new Intent();
                intent.putExtra(
                        "_intent_key_move_to_url_",
                        data.getStringExtra("_intent_key_move_to_url_"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            // ModalActivity 종료
        } else {
            // Every other request code, including 0 from the player, is treated as a player
            // result, and only results carrying "completed" or "95per" act.
            if (data != null) {
                if (data.hasExtra("completed") || data.hasExtra("95per")) {
                    boolean completed = data.getBooleanExtra("completed", false);
                    String per95 = data.getStringExtra("95per");
                    String loadUrl;

                    // A non-empty "95per" runs only fnMobileNextCheck when the page defines it;
                    // otherwise fnMobileNext is also called with frameType, e.g. frameType "2"
                    // sends fnMobileNext('2').
                    if (!TextUtils.isEmpty(per95)) {
                        loadUrl = "javascript:if(window.main.fnMobileNextCheck){window.main.fnMobileNextCheck();}";
                    } else {
                        loadUrl = "javascript:if(window.main.fnMobileNextCheck){window.main.fnMobileNextCheck();}window.main.fnMobileNext('" + frameType + "');";
                    }

                    // For a fixed list of sixteen course codes, the page's
                    // fnMobileCeoWatchProgressSave is also called after the next-step script.
                    boolean ceoWatchProgressSave = false;
                    if (courseCd != null) {
                        if (courseCd.equals("HLSC08666") || courseCd.equals("HLSC08667")
                                || courseCd.equals("HLSC08668") || courseCd.equals("HLSC08669")
                                || courseCd.equals("HLSC08670") || courseCd.equals("HLSC08671")
                                || courseCd.equals("HLSC08672") || courseCd.equals("HLSC08673")
                                || courseCd.equals("HLSC08674") || courseCd.equals("HLSC08675")
                                || courseCd.equals("HLSC08676") || courseCd.equals("HLSC08677")
                                || courseCd.equals("HLSC08678") || courseCd.equals("HLSC08679")
                                || courseCd.equals("HLSC08680") || courseCd.equals("HLSC08681")) {
                            ceoWatchProgressSave = true;
                        }
                    }

                    // The debug dimensions record whether the WebView existed before the rebuild
                    // below, and the exact script sent.
                    Map<String, String> customDimension = new HashMap<>();
                    customDimension.put("wvHtmlExist", String.valueOf(webView2 != null));
                    customDimension.put("completed", String.valueOf(completed));

                    if (!TextUtils.isEmpty(per95)) {
                        customDimension.put("95per", per95);
                    }

                    customDimension.put("loadUrl", loadUrl);
                    customDimension.put("courseCd", courseCd);
                    customDimension.put("progressNo", progressNo);
                    customDimension.put("completeFrame", currentFrame);
                    customDimension.put("lastViewSec", lastViewSec);

                    // The result can arrive before onResume has built the WebView; initWebView
                    // creates it so the script has a page to run in.
                    if (webView2 == null) {
                        initWebView();
                    }

                    webView2.loadUrl(loadUrl);

                    LogSendManager.sendLog(this.getApplicationContext(),
                            "_DEBUG_",
                            "모듈화_fn_mobileNext_호출",
                            "B2B_JAVASCRIPT_CallModuleNext",
                            customDimension);

                    // After the rebuild above the WebView is non-null, so in practice this depends
                    // only on the course-code match.
                    if (ceoWatchProgressSave && webView2 != null) {
                        Map<String, String> ceoWatchProgressSaveCustomDimension = new HashMap<>();
                        ceoWatchProgressSaveCustomDimension.put("location", "onActivityResult");
                        ceoWatchProgressSaveCustomDimension.put("script", "javascript:if(window.main.fnMobileCeoWatchProgressSave){window.main.fnMobileCeoWatchProgressSave();}");

                        webView2.loadUrl("javascript:if(window.main.fnMobileCeoWatchProgressSave){window.main.fnMobileCeoWatchProgressSave();}");

                        LogSendManager.sendLog(this.getApplicationContext(),
                                "_DEBUG_",
                                "아트&상상_학습_종료_후_이전_페이지_호출",
                                "B2B_JAVASCRIPT_CallCeoWatchProgressSave",
                                ceoWatchProgressSaveCustomDimension);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Repeated calls do nothing once the WebView exists. Otherwise it configures the view, chooses
     * and loads the URL once, then attaches the clients.
     */
    public final void initWebView() {
        if (webView2 != null) return;

        // Reads the extra again when the field is null.
        if (intentData == null) {
            intentData = (HtmlCourseActivityIntentData) getIntent().getSerializableExtra("data");
        }

        webView2 = (WebView) findViewById(R.id.wvHtml);
        webView2.setHorizontalScrollBarEnabled(false);
        webView2.setVerticalScrollBarEnabled(false);
        // JavaScript and DOM storage are needed because the native side drives the page through
        // javascript: URLs calling the page's own functions.
        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.getSettings().setUseWideViewPort(true);
        webView2.getSettings().setLoadWithOverviewMode(true);
        webView2.getSettings().setSupportZoom(false);
        webView2.getSettings().setBuiltInZoomControls(false);
        webView2.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView2.getSettings().setDomStorageEnabled(true);
        // Appends an app marker and Utilities.getAgentString to the default agent so the course
        // pages can recognise the app.
        webView2.getSettings().setUserAgentString(
                webView2.getSettings().getUserAgentString() +
                        " FensazaAndroid " +
                        Utilities.getAgentString());

        if (TextUtils.isEmpty(url)) {
            if (DomainAddress.isRealServer() || intentData.getLoadURL().startsWith("test")) {
                url = String.format("http://%s", intentData.getLoadURL());
            } else {
                url = String.format("http://test%s", intentData.getLoadURL());
            }
        }

        // Handle-Protocol 헤더를 붙여서 로드.
        webView2.loadUrl(url, getRequestHeaders());

        // Both overloads go to handleUrlScheme. Returning true stops the WebView from loading the
        // URL, and false lets it load normally; the request overload is used from Lollipop on.
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return HtmlCourseActivity.this.handleUrlScheme(url);
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return HtmlCourseActivity.this.handleUrlScheme(url);
            }

            // Load failures are only logged as warnings; there is no reload and no message to the
            // user. Both overloads log the same fields.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Map<String, String> dimension = new HashMap<>();
                dimension.put("activity", "HtmlCourseActivity");
                dimension.put("url", failingUrl);
                dimension.put("errorCode", String.valueOf(errorCode));
                dimension.put("description", description);

                LogSendManager.sendLog(HtmlCourseActivity.this.getApplicationContext(),
                        "_WARN_",
                        "웹뷰로딩실패",
                        "B2B_WEBVIEW_LoadingFailed",
                        dimension);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                Map<String, String> dimension = new HashMap<>();
                dimension.put("activity", "HtmlCourseActivity");
                dimension.put("url", request.getUrl().toString());
                dimension.put("errorCode", String.valueOf(error.getErrorCode()));
                dimension.put("description", String.valueOf(error.getDescription()));

                LogSendManager.sendLog(HtmlCourseActivity.this.getApplicationContext(),
                        "_WARN_",
                        "웹뷰로딩실패",
                        "B2B_WEBVIEW_LoadingFailed",
                        dimension);
            }
        });


        // The caller's chrome client is given this activity and the WebView before it is
        // installed; without one the default chrome behaviour applies.
        if (intentData.getWebChromeClient() != null) {
            intentData.getWebChromeClient().setContextWebView(this, webView2);
            webView2.setWebChromeClient(intentData.getWebChromeClient());
        }
    }

    /**
     * Builds a new map on each call with Handle-Protocol set to main; initWebView passes it only
     * to the first page load.
     */
    public final HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Handle-Protocol", "main");
        return headers;
    }

    public final boolean handleUrlScheme(String url) {
        if (!url.startsWith("http") && !url.startsWith("app://")) {
            Map<String, String> customDimension = new HashMap<>();
            customDimension.put("activity", "HtmlCourseActivity");
            customDimension.put("scheme", url.substring(0, url.indexOf("://") + 3));
            customDimension.put("url", url);

            LogSendManager.sendLog(this.getApplicationContext(),
                    "_DEBUG_",
                    "스킴_기능호출",
                    "B2B_Schemes",
                    customDimension);
        }
        // 학습 종료 요청: 학습시간 확인 후 종료.
        if (url.contains("close://")) {
            // Closing is not immediate; the study-time check decides, and isBackKeyEvent false
            // means no second press is needed.
            checkStudyTimeAndExit(false);
            return true;
        }

        if (url.contains("player://")) {
            return getUrlActionPlay(url);
        }

        // 외부 브라우저로 열기
        if (url.contains("escape://") || url.contains("escapes://")) {
            String replacedUrl = url.replace("escape://", "http://").replace("escapes://", "https://");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replacedUrl));
            startActivity(intent);

            return true;
        }

        // 클립보드 복사
        if (url.startsWith("clipboard://")) {
            String text = url.replace("clipboard://", "");

            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("message", text);

            clipboard.setPrimaryClip(clip);

            Toast.makeText(getBaseContext(), "복사 되었습니다", Toast.LENGTH_SHORT).show();

            return true;
        }

        // p:'url' - 호출한 화면에 이동할 url 을 돌려주고 종료.
        if (url.startsWith("main://")) {
            // The target comes from the url query parameter and is null when absent; the caller
            // gets RESULT_OK, and this screen finishes without the study-time check or the unload
            // script.
            Uri uri = Uri.parse(url);
            String redirectUrl = uri.getQueryParameter("url");

            Intent intent = new Intent();
            intent.putExtra(
                    "_intent_key_move_to_url_",
                    redirectUrl);
            setResult(Activity.RESULT_OK, intent);
            finish();

            return true;
        }

        // p:'url'
        if (url.startsWith("modal://")) {
            // Request code 30000 ties the modal's result to the relay branch in onActivityResult.
            Uri uri = Uri.parse(url);
            String redirectUrl = uri.getQueryParameter("url");

            Intent intent = new Intent(this, ModalActivity.class);
            intent.putExtra("url", redirectUrl);
            startActivityForResult(intent, 30000);

            return true;
        }

        return false;
    }

    // #region :: player://

    // - player://ContentsHost;;IndexNo;;TotalFrame;;CurrentFrame;;FrameType;;CourseCd;;TakeCourseSeq;;ProgressNo;;lastViewSec;;ChapterNo
    public boolean getUrlActionPlay(final String url) {
        // While the screen is finishing it returns false, so the WebView handles the URL;
        // otherwise Play runs and the URL is consumed even if Play rejects it.
        if (isFinishing()) {
            return false;
        }

        Play(url);
        return true;
    }

    public void Play(String url) {
        url = url.replace("player://", "");
        String[] params = url.split(";;");

        contentsHost = params[0];

        if (params.length < 10) {
            Toast.makeText(
                    this,
                    String.format(Locale.getDefault(), "플레이어 구동을 위한 입력파라미터 길이를 확인하세요. 10:%d", params.length),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (params.length > 1) {
            // When the index and frame match the current ones, calls alternate: the first repeat
            // sets playPending and returns, and the next clears it and plays. Example: with index
            // 3 frame 2 current, two identical calls skip the first and play the second; a
            // different frame plays and clears the flag.
            if (indexNo.equals(params[1])) {
                if (playPending || !currentFrame.equals(params[3])) {
                    playPending = false;
                } else {
                    playPending = true;
                    return;
                }
            }

            // The fields are overwritten before the database and network checks, so saved state
            // and later callbacks see the new lesson even if playback never starts.
            indexNo = params[1];
            totalFrame = params[2];
            currentFrame = params[3];
            frameType = params[4];
            courseCd = params[5];
            takeCourseSeq = params[6];
            progressNo = params[7];
            lastViewSec = params[8];
            chapterNo = params[9];

            // The stored row for this take-course seq, chapter and frame picks the route. A
            // download marked complete whose file exists goes straight to the server info request;
            // anything else must pass checkNetworkAndPlay first.
            StudyIndexModel studyIndex = database.GetDownStudyIndexData(Integer.parseInt(takeCourseSeq), chapterNo, Integer.parseInt(currentFrame));

            if ("y".equalsIgnoreCase(studyIndex.download_complete)) {
                if (new File(studyIndex.full_path).exists()) {
                    // 재생 가능 영상인 경우 (양호)
                    requestPlayCourseInfo();
                } else {
                    // 다운로드 완료로 되어 있으나 실제 파일이 없는 경우
                    checkNetworkAndPlay();
                }
            } else {
                checkNetworkAndPlay();
            }
        }
    }

    /**
     * WIFI, MOBILE_DATA_FREE and MOBILE_CONFIRM (after the optional warning is accepted) lead to
     * requestPlayCourseInfo. NO_NETWORK, MOBILE_NOT_ALLOWED and MOBILE_ROAMING show the message
     * with a plain OK button and stop, and a value outside these six cases does nothing.
     */
    public final void checkNetworkAndPlay() {
        String message;
        int settingNetwork = PlayerMessageUtility.getNetworkSettings(this);
        message = PlayerMessageUtility.getPlayMessage(this, settingNetwork);
        switch (settingNetwork) {
            case PlayerMessageUtility.NO_NETWORK:
                AlertDialog.Builder builderUnknown = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                builderUnknown.setTitle(R.string.message_notice)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
                break;
            case PlayerMessageUtility.WIFI:
                requestPlayCourseInfo();
                break;
            case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
                AlertDialog.Builder builderWifi = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                builderWifi.setTitle(R.string.message_notice)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
                break;
            case PlayerMessageUtility.MOBILE_DATA_FREE:
                requestPlayCourseInfo();
                break;
            case PlayerMessageUtility.MOBILE_ROAMING:
                AlertDialog.Builder builderNotNetwork = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                builderNotNetwork.setTitle(R.string.message_notice)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
                break;
            case PlayerMessageUtility.MOBILE_CONFIRM:
                // 필요한 경우 모바일 데이터 사용 경고 후 재생.
                if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(
                                    this, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle(R.string.message_notice)
                            .setMessage(message)
                            .setPositiveButton(R.string.button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPlayCourseInfo();
                                        }
                                    })
                            .show();
                } else {
                    requestPlayCourseInfo();
                }
                break;
        }
    }

    public final void requestPlayCourseInfo() {
        // Example: course "C", take-course seq "12", chapter "4", frame "0" gives
        // ".../api/Sync/PlayCourseInfo?course_cd=C&take_course_seq=12&chapter_no=4&frame_no=",
        // since frame 0 is sent empty.
        String getURL = String.format("%s/api/Sync/PlayCourseInfo?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%s",
                DomainAddress.getUrlApi(getBaseContext()),
                courseCd,
                Integer.parseInt(takeCourseSeq),
                chapterNo,
                Integer.parseInt(currentFrame) == 0 ? "" : currentFrame);

        // The cancelable progress dialog stays up until playCourseCallback hides it on every
        // response path.
        ShowDialog(HtmlCourseActivity.this, getString(R.string.player_msg_request_info), true);
        new Call(getURL).call(playCourseCallback);
    }

    /**
     * On a JSON reply it saves the course and lesson rows, refuses an expired course, and
     * otherwise starts the player with request code 0, whose result returns to onActivityResult.
     * Any other reply shows a connection error with networkQ.
     */
    public Callback playCourseCallback = new Callback() {
        @Override
        public void onResponse(Call call, int networkQ, Response response) {
            Map<String, String> customDimension = new HashMap<>();

            if (response instanceof JsonResponse) {
                PlayCourseInfo playCourseInfo = null;
                try {
                    playCourseInfo =
                            FensazaAPI.getJsonMapper().readValue(response.toString().getBytes(),
                                    PlayCourseInfo.class);

                    // Updates the stored take-course row with the identifiers and the server
                    // values; study_end_date is cut from "yyyy-MM-dd'T'HH:mm:ss" to "yyyy-MM-dd".
                    TakeCourseModel takeCourse = database.GetDownTakeCourseData(
                            Integer.parseInt(takeCourseSeq));
                    takeCourse.take_course_seq =
                            Integer.parseInt(takeCourseSeq);
                    takeCourse.course_cd = courseCd;
                    takeCourse.course_nm = playCourseInfo.course_nm;
                    takeCourse.study_end_date = Utilities.getFormattedDateString(
                            playCourseInfo.study_end_date,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd");
                    takeCourse.compulsion_study_type = playCourseInfo.compulsion_study_type;

                    StudyIndexModel studyIndex = StudyIndexModel.parseData(
                            HtmlCourseActivity.this, playCourseInfo,
                            Integer.parseInt(takeCourseSeq), chapterNo, indexNo,
                            Integer.parseInt(currentFrame), intentData.getUserID());

                    // The new lesson row keeps download_complete from the stored row, so refreshed
                    // server data does not reset a finished download.
                    StudyIndexModel oldStudyIndex = database.GetDownStudyIndexData(
                            Integer.parseInt(takeCourseSeq), chapterNo, Integer.parseInt(currentFrame));
                    studyIndex.download_complete = oldStudyIndex.download_complete;

                    // Both rows are written before the expiry check, so they are saved even when
                    // playback is then refused.
                    database.SetDownTakeCourseData(takeCourse);
                    database.SetDownHtmlModuleIndexData(studyIndex);

                    // A negative remaining-day count means the study period has ended; the finally
                    // block still hides the dialog on this early return.
                    long remainDate = Utilities.getRemainStudyDate(takeCourse.study_end_date);
                    // 수강종료일이 이미 종료일 경우 PLAY를 하면 안됨.
                    if (remainDate < 0) {
                        Toast.makeText(getBaseContext(),
                                R.string.message_cannot_study_expired,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(HtmlCourseActivity.this, FensazaStwPlayerActivity.class);
                    // REORDER_TO_FRONT brings an existing player activity forward instead of
                    // stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("playerType", "htmlWeb");

                    intent.putExtra("progress_restriction_yn",
                            playCourseInfo.progress_restriction_yn);

                    // Courses under progress-bar control that may not move it get both
                    // progress_control_custom_yn and progress_not_move_message as true; other
                    // courses get neither extra.
                    if (CompanyCustomAction.isControlProgressBarCourse(courseCd)) {
                        boolean isCustomMovableProgress =
                                CompanyCustomAction.canMoveProgressBar(courseCd);
                        if (!isCustomMovableProgress) {
                            intent.putExtra("progress_control_custom_yn", !isCustomMovableProgress);
                            intent.putExtra("progress_not_move_message", true);
                        }
                    }

                    intent.putExtra("contentsUrl", "http://" + contentsHost);
                    intent.putExtra("title", playCourseInfo.index_nm);
                    intent.putExtra("course_cd", courseCd);
                    intent.putExtra("take_course_seq", takeCourseSeq);
                    intent.putExtra("chapter_no", chapterNo);
                    intent.putExtra("frame_no", currentFrame);
                    intent.putExtra("user_id", intentData.getUserID());
                    intent.putExtra("progressNo", progressNo);
                    intent.putExtra("course_nm", playCourseInfo.course_nm);
                    intent.putExtra("index_nm", playCourseInfo.index_nm);
                    intent.putExtra("index_no", playCourseInfo.index_no);
                    intent.putExtra("last_view_sec", playCourseInfo.last_view_sec);
                    intent.putExtra("study_sec", playCourseInfo.view_sec);
                    intent.putExtra("pass_yn", playCourseInfo.pass_yn);
                    intent.putExtra("currentFrame", currentFrame);
                    intent.putExtra("totalFrame", totalFrame);
                    intent.putExtra("study_end_date", Utilities.getFormattedDateString(playCourseInfo.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                    // 다운로드 일 때, 다운로드 완료된 경우에만 파일 패스 전달
                    intent.putExtra("localFilePath", "Y".equalsIgnoreCase(studyIndex.download_complete) ? studyIndex.full_path : "");
                    intent.putExtra("compulsion_study_type", playCourseInfo.compulsion_study_type);

                    intent.putExtra("vertical_use_yn", playCourseInfo.vertical_use_yn);  // 세로형 플레이어

                    // 퀴즈제출 화면 표기용
                    if ("Y".equals(playCourseInfo.pass_yn)
                            && "Y".equals(playCourseInfo.accident_quiz_use_yn) && playCourseInfo.display_sec > 0 && playCourseInfo.attempt_type==0) {
                        // Set only when pass_yn and accident_quiz_use_yn are "Y", display_sec is
                        // positive and attempt_type is 0.
                        intent.putExtra("quiz_display_sec", playCourseInfo.display_sec);
                    }

                    startActivityForResult(intent, 0);

                    // Uses the download_complete value carried over from the stored row.
                    if ("Y".equalsIgnoreCase(studyIndex.download_complete)) {
                        Toast.makeText(HtmlCourseActivity.this, R.string.message_play_downloaded_movie, Toast.LENGTH_LONG).show();
                    }

                    LogSendManager.sendLog(HtmlCourseActivity.this,
                            "_DEBUG_",
                            "모듈화_영상정보_가져오기",
                            "B2B_API_CallPlayCourseInfo",
                            call, response, customDimension);
                } catch (IOException e) {
                    // A parse or mapping failure leaves the player closed; the lesson identifiers
                    // are logged as a warning.
                    e.printStackTrace();

                    customDimension.put("info", "courseCd : " + courseCd + "\ntakeCourseSeq : " + takeCourseSeq
                            + "\nchapterNo : " + chapterNo + "\ncurrentFrame : " + currentFrame);

                    LogSendManager.sendLog(HtmlCourseActivity.this,
                            "_WARN_",
                            "모듈화_플레이_실패",
                            "B2B_API_WarnPlayCourseInfo",
                            e, customDimension);
                } finally {
                    // Runs after success, after the expiry return and after a parse failure.
                    HideDialog();
                }
            } else {
                // Non-JSON replies include network failures; networkQ is shown to the user and
                // logged as responseCode.
                HideDialog();
                Toast.makeText(HtmlCourseActivity.this,
                        (getString(R.string.message_conected_error) + "\n" + networkQ), Toast.LENGTH_LONG)
                        .show();

                customDimension.put("responseCode", String.valueOf(networkQ));

                LogSendManager.sendLog(HtmlCourseActivity.this,
                        "_DEBUG_",
                        "모듈화_플레이_실패",
                        "B2B_API_CallPlayCourseInfo",
                        call, response, customDimension);
            }
        }
    };
    // #endregion

    /**
     * 학습시간을 조회해서 필요 학습시간에 못 미치면 안내하고, 아니면 종료를 처리한다.
     */
    public final void checkStudyTimeAndExit(final boolean isBackKeyEvent) {
        // Asks the player endpoint for study seconds for the current course, take-course seq and
        // chapter. Example: study_sec 300 with pass_study_sec 600 opens the dialog showing 10 and
        // 5 minutes; meeting the requirement leads to the exit path.
        String requestUrl = String.format(DomainAddress.getUrlMoc(this) + "/fensaza_player/android.aspx?action=GetStudySecInfo&courseCd=%s&takeCourseSeq=%s&chapterNo=%s", courseCd, takeCourseSeq, chapterNo);

        new Call(requestUrl)
                .setMethod("GET")
                .setRequestType("application/json")
                .call(new Callback() {
                    @Override
                    public void onResponse(Call call, int networkQ, Response response) {
                        if (response instanceof JsonResponse) {
                            JsonResponse res = (JsonResponse) response;

                            long studySec = res.getInt("study_sec");
                            int passStudySec = res.getInt("pass_study_sec");

                            if (studySec < passStudySec) {
                                showRequiredStudyTime(studySec, passStudySec);
                            } else {
                                // 사용자에 의해 단말의 Back 버튼이 눌린 경우
                                if (isBackKeyEvent) {
                                    handleBackPress();
                                } else {
                                    // 프로그램적으로 close가 호출된 경우
                                    HtmlCourseActivity.this.finishWithSync(HtmlCourseActivity.this);
                                }
                            }
                        } else {
                            // A non-JSON reply does not block leaving; it takes the same exit path
                            // as a met requirement.
                            if (isBackKeyEvent) {
                                handleBackPress();
                            } else {
                                HtmlCourseActivity.this.finishWithSync(HtmlCourseActivity.this);
                            }
                        }
                    }
                });

    }

    /**
     * The first call shows a toast and sets backKeyPressed for 2000 ms; a call within that window
     * finishes. Each back press waits for the server check first, so the window runs between
     * callback arrivals, not raw key presses.
     */
    public final void handleBackPress() {
        // 사용자에 의해 단말의 Back 버튼이 눌린 경우
        if (!backKeyPressed) {
            backKeyPressed = true;
            Toast.makeText(HtmlCourseActivity.this, R.string.message_cloase_backkey_again, Toast.LENGTH_SHORT).show();
            // 2초간 연속으로 back키를 누를 경우 종료
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backKeyPressed = false;
                }
            }, 2000);
        } else {
            HtmlCourseActivity.this.finishWithSync(HtmlCourseActivity.this);
        }
    }

    public final void showRequiredStudyTime(long studySec, int pass_study_sec) {
        // API 레벨에 따라 대화상자 테마를 고른다.

        AlertDialog.Builder builder;

        // Holo dialog theme below Android N, Material alert theme from N on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }

        // Minutes come from integer division, e.g. 599 seconds shows as 9. "예" finishes through
        // finishWithSync; "아니오" only closes the dialog.
        builder.setMessage(String.format("본 차시는 %d분 이상 학습하셔야 합니다.\n" + "현재 학습시간은 %d분입니다.\n" + "학습을 종료하시겠습니까?", pass_study_sec / 60, studySec / 60))
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HtmlCourseActivity.this.finishWithSync(HtmlCourseActivity.this);
                    }
                })
                .setNegativeButton("아니오", null)
                .show();
    }

    /**
     * 설정된 경우 javascript:fn_befreUnload 를 호출한 뒤 종료한다.
     *
     * @param context 설정을 읽을 Context
     */
    public final void finishWithSync(final Context context) {
        PlayerPreference playerPrefs = new PlayerPreference(context);
        // The unload script is sent only when isNotuseSyncWhenModule returns true; finish follows
        // straight after loadUrl, which does not wait for the script, and finish runs in both
        // cases.
        if (playerPrefs.isNotuseSyncWhenModule()) {
            webView2.loadUrl("javascript:fn_befreUnload();");

            Map<String, String> customDimension = new HashMap<>();
            customDimension.put("currentUrl", webView2.getUrl());
            customDimension.put("callUrl", "javascript:fn_befreUnload();");

            LogSendManager.sendLog(this.getApplicationContext(),
                    "_DEBUG_",
                    "모듈화_fn_beforeUpload_호출",
                    "B2B_JAVASCRIPT_CallFnBeforeUnload",
                    customDimension);
        }
        this.finish();
    }

    public final void HideDialog() {
        // The reference is cleared only after dismiss returns; an exception from dismiss is
        // printed and ignored.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void ShowDialog(Context context, String message, boolean cancelable) {
        if (context == null) {
            return;
        }

        // Does nothing when a dialog already exists, so a later call keeps the first message; no
        // dialog is created while finishing, and an empty message becomes "Loading...".
        if (progressDialog == null) {
            if (isFinishing()) {
                return;
            }

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("".equals(message) ? "Loading..." : message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }
}
