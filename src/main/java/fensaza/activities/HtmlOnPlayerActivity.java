package fensaza.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.player.enums.FrameContentType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HtmlOnPlayerActivity extends FragmentActivity {

	public static final String
            KEY_ACTION = "intent_key_action",
            KEY_TYPE = "intent_key_type",
            KEY_URL = "intent_key_url",
            KEY_COURSE_CODE = "intent_key_course_cd",
            KEY_TAKE_COURSE_SEQ = "intent_key_take_course_seq",
            KEY_CHAPTER_NO = "intent_key_chapter_no",
            KEY_FRAME_NO = "intent_key_frame_no",
            KEY_FRAME_BASE_URL = "intent_key_base_url";
	
	public static final String
            ACTION_MOVE = "action_move_frame",
            ACTION_CLOSE_MOVIE = "action_close_movie",
            TYPE_FRAME_NOMOVIE = "type_frame_html",
            TYPE_PAUSE_MOVIE = "type_pause_movie",
            TYPE_PROMISE_SUBMIT = "type_promise_submit";
	
	public String url, baseUrl;
	public View progressView;
	public String type;

	public final StudyIndexModel getStudyIndexModel(String courseCd, String takeCourseSeq, String chapterNo, String frameNo) {
		SQLiteManager sQLiteManager = new SQLiteManager(this);
		return sQLiteManager.GetDownStudyIndexData(Integer.valueOf(takeCourseSeq), chapterNo, Integer.valueOf(frameNo));
	}

	public WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressView.setVisibility(View.INVISIBLE);
		};
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressView.setVisibility(View.VISIBLE);
		};

		@TargetApi(23)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			Map<String, String> keyValues = new HashMap<String, String>();
			keyValues.put("activity", "HtmlOnPlayerActivity");
			keyValues.put("url", request.getUrl().toString());
			keyValues.put("errorCode", String.valueOf(error.getErrorCode()));
			keyValues.put("description", String.valueOf(error.getDescription()));

			LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", keyValues);
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			if(handleUrl(view, url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(handleUrl(view, url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Map<String, String> keyValues = new HashMap<String, String>();
			keyValues.put("activity", "HtmlOnPlayerActivity");
			keyValues.put("url", failingUrl);
			keyValues.put("errorCode", String.valueOf(errorCode));
			keyValues.put("description", description);

			LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", keyValues);
		}
	};
	public View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	public final void loadContent(String url) {

		if (!TextUtils.isEmpty(url)) {
			WebView webView;

			webView = (WebView) findViewById(R.id.webview_html);

			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			settings.setUserAgentString(settings.getUserAgentString() + " FensazaAndroid " + Utilities.getAgentString());
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(webViewClient);
			webView.loadUrl(url);

		} else {
			if (TYPE_PAUSE_MOVIE.equals(type)) {
				Toast.makeText(this, "퀴즈 정보가 없습니다.", Toast.LENGTH_SHORT).show();
			} else if (TYPE_PROMISE_SUBMIT.equals(type)) {
				Toast.makeText(this, "서약서 정보가 없습니다.", Toast.LENGTH_SHORT).show();
			}
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	public final boolean handleUrl(WebView webView, String url) {

		// 예외 URL 처리
		if (!url.startsWith("http") && !url.startsWith("app://")) {
			Map<String, String> keyValues = new HashMap<String, String>();
			keyValues.put("activity", "HtmlOnPlayerActivity");
			keyValues.put("scheme", url.substring(0, url.indexOf("://") + 3));
			keyValues.put("url", url);
			LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "스킴_기능호출", "B2B_Schemes", keyValues);
		}

		if (url.contains("finish://") || url.contains("close://")) {

			if (TYPE_PAUSE_MOVIE.equals(type)) {
				setResult(Activity.RESULT_OK);
			} else if (TYPE_PROMISE_SUBMIT.equals(type)) {
				setResult(Activity.RESULT_OK);
			} else {
				Intent intent = new Intent();
				intent.putExtra(KEY_ACTION, ACTION_CLOSE_MOVIE);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			return true;
		}
		if (url.startsWith("prevframe://") || url.startsWith("nextframe://")) {

			url = url.replace("prevframe://", "");
			url = url.replace("nextframe://", "");
			String[] params = url.split("&");
			String courseCd = "", takeCourseSeq = "", chapterNo = "", frameNo = "";
			for (String param : params) {
				if (param.contains("courseCd")) {
					courseCd = param.replace("courseCd=", "");
				} else if (param.contains("takeCourseSeq")) {
					takeCourseSeq = param.replace("takeCourseSeq=", "");
				} else if (param.contains("chapterNo")) {
					chapterNo = param.replace("chapterNo=", "");
				} else if (param.contains("frameNo")) {
					frameNo = param.replace("frameNo=", "");
				}
			}
			StudyIndexModel studyIndexModel = getStudyIndexModel(courseCd, takeCourseSeq, chapterNo, frameNo);

			FrameContentType frameContentType = FrameContentType.parse(studyIndexModel.frame_content_type);
			// ETC 프레임은 현재 웹뷰에서 바로 로드한다.
			if(frameContentType == FrameContentType.ETC) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String studyStartFrameDay = df.format(Calendar.getInstance().getTime());
				try {
					studyStartFrameDay = URLEncoder.encode(studyStartFrameDay, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webView.loadUrl(baseUrl + "&frameNo=" + frameNo + "&frameType=" + studyIndexModel.frame_type + "&studyStartFrameDay=" + studyStartFrameDay);
				return true;
			}
			
			
			Intent intent = new Intent();
			intent.putExtra(KEY_ACTION, ACTION_MOVE);
			intent.putExtra(KEY_COURSE_CODE, courseCd);
			intent.putExtra(KEY_TAKE_COURSE_SEQ, takeCourseSeq);
			intent.putExtra(KEY_CHAPTER_NO, chapterNo);
			intent.putExtra(KEY_FRAME_NO, frameNo);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {

		if (TYPE_PAUSE_MOVIE.equals(type)) {
			setResult(Activity.RESULT_OK);
		} else if (TYPE_PROMISE_SUBMIT.equals(type)) {
			return;
		} else {
			Intent intent = new Intent();
			intent.putExtra(KEY_ACTION, ACTION_CLOSE_MOVIE);
			setResult(Activity.RESULT_OK, intent);
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_quiz);

		url	= getIntent().getStringExtra(KEY_URL);
		if(!DomainAddress.isRealServer()) {
			Log.d("TEST", "html o player url : " + url);
		}
		baseUrl = getIntent().getStringExtra(KEY_FRAME_BASE_URL);
		type = getIntent().getStringExtra(KEY_TYPE);
		
		// set buttons
		if (TYPE_PAUSE_MOVIE.equals(type)) {
			findViewById(R.id.button_close).setVisibility(View.VISIBLE);
			findViewById(R.id.button_close).setOnClickListener(closeListener);
		}

		progressView = findViewById(R.id.progress_view);
	}
	@Override
	public void onResume() {
		super.onResume();
		// 다른 화면에 다녀오면 진행 중인 페이지를 그대로 둔다
		if (((WebView) findViewById(R.id.webview_html)).getUrl() == null) {
			loadContent(url);
		}
	}
	
}
