/*
 * Lecture tab screen that picks its page from intent extras: either BACK_URL, or the URL for a tab
 * (TAB_ID or the selected tab) with NEXT_PARAM appended. New intents are re-read through
 * readIntentExtras.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

public class LectureActivity extends TabWebviewActivity {
    public int tabId;
    public String nextParam = "";
    public String backUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSelectTab(Company.eTAB_LECTURE);

        readIntentExtras(getIntent());
    }

    public final void readIntentExtras(Intent intent) {
        Bundle extra = intent.getExtras();

        String tabIdString = getBundleValue(extra,"TAB_ID", "0");
        // TAB_ID arrives as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        tabId = Integer.parseInt(tabIdString);
        nextParam = getBundleValue(extra, "NEXT_PARAM", "");
        backUrl = getBundleValue(extra, "BACK_URL","");

        if (tabId > 0) {
            setFirstResume(true);
        }
    }

    @Override
    public void onFirstResume() {
        String loadUrl;

        if (TextUtils.isEmpty(backUrl)) {
            loadUrl = getCompany().getUrl(this, getCompany().getTabUrlType(tabId > 0 ? tabId : m_TabControl.getSelectTab()));

            if (!TextUtils.isEmpty(nextParam)) {
                // A leading '?' is dropped before joining with '&', so '?page=2' becomes
                // '&page=2'.
                loadUrl += "&" + nextParam.replaceFirst("^\\?", "");
            }
        } else {
            loadUrl = backUrl;
        }

        // Reset so that later first resumes fall back to the currently selected tab.
        tabId = 0;

        if("".equals(loadUrl))
            return;

        setLoadUrl(loadUrl);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readIntentExtras(intent);
    }
}
