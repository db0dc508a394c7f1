package fensaza.drm.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Base64;
import java.util.function.BooleanSupplier;

import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;
import standin.StandInServer;

/** shared set-up for the download tests: stand-in rows, network state, free space, waiting */
public final class DownloadTestSupport {
    private DownloadTestSupport() {
    }

    public static StandInServer server() {
        DomainAddress.setServerDomainType(ServerDomainType.REAL);
        // each test runs in a fresh app: drop the database and sync helper a previous test opened
        fensaza.data.SQLiteManager.sqlite = null;
        fensaza.data.SQLiteManager.database = null;
        fensaza.library.SyncUtility.instance = null;
        // a device has an ANDROID_ID (the DRM header is bound to it)
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2c0e1a9b7d4c3e");
        StandInServer s = StandInServer.get();
        for (String t : new String[]{"download_courses", "download_chapters", "media_files", "imagine_contents",
                "download_reports", "playlog_course", "playlog_imagine"}) s.table(t).clear();
        s.requests.clear();
        return s;
    }

    /** a course take with one chapter whose video (size bytes) is served at /media/<take>_<chapter>.mp4 */
    public static void seedCourse(StandInServer s, int take, String chapter, String endDate, int size) {
        String path = "/media/" + take + "_" + chapter + ".mp4";
        s.table("download_courses").add(StandInServer.obj("course_cd", "HLSC00100", "take_course_seq", take,
                "course_nm", "안전교육 과정", "study_end_date", endDate, "compulsion_study_type", "N", "user_id", "learner1"));
        s.table("download_chapters").add(StandInServer.obj("take_course_seq", take, "chapter_no", chapter, "index_no", 1,
                "index_nm", "1차시 소개", "mov_url", "http://m.video.learning.example" + path, "pass_yn", "N",
                "view_sec", 600, "last_view_sec", 30, "study_sec", 30, "assembly_type", 1));
        s.table("media_files").add(StandInServer.obj("path", path, "data", Base64.getEncoder().encodeToString(bytes(size))));
    }

    public static JSONObject seedImagine(StandInServer s, int contentsSeq, String goodsId, int size) {
        String path = "/media/imagine_" + contentsSeq + ".mp4";
        JSONObject row = StandInServer.obj("company_seq", 1, "contract_no", 5, "contents_seq", contentsSeq, "goods_id", goodsId,
                "se_goods_id", goodsId, "goods_nm", "리더십 마이크로러닝", "contents_nm", "피드백 하는 법",
                "contents_url", "http://m.video.learning.example" + path, "study_end_date", "2099-12-31",
                "can_play_yn", "Y", "return_msg", "", "view_sec", 300, "last_view_sec", 0, "pass_yn", "N", "vod_ratio", "H");
        s.table("imagine_contents").add(row);
        s.table("media_files").add(StandInServer.obj("path", path, "data", Base64.getEncoder().encodeToString(bytes(size))));
        return row;
    }

    public static byte[] bytes(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    public static void wifi(Context ctx, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** free space on the download storage, in 4 KB blocks */
    public static void freeBlocks(Context ctx, int blocks) {
        ShadowStatFs.registerStats(Utilities.getDownloadRootDir(ctx), 1_000_000, blocks, blocks);
    }

    /** the latest alert shown that is not a loading (progress) dialog, or null */
    public static android.app.AlertDialog latestAlert() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof android.app.ProgressDialog ? null : d;
    }

    /** runs the main looper while background tasks and the stand-in work, until cond holds */
    public static boolean waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
