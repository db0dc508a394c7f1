package kr.co.CysaZo.OldPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.function.BooleanSupplier;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Stw.SangSangStw;
import kr.co.fensaza.MobileLearningCenterForPepper.MainCompany;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SangSangVideoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.get();
        fensaza.data.SQLiteManager.sqlite = null;
        fensaza.data.SQLiteManager.database = null;
        AppMain.CompanyInfo = new MainCompany();
        new ConfigPreference(ctx).saveServerDomainType(ServerDomainType.STAGING);
        DomainAddress.setServerDomainType(ServerDomainType.STAGING);
        ctx.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("user_id", "pepper01").commit();
        // on Wi-Fi
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    private List<StandInServer.Req> progressPosts() {
        List<StandInServer.Req> posts = server.received("/App/JLog.aspx");
        posts.removeIf(r -> !"22".equals(r.param("type")) || !"7".equals(r.param("contract_no")));
        return posts;
    }

    @Test
    public void playsTheServersContentAndPostsProgress() {
        server.table("sangsang_contents").add(StandInServer.obj("contract_no", "7", "contents_seq", "700", "goods_id", "G7",
                "url", "http://m.example/sangsang/700.mp4"));
        server.table("sangsang_progress").add(StandInServer.obj("uid", "pepper01", "contract_no", "7", "contents_seq", "700",
                "goods_id", "G7", "view_sec", 40, "view_sec_mobile", 40, "last_view_sec", 30));

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SangSangStw stw = AppMain.CompanyInfo.getSangSangStw(page, new WebView(page), "pepper01");
        stw.SangSangPlayer("sangsangplayer://7/700/G7");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FensazaSangSangVideoActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FensazaSangSangVideoActivity> c = Robolectric.buildActivity(FensazaSangSangVideoActivity.class, intent).setup();
        FensazaSangSangVideoActivity a = c.get();
        ShadowVideoView video = shadowOf(a.videoView);
        assertEquals("http://w.example/sangsang/700.mp4", video.getVideoURIString());

        // prepared: resumes at the stored position and plays
        video.setDuration(600000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(30000, a.videoView.getCurrentPosition());
        assertTrue(a.videoView.isPlaying());
        waitFor(() -> a.progressThread.lastPosition == 30000);

        // pause / play
        a.playButton.performClick();
        assertFalse(a.videoView.isPlaying());
        a.playButton.performClick();
        assertTrue(a.videoView.isPlaying());

        // horizontal swipe raises the volume
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        long t = SystemClock.uptimeMillis();
        a.totalFrame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.totalFrame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, 100, 0));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // playing on to 0:40 posts the progress (every 20 s of position)
        a.videoView.seekTo(35000);
        waitFor(() -> a.progressThread.lastPosition == 35000);
        a.videoView.seekTo(40000);
        waitFor(() -> !progressPosts().isEmpty());
        StandInServer.Req first = progressPosts().get(0);
        assertEquals("50", first.param("view_sec"));
        assertEquals("40", first.param("last_view_sec"));

        // closing with the back key posts the last position
        a.videoView.seekTo(45000);
        waitFor(() -> a.progressThread.lastPosition == 45000);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        List<StandInServer.Req> posts = progressPosts();
        assertEquals("45", posts.get(posts.size() - 1).param("last_view_sec"));
        assertEquals("55", posts.get(posts.size() - 1).param("view_sec"));
        c.destroy();
    }

    @Test
    public void seekingBackCountsTheWatchedSecondsOnce() {
        server.table("sangsang_contents").add(StandInServer.obj("contract_no", "8", "contents_seq", "800", "goods_id", "G8",
                "url", "http://m.example/sangsang/800.mp4"));
        server.table("sangsang_progress").add(StandInServer.obj("uid", "pepper01", "contract_no", "8", "contents_seq", "800",
                "goods_id", "G8", "view_sec", 40, "view_sec_mobile", 40, "last_view_sec", 30));
        Intent intent = new Intent(ctx, FensazaSangSangVideoActivity.class)
                .putExtra("contractNo", 8).putExtra("contentsSeq", 800).putExtra("goodsId", "G8");
        ActivityController<FensazaSangSangVideoActivity> c = Robolectric.buildActivity(FensazaSangSangVideoActivity.class, intent).setup();
        FensazaSangSangVideoActivity a = c.get();
        shadowOf(a.videoView).setDuration(600000);
        shadowOf(a.videoView).getOnPreparedListener().onPrepared(null);
        waitFor(() -> a.progressThread.lastPosition == 30000);

        // 0:30 -> 0:45 watched, then back to 0:20 and closed there: 15 s more than the stored 40
        for (int pos = 35000; pos <= 45000; pos += 5000) {
            a.videoView.seekTo(pos);
            final int at = pos;
            waitFor(() -> a.progressThread.lastPosition == at);
        }
        a.videoView.seekTo(20000);
        waitFor(() -> a.progressThread.lastPosition == 20000);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<StandInServer.Req> posts = server.received("/App/JLog.aspx");
        posts.removeIf(r -> !"22".equals(r.param("type")) || !"8".equals(r.param("contract_no")));
        assertEquals("55", posts.get(posts.size() - 1).param("view_sec"));
        c.destroy();
    }

    @Test
    public void mp4PlayerLinkOpensTheWebPlayerAtTheLinksOwnAddress() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SangSangStw stw = AppMain.CompanyInfo.getSangSangStw(page, new WebView(page), "pepper01");
        String link = "player://m.example/SangSang/Clip01.mp4";
        assertTrue(stw.HasSangSangProtocol(link, link.toLowerCase()));
        assertEquals("http://m.example/SangSang/Clip01.mp4", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void unknownContentShowsNoVideo() {
        Intent intent = new Intent(ctx, FensazaSangSangVideoActivity.class)
                .putExtra("contractNo", 9).putExtra("contentsSeq", 999).putExtra("goodsId", "none");
        FensazaSangSangVideoActivity a = Robolectric.buildActivity(FensazaSangSangVideoActivity.class, intent).setup().get();
        assertEquals(null, shadowOf(a.videoView).getVideoURIString());
        assertEquals(null, a.progressThread);
    }
}
