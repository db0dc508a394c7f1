package kr.co.fensaza.tourmaker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** shared set-up for the tour maker tests: server master data, login cookie, the calltourmaker link */
public class TourTestSupport {
    /** the app's host over http, reached through the JVM's http proxy settings */
    public static final String HOST = "http://portal.academy.example";

    public static StandInServer server(Context context) throws Exception {
        StandInServer s = StandInServer.get();
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("cookies", "ASP.NET_SessionId=tour01").commit();
        if (s.table("tour_category").isEmpty()) {
            s.table("tour_category").add(StandInServer.obj("group_category_no", 1, "category_no", 1, "parent_category_no", 0, "category_nm", "전체", "level", 0, "display_order", 1));
            s.table("tour_category").add(StandInServer.obj("group_category_no", 1, "category_no", 10, "parent_category_no", 1, "category_nm", "리더십", "level", 1, "display_order", 1));
            s.table("tour_category").add(StandInServer.obj("group_category_no", 1, "category_no", 11, "parent_category_no", 10, "category_nm", "코칭", "level", 2, "display_order", 1));
            s.table("tour_category").add(StandInServer.obj("group_category_no", 1, "category_no", 20, "parent_category_no", 1, "category_nm", "직무", "level", 1, "display_order", 2));
            String[][] users = {{"kim01", "김민수", "영업팀", "대리"}, {"lee02", "이지은", "영업팀", "과장"}, {"park03", "박서준", "인사팀", "사원"}};
            for (String[] u : users) {
                s.table("tour_user").add(StandInServer.obj("user_id", u[0], "user_nm", u[1], "depart_nm", u[2], "position_nm", u[3]));
            }
        }
        return s;
    }

    /** a course as the server stores it after AddProcess (status 007001 = making) */
    public static String seedProcess(StandInServer s, String name) throws Exception {
        String cd = "TOUR" + (1000 + s.table("tour_process").size() + 1);
        s.table("tour_process").add(StandInServer.obj("process_cd", cd, "process_nm", name, "process_explain", "설명",
                "target_nm", "전 직원", "image_file_seq", 0, "category_no", 11, "process_status_cd", "007001",
                "maker_credit_setting_yn", "Y"));
        return cd;
    }

    public static int seedComponent(StandInServer s, String processCd, String type, String name, int order) throws Exception {
        int seq = 1;
        for (JSONObject c : s.table("tour_contents")) seq = Math.max(seq, c.getInt("contents_seq") + 1);
        s.table("tour_contents").add(StandInServer.obj("contents_seq", seq, "process_cd", processCd, "contents_type_cd", type,
                "contents_nm", name, "explain", "", "contents_order", order, "essential_yn", "N", "content", "본문", "url", "https://www.youtube.com/watch?v=abc"));
        return seq;
    }

    /** the intent UrlAction builds for a calltourmaker:// link */
    public static Intent link(Context context, String query) {
        Intent intent = new Intent();
        intent.setClassName(context, "kr.co.fensaza.tourmaker.activity.TourMakeActivity");
        intent.putExtra("_tour_entry_param", "calltourmaker://tour?" + query);
        intent.putExtra("_tour_host_url", HOST);
        return intent;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** the next activity the given one started, built and shown */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but was " + (intent == null ? "no activity started" : intent.toUri(0)));
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** gives a finished child's result back to the parent that started it for a result */
    public static void returnResult(Activity parent, Activity child, int requestCode) throws InterruptedException {
        Thread.sleep(600); // the user's pace: the app's click listeners ignore a second click within 500 ms
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static void clickDialogItem(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    public static void clickDialogPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static File imageFile(Context context, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(context.getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    public static List<StandInServer.Req> received(StandInServer s, String api) {
        List<StandInServer.Req> out = s.received("/Sam/Api/" + api);
        out.addAll(s.received("//Sam/Api/" + api));
        return out;
    }
}
