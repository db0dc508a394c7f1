package fensaza.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class WebViewActivity extends Activity {

	/**
     * URL을 처리하는 공통메소드.
     */
    public final boolean handleUrl(String url) {

    	// 예외 URL 처리
    	if (!url.startsWith("http") && !url.startsWith("app://")) {
            Map<String, String> keyValues = new HashMap<String, String>();
            keyValues.put("activity", "HtmlCourseActivity");
            keyValues.put("scheme", url.substring(0, url.indexOf("://") + 3));
            keyValues.put("url", url);
            LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "스킴_기능호출", "B2B_Schemes", keyValues);
    	}

    	if (url.contains("close://")) {
            finish();
            return true;
        }

        if (url.contains("escape://") || url.contains("escapes://")) {
        	url = url.replace("escape://", "http://").replace("escapes://", "https://");

        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(intent);
        	return true;
        }

        // Clipboard URL
        String param = "clipboard://";
        if (url.startsWith(param)) {

        	url = url.replace(param, "");
        	try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("message", url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this.getBaseContext(), "복사 되었습니다", Toast.LENGTH_SHORT).show();

        	return true;
        }

        // main
        param = "main://";
        if (url.startsWith(param)) {

        	Uri uri = Uri.parse(url);
        	String nextUrl = uri.getQueryParameter("url");
			Intent intent = new Intent();
			intent.putExtra("_intent_key_move_to_url_", nextUrl);
			setResult(Activity.RESULT_OK, intent);
			finish();
        	return true;
        }
        return false;
	}

    public final HashMap<String, String> getHeaders() {
    	HashMap<String, String> result = new HashMap<String, String>();
		result.put("Handle-Protocol", "main");
		return result;
	}

	public WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_course);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onResume() {
		super.onResume();
		initWebView();
	}

    public final void initWebView() {

    	if (webView == null) {
	    	String url = getIntent().getStringExtra("url");
	    	
	    	webView = (WebView) findViewById(R.id.wvHtml);
	        webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
	
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			settings.setUserAgentString(settings.getUserAgentString() + " FensazaAndroid " + Utilities.getAgentString());
			webView.loadUrl(String.format("http://%s", url), getHeaders());
			webView.setWebViewClient(new WebViewClient() {

				@TargetApi(23)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					Map<String, String> keyValues = new HashMap<String, String>();
					keyValues.put("activity", "HtmlCourseActivity");
					keyValues.put("url", request.getUrl().toString());
					keyValues.put("errorCode", String.valueOf(error.getErrorCode()));
					keyValues.put("description", String.valueOf(error.getDescription()));

					LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", keyValues);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return handleUrl(url);
				}
				@TargetApi(21)
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					String url = request.getUrl().toString();
					return handleUrl(url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					Map<String, String> keyValues = new HashMap<String, String>();
					keyValues.put("activity", "HtmlCourseActivity");
					keyValues.put("url", failingUrl);
					keyValues.put("errorCode", String.valueOf(errorCode));
					keyValues.put("description", description);

					LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", keyValues);
				}
			});
			FensazaWebChromeClient fensazaChromeClient = new FensazaWebChromeClient();
			fensazaChromeClient.setContextWebView(this, webView);
			webView.setWebChromeClient(fensazaChromeClient);
    	}
    }

}
