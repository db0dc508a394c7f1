package fensaza.hdrm;

import static fensaza.drm.download.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.time.Duration;
import java.util.Base64;

import fensaza.library.hunetplayer.R;
import fensaza.library.player;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.LabActivity;
import kr.co.fensaza.hnmobileframework.vision.HNFaceDetect;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LecturePlayerTest {
    StandInServer server;
    Intent play;

    /** an MP4 head (ftyp + moov/mvhd) saying the video lasts seconds */
    static byte[] mp4(int seconds) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeInt(16); o.writeBytes("ftyp"); o.writeBytes("isom"); o.writeInt(0);
        o.writeInt(8 + 8 + 20); o.writeBytes("moov");
        o.writeInt(8 + 20); o.writeBytes("mvhd");
        o.writeInt(0); o.writeInt(0); o.writeInt(0); o.writeInt(1000); o.writeInt(seconds * 1000);
        o.write(new byte[3000]);
        return bo.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        server = server();
        seedCourse(server, 3001, "01", "2099-12-31", 10);
        server.table("media_files").get(0).put("data", Base64.getEncoder().encodeToString(mp4(600)));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        wifi(page, true);
        new player(page, "learner1").ConfirmDrmPlayer("player://HLSC00100/3001/01/0");
        assertTrue(waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        play = shadowOf(page).getNextStartedActivity();
    }

    /** the lecture loaded and playing: a network notice, if one shows, is confirmed and play pressed when needed */
    private static FensazaStwPlayerActivity playing(ActivityController<FensazaStwPlayerActivity> controller) {
        FensazaStwPlayerActivity p = controller.get();
        assertTrue(waitUntil(() -> p.player != null && p.player.getPlaybackState() == Player.STATE_READY));
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        if (!p.player.getPlayWhenReady()) p.findViewById(R.id.btnMediaPlay).performClick();
        assertTrue(waitUntil(() -> p.player.getPlayWhenReady()));
        return p;
    }

    @Test
    public void chapterPlaysAndLeavingSavesTheProgress() throws Exception {
        ActivityController<FensazaStwPlayerActivity> controller = Robolectric.buildActivity(FensazaStwPlayerActivity.class, play).setup();
        FensazaStwPlayerActivity p = playing(controller);
        assertEquals(600_000L, p.player.getDuration());

        float speed = p.player.getPlaybackParameters().speed;
        p.findViewById(R.id.btnMediaSpeedUp).performClick();
        assertTrue(p.player.getPlaybackParameters().speed > speed);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(p.player.getCurrentPosition() >= 40_000L);

        controller.pause().stop();
        assertTrue(waitUntil(() -> !server.table("playlog_course").isEmpty()));
        JSONObject log = server.table("playlog_course").get(0);
        assertEquals(3001, log.getInt("take_course_seq"));
        assertTrue(log.getInt("end_sec") >= 40);
    }

    @Test
    public void stateSavedBeforeStopStillSavesTheProgress() throws Exception {
        ActivityController<FensazaStwPlayerActivity> controller = Robolectric.buildActivity(FensazaStwPlayerActivity.class, play).setup();
        FensazaStwPlayerActivity p = playing(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));

        // before Android 9 the state is saved before onStop
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        assertTrue(waitUntil(() -> !server.table("playlog_course").isEmpty()));
        assertTrue(server.table("playlog_course").get(0).getInt("end_sec") >= 40);
    }

    @Test
    public void forwardNearTheEndStaysAtTheEnd() throws Exception {
        play.putExtra("pass_yn", "Y");
        ActivityController<FensazaStwPlayerActivity> controller = Robolectric.buildActivity(FensazaStwPlayerActivity.class, play).setup();
        FensazaStwPlayerActivity p = playing(controller);

        p.player.seekTo(595_000L);
        p.findViewById(R.id.btnMediaForward).performClick();
        assertTrue("at " + p.player.getCurrentPosition(), p.player.getCurrentPosition() >= 595_000L);
        controller.pause().stop();
    }

    /** the lecture player, with what reaches its face detector callbacks */
    public static class WatchedPlayer extends FensazaStwPlayerActivity {
        final java.util.List<String> seen = new java.util.ArrayList<>();

        @Override
        public void onDetectFace(float left, float right, float smiling, int research) {
            seen.add(left + " " + right + " " + smiling + " " + research);
            super.onDetectFace(left, right, smiling, research);
        }

        @Override
        public void onMissing() {
            seen.add("missing");
            super.onMissing();
        }
    }

    @Test
    public void studyAnalyticsReportsTheFaceBeforeTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(LabActivity.class).setup().get().findViewById(R.id.btn_play_study_analytics).performClick();
        CameraSource.putInFront(CameraSource.CAMERA_FACING_FRONT, new Face(0.9f, 0.75f, 0.25f));
        ActivityController<WatchedPlayer> controller = Robolectric.buildActivity(WatchedPlayer.class, play).setup();
        Duration interval = Duration.ofMillis(HNFaceDetect.DETECT_INTERVAL_MS);
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        CameraSource.putInFront(CameraSource.CAMERA_FACING_FRONT);
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        assertEquals(java.util.Arrays.asList("0.9 0.75 0.25 1", "missing"), controller.get().seen);
    }
}
