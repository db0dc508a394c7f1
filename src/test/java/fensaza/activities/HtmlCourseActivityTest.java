package fensaza.activities;

import static fensaza.drm.download.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.activities.data.HtmlCourseActivityIntentData;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HtmlCourseActivityTest {
    StandInServer server;
    HtmlCourseActivity course;

    static final String PLAYER = "player://contents.learning.example/m1;;1;;3;;1;;movie;;HLSC00100;;3001;;9;;0;;01";

    @Before
    public void setUp() {
        server = server();
        wifi(RuntimeEnvironment.getApplication(), true);
        seedCourse(server, 3001, "01", "2099-12-31", 100);
        // the way UrlAction opens htmlplay://
        HtmlCourseActivityIntentData data = new HtmlCourseActivityIntentData();
        data.setUserID("learner1");
        data.setWebChromeClient(new FensazaWebChromeClient());
        data.setLoadURL("study.learning.example/module/3001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlCourseActivity.class).putExtra("data", data);
        course = Robolectric.buildActivity(HtmlCourseActivity.class, intent).setup().get();
    }

    @Test
    public void playerSchemeOpensLecturePlayerWithServerInfo() {
        assertTrue(course.handleUrlScheme(PLAYER));

        assertTrue(waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null));
        Intent play = shadowOf(course).getNextStartedActivity();
        assertEquals(FensazaStwPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("htmlWeb", play.getStringExtra("playerType"));
        assertEquals("http://contents.learning.example/m1", play.getStringExtra("contentsUrl"));
        assertEquals("1차시 소개", play.getStringExtra("title"));
        assertEquals("2099-12-31", play.getStringExtra("study_end_date"));
    }

    @Test
    public void closeBeforeRequiredStudyTimeAsksAndAfterwardsExits() throws Exception {
        course.handleUrlScheme(PLAYER);
        waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        server.table("download_chapters").get(0).put("study_sec", 120).put("pass_study_sec", 600);

        course.handleUrlScheme("close://");
        assertTrue(waitUntil(() -> latestAlert() != null));
        AlertDialog ask = latestAlert();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("본 차시는 10분 이상 학습하셔야 합니다."));
        assertFalse(course.isFinishing());

        server.table("download_chapters").get(0).put("study_sec", 600);
        course.handleUrlScheme("close://");
        assertTrue(waitUntil(() -> course.isFinishing()));
    }

    @Test
    public void closeAfterTheScreenIsRecreatedChecksStudyTimeOfThePlayedChapter() throws Exception {
        ActivityController<HtmlCourseActivity> c = Robolectric.buildActivity(HtmlCourseActivity.class, course.getIntent()).setup();
        c.get().handleUrlScheme(PLAYER);
        waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        server.table("download_chapters").get(0).put("study_sec", 120).put("pass_study_sec", 600);

        HtmlCourseActivity again = c.recreate().get();
        again.handleUrlScheme("close://");
        assertTrue(waitUntil(() -> latestAlert() != null || again.isFinishing()));
        assertFalse(again.isFinishing());
        assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith("본 차시는 10분 이상 학습하셔야 합니다."));
    }

    @Test
    public void modalPageSendsHeaderAndMainSchemeClosesBothScreensWithUrl() {
        assertTrue(course.handleUrlScheme("modal://?url=study.learning.example/notice/7"));
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(course).getNextStartedActivityForResult();
        assertEquals(ModalActivity.class.getName(), open.intent.getComponent().getClassName());

        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, open.intent).setup().get();
        org.robolectric.shadows.ShadowWebView web = shadowOf(modal.webView);
        assertEquals("http://study.learning.example/notice/7", web.getLastLoadedUrl());
        assertEquals("main", web.getLastAdditionalHttpHeaders().get("Handle-Protocol"));

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(modal.webView, "main://?url=http%3A%2F%2Fmlc.learning.example%2Fhome"));
        assertTrue(modal.isFinishing());
        shadowOf(course).receiveResult(open.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        assertTrue(course.isFinishing());
        assertEquals("http://mlc.learning.example/home", shadowOf(course).getResultIntent().getStringExtra("_intent_key_move_to_url_"));
    }
}
