package fensaza.SharedPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import fensaza.data.enumdata.StorageType;
import fensaza.log.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRoundTripThroughTheirPairs() {
        // HdrmPlayerActivity saves the chosen speed, the floating player reads it back
        new PlayerPreference(context).setPlayrate(1.5f);
        assertEquals(1.5f, new PlayerPreference(context).getPlayrate(), 0f);

        // DownloadHtmlManager: saveHtmlVer / getCurHtmlVersion
        new ConfigPreference(context).saveHtmlVer("1.2.3");
        assertEquals("1.2.3", new ConfigPreference(context).getCurHtmlVersion());

        // ConfigActivity: setShowDataPopup / isShowDataAlarmPopup (differently named pair), storage type
        AppPreference app = new AppPreference(context);
        app.setShowDataPopup(false);
        app.setStorageType(StorageType.EXTERNAL);
        assertFalse(new AppPreference(context).isShowDataAlarmPopup());
        assertEquals(StorageType.EXTERNAL, new AppPreference(context).getStorageType());

        // LogUtil keeps the basic log values across restarts through LogPreference
        LogUtil.addBasicRequiredParam(context, "AppVersion", "9.9");
        LogUtil.clearRequiredParam();
        assertEquals("9.9", LogUtil.getRequiredParam(context).get("AppVersion"));
    }

    @Test
    public void legacyLoginPreferencePairsUseOneKey() {
        kr.co.CysaZo.SharedPreference.LoginPreference login = new kr.co.CysaZo.SharedPreference.LoginPreference(context);
        login.setChangeTransDomain(true);
        assertTrue(login.getChangeDomain());

        login.setPassword("pw!1234");
        assertEquals("pw!1234", new kr.co.CysaZo.SharedPreference.LoginPreference(context).getPassword());
        // stored encrypted, and readable by the current LoginPreference's legacy path
        assertFalse("pw!1234".equals(login.pref.getString("pwd", "")));
        assertEquals("pw!1234", new kr.co.fensaza.mlccustom.pref.LoginPreference(context).getPassword());
    }
}
