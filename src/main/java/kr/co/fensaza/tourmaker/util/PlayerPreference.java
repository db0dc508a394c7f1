package kr.co.fensaza.tourmaker.util;

import android.content.Context;

/**
 * 앱의 플레이어/실험실 설정(fensaza.SharedPreference.PlayerPreference)을 TourMaker 에서 읽는다.
 * 같은 저장소를 쓰도록 앱의 클래스에 위임한다.
 */
public class PlayerPreference {
    public fensaza.SharedPreference.PlayerPreference playerPreference;

    public PlayerPreference(Context context) {
        playerPreference = new fensaza.SharedPreference.PlayerPreference(context);
    }

    /** 실험실: 이미지 편집기 사용 여부 */
    public boolean isUseImageEditor() {
        return playerPreference.isUseImageEditor();
    }

    /** 내장 동영상 편집기 사용 여부 (같은 저장소의 "use_internal_video_editor") */
    public boolean isUseInternalVideoEditor() {
        return playerPreference.pref.getBoolean("use_internal_video_editor", false);
    }
}
