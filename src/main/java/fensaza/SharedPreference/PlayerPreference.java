package fensaza.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import kr.co.CysaZo.SharedPreference.BasePreference;

/**
 * 플레이어 / 실험실 설정
 */
public class PlayerPreference extends BasePreference {
	private static final String KEY_USE_FLOATING_PLAYER = "use_floating_player";
	private static final String KEY_LAST_PLAYER = "last_player";			// full_player / floating_player
	private static final String KEY_FLOATING_PLAYER_WIDTH_RATE = "floating_player_width_rate";
	private static final String KEY_PLAYRATE = "playrate";
	private static final String KEY_NEW_PLAYER_SETTING = "new_player_setting";
	private static final String KEY_NEW_PLAYER_REQ_ABOUT_PIP = "new_player_req_about_pip";
	private static final String KEY_SHOW_ALERT_ENSURE_MOVIE = "show_alert_ensure_movie";
	private static final String KEY_SHOW_SPEED_BUTTON = "show_speed_button";
	private static final String KEY_NOTUSE_SYNC_WHEN_MODULE = "notuse_sync_when_module";
	private static final String KEY_USE_STUDY_ANALYTICS = "use_study_analytics";
	private static final String KEY_USE_NEW_MICROLEARNING_PLAYER = "use_new_microlearning_player";
	private static final String KEY_USE_REALTIME_COMPLETION = "use_realtime_completion";
	private static final String KEY_USE_QUICK_STUDY = "use_quick_study";
	private static final String KEY_USE_IMAGE_EDITOR = "use_image_editor";
	private static final String KEY_USE_INTERNAL_VIDEO_EDITOR = "use_internal_video_editor";
	private static final String KEY_SHOW_POPUP_USE_MOBILEDATA = "show_popup_use_mobiledata";

	public PlayerPreference(Context context) {
		super(context);
	}

	@Override
	public String getPreferenceName() {
		return "Player";
	}

	public boolean isUseFloatingPlayer() {
		return pref.getBoolean(KEY_USE_FLOATING_PLAYER, false);
	}

	public String getLastPlayer() {
		return pref.getString(KEY_LAST_PLAYER, "full_player");
	}

	public void setLastPlayer(String lastPlayer) {
		Editor editor = pref.edit();
		editor.putString(KEY_LAST_PLAYER, lastPlayer);
		editor.commit();
	}

	// 플로팅 플레이어 가로 크기 (화면 가로 대비 비율)
	public float getFloatingPlayerWidthRate() {
		return pref.getFloat(KEY_FLOATING_PLAYER_WIDTH_RATE, 0.6f);
	}

	public float getPlayrate() {
		return pref.getFloat(KEY_PLAYRATE, 1.0f);
	}

	public void setPlayrate(float playrate) {
		Editor editor = pref.edit();
		editor.putFloat(KEY_PLAYRATE, playrate);
		editor.commit();
	}

	// PlayerSettingData (json)
	public String getNewPlayerSetting() {
		return pref.getString(KEY_NEW_PLAYER_SETTING, "{}");
	}

	public String getNewPlayerReqAboutPip() {
		return pref.getString(KEY_NEW_PLAYER_REQ_ABOUT_PIP, "");
	}

	public void setNewPlayerReqAboutPip(String json) {
		Editor editor = pref.edit();
		editor.putString(KEY_NEW_PLAYER_REQ_ABOUT_PIP, json);
		editor.commit();
	}

	public boolean isShowAlertEnsureMovie() {
		return pref.getBoolean(KEY_SHOW_ALERT_ENSURE_MOVIE, false);
	}

	public boolean isShowSpeedButton() {
		return pref.getBoolean(KEY_SHOW_SPEED_BUTTON, true);
	}

	public boolean isNotuseSyncWhenModule() {
		return pref.getBoolean(KEY_NOTUSE_SYNC_WHEN_MODULE, false);
	}

	public boolean isUseStudyAnalytics() {
		return pref.getBoolean(KEY_USE_STUDY_ANALYTICS, false);
	}

	public void setUseStudyAnalytics(boolean use) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_USE_STUDY_ANALYTICS, use);
		editor.commit();
	}

	public boolean isUseNewMicrolearningPlayer() {
		return pref.getBoolean(KEY_USE_NEW_MICROLEARNING_PLAYER, true);
	}

	public boolean isUseRealtimeCompletion() {
		return pref.getBoolean(KEY_USE_REALTIME_COMPLETION, false);
	}

	public boolean isUseQuickStudy() {
		return pref.getBoolean(KEY_USE_QUICK_STUDY, false);
	}

	public void setUseQuickStudy(boolean use) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_USE_QUICK_STUDY, use);
		editor.commit();
	}

	public boolean isUseImageEditor() {
		return pref.getBoolean(KEY_USE_IMAGE_EDITOR, false);
	}

	public void setUseImageEditor(boolean use) {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_USE_IMAGE_EDITOR, use);
		editor.commit();
	}

	public boolean isUseInternalVideoEditor() {
		return pref.getBoolean(KEY_USE_INTERNAL_VIDEO_EDITOR, false);
	}

	// 모바일 데이터 사용 안내 팝업을 이미 보여줬는지
	public boolean isShowPopupUseMobiledata() {
		return pref.getBoolean(KEY_SHOW_POPUP_USE_MOBILEDATA, false);
	}

	public void setShowPopupUseMobiledata() {
		Editor editor = pref.edit();
		editor.putBoolean(KEY_SHOW_POPUP_USE_MOBILEDATA, true);
		editor.commit();
	}
}
