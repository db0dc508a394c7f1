/*
 * Answers page requests for app and user data. Each request becomes a UtilJob, and its run()
 * handles only the "getUserId" command, putting the logged-in user's id into the response JSON.
 * Any other command is reported as a failure with an empty response. getVersionName reads the
 * installed package's version name and is not called by the job.
 */
package kr.co.CysaZo.hybridBridge.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 필요한 서비스 데이터, 디바이스 데이터를 제공하는 유틸 메소드 호출 및 js 에서 함수 호출 방법<br>
 * 
 */
public class UtilManager extends BaseManager {

	public UtilManager(Context context, WebView webView) {
		super(context, webView);
	}

	@Override
	public void addJob(JSONObject json) {
		super.addJob(new UtilJob(json));
	}
	
	/**
	 * An empty stored id throws, so the job reports failure and attaches the exception to the
	 * bundle.
	 */
	public String getUserId() throws Exception{
		LoginPreference pref = new LoginPreference(getContext());
		String id = pref.getUserId();
		if(id.equals("")){
			throw new Exception("로그인 되어있지 않습니다.");
		}
		return id;
	}
	
	public String getVersionName() {
		try {
			// Flags 0 request no extra package details, and any lookup failure yields "".
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public class UtilJob implements Runnable {

		public JSONObject request;
		public String callbackName;
		
		public UtilJob(JSONObject request) {
			this.request = request;
		}
		
		@Override
		public void run() {
			Log.d("UtilRunnable", "json : " + request);
			int success = 0;// 1 (success) / 0 (fail)
			JSONObject response = new JSONObject();
			Exception error = null;

			try {
				String command = request.getString("command");
				// Unknown commands leave success 0 and response {}, and attach no exception.
				if (command.equals("getUserId")){
					// The command name is the response key, giving {"getUserId":"<id>"}.
					response.put(command, getUserId());
					success = 1;
				}
			} catch (JSONException e) {
				error = e;
				e.printStackTrace();
			} catch (Exception e) {
				error = e;
				e.printStackTrace();
			}

			Message callback = new Message();
			// Only a handled command sets success to 1, so what is 1 only for a returned user id.
			callback.what =  success == 0 ? -1 : 1;
			Bundle b = new Bundle();
			b.putString("key_json_request", request.toString());
			b.putString("key_response", response.toString());
			if(error != null){
				b.putSerializable("key_error_exception", error);
			}
			callback.setData(b);
			Log.d("UtilRunnable", "callback : " + callback);
			Log.d("UtilRunnable", "END JOB : " + callbackName);
			UtilManager.this.sendMessage(callback);
		}
	}
}
