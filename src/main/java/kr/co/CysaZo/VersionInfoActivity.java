/*
 * Shows the installed version and the latest version reported by the server, and drives the app
 * update. onResume queries the version endpoint, and updateCallback fills in the latest version
 * and the downloadUrl field, then may reveal the update button. Tapping the button runs
 * updatedAPK, which either opens a link for viewing or checks storage permission first. After that
 * check, it picks a path by network type, downloads the APK into the public Downloads folder and
 * launches the installer. The downloadUrl field is written by the callback and read by the click
 * handler.
 */
package kr.co.CysaZo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import fensaza.library.ApiInfo;
import fensaza.library.Utilities;
import fensaza.net.Network;

import java.io.File;
import java.util.List;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.network.StringResponse;

/**
 * Serves as its own click listener, and the two clickable views are told apart by the Integer tags
 * set in onCreate: 1 for update, 2 for back.
 */
public class VersionInfoActivity extends TabActivity implements ITabControlEventListener, View.OnClickListener {

    public LinearLayout backLayout;
    public TextView currentVersionText;
    public TextView latestVersionText;
    public TextView updateButton;
    /**
     * Holds the DownloadUrl of the last JSON version response and keeps its old value when a
     * response is not JSON. It may be empty, in which case onClick falls back to the store page.
     */
    public String downloadUrl;

    /**
     * Runs when the version request finishes and hides the progress dialog first on every path. A
     * missing, empty or non-JSON result shows as 0.0.0; for example, an empty Version string
     * becomes 0.0.0 before CheckUpdateVersion sees it. The button is only ever made visible here,
     * never hidden.
     */
    public Callback updateCallback = new Callback() {
        @Override
        public void onResponse(Call call, int statusCode, Response response) {
            HideDialog();
            String version = "0.0.0";

            if (response != null && response instanceof JsonResponse) {
                JsonResponse jsonResponse = (JsonResponse) response;
                version = jsonResponse.getString("Version");
                downloadUrl = jsonResponse.getString("DownloadUrl");

                if (TextUtils.isEmpty(version)) {
                    version = "0.0.0";
                }
            }

            latestVersionText.setText(version);

            if (CheckUpdateVersion(version)) {
                updateButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every view registered with this listener must carry an Integer tag, because the tag is
        // cast directly.
        int viewNo = (Integer) v.getTag();
        switch (viewNo) {
            case 1:
                String url = downloadUrl;
                if (TextUtils.isEmpty(downloadUrl)) {
                    // With no server link, the store page of this package is used, and updatedAPK
                    // then opens it with a view intent instead of downloading.
                    url = "market://details?id=" + getPackageName();
                }
                updatedAPK(url);
                break;
            case 2:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.versioninfo_activity);

        LoginPreference prefs = new LoginPreference(VersionInfoActivity.this);

        // A stored background colour applies only to the two package-name variants checked here.
        // The string must be one that Color.parseColor accepts, or it throws. Every other case
        // uses the default title bar colours.
        if ((getPackageName().contains("Mstandard") || getPackageName().contains("Bestedu")) && !prefs.getBgColor().equals("")){
            Utilities.changeTitlebarColor(VersionInfoActivity.this,
                    R.id.version_info_fl, R.id.header_text_color , Color.parseColor(prefs.getBgColor()));
        }else{
            Utilities.changeTitlebarColor(VersionInfoActivity.this,
                    R.id.version_info_fl, R.id.header_text_color);
        }

        // Back button area
        backLayout = (LinearLayout) findViewById(R.id.more_ll_versioninfo_back);

        currentVersionText = (TextView) findViewById(R.id.more_tv_current_version);
        latestVersionText = (TextView) findViewById(R.id.more_tv_last_version);

        // Update button
        updateButton = (TextView) findViewById(R.id.more_tv_version_update);

        // Click functionality settings for this object
        backLayout.setOnClickListener(this);
        backLayout.setTag(2);

        // Click functionality settings for this object
        updateButton.setOnClickListener(this);
        updateButton.setTag(1);
		
		/*
		 * 탭 생성
		 */
        String showTab = getIntent().getStringExtra("SHOW_TAB");

        // SHOW_TAB must be exactly Y to build the tab strip and select the version tab. A missing
        // extra is null, fails the equals check and only hides the top tab line.
        if ("Y".equals(showTab)) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.more_ll_tab);
            View topTabLine = findViewById(R.id.more_tab_topbar);

            CreateTabControl(ll, topTabLine);
            setSelectTab(Company.eTAB_VERSION);
        } else {
            View topTabLine = findViewById(R.id.more_tab_topbar);
            topTabLine.setVisibility(View.GONE);
        }

        currentVersionText.setText(getPackageVersion());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the previous latest version so no stale value shows while a new request runs or
        // when the device is offline.
        latestVersionText.setText("");

        Network networkCheck = new Network(this);
        // When offline, only a toast appears: no request is sent, so the progress dialog never
        // opens and updateCallback never runs.
        if (networkCheck.getNetworkType() == Network.STATUS.OFFLINE) {
            ShowToast(getString(R.string.app_msg_none_network));
            return;
        }

        ShowDialog(VersionInfoActivity.this, "", true);

        // The endpoint format receives the package name with the fixed prefix string removed; for
        // a package named that prefix plus Abc, the argument is Abc.
        String url = String.format(getCompany().getUrl(this, Company.eURL_APP_VERSION),
                getCompany().getPackageName(this).replace("kr.co.fensaza.MobileLearningCenterFor", ""));
        // The request is asynchronous, and the result arrives in updateCallback, which also hides
        // the dialog opened above.
        new Call(url).call(updateCallback);
    }

    @Override
    public void onFirstResume() {
    }

    public final void updatedAPK(final String downloadUrl) {

        if (!TextUtils.isEmpty(downloadUrl) && !downloadUrl.contains("market://")) {

            // 권한 확인
            String[] permissionNeeded = Utilities.getDownloadPermission();

            // If permission is already granted, the download starts at once. Otherwise a dialog
            // asks first, and the same link travels through PermissionRequestClickListener so the
            // download resumes after a grant.
            if (isPermissionGrantedAlready(permissionNeeded)) {
                downloadByNetworkType(downloadUrl);
            } else {
                requestStoragePermission(permissionNeeded, downloadUrl);
            }

        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            finish();
        }
    }

    /**
     * 다운로드 처리
     */
    public final void downloadByNetworkType(String downloadUrl) {

        // Mobile data asks before downloading, and Wi-Fi downloads at once. Any other status, such
        // as offline, only shows a no-network notice whose OK button just closes it.
        Network networkCheck = new Network(getBaseContext());

        switch (networkCheck.getNetworkType()) {

            case MOBILE:
                confirmWifiDownload(downloadUrl);
                break;

            case WIFI:
                downloadApkFile(downloadUrl);
                break;

            default:
                new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                        .setTitle(R.string.dialog_download_title).setMessage(getString(R.string.app_msg_none_network))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
        }
    }

    public final void installApk(File apkFile) {
        Log.d("UPDATE CHECK","UPDATE install apk");
        new ApiInfo("try update install apk");
        LoginPreference prefs = new LoginPreference(getBaseContext());
        prefs.getAppUpdate();
        prefs.setAppUpdate();
        Intent intent;
        // From API 24, a file URI passed to another app throws FileUriExposedException, so a
        // FileProvider content URI is used with a read grant. Its authority must match a provider
        // declared as the package name plus .fileprovider. Older versions view the file URI with
        // the APK MIME type.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri downloadUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".fileprovider", apkFile);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(downloadUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri downloadUri = Uri.fromFile(apkFile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(downloadUri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * 다운로드 진행 다이얼로그
     */
    public final ProgressDialog createDownloadDialog() {
        // The dialog is horizontal, starts at zero and is not cancelable, so the user cannot
        // dismiss it with Back or an outside touch during the download.
        ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

        progressDialog.setProgress(0);
        progressDialog.setMessage(this.getString(R.string.dialog_download_apk));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * 권한 요청 다이얼로그
     */
    public final void requestStoragePermission(String[] permissionNeeded, String downloadUrl) {

        String messageForm = this.getString(R.string.dialog_permission_storage_apk);
        String message = String.format(messageForm, this.getString(R.string.app_name));

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

        // Only a positive button is offered, and this listener carries the permissions and the
        // link so the download can continue after the request.
        PermissionRequestClickListener requestClickListener = new PermissionRequestClickListener(this, permissionNeeded, downloadUrl);

        new AlertDialog.Builder(contextThemeWrapper)
                .setTitle(R.string.dialog_permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_permission_ok_button, requestClickListener)
                .show();
    }

    /**
     * Wifi on/off 체크 다이얼로그
     */
    public final void confirmWifiDownload(final String downloadUrl) {
        // Shown on mobile data: Yes downloads anyway, while Cancel closes the whole activity, not
        // just the dialog.
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle(R.string.dialog_download_title).setMessage(getString(R.string.app_msg_warn_wifi))
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApkFile(downloadUrl);
                    }

                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    public final void downloadApkFile(String downloadUrl) {

        // Uses a fixed file name in the public Downloads folder, and any earlier copy is deleted
        // first so the installer only sees this download.
        final String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/mlc.apk";

        File downloadedFile = new File(filePath);
        if (downloadedFile.exists()) {
            downloadedFile.delete();
        }

        // Queues exactly one FileInfo (target path and link), so only the first response matters.
        // The dialog from createDownloadDialog is handed to FileAction for the duration of the
        // download.
        new FileAction(FileAction.ACTION_DOWNLOAD).addFileList(new FileInfo(filePath, downloadUrl)).setProgressDialog(createDownloadDialog()).execute(new ListCallback() {
            @Override
            public void onResponse(FileAction action, List<Response> responses) {

                if (responses.isEmpty()) {
                    return;
                }

                Response downloadResponse = responses.get(0);

                if (downloadResponse != null && downloadResponse instanceof StringResponse) {
                    // Only a StringResponse that reads SUCCESS leads to installation. Any other
                    // text is shown as a toast, a null first response shows the generic failure
                    // message, and an empty list does nothing.
                    if ("SUCCESS".equals(downloadResponse.toString())) {
                        installApk(new File(filePath));
                    } else {
                        Toast.makeText(VersionInfoActivity.this.getBaseContext(), downloadResponse.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (downloadResponse == null) {
                    Toast.makeText(VersionInfoActivity.this.getBaseContext(), R.string.toast_download_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VersionInfoActivity.this.getBaseContext(), downloadResponse.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
