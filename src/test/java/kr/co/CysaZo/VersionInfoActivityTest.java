package kr.co.CysaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.get();
        // a test server (http): the REAL MLC host is https, which the stand-in server can't take
        new fensaza.SharedPreference.ConfigPreference(RuntimeEnvironment.getApplication()).saveServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        fensaza.domain.DomainAddress.setServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        server.table("app_versions").clear();
    }

    private void publish(String version, String file, byte[] apk) {
        server.table("app_versions").add(StandInServer.obj("app", "Pepper", "version", version, "file", file,
                "data", Base64.getEncoder().encodeToString(apk)));
    }

    private VersionInfoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_VERSION));
        return Robolectric.buildActivity(VersionInfoActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "PK-fake-apk-bytes".getBytes();
        publish("1.0.8", "old.apk", new byte[]{1});
        publish("1.0.10", "Pepper_1.0.10.apk", apk);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        VersionInfoActivity a = open();
        TextView latest = a.findViewById(R.id.more_tv_last_version);
        waitFor(() -> latest.getText().length() > 0);
        assertEquals("1.0.10", latest.getText().toString());
        assertEquals(a.getPackageVersion(), ((TextView) a.findViewById(R.id.more_tv_current_version)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.more_tv_version_update).getVisibility());

        a.findViewById(R.id.more_tv_version_update).performClick();
        // on mobile data the app asks first
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mlc.apk");
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void sameOrOlderServerVersionOffersNoUpdate() throws Exception {
        VersionInfoActivity probe = open();
        publish(probe.getPackageVersion(), "same.apk", new byte[]{1});
        VersionInfoActivity a = open();
        TextView latest = a.findViewById(R.id.more_tv_last_version);
        waitFor(() -> latest.getText().length() > 0);
        assertEquals(probe.getPackageVersion(), latest.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.more_tv_version_update).getVisibility());
    }

    @Test
    public void unknownAppShowsNoVersionAndNoUpdate() throws Exception {
        VersionInfoActivity a = open();
        TextView latest = a.findViewById(R.id.more_tv_last_version);
        waitFor(() -> latest.getText().length() > 0);
        assertEquals("0.0.0", latest.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.more_tv_version_update).getVisibility());
        java.util.List<StandInServer.Req> asked = server.received("/App/JLog.aspx");
        assertEquals("Pepper", asked.get(asked.size() - 1).param("app"));
    }

    @Test
    public void twoPartServerVersionIsComparedAndOffersTheUpdate() throws Exception {
        publish("1.1", "Pepper_1.1.apk", new byte[]{1});
        VersionInfoActivity a = open();
        TextView latest = a.findViewById(R.id.more_tv_last_version);
        waitFor(() -> latest.getText().length() > 0);
        assertEquals("1.1", latest.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.more_tv_version_update).getVisibility());
    }
}
