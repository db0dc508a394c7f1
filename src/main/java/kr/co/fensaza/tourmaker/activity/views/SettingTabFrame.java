/*
 * Formats a tour's learning settings into five text fields: study period, order type, pass
 * condition, credit and target type. Everything happens in onDataBind, which reads the setting
 * data and process data from the bundle. If the setting data is absent, the method returns early
 * and the text views are left unchanged.
 */
package kr.co.fensaza.tourmaker.activity.views;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSettingInfoData;
import kr.co.fensaza.tourmaker.util.DateUtil;

public class SettingTabFrame extends TabFrameView {

	public SettingTabFrame(Context context, @LayoutRes int contentLayoutId) {
		super(context, contentLayoutId);
	}

	@Override
	public void onDataBind(Bundle bundle) {
		// The process data may be null; it only matters for the credit override below.
		TourSettingInfoData settingData = (TourSettingInfoData) bundle.getSerializable("_intent_key_source_setting_data");
		TourProcessData processData = (TourProcessData) bundle.getSerializable("_intent_key_process_data");

		if (null == settingData) {
			return;
		}

		// The start date is formatted as yyyy-MM-dd and followed by " ~ ". Then comes either the
		// formatted end date or, when the end date is null or empty, the no-end-date label in
		// parentheses.
		String studyDate = DateUtil.toTimeFormat("yyyy-MM-dd", DateUtil.getTimeLong(settingData.getStudyStartDate()));
		studyDate += " ~ ";
		if (settingData.getStudyEndDate() != null && !settingData.getStudyEndDate().isEmpty()) {
			studyDate += DateUtil.toTimeFormat("yyyy-MM-dd", DateUtil.getTimeLong(settingData.getStudyEndDate()));
		} else {
			studyDate += "(" + getResources().getString(R.string.tour_setting_info_noenddate) + ")";
		}

		String studyOrderType;
		// Only an order type of 1 counts as sequential; any other value shows the non-sequential
		// label.
		studyOrderType = settingData.getStudyOrderType() == 1 ? getResources().getString(R.string.tour_setting_info_sequence) : getResources().getString(R.string.tour_setting_info_nosequence);

		String studyPass;
		if ("Y".equals(settingData.getPassSettingYn())) {
			String count_pre = getResources().getString(R.string.tour_setting_info_require_component_pre);
			// Every '0' character in the prefix and suffix resources is replaced with the total
			// contents count. The result is "prefix passCount suffix", placed in parentheses after
			// the "use" label.
			count_pre = count_pre.replace("0", settingData.getContents_cnt() + "");
			String count_post = getResources().getString(R.string.tour_setting_info_require_component_post);
			count_post = count_post.replace("0", settingData.getContents_cnt() + "");
			String pass_count_info = count_pre + " " + settingData.getPassContentsCnt() + " " + count_post;
			studyPass = getResources().getString(R.string.tour_setting_use);
			studyPass = studyPass + "(" + pass_count_info + ")";
		} else {
			studyPass = getResources().getString(R.string.tour_setting_non_use);
		}

		String studyCredit = "";
		// Credit is blank when the credit flag is "N" and otherwise comes from the setting data.
		if ("N".equals(settingData.getCreditUseYn())) {
			studyCredit = "";
		} else {
			studyCredit = settingData.getCredit();
		}

		if (processData != null && !processData.isEditableCredit()) {//credit not modify. credit is "0";
			studyCredit = "0";
		}
		// The unit is always appended, so a blank credit shows the unit alone.
		studyCredit += getResources().getString(R.string.tour_setting_info_credit_unit);

		String studyTargetType = "";
		// A null target type leaves this field empty; "008001" selects the autonomous label, and
		// any other code selects the non-autonomous one.
		if (settingData.getTarget_type_cd() != null) {
			if (settingData.getTarget_type_cd().equals("008001")) {
				studyTargetType = getResources().getString(R.string.tour_setting_autonomous);
			} else {
				studyTargetType = getResources().getString(R.string.tour_setting_non_autonomous);
			}
		}
		
		((TextView) findViewById(R.id.textview_setting_study_date)).setText(studyDate);
		((TextView) findViewById(R.id.textview_setting_study_sequence)).setText(studyOrderType);
		((TextView) findViewById(R.id.textview_setting_study_pass)).setText(studyPass);
		((TextView) findViewById(R.id.textview_setting_study_credit)).setText(studyCredit);
		((TextView) findViewById(R.id.textview_setting_study_targettype)).setText(studyTargetType);
	}

}
