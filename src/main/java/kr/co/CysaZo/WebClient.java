/*
 * Drives the activity's WebView and shows a loading dialog while a page loads. It records each
 * URL's start time in the activity's request-time map and reports the elapsed time when the page
 * finishes or fails. Events go to an optional event listener, and debug logs are sent when not on
 * the real server. It also turns PDF download requests into a confirmation dialog and lets the
 * user choose on SSL errors. URL loads are routed through the listener and then the activity's URL
 * action. After a page finishes, a pending next URL replaces the history, otherwise the WebView is
 * made visible.
 */
package kr.co.CysaZo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;

import java.util.HashMap;
import java.util.Map;

public class WebClient extends WebViewClient {
    public final UserTabWebviewActivity activity;

    /**
     * All shared state (request-time map, listener, URL action, next URL, WebView) is reached
     * through static accessors on UserTabWebviewActivity with this activity.
     */
    public WebClient(UserTabWebviewActivity activity) {
        this.activity = activity;
    }

    /**
     * A resource URL containing the ebook host and "reqSubType=dn" is treated as a PDF download
     * and opens a dialog instead of reaching the superclass; a dialog appears for each such
     * resource load.
     */
    public void onLoadResource(WebView view, String url) {
        if (url.indexOf("ebook.fensaza.co.kr") > 0 &&
                url.indexOf("reqSubType=dn") > 0) {
            // pdf 다운
            String message = this.activity.getString(R.string.dialog_download_pdf_info);
            final String[] permission = Utilities.getDownloadPermission();
            // Permission is checked now, so both the dialog text and the OK button's behaviour
            // reflect the state at this moment.
            final boolean hasPermission = UserTabWebviewActivity.hasDownloadPermissionForPdf(this.activity, permission);

            if (!hasPermission)
                message += this.activity.getString(R.string.dialog_permission_storage_info);

            new AlertDialog.Builder(this.activity).
                    setTitle(R.string.message_notice)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, new PdfDownloadClickListener(this, hasPermission, url, permission))
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else
            super.onLoadResource(view, url);
    }

    /**
     * WebView으로 페이지 로딩이 끝났을때
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        //로딩창 감추기
        this.activity.HideDialog();
        Log.d("TEST", "onPageFinished : " + url);
        //프로파일링 처리
        if (UserTabWebviewActivity.getRequestTimeMap(this.activity) != null && UserTabWebviewActivity.getRequestTimeMap(this.activity).containsKey(url)) {
            // A start time exists only if onPageStarted stored one under this exact string, e.g. a
            // start at 1000 ms and a finish at 1350 ms are reported as a successful 350 ms load.
            long requestTime = UserTabWebviewActivity.getRequestTimeMap(this.activity).get(url).longValue();
            long responseTime = System.currentTimeMillis();
            //프로파일 로그 보고
            UserTabWebviewActivity.reportProfiling(this.activity, requestTime, responseTime, url, true);
            // Removing the entry means a second finish for the same URL without a new start is not
            // reported again.
            UserTabWebviewActivity.getRequestTimeMap(this.activity).remove(url);
        }

        // The listener is notified before the debug log, the URL-action callback and the next-URL
        // handling.
        if (UserTabWebviewActivity.getWebViewEventListener(this.activity) != null)
            UserTabWebviewActivity.getWebViewEventListener(this.activity).OnPageFinished(view, url);

        super.onPageFinished(view, url);

        // Sent before the early return below, so the log goes out even when a URL action takes
        // over.
        if (!DomainAddress.isRealServer()) {
            Map<String, String> tagMap = new HashMap();

            tagMap.put("url", url);
            tagMap.put("location", WebClient.class.getSimpleName());

            // After this, a URL action whose callAfterAction returns true ends the method.
            // Otherwise a non-empty next URL is loaded after clearing history, then reset to "" so
            // it fires once. The WebView is made visible only when there is no next URL.
            LogSendManager.sendLog(this.activity.getApplicationContext(), "_DEBUG_", "WebViewRefresh_Finished", "B2B_WebViewRefresh", tagMap);
        }
        //성공후 콜백생기면 콜백처리후 리턴
        if (UserTabWebviewActivity.getUrlAction(this.activity) != null && UserTabWebviewActivity.getUrlAction(this.activity).callAfterAction() == true)
            return;
        //NextUrl이 비어있지 않을때
        if (!"".equals(UserTabWebviewActivity.getNextUrl(this.activity))) {
            //현재 웹뷰를 히스토리 정보를 모두 없애고
            UserTabWebviewActivity.getWebView(this.activity).clearHistory();
            // nextUrl에 적힌 URL을 보여준다.
            UserTabWebviewActivity.getWebView(this.activity).loadUrl(UserTabWebviewActivity.getNextUrl(this.activity));
            // 다음번에 다른 페이지로 보내기 위해 nextUrl을 clear해준다
            UserTabWebviewActivity.setNextUrl(this.activity, "");
        } else//mWebView 보여주기
            UserTabWebviewActivity.getWebView(this.activity).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading dialog and stores the start time under url; onPageFinished or
     * onReceivedError later hide it and close the measurement.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap pm) {
        this.activity.ShowDialog(this.activity, "", true);

        // Start times are keyed by the exact url string, so a finish or error reported under a
        // different string finds no entry and is not profiled.
        Log.d("TEST", "onPageStarted : " + url);

        //프로파일링 처리
        if (UserTabWebviewActivity.getRequestTimeMap(this.activity) != null)
            UserTabWebviewActivity.getRequestTimeMap(this.activity).put(url, System.currentTimeMillis());

        if (UserTabWebviewActivity.getWebViewEventListener(this.activity) != null)
            UserTabWebviewActivity.getWebViewEventListener(this.activity).OnPageStarted(view, url, pm);

        // URLs ending in ".txt" are shown at 200% text zoom; every other page is set back to 100%
        // so the enlarged zoom does not carry over.
        if(url.endsWith(".txt"))
            view.getSettings().setTextZoom(200);
        else
            view.getSettings().setTextZoom(100);

        if (!DomainAddress.isRealServer()) {
            Map<String, String> tagMap = new HashMap();

            tagMap.put("url", url);
            tagMap.put("location", WebClient.class.getSimpleName());

            LogSendManager.sendLog(this.activity.getApplicationContext(), "_DEBUG_", "WebViewRefresh_Started", "B2B_WebViewRefresh", tagMap);
        }

        // The superclass is called last, after the dialog, profiling, listener and zoom steps.
        super.onPageStarted(view, url, pm);
    }

    /**
     * Hides the loading dialog, reports the elapsed time as a failure (false) and drops the map
     * entry, then notifies the listener.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.activity.HideDialog();

        //프로파일링 처리
        if (UserTabWebviewActivity.getRequestTimeMap(this.activity) != null && UserTabWebviewActivity.getRequestTimeMap(this.activity).containsKey(failingUrl)) {
            long requestTime = UserTabWebviewActivity.getRequestTimeMap(this.activity).get(failingUrl).longValue();
            long responseTime = System.currentTimeMillis();
            //프로파일 로그 보고
            UserTabWebviewActivity.reportProfiling(this.activity, requestTime, responseTime, failingUrl, false);
            UserTabWebviewActivity.getRequestTimeMap(this.activity).remove(failingUrl);
        }

        if (UserTabWebviewActivity.getWebViewEventListener(this.activity) != null)
            UserTabWebviewActivity.getWebViewEventListener(this.activity).OnReceivedError(view, errorCode, description, failingUrl);

        // The failure log is sent only when the company's seq equals 7997.
        if(this.activity.getCompany().getSeq() == 7997)
        {
            Map<String, String> tagMap = new HashMap<>();

            tagMap.put("activity", "UserTabWebviewActivity");
            tagMap.put("url", failingUrl);
            // Both error and errorMsg carry describeError's text, which is "" for codes it does
            // not list.
            tagMap.put("error", describeError(errorCode));
            tagMap.put("errorMsg", describeError(errorCode));
            tagMap.put("errorCode", String.valueOf(errorCode));
            tagMap.put("description", description);

            LogSendManager.sendLog(this.activity.getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", tagMap);
        }
    }

    /**
     * The message starts with a text chosen by the primary error, e.g. SSL_EXPIRED picks the
     * expired text, and any unlisted error uses the generic one. A newline and the proceed prompt
     * follow. Each of the three exits defined below answers the handler: proceed calls proceed(),
     * the back button cancels and goes back, and the back key cancels and dismisses.
     */
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        StringBuilder message = new StringBuilder();
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                message.append(this.activity.getString(R.string.error_ssl_certification_notyetvalid));
                break;
            case SslError.SSL_EXPIRED:
                message.append(this.activity.getString(R.string.error_ssl_certification_expired));
                break;
            case SslError.SSL_IDMISMATCH:
                message.append(this.activity.getString(R.string.error_ssl_certification_invalid_id));
                break;
            case SslError.SSL_UNTRUSTED:
                message.append(this.activity.getString(R.string.error_ssl_certification_untrusted));
                break;
            default:
                message.append(this.activity.getString(R.string.error_ssl_certification_error));
                break;
        }
        message.append("\n").append(this.activity.getString(R.string.error_ssl_dialog_proceed));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(message.toString());
        builder.setPositiveButton(R.string.error_ssl_proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.error_ssl_back, new SslBackClickListener(this, handler));
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once; returning true consumes
                // it, and every other key returns false so the dialog handles it normally.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // 뒤로가기 키는 인증서를 신뢰하지 않고 취소한다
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

    /**
     * Returning true stops the WebView from loading the URL itself. The event listener sees the
     * lower-cased URL first, and if it returns true the URL action is not consulted. Otherwise the
     * URL action's CheckUrl decides, using the original _url.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String _url) {
        // Lower-casing applies only to what the listener receives; CheckUrl gets _url unchanged,
        // so case-sensitive parts such as query values reach it intact.
        String url = _url.toLowerCase();

        if (UserTabWebviewActivity.getWebViewEventListener(this.activity) != null)
            if (UserTabWebviewActivity.getWebViewEventListener(this.activity).OnShouldOverrideUrlLoading(view, url))
                return true;

        return UserTabWebviewActivity.getUrlAction(this.activity).CheckUrl(_url);
    }

    /**
     * Maps a WebViewClient error constant to its name plus a short explanation, e.g. ERROR_TIMEOUT
     * gives "ERROR_TIMEOUT(Connection timed out)".
     */
    public final String describeError(int code)
    {
        // Codes matching no case fall through, and the empty string is returned.
        String rtnValue = "";
        switch (code) {
            case WebViewClient.ERROR_AUTHENTICATION:
                rtnValue = "ERROR_AUTHENTICATION(User authentication failed on server)";
                break;
            case WebViewClient.ERROR_BAD_URL:
                rtnValue = "ERROR_BAD_URL(Malformed URL)";
                break;
            case WebViewClient.ERROR_CONNECT:
                rtnValue = "ERROR_CONNECT(Failed to connect to the server)";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                rtnValue = "ERROR_FAILED_SSL_HANDSHAKE(Failed to perform SSL handshake)";
                break;
            case WebViewClient.ERROR_FILE:
                rtnValue = "ERROR_FILE(Generic file error)";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                rtnValue = "ERROR_FILE_NOT_FOUND(File not found)";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                rtnValue = "ERROR_HOST_LOOKUP(Server or proxy hostname lookup failed)";
                break;
            case WebViewClient.ERROR_IO:
                rtnValue = "ERROR_IO(Failed to read or write to the server)";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                rtnValue = "ERROR_PROXY_AUTHENTICATION(User authentication failed on proxy)";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                rtnValue = "ERROR_REDIRECT_LOOP(Too many redirects)";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                rtnValue = "ERROR_TIMEOUT(Connection timed out)";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                rtnValue = "ERROR_TOO_MANY_REQUESTS(Too many requests during this load)";
                break;
            case WebViewClient.ERROR_UNKNOWN:
                rtnValue = "ERROR_UNKNOWN(Generic error)";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                rtnValue = "ERROR_UNSUPPORTED_AUTH_SCHEME(Unsupported authentication scheme (not basic or digest))";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                rtnValue = "ERROR_UNSUPPORTED_SCHEME(Unsupported URI scheme)";
                break;
        }
        return rtnValue;
    }
}
