package kr.co.CysaZo.hybridBridge.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * localcall:// 작업의 공통 처리<br>
 * 작업은 백그라운드 스레드에서 실행되고, 결과(Message)는 메인 스레드에서 js 콜백으로 전달된다.<br>
 * what : 1 성공 / -1 실패, data : key_json_request, key_response, key_error_exception
 */
public abstract class BaseManager extends Handler {

	public interface JobListener {
		void onEndJob(String jobCode);
	}

	private final Context m_Context;
	private final WebView m_WebView;
	private JobListener m_JobListener;
	protected ExecutorService m_Executor = Executors.newSingleThreadExecutor();

	public BaseManager(Context context, WebView webView) {
		super(Looper.getMainLooper());
		m_Context = context;
		m_WebView = webView;
	}

	public Context getContext() {
		return m_Context;
	}

	public void setJobListener(JobListener listener) {
		m_JobListener = listener;
	}

	public abstract void addJob(JSONObject json);

	public void addJob(Runnable job) {
		m_Executor.execute(job);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		String jobCode = "";
		try {
			JSONObject request = new JSONObject(b.getString("key_json_request", "{}"));
			jobCode = request.optString("type");
			// 실패시 errorCallbackName 이 있으면 그쪽으로, 없으면 successCallbackName 으로 전달
			String callbackName = request.optString(msg.what == 1 ? "successCallbackName" : "errorCallbackName");
			if (TextUtils.isEmpty(callbackName)) callbackName = request.optString("successCallbackName");
			String response = b.getString("key_response", "");
			if (!TextUtils.isEmpty(callbackName) && m_WebView != null) {
				String arg = response.startsWith("{") || response.startsWith("[") ? response : JSONObject.quote(response);
				m_WebView.loadUrl("javascript:" + callbackName + "(" + arg + ");");
			}
		} catch (Exception e) {
			Log.e("BaseManager", "callback error", e);
		}
		if (m_JobListener != null) m_JobListener.onEndJob(jobCode);
	}
}
