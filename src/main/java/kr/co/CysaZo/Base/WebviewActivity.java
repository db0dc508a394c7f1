/*
 * Abstract base activity that shows one WebView from webview_layout and drives page loading for
 * its subclasses. onCreate inflates the layout, configures the view through InitWebView, and then
 * keeps the activity only when it was opened as a mobile landing or with a positive tab number.
 * onFirstResume loads the company URL for tab type index 0. The WebViewClient shows a progress
 * dialog when a page starts and hides it when the page finishes, passing each page event to the
 * optional eventListener, which also decides URL overrides. The back key steps through WebView
 * history before the default handling runs.
 */
package kr.co.CysaZo.Base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Interface.IWebViewEventListener;
import kr.co.CysaZo.R;

/**
 * 웹 화면 액티비티
 */
public abstract class WebviewActivity extends BaseActivity
{
	/**
	 * Assigned in onCreate; onKeyDown checks it for null because key events can arrive before it
	 * is set.
	 */
	public WebView	m_WebView;
	// 탭번호
	public int m_SelectTab;

	/**
	 * Optional. Every callback checks it for null, so without a listener only the dialog and error
	 * logging run.
	 */
	public IWebViewEventListener eventListener;

	/** 웹뷰 이벤트 함수정의를 위한 인터페이스 */
	public void setWebViewEventListener(IWebViewEventListener _eventListener){
		this.eventListener = _eventListener;
	}

	@SuppressLint("SetJavaScriptEnabled") 
	public void InitWebView(WebView webView) {
		// Builds the user agent as the WebView default, a space, a fixed marker token, a space,
		// and then Utilities.getAgentString(), so the server can recognise requests from this app.
		WebSettings settings = webView.getSettings();
		String orgUA = settings.getUserAgentString();
		orgUA += " FensazaAndroid ";
		orgUA += Utilities.getAgentString();
		
		settings.setUserAgentString(orgUA);
		
		// The lint annotation on this method covers this call.
		settings.setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		FensazaWebChromeClient webChromeClient = new FensazaWebChromeClient();
		// The chrome client receives this activity and the view it serves.
		webChromeClient.setContextWebView(this, webView);
		
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient()
		{
            @Override
            public void onPageFinished(WebView view, String url)
            {
            	// Matches the ShowDialog call in onPageStarted. The listener runs only after the
            	// dialog is gone.
            	HideDialog();
            	
            	if(eventListener != null){
            		eventListener.OnPageFinished(view, url);
            	}
            	super.onPageFinished(view, url);
            }
            
            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				ShowDialog(WebviewActivity.this, "", true);
				
				if(eventListener != null){
            		eventListener.OnPageStarted(view, url, favicon);
            	}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// The listener is notified first, and the failure is then always sent as a warning
				// log with the activity name, URL, error code and description.
				if(eventListener != null){
            		eventListener.OnReceivedError(view, errorCode, description, failingUrl);
            	}
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("activity", "WebviewActivity");
				params.put("url", failingUrl);
				params.put("errorCode", String.valueOf(errorCode));
				params.put("description", description);
				LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", params);
			}

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            	String lowerUrl = url.toLowerCase();
            	if(eventListener != null){
            		return eventListener.OnShouldOverrideUrlLoading(view, lowerUrl);
            	}
            	return false;
            }
        });
	}
	
    /** 웹뷰를 초기화하고 선택된 탭이 없으면 종료한다 */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);
        m_WebView = (WebView) this.findViewById(R.id.main_webView);
        InitWebView( m_WebView );

        // A mobile landing keeps the activity open whatever the tab extra holds.
        if (getIntent().getBooleanExtra("mobileLanding", false) == true) return;
        
        m_SelectTab = getIntent().getIntExtra("TAB_NUMBER", 0);
        // A tab number of 0, a negative value or a missing extra falls through to finish().
        if(m_SelectTab > 0) return;
        
        finish();
    }

    @Override
    public void onFirstResume()
    {
        // Always uses tab type index 0, whatever m_SelectTab holds. An empty URL leaves the
        // WebView unloaded.
        String webUrl = getCompany().getUrl(this, getCompany().getTabUrlType(0));
        
        if("".equals(webUrl))
        	return;
        
        this.setLoadUrl(webUrl);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /** WebView 객체에게 페이지별 URL을 load 시킨다 */
    public void setLoadUrl(String url) {
        m_WebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The event is consumed only when there is history to go back to. Otherwise the default
        // back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && m_WebView != null && m_WebView.canGoBack())
        {
            m_WebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
