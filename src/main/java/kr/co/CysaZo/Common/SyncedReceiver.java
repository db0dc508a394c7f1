/*
 * On a sync broadcast, reloads the held WebView. When the intent carries callback_name, it also
 * sets UrlAction's play-after action to CALLBACK with that name. Nothing happens without a
 * WebView, and without a UrlAction the page is not reloaded either.
 */
package kr.co.CysaZo.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import fensaza.domain.DomainAddress;
import fensaza.library.PlayAfterAction;

/**
 * 동기화 브로드캐스트를 받아 웹뷰 리로드 또는 콜백 설정을 한다.
 */
public class SyncedReceiver extends BroadcastReceiver {
    public WebView webView;
    public UrlAction urlAction;

    public SyncedReceiver(WebView webView, UrlAction urlAction) {
        this.webView = webView;
        this.urlAction = urlAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TEST", "onReceive()");
        if (webView != null) {
            Log.d("TEST", "webView != null");

            if (urlAction != null && intent.hasExtra("callback_name")) {
                Log.d("TEST", "callback_name contain");

                // This check runs before the action is replaced below, so the page reloads only
                // when no play-after action was pending; the server check only controls the log
                // line.
                if (urlAction.getPlayAfterAction() == PlayAfterAction.NONE) {
                    if (!DomainAddress.isRealServer()) {
                        Log.d("TEST", "reload");
                    }
                    webView.reload();
                }

                String callbackName = intent.getStringExtra("callback_name");
                PlayAfterAction playAfterAction = PlayAfterAction.CALLBACK;
                // CALLBACK is an enum constant, so the name is set on the one shared instance.
                playAfterAction.setCallbackName(callbackName);
                urlAction.setPlayAfterAction(playAfterAction);
            } else {
                // Without callback_name the page reloads whenever a UrlAction is present.
                if (urlAction != null) {
                    if (!DomainAddress.isRealServer()) {
                        Log.d("TEST", "reload");
                    }
                    webView.reload();
                }
            }
        }
    }
}
