/*
 * Shows one tour process: it fetches the process details, fills the header views, and then builds
 * a three-tab layout for components, setting and students. Each tab fetches its own data and hands
 * it to the selected tab view in a Bundle. onCreate reads the process and setting sequence from
 * the intent and calls loadProcessInfo. On success that calls loadSettingTab(null), which ends in
 * setupTabs; setupTabs wires the tab clicks and picks the first tab from the "selectTab" extra.
 * The tourCall field holds the single in-flight tab request, and settingInfo, components and
 * students are caches that the callbacks refill and later tabs read.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.ComponentTabFrame;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.custom.TourTabLayout;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSettingInfoData;
import kr.co.fensaza.tourmaker.data.TourStudentData;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.listener.common.TourCommonResponseCallback;
import kr.co.fensaza.tourmaker.util.DomainPreference;
import kr.co.fensaza.tourmaker.util.DownloadImageTask;
import kr.co.fensaza.tourmaker.util.LoginPreference;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

public class TourInfoActivity extends FragmentActivity {
    /**
     * Starts as the object passed in the intent and is replaced by the server copy in
     * loadProcessInfo; its process code is part of every request URL, so it must be set before any
     * loader runs.
     */
    public TourProcessData processData;
    /**
     * Starts as an empty object and, within this class, is only ever replaced by a non-null
     * setting response, so a failed request keeps the previous value.
     */
    public TourSettingInfoData settingInfo = new TourSettingInfoData();
    /**
     * Reused in place: cleared and refilled only when a JSON response arrives, so after a failed
     * request the old list is shown again.
     */
    public ArrayList<TourComponentData> components = new ArrayList<>();
    public ArrayList<TourStudentData> students = new ArrayList<>();
    /**
     * The tab request currently in flight; loaders cancel it before starting another, and
     * callbacks set it back to null once they run.
     */
    public TourCall tourCall;
    /**
     * The "a" pattern adds an AM/PM marker and "hh" gives a 12-hour clock, so 14:05:09 is written
     * as "PM 02:05:09" (the marker text follows the default locale).
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
    /**
     * Identifies the saved setting for this process; null or empty means none exists yet, which
     * skips the setting request and blocks the student tab.
     */
    public String processSettingSeq;
    /**
     * Time of the last successful component load; the component tab receives it as its refresh
     * time.
     */
    public String componentRefreshTime;

    /**
     * 컴포넌트 목록 조회 후 컴포넌트 탭 표시
     */
    public final void loadComponentTab(final View button) {
        // The spinner is shown before the old call is cancelled, so the tab stays in the loading
        // state until this new request answers.
        TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
        layoutTourTabs.showLoading();
        // Cancelling prevents a slower earlier response from overwriting the tab that this call
        // will select.
        if (tourCall != null) {
            tourCall.cancel();
        }

        tourCall = new TourCall(String.format(SamApi.COMPONENT_LIST, processData.getProcessCode()));
        tourCall.call(new TourCommonResponseCallback(this) {
            @Override
            public void onTourResponse(Call call, int status, Response response) {
                TourLog.d(call.getUrl() + ": " + response);
                // Clears the field so the next loader does not cancel a call that has already
                // finished.
                tourCall = null;
                if (response != null && response instanceof JsonResponse) {
                    JsonResponse jsonResponse = (JsonResponse) response;
                    List<TourComponentData> tmpComponents = jsonResponse.getList("items", TourComponentData.class);
                    // Orders the list by TourComponentData's own compareTo before it replaces the
                    // cached list.
                    Collections.sort(tmpComponents);
                    components.clear();
                    components.addAll(tmpComponents);
                    componentRefreshTime = dateFormat.format(new Date());
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.tour_error_network) + " : " + status, Toast.LENGTH_SHORT).show();
                }
                // The empty check also runs after a failed request, so a failure with no earlier
                // list shows both the empty label and the dialog.
                if(components.isEmpty()) {
                    TourInfoActivity.this.findViewById(R.id.textview_component_empty_info).setVisibility(View.VISIBLE);
                    showEmptyComponentDialog();
                }
                else TourInfoActivity.this.findViewById(R.id.textview_component_empty_info).setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putSerializable("_intent_key_component_list", components);
                bundle.putSerializable("_intent_key_process_data", processData);
                bundle.putString("_intent_key_component_list_refresh_time", componentRefreshTime);
                TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
                layoutTourTabs.dismissLoading();
                // The tab to show is chosen by the id of the view passed in, so button must not be
                // null here.
                layoutTourTabs.selectTabView(button.getId(), bundle);
            }
        });
    }

    public final void loadProcessInfo() {
        // Uses a local call rather than the tourCall field, so tab loaders cannot cancel this
        // request.
        TourCall tourCall = new TourCall(String.format(SamApi.GET_PROCESS, processData.getProcessCode()));
        tourCall.call(new ApiResponseCallback(this, true) {
            @Override
            public void onSuccess(Call call, JsonResponse response) {
                // The server copy does not take the activity's setting sequence with it, so the
                // next line copies it on; the student URL reads it from processData.
                processData = response.getObject(response.toString(), "item", TourProcessData.class);
                if (processData != null) {
                    processData.setProcessSettingSeq(processSettingSeq);
                    bindProcessInfo(processData);
                    // A null button marks the first load: tabs get built after the setting request
                    // instead of switching to a clicked tab.
                    loadSettingTab(null);
                } else {
                    Toast.makeText(getBaseContext(), R.string.tour_error_fail_process_info, Toast.LENGTH_SHORT).show();
                    // Without process details, no tab can build its URL, so the screen closes.
                    finish();
                }
            }
        });
    }

    /**
     * 설정보기 버튼 클릭시 컨텐츠 로드
     */
    public final void loadSettingTab(final View button) {
        // On the first load with no saved setting there is nothing to fetch, so the tabs are built
        // at once and settingInfo keeps its default.
        if (button == null && TextUtils.isEmpty(processSettingSeq)) {
            setupTabs();
        } else {
            // The spinner is shown only for a tab click; on the first load the tab layout has not
            // been set up yet.
            if (button != null) {
                TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
                layoutTourTabs.showLoading();
            }

            if (tourCall != null) {
                tourCall.cancel();
            }
            TourLog.d(SamApi.GET_PROCESS_SETTING + " call API");
            // The URL is filled with the process code and the current setting sequence.
            tourCall = new TourCall(String.format(SamApi.GET_PROCESS_SETTING, processData.getProcessCode(), processSettingSeq));
            tourCall.call(new TourCommonResponseCallback(this) {
                @Override
                public void onTourResponse(Call call, int status, Response response) {
                    TourLog.d("response " + call.getUrl() + ": " + response);
                    tourCall = null;
                    // On the first load the tabs are built as soon as any response arrives, even a
                    // failed one.
                    if (button == null) {
                        setupTabs();
                    }
                    TourSettingInfoData reponseSettingInfoData = null;
                    if (response != null && response instanceof JsonResponse) {
                        JsonResponse jsonResponse = (JsonResponse) response;
                        reponseSettingInfoData = jsonResponse.getObject(jsonResponse.toString(), "item", TourSettingInfoData.class);
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.tour_error_network) + " : " + status, Toast.LENGTH_SHORT).show();
                    }
                    // Keeps the earlier settings when the response is missing or cannot be parsed.
                    if (reponseSettingInfoData != null) settingInfo = reponseSettingInfoData;
                    if (button != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("_intent_key_process_data", processData);
                        // Passes the raw response object, which is null after a failure, rather
                        // than the cached settingInfo.
                        bundle.putSerializable("_intent_key_source_setting_data", reponseSettingInfoData);

                        TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
                        layoutTourTabs.dismissLoading();
                        layoutTourTabs.selectTabView(button.getId(), bundle);
                    }
                }
            });
        }
    }

    public final void loadStudentTab(final View button) {
        TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
        layoutTourTabs.showLoading();
        // Asks for the first page of at most 100 students, searching by user_nm with empty search
        // text.
        int pageIndex = 0;
        int pageSize = 100;
        // The setting sequence comes from processData, which loadProcessInfo and onActivityResult
        // keep in step with processSettingSeq.
        String url = String.format(SamApi.GET_STUDENT_LIST + "?pageIndex=%d&pageSize=%d&processCd=%s&processSettingSeq=%s&searchType=%s&searchText=%s",
                pageIndex, pageSize, processData.getProcessCode(), processData.getProcessSettingSeq(), "user_nm", "");

        if (tourCall != null) {
            tourCall.cancel();
        }

        tourCall = new TourCall(url);
        tourCall.call(new TourCommonResponseCallback(this) {
            @Override
            public void onTourResponse(Call call, int status, Response response) {
                TourLog.d(call.getUrl() + ": " + response);
                tourCall = null;
                if (response != null && response instanceof JsonResponse) {
                    JsonResponse jsonResponse = (JsonResponse) response;
                    List<TourStudentData> tmpStudents = jsonResponse.getList("items", TourStudentData.class);
                    // Same refresh rule as components: the list is replaced only on a JSON
                    // response.
                    students.clear();
                    students.addAll(tmpStudents);
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.tour_error_network) + " : " + status, Toast.LENGTH_SHORT).show();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("_intent_key_process_data", processData);
                bundle.putSerializable("_intent_key_student_list", students);
                // The student tab gets the cached settings from the last successful setting load.
                bundle.putSerializable("_intent_key_source_setting_data", settingInfo);
                TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
                layoutTourTabs.dismissLoading();
                layoutTourTabs.selectTabView(button.getId(), bundle);
            }
        });
    }

    /**
     * 프로세스 정보 바인딩
     */
    public final void bindProcessInfo(TourProcessData processData) {
        // Images whose URI contains ".gif" go through Glide; all others use DownloadImageTask,
        // which also gets the progress bar view.
        if (!TextUtils.isEmpty(processData.getImageUri())) {
            if (processData.getImageUri().contains(".gif"))
                Glide.with(this).load(processData.getImageUri()).into((ImageView) TourInfoActivity.this.findViewById(R.id.image_process_image));
            else
                new DownloadImageTask((ImageView) TourInfoActivity.this.findViewById(R.id.image_process_image), TourInfoActivity.this.findViewById(R.id.progressbar_image)).execute(processData.getImageUri());
        }
        ((TextView) findViewById(R.id.textview_process_title)).setText(processData.getTitle());
        ((TextView) findViewById(R.id.textview_process_description)).setText(processData.getDescription());
        ((TextView) findViewById(R.id.textview_process_category)).setText(processData.getCategoryText());
        ((TextView) findViewById(R.id.textview_process_target_student)).setText(processData.getTargetStudent());
    }

    public final void setupTabs() {
        // The order component, setting, student lines up with the indexes 0, 1 and 2 that the
        // selectTab extra mapping below uses.
        int[] tabButtonIds = {R.id.tabbutton_component, R.id.tabbutton_setting, R.id.tabbutton_student};
        TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
        layoutTourTabs.setData(processData);
        // One listener on the layout receives the clicked tab button, and its id chooses which
        // loader runs.
        layoutTourTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tabbutton_component) {
                    // The refresh button is visible only on the component tab, since it reloads
                    // components only.
                    findViewById(R.id.button_refresh).setVisibility(View.VISIBLE);
                    loadComponentTab(v);
                } else if (id == R.id.tabbutton_setting) {
                    findViewById(R.id.button_refresh).setVisibility(View.GONE);
                    findViewById(R.id.textview_component_empty_info).setVisibility(View.GONE);
                    loadSettingTab(v);
                } else {
                    findViewById(R.id.button_refresh).setVisibility(View.GONE);
                    findViewById(R.id.textview_component_empty_info).setVisibility(View.GONE);
                    // The student tab needs a saved setting; without one, a dialog is shown and
                    // the setting tab is selected instead.
                    if (!ensureSettingLoaded()) {
                        selectTab(1);
                        return;
                    }
                    // 대상 유형 "008001"이면 학생 목록 조회 없이 탭 표시
                    if (settingInfo != null && "008001".equals(settingInfo.getTarget_type_cd())) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("_intent_key_process_data", processData);
                        bundle.putSerializable("_intent_key_source_setting_data", settingInfo);
                        TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
                        layoutTourTabs.selectTabView(v.getId(), bundle);
                    } else {
                        loadStudentTab(v);
                    }
                }
            }
        });
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.layout_frame_tour_component);
        layoutTourTabs.initTabView(frameLayout, tabButtonIds, (ImageButton) findViewById(R.id.button_floating));
        // Assumes the intent has extras; a value other than the three names, such as "history",
        // selects no tab at all.
        if (getIntent().getExtras().getString("selectTab") != null) {
            String setTab = getIntent().getExtras().getString("selectTab");
            if (setTab.equals("component")) {
                selectTab(0);
            } else if (setTab.equals("setting")) {
                selectTab(1);
            } else if (setTab.equals("student")) {
                selectTab(2);
            }
        } else {
            selectTab(0);
        }
    }

    public final void selectTab(int i) {
        // The single | evaluates both comparisons, which changes nothing here because neither has
        // a side effect.
        if (i == 1 | i == 2) {
            findViewById(R.id.button_refresh).setVisibility(View.GONE);
            findViewById(R.id.textview_component_empty_info).setVisibility(View.GONE);
        } else findViewById(R.id.button_refresh).setVisibility(View.VISIBLE);
        TourTabLayout layoutTourTabs = (TourTabLayout) findViewById(R.id.layout_tour_tabs);
        layoutTourTabs.selectTab(i);
    }

    public final void showEmptyComponentDialog() {
        AlertDialog.Builder builder;
        // Below Android N the Holo dialog theme is used; from N onward the Material alert theme is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }
        builder.setMessage(R.string.tour_dialog_empty_message_component)
                .setPositiveButton(R.string.tour_popup_confirm, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentKey.RScode.ADD_PROCESS_SETTING_RESULT:
                if (resultCode == RESULT_OK) {
                    // After a new setting is saved, the returned sequence is stored on both the
                    // activity and processData so the setting and student URLs use it, then the
                    // setting tab reopens.
                    processSettingSeq = data.getStringExtra("_intent_key_process_setting_seq");
                    processData.setProcessSettingSeq(processSettingSeq);
                    selectTab(1);
                }
                break;
            case IntentKey.RScode.RESORT_RESULT:
            // Component and reorder results reopen the component tab whatever the result code is.
            case IntentKey.RScode.COMPONENT_RESULT:
                selectTab(0);
                break;
            case IntentKey.RScode.STUDENT_RESULT:
            case IntentKey.RScode.ADD_STUDENT_RESULT:
                // The student tab reloads only when the student screen reports RESULT_OK.
                if (resultCode == RESULT_OK) {
                    selectTab(2);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open add-component menu and its dim overlay, and leaves the screen
        // only when the menu is hidden.
        View menuView = findViewById(R.id.layout_menu_add_component);
        if (menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
            findViewById(R.id.view_dim).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_info);
        // 여타 activity 로 부터 전달받았을 때만 필요함
        if(!TextUtils.isEmpty(getIntent().getStringExtra("_tour_host_url"))) {
            // samapi config
            DomainPreference domainPreference = new DomainPreference(getBaseContext());
            // The test flag is checked before the staging flag, so when both are set the test
            // server wins.
            if (domainPreference.getIsStage156())
                SamApi.SERVER_TYPE = SamApi.TYPE_TEST;
            else if (domainPreference.getIsStage())
                SamApi.SERVER_TYPE = SamApi.TYPE_STAGING;
            else SamApi.SERVER_TYPE = SamApi.TYPE_REAL;
            // Points the API at the host passed by the caller; this branch runs only when that
            // extra is non-empty.
            SamApi.init(SamApi.SERVER_TYPE, getIntent().getStringExtra("_tour_host_url"));

            // 쿠키를 들고다니며 공유해줌. 중요함!!
            TourCall.setCookieData(new LoginPreference(getBaseContext()).getCookies());
        }

        Bundle bundle = getIntent().getExtras();
        // Left null when the extra is missing, and TextUtils.isEmpty treats that as having no
        // setting.
        if (null != bundle.getString("_intent_key_process_setting_seq")) {
            processSettingSeq = bundle.getString("_intent_key_process_setting_seq");
        }

        // 타이틀 셋팅
        if(!TextUtils.isEmpty(bundle.getString("tourTitle"))) {
            ((TextView) findViewById(R.id.textview_title)).setText(bundle.getString("tourTitle"));
        }
        // Must be read before loadProcessInfo, which builds its URL from this object's process
        // code.
        processData = (TourProcessData) getIntent().getExtras().getSerializable("_intent_key_process_data");

        // 닫기 버튼 exit
        View closeButton = this.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new CommonOnClickListener() {
            @Override
            public void click(View v) {
                TourInfoActivity.this.finish();
            }
        });
        TourLog.d("TourInfoActivity");
        // Starts the process, setting, tabs chain; nothing is shown in the tabs until it
        // completes.
        loadProcessInfo();

        // Refresh reloads the component tab and passes the refresh button as the view whose id is
        // used to select the tab.
        findViewById(R.id.button_refresh).setOnClickListener(new CommonOnClickListener() {
            @Override
            public void click(View v) {
                loadComponentTab(v);
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so these restored values replace the ones read from
        // the intent after loadProcessInfo has already started.
        processData = (TourProcessData) savedInstanceState.getSerializable("_intent_key_process_data");
        processSettingSeq = savedInstanceState.getString("_intent_key_process_setting_seq");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putSerializable("_intent_key_process_data", processData);
        outState.putSerializable("_intent_key_process_setting_seq", processSettingSeq);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("_intent_key_process_data", processData);
        outState.putString("_intent_key_process_setting_seq", processSettingSeq);
        super.onSaveInstanceState(outState);
    }

    public final boolean ensureSettingLoaded() {
        // Returns false and shows a dialog whose button only closes it when no setting sequence
        // exists yet; otherwise returns true.
        if (settingInfo == null || TextUtils.isEmpty(processSettingSeq)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
            builder.setMessage(R.string.tour_popup_setting_before_student)
                    .setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return false;
        }
        return true;
    }
}
