/*
 * Hosts a WebView for the URL passed in the intent under KEY_URL and hands control back to the
 * caller through an activity result when the page navigates to certain custom schemes. onCreate
 * sets the layout, reads the URL, builds and loads the WebView, creates the orientation listener
 * and attaches a PlayerVolumeController to the overlay views. Volume keys go to that controller,
 * and all other keys go to the default handling. The orientation listener runs only between
 * onResume and onPause. Page loads toggle a progress view, and load failures are reported through
 * LogSendManager.
 */
package fensaza.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;

import java.util.HashMap;
import java.util.Map;

public class StudyInfoHtmlActivity extends Activity {

    /**
     * KEY_URL is read on the way in and also written into the result. KEY_PIP carries a boolean
     * true, and KEY_PLAYER carries the whole custom-scheme URL.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_PIP = "pip_url";
    public static final String KEY_PLAYER = "player_url";

    public WebView webView;
    public String url;
    public PlayerVolumeController volumeController;
    /**
     * Records the orientation at the time the listener is created, and the sensor readings are
     * compared against it.
     */
    public boolean portrait = false;
    /**
     * Latches to true once the device has matched the starting orientation. The shown code never
     * resets it.
     */
    public boolean orientationMatched = false;

    public OrientationEventListener orientationListener;

    public final void initOrientationListener() {
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        orientationListener = new OrientationEventListener(StudyInfoHtmlActivity.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Acts only while the requested orientation is BEHIND. After it switches to USER,
                // further readings do nothing.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
                    // Readings near 0 or 180 degrees count as portrait, and 10 or 180 give
                    // portrait while 90 gives landscape. ORIENTATION_UNKNOWN (-1) satisfies
                    // orientation < 45, so it counts as portrait.
                    boolean isPortraitOrientation = (orientation >= 315 || orientation < 45) || (orientation >= 135 && orientation < 225);
                    // Releasing takes two steps. If the activity started in portrait, a reading of
                    // 0 sets the latch, and a later 90 then switches to USER. A 90 reading before
                    // any match leaves the orientation locked.
                    if (isPortraitOrientation == portrait) {
                        orientationMatched = true;
                    }
                    else if (orientationMatched) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }
            }
        };
    }

    public final void initWebView() {
        // The null guard lets this run only once per activity instance.
        if (webView == null) {
            webView = (WebView) findViewById(R.id.webview_html);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // 웹뷰 셋팅
            webView.getSettings().setJavaScriptEnabled(true);

            // A wide viewport together with overview mode lays the page out zoomed out to the
            // screen width.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);

            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

            // Appends a fixed token and the string from Utilities.getAgentString to the WebView's
            // default user agent.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " FensazaAndroid " + Utilities.getAgentString());

            // 지정된 URL 로딩
            webView.loadUrl(this.url);

            // 이벤트 핸들러 지정
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    // The layout may lack a progress view, so both page callbacks check for null.
                    View view = findViewById(R.id.progress_view);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    View view = findViewById(R.id.progress_view);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                // This overload is called from API 23. The older one below covers earlier devices,
                // and both send the same log attributes.
                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Map<String, String> logAttributes = new HashMap<>();
                    logAttributes.put("activity", "HtmlCourseActivity");
                    logAttributes.put("url", request.getUrl().toString());
                    logAttributes.put("errorCode", String.valueOf(error.getErrorCode()));
                    logAttributes.put("description", String.valueOf(error.getDescription()));
                    LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", logAttributes);
                }

                // Both overloads go through handleCustomScheme. Returning false lets the WebView
                // load any other URL itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    return handleCustomScheme(url);
                }

                @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    return handleCustomScheme(url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Map<String, String> logAttributes = new HashMap<>();
                    logAttributes.put("activity", "HtmlCourseActivity");
                    logAttributes.put("url", failingUrl);
                    logAttributes.put("errorCode", String.valueOf(errorCode));
                    logAttributes.put("description", description);
                    LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", logAttributes);
                }
            });
            webView.setWebChromeClient(new FensazaWebChromeClient());
        }
    }

    /**
     * Returns true for the three handled prefixes so that the WebView does not navigate to them.
     * Every branch finishes the activity except the overlay-permission request.
     */
    public final boolean handleCustomScheme(String url) {
        if (url.startsWith("sangsangdrmplayer://")) {
            Intent intent = new Intent();
            intent.putExtra(KEY_PLAYER, url);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else if (url.startsWith("close://")) {
            finish();
            return true;
        } else if (url.startsWith("gosangsangpage://")) {
            // On API 23+ without the draw-over-apps permission, this opens the system settings
            // page for this package and stays on the page. The link has to be followed again after
            // the permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !Settings.canDrawOverlays(StudyInfoHtmlActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } else {
                url = "/imgClassroom/Contents?goodsId=" + url.replace("gosangsangpage://", "").replace("?", "");
                Intent intent = new Intent();
                intent.putExtra(KEY_URL, url);
                intent.putExtra(KEY_PIP, true);
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_onplayer);

        url = getIntent().getStringExtra(KEY_URL);

        initWebView();
        // onCreate creates the listener here so that it exists before onResume enables it.
        initOrientationListener();

        volumeController = new PlayerVolumeController();
        // These views come from activity_html_onplayer. The controller's icon lookup later uses
        // this activity as its context.
        volumeController.attach(
                findViewById(R.id.layout_player_volume),
                (SeekBar) findViewById(R.id.seekbar_player_volume),
                findViewById(R.id.layout_volume_background)
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return volumeController.handleKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disabled here so that sensor callbacks stop while the activity is not in the foreground,
        // and enabled again in onResume.
        orientationListener.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
    }
}
