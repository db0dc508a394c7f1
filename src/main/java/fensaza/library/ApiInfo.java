package fensaza.library;

import android.util.Log;

/**
 * API 호출 설명 (로그용 라벨)
 */
public class ApiInfo {
	public static final String TAG = "ApiInfo";
	public String description;

	public ApiInfo(String description) {
		this.description = description;
		Log.d(TAG, description);
	}

	@Override
	public String toString() {
		return description;
	}
}
