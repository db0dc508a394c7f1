/*
 * Starts CourseSettingActivity for ADD_PROCESS_SETTING_RESULT with the process data. It also sends
 * either a caller-supplied Bundle or the source setting info and component list, depending on
 * which constructor built it.
 */
package kr.co.fensaza.tourmaker.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import kr.co.fensaza.tourmaker.activity.CourseSettingActivity;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSettingInfoData;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class FloatingEditSettingListener extends CommonOnClickListener {
	public FloatingEditSettingListener(TourProcessData processData, TourSettingInfoData settingInfo,
			ArrayList<TourComponentData> componentList) {
		this.processData = processData;
		this.settingInfo = settingInfo;
		this.componentList = componentList;
	}

	public FloatingEditSettingListener(TourProcessData processData, Bundle extras) {
		this.processData = processData;
		this.extras = extras;
	}

	@Override
	public void click(View v) {
		// 과정설정 화면으로 이동
		if (settingInfo == null) {
			settingInfo = new TourSettingInfoData();
		}
		Intent intent = new Intent(getActivity(v), CourseSettingActivity.class);
		intent.putExtra("_intent_key_process_data", processData);

		// The two paths are exclusive. With extras, the setting info and component list are not
		// put into the Intent, so the Bundle must carry what the settings screen needs.
		if (extras != null) {
			intent.putExtras(extras);
		} else {
			intent.putExtra("_intent_key_source_setting_data", settingInfo);
			intent.putExtra("_intent_key_component_list", componentList);
		}

		getActivity(v).startActivityForResult(intent, IntentKey.RScode.ADD_PROCESS_SETTING_RESULT);
	}

	// Instance variables
	public TourProcessData processData;
	public TourSettingInfoData settingInfo;
	public Bundle extras;
	public ArrayList<TourComponentData> componentList;
}
