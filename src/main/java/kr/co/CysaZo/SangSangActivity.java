/*
 * A tabbed web view screen whose home, back, forward and refresh tabs drive the inherited WebView.
 * It registers itself as the web event listener, so each finished page updates the back and
 * forward tab states.
 */
package kr.co.CysaZo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.Interface.IWebViewEventListener;

public class SangSangActivity extends TabWebviewActivity implements IWebViewEventListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// 탭 셋팅
		setSelectTab(Company.eTAB_SANGSANG);
		
		// 웹 이벤트 리스너 셋팅
		setWebViewEventListener(this);
	}

	/**
	 * The home tab closes the screen; back and forward act only when the WebView has history in
	 * that direction.
	 */
	public void onClickTab(int tabIndex, int parameter) {
		switch (tabIndex) {
			case Company.eTAB_SANGSANG_HOME:
				finish();
				break;
			case Company.eTAB_SANGSANG_BACK:
				if(m_WebView.canGoBack())	
					m_WebView.goBack();
				break;
			case Company.eTAB_SANGSANG_FORWARD:
				if(m_WebView.canGoForward())	
					m_WebView.goForward();
				break;
			case Company.eTAB_SANGSANG_REFRESH:
				m_WebView.reload();
				break;
		}
	}

	public boolean OnShouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public void OnPageStarted(WebView view, String url, Bitmap favicon) {
	}

	/**
	 * Called after each page load, so the tab buttons reflect the current history; it is skipped
	 * when no tab control has been created.
	 */
	public void OnPageFinished(WebView view, String url) {
		TabControl tabControl = m_TabControl;
		if (tabControl != null) {
			tabControl.OnChangeSangSangTab(view.canGoBack(), view.canGoForward());
		}
	}
	
	public void OnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
	}
}
