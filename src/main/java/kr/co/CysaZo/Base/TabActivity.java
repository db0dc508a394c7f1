/*
 * Adds a tab bar to BaseActivity: CreateTabControl takes the company's TabControl, binds it to a
 * container layout and top view, and registers this activity for tab clicks. Clicking the selected
 * tab again reruns onFirstResume, while switching tabs is left to the company object. onDestroy
 * unbinds the control.
 */
package kr.co.CysaZo.Base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.Interface.ITabControlEventListener;

public abstract class TabActivity extends BaseActivity implements ITabControlEventListener {
    public TabControl m_TabControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The control exists only if CreateTabControl was called, so a subclass that never calls
        // it skips the unbinding.
        if (m_TabControl == null) return;

        m_TabControl.setTabContainer(null, null);
        m_TabControl.setEventListener(null);
        m_TabControl = null;
    }

    public void CreateTabControl(LinearLayout linearLayout, View topView) {
        m_TabControl = getCompany().getTabControl();
        m_TabControl.setTabContainer(linearLayout, topView);
        m_TabControl.setEventListener(this);

        boolean isUseTabBar = getCompany().isUseTabbar();
        // When the company uses no tab bar, the container is hidden, but the control stays bound
        // and listening.
        if (!isUseTabBar) {
            linearLayout.setVisibility(View.GONE);
        }
    }

    public boolean containsTabId(int id) {
        if (m_TabControl != null) {
            return m_TabControl.containsTab(id);
        }
        return false;
    }

    public void setSelectTab(int tabID) {
        if (m_TabControl != null) {
            m_TabControl.InitTab(tabID);
        }
    }

    @Override
    public void onClickTab(int previousTabID, int currentTabID) {
        if (previousTabID == currentTabID) {
            onFirstResume();
            return;
        }
        getCompany().onChangeTab(this, previousTabID, currentTabID);
    }
}
