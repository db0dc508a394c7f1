/*
 * Shows a web page in a WebView, using a path passed in the "webtoonUrl" extra. onCreate sets up
 * the views and the WebView and decodes the path. onFirstResume then loads the page, or shows a
 * toast and closes the screen when the path is empty. A loading dialog is shown each time a page
 * starts and hidden when it finishes. Two quick taps on the page show or hide the toolbar.
 */
package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fensaza.activities.data.FensazaWebChromeClient;

import java.net.URLDecoder;

import kr.co.CysaZo.Base.BaseActivity;

public class MyStudyWebtoonActivity extends BaseActivity {

    public WebView webView4;
    public LinearLayout backLayout;
    public String webtoonPath;

    public FrameLayout toolBar;

    /**
     * -1 means no earlier touch has been recorded. It is shared between the touch listener's tap
     * check and its timestamp update.
     */
    public long lastTouchTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mystudywebtoon);

        backLayout = (LinearLayout) findViewById(R.id.more_ll_mystudywebtoon_back);
        webView4 = (WebView) findViewById(R.id.wv_webtoon);
        toolBar = (FrameLayout) findViewById(R.id.frame_tool_bar);

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        InitWebView(webView4);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getBundleValue falls back to "" when the extra is absent, and decoding "" gives "",
        // which onFirstResume treats as an invalid path. The one-argument URLDecoder.decode uses
        // the platform default charset.
        webtoonPath = URLDecoder.decode(getBundleValue(bundle, "webtoonUrl", ""));

    }

    @Override
    public void onFirstResume() {

        if ("".equals(webtoonPath)) {
            ShowToast("잘못된 경로 입니다. 확인 후 다시 시도해주세요.");
            finish();
        } else {
            // The decoded path is appended directly after the fixed base URL, so it must not start
            // with a slash if a double slash is to be avoided.
            webView4.loadUrl("http://study.elearning.example/" + webtoonPath);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void InitWebView(WebView inWebView) {
        inWebView.setHorizontalScrollBarEnabled(false); // //스크롤바 설정

        inWebView.getSettings().setJavaScriptEnabled(true);
        inWebView.getSettings().setBuiltInZoomControls(true);
        inWebView.getSettings().setSupportZoom(true);

        FensazaWebChromeClient webChromeClient = new FensazaWebChromeClient();
        webChromeClient.setContextWebView(MyStudyWebtoonActivity.this,inWebView);
        inWebView.setWebChromeClient(webChromeClient);


        inWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ) {
                    long nowTime = System.currentTimeMillis();
                    // A down event less than 250 ms after the stored time counts as a double tap.
                    // The stamp below also updates on every other event, such as moves and lifts,
                    // so the window is measured from the most recent touch event of any kind.
                    if( nowTime - lastTouchTime < 250 ) {      // 더블클릭
                        lastTouchTime = -1;

                        if(toolBar.getVisibility() == View.VISIBLE) {
                            toolBar.setVisibility(View.GONE);
                        } else {
                            toolBar.setVisibility(View.VISIBLE);
                        }

                    } else {
                        lastTouchTime = nowTime;
                    }
                }

                lastTouchTime = System.currentTimeMillis();

                // Returning false leaves the event to the WebView, so scrolling, links and zoom
                // keep working.
                return false;
            }
        });


        inWebView.setWebViewClient(new WebViewClient() {

            // Load errors are ignored here, so nothing is shown or logged for them.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

            }

            // 페이지 로딩을 마치면 로딩중 다이얼로그를 닫음
            public void onPageFinished(WebView view, String url) {
                // Each onPageStarted opens the loading dialog, and each onPageFinished closes it;
                // redirects may fire several starts before the page finishes.
                HideDialog();
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ShowDialog(MyStudyWebtoonActivity.this,"",true);//로딩중 다이얼로그 생성

                super.onPageStarted(view, url, favicon);
            }

            //링크 타고 들어가도 다른 창이 뜨지 않게
            public boolean shouldOverrideUrlLoading(WebView webView, String urlRedirect) {
                String url  = urlRedirect.toLowerCase();
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });
    }
}
