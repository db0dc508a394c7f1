package kr.co.CysaZo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import fensaza.drm.download.DownloadCourseActivity;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Interface.IWebViewEventListener;

public class HLeaderShipActivity extends TabWebviewActivity implements IWebViewEventListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 원하는 탭을 선언가능 하다
		setSelectTab(409);
		setWebViewEventListener(this);
	}
	
	@Override
	public void onClickTab(int tabNumber, int menuNumber) {
        	switch(tabNumber)
			{
				case 401:
					finish();
					break;
				case 409:
					setLoadUrl("http://academy.example/Study/MClassRoom");
					break;
				case 410:
					setLoadUrl("http://academy.example/Study/MLecture");
				    break;
				case 411:
					setLoadUrl("http://academy.example/Mentoring/MMentor");
					break;
				case 412:
					startActivity(new Intent(this, DownloadCourseActivity.class));
					break;
			}
    }

	@Override
	public void OnPageFinished(WebView view, String url)
	{
	}

	@Override
	public void OnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
	}
	@Override
	public boolean OnShouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void OnPageStarted(WebView view, String url, Bitmap favicon) {
		url = url.toLowerCase();
		if (url.contains("/study/mclassroom")) {
			m_TabControl.ChangeHLeaderShipTab(409);
		} else if (url.contains("/study/mlecture")) {
			m_TabControl.ChangeHLeaderShipTab(410);
		} else if (url.contains("/mentoring/mmentor")) {
			m_TabControl.ChangeHLeaderShipTab(411);
		} else if (url.contains("/intro/magora")) {
		} 
		
	}
}
