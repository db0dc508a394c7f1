package kr.co.CysaZo.hybridBridge.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.hybridBridge.util.LocalCall;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Response;

/**
 * localcall type "conn" : 페이지가 요청한 서버 호출 (command : URL, param : 파라미터, method : GET/POST)<br>
 * 로그인 쿠키(LocalCall)로 호출하고 응답을 js 콜백으로 돌려준다.
 */
public class ConnectionManager extends BaseManager {

	private final List<Call> m_Calls = new ArrayList<>();

	public ConnectionManager(Context context, WebView webView) {
		super(context, webView);
	}

	@Override
	public void addJob(final JSONObject json) {
		Map<String, String> params = new HashMap<>();
		JSONObject param = json.optJSONObject("param");
		if (param != null) {
			Iterator<String> keys = param.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, param.optString(key));
			}
		}
		boolean get = "GET".equalsIgnoreCase(json.optString("method"));
		String url = json.optString("command");
		// CallTask 는 GET 파라미터를 URL 뒤에 그대로 붙이므로 구분자를 먼저 붙여 둔다.
		if (get && !params.isEmpty()) url += url.contains("?") ? "&" : "?";
		LocalCall call = new LocalCall(url);
		call.setMethod(get ? "GET" : "POST");
		call.setRequestType(Call.REQUESTTYPE_WWWFORM);
		call.setParamMap(params);
		synchronized (m_Calls) {
			m_Calls.add(call);
		}
		boolean started = call.call(new kr.co.fensaza.network.Callback() {
			@Override
			public void onResponse(Call c, int code, Response response) {
				synchronized (m_Calls) {
					m_Calls.remove(c);
				}
				sendResult(json, response != null && response.isSuccess(), response == null ? "" : response.toString());
			}
		});
		if (!started) sendResult(json, false, "");
	}

	private void sendResult(JSONObject request, boolean success, String response) {
		Message callback = new Message();
		callback.what = success ? 1 : -1;
		Bundle b = new Bundle();
		b.putString("key_json_request", request.toString());
		b.putString("key_response", response);
		callback.setData(b);
		sendMessage(callback);
	}

	/** 새 페이지가 시작되면 남은 호출을 취소한다. */
	public void reset() {
		synchronized (m_Calls) {
			for (Call call : m_Calls) call.cancel();
			m_Calls.clear();
		}
	}
}
