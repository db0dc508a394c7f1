/*
 * Tab bar with a fixed light colour scheme and theme-3 icons. InitTab records the selected action,
 * rebuilds the tab container and adds four tabs in order: home, my classroom, download and
 * settings.
 */
package kr.co.fensaza.MobileLearningCenterForPepper;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.Control.TabIconType;

public class PepperTabControl extends TabControl {

    public PepperTabControl() {
        super("#fff8f8f8", "#ffaaaaaa", "#ffaaaaaa", "#ff333333", "#ff333333");
        setIconType(TabIconType.THEME_3);
    }

    @Override
    public void InitTab(int viewActionID) {
        selected_tab = viewActionID;

        // The container is set up first, because the tabs below are added into it.
        InitTabContainer();

        initAddTabView(Company.eTAB_HOME, "홈");
        initAddTabView(Company.eTAB_CLASSROOM, "나의강의실");
        initAddTabView(Company.eTAB_DOWNLOAD_CENTER, "다운로드");
        initAddTabView(Company.eTAB_MORE, "설정");
    }
}
