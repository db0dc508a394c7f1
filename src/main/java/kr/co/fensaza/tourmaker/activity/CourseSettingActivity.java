package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.NavigationTitleBar;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.itemview.TourComponentSettingView;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSettingInfoData;
import kr.co.fensaza.tourmaker.listener.StudyDateClickListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.DateUtil;
import kr.co.fensaza.tourmaker.util.TourCall;

import unnamed.BaseActivity;

/**
 * 과정 학습 설정 (학습기간, 순서, 이수조건, 학점, 수강 대상, 컴포넌트별 필수 여부)
 * 저장 후 process setting seq 를 돌려준다.
 */
public class CourseSettingActivity extends BaseActivity {
    public TourProcessData processData;
    public TourSettingInfoData settingInfo;
    public ArrayList<TourComponentData> components = new ArrayList<>();
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_setting);

        processData = (TourProcessData) getIntent().getSerializableExtra("_intent_key_process_data");
        if (processData == null) {
            finish();
            return;
        }
        settingInfo = (TourSettingInfoData) getIntent().getSerializableExtra("_intent_key_source_setting_data");
        if (settingInfo == null) settingInfo = new TourSettingInfoData();

        NavigationTitleBar titleBar = (NavigationTitleBar) findViewById(R.id.navi_area);
        titleBar.setTitleText(processData.getTitle());
        titleBar.setLeftButtonAction(NavigationTitleBar.BUTTON_LEFT_TYPE_BACK, null);
        titleBar.setRightButtonAction(new CommonOnClickListener() {
            @Override
            public void click(View v) {
                saveSetting();
            }
        });

        StudyDateClickListener dateClickListener = new StudyDateClickListener();
        findViewById(R.id.textview_date_setting_start).setOnClickListener(dateClickListener);
        findViewById(R.id.textview_date_setting_end).setOnClickListener(dateClickListener);
        findViewById(R.id.imageview_no_end_date).setOnClickListener(dateClickListener);

        bindSetting(settingInfo);

        ArrayList<TourComponentData> list = (ArrayList<TourComponentData>) getIntent().getSerializableExtra("_intent_key_component_list");
        if (list != null) {
            bindComponents(list);
        } else {
            loadComponents();
        }
    }

    public final void bindSetting(TourSettingInfoData setting) {
        long start = DateUtil.getTimeLong(setting.getStudyStartDate());
        ((TextView) findViewById(R.id.textview_date_setting_start)).setText(dateFormat.format(new Date(start > 0 ? start : System.currentTimeMillis())));
        TextView endView = (TextView) findViewById(R.id.textview_date_setting_end);
        boolean noEndDate = setting.getProcessSettingSeq() > 0 && TextUtils.isEmpty(setting.getStudyEndDate());
        if (noEndDate) {
            endView.setText(R.string.tour_setting_info_noenddate);
        } else {
            long end = DateUtil.getTimeLong(setting.getStudyEndDate());
            endView.setText(dateFormat.format(new Date(end > 0 ? end : System.currentTimeMillis())));
        }
        findViewById(R.id.imageview_no_end_date).setSelected(noEndDate);

        ((Switch) findViewById(R.id.switch_study_sequence)).setChecked(setting.getStudyOrderType() == 1);
        ((Switch) findViewById(R.id.switch_study_pass)).setChecked("Y".equals(setting.getPassSettingYn()));
        ((EditText) findViewById(R.id.edittext_pass_contents_cnt)).setText(setting.getPassContentsCnt() == null ? "" : setting.getPassContentsCnt());

        Switch creditSwitch = (Switch) findViewById(R.id.switch_study_credit);
        EditText creditEdit = (EditText) findViewById(R.id.edittext_study_credit);
        creditSwitch.setChecked("Y".equals(setting.getCreditUseYn()));
        creditEdit.setText(setting.getCredit() == null ? "" : setting.getCredit());
        if (!processData.isEditableCredit()) {
            // 학점 수정 불가 과정
            creditSwitch.setChecked(false);
            creditSwitch.setEnabled(false);
            creditEdit.setText("0");
            creditEdit.setEnabled(false);
        }

        boolean autonomy = TourSettingInfoData.TARGET_AUTONOMY.equals(setting.getTarget_type_cd());
        ((RadioButton) findViewById(R.id.radio_target_autonomy)).setChecked(autonomy);
        ((RadioButton) findViewById(R.id.radio_target_appoint)).setChecked(!autonomy);
    }

    public final void loadComponents() {
        new TourCall(String.format(SamApi.COMPONENT_LIST, processData.getProcessCode()))
                .setDialog(this)
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        bindComponents(response.getList("items", TourComponentData.class));
                    }
                });
    }

    public final void bindComponents(List<TourComponentData> list) {
        Collections.sort(list);
        components.clear();
        components.addAll(list);
        LinearLayout container = (LinearLayout) findViewById(R.id.layout_component_require_list);
        container.removeAllViews();
        for (TourComponentData component : components) {
            container.addView(new TourComponentSettingView(this, component, processData.isEditableProcess(), null));
        }
    }

    public final String toServerDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(dateFormat.parse(text));
        } catch (ParseException e) {
            return "";
        }
    }

    public final void saveSetting() {
        String startDate = toServerDate(((TextView) findViewById(R.id.textview_date_setting_start)).getText().toString());
        boolean noEndDate = findViewById(R.id.imageview_no_end_date).isSelected();
        String endDate = noEndDate ? "" : toServerDate(((TextView) findViewById(R.id.textview_date_setting_end)).getText().toString());
        if (!noEndDate && !TextUtils.isEmpty(endDate) && endDate.compareTo(startDate) < 0) {
            Toast.makeText(this, R.string.tour_toast_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean passUse = ((Switch) findViewById(R.id.switch_study_pass)).isChecked();
        String passCount = ((EditText) findViewById(R.id.edittext_pass_contents_cnt)).getText().toString().trim();
        if (passUse) {
            int essentialCount = 0;
            for (TourComponentData component : components) {
                if (component.isRequirement()) essentialCount++;
            }
            int count;
            try {
                count = Integer.parseInt(passCount);
            } catch (NumberFormatException e) {
                count = -1;
            }
            if (count < 1 || count > essentialCount) {
                Toast.makeText(this, getString(R.string.tour_toast_pass_contents_count, essentialCount), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        boolean creditUse = ((Switch) findViewById(R.id.switch_study_credit)).isChecked();
        String credit = ((EditText) findViewById(R.id.edittext_study_credit)).getText().toString().trim();
        boolean autonomy = ((RadioButton) findViewById(R.id.radio_target_autonomy)).isChecked();

        Map<String, String> params = new HashMap<>();
        String url = SamApi.ADD_PROCESS_SETTING;
        if (!TextUtils.isEmpty(processData.getProcessSettingSeq())) {
            url = SamApi.MODIFY_PROCESS_SETTING;
            params.put("processSettingSeq", processData.getProcessSettingSeq());
        }
        params.put("processCd", processData.getProcessCode());
        params.put("studyStartDate", startDate);
        params.put("studyEndDate", endDate);
        params.put("studyOrderType", ((Switch) findViewById(R.id.switch_study_sequence)).isChecked() ? "1" : "0");
        params.put("passSettingYn", passUse ? "Y" : "N");
        params.put("passContentsCnt", passUse ? passCount : "0");
        params.put("creditUseYn", creditUse ? "Y" : "N");
        params.put("credit", creditUse ? credit : "0");
        params.put("targetTypeCd", autonomy ? TourSettingInfoData.TARGET_AUTONOMY : TourSettingInfoData.TARGET_APPOINT);

        new TourCall(url)
                .setDialog(this, getString(R.string.tour_toast_saving))
                .setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded")
                .setParamMap(params)
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        String settingSeq = processData.getProcessSettingSeq();
                        if (call.getUrl().equals(SamApi.ADD_PROCESS_SETTING)) {
                            settingSeq = String.valueOf(response.getInt("processSettingSeq"));
                        }
                        saveEssentials(settingSeq);
                    }
                });
    }

    /**
     * 컴포넌트별 필수 여부를 저장하고 설정 seq 를 돌려준다. (순서는 그대로)
     */
    public final void saveEssentials(final String settingSeq) {
        if (components.isEmpty()) {
            finishWithSetting(settingSeq);
            return;
        }
        StringBuilder sb = new StringBuilder("processCd=" + processData.getProcessCode());
        int order = 1;
        for (TourComponentData component : components) {
            sb.append("&contentsSeq=").append(component.getContentsSeq());
            sb.append("&essentialYn=").append(component.isRequirement() ? "Y" : "N");
            sb.append("&contentsOrder=").append(order++);
        }
        sb.append("&processSettingSeq=").append(settingSeq);
        new TourCall(SamApi.MODIFY_CONTENTS)
                .setRequestType("application/x-www-form-urlencoded")
                .setMethod("POST")
                .setParamString(sb.toString())
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        finishWithSetting(settingSeq);
                    }
                });
    }

    public final void finishWithSetting(String settingSeq) {
        Intent data = new Intent();
        data.putExtra("_intent_key_process_setting_seq", settingSeq);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
