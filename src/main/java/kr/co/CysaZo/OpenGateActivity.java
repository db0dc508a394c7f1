/*
 * Entry point for an incoming link. When the scheme starts with the checked prefix, it reads the
 * "modal" and "url" query parameters and logs the full link. It then always starts the company's
 * intro activity, passing them on as "popupurl" and "navigateurl" when they are non-empty, and
 * closes itself.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.log.LogSendManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Company.Company;

public class OpenGateActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();		
		String modalUrl = "";
		String url = "";
		// For any other scheme both values stay "", so the intro activity starts without these
		// extras.
		if( uri.getScheme().startsWith("hunetlink") ) {
			modalUrl = uri.getQueryParameter("modal");
			url = uri.getQueryParameter("url");

			Map<String, String> prop = new HashMap<String, String>();
			prop.put("schemeUrl", uri.toString() );
			LogSendManager.sendLog(this, "_DEBUG_", "휴넷링크", "B2B_FensazaLink", prop );
		}

		Intent intent = new Intent(this, getCompany().getNextActivity(Company.eNEXT_ACTIVITY_INTRO));
		// getQueryParameter returns null for an absent parameter; TextUtils.isEmpty treats null
		// like "", so no empty extra is added.
		if(!TextUtils.isEmpty(modalUrl)){	//모달로 띄워야할 url 존재할경우 실행
			intent.putExtra("popupurl", modalUrl);
		}
		if( !TextUtils.isEmpty(url) ) {
			intent.putExtra("navigateurl", url);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onFirstResume() {
	}
}
