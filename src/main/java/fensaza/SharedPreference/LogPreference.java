package fensaza.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.SharedPreference.BasePreference;

/**
 * 모든 로그에 붙는 기본 로그 값 저장
 */
public class LogPreference extends BasePreference {

	public LogPreference(Context context) {
		super(context);
	}

	@Override
	public String getPreferenceName() {
		return "BasicLogData";
	}

	public void putBasicLogData(String key, String value) {
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public Map<String, String> getBasicLogData() {
		Map<String, String> data = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
			data.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return data;
	}
}
