/*
 * Shows a web page in a modal screen by turning the query string of the launch URL into a form
 * body and POSTing it over HTTPS. onCreate reads the "url" extra and passes it to InitWebView.
 * InitWebView configures the WebView and installs a chrome client and an anonymous WebViewClient,
 * then sends the request. The client logs load failures, stops navigation to one custom scheme,
 * and asks the user whether to continue when an SSL certificate error occurs.
 */
package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;

public class ModalPostActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_activity);

        // The launching intent is expected to carry the target under the "url" extra; it is parsed
        // later by Uri.parse in InitWebView.
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // webview 생성
        InitWebView(url);
    }

    @Override
    public void onFirstResume() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void InitWebView(String url) {
        final WebView webView = (WebView) this.findViewById(R.id.main_webView);
        WebSettings webSet = webView.getSettings(); //웹뷰 셋팅

        // The result is the default agent, then " FensazaAndroid ", then
        // Utilities.getAgentString(), then " ScriptBridgeNew", so a page can match these tokens in
        // the User-Agent header.
        webSet.setUserAgentString(webSet.getUserAgentString() + " FensazaAndroid " + Utilities.getAgentString() + " ScriptBridgeNew");

        webSet.setJavaScriptEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setJavaScriptCanOpenWindowsAutomatically(true); //javaScript로 새 창을 열 수 있도록 허용

        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);

        webView.setHorizontalScrollBarEnabled(false); // //스크롤바 설정
        webView.setVerticalScrollBarEnabled(false);   //스크롤바 설정

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // KITKAT is API 19: from API 19 up, the view is drawn on a hardware layer; older versions
        // use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setDomStorageEnabled(true);

        // The chrome client receives both the activity and the WebView, so it can act on this
        // screen and this view.
        FensazaWebChromeClient webChromeClient = new FensazaWebChromeClient();
        webChromeClient.setContextWebView(this,webView);
        webView.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Each failed load is sent as a warning log with this activity's name, the failing
                // URL and the code; "error" and "errorMsg" both hold the describeError text, which
                // is empty for a code it does not know.
                Map<String, String> prop = new HashMap<String, String>();
                prop.put("activity", "ModalPostActivity");
                prop.put("url", failingUrl);
                prop.put("error", describeError(errorCode));
                prop.put("errorMsg", describeError(errorCode));
                prop.put("errorCode", String.valueOf(errorCode));
                prop.put("description", description);

                LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", prop);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the load, and nothing else is done with the link, so a
                // URL with the isKyoboScheme prefix is dropped; every other URL returns false and
                // loads in this WebView.
                if(isKyoboScheme(url)){
                    return true;
                }
                return false;
            }

            // Newer platform versions call this request-based overload instead of the String one,
            // so it repeats the same check to give the same result.
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if(isKyoboScheme(url)){
                    return true;
                }
                return false;
            }
            private boolean isKyoboScheme(String url){
                // The prefix check is case-sensitive, so a scheme written in different letter case
                // does not match.
                if(url.startsWith("kyoboreadingtree://")){
                    return true;
                }
                return false;
            }


            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           SslError error) {
                StringBuilder sb = new StringBuilder();
                int errorPrimary = error.getPrimaryError();
                // NOTYETVALID, EXPIRED, IDMISMATCH and UNTRUSTED all produce the same first
                // sentence; any other primary error gets the generic certificate-error sentence.
                // The question about continuing is always appended after it.
                switch (errorPrimary) {
                    case SslError.SSL_NOTYETVALID:
                    case SslError.SSL_EXPIRED:
                    case SslError.SSL_IDMISMATCH:
                        sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                        break;
                    case SslError.SSL_UNTRUSTED:
                        sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                        break;
                    default:
                        sb.append("보안 인증서에 오류가 있습니다.\n");
                        break;
                }
                sb.append("계속 진행 하시겠습니까?");

                AlertDialog.Builder alert = new AlertDialog.Builder(ModalPostActivity.this);
                alert.setMessage(sb.toString());

                // The WebView holds the request until proceed or cancel is called on the handler,
                // so each button ends that wait.
                alert.setPositiveButton("계속진행", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // Proceeding loads the page despite the certificate error.
                        handler.proceed();
                    }
                });
                alert.setNegativeButton("뒤로가기", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The page load is cancelled first, then goBack returns to the previous
                        // history entry; with no history, goBack does nothing.
                        handler.cancel();
                        webView.goBack();
                    }
                });
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-up of the back key is handled, so the press and release
                        // together cancel once. Returning true consumes the event, so the dialog's
                        // default back handling does not run.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            // The dialog is dismissed by hand because the consumed back key no
                            // longer closes it.
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                final AlertDialog dialog = alert.create();
                dialog.show();
            }

            // Maps the negative WebViewClient.ERROR_* constants to a constant name followed by a
            // short explanation. For example, ERROR_TIMEOUT gives "ERROR_TIMEOUT(Connection timed
            // out)", and a code not listed gives "".
            private String describeError(int errorCode) {
                String description;

                switch(errorCode){
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS: {
                        description = "ERROR_TOO_MANY_REQUESTS(Too many requests during this load)";
                        break;
                    }
                    case WebViewClient.ERROR_FILE_NOT_FOUND: {
                        description = "ERROR_FILE_NOT_FOUND(File not found)";
                        break;
                    }
                    case WebViewClient.ERROR_FILE: {
                        description = "ERROR_FILE(Generic file error)";
                        break;
                    }
                    case WebViewClient.ERROR_BAD_URL: {
                        description = "ERROR_BAD_URL(Malformed URL)";
                        break;
                    }
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: {
                        description = "ERROR_FAILED_SSL_HANDSHAKE(Failed to perform SSL handshake)";
                        break;
                    }
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME: {
                        description = "ERROR_UNSUPPORTED_SCHEME(Unsupported URI scheme)";
                        break;
                    }
                    case WebViewClient.ERROR_REDIRECT_LOOP: {
                        description = "ERROR_REDIRECT_LOOP(Too many redirects)";
                        break;
                    }
                    case WebViewClient.ERROR_TIMEOUT: {
                        description = "ERROR_TIMEOUT(Connection timed out)";
                        break;
                    }
                    case WebViewClient.ERROR_IO: {
                        description = "ERROR_IO(Failed to read or write to the server)";
                        break;
                    }
                    case WebViewClient.ERROR_CONNECT: {
                        description = "ERROR_CONNECT(Failed to connect to the server)";
                        break;
                    }
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION: {
                        description = "ERROR_PROXY_AUTHENTICATION(User authentication failed on proxy)";
                        break;
                    }
                    case WebViewClient.ERROR_AUTHENTICATION: {
                        description = "ERROR_AUTHENTICATION(User authentication failed on server)";
                        break;
                    }
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: {
                        description = "ERROR_UNSUPPORTED_AUTH_SCHEME(Unsupported authentication scheme (not basic or digest))";
                        break;
                    }
                    case WebViewClient.ERROR_HOST_LOOKUP: {
                        description = "ERROR_HOST_LOOKUP(Server or proxy hostname lookup failed)";
                        break;
                    }
                    case WebViewClient.ERROR_UNKNOWN: {
                        description = "ERROR_UNKNOWN(Generic error)";
                        break;
                    }
                    default: {
                        description = "";
                        break;
                    }
                }

                return description;
            }

        };
        webView.setWebViewClient(webViewClient);

        // The query string becomes the POST body. getQueryParameterNames returns each name once,
        // and getQueryParameter returns the first value for that name, so with duplicate keys only
        // the first value is sent.
        Uri uri = Uri.parse(url);
        String postData = "";
        for(String key : uri.getQueryParameterNames()){
            // The "&" separator goes only before the second and later pairs. With no query
            // parameters the body stays "" and the POST has an empty body.
            if(!TextUtils.isEmpty(postData)){
                postData += "&";
            }
            // getQueryParameter returns the value already percent-decoded, so it is encoded again
            // below. For example, a=x%20y is read as "x y" and sent as "a=x+y".
            String value = uri.getQueryParameter(key);

            try {
                // Every Java platform must support UTF-8, so the catch is not expected to run. If
                // it did, the decoded value would be appended unchanged.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            postData += key + "=" + value;
        }
        // getBytes with no argument uses the platform default charset, which is UTF-8 on Android.
        byte[] bPostData = postData.getBytes();

        webView.postUrl("https://" + uri.getHost() + uri.getPath(), bPostData);
    }


}
