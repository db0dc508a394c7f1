package kr.co.CysaZo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.PlayerPreference;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabActivityTest {

    private LabActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_LABORATORY));
        return Robolectric.buildActivity(LabActivity.class, intent).setup().get();
    }

    @Test
    public void switchesPersist() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LabActivity a = open();
        a.findViewById(R.id.btn_play_quickstudy).performClick();
        a.findViewById(R.id.btn_play_study_analytics).performClick();
        a.findViewById(R.id.btn_tourmaker_imageeditor).performClick();
        a.findViewById(R.id.btn_biometric).performClick();

        PlayerPreference player = new PlayerPreference(a);
        assertTrue(player.isUseQuickStudy());
        assertTrue(player.isUseStudyAnalytics());
        assertTrue(player.isUseImageEditor());
        assertTrue(new LoginPreference(a).isUseBiometric());
        assertTrue(((Switch) open().findViewById(R.id.switch_play_quickstudy)).isChecked());
    }

    @Test
    public void studyAnalyticsStaysOffWithoutCamera() {
        LabActivity a = open();
        a.findViewById(R.id.btn_play_study_analytics).performClick();
        assertFalse(((Switch) a.findViewById(R.id.switch_play_study_analytics)).isChecked());
        assertFalse(new PlayerPreference(a).isUseStudyAnalytics());
    }
}
