/*
 * Reads or writes string values in the "hybrid" shared preferences for the web page. Each request
 * becomes a PreferenceJob. Its run() takes "command" plus the "key" and optional "value" from
 * "param". "set" (any case) stores the value, and any other command reads it. The response JSON
 * carries success, key and value and is posted through sendMessage.
 */
package kr.co.CysaZo.hybridBridge.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import kr.co.CysaZo.SharedPreference.BasePreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores and reads user values in the "hybrid" preference
 *
 */
public class UserValueManager extends BaseManager {

	public UserValueManager(Context context, WebView webView) {
		super(context, webView);
	}

	@Override
	public void addJob(JSONObject json) {
		super.addJob(new PreferenceJob(json));
	}
	
	public class PreferenceJob implements Runnable {
		public JSONObject request;
		public String callbackName;

		public PreferenceJob(JSONObject request){
			this.request = request;
		}
		@Override
		public void run() {
			int success = 0;
			JSONObject response = new JSONObject();
			
			Exception error = null;

			try {
				callbackName = request.getString("successCallbackName");
				Log.d("PreferenceRunnable", "START JOB : " + callbackName);
				Log.d("PreferenceRunnable", "job : " + request.toString());
				
				String command = request.getString("command");
				JSONObject param = request.getJSONObject("param");
				
				String key = param.getString("key");
				// A set without "value" stores the empty string.
				String value = param.has("value") ? param.getString("value") : "";
				if("set".equalsIgnoreCase(command)){
					success = new HybridPreference(getContext()).putValue(key, value) ? 1 : 0;
				} else {
					// getValue returns "" for a missing key, so an absent key and a stored empty
					// string look the same.
					value = new HybridPreference(getContext()).getValue(key);
					success = 1;
				}
				
				// If an exception is thrown earlier, these puts are skipped, the response stays {}
				// and what is -1 unless a set had already succeeded.
				response.put("success", success == 1 ? "true" : "false");
				response.put("key", key);
				response.put("value", value);
				
			} catch (JSONException e) {
				error = e;
				e.printStackTrace();
			} catch (Exception e) {
				error = e;
				e.printStackTrace();
			}

			Message callback = new Message();
			callback.what = success == 1 ? 1 : -1;
			Bundle b = new Bundle();
			b.putString("key_json_request", request.toString());
			b.putString("key_response", response.toString());
			if(error != null){
				b.putSerializable("key_error_exception", error);
			}
			callback.setData(b);
			Log.d("PreferenceRunnable", "callback : " + callback);
			Log.d("PreferenceRunnable", "END JOB : " + callbackName);
			
			UserValueManager.this.sendMessage(callback);
		}
	}

	/**
	 * Supplies "hybrid" as its preference name and reads and writes strings through the inherited
	 * pref field.
	 */
	public class HybridPreference extends BasePreference {
		
		public HybridPreference(Context context) {
			super(context);
		}
		
		@Override
		public String getPreferenceName() {
			return "hybrid";
		}
		
		public String getValue(String key){
			return pref.getString(key, "");
		}
		
		public boolean putValue(String key, String value){
			SharedPreferences.Editor e = pref.edit();
			e.putString(key, value);
			// commit() writes right away and returns whether the write succeeded, which becomes
			// the job's success flag for "set".
			return e.commit();
		}
	}
}
