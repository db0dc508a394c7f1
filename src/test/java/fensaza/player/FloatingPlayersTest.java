package fensaza.player;

import static fensaza.player.MicroTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import fensaza.library.hunetplayer.R;
import fensaza.player.floating.FloatingPlayerReceiver;
import fensaza.player.floating.FloatingUtility;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayersTest {
    private StandInServer s;
    private Application app;

    @After
    public void tearDown() {
        closeAll();
    }

    @Before
    public void setUp() {
        s = server();
        app = RuntimeEnvironment.getApplication();
        seedSeries(s, app);
        FloatingUtility.receiver = null;   // registered on the previous test's application
        FloatingPlayerReceiver.setGuid("");
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void fullPlayerToFloatingAndBackKeepsPositionAndSyncsTheLog() throws Exception {
        // the home tab's web page listens for finished syncs (TabWebviewActivity.createReceiverDataList)
        int[] reloads = new int[1];
        android.webkit.WebView page = new android.webkit.WebView(app) {
            @Override
            public void reload() {
                reloads[0]++;
            }
        };
        android.content.IntentFilter syncFilter = new android.content.IntentFilter();
        syncFilter.addAction("ProgressSyncImagineCompleted");
        syncFilter.addAction("ProgressSyncCourseCompleted");
        app.registerReceiver(new kr.co.CysaZo.Common.SyncedReceiver(page, new kr.co.CysaZo.Common.UrlAction()), syncFilter,
                android.content.Context.RECEIVER_NOT_EXPORTED);

        PlayerActivity full = openByLink().get();
        assertTrue(playingPast(full, 4));
        assertTrue(waitUntil(() -> full.contentsManager.getLastViewSec() > 0));
        full.findViewById(R.id.layout_button_floating).performClick();
        assertTrue(full.isFinishing());

        Intent pip = shadowOf(app).getNextStartedService();
        assertEquals(PipPlayerService.class.getName(), pip.getComponent().getClassName());
        int handedSec = pip.getIntExtra("lastViewSec", -1);
        assertTrue("position handed over: " + handedSec, handedSec > 0);

        PipPlayerService service = Robolectric.buildService(PipPlayerService.class, pip).create().startCommand(0, 1).get();
        FrameLayout overlay = (FrameLayout) field(service, "rootLayout");
        assertNotNull("overlay window shown", overlay.getParent());
        com.google.android.exoplayer2.SimpleExoPlayer floating = (com.google.android.exoplayer2.SimpleExoPlayer) field(service, "player");
        assertTrue("floating player plays on", waitUntil(() -> floating.getPlayWhenReady()
                && floating.getCurrentPosition() > (handedSec + 3) * 1000L));

        // a short tap on the overlay asks for the full player
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent[] back = new Intent[1];
        assertTrue(waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && PlayerActivity.class.getName().equals(i.getComponent().getClassName())) back[0] = i;
            return back[0] != null;
        }));
        assertEquals("pip", back[0].getStringExtra("from"));
        assertTrue("floating play log reached the server", waitUntil(() -> {
            for (JSONObject log : s.table("playlog_imagine")) if (log.optInt("end_sec") >= handedSec + 3) return true;
            return false;
        }));

        assertTrue("web page refreshed after the sync", waitUntil(() -> reloads[0] > 0));

        PlayerActivity again = track(Robolectric.buildActivity(PlayerActivity.class, back[0])).setup().get();
        assertTrue("resumes where the floating player stopped", again.contentsManager.getLastViewSec() >= handedSec + 3);
    }

    @Test
    public void floatingViewMaxButtonOpensTheFullPlayerAfterSavingProgress() throws Exception {
        FloatingViewService service = startFloatingView("micro_101.mp4");
        assertTrue(waitUntil(() -> service.mMediaPlayer.getPlayWhenReady() && service.mMediaPlayer.getCurrentPosition() > 3_000));
        service.rootView.findViewById(R.id.maxBtn).performClick();

        Intent[] full = new Intent[1];
        assertTrue(waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) full[0] = i;
            return full[0] != null;
        }));
        assertEquals("fensaza.player.stwplayer.FensazaStwPlayerActivity", full[0].getComponent().getClassName());
        assertEquals("sangsangWeb", full[0].getStringExtra("playerType"));
        assertTrue(full[0].getIntExtra("contents_view_sec", 0) >= 3);
        assertTrue(waitUntil(() -> !s.table("playlog_imagine").isEmpty()));
        assertEquals(101, s.table("playlog_imagine").get(0).optInt("contents_seq"));
    }

    @Test
    public void anotherVideoSavesTheProgressUnderTheVideoThatPlayed() throws Exception {
        FloatingViewService service = startFloatingView("micro_101.mp4");
        assertTrue(waitUntil(() -> service.mMediaPlayer.getPlayWhenReady() && service.mMediaPlayer.getCurrentPosition() > 3_000));
        Intent next = new Intent(app, FloatingViewService.class)
                .putExtra("playerPath", "http://w.video.learning.example/media/micro_102.mp4").putExtra("userId", USER)
                .putExtra("jsonData", new JSONObject(s.table("imagine_contents").get(1).toString()).put("sam_yn", "N").toString());
        service.onStartCommand(next, 0, 2);
        assertTrue(waitUntil(() -> !s.table("playlog_imagine").isEmpty()));
        assertEquals(101, s.table("playlog_imagine").get(0).optInt("contents_seq"));
        assertEquals("http://w.video.learning.example/media/micro_101.mp4", s.table("playlog_imagine").get(0).optString("movie_path"));
    }

    @Test
    public void studyStartedElsewhereStopsTheFloatingPlayerWithADialog() throws Exception {
        FloatingViewService service = startFloatingView("micro_101.mp4");
        assertTrue("first progress check opens a session", waitUntil(() -> !s.table("study_sessions").isEmpty()
                && s.table("study_sessions").get(0).optString("guid").equals(FloatingPlayerReceiver.guid)));

        s.table("study_sessions").get(0).put("guid", "OTHER-DEVICE");   // the same user starts on another device
        service.sendBroadcast(service.makeSendIntent(FloatingViewService.BROADCAST_PROGRESS));

        Intent[] dialog = new Intent[1];
        assertTrue(waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && DialogActivity.class.getName().equals(i.getComponent().getClassName())) dialog[0] = i;
            return dialog[0] != null;
        }));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatingViewService.class.getName(), stopped.getComponent().getClassName());

        DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, dialog[0]).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("다른위치에서 학습이 시작되었습니다. 현재 기기에서는 학습이 종료됩니다.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void missingVideoIsReportedToTheUser() throws Exception {
        startFloatingView("micro_999.mp4");
        assertTrue(waitUntil(() -> "영상 파일이 존재하지 않습니다. 고객행복센터로 문의주시기 바랍니다.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void sourceErrorWithoutAMessageIsHandled() throws Exception {
        FloatingViewService service = startFloatingView("micro_101.mp4");
        assertTrue(waitUntil(() -> service.mMediaPlayer.getPlayWhenReady()));
        service.onPlayerError(com.google.android.exoplayer2.ExoPlaybackException.createForSource(new java.io.EOFException()));
        settle();
        assertNotEquals("영상 파일이 존재하지 않습니다. 고객행복센터로 문의주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
    }

    /** starts the floating view as player.java does for a streamed microlearning content */
    private FloatingViewService startFloatingView(String file) throws Exception {
        JSONObject json = new JSONObject(s.table("imagine_contents").get(0).toString());
        json.put("playerType", "sangsangWeb").put("callback", "cb").put("sam_yn", "N").put("sam_study_contents_seq", 0)
                .put("external_memory", "N").put("localFilePath", "/nowhere/101").put("vertical_use_yn", "N");
        FloatingUtility.registerReceiver(app);
        Intent intent = new Intent(app, FloatingViewService.class);
        intent.putExtra("playerPath", "http://w.video.learning.example/media/" + file);
        intent.putExtra("lastViewSec", 0);
        intent.putExtra("userId", USER);
        intent.putExtra("speedRate", 1.0f);
        intent.putExtra("jsonData", json.toString());
        return Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1).get();
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
