package kr.co.CysaZo.hybridBridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.player.floating.FloatingUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.IWebViewEventListener;
import kr.co.CysaZo.R;
import kr.co.CysaZo.hybridBridge.manager.BaseManager;
import kr.co.CysaZo.hybridBridge.manager.ConnectionManager;
import kr.co.CysaZo.hybridBridge.manager.DatabaseManager;
import kr.co.CysaZo.hybridBridge.manager.ImageCacheManager;
import kr.co.CysaZo.hybridBridge.manager.UserValueManager;
import kr.co.CysaZo.hybridBridge.manager.UtilManager;
import kr.co.CysaZo.hybridBridge.util.LocalCall;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BridgeBaseActivity extends TabWebviewActivity {

    public ConnectionManager connectionManager;
    public DatabaseManager databaseManager;
    public ImageCacheManager imageCacheManager;
    public UtilManager utilManager;
    public UserValueManager userValueManager;

    /**
     * Latest intent for this activity: set from getIntent in onCreate, replaced in onNewIntent,
     * and read in onResume for the KILL_APP flag.
     */
    public Intent launchIntent;

    /**
     * html로드 실패시 true, 성공시 false
     */
    public boolean loadFailed = false;

    /**
     * Does something only when the logged-in company sequence is 504: it passes a fixed message, a
     * per-user notice key (the user id followed by "_1") and the start and end values to the
     * superclass showLinkDialog. Other companies see no dialog.
     */
    public final void showNoticeDialog() {
        int companySeq = new LoginPreference(this).getCompanySeq();

        if (companySeq == 504) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE);

            String message = "\"확인\"버튼을 누르시면 강의실로 바로 이동합니다.";
            String userId = new LoginPreference(this).getUserId();
            String startDate = "20191007";
            String endDate = "20191116";
            String notice = userId + "_1";
            super.showLinkDialog(this, message, notice, startDate, endDate);
        }
    }

    /**
     * Hides the loading dialog that handleLocalCall shows for "conn" jobs; initManagers attaches
     * it only to connectionManager, so other job types finish without touching the dialog.
     */
    public BaseManager.JobListener jobListener = new BaseManager.JobListener() {
        @Override
        public void onEndJob(String jobCode) {
            HideDialog();
        }
    };

    /**
     * URL loaded into the WebView on the first resume; each subclass decides the start page.
     */
    public abstract String getLoadingUrl();

    /**
     * Installed in onCreate; it resets pending connection jobs on every page start, sends URL
     * overrides to handleUrl, and reacts to load errors.
     */
    public IWebViewEventListener webViewEventListener2 = new IWebViewEventListener() {

        @Override
        public void OnPageStarted(WebView view, String url, Bitmap icon) {
            connectionManager.reset();
        }

        @Override
        public void OnPageFinished(WebView view, String url) {
        }

        @Override
        public boolean OnShouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void OnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("BridgeBaseActivity", "웹뷰로딩실패 : " + failingUrl + ", error description : " + description);
            // A failed main.htm marks the load as failed, so the back key falls back to the
            // default behaviour instead of calling into the page.
            if (failingUrl.contains("main.htm"))    loadFailed = true;
            // A missing local file means the unpacked HTML cannot be shown, so a non-cancelable
            // dialog appears whose OK overwrites the saved HTML version with an empty value and
            // closes the activity; the dialog theme is Holo below API 24 and Material from 24.
            if (failingUrl.contains("file://")) {
                AlertDialog.Builder builder;
                if (android.os.Build.VERSION.SDK_INT < 24) { // 7.0 미만
                    Context context = new ContextThemeWrapper(BridgeBaseActivity.this, android.R.style.Theme_Holo_Light_Dialog);
                    builder = new AlertDialog.Builder(context);
                } else {
                    Context context = new ContextThemeWrapper(BridgeBaseActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    builder = new AlertDialog.Builder(context);
                }

                builder.setMessage(R.string.dialog_file_not_found)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigPreference preference = new ConfigPreference(BridgeBaseActivity.this);
                                preference.saveHtmlVer("");

                                exitApp();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * @return TRUE 해당 URL을 처리 함, FALSE 해당 URL 처리 안함
     */
    public final boolean handleUrl(String url) {
        String lowerUrl = url.toLowerCase();

        if (url.startsWith("localcall://")) {
            String pageUrl = m_WebView.getUrl();
            if (pageUrl != null && pageUrl.startsWith("file://"))
                handleLocalCall(url);
        } else
            if (url.startsWith("appfinish://")) {
                // Also reached from onBackPressed's script when the page has no pressBack
                // function.
                finishApp();
            }

            else {

                /**
                 * 기본 호스트의 /home 요청은 앱의 홈 URL로 대체한다.
                 */
                if (lowerUrl.contains("/home") && lowerUrl.replace("http://", "https://").equals(getCompany().getDefaultHostUrl(this).replace("http://", "https://") + "/home")) {
                    m_WebView.loadUrl(getCompany().getUrl(this, Company.eURL_HOME));
                } else {
                    // Anything else, including other pages on the default host, is left to the
                    // WebView.
                    return false;
                }
            }
        return true;
    }

    /**
     * @param url localcall:// 로 시작하는 URL
     */
    public final void handleLocalCall(String url) {
        Log.d("BridgeBaseActivity", "url : " + url);

        // After the prefix is removed, the rest is URL-encoded UTF-8 JSON whose "call" object
        // holds the job; e.g. %7B%22call%22%3A%7B%22type%22%3A%22db%22%7D%7D decodes to
        // {"call":{"type":"db"}} and goes to databaseManager.
        url = url.replace("localcall://", "");

        try {
            JSONObject jsonObject = new JSONObject(URLDecoder.decode(url, "utf-8")).getJSONObject("call");

            Log.d("BridgeBaseActivity", "json : " + jsonObject.toString());

            // Matching is exact for conn, db and group but ignores case for imagecache, util and
            // uservalue; an unknown type is dropped without notice.
            String functionType = jsonObject.getString("type");

            // htm에서 connectionManager 객체 호출시 리스너로 연결 완료할것.
            if ("conn".equals(functionType)) {
                connectionManager.addJob(jsonObject);
                // The loading dialog stays up until connectionManager reports onEndJob through
                // jobListener.
                ShowDialog(this, "", true);
            }
            else if ("db".equals(functionType))
                databaseManager.addJob(jsonObject);
            else if ("imagecache".equals(functionType.toLowerCase()))
                imageCacheManager.addJob(jsonObject);
            else if ("util".equalsIgnoreCase(functionType))
                utilManager.addJob(jsonObject);
            else if ("uservalue".equalsIgnoreCase(functionType))
                userValueManager.addJob(jsonObject);
                // 하위타입이 그룹인 것만 따로 넣음.
            else if ("group".equals(functionType)) {
                // Each element of "param" must itself hold a "call" object, and every such job
                // goes to imageCacheManager whatever its own type is.
                JSONArray groupJsonArray =  jsonObject.getJSONArray("param");
                for(int i=0; i < groupJsonArray.length(); i++)  {
                    JSONObject jsonObject2 = ((JSONObject)groupJsonArray.get(i)).getJSONObject("call");

                    Log.d("group json array", jsonObject2.toString());

                    imageCacheManager.addJob(jsonObject2);
                }

            }


        } catch (JSONException e) {
            // Malformed JSON or a missing key only prints the stack trace; the job is dropped and
            // nothing is reported back to the page.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each manager is given m_WebView, so this relies on the WebView existing when it runs;
     * onCreate calls it right after the superclass onCreate.
     */
    public final void initManagers() {
        connectionManager = new ConnectionManager(this, m_WebView);
        connectionManager.setJobListener(jobListener);

        databaseManager = new DatabaseManager(this, m_WebView, "queryXml.xml", "mydb.db");

        // Cached images go under the app's private data directory, in html/img/.
        imageCacheManager = new ImageCacheManager(this, m_WebView, Environment.getDataDirectory() + "/data/" + getPackageName() + "/html/img/");

        utilManager = new UtilManager(this, m_WebView);

        userValueManager = new UserValueManager(this, m_WebView);
    }

    public void exitApp() {
        finish();
    }

    public void finishApp() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // html 로드에 실패했으면 기본 뒤로가기, 아니면 페이지의 pressBack()에 맡긴다.
        if (loadFailed) {
            super.onBackPressed();
        } else {
            m_WebView.loadUrl("javascript:if(typeof pressBack == 'function'){pressBack();}else{window.location='appfinish://'}");
        }
    }

    @Override
    public boolean isShowPageLoading() {
        // The inherited page-loading indicator is turned off; only "conn" jobs show a dialog here.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Bridge", "onCreate");

        initManagers();

        // The saved login cookie is handed to LocalCall before the first page is loaded in
        // onFirstResume.
        LocalCall.setCookieData(new LoginPreference(BridgeBaseActivity.this).getCookie());

        super.setWebViewEventListener(webViewEventListener2);

        // 서드파티 쿠키 허가
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(m_WebView, true);

        showNoticeDialog();

        // onResume reads this, so it must be set here, before the first onResume.
        launchIntent = getIntent();
    }

    @Override
    public void onFirstResume() {
        // Loading waits for the first resume instead of happening in onCreate.
        setLoadUrl(getLoadingUrl());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchIntent = intent;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = launchIntent.getExtras();
        // A KILL_APP extra set to true stops FloatingViewService, unregisters the FloatingUtility
        // receiver, and opens the login activity with KILL_APP passed on; CLEAR_TOP removes
        // activities stacked above an existing login activity, and this screen finishes.
        if (getBundleValue(bundle, "KILL_APP", false)) {
            stopService(new Intent(this, FloatingViewService.class));
            FloatingUtility.unregisterReceiver(this);

            Intent intent = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
            intent.putExtra("KILL_APP", true);

            // 대상 액티비티 위에 쌓인 액티비티를 정리한다.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
