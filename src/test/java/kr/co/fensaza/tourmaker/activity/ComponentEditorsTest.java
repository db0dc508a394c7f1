package kr.co.fensaza.tourmaker.activity;

import static kr.co.fensaza.tourmaker.activity.TourTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.fensaza.tourmaker.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentEditorsTest {
    Application app = RuntimeEnvironment.getApplication();

    TourInfoActivity open(String cd, String nav, String settingSeq) throws Exception {
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class,
                link(app, "processCd=" + cd + "&processSettingSeq=" + settingSeq + "&navType=" + nav + "&tourTitle=")).setup().get();
        return next(make, TourInfoActivity.class);
    }

    /** opens the add-component menu and picks entry `position` (file, content, survey, quiz, link, text, YouTube) */
    <T extends Activity> T addFromMenu(TourInfoActivity info, int position, Class<T> cls) throws Exception {
        waitFor(() -> info.componentRefreshTime != null && info.tourCall == null);
        Thread.sleep(600);
        info.findViewById(R.id.button_floating).performClick();
        GridView grid = info.findViewById(R.id.gridview_menu);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next(info, cls);
    }

    /** the user picks a local file in the file editor's document picker */
    void pickFile(TourFileActivity file, java.io.File picked) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE); // the user allowed storage access
        Thread.sleep(600);
        file.findViewById(R.id.layout_attach_file).performClick();
        android.content.Intent pick = shadowOf(file).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(file).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
    }

    /** a text component saved from the menu shows in the components list */
    @Test
    public void textComponentFromMenuIsListed() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "텍스트 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourTextActivity text = addFromMenu(info, 5, TourTextActivity.class);
        ((EditText) text.findViewById(R.id.edittext_text_input_title)).setText("읽을거리");
        ((EditText) text.findViewById(R.id.textview_text_contents)).setText("본문 내용");
        text.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(text::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("001600", row.getString("contents_type_cd"));
        assertEquals("본문 내용", row.getString("content"));
        returnResult(info, text, 4099);
        LinearLayout list = info.findViewById(R.id.layout_tour_component_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("읽을거리", ((TextView) list.getChildAt(0).findViewById(R.id.textview_component_item_name)).getText().toString());
    }

    /** a survey can't be saved without questions; the code's message shows and nothing is stored */
    @Test
    public void surveyWithoutQuestionsIsRefused() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "설문 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourSurveyActivity survey = addFromMenu(info, 2, TourSurveyActivity.class);
        ((EditText) survey.findViewById(R.id.edittext_tour_survey_title)).setText("만족도");
        survey.findViewById(R.id.navi_rightbutton).performClick();
        assertEquals("문항을 1개 이상 등록해 주세요.", ShadowToast.getTextOfLatestToast());
        for (JSONObject c : s.table("tour_contents")) assertNotEquals(cd, c.getString("process_cd"));
    }

    /** a survey whose header is saved first, then one multiple-choice question added, is saved and listed */
    @Test
    public void surveyWithQuestionIsSavedAndListed() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "설문 저장 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourSurveyActivity survey = addFromMenu(info, 2, TourSurveyActivity.class);
        ((EditText) survey.findViewById(R.id.edittext_tour_survey_title)).setText("만족도 조사");
        survey.findViewById(R.id.button_floating).performClick();
        waitFor(() -> shadowOf(survey).peekNextStartedActivity() != null);
        TourSurveyQuestionActivity question = next(survey, TourSurveyQuestionActivity.class);
        ((EditText) question.findViewById(R.id.edittext_survey_answer_description)).setText("과정에 만족하십니까?");
        LinearLayout examples = question.findViewById(R.id.layout_survey_list);
        String[] answers = {"매우 만족", "만족", "보통", "불만족"};
        for (int i = 0; i < answers.length; i++) ((EditText) examples.getChildAt(i).findViewById(R.id.edittext_answer)).setText(answers[i]);
        question.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(question::isFinishing);
        returnResult(survey, question, 4104);
        waitFor(() -> ((LinearLayout) survey.findViewById(R.id.layout_quiz_list)).getChildCount() == 1);
        survey.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(survey::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("001300", row.getString("contents_type_cd"));
        JSONObject q = s.find("tour_survey", "contents_seq", row.getInt("contents_seq"));
        assertEquals("K", q.getString("survey_type"));
        assertEquals("보통", q.getJSONArray("examples").getJSONObject(2).getString("example"));
        returnResult(info, survey, 4099);
        LinearLayout list = info.findViewById(R.id.layout_tour_component_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("만족도 조사", ((TextView) list.getChildAt(0).findViewById(R.id.textview_component_item_name)).getText().toString());
    }

    /** the settings editor saves a study setting and hands its seq back to the info screen */
    @Test
    public void courseSettingIsSaved() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "설정 과정");
        seedComponent(s, cd, "001600", "필수 읽기", 1);
        TourInfoActivity info = open(cd, "setting", "");
        waitFor(() -> info.findViewById(R.id.button_floating).getVisibility() == View.VISIBLE && info.findViewById(R.id.textview_setting_study_date) != null);
        Thread.sleep(600);
        info.findViewById(R.id.button_floating).performClick();
        CourseSettingActivity setting = next(info, CourseSettingActivity.class);
        LinearLayout components = setting.findViewById(R.id.layout_component_require_list);
        waitFor(() -> components.getChildCount() == 1);
        components.getChildAt(0).findViewById(R.id.textview_component_mustbe).performClick();
        setting.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(setting::isFinishing);
        String seq = shadowOf(setting).getResultIntent().getStringExtra("_intent_key_process_setting_seq");
        JSONObject row = null;
        for (JSONObject st : s.table("tour_setting")) if (String.valueOf(st.get("process_setting_seq")).equals(seq)) row = st;
        assertEquals(cd, row.getString("process_cd"));
        for (JSONObject c : s.table("tour_contents")) if (c.getString("process_cd").equals(cd)) assertEquals("Y", c.getString("essential_yn"));
        returnResult(info, setting, 4103);
        assertEquals(seq, info.processSettingSeq);
    }

    /** a link's og:title is previewed from the page, and saving stores the link component */
    @Test
    public void linkComponentPreviewedAndSaved() throws Exception {
        StandInServer s = server(app);
        s.table("tour_web_page").add(StandInServer.obj("path", "a1", "title", "리더십의 조건", "image", "http://img.sample.example/a1.png"));
        String cd = seedProcess(s, "링크 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourLinkActivity link = addFromMenu(info, 4, TourLinkActivity.class);
        EditText uri = link.findViewById(R.id.textview_link_uri);
        uri.setText("http://news.sample.example/article?id=a1");
        uri.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> link.findViewById(R.id.layout_link).getVisibility() == View.VISIBLE);
        assertEquals("리더십의 조건", ((TextView) link.findViewById(R.id.textview_link_title)).getText().toString());
        ((EditText) link.findViewById(R.id.edittext_link_input_title)).setText("추천 기사");
        Thread.sleep(600);
        link.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(link::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("001500", row.getString("contents_type_cd"));
        assertEquals("http://news.sample.example/article?id=a1", row.getString("url"));
    }

    /** a link that can't be reached is refused on save with the code's toast, and nothing is stored */
    @Test
    public void unreachableLinkIsRefused() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "잘못된 링크 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourLinkActivity link = addFromMenu(info, 4, TourLinkActivity.class);
        ((EditText) link.findViewById(R.id.textview_link_uri)).setText("news.sample.invalid/article");
        ((EditText) link.findViewById(R.id.edittext_link_input_title)).setText("추천 기사");
        link.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(() -> app.getString(R.string.tour_toast_invalid_link).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(link.isFinishing());
        assertNull(s.find("tour_contents", "process_cd", cd));
    }

    /** a link typed with a space in it is checked and refused with the code's toast; the editor stays open */
    @Test
    public void linkWithSpaceIsRefusedOnCheck() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "띄어쓴 링크 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourLinkActivity link = addFromMenu(info, 4, TourLinkActivity.class);
        EditText uri = link.findViewById(R.id.textview_link_uri);
        uri.setText("news.sample .example/article");
        uri.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> app.getString(R.string.tour_toast_enter_valid_link).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(link.isFinishing());
    }

    /** a quiz with one O/X question is saved and listed */
    @Test
    public void quizWithOneQuestionIsSavedAndListed() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "퀴즈 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourQuizActivity quiz = addFromMenu(info, 3, TourQuizActivity.class);
        ((EditText) quiz.findViewById(R.id.edittext_tour_quiz_title)).setText("확인 퀴즈");
        quiz.findViewById(R.id.button_floating).performClick();
        waitFor(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        TourQuizQuestionActivity question = next(quiz, TourQuizQuestionActivity.class);
        ((EditText) question.findViewById(R.id.edittext_quiz_item_title)).setText("코칭은 경청에서 시작한다");
        question.findViewById(R.id.spinner_quiz_answer_type).performClick();
        clickDialogItem(2);
        question.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(question::isFinishing);
        returnResult(quiz, question, 4104);
        LinearLayout questions = quiz.findViewById(R.id.layout_quiz_list);
        waitFor(() -> questions.getChildCount() == 1);
        quiz.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(quiz::isFinishing);
        JSONObject row = null;
        for (JSONObject q : s.table("tour_quiz")) row = q;
        assertEquals("코칭은 경청에서 시작한다", row.getString("question_nm"));
        assertEquals("O", row.getString("answer"));
        returnResult(info, quiz, 4099);
        LinearLayout list = info.findViewById(R.id.layout_tour_component_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("확인 퀴즈", ((TextView) list.getChildAt(0).findViewById(R.id.textview_component_item_name)).getText().toString());
    }

    /** a picked document is uploaded and the file component stored with it */
    @Test
    public void documentFileIsUploadedAndStored() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "자료 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourFileActivity file = addFromMenu(info, 0, TourFileActivity.class);
        java.io.File pdf = new java.io.File(app.getCacheDir(), "guide.pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4 guide".getBytes());
        pickFile(file, pdf);
        ((EditText) file.findViewById(R.id.edittext_file_title)).setText("업무 안내서");
        Thread.sleep(600);
        file.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(file::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("001100", row.getString("contents_type_cd"));
        assertEquals("guide.pdf", row.getString("attach_file_display_name"));
    }

    /** a document of 30 MB or more is refused with the code's message when picked, and nothing is uploaded */
    @Test
    public void bigDocumentIsRefused() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "큰 자료 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourFileActivity file = addFromMenu(info, 0, TourFileActivity.class);
        java.io.File pdf = new java.io.File(app.getCacheDir(), "big_manual.pdf");
        try (java.io.RandomAccessFile sparse = new java.io.RandomAccessFile(pdf, "rw")) {
            sparse.setLength(30L * 1024 * 1024);
        }
        pickFile(file, pdf);
        assertEquals(app.getString(R.string.tour_error_big_document_file), ShadowToast.getTextOfLatestToast());
        ((EditText) file.findViewById(R.id.edittext_file_title)).setText("큰 매뉴얼");
        file.findViewById(R.id.navi_rightbutton).performClick();
        assertEquals(app.getString(R.string.tour_select_attachment), ShadowToast.getTextOfLatestToast());
        assertNull(s.find("tour_file", "file_name", "big_manual.pdf"));
        assertNull(s.find("tour_contents", "process_cd", cd));
    }

    /** with the lab's image editor on, a picked image goes through EditImageActivity (4105) and the edited image is uploaded */
    @Test
    public void imageEditedBeforeUpload() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "사진 과정");
        new fensaza.SharedPreference.PlayerPreference(app).setUseImageEditor(true);
        TourInfoActivity info = open(cd, "component", "");
        TourFileActivity file = addFromMenu(info, 0, TourFileActivity.class);
        pickFile(file, imageFile(app, 64, 48));
        clickDialogPositive(); // 편집
        waitFor(() -> shadowOf(file).peekNextStartedActivity() != null);
        kr.co.fensaza.photoeditor.EditImageActivity editor = next(file, kr.co.fensaza.photoeditor.EditImageActivity.class);
        editor.findViewById(R.id.button_rotate).performClick();
        editor.findViewById(R.id.button_confirm).performClick();
        returnResult(file, editor, 4105);
        assertEquals("48 x 64", file.attachLayout.getFileInfo().getWidthSize()); // the rotated image came back
        ((EditText) file.findViewById(R.id.edittext_file_title)).setText("현장 사진");
        file.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(file::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("현장 사진", row.getString("contents_nm"));
        assertNotNull(s.find("tour_file", "file_seq", row.getInt("attach_file_seq")));
    }

    /** the course thumbnail's editor (4:3 crop limit) turned twice keeps the whole 4:3 image */
    @Test
    public void thumbnailTurnedTwiceKeepsItsSize() throws Exception {
        android.content.Intent intent = new android.content.Intent(app, kr.co.fensaza.photoeditor.EditImageActivity.class)
                .putExtra("extra_image_uri", android.net.Uri.fromFile(imageFile(app, 64, 48)))
                .putExtra("extra_crop_limit_boolean", true);
        kr.co.fensaza.photoeditor.EditImageActivity editor =
                Robolectric.buildActivity(kr.co.fensaza.photoeditor.EditImageActivity.class, intent).setup().get();
        editor.findViewById(R.id.button_rotate).performClick();
        editor.findViewById(R.id.button_rotate).performClick();
        assertEquals(64, editor.bitmap.getWidth());
        assertEquals(48, editor.bitmap.getHeight());
    }

    /** a video picked in a new file component, sent straight to upload, then save pressed and the progress dialog's cancel */
    TourFileActivity saveVideoAndPressCancel(String cd, String name) throws Exception {
        TourInfoActivity info = open(cd, "component", "");
        TourFileActivity file = addFromMenu(info, 0, TourFileActivity.class);
        java.io.File mp4 = new java.io.File(app.getCacheDir(), name);
        java.nio.file.Files.write(mp4.toPath(), "not really a movie".getBytes());
        pickFile(file, mp4);
        // 편집기 대신 바로 업로드
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) file.findViewById(R.id.edittext_file_title)).setText("소개 영상");
        file.findViewById(R.id.navi_rightbutton).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_button_cancel).performClick();
        return file;
    }

    /** a video goes up for transcoding; cancel pauses it and "no" resumes it: the component keeps its transcoding id */
    @Test
    public void videoFileTranscodedAfterPauseAndResume() throws Exception {
        // the upload credential is the one the app fetched at login
        Robolectric.buildActivity(kr.co.fensaza.MobileLearningCenterForPepper.PepperLoginActivity.class).setup().get()
                .DoLoginAction("{\"userId\":\"pepper01\",\"password\":\"pepper!234\"}", "0");
        waitFor(() -> !new kr.co.fensaza.tourmaker.util.DomainPreference(app).getClientId().isEmpty());
        StandInServer s = server(app);
        String cd = seedProcess(s, "동영상 과정");
        int tokens = s.received("/uaa/oauth/token").size();
        TourFileActivity file = saveVideoAndPressCancel(cd, "intro.mp4");
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> s.find("tour_file", "file_name", "intro.mp4") != null);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(tokens, s.received("/uaa/oauth/token").size());
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(file::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals(s.find("tour_file", "file_name", "intro.mp4").getInt("file_seq"), row.getInt("attach_file_seq"));
        assertEquals("SUBMITTED", row.getString("transcodingstate"));
        assertEquals("api.sample.example", s.find("uploads", "fileName", "intro.mp4", "path", "/media/v1/transcoding").getString("host"));
        java.util.List<StandInServer.Req> sent = s.received("/uaa/oauth/token");
        assertEquals("Basic " + s.find("credentials", "companySeq", "23423").getString("credential"), sent.get(sent.size() - 1).header("authorization"));
    }

    /** a video component whose file is still in transcoding (no display name) opens in the file editor showing that state */
    @Test
    public void videoInTranscodingOpensWithItsState() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "변환 과정");
        int seq = seedComponent(s, cd, "001100", "변환중 영상", 1);
        s.find("tour_contents", "contents_seq", seq).put("contents_file_seq", seq).put("attach_file_seq", 77)
                .put("attach_file_url", "TRANS77").put("upload_file_url", "TRANS77").put("attach_file_display_name", "");
        TourInfoActivity info = open(cd, "component", "");
        waitFor(() -> info.findViewById(R.id.layout_tour_component_list) != null
                && ((LinearLayout) info.findViewById(R.id.layout_tour_component_list)).getChildCount() == 1);
        ((LinearLayout) info.findViewById(R.id.layout_tour_component_list)).getChildAt(0).findViewById(R.id.item_layout_transcoding).performClick();
        clickDialogItem(0); // 수정
        TourFileActivity file = next(info, TourFileActivity.class);
        waitFor(() -> file.attachLayout.getFileInfo() != null);
        assertEquals(View.VISIBLE, file.findViewById(R.id.layout_trans_coding).getVisibility());
    }

    /** "yes" at the cancel question stops the video upload and says so; nothing is saved */
    @Test
    public void videoUploadCancelled() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "취소 과정");
        TourFileActivity file = saveVideoAndPressCancel(cd, "dropped.mp4");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.tour_popup_canceled_upload),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(file.findViewById(R.id.navi_rightbutton).isEnabled());
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(s.find("uploads", "fileName", "dropped.mp4"));
        assertNull(s.find("tour_contents", "process_cd", cd));
    }

    /** the YouTube search lists the stored videos matching by title or description (none: the code's message); the picked one is saved with its thumbnail uploaded */
    @Test
    public void youtubeSearchedPickedAndSaved() throws Exception {
        StandInServer s = server(app);
        String thumb = java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(imageFile(app, 120, 90).toPath()));
        s.table("youtube_videos").add(StandInServer.obj("videoId", "lead1", "title", "리더십 특강", "description", "팀장 코칭", "channelTitle", "HR", "thumbnail", thumb));
        s.table("youtube_videos").add(StandInServer.obj("videoId", "sale1", "title", "영업 전략", "description", "리더십과 협상", "channelTitle", "HR", "thumbnail", thumb));
        String cd = seedProcess(s, "영상 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourYoutubeActivity youtube = addFromMenu(info, 6, TourYoutubeActivity.class);
        TourSearchYoutubeActivity search = openYoutubeSearch(youtube);
        View empty = search.findViewById(R.id.textview_empty_info);
        searchYoutube(search, "리더십");
        waitFor(() -> search.adapter.getCount() == 2);
        searchYoutube(search, "없는 영상");
        waitFor(() -> search.listView.getNextPageToken() == null); // the answer is in (no next page)
        assertEquals(0, search.adapter.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("검색 결과가 없습니다.", ((TextView) empty).getText().toString());
        searchYoutube(search, "영업");
        waitFor(() -> search.adapter.getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        pickFirstYoutube(youtube, search);
        LinearLayout items = youtube.findViewById(R.id.layout_youtube_list);
        waitFor(() -> ((android.widget.ImageView) items.getChildAt(0).findViewById(R.id.image_contents_image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        Thread.sleep(600);
        youtube.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(youtube::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("001700", row.getString("contents_type_cd"));
        assertEquals("영업 전략", row.getString("contents_nm"));
        assertEquals("https://www.youtube.com/watch?v=sale1", row.getString("url"));
        assertTrue(s.find("tour_file", "file_seq", row.getInt("thumbnail_file_seq")).getInt("size") > 0);
    }

    /** a picked video whose thumbnail does not load shows the no-thumbnail image, and that image is uploaded as its thumbnail */
    @Test
    public void youtubeWithoutThumbnailSavedWithNoThumbImage() throws Exception {
        StandInServer s = server(app);
        s.table("youtube_videos").add(StandInServer.obj("videoId", "talk1", "title", "면담 대화", "description", "", "channelTitle", "HR"));
        String cd = seedProcess(s, "썸네일 없는 과정");
        TourInfoActivity info = open(cd, "component", "");
        TourYoutubeActivity youtube = addFromMenu(info, 6, TourYoutubeActivity.class);
        TourSearchYoutubeActivity search = openYoutubeSearch(youtube);
        searchYoutube(search, "면담");
        waitFor(() -> search.adapter.getCount() == 1);
        pickFirstYoutube(youtube, search);
        LinearLayout items = youtube.findViewById(R.id.layout_youtube_list);
        waitFor(() -> ((android.widget.ImageView) items.getChildAt(0).findViewById(R.id.image_contents_image)).getDrawable() != null);
        Thread.sleep(600);
        youtube.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(youtube::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("면담 대화", row.getString("contents_nm"));
        assertTrue(s.find("tour_file", "file_seq", row.getInt("thumbnail_file_seq")).getInt("size") > 0);
    }

    /** when the server refuses the first save, saving again sends the picked video with the thumbnail already uploaded */
    @Test
    public void youtubeSavedAgainAfterRefusal() throws Exception {
        StandInServer s = server(app);
        s.table("youtube_videos").add(StandInServer.obj("videoId", "again1", "title", "재시도 특강", "description", "", "channelTitle", "HR"));
        String cd = seedProcess(s, "다시 저장 과정");
        boolean[] refused = {false};
        StandInServer.Route busyOnce = req -> {
            if (!cd.equals(req.param("processCd")) || refused[0]) return null;
            refused[0] = true;
            return StandInServer.Reply.json(StandInServer.obj("code", -1, "msg", "잠시 후 다시 시도해 주세요."));
        };
        s.route("/Sam/Api/AddManyLearningTourYouTube", busyOnce);
        s.route("//Sam/Api/AddManyLearningTourYouTube", busyOnce);
        TourInfoActivity info = open(cd, "component", "");
        TourYoutubeActivity youtube = addFromMenu(info, 6, TourYoutubeActivity.class);
        TourSearchYoutubeActivity search = openYoutubeSearch(youtube);
        searchYoutube(search, "재시도");
        waitFor(() -> search.adapter.getCount() == 1);
        pickFirstYoutube(youtube, search);
        LinearLayout items = youtube.findViewById(R.id.layout_youtube_list);
        waitFor(() -> ((android.widget.ImageView) items.getChildAt(0).findViewById(R.id.image_contents_image)).getDrawable() != null);
        Thread.sleep(600);
        youtube.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(() -> refused[0] && "잠시 후 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(600);
        youtube.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(youtube::isFinishing);
        assertEquals("재시도 특강", s.find("tour_contents", "process_cd", cd).getString("contents_nm"));
    }

    /** the YouTube editor's + button opens the search */
    private TourSearchYoutubeActivity openYoutubeSearch(TourYoutubeActivity youtube) throws Exception {
        Thread.sleep(600);
        youtube.findViewById(R.id.button_floating).performClick();
        return next(youtube, TourSearchYoutubeActivity.class);
    }

    private static void searchYoutube(TourSearchYoutubeActivity search, String text) {
        EditText query = search.findViewById(R.id.edittext_search);
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** the first video found is picked and handed back to the editor */
    private void pickFirstYoutube(TourYoutubeActivity youtube, TourSearchYoutubeActivity search) throws Exception {
        android.widget.ListView found = search.findViewById(R.id.listview_select_list);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Thread.sleep(600);
        search.findViewById(R.id.navi_rightbutton).performClick();
        returnResult(youtube, search, 4101);
    }

    /** a saved YouTube component reopened from the list's edit action is renamed on the server and in the list */
    @Test
    public void youtubeComponentEditedFromList() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "수정 과정");
        int seq = seedComponent(s, cd, "001700", "특강 영상", 1);
        s.find("tour_contents", "contents_seq", seq).put("thumbnail_file_seq", 3); // its thumbnail was uploaded when it was added
        TourInfoActivity info = open(cd, "component", "");
        waitFor(() -> info.componentRefreshTime != null && info.tourCall == null);
        LinearLayout list = info.findViewById(R.id.layout_tour_component_list);
        list.getChildAt(0).findViewById(R.id.button_component_item_menu).performClick();
        clickDialogItem(0); // 수정
        TourYoutubeActivity youtube = next(info, TourYoutubeActivity.class);
        LinearLayout items = youtube.findViewById(R.id.layout_youtube_list);
        waitFor(() -> items.getChildCount() == 1);
        ((EditText) items.getChildAt(0).findViewById(R.id.edittext_contents_input_title)).setText("리더십 특강 (수정)");
        youtube.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(youtube::isFinishing);
        assertEquals("리더십 특강 (수정)", s.find("tour_contents", "contents_seq", seq).getString("contents_nm"));
        returnResult(info, youtube, 4099);
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.textview_component_item_name)).getText().toString().equals("리더십 특강 (수정)"));
    }

    /** the content editor's search, with q searched until n contents are listed */
    private TourSearchContentsActivity searchContents(TourContentActivity content, String q, int n) throws Exception {
        content.findViewById(R.id.button_floating).performClick();
        TourSearchContentsActivity search = next(content, TourSearchContentsActivity.class);
        EditText query = search.findViewById(R.id.edittext_search);
        query.setText(q);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.adapter.getCount() == n);
        return search;
    }

    /** the listed contents at these positions are picked, one at the user's pace, and handed back to the editor */
    private void pickContents(TourContentActivity content, TourSearchContentsActivity search, int... positions) throws Exception {
        android.widget.ListView found = search.findViewById(R.id.listview_select_list);
        for (int i : positions) {
            found.performItemClick(found.getAdapter().getView(i, null, found), i, i);
            Thread.sleep(600);
        }
        search.findViewById(R.id.navi_rightbutton).performClick();
        returnResult(content, search, 4102);
    }

    /** an imagine content picked in the search is saved as a content component */
    @Test
    public void imagineContentPickedAndSaved() throws Exception {
        StandInServer s = server(app);
        s.table("tour_imagine").add(StandInServer.obj("goods_id", "G100", "contents_seq", 7, "goodsname_nm", "협상의 기술", "category_no1", "10", "category_nm1", "리더십", "listimage_url", "http://img.sample.example/g100.png"));
        String cd = seedProcess(s, "콘텐츠 과정");
        TourContentActivity content = addFromMenu(open(cd, "component", ""), 1, TourContentActivity.class);
        pickContents(content, searchContents(content, "협상", 1), 0);
        assertEquals(1, ((LinearLayout) content.findViewById(R.id.layout_contents_list)).getChildCount());
        Thread.sleep(600);
        content.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(content::isFinishing);
        JSONObject row = s.find("tour_contents", "process_cd", cd);
        assertEquals("001200", row.getString("contents_type_cd"));
        assertEquals("협상의 기술", row.getString("contents_nm"));
        assertEquals("G100", row.getString("origin_goods_id"));
    }

    /** two contents picked; the server refuses the second once; saving again adds only the second: the first is not stored twice */
    @Test
    public void imagineContentsSavedAgainAfterRefusalAreNotDoubled() throws Exception {
        StandInServer s = server(app);
        s.table("tour_imagine").add(StandInServer.obj("goods_id", "G201", "contents_seq", 21, "goodsname_nm", "보고서 작성법", "category_no1", "10", "category_nm1", "리더십", "listimage_url", "http://img.sample.example/g201.png"));
        s.table("tour_imagine").add(StandInServer.obj("goods_id", "G202", "contents_seq", 22, "goodsname_nm", "보고서 검토법", "category_no1", "10", "category_nm1", "리더십", "listimage_url", "http://img.sample.example/g202.png"));
        String cd = seedProcess(s, "두 콘텐츠 과정");
        boolean[] refused = {false};
        StandInServer.Route busyOnce = req -> {
            if (!cd.equals(req.param("processCd")) || !"G202".equals(req.param("originGoodsId")) || refused[0]) return null;
            refused[0] = true;
            return StandInServer.Reply.json(StandInServer.obj("code", -1, "msg", "잠시 후 다시 시도해 주세요."));
        };
        s.route("/Sam/Api/AddLearningTourImagineContents", busyOnce);
        s.route("//Sam/Api/AddLearningTourImagineContents", busyOnce);
        TourContentActivity content = addFromMenu(open(cd, "component", ""), 1, TourContentActivity.class);
        pickContents(content, searchContents(content, "보고서", 2), 0, 1);
        assertEquals(2, ((LinearLayout) content.findViewById(R.id.layout_contents_list)).getChildCount());
        Thread.sleep(600);
        content.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(() -> refused[0] && "잠시 후 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(content.isFinishing());
        Thread.sleep(600);
        content.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(content::isFinishing);
        int stored = 0;
        for (JSONObject c : s.table("tour_contents")) if (c.getString("process_cd").equals(cd)) stored++;
        assertEquals(2, stored);
    }

    /** a content without an image shows no thumbnail, also in a search row that showed another content's image before */
    @Test
    public void contentWithoutImageShowsNoEarlierThumbnail() throws Exception {
        StandInServer s = server(app);
        s.table("tour_imagine").add(StandInServer.obj("goods_id", "G200", "contents_seq", 8, "goodsname_nm", "회의 진행법", "category_no1", "10", "category_nm1", "리더십", "detailimage_url", "http://img.sample.example/g200.png"));
        s.table("tour_imagine").add(StandInServer.obj("goods_id", "G203", "contents_seq", 9, "goodsname_nm", "회의 정리법", "category_no1", "10", "category_nm1", "리더십"));
        String cd = seedProcess(s, "회의 과정");
        TourContentActivity content = addFromMenu(open(cd, "component", ""), 1, TourContentActivity.class);
        TourSearchContentsActivity search = searchContents(content, "회의", 2);
        android.widget.ListView found = search.findViewById(R.id.listview_select_list);
        View row = search.adapter.getView(0, null, found);
        search.adapter.getView(1, row, found); // the list reuses the row for the next content
        Thread.sleep(600);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(((android.widget.ImageView) row.findViewById(R.id.image_contents_image)).getDrawable());
    }

    /** a quiz's questions reordered in EditQuestionActivity get their new display order on the server */
    @Test
    public void quizQuestionsReordered() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "순서 과정");
        int seq = seedComponent(s, cd, "001400", "복습 퀴즈", 1);
        s.table("tour_quiz").add(StandInServer.obj("quiz_seq", 901, "contents_seq", seq, "display_order_no", 1, "quiz_type", "O", "question_nm", "첫째 문항", "answer", "O"));
        s.table("tour_quiz").add(StandInServer.obj("quiz_seq", 902, "contents_seq", seq, "display_order_no", 2, "quiz_type", "O", "question_nm", "둘째 문항", "answer", "X"));
        TourInfoActivity info = open(cd, "component", "");
        waitFor(() -> info.findViewById(R.id.layout_tour_component_list) != null
                && ((LinearLayout) info.findViewById(R.id.layout_tour_component_list)).getChildCount() == 1);
        ((LinearLayout) info.findViewById(R.id.layout_tour_component_list)).getChildAt(0).findViewById(R.id.button_component_item_menu).performClick();
        clickDialogItem(0); // 수정
        TourQuizActivity quiz = next(info, TourQuizActivity.class);
        LinearLayout questions = quiz.findViewById(R.id.layout_quiz_list);
        waitFor(() -> questions.getChildCount() == 2);
        questions.getChildAt(0).findViewById(R.id.button_quiz_item_menu).performClick();
        clickDialogItem(2); // 순서변경
        EditQuestionActivity sort = next(quiz, EditQuestionActivity.class);
        sort.adapter.onItemMove(0, 1);
        sort.findViewById(R.id.button_confirm).performClick();
        waitFor(sort::isFinishing);
        assertEquals(2, s.find("tour_quiz", "quiz_seq", 901).getInt("display_order_no"));
        assertEquals(1, s.find("tour_quiz", "quiz_seq", 902).getInt("display_order_no"));
    }
}
