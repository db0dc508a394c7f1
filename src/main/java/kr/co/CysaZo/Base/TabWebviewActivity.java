/*
 * Hosts one WebView inside a tabbed screen and wires it to native features: page navigation, file
 * and gallery uploads, quick study, downloads, push dialogs and a JavaScript bridge. onCreate
 * configures the WebView through InitWebView, binds the company's UrlAction to it, builds the tab
 * control and reads pending URLs from the intent. Page loads run through the WebViewClient built
 * in InitWebView; its onPageFinished step runs UrlAction's after-action and then any queued modal
 * URL and m_NextUrl. Results of child activities return through onActivityResult, which answers
 * the file chooser, reloads or redirects the WebView, or uploads gallery images and hands their
 * URLs to the page. Broadcast receivers are registered in onResume and unregistered in onPause,
 * and page timing is kept only while profiling is on.
 */
package kr.co.CysaZo.Base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.data.enumdata.StudyType;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Common.FloatingButtonTouchListener;
import kr.co.CysaZo.Common.SyncedReceiver;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Fragment.LoginHtmlFragment;
import kr.co.CysaZo.HomeActivity;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.CysaZo.Interface.IWebViewEventListener;
import kr.co.CysaZo.LectureActivity;
import kr.co.CysaZo.Lib.FileUtil;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.OfflineActivity;
import kr.co.CysaZo.R;
import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Abstract base for tab activities; the tab control, company lookup, dialogs and progress display
 * come from TabActivity, while this class adds WebView handling, moveUrl for the tab-control
 * listener and onProgress for upload progress.
 */
public abstract class TabWebviewActivity extends TabActivity implements ITabControlEventListener,
    HNProgressListener {

  /**
   * Obtained from getCompany() in onCreate and set to null in onDestroy, so callbacks that can
   * arrive later check it for null first.
   */
  public UrlAction m_UrlAction;
  public WebView m_WebView;
  /**
   * URL queued to load after the current page finishes; set by CheckNextUrl or startQuickStudy and
   * reset to "" in onPageFinished once loaded. An empty string means nothing is pending.
   */
  public String m_NextUrl = "";
  /**
   * Opened as a modal activity on the next page finish and then reset to "", so each value opens
   * once.
   */
  public String modalUrl = "";
  /**
   * Pending callback from onShowFileChooser; each path in this class answers it with a result or
   * null and then clears it, so the page's file input is not left waiting.
   */
  public ValueCallback<Uri[]> fileChooserCallback;
  public IWebViewEventListener webViewEventListener;
  /**
   * Built lazily by registerReceivers and reused, so onPause unregisters the same receiver
   * instances that onResume registered.
   */
  public List<BaseActivity.ReceiverData> receiverDataList;
  /**
   * Maps page URL to its start time in milliseconds; non-null only between onResume and onPause
   * when ConfigPreference.isNeedProfile() is true.
   */
  public Map<String, Long> pageStartTimes;

  @RequiresApi(api = 21)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Request code 21 is the one onShowFileChooser uses for its chooser intent.
      case 21: // 웹뷰에서 파일업로드
        if (resultCode == RESULT_OK) {
          if (fileChooserCallback == null) {
            return;
          }
          // parseResult turns the returned intent into the Uri array the page expects; clearing
          // the field afterwards lets a later chooser start fresh.
          fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams
              .parseResult(resultCode, data));
          fileChooserCallback = null;
        } else {
          // A cancelled pick must still be answered, with null, or the page keeps waiting for a
          // selection.
          if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
          }
        }
        return;

      default:
        break;
    }

    switch (requestCode) {
      case Company.eREQUEST_CODE_FOR_PAGE_REFRESH:
        // The page is reloaded only when the child activity reported RESULT_OK.
        if (resultCode == RESULT_OK) {
          m_WebView.reload();
        }
        break;
      case Company.eREQUEST_CODE_MODAL:
        // 전달받은 URL로 다시 로드
        if (data != null) {
          // The modal activity returns the URL to reload under this key; without it nothing is
          // loaded.
          String strKey = "_intent_key_reload_url_";
          if (data.hasExtra(strKey)) {
            String strReloadUrl = data.getStringExtra(strKey);
            m_WebView.loadUrl(strReloadUrl);
          }
        }

        break;

      case Company.eREQUEST_CODE_FOR_TOUR_REFRESH:
        // Runs whatever the result code is; the page's onReload function is called only if calling
        // it first returns a truthy value.
        String strJavaScript = "javascript:if(onReload()){onReload();}";
        m_WebView.loadUrl(strJavaScript);
        Log.d("TabWebviewActivity", strJavaScript);
        break;

      case Company.eREQUEST_CODE_FOR_CLOSE_MODAL_WITH_CALL_SCRIPT:
        if (resultCode == RESULT_OK && data != null) {
          Bundle extras = data.getExtras();
          if (extras != null && extras.keySet().contains("function")) {
            String funcName = data.getStringExtra("function");
            // The returned function name is wrapped as a call, so "refreshList" becomes
            // "javascript:refreshList();".
            String script = String.format("javascript:%s();", funcName);
            m_WebView.loadUrl(script);
          }
        }

        break;
      case Company.eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL:
        if (data != null && data.hasExtra("_intent_key_move_to_url_")) {
          // 다른탭에서 해당 탭으로 이동 요청이 왔을때 수신 결과 처리

          String strMoveToUrl = data.getStringExtra("_intent_key_move_to_url_");

          // If this activity hosts the lecture or home tab, the URL is forwarded to that activity
          // with CLEAR_TOP and its CheckNextUrl decodes it; otherwise it is decoded here and
          // loaded in place.
          if (this.containsTabId(Company.eTAB_LECTURE) ||// 강의실
              this.containsTabId(Company.eTAB_HOME))// 홈
          {
            Intent intent = null;
            // The lecture tab is checked first, so it wins when both tabs are present.
            if (this.containsTabId(Company.eTAB_LECTURE)) { // 강의실
              intent = new Intent(this, LectureActivity.class);
            } else if (this.containsTabId(Company.eTAB_HOME)) { // HOME
              intent = new Intent(this, HomeActivity.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("NEXT_URL", strMoveToUrl);
            startActivity(intent);

          } else {
            try {
              // Decoding happens only on this branch; on a decoding error the raw string is
              // loaded.
              strMoveToUrl = URLDecoder.decode(strMoveToUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }

            m_UrlAction.resetAction();
            m_WebView.loadUrl(strMoveToUrl);

          }
        }
        break;

      case Company.eACTIVITY_RESULT_GALLERY_IMG:

        if (resultCode == RESULT_OK) {
          // checkData holds comma-separated local image paths and path is passed unchanged as the
          // first argument of every upload request.
          showProgress();

          String path = data.getStringExtra("path");
          String checkData = data.getStringExtra("checkData");
          String[] paths = checkData.split(",");

          String cookie = new LoginPreference(this).getCookie();

          Log.d("Upload", "check data : " + checkData);
          Log.d("Upload", "path : " + path);

          // The shared upload manager gets the host, login cookie and this activity as progress
          // listener before any request is sent.
          HNApiCallMgr mgr = HNApiCallMgr.getInstance(getApplicationContext());
          mgr.setHostUrl(getCompany().getDefaultHostUrl(this.getBaseContext()));
          mgr.setCookie(cookie);
          mgr.setProgressListener(TabWebviewActivity.this);

          if (!DomainAddress.isRealServer()) {
            Toast.makeText(TabWebviewActivity.this, "upload data : " + checkData, Toast.LENGTH_SHORT)
                .show();
          }

          final List<String> successList = new ArrayList<>();
          final List<String> failList = new ArrayList<>();

          // Counts images skipped for size; it is a one-element array because the anonymous
          // callbacks read it and captured locals must stay effectively final.
          final int[] errorCount = {0};
          for (int i = 0; i < paths.length; i++) {
            String filePath = paths[i];
            // Each image is decoded sampled to 960, rotated by its orientation data, capped again
            // at 960 and compressed with a target of 400 before being written to the cache
            // directory.
            Bitmap bit = FileUtil.decodeSampledBitmapFromResource(filePath, 960);
            try {
              bit = FileUtil.modifyOrientation(bit, filePath);
            } catch (IOException e) {
              e.printStackTrace();
            }

            bit = FileUtil.getMaxFixSize960Bitmap(bit);
            // Files are named by index, temp0.jpg, temp1.jpg and so on, so an older file with the
            // same name is deleted first and a batch overwrites the previous batch's files.
            String picturePath = "temp" + i + ".jpg";
            Context ctx = getApplicationContext();
            File cacheImage = new File(ctx.getCacheDir(), picturePath);
            if (cacheImage.exists()) {
              cacheImage.delete();
            }
            try {
              cacheImage.createNewFile();
              FileOutputStream fos = new FileOutputStream(cacheImage);
              byte[] resizeBytes = FileUtil.getResizeBitmapQuality(bit, 400);
              fos.write(resizeBytes);
              fos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
            // Files over 400000 bytes are not uploaded; a toast is shown and errorCount grows, so
            // the callbacks expect one fewer answer.
            if (cacheImage.length() > 400000L) {
              hideProgress();
              Toast.makeText(getApplicationContext(), R.string.tour_error_big_document_file,
                  Toast.LENGTH_SHORT).show();
              errorCount[0]++;
            } else {
              final String[] files = paths;
              mgr.reqFileUploadGallery(path, cacheImage.getAbsolutePath(),
                  new HashMap<String, Object>(), new HNCallback() {
                    @Override
                    public void executeSuccess(HashMap<String, Object> datas) {
                      hideProgress();
                      Log.d("Upload", "success result : " + datas.get("result").toString());
                      // 성공했으면 url을 보낸다.
                      successList.add(datas.get("result").toString());

                      // The batch is finished when answers equal paths minus skipped files: with 3
                      // paths and one too large, the second callback, success or failure, sends
                      // the successes.
                      if (successList.size() + failList.size() == files.length - errorCount[0]) {
                        sendUploadResultToWeb(successList);
                      }

                    }

                    @Override
                    public void executeFail(HashMap<String, Object> datas) {
                      hideProgress();

                      if (!DomainAddress.isRealServer()) {
                        Toast.makeText(getBaseContext(),
                            "RESULT : " + datas.get("error").toString() + " ("
                                + datas.get("responseCode") + ")",
                            Toast.LENGTH_SHORT).show();
                      }
                      Log.d("Upload", "fail result : " + datas.get("error").toString());

                      // Failures are only counted toward completion; their messages never reach
                      // the page.
                      failList.add(datas.get("error").toString());

                      if (successList.size() + failList.size() == files.length - errorCount[0]) {
                        sendUploadResultToWeb(successList);
                      }
                    }

                  });
            }
          }

        }

        break;

      case Company.eACTIVITY_RESULT_FILE: // 갤러리에서 파일 선택 결과
        if (resultCode == RESULT_OK) {
          Uri uri = data.getData();
          // A single picked file Uri goes to UrlAction for its own upload handling.
          m_UrlAction.uploadFIleSelect(uri);

        }
        break;

      default:
        // Unknown request codes are left to the company's UrlAction.
        m_UrlAction.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Joins the uploaded URLs with a leading "|" each, so ["a","b"] becomes "|a|b"; an empty list
   * gives "" and no script is run, so a batch where every upload failed leaves the page
   * uninformed.
   */
  public final void sendUploadResultToWeb(List<String> uploadResult) {
    String resultString = "";

    for (String url : uploadResult) {
      resultString += "|" + url;
    }

    if (!TextUtils.isEmpty(resultString)) {

      // The page receives the joined string as the single argument of its ReadingPhoto function.
      String script = String.format("javascript:ReadingPhoto('%s');", resultString);
      Log.d("UploadJS", script);
      m_WebView.loadUrl(script);
      // The exact script sent is also logged through LogSendManager under a debug tag.
      Map<String, String> logData = new HashMap<String, String>();
      logData.put("callUrl", script);
      LogSendManager.sendLog(getApplicationContext(),
          "_DEBUG_",
          "갤러리업로드_콜백호출",
          "B2B_JAVASCRIPT_CallUploadCallback",
          logData);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.webview_layout);
    } catch (Exception e) {
      // An inflation failure is logged and reported rather than thrown, and setup continues.
      FensazaLog.get(this).printStackTrace(e);
      LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "InflateException",
          "B2B_EXCEPTION_InflateException", e);
    }

    m_WebView = (WebView) this.findViewById(R.id.main_webView);
    InitWebView(m_WebView);

    m_UrlAction = getCompany().getUrlAction();
    m_UrlAction.Init(this, m_WebView);

    LinearLayout linearTab = (LinearLayout) findViewById(R.id.main_tabMenu);
    View tabTitle = findViewById(R.id.main_tab_topbar);
    this.CreateTabControl(linearTab, tabTitle);

    CheckNextUrl(getIntent());

    // Set when the quick-play button in another tab's activity forwarded here; the serialized
    // history map is the one from SQLiteManager.getLastStudyInfo.
    if (getIntent().hasExtra("_intentkey_pressed_quickstudy_") && "Y".equals(
        getIntent().getStringExtra("_intentkey_pressed_quickstudy_"))) {
      HashMap<String, String> historyInfo =
          (HashMap<String, String>) getIntent().getSerializableExtra("_intentkey_quickstudy_data_info_");
      startQuickStudy(historyInfo);
    }

    // Gives TabActivity the same WebView instance used here.
    super.setWebView(m_WebView);
  }

  @Override
  public void onFirstResume() {
    String url =
        getCompany().getUrl(this, getCompany().getTabUrlType(m_TabControl.getSelectTab()));
    if ("".equals(url)) {
      return;
    }

    setLoadUrl(url);
  }

  @Override
  public void onProgress(long totalCount, int percentage) {
    // Upload progress from HNApiCallMgr is forwarded to the shared progress display.
    inProgress(percentage);
  }

  @Override
  public void onDestroy() {
    // UrlAction is cleared and dropped after the base teardown; a null check covers a create that
    // never reached its assignment.
    super.onDestroy();
    if (m_UrlAction == null) {
      return;
    }

    m_UrlAction.Clear();
    m_UrlAction = null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first walks the WebView's own history and only falls through to the default behaviour
    // when there is nothing to go back to.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (m_WebView != null && m_WebView.canGoBack()) {
        m_WebView.goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {
    // The preference is read before super.onResume, and its profile flag is checked further down.
    ConfigPreference pref = new ConfigPreference(this);
    super.onResume();

    TextView tvHostname = (TextView) findViewById(R.id.text_server_host);
    // On a non-real server the current domain type and its host are shown on screen; otherwise the
    // label is hidden.
    if (!DomainAddress.isRealServer()) {
      tvHostname.setVisibility(View.VISIBLE);
      ServerDomainType serverDomainType = new ConfigPreference(this).getServerDomainType();
      tvHostname.setText(serverDomainType.name() + "  " + serverDomainType.getPreHost());
    } else {
      findViewById(R.id.text_server_host).setVisibility(View.GONE);
    }

    if (m_UrlAction != null) {
      m_UrlAction.CheckAction();
    }

    registerReceivers();

    // With profiling on, the timing map is created or emptied on every resume; with it off the map
    // is null so onPageStarted skips timing.
    if (pref.isNeedProfile()) {
      if (pageStartTimes != null) {
        pageStartTimes.clear();
      } else {
        pageStartTimes = new HashMap<>();
      }
    } else {
      pageStartTimes = null;
    }

    if (new PlayerPreference(this).isUseQuickStudy()) {

      SQLiteManager helper = new SQLiteManager(this);
      // Histories are deleted on each resume while quick study is enabled, before the button is
      // wired.
      helper.deleteHistories();
      findViewById(R.id.button_quick_play).setOnTouchListener(
          new FloatingButtonTouchListener(findViewById(R.id.button_quick_play),
              findViewById(R.id.view_exit),
              m_WebView));
      findViewById(R.id.button_quick_play).setVisibility(View.VISIBLE);
      findViewById(R.id.button_quick_play).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SQLiteManager helper = new SQLiteManager(TabWebviewActivity.this);
          HashMap<String, String> histroyInfo = helper.getLastStudyInfo();

          // No saved history, null or empty, means there is nothing to resume, so only a toast is
          // shown.
          if (histroyInfo == null || histroyInfo.isEmpty()) {
            Toast.makeText(getBaseContext(), R.string.toast_quickplay_no_histroy,
                Toast.LENGTH_SHORT).show();
            return;
          }
          // Studies started from the download center are refused for quick play.
          if (histroyInfo.get("scheme").startsWith("downloadcenter://")) {
            Toast.makeText(getBaseContext(), R.string.toast_quickplay_last_study_is_download,
                Toast.LENGTH_SHORT).show();
            return;
          }
          // From any tab other than the classroom, the classroom activity is started with the
          // quick-study extras and its onCreate calls startQuickStudy; inside the classroom tab it
          // runs here directly.
          if (m_UrlAction.getTabId() != Company.eTAB_CLASSROOM) {
            Intent intent =
                new Intent(TabWebviewActivity.this,
                    getCompany().getNextActivity(Company.eACTIVITY_CLASSROOM));
            intent.putExtra("_intentkey_pressed_quickstudy_", "Y");
            intent.putExtra("_intentkey_quickstudy_data_info_", histroyInfo);
            startActivity(intent);
          } else {
            startQuickStudy(histroyInfo);
          }
        }
      });
    } else {
      findViewById(R.id.button_quick_play).setVisibility(View.GONE);
    }
  }

  @Override
  public void onNewIntent(android.content.Intent intent) {
    super.onNewIntent(intent);
    CheckNextUrl(intent);
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterReceivers();
    if (pageStartTimes != null) {
      pageStartTimes.clear();
      pageStartTimes = null;
    }
  }

  public void setWebViewEventListener(IWebViewEventListener webViewEventListener) {
    this.webViewEventListener = webViewEventListener;
  }

  /**
   * Hook for subclasses; the returned text is appended to the WebView user agent and is empty by
   * default.
   */
  public String getAdditionalAgentString() {
    return "";
  }

  /**
   * Hook for subclasses; returning false suppresses the loading dialog on page start and finish.
   */
  public boolean isShowPageLoading() {
    return true;
  }

  @SuppressLint("SetJavaScriptEnabled")
  public void InitWebView(WebView webVIew) {
    WebSettings settings = webVIew.getSettings();
    // The user agent keeps the platform value and appends a fixed marker,
    // Utilities.getAgentString() and the subclass addition, letting the server recognise the app.
    settings.setUserAgentString(
        settings.getUserAgentString() + " FensazaAndroid " + Utilities.getAgentString()
            + getAdditionalAgentString());
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);

    // html에서 window.open 사용시 웹뷰 내 새창뜨는 기능 활성화
    settings.setJavaScriptCanOpenWindowsAutomatically(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settings.setMediaPlaybackRequiresUserGesture(false);
    }

    // Exposes this activity's @JavascriptInterface methods to page scripts as window.ScriptBridge.
    webVIew.addJavascriptInterface(this, "ScriptBridge");

    // 웹뷰 캐시 사용 안 함
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setAppCacheEnabled(false);

    if (Build.VERSION.SDK_INT >= 21) {
      // On API 21 and later, mixed HTTP and HTTPS content uses compatibility mode and third-party
      // cookies are accepted for this WebView.
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.setAcceptThirdPartyCookies(webVIew, true);
    }

    settings.setLoadWithOverviewMode(true);

    webVIew.setHorizontalScrollBarEnabled(false);
    webVIew.setVerticalScrollBarEnabled(false);

    // Only long-press types 1 and 2 install ImageLongClickListener; any other value keeps the
    // default long-press behaviour.
    if (getCompany().getLongPressType() == 1 || getCompany().getLongPressType() == 2) {
      webVIew.setLongClickable(true);
      webVIew.setOnLongClickListener(new ImageLongClickListener(this));
    }

    FensazaWebChromeClient chromeClient = new FensazaWebChromeClient() {

      @TargetApi(21)
      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       FileChooserParams fileChooserParams) {

        // A chooser already waiting is answered with null before being replaced, so no earlier
        // file input stays unanswered.
        if (fileChooserCallback != null) {
          fileChooserCallback.onReceiveValue(null);
          fileChooserCallback = null;
        }

        fileChooserCallback = filePathCallback;

        String[] acceptableTypes = fileChooserParams.getAcceptTypes();
        String mimeType = "*/*";
        for (String type : acceptableTypes) {
          type = type.toLowerCase();
          if (type.equals("video/*") || type.equals("image/*")) {
            mimeType = type;
          }
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);

        // Request code 21 routes the picked file back through the first switch of
        // onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "file open"), 21);
        return true;
      }
    };
    chromeClient.setContextWebView(this, webVIew);

    webVIew.setWebChromeClient(chromeClient);

    webVIew.setWebViewClient(new TabWebViewClient() {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The loading dialog opened here is closed in onPageFinished or onReceivedError.
        if (isShowPageLoading()) {
          ShowDialog(TabWebviewActivity.this, "", true);
        }

        if (pageStartTimes != null) {
          // Keyed by URL, so reloading the same URL overwrites its earlier start time.
          pageStartTimes.put(url, System.currentTimeMillis());
        }

        if (webViewEventListener != null) {
          webViewEventListener.OnPageStarted(view, url, favicon);
        }

        if (!DomainAddress.isRealServer()) {
          Map<String, String> datas = new HashMap<String, String>();
          datas.put("url", url);
          datas.put("location", TabWebViewClient.class.getSimpleName());
          LogSendManager.sendLog(getApplicationContext(), "_DEBUG_",
              "WebViewRefresh_Started", "B2B_WebViewRefresh", datas);
        }
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // After the listener and debug log, UrlAction's after-action runs first; if it returns
        // true the method stops and both modalUrl and m_NextUrl stay queued for the next finish.
        if (isShowPageLoading()) {
          HideDialog();
        }

        if (webViewEventListener != null) {
          webViewEventListener.OnPageFinished(view, url);
        }

        super.onPageFinished(view, url);

        if (!DomainAddress.isRealServer()) {
          Map<String, String> datas = new HashMap<String, String>();
          datas.put("url", url);
          datas.put("location", TabWebViewClient.class.getSimpleName());
          LogSendManager.sendLog(getApplicationContext(), "_DEBUG_",
              "WebViewRefresh_Finished", "B2B_WebViewRefresh", datas);
        }

        if (m_UrlAction != null) {

          if (m_UrlAction.callAfterAction()) {
            return;
          }

        }

        if (!TextUtils.isEmpty(modalUrl)) {
          openModalActivity(modalUrl, "N", "");
          modalUrl = "";
        }

        // With nothing queued the WebView is made visible again, undoing the INVISIBLE set in
        // CheckNextUrl.
        if ("".equals(m_NextUrl)) {
          m_WebView.setVisibility(View.VISIBLE);
          return;
        }

        // The pending URL is loaded with history cleared and the WebView stays hidden until a
        // later finish has nothing queued.
        m_WebView.clearHistory();
        m_WebView.loadUrl(m_NextUrl);
        m_NextUrl = "";
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean result = false;

        if (webViewEventListener != null) {
          if (webViewEventListener.OnShouldOverrideUrlLoading(view, url)) {
            return true;
          }
        }

        if (m_UrlAction != null) {

          result = m_UrlAction.CheckUrl(url);

        }

        return result;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
                                  String failingUrl) {
        HideDialog();

        String errorMsg = getErrorDescription(errorCode);
        Log.e("TEST", "onReceivedError : " + failingUrl);
        Log.e("TEST", "onReceivedError(" + errorCode + ") : " + description);

        // Connection failures show the bundled network-error page with its $url$ placeholder
        // replaced by the failing URL; the asset folder is the base URL so relative files in that
        // page resolve.
        if (errorCode == WebViewClient.ERROR_CONNECT) { // -6
          String encoding = "utf-8";
          String data =
              readAssetText("popup/networkerror.htm").replace("$url$", failingUrl);
          view.loadDataWithBaseURL("file:///android_asset/popup/", data, "text/html", encoding,
              null);
        } else {

          // Other errors go to the listener, and are reported as warnings only for the two company
          // sequence values listed.
          if (webViewEventListener != null) {
            webViewEventListener.OnReceivedError(view, errorCode, description, failingUrl);
          }
          if (getCompany().getSeq() == 7997 ||
              getCompany().getSeq() == 8229) {

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("activity", "TabWebviewActivity");
            data.put("url", failingUrl);
            data.put("error", errorMsg);
            data.put("errorMsg", errorMsg);
            data.put("errorCode", String.valueOf(errorCode));
            data.put("description", description);

            LogSendManager.sendLog(getApplicationContext(),
                "_WARN_",
                "웹뷰로딩실패",
                "B2B_WEBVIEW_LoadingFailed",
                data);
          }

        }
      }

      @Override
      public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        StringBuilder sb = new StringBuilder();
        switch (error.getPrimaryError()) {
          case SslError.SSL_DATE_INVALID: // 4
            sb.append(getString(R.string.error_ssl_certification_date_invalid));
            break;
          case SslError.SSL_EXPIRED: // 1
            sb.append(getString(R.string.error_ssl_certification_expired));
            break;
          case SslError.SSL_IDMISMATCH: // 2
            sb.append(getString(R.string.error_ssl_certification_invalid_id));
            break;
          case SslError.SSL_INVALID: // 5
            sb.append(getString(R.string.error_ssl_certification_invalid));
            break;
          case SslError.SSL_UNTRUSTED: // 3
            sb.append(getString(R.string.error_ssl_certification_untrusted));
            break;
          case SslError.SSL_NOTYETVALID: // 0
            sb.append(getString(R.string.error_ssl_certification_notyetvalid));
            break;
          default:
            sb.append(getString(R.string.error_ssl_certification_error));
        }

        sb.append("\n");
        sb.append(getString(R.string.error_ssl_dialog_proceed));

        AlertDialog.Builder builder = new AlertDialog.Builder(TabWebviewActivity.this);
        builder.setMessage(sb.toString());
        builder.setPositiveButton(R.string.error_ssl_proceed,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
              }

            });

        builder.setNegativeButton(R.string.error_ssl_back,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                // cancel and go back
                handler.cancel();
                m_WebView.goBack();
              }

            });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
              // 뒤로가기로 닫으면 연결을 진행하지 않음
              handler.cancel();
              dialog.dismiss();
              return true;
            }
            return false;
          }

        });

        final AlertDialog dialog = builder.create();
        dialog.show();
      }

      // Maps a WebViewClient error code to a readable label; codes not listed return "".
      public final String getErrorDescription(int errorCode) {
        String errorMsg = "";
        switch (errorCode) {
          case WebViewClient.ERROR_AUTHENTICATION:
            errorMsg = "ERROR_AUTHENTICATION(User authentication failed on server)";
            break;

          case WebViewClient.ERROR_BAD_URL:
            // Malformed URL
            errorMsg = "ERROR_BAD_URL(Malformed URL)";
            break;

          case WebViewClient.ERROR_CONNECT:
            // Failed to connect to the server
            errorMsg = "ERROR_CONNECT(Failed to connect to the server)";
            break;

          case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            errorMsg = "ERROR_FAILED_SSL_HANDSHAKE(Failed to perform SSL handshake)";
            break;

          case WebViewClient.ERROR_FILE:
            errorMsg = "ERROR_FILE(Generic file error)";
            break;

          case WebViewClient.ERROR_FILE_NOT_FOUND:
            errorMsg = "ERROR_FILE_NOT_FOUND(File not found)";
            break;

          case WebViewClient.ERROR_HOST_LOOKUP:
            errorMsg = "ERROR_HOST_LOOKUP(Server or proxy hostname lookup failed)";
            break;
          case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            errorMsg = "ERROR_PROXY_AUTHENTICATION(User authentication failed on proxy)";
            break;

          case WebViewClient.ERROR_REDIRECT_LOOP:
            // Too many redirects
            errorMsg = "ERROR_REDIRECT_LOOP(Too many redirects)";
            break;

          case WebViewClient.ERROR_TIMEOUT:
            // Connection timed out
            errorMsg = "ERROR_TIMEOUT(Connection timed out)";
            break;
          case WebViewClient.ERROR_TOO_MANY_REQUESTS:
            // Too many requests during this load
            errorMsg = "ERROR_TOO_MANY_REQUESTS(Too many requests during this load)";
            break;

          case WebViewClient.ERROR_UNKNOWN:
            // Generic error
            errorMsg = "ERROR_UNKNOWN(Generic error)";
            break;

          case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
            errorMsg = "ERROR_UNSUPPORTED_AUTH_SCHEME(Unsupported authentication scheme (not basic or digest))";
            break;

          case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            // Unsupported URI scheme
            errorMsg = "ERROR_UNSUPPORTED_SCHEME(Unsupported URI scheme)";
            break;

          case WebViewClient.ERROR_IO:
            errorMsg = "ERROR_IO(Failed to read or write to the server)";
            break;
        }
        return errorMsg;
      }

    });
  }

  /**
   * Reads a whole asset into a string with the platform default charset; on IOException it returns
   * "".
   */
  public final String readAssetText(String filename) {
    String strHtml = "";

    try {
      InputStream inStream = getAssets().open(filename);
      int size = inStream.available();

      byte[] buffer = new byte[size];
      inStream.read(buffer);

      inStream.close();

      strHtml = new String(buffer);
    } catch (IOException e) {
    }

    return strHtml;
  }

  @Override
  public void onChangeNetworkOnline() {
    // The login fragment's static WebView is reloaded with the login page when it exists, before
    // the base online handling.
    if (LoginHtmlFragment.webView != null) {
      LoginHtmlFragment.webView.loadUrl(getCompany().getHtmlLoginPath(this));
    }

    super.onChangeNetworkOnline();
  }

  @Override
  public void onChangeNetworkOffline() {
    // 현재 액티비티가 오프라인 화면이 아닐경우 오프라인 화면으로 이동한다.
    if (currentActivity.getClass() != OfflineActivity.class) {
      Intent intent = new Intent(currentActivity, OfflineActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }
  }

  @Override
  public void setSelectTab(int newTabId) {
    // Keeps UrlAction's tab id in step with the tab control, which the quick-play classroom check
    // relies on.
    super.setSelectTab(newTabId);

    if (m_UrlAction != null) {
      m_UrlAction.setTabId(newTabId);
    }
  }

  public void setLoadUrl(String url) {
    m_WebView.loadUrl(url);
  }

  /**
   * NEXT_URL is URL-decoded, so "a%2Fb" becomes "a/b", and MODAL_URL is stored as is; absent keys
   * give "", which also clears any earlier queued value.
   */
  public void CheckNextUrl(Intent extra) {
    Bundle bundle = extra.getExtras();

    try {
      m_NextUrl = URLDecoder.decode(getBundleValue(bundle, "NEXT_URL", ""), "UTF-8");
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
      m_NextUrl = getBundleValue(bundle, "NEXT_URL", "");
    }
    modalUrl = getBundleValue(bundle, "MODAL_URL", "");

    String navigateurl = getBundleValue(bundle, "navigateurl", "");

    // Without navigateurl, a NEXT_URL keeps the first-resume load and hides the WebView until the
    // queued URL is loaded after it; with navigateurl, that URL loads now, the tab default is
    // skipped, and m_NextUrl loads after it finishes.
    if (TextUtils.isEmpty(navigateurl)) {
      if ("".equals(m_NextUrl)) {
        return;
      }

      setFirstResume(true);
      m_WebView.setVisibility(View.INVISIBLE);
    } else {
      setFirstResume(false); // 탭 기본 페이지가 navigateurl 을 덮지 않도록
      m_WebView.loadUrl(navigateurl);
    }

  }

  public final void startQuickStudy(HashMap<String, String> data) {
    // webview_url is queued to load after the next page finish; study_type selects the path and
    // scheme is the study link.
    m_NextUrl = data.get("webview_url");
    StudyType studyType = StudyType.valueOf(Integer.valueOf(data.get("study_type")));
    final String schemaUrl = data.get("scheme");
    if (studyType == StudyType.MICRO) {
      m_UrlAction.CheckUrlWithQuickStudy(schemaUrl);
    } else {
      String urlString = schemaUrl.replace(":/", "");
      String[] params = urlString.split("/");
      String courseCd = params[1].toUpperCase();
      String takeSeq = params[2];

      String url = getCompany().getUrl(this, Company.eURL_REFUND_INFO);
      // The refund-info URL template has its {courseCd} and {takeCourseSeq} placeholders filled
      // before the request is sent with the login cookie.
      url = url.replace("{courseCd}", courseCd).replace("{takeCourseSeq}", takeSeq);
      new Call(url).setCookies(new LoginPreference(getBaseContext()).getCookie()).call(new Callback() {
            @Override
            public void onResponse(Call call, int code, Response response) {
              // Only a JSON reply with IsSuccess "yes", ignoring case, continues; a refund course
              // also needs RefundConfirmYn "Y", and a non-refund course starts the study directly.
              if (response instanceof JsonResponse) {
                JsonResponse jsonResponse = (JsonResponse) response;
                String isSuccess = jsonResponse.getString("IsSuccess").toLowerCase();
                if ("yes".equals(isSuccess)) {
                  String refundYn = jsonResponse.getString("CourseRefundYn");
                  if ("Y".equals(refundYn)) {
                    String confirmYn = jsonResponse.getString("RefundConfirmYn");
                    if ("Y".equals(confirmYn)) {
                      m_UrlAction.CheckUrlWithQuickStudy(schemaUrl);
                    } else {
                      Toast.makeText(getBaseContext(), R.string.toast_quickplay_need_refund_confirm, Toast.LENGTH_SHORT).show();
                    }
                  } else {
                    m_UrlAction.CheckUrlWithQuickStudy(schemaUrl);
                  }
                } else {
                  Toast.makeText(getBaseContext(), R.string.player_msg_movie_response_fail,
                      Toast.LENGTH_SHORT).show();
                }
              } else {
                Toast.makeText(getBaseContext(), R.string.player_msg_movie_response_fail,
                    Toast.LENGTH_SHORT).show();
              }
            }
          }
      );
    }
  }

  // 파일 다운로드
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final void downloadFile(String url, String contentDisposition) {
    Uri uri = Uri.parse(url);
    String title = uri.getLastPathSegment();
    DownloadManager.Request request = new DownloadManager.Request(uri);
    request.allowScanningByMediaScanner();
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

    String fileName = title.contains(".") ? title : System.currentTimeMillis() + contentDisposition;
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    downloadManager.enqueue(request);
  }

  @JavascriptInterface
  public String getAppVersion() {
    return getPackageVersion();
  }

  @JavascriptInterface
  public boolean existsInstalledApp(String packageName) {
    return getPackageManager().getLaunchIntentForPackage(packageName) != null;
  }

  @JavascriptInterface
  public boolean isOnline() {
    // Only the NO_NETWORK state counts as offline; every other network setting reports online.
    if (PlayerMessageUtility.getNetworkSettings(this) == PlayerMessageUtility.NO_NETWORK) {
      // 네트워크 세팅 오류
      return false;
    } else {
      return true;
    }
  }

  @JavascriptInterface
  public boolean isStaging() {
    return !DomainAddress.isRealServer();
  }

  @JavascriptInterface
  public boolean hasDownloadContents() {
    return Utilities.isDownloadFile(getApplicationContext());
  }

  @JavascriptInterface
  public boolean IsHDRM() {
    return Utilities.isHdrmPlayer() && Utilities.isModuleDownload(this);
  }

  @JavascriptInterface
  public void goToDownloadCenter() {
    Intent intent = new Intent(this, DownloadCourseActivity.class);
    startActivity(intent);
  }

  @JavascriptInterface
  public boolean ExistsDownloadFileOfCourse(int take_course_seq, String chapter_no) {

    Log.d(TabWebviewActivity.class.getSimpleName(), "[ExistsDownloadFileOfCourse] take_course_seq :: " + take_course_seq + ", chapter_no :: " + chapter_no);

    boolean result = true;
    if (IsHDRM()) {
      List<StudyIndexModel> studyIndexList = getPlayerSQLiteManager().GetDownStudyIndexDataList(take_course_seq, chapter_no);
      if (studyIndexList.size() <= 0) {
        result = false;
      }
      // 경로가 있으면서 다운로드가 완료되지 않은 항목이 있으면 false
      for (StudyIndexModel aStudyIndexModel : studyIndexList) {
        String downloadFilePath = aStudyIndexModel.full_path;
        if (!TextUtils.isEmpty(downloadFilePath) && !"y".equals(aStudyIndexModel.download_complete.toLowerCase())) {
          result = false;
          break;
        }
      }

    } else {
      // Without HDRM, a take_course_seq above 0 marks a found record; a missing path is rebuilt
      // from course and chapter, and the result depends on that file existing.
      StudyIndexModel aStudyIndexModel = getPlayerSQLiteManager().GetDownStudyIndexData(take_course_seq, chapter_no);
      if (aStudyIndexModel.take_course_seq > 0) {
        String downloadFilePath = aStudyIndexModel.full_path;
        if (TextUtils.isEmpty(downloadFilePath)) {
          downloadFilePath = Utilities.getDownloadPullPath(this, String.valueOf(aStudyIndexModel.take_course_seq), aStudyIndexModel.chapter_no);
        }

        Log.d(TabWebviewActivity.class.getSimpleName(), "[ExistsDownloadFileOfCourse] path :: " + downloadFilePath);

        if (!new File(downloadFilePath).exists()) {
          result = false;
        }

      } else {
        result = false;
      }

    }
    return result;
  }

  @JavascriptInterface
  public void goToLogin(String params) {
    new LoginPreference(this).setAutoLogin(false);
    getCompany().setLoginBoolean(false);

    Intent nextLogin = new Intent(this, LoginActivity.class);
    nextLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(nextLogin);
    finish();
  }

  @Override
  public boolean moveUrl(String url) {
    try {
      url = URLEncoder.encode(url, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    String act_new = "modal://?url=" + url;
    m_UrlAction.CheckUrl(act_new);
    return true;
  }

  public final void openModalActivity(String url, String show, String title) {
    // Extras read by the modal activity: the URL to load, the header flag ("N" when called from
    // onPageFinished) and its title.
    HashMap<String, String> extraMap = new HashMap<String, String>();
    extraMap.put("LOAD_URL", url);
    extraMap.put("SHOW_HEADER", show); // 기본 헤더 관련 설정.. 필요에 따라서
    extraMap.put("HEADER_TITLE", title); // 기본 헤더 관련 설정.. 필요에 따라서
    getCompany().setStartActivity(this, Company.eACTIVITY_MODAL, extraMap, false, 0);
  }

  /**
   * Shows a dialog for pushes that arrive while this activity is visible; confirming opens the
   * pushed URL in its tab and closing does nothing.
   */
  public class PushedReceiver extends BroadcastReceiver {

    public final static String ACTION_PUSH_RECEIVED = "PushReceivedInActivity";

    @Override
    public void onReceive(Context context, final Intent intent) {

      final String pushedUrl = intent.getStringExtra("pushedUrl");
      // A missing tab index defaults to 0, the first tab.
      final int tabIndex = intent.getIntExtra("tabIndex", 0);

      final AlertDialog.Builder builder =
          new AlertDialog.Builder(new ContextThemeWrapper(TabWebviewActivity.this,
              android.R.style.Theme_Holo_Light_Dialog));

      builder.setTitle(intent.getStringExtra("title"));
      builder.setMessage(intent.getStringExtra("message"));
      builder.setPositiveButton(R.string.button_exe,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

              openPushedTab(tabIndex, pushedUrl);
            }
          });
      builder.setNegativeButton(R.string.button_close,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
          });
      builder.show();
    }

    public final void openPushedTab(int tabIndex, String pushedUrl) {

      final int tabId = m_TabControl.GetChildTabId(tabIndex);
      if (tabId == m_TabControl.getSelectTab()) {
        m_WebView.loadUrl(pushedUrl);
      } else {

        Company comp = getCompany();
        comp.onChangeTab(TabWebviewActivity.this, tabId, m_TabControl.getSelectTab(), pushedUrl, "");
      }
    }

  }

  /**
   * Two receivers: SyncedReceiver for the two progress-sync completion actions, bound to the
   * current WebView and UrlAction, and PushedReceiver for in-app push broadcasts.
   */
  public final List<BaseActivity.ReceiverData> createReceiverDataList() {
    List<BaseActivity.ReceiverData> result = new ArrayList<BaseActivity.ReceiverData>();

    IntentFilter partialSyncFilter = new IntentFilter();
    partialSyncFilter.addAction("ProgressSyncImagineCompleted");
    partialSyncFilter.addAction("ProgressSyncCourseCompleted");
    result.add(new BaseActivity.ReceiverData(partialSyncFilter, new SyncedReceiver(m_WebView, m_UrlAction)));

    result.add(new BaseActivity.ReceiverData(new IntentFilter(PushedReceiver.ACTION_PUSH_RECEIVED),
        new PushedReceiver()));

    return result;
  }

  public final void registerReceivers() {
    // The list is created only once and reused, so the instances unregistered in onPause match
    // those registered here.
    if (receiverDataList == null || receiverDataList.isEmpty()) {
      receiverDataList = createReceiverDataList();
    }

    for (BaseActivity.ReceiverData receiverData : receiverDataList) {
      if (Build.VERSION.SDK_INT >= 26) registerReceiver(receiverData.getReceiver(), receiverData.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED); // 앱 내부 방송만 받는다 (API 33+ 필수 플래그)
      else registerReceiver(receiverData.getReceiver(), receiverData.getIntentFilter());
    }
  }

  public final void unregisterReceivers() {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered; it
    // is caught per receiver so the rest still get released.
    if (receiverDataList != null) {
      for (BaseActivity.ReceiverData receiverData : receiverDataList) {
        try {
          unregisterReceiver(receiverData.getReceiver());
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    }
  }


  // 리스너들이 사용하는 접근자
  public static boolean isPermissionGranted(TabWebviewActivity a, String[] permissions) {
    // Static forwarder used by the listeners to reach the base permission check.
    return a.isPermissionGrantedAlready(permissions);
  }

  /**
   * Static forwarder to downloadFile; the ext value becomes the name suffix when the URL has no
   * dotted last segment.
   */
  public static void startFileDownload(TabWebviewActivity a, String url, String ext) {
    a.downloadFile(url, ext);
  }
}
