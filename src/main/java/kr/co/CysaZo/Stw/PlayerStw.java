/*
 * Routes custom-scheme URLs from a WebView to DRM playback or to download. HasProtocol may first
 * run an asynchronous device check. handleUrl then dispatches play schemes to drmPlayer and
 * download schemes to downloader. When storage permission is missing, the path runs through a
 * dialog, PermissionDialogListener and PermissionResultListener before it reaches handleDownload.
 * Destroy clears activity and webView and sets destroyed, which only ShowDialog checks.
 */
package kr.co.CysaZo.Stw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.library.OnlineDrmDownload;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.Utilities;
import fensaza.library.player;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Lib.CheckDeviceAuth;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class PlayerStw {

	public Activity activity;
	public WebView webView;
	public ProgressDialog progressDialog = null;
	public OnlineDrmDownload downloader;
	public player drmPlayer;
	/**
	 * Consumed once by CheckAction: "refresh" reloads the page, and any other non-empty value is
	 * loaded as a URL.
	 */
	public String pendingUrl = "";
	public boolean destroyed = false;

	/**
	 * The shorter constructors build a default downloader and player from the activity, the view
	 * and the cookie.
	 */
	public PlayerStw(Activity activity, WebView view, String cookie) {
		this(activity, view, cookie, new OnlineDrmDownload(activity, view, cookie));
	}

	public PlayerStw(Activity activity, WebView view, String cookie, OnlineDrmDownload downloader) {
		this(activity, view, cookie, downloader, new player(activity, cookie));
	}

	public PlayerStw(Activity activity, WebView view, String cookie, OnlineDrmDownload downloader, player player) {
		this.activity = activity;
		this.webView = view;

		String filePath = Environment.getExternalStorageDirectory() + "/fensaza_mlc/";
		String companyCode = String.valueOf(new LoginPreference(activity).getCompanySeq());
		TakeCourseModel courseModel = new TakeCourseModel();
		StudyIndexModel indexModel = new StudyIndexModel();
		SQLiteManager manager = new SQLiteManager(this.activity);

		this.drmPlayer = player;
		this.downloader = downloader;
	}
	
	public void Destroy() {
		this.activity = null;
		this.webView = null;
		this.destroyed = true;
	}
	
	public void ShowDialog(Context context, String message, boolean isCancelable) {
		if (destroyed) return;
	    if(context == null) return;
		// At most one progress dialog is shown; later calls return early until HideDialog clears
		// the field, and an empty message becomes the loading string.
		if(progressDialog != null) return;
		
		progressDialog = new ProgressDialog(context);
		message = "".equals(message) ? context.getString(R.string.message_loading) : message;
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isCancelable);
		progressDialog.show();
	}
	
	public void HideDialog() {
		if(progressDialog == null) return;
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch(Exception ex) {}
	}
	
	public void ShowToast(final String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	
	public boolean HasProtocol(final String url) {
		String protocol = url.toLowerCase();

		boolean isMatch = protocol.contains("drmplay://")
				|| protocol.contains("download://")
				|| protocol.contains("downloadplay://")
				|| protocol.contains("htmlplayonapp://");

		// When the check runs, true is returned at once and the url is handled later, only if the
		// callback reports it valid; onError drops the url.
		if (isMatch && new LoginPreference(activity).getUseCheckAuthDevice() && DomainAddress.isRealServer()) {
			CheckDeviceAuth checker = new CheckDeviceAuth();
			checker.check(activity, true, new CheckDeviceAuth.Callback() {
				@Override
				public void onDone(boolean isValid) {
					if (isValid) {
						handleUrl(url);
					}
				}

				@Override
				public void onError() {

				}
			});
			return true;
		}

		return handleUrl(url);
	}
	
	public boolean CheckAction() {
		String action = pendingUrl;
		pendingUrl = "";
		
		if("refresh".equals(drmPlayer.CheckAction())) {
			webView.reload();
			return true;
		} else {
			if("".equals(action)) return false;

			if("refresh".equals(action)) {
				webView.reload();
			} else {
				webView.loadUrl(action);
			}
			return true;
		}
	}

	public final boolean handleUrl(String url) {
		String protocol = url.toLowerCase();

		if (protocol.contains("drmplay://") || protocol.startsWith("player://")) {
			drmPlayer.ConfirmDrmPlayer(url);
			return true;
		} else if (protocol.contains("download://") || protocol.contains("downloadplay://")) {
			// Outside a BaseActivity a download URL is neither handled nor refused, but still
			// reported as consumed.
			if (activity instanceof BaseActivity) {
				String[] permissions = Utilities.getDownloadPermission();
				if (!((BaseActivity) activity).isPermissionGrantedAlready(permissions)) {
					requestDownloadPermission(permissions, url);
				} else {
					handleDownload(url);
				}
			}
			return true;
		} else if(protocol.contains("htmlplayonapp://")) {
			drmPlayer.ConfirmDrmPlayerOnApp(url, new LoginPreference(activity).getCompanySeq());
			return true;
		}

		return false;
	}

	public final void handleDownload(String url) {
		if (url.contains("download://")) {
			downloader.ConfirmDownload(url);
		} else if (url.contains("downloadplay://")) {
			downloader.DownloadPlay(url);
		}
	}

	/**
	 * Shows a dialog with only a positive button; dismissing it requests nothing.
	 */
	public final void requestDownloadPermission(final String[] permissions, final String url) {
		 new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog))
				.setTitle(R.string.dialog_permission_title)
				.setMessage(R.string.dialog_permission_storage_alert)
				.setPositiveButton(R.string.dialog_permission_ok_button, new PermissionDialogListener(this, permissions, url))
				.show();
	}
}
