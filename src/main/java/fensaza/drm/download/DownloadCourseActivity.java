/*
 * Shows an offline download center that lists downloaded courses (tab 0) or sangsang items (tab 1)
 * from the local SQLite database, each as a CourseLayout row that opens a course index or contents
 * screen. onCreate colors the title bar and calls Init, which reads the download center settings
 * and intent extras to pick the starting tab and which tabs are visible. It then creates the
 * network monitor and runs garbage file cleanup on the download root. onResume calls Refresh,
 * which updates the storage text and rebuilds the list for curTabPos, and starts network
 * monitoring; onPause stops it. curTabPos is shared by Init, Refresh and the tab clicks in
 * onClick.
 */
package fensaza.drm.download;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.activities.BaseActivity;
import fensaza.data.SQLiteManager;
import fensaza.drm.models.DownloadCenterSettingsModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.library.DeleteGarbageFile;
import fensaza.library.MemoryStatus;
import fensaza.library.NetworkUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.net.Network;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * The activity is the click listener for the back button, both tabs and every clickable row.
 */
public class DownloadCourseActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = DownloadCourseActivity.class.getSimpleName();
    public SQLiteManager database;

    public ImageButton backButton;
    public LinearLayout courseListLayout;
    public TextView tvMemoryStatus;
    public MemoryStatus memoryStatus;

    public LinearLayout tab;
    public TextView txtLeftTab;
    public TextView txtRightTab;
    /**
     * 0 selects the course list and any other value the sangsang list; Refresh reads it on each
     * resume, so the chosen tab survives returning from a child screen.
     */
    public int curTabPos = 0;
    public boolean isGoodsIdCheck = false;
    public DownloadCenterSettingsModel settings;

    public NetworkUtility networkUtil;
    public int tabColor;

    public static String getTag(){
        return TAG;
    }

    /**
     * Must run after setContentView because it looks up views, and before the first onResume
     * because Refresh depends on curTabPos and memoryStatus.
     */
    public void Init() {

        Intent intent = getIntent();
        database = new SQLiteManager(this);
        settings = database.GetDownloadCenterSettings();

        backButton = (ImageButton) findViewById(R.id.btnPre);
        courseListLayout = (LinearLayout) findViewById(R.id.llCourseList);
        tvMemoryStatus = (TextView) findViewById(R.id.tvMemoryStatus);

        LoginPreference pref = new LoginPreference(getBaseContext());
        // When the memory check is hidden, memoryStatus stays null, which Refresh checks before
        // writing storage text.
        if(pref.getHideMemoryCheck()) {
            tvMemoryStatus.setVisibility(View.GONE);
        }
        else {
            memoryStatus = new MemoryStatus();
        }

        tab = (LinearLayout) findViewById(R.id.tab);

        txtLeftTab = (TextView) findViewById(R.id.txtLeftTab);
        txtRightTab = (TextView) findViewById(R.id.txtRightTab);

        String currentColor = new LoginPreference(this).getBgColor();
        // An empty saved color keeps the layout's default tab styling; tabColor is then left at 0
        // and is never used.
        if (!currentColor.equals("")) {
            tabColor = Color.parseColor(currentColor);
            setTxtLeftTabDrawable(txtLeftTab, tabColor);
            setTxtRightTabDrawable(txtRightTab, tabColor);
            setTextColor(txtLeftTab);
            setTextColor(txtRightTab);
        }

        // hasExtra is checked first so the length call is reached only when the extra exists. A
        // non-empty goodsId or a true secondTabSelect opens on the right tab; for example, goodsId
        // "" without secondTabSelect keeps the left tab.
        isGoodsIdCheck = intent.hasExtra("goodsId") && intent.getStringExtra("goodsId").length() > 0;
        if(intent.getBooleanExtra("secondTabSelect", false)){
            isGoodsIdCheck = true;
        }

        txtLeftTab.setSelected(!isGoodsIdCheck);
        txtRightTab.setSelected(isGoodsIdCheck);

        // If the stored label equals the fixed Korean default, the string resource is shown
        // instead; any other stored value, including an empty one, is shown as stored.
        txtLeftTab.setText(!TextUtils.isEmpty(settings.tab1_text) && "교육과정".equalsIgnoreCase(settings.tab1_text) ? getString(R.string.title_download_center_tab_left) : settings.tab1_text);
        txtRightTab.setText(!TextUtils.isEmpty(settings.tab2_text) && "마이크로러닝".equalsIgnoreCase(settings.tab2_text) ? getString(R.string.title_download_center_tab_right) : settings.tab2_text);

        backButton.setOnClickListener(this);

        // Only "B" shows both tabs and lets isGoodsIdCheck choose the tab. "N" forces 0 and "Y"
        // forces 1 with the tabs hidden, and any other value hides the tabs and leaves curTabPos
        // at its initial 0.
        if("B".equalsIgnoreCase(settings.only_imagine_yn)) {
            txtLeftTab.setOnClickListener(this);
            txtRightTab.setOnClickListener(this);
            this.curTabPos = isGoodsIdCheck ? 1 : 0;
        }
        else{
            txtLeftTab.setVisibility(View.GONE);
            txtRightTab.setVisibility(View.GONE);

            //  General course
            if("N".equalsIgnoreCase(settings.only_imagine_yn)) {
                this.curTabPos = 0;
            }

            //  Imagine course
            if("Y".equalsIgnoreCase(settings.only_imagine_yn)) {
                this.curTabPos = 1;
            }

            tab.setVisibility(View.GONE);
        }

        //  특정 회사 계정의 경우 마이크로러닝만 보여준다.
        if(settings.company_seq == 6928 || settings.company_seq == 314 || (settings.company_seq >= 19159 && settings.company_seq <= 19167)){
            txtLeftTab.setVisibility(View.GONE);
            txtRightTab.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            this.curTabPos = 1;
        }
    }

    /**
     * Called from every onResume, so rows removed or downloaded in child screens are reflected
     * when the user returns.
     */
    public void Refresh() {

		/* 메모리 현황을 매번 세팅한다. */
        if(memoryStatus != null) {
            long totalSize = memoryStatus.getTotalExternalMemorySize();
            long availableSize = memoryStatus.getAvailableExternalMemorySize();

            tvMemoryStatus.setText(String.format(getString(R.string.download_center_info_storage), memoryStatus.getFileSizeFormat(totalSize), memoryStatus.getFileSizeFormat(availableSize)));
        }

        if (this.curTabPos == 0) {
            populateCourseList();
        }
        else {
            populateSangSangList();
        }
    }

    public Class getNextActivity(String type) {
        if (type.equalsIgnoreCase("sangsang")) {
            return DownloadSangSangContentsActivity.class;
        } else {
            return DownloadCourseIndexActivity.class;
        }
    }

    /**
     * Clears and rebuilds the list. A course appears only if it has at least one completed
     * downloaded chapter, and its row takes clicks only if GetDownStudyIndexDataCount is above
     * zero; a listed row with a count of 0 is shown but ignores taps.
     */
    public final void populateCourseList() {

        courseListLayout.removeAllViews();
        ArrayList<TakeCourseModel> courseList = database.GetDownTakeCourseDataList();
        int courseListSize = courseList.size();
        for (int i = 0; i < courseListSize; i++) {
            CourseLayout cell = new CourseLayout(this);
            TakeCourseModel model = courseList.get(i);

            List<?> chapterList = database.GetDownLoadCompletedStudyIndexDataList(model.take_course_seq);
            if (chapterList.size() > 0) {
                int downStudyCount = database.GetDownStudyIndexDataCount(model.take_course_seq);
                if (downStudyCount > 0) {
                    cell.setOnClickListener(this);
                }
                cell.SetDownTakeCourseInfo(model, downStudyCount);
                courseListLayout.addView(cell);
            }
        }
    }

    public final void populateSangSangList() {
        courseListLayout.removeAllViews();

        ArrayList<TakeSangSangModel> takeSangSangList = database.GetDownTakeSangSangDataList();
        int takeSangSangListSize = takeSangSangList.size();

        for (int i = 0; i < takeSangSangListSize; i++) {
            CourseLayout cell = new CourseLayout(this);
            // The type is set before the row is wired up, so onClick sends this row to the
            // sangsang contents screen with its goodsId.
            cell.type = "sangsang";
            TakeSangSangModel takeSangSangModel = takeSangSangList.get(i);

            List<?> chapterList = database.GetDownloadCompletedStudySangSangDataList(takeSangSangModel.se_goods_id);
            if (chapterList.size() > 0) {
                int downStudyCount = database.GetDownStudySangSangDataCount(takeSangSangModel.se_goods_id);
                if (downStudyCount > 0) {
                    cell.setOnClickListener(this);
                }
                cell.SetDownTakeSangSangInfo(takeSangSangModel, downStudyCount);
                courseListLayout.addView(cell);
            }
        }
    }

    /**
     * Hands DeleteGarbageFile the identifiers of downloads still recorded in the database,
     * together with the download root directory to scan.
     */
    public final void deleteGarbageFiles() {

        String downRootPath = Utilities.getDownloadRootDir(this);
        File downloadDir = new File(downRootPath);

        List<String> downTakeCourseSeqList = database.getDownloadCourseSangsangaList();

        DeleteGarbageFile garbageFileDeleteTask = new DeleteGarbageFile(DownloadCourseActivity.this, downTakeCourseSeqList);
        garbageFileDeleteTask.delete(downloadDir);
    }


    @Override
    public void onClick(View v) {

        // Rows are handled first and return early, so a row's view id never reaches the button and
        // tab comparisons below.
        if (v instanceof CourseLayout) {
            CourseLayout cl = (CourseLayout) v;
            if (cl.type.equalsIgnoreCase("sangsang")) {
                Intent intent = new Intent(DownloadCourseActivity.this, getNextActivity(cl.type));
                // Sangsang rows pass se_goods_id under "goodsId"; course rows pass take_course_seq
                // instead.
                intent.putExtra("goodsId", cl.getDownTakeSangSangModel().se_goods_id);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(DownloadCourseActivity.this, getNextActivity(cl.type));
                intent.putExtra("take_course_seq", cl.getDownTakeCourseModel().take_course_seq);
                startActivity(intent);
            }


            return;
        }

        if (v.getId() == R.id.btnPre) {
            finish();
        }
        else if (v.getId() == R.id.txtLeftTab) {
            txtLeftTab.setSelected(true);
            txtRightTab.setSelected(false);
            this.curTabPos = 0;
            populateCourseList();
        }
        else if(v.getId() == R.id.txtRightTab){
            txtLeftTab.setSelected(false);
            txtRightTab.setSelected(true);
            this.curTabPos = 1;
            populateSangSangList();
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.library_download_course_activity);
        LoginPreference pref = new LoginPreference(getApplicationContext());

        // The saved color is applied only when the package name contains one of the two words and
        // a color is stored. Every other case uses the default title bar coloring.
        if ((getPackageName().contains("Mstandard") || getPackageName().contains("Bestedu")) && !pref.getBgColor().equals("")) {
            Utilities.changeTitlebarColor(this, R.id.download_course_fl, R.id.header_text_color, Color.parseColor(pref.getBgColor()));
        } else {
            Utilities.changeTitlebarColor(this, R.id.download_course_fl, R.id.header_text_color);
        }

        Init();
        // Created in onCreate so that onResume and onPause, which always follow it, can use it.
        networkUtil = new NetworkUtility(this);
        deleteGarbageFiles();

    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onPause() {
        networkUtil.stopMonitoring();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Refresh();
        // The listener is set on every resume, before monitoring starts. A sync runs only on a
        // change into OFFLINE from another status; repeated OFFLINE reports do not trigger it.
        networkUtil.setNetworkChangeEventListener(new NetworkUtility.NetworkChangeEventListener() {
            @Override
            public void onChangeNetworkStatus(Network.STATUS oldStatus, Network.STATUS newStatus) {

                if(newStatus == Network.STATUS.OFFLINE && oldStatus != Network.STATUS.OFFLINE) {
                    Log.d(getTag(),"NetworkChange..progress apply");
                    SyncUtility.get(DownloadCourseActivity.this).syncAll(false, false);
                }

            }
        });
        networkUtil.startMonitoring();
    }


    /**
     * The fill is startColor with an 8 px stroke in centerColor. Corner radii come in (x, y) pairs
     * for top-left, top-right, bottom-right and bottom-left, so only the left corners are rounded,
     * by 22 px.
     */
    public GradientDrawable setLeftGradientColor(int startColor, int centerColor){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(startColor);
        gd.setStroke(8,centerColor);
        float radius = 22;
        gd.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
        return  gd;
    }

    /**
     * Mirrors setLeftGradientColor: only the top-right and bottom-right pairs get the 22 px
     * radius, so the two tabs join as one rounded pill.
     */
    public GradientDrawable setRightGradientColor(int startColor, int centerColor){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(startColor);
        gd.setStroke(8,centerColor);
        float radius = 22;
        gd.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        return  gd;
    }

    /**
     * A ColorStateList uses the first state set that matches, so the selected entry must come
     * before the empty default. Selected text is white on the filled tab, and unselected text is
     * tabColor on white.
     */
    public void setTextColor(TextView textView){
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_selected}, // selected
                new int[] {} // default
        };
        int[] colors = new int[] {
                Color.WHITE,
                tabColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        textView.setTextColor(colorStateList);
    }

    /**
     * A selected tab is filled with color, and an unselected one is white with a color border. The
     * empty state set matches any state, so it must be added last or it would hide the selected
     * state.
     */
    public void setTxtLeftTabDrawable(TextView textView, int color){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, setLeftGradientColor(color, color));
        drawable.addState(new int[]{}, setLeftGradientColor(Color.WHITE, color));
        textView.setBackground(drawable);
    }

    /**
     * Same state order as the left tab, built with the right-rounded shape.
     */
    public void setTxtRightTabDrawable(TextView textView, int color){

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, setRightGradientColor(color, color));
        drawable.addState(new int[]{}, setRightGradientColor(Color.WHITE, color));
        textView.setBackground(drawable);
    }
}
