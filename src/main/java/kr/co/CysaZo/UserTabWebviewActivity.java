/*
 * Hosts one tab's WebView. onCreate reads the intent extras (tab number, URL, next URL, HTTP
 * method, orientation, header and tab flags), configures the WebView through InitWebView and hands
 * it to the company's UrlAction; onFirstResume then loads the initial URL or the tab's default URL
 * by GET or POST. onActivityResult routes the results of the file chooser, modal screens, the
 * gallery picker and file selection. The gallery path resizes each image, uploads it, and once
 * every upload has answered, passes the collected results to the page's ReadingPhoto function.
 * Broadcast receivers and the profiling timing map are created in onResume and torn down in
 * onPause.
 */
package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Common.SyncedReceiver;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Company.ViewModel;
import kr.co.CysaZo.Fragment.LoginHtmlFragment;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.CysaZo.Interface.IWebViewEventListener;
import kr.co.CysaZo.Lib.FileUtil;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.fensaza.hnmobileframework.log.HNLogMgr;
import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class UserTabWebviewActivity extends TabActivity implements ITabControlEventListener, HNProgressListener {

	/**
	 * URL-decoded LOAD_URL extra; when it is empty, onFirstResume falls back to the URL configured
	 * for the tab.
	 */
	public String initialUrl = "";
	/**
	 * NEXT_URL extra; when it is non-empty the WebView starts invisible. Other classes read and
	 * replace it through getNextUrl and setNextUrl.
	 */
	public String nextUrl = "";
	/**
	 * "post" in any letter case makes setLoadUrl send the query string as a POST body; any other
	 * value loads by GET. Defaults to "get".
	 */
	public String requestMethod = "";
	/**
	 * From the TAB_NUMBER extra, default 0; showTabBar(int) only replaces it while it is 0 or
	 * less.
	 */
	public int tabNumber = 0;

	public WebView webView5;
	public IWebViewEventListener webViewEventListener;
	public UrlAction urlAction;

	public LinearLayout tabMenuLayout;
	public FrameLayout headerLayout;
	public LinearLayout headerPrivLayout;
	public TextView headerTitleView;

	/**
	 * Pending answer for the page's file input. Every path that answers it resets it to null, so
	 * at most one is outstanding at a time.
	 */
	public ValueCallback<Uri[]> fileUploadCallback;

	public List<ReceiverData> receiverDataList; // 해당 액티비티를 위한 Receiver 목록
    /**
     * Exists only while profiling is enabled: it is created or cleared in onResume, and set to
     * null otherwise and in onPause, so readers using getRequestTimeMap must handle null.
     */
    public Map<String, Long> requestTimeMap;

	/**
	 * Each result is prefixed with "|", so ["a","b"] becomes "|a|b" and is passed to ReadingPhoto.
	 * An empty list gives an empty string, in which case nothing reaches the page and no log is
	 * sent.
	 */
	public final void callUploadCallback(List<String> list){
		String values = "";
		for (String str : list) {
			values += "|" + str;
		}

		if(!TextUtils.isEmpty(values)){
            final String requestUrl = String.format("javascript:ReadingPhoto('%s');", values);
            Log.d("UploadJS", requestUrl);
            webView5.loadUrl(requestUrl);

            // The debug log carries the exact script URL that was loaded.
            Map<String, String> param = new HashMap<String, String>();
            param.put("callUrl", requestUrl);
            LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "\uac24\ub7ec\ub9ac\uc5c5\ub85c\ub4dc_\ucf5c\ubc31\ud638\ucd9c", "B2B_JAVASCRIPT_CallUploadCallback", param);
        }
	}

	@TargetApi(11)
	public final void downloadFile(String url, String contentDisposition) {
		Uri uri = Uri.parse(url);
		String filename = uri.getLastPathSegment();
		DownloadManager dm;
		DownloadManager.Request request;

		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		request = new DownloadManager.Request(uri);

		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		if (!filename.contains(".")) {
			String ext = contentDisposition;
			filename = System.currentTimeMillis() + ext;
		}
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		dm.enqueue(request);
	}

	/**
	 * Builds a single ReceiverData: one SyncedReceiver bound to the current WebView and UrlAction,
	 * listening for both sync-completed actions. Because it captures webView5 and urlAction, it
	 * must run after onCreate has set them.
	 */
	public final List<ReceiverData> createReceiverList() {
        List<ReceiverData> mReceivers = new ArrayList<>();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ProgressSyncCourseCompleted");
        intentFilter.addAction("ProgressSyncImagineCompleted");

        SyncedReceiver syncedReceiver = new SyncedReceiver(this.webView5, this.urlAction);
        mReceivers.add(new ReceiverData(intentFilter, syncedReceiver));

        return mReceivers;
    }

	public final void registerReceivers() {
        // The list is built lazily on first use and then reused across every onResume.
        if (this.receiverDataList == null || this.receiverDataList.isEmpty()) {
            this.receiverDataList = createReceiverList();
        }

        Iterator<ReceiverData> itReceiverData = this.receiverDataList.iterator();
        while (itReceiverData.hasNext()) {
            ReceiverData curReceiverData = itReceiverData.next();
            if (Build.VERSION.SDK_INT >= 26) this.registerReceiver(curReceiverData.getReceiver(), curReceiverData.getIntentFilter(), RECEIVER_NOT_EXPORTED); // 앱 내부 방송만 받는다 (API 33+ 필수 플래그)
            else this.registerReceiver(curReceiverData.getReceiver(), curReceiverData.getIntentFilter());
        }
    }

    /**
     * Each receiver is unregistered in its own try block, so one that was never registered
     * (IllegalArgumentException) does not stop the rest. The list is kept for the next
     * registerReceivers.
     */
    public final void unregisterReceivers() {
        if (this.receiverDataList != null) {
            Iterator<ReceiverData> itReceiverData = this.receiverDataList.iterator();
            while (itReceiverData.hasNext()) {
                ReceiverData curReceiverData = itReceiverData.next();
                try {
                    this.unregisterReceiver(curReceiverData.getReceiver());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All values are sent as strings; elapsedTime is end minus start, e.g. 1500 and 1200 give
     * "300".
     */
    public final void sendProfilingLog(long startTime, long endTime, String url, boolean isProfilingCompleted) {
        Map<String, String> param = new HashMap<>();
        param.put("startTime", String.valueOf(startTime));
        param.put("endTime", String.valueOf(endTime));
        param.put("elapsedTime", String.valueOf(endTime - startTime));
        param.put("url", url);
        param.put("success", String.valueOf(isProfilingCompleted));

        HNLogMgr hnLogMgr = HNLogMgr.getInstance(getApplicationContext());
        hnLogMgr.sendLog("_DEBUG_", "\ud504\ub85c\ud30c\uc77c\ub9c1_\uc6f9", "B2B_ProfileWeb", param);
    }

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(WebView webView) {
		WebSettings ws = webView.getSettings();
		// Appends app-specific tokens to the platform's default user agent rather than replacing
		// it.
		ws.setUserAgentString(ws.getUserAgentString() + " FensazaAndroid "
				+ Utilities.getAgentString() + " ScriptBridgeNew");
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposes this activity's @JavascriptInterface methods, such as changePassword and
		// existsInstalledApp, to page scripts under the name ScriptBridge.
		webView.addJavascriptInterface(this, "ScriptBridge");
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= 21) {
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		webView.setHorizontalScrollBarEnabled(false); 
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);		
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		if (Build.VERSION.SDK_INT >= 19) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.getSettings().setDomStorageEnabled(true);

		// The image long-click listener is attached only for long-press types 1 and 2.
		if (getCompany().getLongPressType() == 1
				|| getCompany().getLongPressType() == 2) {
			webView.setLongClickable(true);
			webView.setOnLongClickListener(new ImageLongClickListener(this));
		}
		
		FensazaWebChromeClient webChromeClient = new FensazaWebChromeClient() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Any earlier pending callback is answered with null first, which releases the
				// previous file input before the new callback is stored.
				if(fileUploadCallback != null){
					fileUploadCallback.onReceiveValue(null);
					fileUploadCallback = null;
				}
				fileUploadCallback = filePathCallback;

				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				String type = "*/*";
				for(String acceptType : acceptTypes){
					String lowerType = acceptType.toLowerCase();
					if ("video/*".equals(lowerType)) {
						type = lowerType;
					} else if ("image/*".equals(lowerType)) {
						type = lowerType;
					}
				}

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(type);
				// Request code 21 is the one handled by the first case in onActivityResult.
				startActivityForResult(Intent.createChooser(i, "file open"), 21);

				// Returning true tells WebView that the app will invoke filePathCallback later.
				return true;
			}
		};
		webChromeClient.setContextWebView(this, webView);
		webView.setWebChromeClient(webChromeClient);
		
		webView.setWebViewClient(new WebClient(this));
	}

	@JavascriptInterface
	public void changePassword(String n) {
		LoginPreference pref = new LoginPreference(this);
		pref.setPassword(n);

		this.finish();
	}
	
	@JavascriptInterface
	public boolean existsInstalledApp(String packageName) {
		Intent check = this.getPackageManager().getLaunchIntentForPackage(packageName);
		if (check != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean moveUrl(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = "modal://?url=" + url;
		urlAction.CheckUrl(url);

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UrlAction action;

		switch (requestCode) {
			case 21:
				// On success the chosen files are handed to the page. A missing callback means
				// there is nothing to answer, so the result is dropped.
				if(resultCode == RESULT_OK){
					if (fileUploadCallback == null) {
						return;
					}
					// parseResult turns the returned intent into the Uri array that the file input
					// expects.
					fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					fileUploadCallback = null;
				} else {
					// When the user cancels, the callback is answered with null so the page's file
					// input can be used again.
					if(fileUploadCallback != null){
						fileUploadCallback.onReceiveValue(null);
						fileUploadCallback = null;
					}
				}
				break;

			// Reloads only when the child screen reports RESULT_OK.
			case Company.eREQUEST_CODE_FOR_PAGE_REFRESH:
				if (resultCode == Activity.RESULT_OK) {
					webView5.reload();
				}
				break;
			case Company.eREQUEST_CODE_FOR_HOME_RELOAD: {//home 바로가기
				Intent i = new Intent(UserTabWebviewActivity.this, HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("HOME_RELOAD", true);
				startActivity(i);
				finish();

				break;
			}
			// The lecture tab takes priority over the home tab. Either screen gets the URL still
			// encoded as NEXT_URL. With neither tab present, the URL is decoded and loaded here
			// after UrlAction is reset.
			case Company.eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL:
				if (data != null && data.hasExtra("_intent_key_move_to_url_")) {
					String lastRequestUrl = data.getStringExtra("_intent_key_move_to_url_");
					// lms 또는 home 탭이 있으면 새로운 액티비티를 생성하여 이동한다.
					if (super.containsTabId(Company.eTAB_LECTURE) || super.containsTabId(Company.eTAB_HOME)) {
						Intent intent = null;
						if (super.containsTabId(Company.eTAB_LECTURE)) {
							intent = new Intent(this, LectureActivity.class);
						} else if (super.containsTabId(Company.eTAB_HOME)) {
							intent = new Intent(this, HomeActivity.class);
						}
						// CLEAR_TOP brings an existing instance forward and drops the screens
						// above it instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("NEXT_URL", lastRequestUrl);
						startActivity(intent);
					} else {
						try {
							lastRequestUrl = URLDecoder.decode(lastRequestUrl, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						urlAction.resetAction();
						webView5.loadUrl(lastRequestUrl);
					}
				}

				break;
			case Company.eREQUEST_CODE_MODAL:
				// A modal may ask for a specific URL to be loaded here on return.
				if (data != null && data.hasExtra("_intent_key_reload_url_")) {
					String reloadUrl = data.getStringExtra("_intent_key_reload_url_");
					webView5.loadUrl(reloadUrl);
				}
				break;
			case Company.eREQUEST_CODE_FOR_TOUR_REFRESH:
				// Asks the page to run its onReload hook, whatever the result code.
				this.webView5.loadUrl("javascript:if(onReload()){onReload();}");
				Log.d("TEST", "javascript:if(onReload()){onReload();}");
				break;
			case Company.eACTIVITY_RESULT_GALLERY_IMG:
				// "checkData" holds comma-separated local image paths and "path" is the upload
				// sub-URL, e.g. "a.jpg,b.jpg" means two uploads.
				if ((resultCode == RESULT_OK)) {
					showProgress();
                    String subUrl = data.getStringExtra("path");
                    String checkData = data.getStringExtra("checkData");
                    String[] values = checkData.split(",");

					LoginPreference pref = new LoginPreference(this);
					String mCookieValue = pref.getCookie();
					Log.d("Upload", "check data : " + checkData);
					Log.d("Upload", "path : " + subUrl);

                    // The shared API manager gets the default host, the login cookie and this
                    // activity as progress listener, so onProgress drives the progress display.
                    HNApiCallMgr mgr = HNApiCallMgr.getInstance(getApplicationContext());
                    mgr.setHostUrl(getCompany().getDefaultHostUrl(getBaseContext()));
                    mgr.setCookie(mCookieValue);
                    mgr.setProgressListener(this);

					if (!DomainAddress.isRealServer()) {
						Toast.makeText(this, "upload data : " + checkData, Toast.LENGTH_SHORT).show();
					}
					final List<String> list = new ArrayList<>();
					final List<String> failList = new ArrayList<>();
					// Held in an array so the anonymous callbacks can read the count. It counts
					// images skipped locally for being too large.
					final int[] failCount = {0};
					for(int i = 0; i < values.length; i++) {
						// Each image is decoded sampled to 960, rotated to its stored orientation,
						// capped at 960, compressed and written to temp{i}.jpg in the cache
						// directory. Any old file of that name is deleted first.
						Bitmap bitmap = FileUtil.decodeSampledBitmapFromResource(values[i], 960);
						try {
							bitmap = FileUtil.modifyOrientation(bitmap, values[i]);
						} catch (IOException e) {
							e.printStackTrace();
						}
						bitmap = FileUtil.getMaxFixSize960Bitmap(bitmap);
						final File outputDir = getApplicationContext().getCacheDir();
						String temp = "temp" + i + ".jpg";
						File outputFile = new File(outputDir, temp);
						if (outputFile.exists()) {
							outputFile.delete();
						}
						try {
							outputFile.createNewFile();
							FileOutputStream out = new FileOutputStream(outputFile);
							out.write(FileUtil.getResizeBitmapQuality(bitmap, 400));
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A file over 400000 bytes is counted as skipped and is not uploaded; the
						// user sees a size warning.
						if (outputFile.length() > 400000) {
							hideProgress();
							Toast.makeText(getApplicationContext(), R.string.tour_error_big_document_file, Toast.LENGTH_SHORT).show();
							failCount[0]++;
							continue;
						}
						String updata = outputFile.getAbsolutePath();
						// This is the same array as failCount, not a copy, so the callbacks see
						// the skip count as it stands when they run.
						final int[] currentFailCount = failCount;
						mgr.reqFileUploadGallery(subUrl, updata, new HashMap<String, Object>(), new HNCallback() {
							@Override
							public void executeSuccess(HashMap<String, Object> param) {
								hideProgress();
								Log.d("Upload", "success result : " + param.get("result").toString());
								list.add(param.get("result").toString());

								// Completion means successes plus failures equal the images minus
								// those skipped. With 3 images and 1 skipped, the second callback
								// makes 1+1 == 3-1, and only the successful results go to the
								// page.
								if(list.size() + failList.size() == values.length - currentFailCount[0]){
									callUploadCallback(list);
								}
							}

							@Override
							public void executeFail(HashMap<String, Object> param) {
								hideProgress();
								if (!DomainAddress.isRealServer()) {
									Toast.makeText(getBaseContext(), "RESULT : " + param.get("error").toString() + " (" + param.get("responseCode") +")", Toast.LENGTH_SHORT).show();
								}
								Log.d("Upload", "fail result : " + param.get("error").toString());
								failList.add(param.get("error").toString());

								// Failures count toward completion too, so the page is still
								// called back with whatever uploads succeeded.
								if(list.size() + failList.size() == values.length - currentFailCount[0]){
									callUploadCallback(list);
								}
							}
						});
					}
				}
				break;
			case Company.eACTIVITY_RESULT_FILE:
				if ((resultCode == RESULT_OK)) {
					// The picked file's Uri is handed to UrlAction, which performs the upload.
					urlAction.uploadFIleSelect(data.getData());
				}
				break;
			default:
				// Any request code not handled above belongs to UrlAction.
				action = urlAction;
				action.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the first child WebView tagged "IS_POPUP" and stops there; only with
		// no such popup does default back handling run.
		int childViewsCount = this.webView5.getChildCount();
		if (childViewsCount > 0) {
			for (int i = 0 ; i < childViewsCount ; i++) {
				View tempView = webView5.getChildAt(i);
				if (tempView instanceof WebView && tempView.getTag() != null) {
					if ( tempView.getTag().toString().equals("IS_POPUP") ) {
						webView5.removeView( tempView );
						return;
					}
				}
			}
		}

		super.onBackPressed();
	}

	/**
	 * Steps back in the WebView history when possible and never leaves the activity.
	 */
	public void onBackPressedWithoutBack() {
		if (webView5.canGoBack()) {
			webView5.goBack();
		}
	}

	@Override
	public void onChangeNetworkOffline() {
		// Opens the offline screen unless it is already the current activity. REORDER_TO_FRONT
		// brings forward an existing instance instead of making a new one.
		if (BaseActivity.currentActivity.getClass() != OfflineActivity.class) {
			Intent intent = new Intent(BaseActivity.currentActivity, OfflineActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	public void onChangeNetworkOnline() {

		// Reloads the login page in the shared login fragment WebView, if one exists, before the
		// base handling.
		if(LoginHtmlFragment.webView != null){
			LoginHtmlFragment.webView.loadUrl(getCompany().getHtmlLoginPath(this));
		}

		super.onChangeNetworkOnline();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usertabwebview_activity);

		LoginPreference pref = new LoginPreference(this);

		// A saved background color is applied to the title bar only for package names containing
		// either string; otherwise the default colors are used.
		if((this.getPackageName().contains("Mstandard") || this.getPackageName().contains("Bestedu")) && !pref.getBgColor().equals("")) {
			Utilities.changeTitlebarColor( this, R.id.mainHeader, R.id.header_text_color, Color.parseColor(pref.getBgColor()) );
		} else {
			Utilities.changeTitlebarColor( this, R.id.mainHeader, R.id.header_text_color );
		}

		getCompany().CreateViewModel(this);

		this.headerLayout = (FrameLayout) this.findViewById(R.id.mainHeader);
		this.headerPrivLayout = (LinearLayout) this.findViewById(R.id.mainHeaderPriv);
		this.headerTitleView = (TextView) this.findViewById(R.id.header_text_color);
		// Views must be looked up before InitWebView and urlAction.Init below, which both use
		// webView5.
		this.webView5 = (WebView) this.findViewById(R.id.mainWebView);
		this.tabMenuLayout = (LinearLayout) this.findViewById(R.id.mainTabMenu);
		this.urlAction = getCompany().getUrlAction();
		// Only the constructor's effect is needed; the instance is not kept.
		new SQLiteManager(this);

		// Reset here so onResume does not finish this new screen straight away.
		getCompany().IsCloseAllModal = false;
		Bundle bundle = this.getIntent().getExtras();
		this.tabNumber = Integer.parseInt(this.getBundleValue(bundle, "TAB_NUMBER", "0"));
		try {
			this.initialUrl = URLDecoder.decode(this.getBundleValue(bundle, "LOAD_URL", ""), "UTF-8");
			// On a non-real server, known production and HTTPS hosts in the start URL are
			// rewritten to the test host over plain HTTP.
			if (!DomainAddress.isRealServer()) {
				this.initialUrl = this.initialUrl.replace("https://test.ssl.portal.example", "http://test.ssl.portal.example");
				this.initialUrl = this.initialUrl.replace("https://ssl.portal.example", "http://test.ssl.portal.example");
				this.initialUrl = this.initialUrl.replace("http://ssl.portal.example", "http://test.ssl.portal.example");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.nextUrl = this.getBundleValue(bundle, "NEXT_URL", "");
		this.requestMethod = this.getBundleValue(bundle, "METHOD", "get");

		InitWebView(webView5);
		// Orientation comes from the SCREEN_ORIENTATION extra and defaults to
		// SCREEN_ORIENTATION_USER.
		setRequestedOrientation(Integer.parseInt(this.getBundleValue(bundle, "SCREEN_ORIENTATION", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_USER))));

		urlAction.Init(this, webView5);
		urlAction.setTabId(this.tabNumber);
		if (!"".equals(this.nextUrl)) {
			// 초기로딩화면이 출력되기 전에 백그라운드에 mainWebView를 출력하게 하도록 한다
			webView5.setVisibility(View.INVISIBLE);
		}
		if ("Y".equals(this.getBundleValue(bundle, "SHOW_HEADER", "N"))) {
			showTitleBar(this.getBundleValue(bundle, "HEADER_TITLE", ""));
		}
		if ("Y".equals(this.getBundleValue(bundle, "SHOW_TAB", "N"))) {
			this.showTabBar();
		}
		// Tapping the back area of the header finishes the screen with RESULT_OK for a caller
		// waiting on a result.
		this.headerPrivLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		super.setWebView(webView5);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFirstResume() {
		String url = this.initialUrl;

		if ("".equals(url)) {
            url = getCompany().getUrl(this, getCompany().getTabUrlType(tabNumber));
		}
		if ("".equals(url)) {
			return;
		}
		setLoadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when there is none does the base key handling
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView5 != null && this.webView5.canGoBack()) {
				webView5.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onPause() {
        super.onPause();

        // Paired with registerReceivers in onResume, so receivers are live only while this screen
        // is in the foreground.
        unregisterReceivers();

        if (this.requestTimeMap != null) {
            this.requestTimeMap.clear();
            this.requestTimeMap = null;
        }
    }

    @Override
	public void onProgress(long offset, int percentage) {
		this.inProgress(percentage);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-real server shows a banner with the server domain type's name and its pre-host.
		if (!DomainAddress.isRealServer()) {
			TextView textView = (TextView) this.findViewById(R.id.text_server_host);
			textView.setVisibility(View.VISIBLE);

			DomainAddress.getUrlMLC(this);
			ConfigPreference params = new ConfigPreference(this);
			ServerDomainType serverDomain = params.getServerDomainType();

			textView.setText(serverDomain.name() + "  " + serverDomain.getPreHost());
		} else {
			this.findViewById(R.id.text_server_host).setVisibility(View.GONE);
		}

		ConfigPreference params = new ConfigPreference(this);
		// When a modal requested closing everything, the screen finishes at once and neither
		// receivers nor profiling are set up.
		if (getCompany().IsCloseAllModal) {
			this.finish();
		} else {
            // 프로파일링 설정값 조회
            if (params.isNeedProfile()) {
                if (this.requestTimeMap != null) {
                    this.requestTimeMap.clear();
                } else {
                    this.requestTimeMap = new HashMap<>();
                }
            } else {
                this.requestTimeMap = null;
            }

            registerReceivers();
        }
	}

	public void setLoadUrl(String url) {
		if ("post".equalsIgnoreCase(this.requestMethod)) {
			Uri uri = Uri.parse(url);
			String query = uri.getEncodedQuery();
			String postUrl = query == null ? url : String.valueOf(uri).replace("?" + query, "");
			try {
				this.webView5.postUrl(postUrl, (query == null ? "" : query).getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				this.webView5.loadUrl(url);
			}
		} else {
			this.webView5.loadUrl(url);
		}
	}

	/***
	 * 웹뷰 이벤트 전달을 위한 리스너를 선언한다
	 */
	public void setWebViewEventListener(IWebViewEventListener listener) {
		this.webViewEventListener = listener;
	}

	/**
	 * Builds the tab controls under the top bar, selects the current tab and shows the menu.
	 */
	public void showTabBar() {
		View topBar = this.findViewById(R.id.mainTabTopbar);
		this.CreateTabControl(this.tabMenuLayout, topBar);

		this.setSelectTab(this.tabNumber);
		this.tabMenuLayout.setVisibility(View.VISIBLE);
	}

	public void showTitleBar(String title) {
		this.headerLayout.setVisibility(View.VISIBLE);
		// An empty title falls back to the tab's view model title, or "" if there is none.
		if ("".equals(title)) {
			ViewModel vm = getCompany().getViewModel(tabNumber);
			title = vm == null ? "" : vm.Title;
		}

		try {
			// The title is URL-decoded, so "My%20Page" and "My+Page" both display as "My Page"; if
			// decoding fails, the raw text is shown.
			headerTitleView.setText(URLDecoder.decode(title, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			headerTitleView.setText(title);
		}
	}

	public void showTabBar(int tabNumber) {
		// The argument is adopted only when no positive tab number was given by the intent;
		// UrlAction is updated to the same tab.
		if (this.tabNumber <= 0) {
			this.tabNumber = tabNumber;
			urlAction.setTabId(tabNumber);
		}
		View topBar = this.findViewById(R.id.mainTabTopbar);
		this.CreateTabControl(this.tabMenuLayout, topBar);

		this.setSelectTab(this.tabNumber);
		this.tabMenuLayout.setVisibility(View.VISIBLE);
	}

	// WebClient 와 리스너들이 사용하는 접근자
	public static Map<String, Long> getRequestTimeMap(UserTabWebviewActivity a) { return a.requestTimeMap; }
	/**
	 * Forwards to sendProfilingLog for callers outside this activity.
	 */
	public static void reportProfiling(UserTabWebviewActivity a, long start, long end, String url, boolean ok) { a.sendProfilingLog(start, end, url, ok); }
	public static IWebViewEventListener getWebViewEventListener(UserTabWebviewActivity a) { return a.webViewEventListener; }
	public static UrlAction getUrlAction(UserTabWebviewActivity a) { return a.urlAction; }
	public static String getNextUrl(UserTabWebviewActivity a) { return a.nextUrl; }
	public static void setNextUrl(UserTabWebviewActivity a, String url) { a.nextUrl = url; }
	public static WebView getWebView(UserTabWebviewActivity a) { return a.webView5; }
	/**
	 * Both permission checks use the same base-class test on the given permissions.
	 */
	public static boolean hasDownloadPermissionForPdf(UserTabWebviewActivity a, String[] permissions) { return a.isPermissionGrantedAlready(permissions); }
	public static boolean hasDownloadPermissionForImage(UserTabWebviewActivity a, String[] permissions) { return a.isPermissionGrantedAlready(permissions); }
	/**
	 * The second argument becomes the filename suffix in downloadFile when the URL's last segment
	 * has no dot.
	 */
	public static void startDownload(UserTabWebviewActivity a, String url, String ext) { a.downloadFile(url, ext); }
}
