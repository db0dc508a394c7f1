/*
 * Handles the back button of the SSL error dialog: it cancels the pending load through the
 * SslErrorHandler, then moves the activity's WebView back one page.
 */
package kr.co.CysaZo;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public class SslBackClickListener implements DialogInterface.OnClickListener {
    public final WebClient webClient;
    public final SslErrorHandler handler;

    public SslBackClickListener(WebClient webClient, SslErrorHandler handler) {
        this.webClient = webClient;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
        UserTabWebviewActivity.getWebView(this.webClient.activity).goBack();
    }
}
