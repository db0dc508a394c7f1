package kr.co.CysaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.AppPreference;
import fensaza.data.enumdata.StorageType;

import java.io.File;
import java.io.FileWriter;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    private ActivityController<ConfigActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_CONFIG));
        intent.putExtra("SHOW_TAB", "Y");
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup();
    }

    @Test
    public void togglesPersistInTheirPreferences() {
        ActivityController<ConfigActivity> c = open();
        ConfigActivity a = c.get();
        boolean push = ((CheckBox) a.findViewById(R.id.config_cb_push_msg)).isChecked();
        boolean popup = ((CheckBox) a.findViewById(R.id.config_cb_3g_textdata)).isChecked();
        boolean movie = ((CheckBox) a.findViewById(R.id.config_cb_3g_mov)).isChecked();
        boolean auto = ((CheckBox) a.findViewById(R.id.config_cb_auto_login)).isChecked();

        a.findViewById(R.id.config_cb_push_msg).performClick();
        a.findViewById(R.id.config_cb_3g_textdata).performClick();
        a.findViewById(R.id.config_cb_3g_mov).performClick();
        a.findViewById(R.id.config_cb_auto_login).performClick();

        AppPreference app = new AppPreference(a);
        assertEquals(!push, app.isAllowPush());
        assertEquals(!popup, app.isShowDataAlarmPopup());
        assertEquals(!movie, app.isAllowPlayMovie());
        assertEquals(!auto, new LoginPreference(a).isAutoLogin());

        c.pause().stop().destroy();
        ConfigActivity again = open().get();
        assertEquals(!push, ((CheckBox) again.findViewById(R.id.config_cb_push_msg)).isChecked());
        assertEquals(!popup, ((CheckBox) again.findViewById(R.id.config_cb_3g_textdata)).isChecked());
        assertEquals(!movie, ((CheckBox) again.findViewById(R.id.config_cb_3g_mov)).isChecked());
    }

    @Test
    public void externalStorageCannotBeChosenWithoutExternalMemory() {
        ConfigActivity a = open().get();
        CheckBox external = a.findViewById(R.id.config_cb_external_memory_download);
        external.setChecked(true);
        assertFalse(external.isChecked());
        assertEquals(StorageType.INTERNAL, new AppPreference(a).getStorageType());
    }

    @Test
    public void sendLogHandsTheZippedLogToAMailApp() throws Exception {
        ConfigActivity a = open().get();
        File logDir = new File(a.getApplicationInfo().dataDir, "mlclog");
        logDir.mkdirs();
        try (FileWriter w = new FileWriter(new File(logDir, "mlc.log"))) {
            w.write("I/test: hello\n");
        }

        a.findViewById(R.id.config_btn_sending_log).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent mail = shadowOf(a).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        assertTrue(zip.getPath().endsWith(".zip"));
    }
}
