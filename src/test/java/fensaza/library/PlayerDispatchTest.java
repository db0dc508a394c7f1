package fensaza.library;

import static fensaza.drm.download.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fensaza.library.hunetplayer.R;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerDispatchTest {
    StandInServer server;
    Activity page;

    @Before
    public void setUp() {
        server = server();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        wifi(page, true);
    }

    @Test
    public void chapterLinkOpensFullScreenPlayerWithServerPlayInfo() {
        seedCourse(server, 3001, "01", "2099-12-31", 2000);
        player dispatcher = new player(page, "learner1");

        dispatcher.ConfirmDrmPlayer("player://hlsc00100/3001/01/0");

        assertTrue(waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(FensazaStwPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("HLSC00100/3001/01/0/learner1", play.getStringExtra("defaultInfo"));
        assertEquals("http://m.video.learning.example/media/3001_01.mp4", play.getStringExtra("contentsUrl"));
        assertEquals("1차시 소개", play.getStringExtra("title"));
        assertEquals(30, play.getIntExtra("last_view_sec", -1));
        assertEquals("2099-12-31", play.getStringExtra("study_end_date"));
        assertEquals("refresh", dispatcher.CheckAction());
    }

    @Test
    public void appPlayOfAChapterWithTwoVideosOpensThePlayerOnce() throws Exception {
        seedCourse(server, 3002, "01", "2099-12-31", 2000);
        server.table("download_chapters").get(0).put("assembly_type", 2).put("videos", new JSONArray()
                .put(StandInServer.obj("frame_no", 1, "mov_path", "http://m.video.learning.example/media/3002_01.mp4", "last_view_sec", 0))
                .put(StandInServer.obj("frame_no", 2, "mov_path", "http://m.video.learning.example/media/3002_02.mp4", "last_view_sec", 0)));

        new player(page, "learner1").ConfirmDrmPlayerOnApp("htmlplayonapp://A1/P100/2024/1/1/HLSC00100/3002/01/1/1", 0);

        assertTrue(waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals("htmlonapp", play.getStringExtra("playerType"));
        assertEquals(1, play.getIntExtra("currentFrame", 0));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheNoticeShowsAndNothingIsAsked() {
        seedCourse(server, 3001, "01", "2099-12-31", 2000);
        wifi(page, false);

        new player(page, "learner1").ConfirmDrmPlayer("player://HLSC00100/3001/01/0");

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals(PlayerMessageUtility.getPlayMessage(page, PlayerMessageUtility.NO_NETWORK), shadowOf(notice).getMessage().toString());
        assertTrue(server.received("/api/Sync/PlayCourseInfo").isEmpty());
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void expiredStudyPeriodDoesNotOpenThePlayer() {
        seedCourse(server, 3001, "01", "2000-01-31", 2000);

        new player(page, "learner1").ConfirmDrmPlayer("player://HLSC00100/3001/01/0");

        assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(page.getString(R.string.message_cannot_study_expired), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).peekNextStartedActivity());
    }
}
