package kr.co.fensaza.tourmaker.activity;

import static kr.co.fensaza.tourmaker.activity.TourTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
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
        // the first component frame is added without the floating button's menu (see report): switch tabs once
        Thread.sleep(600);
        info.findViewById(R.id.tabbutton_setting).performClick();
        waitFor(() -> info.tourCall == null && info.findViewById(R.id.textview_setting_study_date) != null);
        Thread.sleep(600);
        info.findViewById(R.id.tabbutton_component).performClick();
        waitFor(() -> info.tourCall == null && info.findViewById(R.id.layout_tour_component_list) != null);
        Thread.sleep(600);
        info.findViewById(R.id.button_floating).performClick();
        GridView grid = info.findViewById(R.id.gridview_menu);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next(info, cls);
    }

    /** J4+J9: a text component saved from the menu shows in the components list */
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
        JSONObject row = null;
        for (JSONObject c : s.table("tour_contents")) if (c.getString("process_cd").equals(cd)) row = c;
        assertEquals("001600", row.getString("contents_type_cd"));
        assertEquals("본문 내용", row.getString("content"));
        returnResult(info, text, 4099);
        LinearLayout list = info.findViewById(R.id.layout_tour_component_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("읽을거리", ((TextView) list.getChildAt(0).findViewById(R.id.textview_component_item_name)).getText().toString());
    }

    /** J11: a survey can't be saved without questions; the code's message shows and nothing is stored */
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

    /** J16: the settings editor saves a study setting and hands its seq back to the info screen */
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
}
