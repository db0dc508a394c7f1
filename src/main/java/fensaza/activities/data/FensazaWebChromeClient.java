/*
 * Handles three kinds of WebView page requests for an Android activity: popup windows, JavaScript
 * alert/confirm boxes and full-screen custom views such as HTML5 video. Popups become child
 * WebViews nested inside the requesting view. Alerts and confirms become native dialogs whose
 * buttons resolve the page's JsResult. Full-screen mode puts the page's view in a black,
 * touch-consuming container on top of the activity's decor view, sets FLAG_FULLSCREEN and a
 * sensor-driven orientation, and onHideCustomView undoes this. setContextWebView must run before
 * these callbacks, and customView being non-null marks full screen as active for both show and
 * hide.
 */
package fensaza.activities.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import fensaza.library.hunetplayer.R;

import java.io.Serializable;

public class FensazaWebChromeClient extends WebChromeClient implements Serializable {
	public static final long serialVersionUID = 8324123128794526292L;
	
	/**
	 * Must be an Activity for the full-screen paths; it is set only through setContextWebView.
	 */
	public Context context = null;
	public WebView webView = null;
	/**
	 * Non-null exactly while a full-screen view is shown; onShowCustomView and onHideCustomView
	 * both check it.
	 */
	public View customView;
    public FrameLayout customViewContainer;
    public CustomViewCallback customViewCallback;
    /**
     * Orientation saved just before it is forced to SCREEN_ORIENTATION_SENSOR, and restored when
     * the custom view hides.
     */
    public int requestedOrientation;
     
    /**
     * One shared static instance that fills the parent; it is used both for the custom view inside
     * its container and for the container inside the decor view.
     */
    public static final FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    
    /**
     * Black backdrop for full-screen content; onTouchEvent returns true so touches that no child
     * takes stop here.
     */
    public static class TouchBlockingFrameLayout extends FrameLayout {

        public TouchBlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return true;
        }
    }
    
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        
        // 팝업 웹뷰 삭제
        webView.removeView(window);
    }
    
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        
        // The popup is built with the stored context and tagged "IS_POPUP" so it can be told apart
        // from the main view.
        WebView newWebView = new WebView(context);
        newWebView.setTag("IS_POPUP");
        view.addView(newWebView);
        
        // The framework puts a WebViewTransport in resultMsg.obj; the new WebView is set on it,
        // and sending the message hands the popup back to load the target page. Returning true
        // reports that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        
        resultMsg.sendToTarget();
 
        return true;
    }
    
    /**
     * Casts context to Activity without checking it. Only the FLAG_FULLSCREEN bit is set (OR) or
     * cleared (AND with its complement), so other window flags keep their values. setAttributes
     * must run for the change to apply.
     */
    public final void setFullScreen(boolean enabled) {
        Window window = ((Activity)context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (enabled) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(layoutParams);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no full-screen view showing does nothing.
        if (customView == null)
            return;
        
        setFullScreen(false);
        
        if (context != null && context instanceof Activity) {
	        FrameLayout decoreView = (FrameLayout) ((Activity)context).getWindow().getDecorView();
	        decoreView.removeView(customViewContainer);
	        customViewContainer = null;
	        // Fields are cleared before the callback, so a later onShowCustomView is not rejected
	        // as a duplicate.
	        customView = null;
	        customViewCallback.onCustomViewHidden();
	        
	        // 원래 방향으로 새 설정
	        ((Activity)context).setRequestedOrientation(requestedOrientation);
        }
    }
    
	@Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog appears only while the view is on screen; otherwise the result is cancelled
        // so the page's script is not left waiting. Returning true tells WebView that no default
        // dialog is needed.
        if(view.isShown()) {
        	new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Holo_Light_Dialog)).setMessage(message)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	result.confirm();
                }
            })
            .setCancelable(false)
            .create()
            .show();
        } else {
            result.cancel();
        }
        return true;
    }
	
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if(view.isShown()) {
        	new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Holo_Light_Dialog)).setMessage(message)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	result.confirm();
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	result.cancel();
                }
            })
            .setCancelable(false)
            .create()
            .show();
        } else {
            result.cancel();
        }
        return true;
    }
    
	@Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
		if (Build.VERSION.SDK_INT >= 14) {
            // A second show request while one is active is refused at once by calling its own
            // callback's onCustomViewHidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            
            if (context != null && context instanceof Activity) {
	            // Saved before setRequestedOrientation below changes it, so onHideCustomView can
	            // restore the earlier value.
	            requestedOrientation = ((Activity)context).getRequestedOrientation();
	             
	            FrameLayout decoreView = (FrameLayout) ((Activity)context).getWindow().getDecorView();
	            customViewContainer = new TouchBlockingFrameLayout(context);
	            // Adding the view inside the container, and the container to the decor view,
	            // places the full-screen content above the activity's whole layout.
	            customViewContainer.addView(view, fullScreenLayoutParams);
	            decoreView.addView(customViewContainer, fullScreenLayoutParams);
	 
	            customView = view;
	            setFullScreen(true);
	            customViewCallback = callback;
	            
	            // 전체 화면 전용 강제 모드
	            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
		// Reached on every path, including a refused duplicate request and a context that is not
		// an Activity.
		super.onShowCustomView(view, callback);
	}
	
	/**
	 * Must be called before any callback that uses context or webView.
	 */
	public void setContextWebView(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}
}
