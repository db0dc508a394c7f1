/*
 * Starts TourStudentAddActivity for ADD_STUDENT_RESULT, passing the process data, its setting
 * sequence and any extra Bundle given to the second constructor.
 */
package kr.co.fensaza.tourmaker.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.co.fensaza.tourmaker.activity.TourStudentAddActivity;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class FloatingAddStudentListener extends CommonOnClickListener {
	public FloatingAddStudentListener(TourProcessData processData) {
		this.processData = processData;
	}

	public FloatingAddStudentListener(TourProcessData processData, Bundle extras) {
		this.processData = processData;
		this.extras = extras;
	}

	@Override
	public void click(View v) {
		// 학생 추가 화면으로 이동
		Intent intent = new Intent(v.getContext(), TourStudentAddActivity.class);
		// processData must be non-null here because its setting sequence is read on the next line.
		intent.putExtra("_intent_key_process_data", processData);
		intent.putExtra("_intent_key_process_setting_seq", processData.getProcessSettingSeq());
		
		// Extras are added after the two keys above, so a Bundle entry with the same key replaces
		// them.
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		getActivity(v).startActivityForResult(intent, IntentKey.RScode.ADD_STUDENT_RESULT);
	}

	// Instance variables
	public TourProcessData processData;
	public Bundle extras;
}
