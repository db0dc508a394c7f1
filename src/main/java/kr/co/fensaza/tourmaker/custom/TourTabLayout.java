/*
 * A horizontal tab bar that coordinates its tab buttons, an outside content FrameLayout and a
 * floating action button. initTabView must run first; it stores the container and the floating
 * button and wires each tab button to tabClickListener. That listener marks the tapped button as
 * selected, then forwards the click to the listener given through setOnClickListener. The caller
 * is expected to respond by calling selectTabView. That method reuses the tab's frame from the
 * container if present; otherwise it clears the other frames, creates the frame and sets up the
 * floating button for it. It then recomputes the floating button's visibility and binds the
 * bundle. ProgressBar children survive every clear and are toggled by showLoading and
 * dismissLoading.
 */
package kr.co.fensaza.tourmaker.custom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.activity.views.ComponentTabFrame;
import kr.co.fensaza.tourmaker.activity.views.SettingTabFrame;
import kr.co.fensaza.tourmaker.activity.views.StudentTabFrame;
import kr.co.fensaza.tourmaker.activity.views.TabFrameView;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourSettingInfoData;
import kr.co.fensaza.tourmaker.listener.FloatingAddComponentListener;
import kr.co.fensaza.tourmaker.listener.FloatingAddStudentListener;
import kr.co.fensaza.tourmaker.listener.FloatingEditSettingListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.DateUtil;

public class TourTabLayout extends LinearLayout {
    /**
     * Array order defines the indexes used by selectTab and getSelectIndex.
     */
    public Button[] tabButtons;
    /**
     * Receives only tab button clicks, after the selected state has been updated. It must be set
     * before any tab is clicked.
     */
    public View.OnClickListener externalClickListener;
    public FrameLayout container;
    public ImageButton floatingButton;
    public TourProcessData processData;


    /**
     * Buttons are matched by view id, so exactly the tapped button ends up selected and all others
     * are deselected.
     */
    public View.OnClickListener tabClickListener = new CommonOnClickListener() {
        @Override
        public void click(View view) {
            for (int i=0; i<tabButtons.length; i++)
            {
                Button tabButton = tabButtons[i];
                if (tabButton.getId() == view.getId())
                {
                    tabButton.setSelected(true);
                }
                else
                {
                    tabButton.setSelected(false);
                }
            }
            externalClickListener.onClick(view);
        }
    };

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is stored instead of installed on this layout, so clicks on the layout
        // itself are not delivered; only tab buttons lead to it.
        this.externalClickListener = listener;
    }

    public void setData(TourProcessData data) {
        // selectTabView reads processData for editability, so this must be set before a tab is
        // selected.
        this.processData = data;
    }

    public TourTabLayout(Context context) {
        super(context);
        initLayout();
    }

    public TourTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public TourTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }


    /**
     * 탭 프레임 객체 업데이트
     * Replace View 는 이곳에서 실행!
     */
    public void selectTabView(int tabResId, Bundle bundle) {
        TabFrameView tabFrameView = null;
        int floatingButtonVisibility = View.VISIBLE;

        // Any id other than the setting and student buttons falls through to the component frame.
        if (tabResId == R.id.tabbutton_setting) {
            // 설정 프레임
            tabFrameView = findTabFrame(R.layout.layout_tabframe_setting);
            if (tabFrameView == null) {
                // Clearing the container when the frame is missing means switching tabs removes
                // the previous frame; a frame is reused only while its own tab stays current.
                clearContainerExceptProgress(container);
                tabFrameView = new SettingTabFrame(getContext(), R.layout.layout_tabframe_setting);
                floatingButton.setImageResource(R.drawable.btn_make);
                // The icon and listener are set only when the frame is created, so this bundle is
                // the one captured for later clicks.
                floatingButton.setOnClickListener(new FloatingEditSettingListener(processData, bundle));
                container.addView(tabFrameView);
            }

            // Unlike the icon, visibility is recomputed on every call.
            if (!processData.isEditableProcess()) {
                floatingButtonVisibility = View.GONE;
            }

        } else if (tabResId == R.id.tabbutton_student) {
            // 수강자 프레임
            tabFrameView = findTabFrame(R.layout.layout_tabframe_student);
            if (tabFrameView == null) {
                clearContainerExceptProgress(container);
                tabFrameView = new StudentTabFrame(getContext(), R.layout.layout_tabframe_student);
                floatingButton.setImageResource(R.drawable.btn_humanplus);
                floatingButton.setOnClickListener(new FloatingAddStudentListener(processData, bundle));
                container.addView(tabFrameView);
            }

            // The student and component branches read the bundle directly, so it must be non-null
            // for those tabs.
            TourSettingInfoData settingData = (TourSettingInfoData) bundle.getSerializable("_intent_key_source_setting_data");

            // 마감된 인원점검은 등록버튼을 보여주지 않는다.
            boolean isStudyEnd = false;
            // A target type code equal to this fixed value counts as ended, and ended sessions get
            // no add button.
            if (settingData != null && "008001".equals(settingData.getTarget_type_cd())) {
                isStudyEnd = true;
            } else if (settingData != null && !TextUtils.isEmpty(settingData.getStudyEndDate()) && DateUtil.isFuture(DateUtil.toTimeFormat("yyyyMMdd", DateUtil.getTimeLong(settingData.getStudyEndDate())), DateUtil.toTimeFormat("yyyyMMdd", System.currentTimeMillis()), "yyyyMMdd")) {
                isStudyEnd = true;
            }
            if (isStudyEnd) {
                floatingButtonVisibility = View.GONE;
            }
        } else {
            // 콘텐츠 프레임
            tabFrameView = findTabFrame(R.layout.layout_tabframe_component);
            if (tabFrameView == null) {
                clearContainerExceptProgress(container);
                tabFrameView = new ComponentTabFrame(getContext(), R.layout.layout_tabframe_component);
                floatingButton.setImageResource(R.drawable.btn);
                floatingButton.setOnClickListener(new FloatingAddComponentListener(processData));
                container.addView(tabFrameView);
            }

            // The refresh time label is rewritten on each call, including when an existing frame
            // is reused.
            TextView componentListLoadTimeTextView = (TextView) tabFrameView.findViewById(R.id.textview_component_list_refresh);
            componentListLoadTimeTextView.setText(getContext().getString(R.string.tour_tab_component_list_refresh_info) + "  " + bundle.getString("_intent_key_component_list_refresh_time"));
            if (!processData.isEditableProcess()) {
                floatingButtonVisibility = View.GONE;
            }
        }
        floatingButton.setVisibility(floatingButtonVisibility);

        if (tabFrameView == null) {
            return;
        }
        // Only the chosen frame is made visible. This also restores it after showLoading hid it,
        // and other frames were already removed when it was created.
        setVisible(tabFrameView);
        // Data is bound on every selection, not only when the frame is first created.
        tabFrameView.onDataBind(bundle);
    }

    private void setVisible(View view) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child == view) {
                child.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 레이아웃 id에 맞는 탭 프레임을 찾아서 리턴한다.
     *
     * @param layoutResId 탭 프레임에 해당하는 레이아웃 id값.
     * @return 찾은 창, 없을 시 null
     */
    public final TabFrameView findTabFrame(int layoutResId) {
        TabFrameView frameView = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Children are matched by their view id against a layout resource id, not a view id.
            if (child.getId() == layoutResId) {
                frameView = (TabFrameView) child;
                break;
            }
        }
        return frameView;
    }

    public final void initLayout() {
        this.setOrientation(HORIZONTAL);
    }

    /**
     * 현재 선택된 탭 버튼 인덱스 가져오기,
     * 현재 선택이 없는 경우 0을 리턴한다.
     */
    public int getSelectIndex() {
        // When no button is selected, or there are no buttons, this returns 0.
        int selectIndex = 0;
        for (int i = 0; i < tabButtons.length; i++) {
            if (tabButtons[i].isSelected()) {
                selectIndex = i;
                break;
            }
        }
        return selectIndex;
    }

    public void initTabView(@NonNull FrameLayout container, @IdRes int[] buttonArr, @NonNull ImageButton floatingButton) {
        this.container = container;
        this.floatingButton = floatingButton;
        tabButtons = new Button[buttonArr.length];
        for (int i = 0; i < buttonArr.length; i++) {
            // Ids are looked up inside this layout, so the tab buttons must be descendants of
            // TourTabLayout.
            tabButtons[i] = (Button) findViewById(buttonArr[i]);
            tabButtons[i].setOnClickListener(tabClickListener);
        }
    }

    public void selectTab(int index) {
        Button selectButton = null;
        for (int i = 0; i < tabButtons.length; i++) {
            Button button = tabButtons[i];
            // An index outside the array deselects every button, and nothing is clicked.
            if (i == index) {
                button.setSelected(true);
                selectButton = button;
            } else {
                button.setSelected(false);
            }
        }
        if (selectButton != null) {
            // performClick runs tabClickListener, which reapplies the selection and notifies the
            // outside listener, just as a user tap would.
            selectButton.performClick();
        }
    }

    /**
     * 로딩 bar를 활성화 처리한다.
     * 기존의 TabFrameView들은 모두 숨긴다.
     */
    public void showLoading() {
        // Frames are hidden rather than removed, so selectTabView can bring back the cached frame
        // afterwards.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ProgressBar) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 사용이 끝난 Progress 를 숨김 처리한다.
     */
    public void dismissLoading() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ProgressBar) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ProgressBar 를 제외한 나머지 창을 모두 제거한다.
     */
    public final void clearContainerExceptProgress(FrameLayout container) {
        // Iterating backwards keeps indexes that have not been visited valid after a removal. For
        // example, [progress, A, B] removes B at 2 and A at 1, then keeps the progress bar at 0.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (!(child instanceof ProgressBar)) {
                container.removeViewAt(i);
            }
        }
    }

    public void setFloatingButtonVisibility(int visibility) {
        // floatingButton is null until initTabView has been called.
        floatingButton.setVisibility(visibility);
    }

}
