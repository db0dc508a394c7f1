package fensaza.activities;

import static fensaza.drm.download.DownloadTestSupport.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.hunetplayer.R;

@RunWith(RobolectricTestRunner.class)
public class HtmlOnPlayerActivityTest {

    static void frame(SQLiteManager db, int frameNo, String contentType) {
        StudyIndexModel m = new StudyIndexModel();
        m.take_course_seq = 4001;
        m.chapter_no = "01";
        m.frame_no = frameNo;
        m.assembly_type = StudyIndexModel.TYPE_ASSEMBLY_MODULE;
        m.frame_type = "F" + frameNo;
        m.frame_content_type = contentType;
        db.SetDownHtmlModuleIndexData(m);
    }

    ActivityController<HtmlOnPlayerActivity> controller;

    HtmlOnPlayerActivity open(String type, String url) {
        // as HdrmPlayerActivity starts it for a frame page / pause quiz
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HtmlOnPlayerActivity.class)
                .putExtra(HtmlOnPlayerActivity.KEY_URL, url).putExtra(HtmlOnPlayerActivity.KEY_TYPE, type)
                .putExtra(HtmlOnPlayerActivity.KEY_FRAME_BASE_URL, "http://study.learning.example/frame?courseCd=HLSC00100");
        controller = Robolectric.buildActivity(HtmlOnPlayerActivity.class, i).setup();
        return controller.get();
    }

    @Test
    public void frameLinksLoadPagesInPlaceAndHandMovieFramesBackToPlayer() {
        server();
        SQLiteManager db = new SQLiteManager(RuntimeEnvironment.getApplication());
        frame(db, 2, "etc");
        frame(db, 3, "movie");
        HtmlOnPlayerActivity page = open(HtmlOnPlayerActivity.TYPE_FRAME_NOMOVIE, "http://study.learning.example/frame?frameNo=1");
        WebView web = page.findViewById(R.id.webview_html);

        assertTrue(page.handleUrl(web, "nextframe://courseCd=HLSC00100&takeCourseSeq=4001&chapterNo=01&frameNo=2"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://study.learning.example/frame?courseCd=HLSC00100&frameNo=2&frameType=F2&studyStartFrameDay="));
        assertFalse(page.isFinishing());
        // back from another app: the page moved to stays
        controller.pause().resume();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&frameNo=2&"));

        assertTrue(page.handleUrl(web, "nextframe://courseCd=HLSC00100&takeCourseSeq=4001&chapterNo=01&frameNo=3"));
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(HtmlOnPlayerActivity.ACTION_MOVE, result.getStringExtra(HtmlOnPlayerActivity.KEY_ACTION));
        assertEquals("3", result.getStringExtra(HtmlOnPlayerActivity.KEY_FRAME_NO));
    }

    @Test
    public void pauseQuizWithoutUrlCancelsWithMessage() {
        HtmlOnPlayerActivity page = open(HtmlOnPlayerActivity.TYPE_PAUSE_MOVIE, "");

        assertEquals("퀴즈 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
