package kr.co.CysaZo.hybridBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fensaza.SharedPreference.ConfigPreference;
import kr.co.CysaZo.Common.AppMain;
import kr.co.fensaza.MobileLearningCenterForPepper.MainCompany;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadHtmlManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Boolean> results = new ArrayList<>();
    private StandInServer server;

    @Before
    public void company() {
        server = StandInServer.get();
        // the Pepper company sets no HTML download URL; a company that has one
        AppMain.CompanyInfo = new MainCompany();
        AppMain.CompanyInfo.htmlDownUrl = "http://mlc.academy.example/hybrid/HtmlVersion";
        AppMain.CompanyInfo.appServerAppId = "pepper-app";
    }

    /** as IntroActivity does */
    private void check() {
        DownloadHtmlManager m = new DownloadHtmlManager(ctx, isSuccess -> results.add(isSuccess));
        m.setProgressView(new ProgressBar(ctx), new TextView(ctx));
        int before = results.size();
        m.downloadFile();
        long end = System.currentTimeMillis() + 15000;
        while (results.size() == before) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no callback");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsUnzipsAndSavesTheNewVersionOnce() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("main.htm"));
            z.write("<html>v2</html>".getBytes(StandardCharsets.UTF_8));
        }
        server.table("html_packages").add(StandInServer.obj("appId", "pepper-app", "htmlVer", "1.0.2",
                "name", "patch_1.0.2.zip", "zip", Base64.getEncoder().encodeToString(zip.toByteArray())));

        check();
        assertEquals(List.of(true), results);
        File main = new File(Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/html/main.htm");
        assertEquals("<html>v2</html>", new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));
        assertEquals("1.0.2", new ConfigPreference(ctx).getCurHtmlVersion());

        // same version again: no second download
        int zips = server.received("/hybrid/html/patch_1.0.2.zip").size();
        check();
        assertEquals(List.of(true, true), results);
        assertEquals(zips, server.received("/hybrid/html/patch_1.0.2.zip").size());
    }

    @Test
    public void aRefusedVersionCallReportsFailure() {
        AppMain.CompanyInfo.appServerAppId = "unknown-app";
        check();
        assertEquals(List.of(false), results);
    }
}
