package fensaza.drm.download;

import static fensaza.drm.download.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

import fensaza.data.SQLiteManager;
import fensaza.drm.download.library.OnlineDrmDownload;
import fensaza.drm.download.library.SangSangDrmDownload;
import fensaza.drm.models.DownloadCenterSettingsModel;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.hunetplayer.R;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
    Activity page;
    StandInServer server;
    SQLiteManager db;

    @Before
    public void setUp() {
        server = server();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        wifi(page, true);
        freeBlocks(page, 100_000);
        db = new SQLiteManager(page);
        settings("B", 1);
    }

    void settings(String onlyImagine, int companySeq) {
        DownloadCenterSettingsModel m = new DownloadCenterSettingsModel();
        m.company_seq = companySeq;
        m.tab1_text = "교육과정";
        m.tab2_text = "마이크로러닝";
        m.only_imagine_yn = onlyImagine;
        db.SetDownloadCenterSettings(m);
    }

    void download(int take, String chapter) {
        seedCourse(server, take, chapter, "2099-12-31", 12_000);
        new OnlineDrmDownload(page, new WebView(page), "cookie").ConfirmDownload("download://HLSC00100/" + take + "/" + chapter + "/1/1");
        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudyIndexData(take, chapter).download_complete)));
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedChapterIsListedPlaysOfflineAndIsRemovedWithItsFile() {
        download(2001, "01");
        String file = db.GetDownStudyIndexData(2001, "01").full_path;
        File orphan = new File(fensaza.library.Utilities.getDownloadPullPath(page, "9999", "99"));
        try {
            java.nio.file.Files.write(orphan.toPath(), bytes(10));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }

        DownloadCourseActivity center = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();
        assertFalse(orphan.exists());
        assertTrue(new File(file).exists());
        assertTrue(((TextView) center.findViewById(R.id.tvMemoryStatus)).getText().toString().startsWith("전체 용량"));
        LinearLayout list = center.findViewById(R.id.llCourseList);
        assertEquals(1, list.getChildCount());
        CourseLayout cell = (CourseLayout) list.getChildAt(0);
        assertEquals("안전교육 과정", cell.titleView.getText().toString());
        cell.performClick();
        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(DownloadCourseIndexActivity.class.getName(), open.getComponent().getClassName());

        wifi(page, false);
        DownloadCourseIndexActivity chapters = Robolectric.buildActivity(DownloadCourseIndexActivity.class, open).setup().get();
        LinearLayout rows = chapters.findViewById(R.id.llCourseIndexList);
        assertEquals(1, rows.getChildCount());
        CourseIndexLayout row = (CourseIndexLayout) rows.getChildAt(0);
        row.playButton.performClick();
        Intent play = shadowOf(chapters).getNextStartedActivity();
        assertEquals(FensazaStwPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("local", play.getStringExtra("playerType"));
        assertEquals(file, play.getStringExtra("localFilePath"));
        assertTrue(server.received("/api/Sync/PlayCourseInfo").isEmpty());

        row.removeButton.performClick();
        clickPositive(latestAlert());
        assertFalse(new File(file).exists());
        assertEquals(0, db.GetDownStudyIndexData(2001, "01").take_course_seq);
        assertEquals(0, db.GetDownTakeCourseData(2001).take_course_seq);
        assertTrue(chapters.isFinishing());
    }

    @Test
    public void onlinePlayAsksServerForCurrentProgress() throws Exception {
        download(2002, "01");
        Intent open = new Intent(page, DownloadCourseIndexActivity.class).putExtra("take_course_seq", 2002);
        DownloadCourseIndexActivity chapters = Robolectric.buildActivity(DownloadCourseIndexActivity.class, open).setup().get();
        server.table("download_chapters").get(0).put("last_view_sec", 245);

        ((CourseIndexLayout) ((LinearLayout) chapters.findViewById(R.id.llCourseIndexList)).getChildAt(0)).playButton.performClick();

        assertTrue(waitUntil(() -> shadowOf(chapters).peekNextStartedActivity() != null));
        Intent play = shadowOf(chapters).getNextStartedActivity();
        assertEquals(245, play.getIntExtra("last_view_sec", -1));
        assertEquals(db.GetDownStudyIndexData(2002, "01").full_path, play.getStringExtra("localFilePath"));
    }

    /** a play log of frame 1 of chapter 01, played offline from startSec to endSec and not yet sent */
    private PlayLogCourseModel offlineLog(int takeCourseSeq, int startSec, int endSec) {
        PlayLogCourseModel log = new PlayLogCourseModel();
        log.course_cd = "HLSC00100";
        log.chapter_no = "01";
        log.frame_no = 1;
        log.take_course_seq = takeCourseSeq;
        log.user_id = "learner1";
        log.start_date = db.GetCurrentTime();
        log.start_sec = startSec;
        log.sync_guid = UUID.randomUUID().toString();
        log.study_guid = UUID.randomUUID().toString();
        log.play_no = db.SetStartPlayLogCourse(log);
        log.end_sec = endSec;
        log.end_date = db.GetCurrentTime();
        db.SetEndPlayLogCourse(log);
        return log;
    }

    @Test
    public void offlineProgressIsSentWhenNetworkComesBack() {
        download(2003, "01");
        wifi(page, false);
        ActivityController<DownloadCourseIndexActivity> c = Robolectric.buildActivity(DownloadCourseIndexActivity.class,
                new Intent(page, DownloadCourseIndexActivity.class).putExtra("take_course_seq", 2003)).setup();
        PlayLogCourseModel log = offlineLog(2003, 30, 190);

        wifi(page, true);
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(waitUntil(() -> !server.table("playlog_course").isEmpty() && db.GetPlayLogCourseNotSynced().isEmpty()));
        assertEquals(log.sync_guid, server.table("playlog_course").get(0).optString("sync_guid"));
        assertEquals(190, server.table("download_chapters").get(0).optInt("last_view_sec"));
    }

    @Test
    public void tenOfflineLogsAreAllSent() {
        download(2005, "01");
        wifi(page, false);
        ActivityController<DownloadCourseIndexActivity> c = Robolectric.buildActivity(DownloadCourseIndexActivity.class,
                new Intent(page, DownloadCourseIndexActivity.class).putExtra("take_course_seq", 2005)).setup();
        for (int i = 0; i < 10; i++) offlineLog(2005, i * 10, i * 10 + 5);

        wifi(page, true);
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(waitUntil(() -> db.GetPlayLogCourseNotSynced().isEmpty()));
        assertEquals(10, server.table("playlog_course").size());
    }

    @Test
    public void offlineModulePlayOpensTheFrameBeingStudied() throws Exception {
        TakeCourseModel take = new TakeCourseModel();
        take.take_course_seq = 2006;
        take.course_cd = "HLSC00100";
        take.course_nm = "모듈 과정";
        take.study_end_date = "2099-12-31";
        db.SetDownTakeCourseData(take);
        for (int frame = 1; frame <= 2; frame++) {
            StudyIndexModel index = new StudyIndexModel();
            index.take_course_seq = 2006;
            index.chapter_no = "01";
            index.index_no = 1;
            index.index_nm = "1차시";
            index.frame_no = frame;
            index.current_study_frame = 2;
            index.total_frame_count = 2;
            index.assembly_type = StudyIndexModel.TYPE_ASSEMBLY_MODULE;
            index.download_complete = "Y";
            index.external_memory = "1";
            index.full_path = fensaza.library.Utilities.getDownloadPullPath(page, "2006", "01", String.valueOf(frame));
            java.nio.file.Files.write(new File(index.full_path).toPath(), bytes(10));
            db.SetDownHtmlModuleIndexData(index);
        }

        wifi(page, false);
        DownloadCourseIndexActivity chapters = Robolectric.buildActivity(DownloadCourseIndexActivity.class,
                new Intent(page, DownloadCourseIndexActivity.class).putExtra("take_course_seq", 2006)).setup().get();
        ((CourseIndexLayout) ((LinearLayout) chapters.findViewById(R.id.llCourseIndexList)).getChildAt(0)).playButton.performClick();

        Intent play = shadowOf(chapters).getNextStartedActivity();
        assertEquals("localHtml", play.getStringExtra("playerType"));
        assertEquals(2, play.getIntExtra("frame_no", -1));
        assertEquals(db.GetDownStudyIndexData(2006, "01", 2).full_path, play.getStringExtra("localFilePath"));
    }

    @Test
    public void expiredStudyPeriodRefusesPlay() {
        TakeCourseModel take = new TakeCourseModel();
        take.take_course_seq = 2004;
        take.course_cd = "HLSC00100";
        take.course_nm = "지난 과정";
        take.study_end_date = "2020-01-31";
        db.SetDownTakeCourseData(take);
        StudyIndexModel index = new StudyIndexModel();
        index.take_course_seq = 2004;
        index.chapter_no = "01";
        index.index_no = 1;
        index.index_nm = "1차시";
        index.frame_no = 1;
        index.download_complete = "Y";
        index.external_memory = "1";
        index.full_path = fensaza.library.Utilities.getDownloadPullPath(page, "2004", "01");
        db.SetDownStudyIndexData(index);

        DownloadCourseIndexActivity chapters = Robolectric.buildActivity(DownloadCourseIndexActivity.class,
                new Intent(page, DownloadCourseIndexActivity.class).putExtra("take_course_seq", 2004)).setup().get();
        ((CourseIndexLayout) ((LinearLayout) chapters.findViewById(R.id.llCourseIndexList)).getChildAt(0)).playButton.performClick();

        assertNull(shadowOf(chapters).getNextStartedActivity());
        assertEquals("학습 기간이 종료되어 학습을 할 수 없습니다. 삭제 후 다시 다운 받아주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void microLearningTabListsDownloadedContentThatPlaysOffline() {
        seedImagine(server, 81, "G200", 8_000);
        new SangSangDrmDownload(page, new WebView(page), "learner1", "1").ConfirmDownload("sangsangdownload://5/81/G200");
        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudySangSangData("G200", 81).download_complete)));

        DownloadCourseActivity center = Robolectric.buildActivity(DownloadCourseActivity.class,
                new Intent(page, DownloadCourseActivity.class).putExtra("goodsId", "G200")).setup().get();
        assertTrue(((TextView) center.findViewById(R.id.txtRightTab)).isSelected());
        LinearLayout list = center.findViewById(R.id.llCourseList);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(DownloadSangSangContentsActivity.class.getName(), open.getComponent().getClassName());

        wifi(page, false);
        DownloadSangSangContentsActivity contents = Robolectric.buildActivity(DownloadSangSangContentsActivity.class, open).setup().get();
        ((CourseIndexLayout) ((LinearLayout) contents.findViewById(R.id.llCourseIndexList)).getChildAt(0)).playButton.performClick();
        Intent play = shadowOf(contents).getNextStartedActivity();
        assertEquals("localSangSang", play.getStringExtra("playerType"));
        assertEquals(db.GetDownStudySangSangData("G200", 81).full_path, play.getStringExtra("localFilePath"));
    }

    @Test
    public void microLearningOfflinePlayHandsThePlayerTheStoredDrmType() {
        seedImagine(server, 82, "G201", 8_000);
        new SangSangDrmDownload(page, new WebView(page), "learner1", "1").ConfirmDownload("sangsangdownload://5/82/G201");
        assertTrue(waitUntil(() -> "Y".equals(db.GetDownStudySangSangData("G201", 82).download_complete)));
        String drmType = db.GetDownStudySangSangData("G201", 82).drm_type;
        assertTrue(drmType.startsWith("hdrm"));

        wifi(page, false);
        DownloadSangSangContentsActivity contents = Robolectric.buildActivity(DownloadSangSangContentsActivity.class,
                new Intent(page, DownloadSangSangContentsActivity.class).putExtra("goodsId", "G201")).setup().get();
        ((CourseIndexLayout) ((LinearLayout) contents.findViewById(R.id.llCourseIndexList)).getChildAt(0)).playButton.performClick();
        Intent play = shadowOf(contents).getNextStartedActivity();
        assertEquals("localSangSang", play.getStringExtra("playerType"));
        assertEquals(drmType, play.getStringExtra("drmType"));
    }

    @Test
    public void courseOnlySettingHidesTabsAndListsCourses() {
        settings("N", 1);
        download(2005, "01");

        DownloadCourseActivity center = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();

        assertEquals(View.GONE, center.findViewById(R.id.tab).getVisibility());
        assertEquals(1, ((LinearLayout) center.findViewById(R.id.llCourseList)).getChildCount());
        settings("N", 6928); // this company sees micro-learning only
        DownloadCourseActivity other = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) other.findViewById(R.id.llCourseList)).getChildCount());
    }
}
