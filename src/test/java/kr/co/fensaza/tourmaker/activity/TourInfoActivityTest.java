package kr.co.fensaza.tourmaker.activity;

import static kr.co.fensaza.tourmaker.activity.TourTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.custom.PagingListView;
import kr.co.fensaza.tourmaker.custom.itemview.TourComponentItemView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TourInfoActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    TourInfoActivity open(String query) throws Exception {
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class, link(app, query)).setup().get();
        return next(make, TourInfoActivity.class);
    }

    static LinearLayout componentList(Activity a) {
        return a.findViewById(R.id.layout_tour_component_list);
    }

    static List<String> names(LinearLayout list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_component_item_name)).getText().toString());
        }
        return out;
    }

    /** the component tab lists the course's components; one is deleted, the rest reordered */
    @Test
    public void componentsListedDeletedAndReordered() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "구성 과정");
        seedComponent(s, cd, "001600", "하나", 1);
        int two = seedComponent(s, cd, "001500", "둘", 2);
        seedComponent(s, cd, "001700", "셋", 3);
        TourInfoActivity info = open("processCd=" + cd + "&processSettingSeq=&navType=component&tourTitle=");
        waitFor(() -> componentList(info) != null && componentList(info).getChildCount() == 3);
        assertEquals(List.of("하나", "둘", "셋"), names(componentList(info)));

        componentList(info).getChildAt(1).findViewById(R.id.button_component_item_menu).performClick();
        clickDialogItem(1); // 삭제
        clickDialogPositive();
        waitFor(() -> componentList(info).getChildCount() == 2);
        for (JSONObject c : s.table("tour_contents")) assertNotEquals(two, c.getInt("contents_seq"));

        componentList(info).getChildAt(0).findViewById(R.id.button_component_item_menu).performClick();
        clickDialogItem(2); // 순서변경
        EditComponentActivity sort = next(info, EditComponentActivity.class);
        sort.adapter.onItemMove(0, 1);
        sort.findViewById(R.id.button_confirm).performClick();
        waitFor(sort::isFinishing);
        returnResult(info, sort, 4097);
        waitFor(() -> names(componentList(info)).equals(List.of("셋", "하나")));
    }

    /** two components deleted one after the other, the second before the first one's answer: both go, the rest stays */
    @Test
    public void twoComponentsDeletedBeforeFirstAnswer() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "연속 삭제 과정");
        seedComponent(s, cd, "001600", "하나", 1);
        seedComponent(s, cd, "001500", "둘", 2);
        seedComponent(s, cd, "001700", "셋", 3);
        TourInfoActivity info = open("processCd=" + cd + "&processSettingSeq=&navType=component&tourTitle=");
        waitFor(() -> componentList(info) != null && componentList(info).getChildCount() == 3);

        componentList(info).getChildAt(1).findViewById(R.id.button_component_item_menu).performClick();
        clickDialogItem(1); // 삭제
        clickDialogPositive();
        componentList(info).getChildAt(2).findViewById(R.id.button_component_item_menu).performClick();
        clickDialogItem(1); // 삭제
        clickDialogPositive();
        waitFor(() -> componentList(info).getChildCount() == 1);
        assertEquals(List.of("하나"), names(componentList(info)));
    }

    /** a course waiting for approval lists its components, but a long press on one opens no edit menu */
    @Test
    public void componentOfLockedCourseOpensNoMenu() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "승인대기 과정");
        s.find("tour_process", "process_cd", cd).put("process_status_cd", "007002");
        seedComponent(s, cd, "001600", "하나", 1);
        TourInfoActivity info = open("processCd=" + cd + "&processSettingSeq=&navType=component&tourTitle=");
        waitFor(() -> componentList(info) != null && componentList(info).getChildCount() == 1);
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        componentList(info).getChildAt(0).performLongClick();
        assertSame(before, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /** a course without components shows the plain empty sentence on its component tab */
    @Test
    public void componentTabOfEmptyCourseShowsEmptySentence() throws Exception {
        String cd = seedProcess(server(app), "빈 과정");
        TourInfoActivity info = open("processCd=" + cd + "&processSettingSeq=&navType=component&tourTitle=");
        TextView empty = info.findViewById(R.id.textview_component_empty_info);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("등록된 구성 요소이(가) 없습니다. + 버튼을 눌러 구성 요소을(를) 추가해 주세요.", empty.getText().toString());
    }

    /** a saved study setting for the course; returns its seq */
    private static String seedSetting(StandInServer s, String cd) {
        s.table("tour_setting").add(StandInServer.obj("process_setting_seq", 900 + s.table("tour_setting").size(), "process_cd", cd,
                "study_start_date", "/Date(1767225600000)/", "study_end_date", "", "study_order_type", 0, "target_type_cd", "008002"));
        return String.valueOf(900 + s.table("tour_setting").size() - 1);
    }

    /** students are searched, added from the paged search (TourStudentAddActivity) and removed */
    @Test
    public void studentsSearchedAddedAndRemoved() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "학습자 과정");
        String seq = seedSetting(s, cd);
        TourInfoActivity info = open("processCd=" + cd + "&processSettingSeq=" + seq + "&navType=student&tourTitle=");
        waitFor(() -> info.findViewById(R.id.layout_student_list) != null && info.findViewById(R.id.button_floating).getVisibility() == View.VISIBLE);

        // 추가: 검색 목록에서 두 명 선택
        info.findViewById(R.id.button_floating).performClick();
        TourStudentAddActivity add = next(info, TourStudentAddActivity.class);
        PagingListView list = add.findViewById(R.id.layout_student_list);
        waitFor(() -> add.adapter.getCount() == 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Thread.sleep(600); // the user's pace (clicks within 500 ms are ignored)
        list.performItemClick(list.getChildAt(1), 1, 1);
        add.findViewById(R.id.navi_rightbutton).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        returnResult(info, add, 4100);
        LinearLayout students = info.findViewById(R.id.layout_student_list);
        waitFor(() -> students.getChildCount() == 2);

        // 검색: 이름으로
        EditText search = info.findViewById(R.id.edittext_search_student);
        search.setText("이지");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> students.getChildCount() == 1);
        assertEquals("이지은", ((TextView) students.getChildAt(0).findViewById(R.id.textview_student_name)).getText().toString());

        // 삭제
        info.findViewById(R.id.button_student_delete).performClick();
        EditStudentActivity edit = next(info, EditStudentActivity.class);
        ListView editList = edit.findViewById(R.id.listview_student_list);
        shadowOf(editList).populateItems();
        editList.performItemClick(editList.getChildAt(0), 0, 0);
        edit.findViewById(R.id.button_delete).performClick();
        clickDialogPositive();
        waitFor(edit::isFinishing);
        int left = 0;
        for (JSONObject e : s.table("tour_study_user")) if (e.getString("process_cd").equals(cd)) left++;
        assertEquals(1, left);
    }

    /** the student tab needs a saved study setting first: without one it falls back to the setting tab */
    @Test
    public void studentTabWithoutSettingAsksForSetting() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "설정 없는 과정");
        TourInfoActivity info = open("processCd=" + cd + "&processSettingSeq=&navType=student&tourTitle=");
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        boolean asked = false;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()).contains("학습 설정")) asked = true;
        }
        assertTrue(asked);
        assertTrue(info.findViewById(R.id.tabbutton_setting).isSelected());
    }

    /** the course screen turned (recreated) keeps its study setting: the student tab still opens on the students */
    @Test
    public void recreatedScreenKeepsItsSetting() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "회전 과정");
        String seq = seedSetting(s, cd);
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class, link(app, "processCd=" + cd + "&processSettingSeq=" + seq + "&navType=student&tourTitle=")).setup().get();
        org.robolectric.android.controller.ActivityController<TourInfoActivity> screen =
                Robolectric.buildActivity(TourInfoActivity.class, shadowOf(make).getNextStartedActivity()).setup();
        waitFor(() -> screen.get().findViewById(R.id.layout_student_list) != null);
        screen.recreate();
        TourInfoActivity turned = screen.get();
        waitFor(() -> turned.findViewById(R.id.layout_student_list) != null);
        assertEquals(seq, turned.processSettingSeq);
        assertTrue(turned.findViewById(R.id.tabbutton_student).isSelected());
    }

    /** a YouTube component's link opens the watch page outside the app */
    @Test
    public void youtubeLinkOpensBrowser() throws Exception {
        View v = new View(Robolectric.buildActivity(Activity.class).setup().get());
        kr.co.fensaza.tourmaker.listener.MoveYoutubeViewListener listener = new kr.co.fensaza.tourmaker.listener.MoveYoutubeViewListener();
        listener.setMovieInfo("https://www.youtube.com/watch?v=abc123");
        listener.onClick(v);
        Intent started = shadowOf((Activity) v.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc123", started.getDataString());
    }
}
