/*
 * Runs app launch. It shows a one-time permission notice in a web view, then either hands off to a
 * company-supplied intro activity or waits for a 3-second timer. When the company needs HTML
 * resources, it also waits for their download, then moves on to the company's next activity.
 * nextActivityRunnable and the download callback share the nextActivityPending flag, so whichever
 * of them finishes second calls NextActivity. Company settings come from BaseApplication.init
 * whenever getCompany() is still null. ConfigPreference holds the notice, server-domain and cookie
 * flags.
 */
package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.domain.DomainAddress;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Base.BaseApplication;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.hybridBridge.DownloadHtmlManager;
import kr.co.fensaza.hnmobileframework.log.HNLogMgr;

/**
 * 앱 인트로 제어를 위한 액티비티 , 회사별 리소스 다운로드 체크를 위한 용도로 사용
 */
public class IntroActivity extends BaseActivity  {
    /**
     * 권한 고지 스플래쉬 페이지를 표시할 윕뷰
     */
    public WebView popupWebView;

    /**
     * 설정 저장용 SharedPreference 객체
     */
    public ConfigPreference configPreference;

    /**
     * 인트로로 지정된 액티비티가 설정되어 있지 않을 경우 실행할 핸들러
     */
    public Handler handler;

    /**
     * Activity를 띄우는 작업이 실행 호출 되었으나 실제 화면에 표시되기 전 까지의 중복 처리 방지용
     */
    public boolean nextActivityPending;

    /**
     * 웹뷰 클라이언트
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("close://")) {
                popupWebView.setVisibility(View.GONE);
                configPreference.setPermissionNotice(true);
                startIntro();
            }
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.w("DEBUG", "shouldOverrideUrlLoading: " + url);
            if(url.startsWith("close://")) {
                popupWebView.setVisibility(View.GONE);
                configPreference.setPermissionNotice(true);
                startIntro();
            }
            return true;
        }
    };

    /**
     * 기타 작업들이 다 마무리 되었으니 다음 액티비티로 이동
     */
    public void NextActivity() {
        SyncUtility.get(BaseActivity.currentActivity).syncAll(false, false);

        // Re-runs application init when no company is loaded, because getNextActivity below needs
        // a company.
        if (getCompany() == null && getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).init();
        }

        Intent intent;
        // If getCompany() is still null, the NullPointerException is reported through
        // ExceptionReporter and LoginActivity is opened instead.
        try {
            intent = new Intent(this, getCompany().getNextActivity(Company.eNEXT_ACTIVITY_INTRO));
        } catch (NullPointerException e) {
            e.printStackTrace();
            ExceptionReporter reporter = ExceptionReporter.getReporter(getApplicationContext());
            reporter.printException("", e);
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        // Finishing keeps the intro out of the back stack.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_activity);

        // If this activity is not the task root and was started as the launcher's MAIN entry, the
        // app already has a running task, so it finishes at once instead of starting a second
        // intro over it.
        if(!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Created before startIntro can post nextActivityRunnable; onDestroy uses the same handler
        // to cancel it.
        handler = new Handler();

        // Company data may not be loaded yet when the process starts here; init fills it in before
        // getCompany() is used below.
        if (getCompany() == null) {
            if (getApplication() instanceof BaseApplication) {
                ((BaseApplication) getApplication()).init();
            }
        }

        initPopupWebView();

        configPreference = new ConfigPreference(this);

        // The server domain type is applied only when mergeServerDomainInfo returns true.
        if (configPreference.mergeServerDomainInfo()) {
            DomainAddress.setServerDomainType(configPreference.getServerDomainType());
        }

        if (getCompany() == null) {
            if (getApplication() instanceof BaseApplication) {
                ((BaseApplication) getApplication()).init();
            }
        }

        // Registers app-wide log fields, which requires getCompany() to be non-null by this point.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("UniqueAppName", getCompany().getUniqueAppName());
        param.put("CompanySeq", "0");
        HNLogMgr.setRequiredLog(param);

        if (!configPreference.getPermissionNotice()) {
            String htmlString = readAssetFile("popup/popup_permission.html");
            htmlString = htmlString.replace("$app$", getCompany().getAppName());
            popupWebView.setVisibility(View.VISIBLE);
            popupWebView.loadDataWithBaseURL("file:///android_asset/html/", htmlString, "text/html", "utf-8", null);
        }else{
            startIntro();
        }

        //Session 정보 관련 처리 .
        if (configPreference.isNeedRemoveCookie()) {
            // The cookie flag is one-shot: session cookies are cleared once and the flag is reset.
            CookieManager.getInstance().removeSessionCookie();
            configPreference.setRemoveCookie(false);
        }
        initExceptionReporter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending nextActivityRunnable so NextActivity cannot fire after destruction;
        // handler is still null when onCreate returned early.
        if (handler != null) {
            handler.removeCallbacks(nextActivityRunnable);
        }
    }

    @Override
    public void onFirstResume() { }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 인트로 시작
     */
    public final void startIntro() {
        Class customIntroActivity = null;
        if (getCompany() != null) {
            customIntroActivity = getCompany().getCustomIntroActivity();
        }

        // 개별적으로 추가하는 인트로 시작
        if (customIntroActivity != null) {
            // A company-supplied intro replaces the built-in wait entirely; it gets IsAfterIntro
            // set to true and opens with no transition animation.
            Intent intent = new Intent(IntroActivity.this, customIntroActivity);
            intent.putExtra("IsAfterIntro", true);
            //Activity 전환 과도 효과 없애버림
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        } else {

            // The timer and the download callback each clear nextActivityPending if they arrive
            // first, and the one that finds it already false calls NextActivity. Example: if the
            // download succeeds at 1 s, the timer at 3 s advances; if the download takes 5 s, the
            // timer clears the flag and the callback advances at 5 s.
            nextActivityPending = true;
            handler.postDelayed(nextActivityRunnable, 3000);

            boolean hasHtmlDownload;
            if (getCompany() != null) {
                hasHtmlDownload = getCompany().hasHtmlDownload();
            } else {
                hasHtmlDownload = false;
            }

            if (hasHtmlDownload) {

                htmlDownloadManager = new DownloadHtmlManager(this, new DownloadHtmlManager.CheckListener() {
                    @Override
                    public void checkCompleted(boolean isSuccess) {
                        // A failed download shows the error dialog rather than advancing; if the
                        // timer fires later, it only clears the flag.
                        if (isSuccess) {
                            Log.d("TEST", "html success : " + nextActivityPending);
                            if (!nextActivityPending) {
                                NextActivity();
                            } else {
                                nextActivityPending = false;
                            }
                        } else {
                            showNetworkErrorDialog();
                        }
                    }
                });

                // Download progress is shown in the intro layout's progress bar and text.
                htmlDownloadManager.setProgressView(
                        (ProgressBar) findViewById(R.id.intro_download_progress),
                        (TextView) findViewById(R.id.intro_download_text));

                htmlDownloadManager.downloadFile();

            } else {

                // With no download to wait for, the timer alone calls NextActivity after 3
                // seconds.
                nextActivityPending = false;

            }

        }
    }

    /**
     * Timer half of the handshake with the download callback in startIntro.
     */
    public Runnable nextActivityRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("TEST", "nextActivityRun : " + nextActivityPending);
            if (!nextActivityPending) {
                NextActivity();
            } else {

                if (htmlDownloadManager != null && htmlDownloadManager.isDownloading()) {
                    nextActivityPending = false;
                } else {
                    nextActivityPending = false;
                }
            }
        }
    };


    /**
     * 예외 수신기 초기화
     */
    public final void initExceptionReporter() {
        // Only obtains the reporter for this context; the returned instance is not stored.
        ExceptionReporter.getReporter(this);
    }

    /**
     * 팝업창 웹뷰 초기화
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initPopupWebView() {
        popupWebView = findViewById(R.id.webViewPopup);
        WebSettings webviewsettings = popupWebView.getSettings();
        webviewsettings.setJavaScriptEnabled(true);
        webviewsettings.setLoadWithOverviewMode(true);
        webviewsettings.setUseWideViewPort(true);
        popupWebView.setHorizontalScrollBarEnabled(false);
        popupWebView.setVerticalScrollBarEnabled(true);
        popupWebView.setVerticalScrollbarOverlay(true);
        popupWebView.setWebViewClient(webViewClient);
    }

    /**
     * assets 파일을 읽어 스트링 형태로 돌려주는 메서드
     */
    public final String readAssetFile(String fileName) {
        // Reads the asset in a single read sized by available() and decodes it with the platform
        // default charset; on IOException the result stays empty.
        String result = "";

        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * 네트워크 에라 팝업
     */
    public final void showNetworkErrorDialog() {
        // Holo dialog theme below Android 7.0 (API 24), Material alert theme from then on.
        AlertDialog.Builder builder = (
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        ? new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                        : new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                );

        builder.setMessage("네트워크가 불안정합니다. 인터넷 연결을 확인 후 다시 시도해 주세요.")
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes the intro, so the app does not proceed after a failed
                // download.
                finish();
            }
        }).show();
    }

    /**
     * Created in startIntro only when the company has HTML downloads; otherwise it stays null,
     * which the runnable checks.
     */
    public DownloadHtmlManager htmlDownloadManager;


}
