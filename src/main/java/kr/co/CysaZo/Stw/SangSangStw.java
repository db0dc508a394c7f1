/*
 * Routes custom-scheme URLs from a WebView to DRM playback, downloads or an HTML video player,
 * gating each launch on the network state. HasSangSangProtocol is the entry point: it may first
 * run a device check, then handleProtocol picks a branch by scheme. Download branches check
 * storage permissions first and, if they are missing, go through a dialog and
 * DownloadPermissionClickListener before dispatchDownload runs. Player launches set pendingAction
 * to "refresh", which CheckAction later consumes to reload or navigate the WebView. Destroy clears
 * activity and webView and makes ShowDialog return early.
 */
package kr.co.CysaZo.Stw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.library.SangSangDrmDownload;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.player;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Lib.CheckDeviceAuth;
import kr.co.CysaZo.OldPlayer.FensazaSangSangVideoActivity;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class SangSangStw {
	public Activity activity;
	public WebView webView;
	public player player; 
	public SangSangDrmDownload drmDownload;
	
	public ProgressDialog progressDialog = null;
	/**
	 * One-shot action read and cleared by CheckAction: empty means nothing to do, "refresh"
	 * reloads the WebView, and any other value is loaded as a URL.
	 */
	public String pendingAction = "";
	public String companySeq = "";
	public String userId = "";
	/**
	 * Set only by Destroy; ShowDialog checks it before creating a progress dialog.
	 */
	public boolean destroyed = false;

	public SangSangStw(Activity act, WebView web, String userId) {
		// Builds a default downloader from the company sequence stored in LoginPreference, then
		// delegates.
		this(act, web, userId, new SangSangDrmDownload(act, web, userId, String.valueOf(new LoginPreference(act).getCompanySeq())));
	}
	
	public SangSangStw(Activity act, WebView web, String userId, SangSangDrmDownload downloader) {
		// Supplies a default player built from the same activity and user id.
		this(act, web, userId, downloader, new player(act, userId));
	}

	/**
	 * The downloader and player are injected as given; companySeq is read from LoginPreference and
	 * stored as text.
	 */
	public SangSangStw(Activity act, WebView web, String userId, SangSangDrmDownload downloader, player player) {
		this.activity = act;
		this.webView = web;

		SQLiteManager sqLiteManager = new SQLiteManager(act);
		TakeSangSangModel tempTSSModel = new TakeSangSangModel();
		StudySangSangModel tempSSModel = new StudySangSangModel();

		String baseDir = "";
		baseDir = Environment.getExternalStorageDirectory() + "/fensaza_mlc/";

		LoginPreference pref = new LoginPreference(act);
		this.companySeq = pref.getCompanySeq() + "";
		this.userId = userId;

		this.player = player;
		this.drmDownload = downloader;
	}

	/**
	 * Static accessor used by DownloadPermissionClickListener to reach the host activity.
	 */
	public static Activity getActivity(SangSangStw stw) {
		return stw.activity;
	}

	/**
	 * Static wrapper that forwards to dispatchDownload on the given instance.
	 */
	public static void runDownload(SangSangStw stw, String data) {
		stw.dispatchDownload(data);
	}

	public boolean HasSangSangProtocol(final String data, final String url) {
		boolean hit = false;
		if (url.contains("sangsangplayer://") || 
			url.contains("sangsangdrmplayer://") || 
			url.contains("sangsangdownload://") || 
			url.contains("sangsangdownloadplay://") ||
			url.contains("player://")) {
			hit = true;
		}

		// The device check runs only when it is enabled in preferences and the server is the real
		// one; otherwise handleProtocol decides the return value directly.
		if (hit && new LoginPreference(activity).getUseCheckAuthDevice() && DomainAddress.isRealServer()) {
			new CheckDeviceAuth().check(activity, true, new CheckDeviceAuth.Callback() {
				@Override
				public void onDone(boolean isPassed) {
					if(isPassed) {
						handleProtocol(data, url);
					}
				}
				
				@Override
				public void onError() {
				}
			});
			return true;
		}

		return handleProtocol(data, url);
	}

	public final boolean handleProtocol(final String data, final String url) {
		if (url.contains("sangsangplayer://") || url.contains("sangsangdrmplayer://")) {
			player.ConfirmSangSangDrmPlayer(data);
			return true;
		}

		if (url.contains("sangsangdownload://") || url.contains("sangsangdownloadplay://")) {
			// When the activity is not a BaseActivity, nothing is downloaded, yet true is still
			// returned.
			if (this.activity instanceof BaseActivity) {
				String[] downloadPermission = Utilities.getDownloadPermission();
				final BaseActivity baseActivity = (BaseActivity) this.activity;

				// Without the permission, the download waits for the dialog button; the data
				// travels inside DownloadPermissionClickListener.
				if (!baseActivity.isPermissionGrantedAlready(downloadPermission)) {
					requestDownloadPermission(downloadPermission, data);
				} else {
					dispatchDownload(data);
				}
			}
			return true;
		}

		if (url.startsWith("player://") && CheckMp4File(data)) {
			playHtmlWithNetworkCheck(data);
			return true;
		}

		return false;
	}

	/**
	 * The dialog has only a positive button, which is the one path on to the permission request.
	 */
	public final void requestDownloadPermission(final String[] downloadPermission, final String data) {
		new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog))
				.setTitle(R.string.dialog_permission_title)
				.setMessage(R.string.dialog_permission_storage_alert)
				.setPositiveButton(
						R.string.dialog_permission_ok_button,
						new DownloadPermissionClickListener(this, downloadPermission, data)
				)
				.show();
	}

	public final void dispatchDownload(String data) {
		if (data.contains("sangsangdownload://")) {
			drmDownload.ConfirmDownload(data);
		} else if (data.contains("sangsangdownloadplay://")) {
			drmDownload.DownloadPlay(data);
		}
	}
	
	/**
	 * After this, ShowDialog returns early; the other methods read activity and webView directly.
	 */
	public void Destroy() {
		activity = null;
		webView = null;
		destroyed = true;
	}
	
    public void SangSangDrmPlayer(String url) {

        String fixon = url.replace("sangsangdrmplayer://", "");
        String[] arr = fixon.split("/");
        
        Intent intent = new Intent(activity, FensazaStwPlayerActivity.class);
        // REORDER_TO_FRONT brings an existing player activity to the front instead of stacking a
        // new one.
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("contractNo", Integer.parseInt(arr[0]));
        intent.putExtra("contentsSeq", Integer.parseInt(arr[1]));
        intent.putExtra("goodsId", arr[2]);
        intent.putExtra("userId", userId);
        intent.putExtra("companySeq", companySeq);
        intent.putExtra("playerType", "sangsangWeb");
        
        // No network, mobile-not-allowed and roaming only show the message; WiFi and free mobile
        // data start at once; confirm waits for the button.
        int alertType = PlayerMessageUtility.getNetworkSettings(activity);
        String textMessage = PlayerMessageUtility.getPlayMessage(activity, alertType);
        
        switch (alertType) {
        case PlayerMessageUtility.NO_NETWORK:
            new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(textMessage)
            .setPositiveButton("확인", null)
            .show();
        
        break;
        case PlayerMessageUtility.WIFI:
        	// Set before starting the player, so the next CheckAction reloads the WebView.
        	pendingAction = "refresh";
        	activity.startActivity(intent);
            break;
        case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
            new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(textMessage)
            .setPositiveButton("확인", null)
            .show();
            break;
        case PlayerMessageUtility.MOBILE_DATA_FREE:
        	pendingAction = "refresh";
        	activity.startActivity(intent);
            break;
        case PlayerMessageUtility.MOBILE_ROAMING:
            new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(textMessage)
            .setPositiveButton("확인", null)
            .show();
            break;
        // Here the confirmation popup is always shown, unlike SangSangPlayer and
        // playHtmlWithNetworkCheck, which ask CompanyCustomAction first.
        case PlayerMessageUtility.MOBILE_CONFIRM:
            new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(textMessage)
            .setPositiveButton(
                "확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                        DialogInterface dialog,
                        int which) {
                    	pendingAction = "refresh";
                    	activity.startActivity(intent);
                    }
                }).show();
            break;
        }
    }
	
	/** 
	 * 대기 중인 동작을 처리하고, 처리한 동작이 있으면 true를 리턴함. 
	 **/
    public boolean CheckAction() {
    	// pendingAction is cleared before anything else, so each action is used once, even when
    	// the player's own action wins.
    	String	currentAction = pendingAction;
    	pendingAction = "";
    	
    	String nextAction = player.CheckAction();
    	// A "refresh" from the player takes priority, and the local pending value is then
    	// discarded.
    	if("refresh".equals(nextAction)) {
    		webView.reload();
    		return true;
    	}

    	if ("".equals(currentAction)) {
    		return false;
    	}
    	
    	if ("refresh".equals(currentAction)) {
    		webView.reload();
    		return true;
    	} 
    	
    	// Any other non-empty value is treated as a URL to load.
    	webView.loadUrl(currentAction);
		return true;
    
    }  
	
    public void ShowToast(String toast) {
    	int duration = Toast.LENGTH_LONG;
    	Toast.makeText(activity, toast, duration).show();
    }
    
    /**
     * The first test is case-sensitive, so "A.MP4" returns false. After it, the text after the
     * last dot must equal "mp4": "host/a.mp4" gives true, while "host/a.mp4?x=1" yields "mp4?x=1"
     * and gives false.
     */
    public boolean CheckMp4File(String url) {
    	
    	if ( url.contains(".mp4") == false ) {
    		return false;
    	}
    	
    	int pos = url.lastIndexOf(".");
    	
    	if ( pos == -1 ) {
    		return false;
    	}
    	
    	String extension = url.substring(pos + 1).toLowerCase();
    	
    	return "mp4".equals(extension);
    } 
    
    /**
     * Uses the same network rules as the DRM player but launches through openHtmlPlayer. In the
     * confirm case, the popup is shown only when CompanyCustomAction requires it.
     */
    public final void playHtmlWithNetworkCheck(final String url) {
        int alertType = PlayerMessageUtility.getNetworkSettings(activity);
        String textMessage = PlayerMessageUtility.getPlayMessage(activity, alertType);
        
        switch (alertType) {
        case PlayerMessageUtility.NO_NETWORK:
            new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(textMessage)
            .setPositiveButton("확인", null)
            .show();
            break;
        case PlayerMessageUtility.WIFI:
        	openHtmlPlayer(url);
            break;
        case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
            new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(textMessage)
            .setPositiveButton("확인", null)
            .show();
            break;
        case PlayerMessageUtility.MOBILE_DATA_FREE:
        	openHtmlPlayer(url);
            break;
        case PlayerMessageUtility.MOBILE_ROAMING:
            new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(textMessage)
            .setPositiveButton("확인", null)
            .show();
            break;
        case PlayerMessageUtility.MOBILE_CONFIRM:
        	if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(activity)) {
	            new AlertDialog.Builder(activity)
	            .setTitle("알림")
	            .setMessage(textMessage)
	            .setPositiveButton(
	                "확인",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(
	                        DialogInterface dialog,
	                        int which) {
		                	openHtmlPlayer(url);
	                    }
	                }).show();
        	} else {
        		openHtmlPlayer(url);
        	}
            break;
        }
    }
	
	public final void openHtmlPlayer(String url) {
		// Set before the launch, so the next CheckAction reloads the page.
		pendingAction = "refresh";
		
        Intent intent = new Intent(activity, FensazaStwPlayerActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        String url_encoding = "http://" + url.replace("player://", "");
        intent.putExtra("url", url_encoding);
        intent.putExtra("playerType", "htmlWeb");
        activity.startActivity(intent);
	}

    /**
     * Keeps at most one progress dialog. If one already exists, the call is ignored, message
     * included, and a null context or a destroyed instance also does nothing.
     */
    public void ShowDialog(Context context, String message, boolean isCancel) {
        if(destroyed) {
            return;
        }
        
        if (context == null) {
            return;
        }
        
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(context);
            
            // An empty message falls back to the loading string resource.
            if ("".equals(message)) {
                message = context.getString(R.string.message_loading);
            }
            
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(isCancel);
            progressDialog.show();
        }
    }
    
    public void HideDialog() {
        if (null == progressDialog) {
            return;
        }
        
        // The field is cleared only after dismiss succeeds; if dismiss throws, the reference stays
        // and ShowDialog keeps skipping.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ignore) {
            
        }
    }
    
    public void SangSangPlayer(String url) {

        String fixon = url.replace("sangsangplayer://", "");
        fixon = fixon.replaceAll("'", "");
        fixon = fixon.replaceAll("\"", "");
        
        String[] arr = fixon.split("/");
        // Opens a different activity than the DRM path, with no REORDER_TO_FRONT flag and no user,
        // company or player-type extras.
        Intent intent = new Intent(activity, FensazaSangSangVideoActivity.class);
        intent.putExtra("contractNo", Integer.parseInt(arr[0]));
        intent.putExtra("contentsSeq", Integer.parseInt(arr[1]));
        intent.putExtra("goodsId", arr[2]);
        
        int alertType = PlayerMessageUtility.getNetworkSettings(activity);
        String textMessage = PlayerMessageUtility.getPlayMessage(activity, alertType);
        
        switch (alertType) {
        	case PlayerMessageUtility.NO_NETWORK:
        		new AlertDialog.Builder(activity)
        		.setTitle("알림")
        		.setMessage(textMessage)
        		.setPositiveButton("확인", null)
        		.show();
        		
        		break;
        	case PlayerMessageUtility.WIFI:
        		pendingAction = "refresh";
            	activity.startActivity(intent);
            	break;
        	case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
        		new AlertDialog.Builder(activity)
				.setTitle("알림")
				.setMessage(textMessage)
				.setPositiveButton("확인", null)
				.show();
        		break;
        	case PlayerMessageUtility.MOBILE_DATA_FREE:
        		pendingAction = "refresh";
            	activity.startActivity(intent);
        		break;
        	case PlayerMessageUtility.MOBILE_ROAMING:
        		new AlertDialog.Builder(activity)
        		.setTitle("알림")
        		.setMessage(textMessage)
        		.setPositiveButton("확인", null)
        		.show();
        		break;
        	case PlayerMessageUtility.MOBILE_CONFIRM:
        		// Mobile-data confirmation appears only when CompanyCustomAction asks for it;
        		// otherwise playback starts at once, with the same refresh marker.
        		if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(activity)) {
	        		new AlertDialog.Builder(activity)
	        		.setTitle("알림")
	        		.setMessage(textMessage)
	        		.setPositiveButton(
	        				"확인",
	        				new DialogInterface.OnClickListener() {
	        					public void onClick(
	        							DialogInterface dialog,
	        							int which) {
	        						pendingAction = "refresh";
	        						activity.startActivity(intent);
	        					}
	        				}).show();
        		}
        		else {
        			pendingAction = "refresh";
    				activity.startActivity(intent);
        		}
        		break;
        }
    }
}
