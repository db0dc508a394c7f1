package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.custom.CompanyCustomAction;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;
import fensaza.player.PipPlayerService;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class HtmlLanguageCourseActivity extends BaseActivity{

	private String makePlayUrl(String url)
	{
		return "http://" + url;
	}
	/**
	 * Chooses by network status. No network, mobile not allowed and roaming only show the message.
	 * Wi-Fi and free mobile data play at once. Metered mobile data plays after confirmation,
	 * unless the company disables the warning. Any other status does nothing.
	 */
	public void ConfirmPlayer(final String url, final int playerType) {
		int status = PlayerMessageUtility.getNetworkSettings(this);
		String message = PlayerMessageUtility.getPlayMessage(this, status);
		switch(status) {
			case PlayerMessageUtility.NO_NETWORK:
				new AlertDialog.Builder(this)
						.setTitle("알림").setMessage(message)
						.setPositiveButton("확인", null).show();
				break;
			case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
				new AlertDialog.Builder(this)
						.setTitle("알림").setMessage(message)
						.setPositiveButton("확인", null).show();
				break;
			case PlayerMessageUtility.MOBILE_ROAMING:
				new AlertDialog.Builder(this)
						.setTitle("알림").setMessage(message)
						.setPositiveButton("확인", null).show();
				break;
			case PlayerMessageUtility.WIFI:
			case PlayerMessageUtility.MOBILE_DATA_FREE:
				Play(url, playerType);
				break;
			case PlayerMessageUtility.MOBILE_CONFIRM:
				if(CompanyCustomAction.isNeedShowMobileDataWarnPopup(this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					// The confirm button is the only path to Play here, so dismissing the dialog
					// plays nothing.
					builder.setTitle("알림").setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Play(url, playerType);
						}
					}).show();
				} else {
					Play(url, playerType);
				}

				break;
		}
	}
	
	/**
	 * Course web view, assigned in onCreate. onKeyDown guards against it being null.
	 */
	public WebView webView3;
	/**
	 * Course address without a scheme. A new intent without a url extra keeps the previous value.
	 */
	public String url;
	/**
	 * Company URL handler consulted for links that no custom scheme matches. It is set in onCreate
	 * after the first load starts.
	 */
	public UrlAction m_UrlAction;
	
	/**
	 * Appends an app marker and agent string to the default user agent, enables JavaScript, hides
	 * scrollbars, disables caching and fixes text zoom at 100 percent.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(final WebView wv)
	{
		WebSettings ws = wv.getSettings();

		String sUserAgent = wv.getSettings().getUserAgentString();
		sUserAgent = sUserAgent + " FensazaAndroid " + fensaza.library.Utilities.getAgentString();
		ws.setUserAgentString(sUserAgent);
		ws.setJavaScriptEnabled(true);
		
		// HorizontalScroll 없애기
		wv.setHorizontalScrollBarEnabled(false);
		// VerticalScroll 없애기
		wv.setVerticalScrollBarEnabled(false);
		
		// 캐쉬 페이지 사용안함.		
		wv.clearCache(true);		
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAppCacheEnabled(false);
		ws.setTextZoom(100);

		FensazaWebChromeClient wcc = new FensazaWebChromeClient();
		wcc.setContextWebView(this, wv);
		wv.setWebChromeClient(wcc);
		
		wv.setWebViewClient(new WebViewClient() {
						
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//각종 EXT처리
				String sNextUrl = url.toLowerCase();

				//http 및 내부 스킴(app)을 제외한 스킴 호출은 로그로 보냄.
				if(!url.startsWith("http") && !url.startsWith("app://")) {
					Map<String, String> body = new HashMap<>();
					body.put("activity", "HtmlLanguageCourseActivity");
					body.put("scheme", url.substring(0,url.indexOf("://") + 3));
					body.put("url", url);
					LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "스킴_기능호출", "B2B_Schemes", body);
				}

				// Uses contains rather than startsWith, so a scheme anywhere in the URL triggers
				// it. Because of the check order, mp3player wins if both schemes appear.
				if (sNextUrl.contains("mp3player://")) {
					
					ConfirmPlayer(url, 1);
					
					return true;
					
				} else if (sNextUrl.contains("htmlplayer://")) {

					ConfirmPlayer(url, 2);

					return true;
					
				}
				else if (sNextUrl.contains("close://"))
				{
					HtmlLanguageCourseActivity.this.finish();
					return true;
				}
				else if (m_UrlAction != null && m_UrlAction.CheckUrl(url))
				{
					return true;
				}
				
				return false;
			}
	         
	        // This older callback and the API 23 one below send the same log fields, so errors are
	        // reported whichever one the platform calls.
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	               super.onReceivedError(view, errorCode, description, failingUrl);

					Map<String, String> body = new HashMap<>();
					body.put("activity", "HtmlLanguageCourseActivity");
					body.put("url", failingUrl);
					body.put("errorCode", String.valueOf(errorCode));
					body.put("description", description);
					LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", body);
	        }	
	        
	        @TargetApi(Build.VERSION_CODES.M)
	        @Override
	        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	        	   super.onReceivedError(view, request, error);

					Map<String, String> body = new HashMap<>();
					body.put("activity", "HtmlLanguageCourseActivity");
					body.put("url", request.getUrl().toString());
					body.put("errorCode", String.valueOf(error.getErrorCode()));
					body.put("description", String.valueOf(error.getDescription()));
					LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", body);
	        }
	        
	        @Override
	        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
	        	// A progress dialog is shown on each page start and hidden in onPageFinished.
	        	ShowDialog(HtmlLanguageCourseActivity.this, "", true);
	            super.onPageStarted(view, url, favicon);
	       }            
	   
	        @Override
	        public void onPageFinished(WebView view, String url) {

				HideDialog();
	        	super.onPageFinished(view, url);
	        }
	        	
		});


	}
	
	public void Play(String url, int playerType)
	{
		Intent intent = null;
		if (playerType == 1) {
			// mp3는 외부 앱(audio/*)으로 재생
			String playingUrl = makePlayUrl(url.replace("mp3player://", ""));

			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(playingUrl), "audio/*");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// audio/* 를 처리할 앱이 없음
			}


		} else {
			intent = new Intent(HtmlLanguageCourseActivity.this, FensazaStwPlayerActivity.class);
			// REORDER_TO_FRONT brings an existing player activity forward instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			intent.putExtra("url", makePlayUrl(url.replace("htmlplayer://", "")));
			intent.putExtra("contentsUrl", makePlayUrl(url.replace("htmlplayer://", "")));
			intent.putExtra("playerType", "htmlWeb");
			intent.putExtra("htmlLanguageType", true);
			startActivity(intent);
		}
	}

	/**
	 * An empty orientation leaves the current orientation and viewport settings as they are.
	 * Landscape uses a wide viewport except for two listed course codes, and portrait always uses
	 * one.
	 */
	public final void loadContentFromIntent(Intent intent) {
		String orientation = this.getBundleValue(intent.getExtras(), "orientation", "");

		LoginPreference preference = new LoginPreference(this);
		int companySeq = preference.getCompanySeq();

		this.url = this.getBundleValue(intent.getExtras(), "url", this.url);
		if (orientation == null) {
		} else if ("L".equalsIgnoreCase(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (this.url.contains("HLSC28334") || this.url.contains("HLSC43105")) {
				webView3.getSettings().setUseWideViewPort(false);
				webView3.getSettings().setLoadWithOverviewMode(false);
			} else {
				webView3.getSettings().setUseWideViewPort(true);
				webView3.getSettings().setLoadWithOverviewMode(true);
			}
		} else if ("P".equalsIgnoreCase(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			webView3.getSettings().setUseWideViewPort(true);
			webView3.getSettings().setLoadWithOverviewMode(true);
		}

		webView3.loadUrl(makePlayUrl(this.url));
	}

	/**
	 * Any result, whatever its codes, tells the page to advance through its main.fnMobileNext
	 * script.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		webView3.loadUrl("javascript:window.main.fnMobileNext();");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_language_course);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		webView3 = (WebView) findViewById(R.id.wvHtml);
		
		// 웹뷰 초기화
		InitWebView(webView3);

		loadContentFromIntent(getIntent());

		// UrlAction is initialised after the first loadUrl. A link clicked before this line finds
		// m_UrlAction null and loads normally.
		m_UrlAction = getCompany().getUrlAction();
		m_UrlAction.Init(this, webView3);


		// 백그라운드 종료
		stopService(new Intent(this, PipPlayerService.class));
	}

	/**
	 * Overrides without calling super, so the base class's first-resume handling is skipped here.
	 */
	@Override
	public void onFirstResume() {
		
	}



	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A reused activity reloads its content with the new intent's extras.
		loadContentFromIntent(newIntent);
	}


	/**
	 * Back goes through web history first. At the start of history the activity finishes and the
	 * key is reported as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
	
			if (webView3 != null && webView3.canGoBack()) {
				webView3.goBack();
				return true;
			} else {
	
				finish();
				return false;
			}
		}
		default: {
	
			break;
		}
		}
		return false;
	}
}
