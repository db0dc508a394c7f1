package fensaza.drm.download.library;

import static fensaza.drm.download.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineDrmDownloadTest {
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
    public void downloadLinkFetchesFileAndStoresChapter() {
        seedCourse(server, 1001, "01", "2099-12-31", 20_000);

        new OnlineDrmDownload(activity, webView, "cookie").ConfirmDownload("download://hlsc00100/1001/01/1/1");

        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudyIndexData(1001, "01").download_complete)));
        StudyIndexModel row = db.GetDownStudyIndexData(1001, "01");
        assertEquals(Utilities.getDownloadPullPath(activity, "1001", "01"), row.full_path);
        assertTrue(new File(row.full_path).length() > 0);
        assertEquals("안전교육 과정", db.GetDownTakeCourseData(1001).course_nm);
        assertEquals(1, server.received("/Fensaza_Player/Android.aspx").size());
        assertEquals(activity.getString(R.string.download_complete_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLittleSpaceShowsStorageMessageAndStoresNothing() {
        seedCourse(server, 1002, "01", "2099-12-31", 40_000);
        freeBlocks(activity, 2); // 8 KB free

        new OnlineDrmDownload(activity, webView, "cookie").ConfirmDownload("download://HLSC00100/1002/01/1/1");

        assertTrue(waitUntil(() -> latestAlert() != null && latestAlert().isShowing()));
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.message_storage_lack), shadowOf(dialog).getTitle().toString());
        fensaza.library.MemoryStatus status = new fensaza.library.MemoryStatus();
        assertEquals(String.format(activity.getString(R.string.message_storage_lack_info), status.getFileSizeFormat(40_000), status.getFileSizeFormat(8192)),
                shadowOf(dialog).getMessage().toString());
        assertEquals(0, db.GetDownStudyIndexData(1002, "01").take_course_seq);
        assertFalse(new File(Utilities.getDownloadPullPath(activity, "1002", "01")).exists());
    }

    @Test
    public void downloadPlayOfDownloadedChapterOpensPlayerOnLocalFile() {
        seedCourse(server, 1003, "02", "2099-12-31", 12_000);
        OnlineDrmDownload download = new OnlineDrmDownload(activity, webView, "cookie");
        download.ConfirmDownload("download://HLSC00100/1003/02/1/2");
        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudyIndexData(1003, "02").download_complete)));

        download.DownloadPlay("downloadplay://HLSC00100/1003/02/1/2");

        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(FensazaStwPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("local", player.getStringExtra("playerType"));
        assertEquals(Utilities.getDownloadPullPath(activity, "1003", "02"), player.getStringExtra("localFilePath"));
        assertEquals(1, server.received("/api/Sync/PlayCourseInfo").size());
    }

    @Test
    public void downloadPlayOfChapterNotYetDownloadedAsksForDownloadInfo() {
        seedCourse(server, 1004, "01", "2099-12-31", 4_000);

        new OnlineDrmDownload(activity, webView, "cookie").DownloadPlay("downloadplay://HLSC00100/1004/01/1/1");

        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudyIndexData(1004, "01").download_complete)));
        assertTrue(server.received("/api/Sync/PlayCourseInfo").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moduleChapterWithoutVideoFilesShowsResponseFailure() throws Exception {
        seedCourse(server, 1005, "01", "2099-12-31", 4_000);
        server.table("download_chapters").get(0).put("assembly_type", StudyIndexModel.TYPE_ASSEMBLY_MODULE)
                .put("videos", new org.json.JSONArray().put(StandInServer.obj("frame_no", 1, "mov_path", "", "last_view_sec", 0)));

        new OnlineDrmDownload(activity, webView, "cookie").ConfirmDownload("download://HLSC00100/1005/01/1/1");

        assertTrue(waitUntil(() -> activity.getString(R.string.player_msg_movie_response_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, db.GetDownStudyIndexData(1005, "01").take_course_seq);
    }

    @Test
    public void unknownChapterShowsResponseFailure() {
        new OnlineDrmDownload(activity, webView, "cookie").ConfirmDownload("download://HLSC00100/9999/01/1/1");

        assertTrue(waitUntil(() -> activity.getString(R.string.player_msg_movie_response_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, db.GetDownStudyIndexData(9999, "01").take_course_seq);
    }
}
