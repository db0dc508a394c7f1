/*
 * Shows slide content in a WebView with left, right, play and close buttons, and forwards each
 * button tap to one IPptViewerEventListener. The constructor inflates the layout and makes this
 * view the click listener of all four buttons. SetEventListener has to run before the first tap,
 * because onClick calls the listener directly. SetLoadWebView turns a slide URL into a gateway URL
 * and skips the load when the WebView already shows that address.
 */
package fensaza.player.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import fensaza.library.hunetplayer.R;
import fensaza.player.interfaces.IPptViewerEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PptViewer extends LinearLayout implements View.OnClickListener {

    public ImageButton btnLeft;
    public ImageButton btnRight;
    public ImageButton btnPptPlay;
    public WebView pptWebView;
    public ImageButton btnClose;
    public IPptViewerEventListener pptEventListener;

    public PptViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.library_player_ppt_viewer, this, true);
        // In the layout editor preview the inflated layout is kept, but the lookups and listeners
        // are skipped, so every field stays null there.
        if (isInEditMode()) {
            return;
        }

        btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
        btnPptPlay = findViewById(R.id.btnPptPlay);
        pptWebView = findViewById(R.id.pptWebView);
        LinearLayout swipe = findViewById(R.id.swipe);
        btnClose = findViewById(R.id.btnClose);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnPptPlay.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    public final void refreshState() {

    }

    public void SetEventListener(IPptViewerEventListener pptEventListener) {
        this.pptEventListener = pptEventListener;
    }

    public void SetLoadWebView(String ptContentsUrl) {
        // An empty string or the marker "notPt" means there is no slide content, so nothing loads
        // and the current page stays as it is.
        if ("".equals(ptContentsUrl) || "notPt".equals(ptContentsUrl)) {
            return;
        }

        String contentsUrl;
        String baseUrl = "http://study.elearning.example/mobile/mobilePtGate.aspx?imgPtUrl=";
        try {
            // The slide URL is percent-encoded as EUC-KR and appended as the query value; for
            // example "a b" becomes "a+b" after the fixed prefix. If the charset is unsupported,
            // the prefix is used with an empty value.
            contentsUrl = baseUrl + URLEncoder.encode(ptContentsUrl, "EUC_KR");
        } catch (UnsupportedEncodingException e) {
            contentsUrl = baseUrl;
            e.printStackTrace();
        }

        // Comparing with the WebView's current URL keeps the page from reloading, and so
        // resetting, when the same slides are set again.
        if (contentsUrl.equals(pptWebView.getUrl())) {
            return;
        }
        pptWebView.loadUrl(contentsUrl);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; a tap on any other view does nothing.
        if (R.id.btnLeft == view.getId()) {
            pptEventListener.OnPptLeftMove();
        } else if (R.id.btnRight == view.getId()) {
            pptEventListener.OnPptRightMove();
        } else if (R.id.btnPptPlay == view.getId()) {
            pptEventListener.OnPptPlay();
        } else if (R.id.btnClose == view.getId()) {
            pptEventListener.OnPptClose();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        refreshState();
    }
}
