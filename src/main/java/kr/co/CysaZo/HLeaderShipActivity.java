/*
 * Web-view tab screen for a leadership section whose tabs and loaded pages are kept in step.
 * onClickTab loads a fixed page for the class-room, lecture and mentor tabs, opens
 * DownloadCourseActivity for the download tab and closes the screen for the home tab. Other tab
 * numbers are ignored. OnPageStarted maps the URL of each page that starts loading back to the
 * matching tab, so links followed inside the page also move the tab highlight.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import fensaza.drm.download.DownloadCourseActivity;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.IWebViewEventListener;

public class HLeaderShipActivity extends TabWebviewActivity implements IWebViewEventListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 원하는 탭을 선언가능 하다
		setSelectTab(Company.eTAB_H_LEADERSHIP_CLASSROOM);
		// Registers this activity to receive the page callbacks below.
		setWebViewEventListener(this);
	}
	
	@Override
	public void onClickTab(int tabNumber, int menuNumber) {
        	switch(tabNumber)
			{
				case Company.eTAB_HOME:
					finish();
					break;
				case Company.eTAB_H_LEADERSHIP_CLASSROOM:
					setLoadUrl("http://academy.example/Study/MClassRoom");
					break;
				case Company.eTAB_H_LEADERSHIP_LECTURE:
					setLoadUrl("http://academy.example/Study/MLecture");
				    break;
				case Company.eTAB_H_LEADERSHIP_MENTOR:
					setLoadUrl("http://academy.example/Mentoring/MMentor");
					break;
				case Company.eTAB_H_LEADERSHIP_DOWN:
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
		// Lower-casing makes the path match case-insensitive, e.g. /Study/MLecture selects the
		// lecture tab.
		url = url.toLowerCase();
		if (url.contains("/study/mclassroom")) {
			m_TabControl.ChangeHLeaderShipTab(Company.eTAB_H_LEADERSHIP_CLASSROOM);
		} else if (url.contains("/study/mlecture")) {
			m_TabControl.ChangeHLeaderShipTab(Company.eTAB_H_LEADERSHIP_LECTURE);
		} else if (url.contains("/mentoring/mmentor")) {
			m_TabControl.ChangeHLeaderShipTab(Company.eTAB_H_LEADERSHIP_MENTOR);
		} else if (url.contains("/intro/magora")) {
		} 
		
	}
}
