package fensaza.drm.download.library;

import static fensaza.drm.download.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.Utilities;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SangSangDrmDownloadTest {
    Activity activity;
    WebView webView;
    StandInServer server;
    SQLiteManager db;

    @Before
    public void setUp() {
        server = server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        wifi(activity, true);
        freeBlocks(activity, 100_000);
        db = new SQLiteManager(activity);
    }

    @Test
    public void downloadStoresContentAndReportsCompletion() {
        seedImagine(server, 77, "G100", 16_000);

        new SangSangDrmDownload(activity, webView, "learner1", "1").ConfirmDownload("sangsangdownload://5/77/g100");

        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudySangSangData("G100", 77).download_complete)));
        StudySangSangModel row = db.GetDownStudySangSangData("G100", 77);
        assertEquals(Utilities.getDownloadPullPath(activity, "learner1", "77"), row.full_path);
        assertTrue(new File(row.full_path).length() > 0);
        assertEquals("리더십 마이크로러닝", db.GetDownTakeSangSangData("G100").goods_nm);
        assertEquals(1, server.table("download_reports").size());
        assertEquals("learner1", server.table("download_reports").get(0).optString("regId"));
    }

    @Test
    public void contentTheServerRefusesShowsItsMessageAndDownloadsNothing() throws Exception {
        seedImagine(server, 78, "G101", 4_000).put("can_play_yn", "N").put("return_msg", "수강 기간이 아닙니다.");

        new SangSangDrmDownload(activity, webView, "learner1", "1").ConfirmDownload("sangsangdownload://5/78/G101");

        assertTrue(waitUntil(() -> latestAlert() != null));
        AlertDialog dialog = latestAlert();
        assertEquals("수강 기간이 아닙니다.", shadowOf(dialog).getMessage().toString());
        assertTrue(server.received("/media/imagine_78.mp4").isEmpty());
        assertEquals("", db.GetDownStudySangSangData("G101", 78).goods_id);
    }

    @Test
    public void downloadPlayOpensMicroLearningPlayerOnLocalFile() {
        seedImagine(server, 79, "G102", 8_000);
        SangSangDrmDownload download = new SangSangDrmDownload(activity, webView, "learner1", "1");
        download.ConfirmDownload("sangsangdownload://5/79/G102");
        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudySangSangData("G102", 79).download_complete)));

        download.DownloadPlay("sangsangdownloadplay://5/79/G102/G102");

        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        android.content.Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(fensaza.player.PlayerActivity.class.getName(), play.getComponent().getClassName());
        fensaza.player.data.SangSangPlayData data = (fensaza.player.data.SangSangPlayData) play.getSerializableExtra("study_play_data");
        assertEquals(db.GetDownStudySangSangData("G102", 79).full_path, data.localFilePath);
        assertEquals(2, server.received("/api/Sync/PlayImagineInfo").size()); // download info, then play info
    }

    @Test
    public void downloadPlayWithoutSeGoodsIdPlaysAndKeepsTheStoredContent() {
        seedImagine(server, 80, "G103", 8_000);
        new SangSangDrmDownload(activity, webView, "learner1", "1").ConfirmDownload("sangsangdownload://5/80/G103");
        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudySangSangData("G103", 80).download_complete)));

        new SangSangDrmDownload(activity, webView, "learner1", "1").DownloadPlay("sangsangdownloadplay://5/80/G103");

        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        fensaza.player.data.SangSangPlayData data = (fensaza.player.data.SangSangPlayData) shadowOf(activity).getNextStartedActivity().getSerializableExtra("study_play_data");
        assertEquals("G103", data.seGoodsId);
        assertEquals("리더십 마이크로러닝", db.GetDownTakeSangSangData("G103").goods_nm);
    }
}
