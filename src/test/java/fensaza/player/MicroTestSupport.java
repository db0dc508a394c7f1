package fensaza.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.library.player;
import standin.StandInServer;

/** shared set-up for the microlearning player tests: stand-in rows, login, network, opening a content by its link */
final class MicroTestSupport {
    static final String USER = "learner1";
    static final String LINK = "sangsangdrmplayer://5/101/GOODS1/SERIES1/cb/N/0";

    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    private MicroTestSupport() {
    }

    /** destroys the screens a test opened, so their players and timers stop */
    static void closeAll() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        opened.clear();
        settle(); // lets the sync tasks the closed screens started finish inside this test
    }

    static <T extends android.app.Activity> ActivityController<T> track(ActivityController<T> c) {
        opened.add(c);
        return c;
    }

    static StandInServer server() {
        DomainAddress.setServerDomainType(ServerDomainType.REAL);
        fensaza.data.SQLiteManager.sqlite = null;
        fensaza.data.SQLiteManager.database = null;
        fensaza.library.SyncUtility.instance = null;
        StandInServer s = StandInServer.get();
        for (String t : new String[]{"imagine_contents", "media_files", "playlog_imagine", "micro_notes", "micro_reviews",
                "study_sessions"}) s.table(t).clear();
        s.requests.clear();
        return s;
    }

    /** a two-part series; part 1 (contents 101, 120 s) has its video served */
    static void seedSeries(StandInServer s, Context ctx) {
        s.table("imagine_contents").add(content(101, "GOODS1", 1, "1편 피드백 하는 법"));
        s.table("imagine_contents").add(content(102, "GOODS2", 2, "2편 피드백 받는 법"));
        s.table("media_files").add(StandInServer.obj("path", "/media/micro_101.mp4",
                "data", Base64.getEncoder().encodeToString(mp4(120_000))));

        // HNLogMgr's static context is only set by getInstance(); LogSendManager calls its static setRequiredLog first
        kr.co.fensaza.hnmobileframework.log.HNLogMgr.getInstance(ctx);
        ctx.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("user_id", USER).putInt("company_seq", 1).commit();
        ctx.getSharedPreferences("Player", Context.MODE_PRIVATE).edit()
                .putString("new_player_setting", "{\"note_use_type\":1,\"review_use_type\":1,\"all_note_hide_yn\":\"N\","
                        + "\"next_auto_play_yn\":\"N\",\"next_auto_play_cnt\":0,\"imagine_pass_ratio\":90}").commit();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static JSONObject content(int seq, String goods, int num, String name) {
        return StandInServer.obj("company_seq", 1, "contract_no", 5, "contents_seq", seq, "goods_id", goods,
                "se_goods_id", "SERIES1", "goods_nm", "피드백 시리즈", "contents_nm", name,
                "contents_url", "http://m.video.learning.example/media/micro_" + seq + ".mp4", "study_end_date", "2099-12-31",
                "can_play_yn", "Y", "return_msg", "", "view_sec", 0, "contents_sec", 120, "last_view_sec", 0,
                "max_view_sec", 0, "pass_yn", "N", "contents_pass_yn", "N", "vod_ratio", "H", "accept_view_sec", 60,
                "series_total_count", 2, "series_this_num", num, "view_no", 0, "view_sec_mobile", 0,
                "study_time", "2", "img_url", "");
    }

    /** an MP4 header (moov/mvhd) that gives the duration */
    static byte[] mp4(int durationMs) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.writeInt(36);
            o.writeBytes("moov");
            o.writeInt(28);
            o.writeBytes("mvhd");
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(1000);
            o.writeInt(durationMs);
            return bo.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** opens the content by its link as the web page does (player -> PlayImagineInfo -> PlayerActivity) */
    static ActivityController<PlayerActivity> openByLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new player(host, USER).ConfirmSangSangDrmPlayer(LINK);
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(host).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(PlayerActivity.class.getName())) started[0] = i;
            return started[0] != null;
        });
        if (started[0] == null) throw new AssertionError("PlayerActivity was not started");
        return track(Robolectric.buildActivity(PlayerActivity.class, started[0]).setup());
    }

    /** waits until the player plays past the given second */
    static boolean playingPast(PlayerActivity a, int sec) {
        return waitUntil(() -> a.playerHelper.player != null && a.playerHelper.player.getPlayWhenReady()
                && a.playerHelper.player.getCurrentPosition() > sec * 1000L);
    }

    /** lets the app and the stand-in work for a moment */
    static void settle() {
        long end = System.currentTimeMillis() + 1_500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    static boolean waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
