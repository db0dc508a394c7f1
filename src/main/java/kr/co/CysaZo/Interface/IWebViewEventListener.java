package kr.co.CysaZo.Interface;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 웹뷰 클라이언트 이벤트를 액티비티로 넘겨주기 위한 수신기
 */
public interface IWebViewEventListener {
    void OnPageStarted(WebView view, String url, Bitmap favicon);

    void OnPageFinished(WebView view, String url);

    /**
     * @return true 이면 처리 완료 (UrlAction 검사를 하지 않음)
     */
    boolean OnShouldOverrideUrlLoading(WebView view, String url);

    void OnReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
