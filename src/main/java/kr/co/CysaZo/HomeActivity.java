/*
 * Runs the home screen of a tabbed web view app. On creation it registers itself as the web view
 * event listener, clears the cache, starts a sync, applies per-company policies and keeps the
 * launch intent in currentIntent. Incoming intents are routed by CheckNextUrl to a no-back screen,
 * the base tab logic or a child tab. The first resume sets needClearHistory so that the next
 * finished page wipes the back stack. The app exits through the login activity with a KILL_APP
 * extra, either after a double back press or when onResume finds that extra on the current intent.
 */
package kr.co.CysaZo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.library.SyncUtility;
import fensaza.player.PipPlayerService;
import fensaza.player.floating.FloatingUtility;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.IWebViewEventListener;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class HomeActivity extends TabWebviewActivity implements IWebViewEventListener {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Zero means there was
     * none yet, so the first press is always far outside the three second window.
     */
    public long lastBackPressTime = 0L;
    /**
     * Raised on the first resume and consumed by the next OnPageFinished, so history is cleared
     * only once.
     */
    public boolean needClearHistory;
    /**
     * Intent read by onResume. It is set in onCreate and replaced in onNewIntent, so extras
     * delivered later are still seen.
     */
    public Intent currentIntent;


    /**
     * Routes an intent by its extras. A missing tab index defaults to 0, and missing URLs default
     * to empty strings.
     */
    @Override
    public void CheckNextUrl(Intent intent)
    {
        Bundle extras = intent.getExtras();

        int iTabIndex = getBundleValue(extras, "TAB_INDEX", 0);
        String sNextUrl = getBundleValue(extras, "NEXT_URL", "");
        String sDetailUrl = getBundleValue(extras, "INDEX_DETAIL", "");
        String sNoBackUrl = getBundleValue(extras, "NOBACK_URL","");

        // A NOBACK_URL opens in NoBackActivity without a header. The tab routing below still runs
        // afterwards.
        if (!TextUtils.isEmpty(sNoBackUrl)) {
            Intent noBackIntent = new Intent(this, NoBackActivity.class);
            noBackIntent.putExtra("LOAD_URL", sNoBackUrl);
            noBackIntent.putExtra("SHOW_HEADER", "N");

            startActivity(noBackIntent);
        }

        if(iTabIndex==0) {
            super.CheckNextUrl(intent);
        } else {
            // For a nonzero tab, a child id of -1 means there is no child mapping, so the base
            // handling is used. Otherwise the company switches to that child tab with the next and
            // detail URLs.
            int iChildTab = m_TabControl.GetChildTabId(iTabIndex);
            if(iChildTab == -1) super.CheckNextUrl(intent);
            else {
                getCompany().onChangeTab(this, iChildTab, 0, sNextUrl, sDetailUrl);
            }
        }
    }

    @Override
    public void CreateTabControl(LinearLayout tabContainer, View tabControlView)
    {
        // Tabs must be built by the base class before the home tab can be selected.
        super.CreateTabControl(tabContainer,tabControlView);

        setSelectTab(Company.eTAB_HOME);
    }

    /**
     * Reads the company sequence from the login preferences. One company gets an event dialog
     * keyed by its user id plus a suffix within a fixed date range. Another is asked for camera
     * permission, and every other company has study analytics turned off.
     */
    public final void applyCompanyPolicies() {
        int companySeq = new LoginPreference(this).getCompanySeq();

        if (companySeq == 297) {
            String eventStartDate = "20180813";
            String eventEndDate = "20180821";
            String eventId = new LoginPreference(this).getUserId() + "_1";
            String message = "시원한 여름나기 이벤트가 진행 중입니다.\n스마트아카데미 PC(웹)에서 확인 하세요!";

            super.showEventDialog(this, message, eventId, eventStartDate, eventEndDate);
        }

        if (companySeq == 2162) {
            requestCameraPermission();
        }
        else{
            PlayerPreference preference = new PlayerPreference(getBaseContext());
            preference.setUseStudyAnalytics(false);
        }
    }

    /**
     * Requests the permission only when it is not already granted, and both branches make the same
     * request with code 867, which onRequestPermissionsResult checks. When the permission is
     * already granted, the analytics flag is left unchanged.
     */
    public final void requestCameraPermission() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 867);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 867);
            }
        }
    }

    @Override
    public void OnPageFinished(WebView view, String url)
    {
        // Only the first page to finish after the first resume clears history. The flag is reset
        // first so that later loads keep their back stack.
        if (!needClearHistory) return;
        needClearHistory = false;

        view.clearHistory();
    }

    @Override
    public void OnPageStarted(WebView view, String url, Bitmap favicon)
    {
    }

    @Override
    public boolean OnShouldOverrideUrlLoading(WebView view, String url)
    {
        return false;
    }

    @Override
    public void OnReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set WebViewEventListener
        setWebViewEventListener(this);

        //clear web cache
        m_WebView.clearCache( true );

        // App를 실행하면 동기화 시킨다.
        SyncUtility.get(this).syncAll(false, false);

        applyCompanyPolicies();

        // Must be set here because onResume dereferences it right after creation.
        currentIntent = getIntent();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onFirstResume()
    {
        // The flag is raised before the base class handles the first resume, so a page it loads
        // clears history when it finishes.
        needClearHistory = true;
        super.onFirstResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // Back navigates inside the web view while it has history. Otherwise it arms or
                // triggers the double-press exit.
                if ((m_WebView != null) && m_WebView.canGoBack())
                {
                    m_WebView.goBack();
                    return true;
                }
                else
                {
                    long currentTime = System.currentTimeMillis();
                    // Example: presses at 10000 ms and 12500 ms give a gap of 2500, which exits. A
                    // later press at 14000 ms after a toast at 10000 gives 4000, so it only shows
                    // the toast again and restarts the window.
                    long gapTime = currentTime - lastBackPressTime;

                    // 두번 클릭을 3초 내로 클릭하면 종료 시킨다.
                    if (gapTime <= 3000)
                    {
                        // 백그라운드 서비스 종료.
                        stopService(new Intent(this, FloatingViewService.class));
                        // The floating view and picture-in-picture services are stopped and the
                        // floating receiver is unregistered before leaving.
                        stopService(new Intent(this, PipPlayerService.class));
                        FloatingUtility.unregisterReceiver(this);

                        // Goes to the company's login activity with CLEAR_TOP and KILL_APP set,
                        // then finishes this screen.
                        Intent intent = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("KILL_APP", true);
                        startActivity(intent);
                        finish();

                        return true;
                    }
                    else
                    {
                        ShowToast(getString(R.string.app_msg_exit));
                        lastBackPressTime = currentTime;
                    }
                }
                // Back is always consumed here, so the system default never runs for it.
                return true;
            }
        }
        // Other keys are reported as not handled.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only stores the intent. Its extras take effect at the following onResume.
        currentIntent = intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults); // UrlAction 권한 요청(20000) 결과 전달
        // Handles only the camera request made by requestCameraPermission. An empty result, as
        // when the request is cancelled, counts as denied and turns analytics off.
        if (requestCode == 867) {
            PlayerPreference preference = new PlayerPreference(this.getBaseContext());
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(fensaza.library.hunetplayer.R.string.permission_camera_granted_msg), Toast.LENGTH_SHORT).show();
                preference.setUseStudyAnalytics(true);
            } else {
                Toast.makeText(this, getString(fensaza.library.hunetplayer.R.string.permission_setting_msg), Toast.LENGTH_SHORT).show();
                preference.setUseStudyAnalytics(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the stored intent rather than getIntent, so a KILL_APP or HOME_RELOAD extra
        // delivered through onNewIntent is honoured.
        Bundle extras = currentIntent.getExtras();
        boolean bKilled = getBundleValue(extras, "KILL_APP", false);
        boolean bReload = getBundleValue(extras, "HOME_RELOAD", false);

        // KILL_APP takes precedence over HOME_RELOAD. This path stops only the floating view
        // service before going to login.
        if (bKilled) {
            stopService(new Intent(this, FloatingViewService.class));
            FloatingUtility.unregisterReceiver(this);

            Intent intent = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KILL_APP", true);
            startActivity(intent);

            finish();
        }
        else if(bReload) {
            m_WebView.reload();
        }
    }
}
