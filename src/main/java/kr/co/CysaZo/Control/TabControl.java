/*
 * Builds and drives a tab bar inside a caller-supplied LinearLayout. The caller passes the
 * container to setTabContainer, may call setIconType, and then calls InitTab. InitTab clears the
 * container and builds one of three bars: the generic five-tab bar, whose labels and third and
 * fourth tabs depend on AppMain.CompanyInfo.getEduType(), the four-button SangSang bar, or the
 * five-button HLeadership bar. Every child's tag holds an Integer tab id, and onClick forwards
 * that id together with selected_tab to the listener. tabIds records the ids of built tabs so that
 * containsTab can answer later lookups.
 */
package kr.co.CysaZo.Control;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.HashMap;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.CysaZo.R;

public class TabControl implements View.OnClickListener
{
    /**
     * Receives every tab view. It must be set through setTabContainer before any Init, Create or
     * createTabItem call, because all of them read it without a null check.
     */
    public LinearLayout tab_container;

    /**
     * Buttons of the SangSang bar. They stay null until CreateSangSangTab runs, and
     * OnChangeSangSangTab treats a null backButton as "that bar was never built".
     */
    public ImageButton homeButton;
    public ImageButton backButton;
    public ImageButton nextButton;
    public ImageButton refreshButton;

    /**
     * Click target; while it is null, clicks are ignored.
     */
    public ITabControlEventListener listener;

    /**
     * Packed ARGB colour ints, assigned by the int constructor that both string constructors
     * delegate to.
     */
    public int backgroundColor = 0;
    public int textColor = 0;
    public int selectedTextColor = 0;
    public int iconColor = 0;
    public int selectedIconColor = 0;
    public int viewBackgroundColor = 0;

    /**
     * Tab id passed to the last InitTab. It decides which item is drawn selected and is sent back
     * with every click; clicking does not change it.
     */
    public int selected_tab = 0;
    /**
     * Icons keyed by tab id, filled by setIconType and read by initAddTabView.
     */
    public HashMap<Integer, IconResource> iconResMap = new HashMap<Integer, IconResource>();
    /**
     * Dimension resource for the bar height. A value of 0 keeps the layout's own height and the
     * padded TabItem variant; only THEME_3 sets it, and nothing resets it.
     */
    public int containerHeightRes = 0;

    /**
     * Maps each built tab id to itself, so a lookup of an absent id yields SparseIntArray's
     * default 0. InitTabContainer does not clear it, so ids accumulate across rebuilds.
     */
    public SparseIntArray tabIds = new SparseIntArray();

    /**
     * Colours are parsed with Color.parseColor, which throws IllegalArgumentException for strings
     * it cannot read. The view background defaults to #33000000, a translucent black.
     */
    public TabControl(String backgroundColor, String iconColor, String textColor, String selectedIconColor, String selectedTextColor)
    {
        this(Color.parseColor(backgroundColor)
                , Color.parseColor(iconColor)
                , Color.parseColor(textColor)
                , Color.parseColor(selectedIconColor)
                , Color.parseColor(selectedTextColor)
                , Color.parseColor("#33000000"));
    }

    /**
     * Same as the five-colour form, with the view background colour parsed from the sixth string.
     */
    public TabControl(String backgroundColor, String iconColor, String textColor, String selectedIconColor, String selectedTextColor, String viewBackgroundColor)
    {
        this(Color.parseColor(backgroundColor)
                , Color.parseColor(iconColor)
                , Color.parseColor(textColor)
                , Color.parseColor(selectedIconColor)
                , Color.parseColor(selectedTextColor)
                , Color.parseColor(viewBackgroundColor));
    }


    public TabControl(int backgroundColor, int iconColor, int textColor, int selectedIconColor, int selectedTextColor, int viewBackgroundColor)
    {
        this.backgroundColor = backgroundColor;
        this.iconColor = iconColor;
        this.textColor = textColor;
        this.selectedIconColor = selectedIconColor;
        this.selectedTextColor = selectedTextColor;
        this.viewBackgroundColor = viewBackgroundColor;
    }

    /**
     * Only containerView is painted here; the bar's own background is applied later in
     * InitTabContainer.
     */
    public void setTabContainer(LinearLayout tab_container, View containerView)
    {
        this.tab_container = tab_container;

        if(containerView != null)
            containerView.setBackgroundColor(this.viewBackgroundColor);
    }

    public LinearLayout getTabContainer()
    {
        return this.tab_container;
    }

    /**
     * First step of every bar builder. It paints the bar and, when a height resource is set and
     * the screen is above medium density, replaces the layout height with that dimension.
     */
    public void InitTabContainer()
    {
        tab_container.setBackgroundColor(backgroundColor);

        if(containerHeightRes > 0 && tab_container.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_MEDIUM)
        {
            ViewGroup.LayoutParams params = tab_container.getLayoutParams();
            params.height = tab_container.getResources().getDimensionPixelSize(containerHeightRes);
            tab_container.setLayoutParams(params);
        }

        // Emptying the container keeps a repeated InitTab from appending a second set of tabs.
        if(tab_container.getChildCount() > 0)
            tab_container.removeAllViews();
    }

    /**
     * Uses the same test as InitTabContainer. When the taller bar is in effect it returns the
     * centred RelativeLayout variant; otherwise it returns the padded vertical LinearLayout
     * variant.
     */
    public TabItem createTabItem()
    {
        TabItem tabItem = null;

        if(containerHeightRes > 0 && tab_container.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_MEDIUM)
            tabItem = new TabItem(true, tab_container.getContext(), iconColor, textColor, selectedIconColor, selectedTextColor);
        else
            tabItem = new TabItem(tab_container.getContext(), iconColor, textColor, selectedIconColor, selectedTextColor);

        return tabItem;
    }
    

    public void InitTab(int selected_tab)
    {
        this.selected_tab = selected_tab;

        // Two selected ids switch to their dedicated bars; every other id builds the generic
        // five-tab bar.
        if(this.selected_tab == Company.eTAB_SANGSANG){
            CreateSangSangTab();
        }else if(this.selected_tab == Company.eTAB_H_LEADERSHIP_CLASSROOM){
            CreateHLeadership();
        }else{
            InitTabContainer();

            TabItem tab_home = createTabItem();
            TabItem tab_process = createTabItem();
            TabItem tab_third = createTabItem();
            TabItem tab_fourth = createTabItem();
            TabItem tab_more = createTabItem();


            // Tags are the ids reported on click. The process tab reports eTAB_LECTURE_INMUN only
            // while that tab is selected, and the More tab takes selected_tab itself when that is
            // at or above eTAB_MORE. For example, selected_tab = eTAB_MORE + 2 makes a More click
            // report eTAB_MORE + 2.
            tab_home.tabLayout.setTag(Company.eTAB_HOME);
            tab_process.tabLayout.setTag(selected_tab == Company.eTAB_LECTURE_INMUN ? Company.eTAB_LECTURE_INMUN : Company.eTAB_LECTURE);
            tab_more.tabLayout.setTag(selected_tab >= Company.eTAB_MORE ? selected_tab : Company.eTAB_MORE);

            // Value equals key, and containsTab tests value > 0, so an id of 0 or below never
            // counts as contained.
            tabIds.put((Integer) tab_home.tabLayout.getTag(), (Integer) tab_home.tabLayout.getTag());
            tabIds.put((Integer) tab_process.tabLayout.getTag(), (Integer) tab_process.tabLayout.getTag());
            tabIds.put((Integer) tab_more.tabLayout.getTag(), (Integer) tab_more.tabLayout.getTag());

            // For an edu type that matches no case, all five items are still added with no icon or
            // text, and the third and fourth items carry no tag.
            switch(AppMain.CompanyInfo.getEduType()) {
                case Company.eIMAGINE_CONTRACT_NONE:
                    tab_home.init(R.drawable.tab_home, "홈");
                    tab_process.init(R.drawable.tab_process, "강의목록");
                    tab_third.init(R.drawable.tab_classroom, "나의강의실");
                    tab_fourth.init(R.drawable.tab_counseling, "상담실");
                    tab_more.init(R.drawable.tab_more, "더보기");

                    if (selected_tab == Company.eTAB_HOME) {
                        tab_home.selected();
                    } else if (selected_tab == Company.eTAB_LECTURE || selected_tab == Company.eTAB_LECTURE_INMUN) {
                        tab_process.selected();
                    } else if (selected_tab == Company.eTAB_CLASSROOM) {
                        tab_third.selected();
                    } else if (selected_tab == Company.eTAB_CLASSROOM) {
                        tab_fourth.selected();
                    } else if (selected_tab >= Company.eTAB_MORE) {
                        tab_more.selected();
                    }

                    // Tags are assigned after selection because selection compares selected_tab
                    // directly. Both the third and the fourth tab report eTAB_CLASSROOM when
                    // clicked.
                    tab_third.tabLayout.setTag(Company.eTAB_CLASSROOM);

                    tab_fourth.tabLayout.setTag(Company.eTAB_CLASSROOM);

                    tabIds.put((Integer) tab_third.tabLayout.getTag(), (Integer) tab_third.tabLayout.getTag());
                    tabIds.put((Integer) tab_fourth.tabLayout.getTag(), (Integer) tab_fourth.tabLayout.getTag());
                    break;
                case Company.eIMAGINE_CONTRACT_ONLYLEARNING:
                    tab_home.init(R.drawable.tab_home, "홈");
                    tab_process.init(R.drawable.tab_process, "교육과정");
                    tab_third.init(R.drawable.tab_classroom, "나의강의실");
                    tab_fourth.init(R.drawable.tab_download, "다운로드");
                    tab_more.init(R.drawable.tab_setting, "설정");

                    if (selected_tab == Company.eTAB_HOME) {
                        tab_home.selected();
                    } else if (selected_tab == Company.eTAB_LECTURE || selected_tab == Company.eTAB_LECTURE_INMUN) {
                        tab_process.selected();
                    } else if (selected_tab == Company.eTAB_CLASSROOM) {
                        tab_third.selected();
                    } else if (selected_tab == Company.eTAB_DOWNLOAD_CENTER) {
                        tab_fourth.selected();
                    } else if (selected_tab >= Company.eTAB_MORE) {
                        tab_more.selected();
                    }

                    tab_third.tabLayout.setTag(Company.eTAB_CLASSROOM);

                    // The fourth tab here reports eTAB_DOWNLOAD_CENTER.
                    tab_fourth.tabLayout.setTag(Company.eTAB_DOWNLOAD_CENTER);

                    tabIds.put((Integer) tab_third.tabLayout.getTag(), (Integer) tab_third.tabLayout.getTag());
                    tabIds.put((Integer) tab_fourth.tabLayout.getTag(), (Integer) tab_fourth.tabLayout.getTag());
                    break;
                // Identical to the ONLYLEARNING case except for the second tab's label.
                case Company.eIMAGINE_CONTRACT_ONLYIMAGINE:
                    tab_home.init(R.drawable.tab_home, "홈");
                    tab_process.init(R.drawable.tab_process, "강의목록");
                    tab_third.init(R.drawable.tab_classroom, "나의강의실");
                    tab_fourth.init(R.drawable.tab_download, "다운로드");
                    tab_more.init(R.drawable.tab_setting, "설정");

                    if (selected_tab == Company.eTAB_HOME) {
                        tab_home.selected();
                    } else if (selected_tab == Company.eTAB_LECTURE || selected_tab == Company.eTAB_LECTURE_INMUN) {
                        tab_process.selected();
                    } else if (selected_tab == Company.eTAB_CLASSROOM) {
                        tab_third.selected();
                    } else if (selected_tab == Company.eTAB_DOWNLOAD_CENTER) {
                        tab_fourth.selected();
                    } else if (selected_tab >= Company.eTAB_MORE) {
                        tab_more.selected();
                    }

                    tab_third.tabLayout.setTag(Company.eTAB_CLASSROOM);

                    tab_fourth.tabLayout.setTag(Company.eTAB_DOWNLOAD_CENTER);

                    tabIds.put((Integer) tab_third.tabLayout.getTag(), (Integer) tab_third.tabLayout.getTag());
                    tabIds.put((Integer) tab_fourth.tabLayout.getTag(), (Integer) tab_fourth.tabLayout.getTag());
                    break;

                case Company.eIMAGINE_CONTRACT_LEARNINGANDIMAGINE:
                    tab_home.init(R.drawable.tab_home, "홈");
                    tab_process.init(R.drawable.tab_process, "교육과정");
                    tab_third.init(R.drawable.tab_study, "마이크로러닝");
                    tab_fourth.init(R.drawable.tab_classroom, "나의강의실");
                    tab_more.init(R.drawable.tab_setting, "설정");


                    if (selected_tab == Company.eTAB_HOME) {
                        tab_home.selected();
                    } else if (selected_tab == Company.eTAB_LECTURE || selected_tab == Company.eTAB_LECTURE_INMUN) {
                        tab_process.selected();
                    } else if (selected_tab == Company.eTAB_SANGSANG_SELFSTUDY) {
                        tab_third.selected();
                    } else if (selected_tab == Company.eTAB_CLASSROOM) {
                        tab_fourth.selected();
                    } else if (selected_tab >= Company.eTAB_MORE) {
                        tab_more.selected();
                    }

                    // In this case the third tab reports eTAB_SANGSANG_SELFSTUDY and the fourth
                    // reports eTAB_CLASSROOM.
                    tab_third.tabLayout.setTag(Company.eTAB_SANGSANG_SELFSTUDY);

                    tab_fourth.tabLayout.setTag(Company.eTAB_CLASSROOM);

                    tabIds.put((Integer) tab_third.tabLayout.getTag(), (Integer) tab_third.tabLayout.getTag());
                    tabIds.put((Integer) tab_fourth.tabLayout.getTag(), (Integer) tab_fourth.tabLayout.getTag());
                    break;
                default:
                    break;
            }

            // Every generic item sends its clicks to onClick, which reads the tag set above.
            tab_home.tabLayout.setOnClickListener(this);
            tab_process.tabLayout.setOnClickListener(this);
            tab_third.tabLayout.setOnClickListener(this);
            tab_fourth.tabLayout.setOnClickListener(this);
            tab_more.tabLayout.setOnClickListener(this);

            // Child order 0 to 4 is home, process, third, fourth, more; GetChildTabId indexes this
            // order.
            tab_container.addView(tab_home.tabLayout);
            tab_container.addView(tab_process.tabLayout);
            tab_container.addView(tab_third.tabLayout);
            tab_container.addView(tab_fourth.tabLayout);
            tab_container.addView(tab_more.tabLayout);
        }
    }

    /**
     * Returns true only for ids recorded by a builder or by initAddTabView; a missing key reads as
     * 0. Each call writes a debug log under the tag "TEST".
     */
    public boolean containsTab(int tabId)
    {
        Log.d("TEST", "tabId : " + tabId + ", contains : " + tabIds.get(tabId));
        return tabIds.get(tabId) > 0;
    }

    /**
     * Appends one more tab after the existing children. iconResMap must hold tabId, otherwise
     * iconRes is null and init throws NullPointerException; LINE registers only home, classroom,
     * download and more. The id is also registered through AppMain.CompanyInfo.addTabType, and
     * then selection and tabIds are updated.
     */
    public void initAddTabView(int tabId, String text)
    {
        TabItem item = createTabItem();
        item.tabLayout.setTag(tabId);

        IconResource iconRes = iconResMap.get(tabId);
        item.init(iconRes.normalIconRes, iconRes.selectedIconRes, text);
        item.tabLayout.setOnClickListener(this);

        tab_container.addView(item.tabLayout);

        AppMain.CompanyInfo.addTabType(tabId);
        initSelectTab(item, tabId);
        tabIds.put(tabId, tabId);
    }

    /**
     * The More tab is also selected for any selected_tab at or above eTAB_MORE, so eTAB_MORE + 3
     * still highlights More.
     */
    public void initSelectTab(TabItem item, int tabId)
    {
        if(selected_tab == tabId)
            item.selected();
        else if(tabId == Company.eTAB_MORE && selected_tab >= Company.eTAB_MORE)
            item.selected();
    }

    public int getSelectTab()
    {
        return selected_tab;
    }

    /**
     * Every tab and button tag is an Integer tab id. The listener receives the clicked id and the
     * id that was selected when the bar was built.
     */
    @Override
    public void onClick(View view)
    {
        if(this.listener != null)
            this.listener.onClickTab((Integer)view.getTag(), selected_tab);
    }

    public void setEventListener(ITabControlEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * Call this before InitTab. THEME_3 sets containerHeightRes, which changes both
     * InitTabContainer and createTabItem. Entries are only added or overwritten, so after THEME_3
     * followed by LINE the eTAB_LECTURE entry from THEME_3 is still present.
     */
    public void setIconType(TabIconType type)
    {
        switch(type)
        {
            case LINE:
                iconResMap.put(Company.eTAB_HOME, new IconResource(R.drawable.tab_line_home));
                iconResMap.put(Company.eTAB_CLASSROOM, new IconResource(R.drawable.tab_line_classroom));
                iconResMap.put(Company.eTAB_DOWNLOAD_CENTER, new IconResource(R.drawable.tab_line_download));
                iconResMap.put(Company.eTAB_MORE, new IconResource(R.drawable.tab_line_setting));
                break;
            case THEME_3:
                iconResMap.put(Company.eTAB_HOME, new IconResource(R.drawable.tab_3_home_normal, R.drawable.tab_3_home_select));
                iconResMap.put(Company.eTAB_LECTURE, new IconResource(R.drawable.tab_3_edu_normal, R.drawable.tab_3_edu_select));
                iconResMap.put(Company.eTAB_SANGSANG_SELFSTUDY, new IconResource(R.drawable.tab_3_imagin_normal, R.drawable.tab_3_imagin_select));
                iconResMap.put(Company.eTAB_CLASSROOM, new IconResource(R.drawable.tab_3_my_normal, R.drawable.tab_3_my_select));
                iconResMap.put(Company.eTAB_DOWNLOAD_CENTER, new IconResource(R.drawable.tab_3_down_normal, R.drawable.tab_3_down_select));
                iconResMap.put(Company.eTAB_MORE, new IconResource(R.drawable.tab_3_setting_normal, R.drawable.tab_3_setting_select));
                containerHeightRes = R.dimen.tab_container_height;
                break;
            default:
                iconResMap.put(Company.eTAB_HOME, new IconResource(R.drawable.tab_home));
                iconResMap.put(Company.eTAB_LECTURE, new IconResource(R.drawable.tab_process));
                iconResMap.put(Company.eTAB_CLASSROOM, new IconResource(R.drawable.tab_classroom));
                iconResMap.put(Company.eTAB_SANGSANG_SELFSTUDY, new IconResource(R.drawable.tab_study));
                iconResMap.put(Company.eTAB_DOWNLOAD_CENTER, new IconResource(R.drawable.tab_download));
                iconResMap.put(Company.eTAB_MORE, new IconResource(R.drawable.tab_setting));
                break;
        }
    }

    /**
     * Normal and selected drawables for one tab. The one-argument form uses the same drawable for
     * both states, so selection then shows only through colour.
     */
    public class IconResource
    {
        public int normalIconRes;
        public int selectedIconRes;

        public IconResource(int iconRes)
        {
            this.normalIconRes = iconRes;
            this.selectedIconRes = iconRes;
        }

        public IconResource(int normalIconRes, int selectedIconRes)
        {
            this.normalIconRes = normalIconRes;
            this.selectedIconRes = selectedIconRes;
        }
    }

    /**
     * Four image buttons with width 0, height -1 (MATCH_PARENT) and weight 1 split the bar
     * equally. Back and next start in their off drawables until OnChangeSangSangTab is called.
     * Their tags are SangSang action ids, and none are added to tabIds.
     */
    public void CreateSangSangTab(){
        InitTabContainer();

        homeButton = new ImageButton(tab_container.getContext());
        backButton = new ImageButton(tab_container.getContext());
        nextButton = new ImageButton(tab_container.getContext());
        refreshButton = new ImageButton(tab_container.getContext());

        homeButton.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
        backButton.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
        nextButton.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
        refreshButton.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));

        homeButton.setBackgroundResource(R.drawable.sangsangtab_home);
        backButton.setBackgroundResource(R.drawable.sangsangtab_back_off);
        nextButton.setBackgroundResource(R.drawable.sangsangtab_next_off);
        refreshButton.setBackgroundResource(R.drawable.sangsangtab_reflesh);

        homeButton.setOnClickListener(this);
        homeButton.setTag(Company.eTAB_SANGSANG_HOME);

        backButton.setOnClickListener(this);
        backButton.setTag(Company.eTAB_SANGSANG_BACK);

        nextButton.setOnClickListener(this);
        nextButton.setTag(Company.eTAB_SANGSANG_FORWARD);

        refreshButton.setOnClickListener(this);
        refreshButton.setTag(Company.eTAB_SANGSANG_REFRESH);


        tab_container.addView(homeButton);
        tab_container.addView(backButton);
        tab_container.addView(nextButton);
        tab_container.addView(refreshButton);

    }

    /**
     * If the SangSang bar was never built, this finishes the hosting Activity when the container's
     * context is one. Otherwise it swaps the back and next drawables to show whether each is
     * enabled.
     */
    public void OnChangeSangSangTab(boolean back, boolean next)
    {
        if(backButton == null)
        {
            if(this.tab_container.getContext() instanceof Activity)
                ((Activity)this.tab_container.getContext()).finish();
        }
        else
        {
            backButton.setBackgroundResource(back ? R.drawable.sangsangtab_back : R.drawable.sangsangtab_back_off);
            nextButton.setBackgroundResource(next ? R.drawable.sangsangtab_next : R.drawable.sangsangtab_next_off);
        }
    }


    /**
     * Five equal-weight buttons; the classroom button at index 1 starts in its on drawable. None
     * of their ids are added to tabIds.
     */
    public void CreateHLeadership(){
        //레이아웃 만들기
        ImageButton[] tab = new ImageButton[5];

        InitTabContainer();

        for(int i = 0; i < tab.length; i++){
            tab[i]= new ImageButton(tab_container.getContext());
            tab[i].setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
        }

        for(int i = 0; i < tab.length; i++){
            tab[i].setOnClickListener(this);

            switch (i){
                case 0:
                    tab[i].setBackgroundResource(R.drawable.tabmenu_home);
                    tab[i].setTag(Company.eTAB_HOME);
                    break;
                case 1:
                    tab[i].setBackgroundResource(R.drawable.tabmenu_hleadership_classroom_on);
                    tab[i].setTag(Company.eTAB_H_LEADERSHIP_CLASSROOM);
                    break;
                case 2:
                    tab[i].setBackgroundResource(R.drawable.tabmenu_hleadership_lecture);
                    tab[i].setTag(Company.eTAB_H_LEADERSHIP_LECTURE);
                    break;
                case 3:
                    tab[i].setBackgroundResource(R.drawable.tabmenu_hleadership_mentor);
                    tab[i].setTag(Company.eTAB_H_LEADERSHIP_MENTOR);
                    break;
                case 4:
                    tab[i].setBackgroundResource(R.drawable.tabmenu_hleadership_down);
                    tab[i].setTag(Company.eTAB_H_LEADERSHIP_DOWN);
                    break;
            }
            tab_container.addView(tab[i]);
        }
    }

    /**
     * Assumes the child order from CreateHLeadership, where indices 1, 2 and 3 are classroom,
     * lecture and mentor; home and down are left as they are. A container with fewer than four
     * children makes getChildAt return null, and the call then throws.
     */
    public void ChangeHLeaderShipTab(int TabId){
        tab_container.getChildAt(1).setBackgroundResource(TabId == Company.eTAB_H_LEADERSHIP_CLASSROOM ? R.drawable.tabmenu_hleadership_classroom_on : R.drawable.tabmenu_hleadership_classroom );
        tab_container.getChildAt(2).setBackgroundResource(TabId == Company.eTAB_H_LEADERSHIP_LECTURE ? R.drawable.tabmenu_hleadership_lecture_on : R.drawable.tabmenu_hleadership_lecture );
        tab_container.getChildAt(3).setBackgroundResource(TabId == Company.eTAB_H_LEADERSHIP_MENTOR ? R.drawable.tabmenu_hleadership_mentor_on : R.drawable.tabmenu_hleadership_mentor );
    }
    public void ChangeHomeTab(boolean Back){
    }

    /**
     * Returns -1 for an index past the last child. The tag is unboxed to int, so an untagged child
     * throws NullPointerException; a negative index is not checked.
     */
    public int GetChildTabId(int index){
        if(index >= tab_container.getChildCount()){
            return -1;
        }else {
            return (int) tab_container.getChildAt(index).getTag();
        }
    }
}
