package fensaza.player;

import static fensaza.player.MicroTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import fensaza.library.hunetplayer.R;
import fensaza.player.controls.CustomProgressBar;
import fensaza.player.itemview.ItemNoteView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private StandInServer s;

    @After
    public void tearDown() {
        closeAll();
    }

    @Before
    public void setUp() {
        s = server();
        seedSeries(s, RuntimeEnvironment.getApplication());
    }

    @Test
    public void linkOpensContentThatPlaysAndLogsProgress() {
        PlayerActivity a = openByLink().get();
        assertEquals(101, ((fensaza.player.data.SangSangPlayData) a.studyPlayData).contentsSeq);
        assertTrue("plays", playingPast(a, 2));
        assertTrue("play log row written", waitUntil(() -> a.contentsManager.getViewSecThisTime() >= 1));
        assertEquals("1편 피드백 하는 법", ((TextView) a.findViewById(R.id.textview_course_name)).getText().toString());
    }

    @Test
    public void forwardSeekIsHeldAtTheWatchedPositionUntilPassed() {
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 3));
        assertEquals(View.GONE, a.findViewById(R.id.player_btn_forward).getVisibility());

        CustomProgressBar bar = a.findViewById(R.id.player_progress_bar);
        a.playerHelper.seekListener.onStartTrackingTouch(bar);
        bar.setProgress(100_000);
        a.playerHelper.seekListener.onStopTrackingTouch(bar);
        assertTrue("not moved past the watched part", a.playerHelper.player.getCurrentPosition() < 20_000);
        assertTrue(toastShown(a, "학습 완료 시 이동 가능합니다"));

        // going back is always allowed
        a.findViewById(R.id.player_btn_backward).performClick();
        assertTrue(a.playerHelper.player.getCurrentPosition() < 2_000);
    }

    @Test
    public void seekWhilePausedMovesThePlayerAndHidesTheTimeIndicator() {
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 3));
        a.pausePlayback();

        CustomProgressBar bar = a.findViewById(R.id.player_progress_bar);
        a.playerHelper.seekListener.onStartTrackingTouch(bar);
        bar.setProgress(1_000);
        a.playerHelper.seekListener.onStopTrackingTouch(bar);
        assertTrue("moved back while paused", a.playerHelper.player.getCurrentPosition() < 2_000);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_player_time_indicator).getVisibility());
    }

    @Test
    public void passedContentSeeksForwardFreely() throws Exception {
        s.table("imagine_contents").get(0).put("contents_pass_yn", "Y");
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 1));
        long before = a.playerHelper.player.getCurrentPosition();
        a.findViewById(R.id.player_btn_forward).performClick();
        assertTrue(a.playerHelper.player.getCurrentPosition() >= before + 9_000);
    }

    @Test
    public void speedGoesUpOnlyToThePassRateLimit() {
        fensaza.drm.models.AppSettingsModel settings = new fensaza.drm.models.AppSettingsModel();
        settings.company_seq = 1;
        settings.enable_sangsang_player_speedbar = "Y";
        settings.enable_sangsang_player_overlap_study = "Y";
        new fensaza.data.SQLiteManager(RuntimeEnvironment.getApplication()).SetAppSettings(settings);
        PlayerActivity a = openByLink().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_speed_control).getVisibility());
        assertTrue(playingPast(a, 1));
        a.findViewById(R.id.button_speed_control).performClick();
        a.findViewById(R.id.layout_button_fast).performClick();
        a.findViewById(R.id.layout_button_fast).performClick();
        // imagine_pass_ratio 90 allows up to x1.1 before the content is passed
        assertEquals(1.1f, a.playerHelper.player.getPlaybackParameters().speed, 0.001f);
        assertEquals("x 1.1", ((TextView) a.findViewById(R.id.textview_speed_rate)).getText().toString());
        a.findViewById(R.id.layout_button_slowly).performClick();
        assertEquals(1.0f, a.playerHelper.player.getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void nextCourseAndSeriesInfoAreLoaded() {
        PlayerActivity a = openByLink().get();
        assertTrue(waitUntil(() -> a.nextStudyData != null && a.seriesInfo != null));
        assertEquals(102, a.nextStudyData.contentsSeq);
        assertEquals("2편 피드백 받는 법", ((TextView) a.findViewById(R.id.textview_next_course_name)).getText().toString());
        assertEquals("2/2", ((TextView) a.findViewById(R.id.textview_serise_next_order)).getText().toString());
        assertEquals(2, a.seriesInfo.totalSeriesCount);
        assertEquals("N", a.seriesInfo.seriesMinimumPassYn);
    }

    @Test
    public void noteIsWrittenListedEditedAndDeleted() throws Exception {
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 1));
        a.findViewById(R.id.button_open_note).performClick();
        a.findViewById(R.id.layout_button_note_new).performClick();
        ((EditText) a.findViewById(R.id.edittext_note)).setText("핵심은 구체적인 칭찬");
        a.findViewById(R.id.text_player_note_new_button_save).performClick();

        assertTrue("stored", waitUntil(() -> s.table("micro_notes").size() == 1));
        JSONObject row = s.table("micro_notes").get(0);
        assertEquals(USER, row.getString("user_id"));
        assertEquals(101, row.getInt("contents_seq"));
        assertTrue(waitUntil(() -> noteList(a).getChildCount() == 1));

        // edit: tap the note text, change it, save
        ItemNoteView item = (ItemNoteView) noteList(a).getChildAt(0);
        item.findViewById(R.id.text_note_contents).performClick();
        ((EditText) a.findViewById(R.id.edittext_note)).setText("핵심은 구체적인 칭찬과 질문");
        a.findViewById(R.id.text_player_note_new_button_save).performClick();
        assertTrue("modified", waitUntil(() -> "핵심은 구체적인 칭찬과 질문".equals(s.table("micro_notes").get(0).optString("note_contents"))));
        assertTrue(waitUntil(() -> noteList(a).getChildCount() == 1
                && ((TextView) noteList(a).getChildAt(0).findViewById(R.id.text_note_contents)).getText().toString().endsWith("질문")));

        // delete: tap delete and confirm
        noteList(a).getChildAt(0).findViewById(R.id.text_button_note_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("deleted", waitUntil(() -> s.table("micro_notes").isEmpty()));
        assertTrue(waitUntil(() -> a.findViewById(R.id.layout_no_note).getVisibility() == View.VISIBLE));
    }

    @Test
    public void forwardWhileWritingANoteSavesItAndSeeksOnce() throws Exception {
        s.table("imagine_contents").get(0).put("contents_pass_yn", "Y");
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 1));
        a.findViewById(R.id.button_open_note).performClick();
        a.findViewById(R.id.layout_button_note_new).performClick();
        ((EditText) a.findViewById(R.id.edittext_note)).setText("넘기기 전에 적은 노트");
        long before = a.playerHelper.player.getCurrentPosition();
        a.findViewById(R.id.player_btn_forward).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> s.table("micro_notes").size() == 1 && !a.layoutManager.isWriteMode()));
        long moved = a.playerHelper.player.getCurrentPosition() - before;
        assertTrue("moved " + moved, moved >= 9_000 && moved < 15_000);
    }

    @Test
    public void emptyNoteIsNotSent() {
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 1));
        a.findViewById(R.id.button_open_note).performClick();
        a.findViewById(R.id.layout_button_note_new).performClick();
        a.findViewById(R.id.text_player_note_new_button_save).performClick();
        settle();
        assertTrue(s.received("/api/MicroLearning/WriteNote").isEmpty());
        assertTrue(s.table("micro_notes").isEmpty());
    }

    @Test
    public void reviewIsWrittenAndRepeatedSymbolsAreRefused() {
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 1));
        a.findViewById(R.id.button_open_review).performClick();
        a.findViewById(R.id.button_new_review).performClick();
        a.findViewById(R.id.icon_star_4).performClick();

        ((EditText) a.findViewById(R.id.edittext_review)).setText("좋아요!!!");
        a.findViewById(R.id.text_player_review_new_button_save).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(s.received("/api/MicroLearning/WriteReview").isEmpty());

        ((EditText) a.findViewById(R.id.edittext_review)).setText("실무에 바로 쓸 수 있어요");
        a.findViewById(R.id.text_player_review_new_button_save).performClick();
        assertTrue(waitUntil(() -> s.table("micro_reviews").size() == 1));
        assertEquals(4, s.table("micro_reviews").get(0).optInt("grade_num"));
        assertTrue(waitUntil(() -> a.editingReview.seq == s.table("micro_reviews").get(0).optInt("seq_num")));
        assertEquals("실무에 바로 쓸 수 있어요", ((TextView) a.findViewById(R.id.text_review_contents)).getText().toString());
    }

    @Test
    public void reviewRewriteFailsWhenTheOldOneIsGone() {
        PlayerActivity a = openByLink().get();
        assertTrue(playingPast(a, 1));
        a.findViewById(R.id.button_open_review).performClick();
        a.findViewById(R.id.button_new_review).performClick();
        ((EditText) a.findViewById(R.id.edittext_review)).setText("처음 쓴 후기입니다");
        a.findViewById(R.id.text_player_review_new_button_save).performClick();
        assertTrue(waitUntil(() -> a.editingReview.seq > 0));

        s.table("micro_reviews").clear();   // removed on the server meanwhile
        a.findViewById(R.id.text_review_contents).performClick();
        ((EditText) a.findViewById(R.id.edittext_review)).setText("다시 쓰는 후기입니다");
        a.findViewById(R.id.text_player_review_new_button_save).performClick();
        assertTrue(waitUntil(() -> !s.received("/api/MicroLearning/DeleteReview").isEmpty()));
        settle();
        assertEquals(1, s.received("/api/MicroLearning/WriteReview").size());
        assertTrue(s.table("micro_reviews").isEmpty());
        assertEquals(a.getString(R.string.player_message_modify_fail_review), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courseInfoOpensTheCurationPage() {
        PlayerActivity a = openByLink().get();
        a.findViewById(R.id.layout_course_info).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StudyInfoHtmlActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(StudyInfoHtmlActivity.KEY_URL).contains("/Curation/PopupCuration.aspx?company_seq=1&contract_no=5&user_id=" + USER));
    }

    private static LinearLayout noteList(PlayerActivity a) {
        return a.findViewById(R.id.layout_note_list);
    }

    private static boolean toastShown(PlayerActivity a, String text) {
        ViewGroup root = a.findViewById(R.id.layout_toast_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) root.getChildAt(i);
            for (int j = 0; j < item.getChildCount(); j++) {
                if (item.getChildAt(j) instanceof TextView && text.equals(((TextView) item.getChildAt(j)).getText().toString())) return true;
            }
        }
        return false;
    }
}
