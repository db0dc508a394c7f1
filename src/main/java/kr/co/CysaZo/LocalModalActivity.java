/*
 * Shows a local HTML file named by the LOAD_URL extra. The value is URL-decoded as UTF-8, mapped
 * to a local file path by the company, and returned from getLoadingUrl.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kr.co.CysaZo.hybridBridge.BridgeBaseActivity;

/**
 * intent 의 LOAD_URL 값으로 지정된 로컬 HTML 파일을 표시하는 Activity.
 */
public class LocalModalActivity extends BridgeBaseActivity {
    public String loadUrl;
    public final void readLoadUrlExtra(Intent intent) {
    	loadUrl = intent.getStringExtra("LOAD_URL");
    	// URL 인코딩된 값을 decode 로 변환
    	try {
			// For example, 'html%2Fa.html' decodes to 'html/a.html'. LOAD_URL must be present,
			// because decode needs a non-null string.
			loadUrl = URLDecoder.decode(loadUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
        
        loadUrl = getCompany().getLocalFile(this, loadUrl);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        readLoadUrlExtra(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readLoadUrlExtra(intent);
    }
    
    @Override
    public String getLoadingUrl() {
    	return loadUrl;
    }
}
