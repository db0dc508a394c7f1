package kr.co.fensaza.tourmaker.activity;

import static kr.co.fensaza.tourmaker.activity.TourTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.custom.CategorySpinner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TourMakeActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    /** the link without processCd opens the form; a course is saved with a cropped, uploaded thumbnail shown on its info screen */
    @Test
    public void createCourseWithThumbnail() throws Exception {
        StandInServer s = server(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class, link(app, "processCd=&processSettingSeq=&navType=process&tourTitle=")).setup().get();
        CategorySpinner level1 = make.findViewById(R.id.spinner_category_level1);
        waitFor(() -> !level1.items.isEmpty());
        level1.performClick();
        clickDialogItem(0); // 리더십
        ((EditText) make.findViewById(R.id.edittext_process_name)).setText("신입 리더 여행");
        ((EditText) make.findViewById(R.id.edittext_target_student)).setText("신임 팀장");

        make.findViewById(R.id.layout_attach_file).performClick();
        // pops the picker off the started-activity stack too (ForResult alone leaves it there for the save step's wait)
        Intent pick = shadowOf(make).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = imageFile(app, 800, 800);
        shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CropImageActivity crop = next(make, CropImageActivity.class);
        returnResult(make, crop, 203);

        make.findViewById(R.id.button_save).performClick();
        waitFor(() -> shadowOf(make).peekNextStartedActivity() != null);
        TourInfoActivity info = next(make, TourInfoActivity.class);

        JSONObject course = null;
        for (JSONObject p : s.table("tour_process")) if (p.getString("process_nm").equals("신입 리더 여행")) course = p;
        assertNotNull(course);
        assertEquals(10, course.getInt("category_no"));
        JSONObject file = TourRoutes_find(s, course.getInt("image_file_seq"));
        assertNotNull("thumbnail uploaded", file);
        assertTrue(file.getInt("size") > 0);
        waitFor(() -> "신입 리더 여행".equals(((TextView) info.findViewById(R.id.textview_process_title)).getText().toString()));
        assertEquals("리더십", ((TextView) info.findViewById(R.id.textview_process_category)).getText().toString());
        // the course image is loaded back from the file_url the upload handed out
        waitFor(() -> ((android.widget.ImageView) info.findViewById(R.id.image_process_image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** edit: the form is filled from the server, the change is confirmed and sent as ModProcess */
    @Test
    public void editCourse() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "기존 과정");
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class, link(app, "processCd=" + cd + "&processSettingSeq=&navType=process&tourTitle=")).setup().get();
        EditText name = make.findViewById(R.id.edittext_process_name);
        waitFor(() -> "기존 과정".equals(name.getText().toString()));
        CategorySpinner level2 = make.findViewById(R.id.spinner_category_level2);
        waitFor(() -> level2.getSelectedItem() != null);
        name.setText("바뀐 과정");
        make.findViewById(R.id.button_save).performClick();
        clickDialogPositive();
        waitFor(() -> shadowOf(make).peekNextStartedActivity() != null);
        JSONObject course = null;
        for (JSONObject p : s.table("tour_process")) if (p.getString("process_cd").equals(cd)) course = p;
        assertEquals("바뀐 과정", course.getString("process_nm"));
        assertEquals(11, course.getInt("category_no"));
        int mine = 0;
        for (StandInServer.Req r : received(s, "ModProcess")) if (cd.equals(r.param("processCd"))) mine++;
        assertEquals(1, mine);
    }

    /** a category level given no list hides its spinner */
    @Test
    public void categoryLevelWithoutListIsHidden() throws Exception {
        server(app);
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class, link(app, "processCd=&processSettingSeq=&navType=process&tourTitle=")).setup().get();
        CategorySpinner level2 = make.findViewById(R.id.spinner_category_level2);
        level2.setCategoryList(null);
        assertEquals(android.view.View.GONE, level2.getVisibility());
    }

    /** an empty course title is refused with the code's message and nothing is sent */
    @Test
    public void emptyTitleIsRefused() throws Exception {
        StandInServer s = server(app);
        int before = received(s, "AddProcess").size();
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class, link(app, "processCd=&processSettingSeq=&navType=process&tourTitle=")).setup().get();
        CategorySpinner level1 = make.findViewById(R.id.spinner_category_level1);
        waitFor(() -> !level1.items.isEmpty());
        level1.performClick();
        clickDialogItem(0);
        ((EditText) make.findViewById(R.id.edittext_process_name)).setText("   ");
        make.findViewById(R.id.button_save).performClick();
        assertEquals("과정명을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, received(s, "AddProcess").size());
        assertNull(shadowOf(make).peekNextStartedActivity());
    }

    /** navType=student opens the course's info screen on its student tab and closes the form */
    @Test
    public void linkWithNavTypeOpensInfo() throws Exception {
        StandInServer s = server(app);
        String cd = seedProcess(s, "링크 과정");
        TourMakeActivity make = Robolectric.buildActivity(TourMakeActivity.class, link(app, "processCd=" + cd + "&processSettingSeq=7&navType=student&tourTitle=%EC%97%AC%ED%96%89")).setup().get();
        Intent started = shadowOf(make).getNextStartedActivity();
        assertEquals(TourInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("student", started.getStringExtra("selectTab"));
        assertEquals("7", started.getStringExtra("_intent_key_process_setting_seq"));
        assertEquals("여행", started.getStringExtra("tourTitle"));
        assertTrue(make.isFinishing());
    }

    static JSONObject TourRoutes_find(StandInServer s, int seq) throws Exception {
        for (JSONObject f : s.table("tour_file")) if (f.getInt("file_seq") == seq) return f;
        return null;
    }
}
