package kr.co.CysaZo.Base;

import android.webkit.WebViewClient;

/**
 * TabWebviewActivity 의 웹뷰 클라이언트 (로그의 location 이름으로 쓰인다)
 */
public class TabWebViewClient extends WebViewClient {
}
