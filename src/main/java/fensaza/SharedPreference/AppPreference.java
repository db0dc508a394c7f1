package fensaza.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import fensaza.data.enumdata.StorageType;
import kr.co.CysaZo.SharedPreference.BasePreference;

/**
 * 앱 설정 (설정 화면)
 */
public class AppPreference extends BasePreference {
	private static final String KEY_STORAGE_TYPE = "storage_type";
	private static final String KEY_ALLOW_PLAY_MOVIE = "allow_play_movie";	// 3G/LTE 동영상 재생 허용
	private static final String KEY_ALLOW_PUSH = "allow_push";
	private static final String KEY_SHOW_DATA_POPUP = "show_data_popup";	// 3G/LTE 데이터 사용 알림

	public AppPreference(Context context) {
		super(context);
	}

	@Override
	public String getPreferenceName() {
		return "App";
	}

	public StorageType getStorageType() {
		return StorageType.valueOf(pref.getInt(KEY_STORAGE_TYPE, StorageType.INTERNAL.getType()));
	}

	public void setStorageType(StorageType type) {
		Editor editor = pref.edit();
		editor.putInt(KEY_STORAGE_TYPE, type.getType());
		editor.commit();
	}

	public boolean isAllowPlayMovie() {
		return pref.getBoolean(KEY_ALLOW_PLAY_MOVIE, false);
	}

	public void setAllowPlayMovie(boolean allow) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_ALLOW_PLAY_MOVIE, allow);
		editor.commit();
	}

	public boolean isAllowPush() {
		return pref.getBoolean(KEY_ALLOW_PUSH, true);
	}

	public void setAllowPush(boolean allow) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_ALLOW_PUSH, allow);
		editor.commit();
	}

	public boolean isShowDataAlarmPopup() {
		return pref.getBoolean(KEY_SHOW_DATA_POPUP, true);
	}

	public void setShowDataPopup(boolean show) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_SHOW_DATA_POPUP, show);
		editor.commit();
	}
}
