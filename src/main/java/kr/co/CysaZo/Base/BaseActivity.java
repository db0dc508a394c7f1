/*
 * Provides a shared base for the app's activities: it tracks the last created or resumed activity
 * in a static field, shows a loading dialog, toasts and a horizontal upload progress dialog, and
 * reads typed values out of bundles. The lifecycle callbacks drive a NetworkUtility that is
 * created in onCreate and watched between onResume and onPause. It reports offline and back-online
 * changes to overridable hooks and syncs data when a connection returns. Permission requests go
 * through requestPermissionToGrant, which stores a PermissionCheckListener that
 * onRequestPermissionsResult later calls. It also shows date-bounded one-time notice dialogs,
 * compares version names and lazily opens two SQLite managers.
 */
package kr.co.CysaZo.Base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.library.NetworkUtility;
import fensaza.library.SyncUtility;
import fensaza.log.FensazaLog;
import fensaza.net.Network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Common.Define;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.OfflineActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.CysaZo.UserTabWebviewActivity;

public abstract class BaseActivity extends fensaza.activities.BaseActivity {
    /**
     * Static, so every instance shares it: it is set in onCreate and again in each onResume, and
     * the network listener syncs against whichever activity it holds.
     */
    public static Activity currentActivity;

    /**
     * Indeterminate loading dialog owned by ShowDialog and HideDialog; null means none is showing.
     * It is separate from progressDialog below.
     */
    public ProgressDialog loadingDialog = null;
    public SQLiteManager sqLiteManager = null;
    public fensaza.data.SQLiteManager playerSqLiteManager = null;

    /**
     * True until the first onResume, which clears it before calling onFirstResume;
     * setFirstResume(true) makes the next onResume call onFirstResume again.
     */
    public boolean firstResume = true;
    /**
     * Set in onDestroy; after that, ShowDialog and both ShowToast overloads return at once.
     */
    public boolean destroyed = false;

    /**
     * Horizontal upload progress dialog, created by showProgress and cleared by hideProgress.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Stored by requestPermissionToGrant and called from onRequestPermissionsResult; each new
     * request replaces it.
     */
    public PermissionCheckListener permissionListener;

    /**
     * Created in onCreate, so onPause and onResume rely on onCreate having run first.
     */
    public NetworkUtility networkUtil;

    /**
     * Pairs an IntentFilter with the BroadcastReceiver meant to be registered against it.
     */
    public class ReceiverData {
        public IntentFilter intentFilter;
        public BroadcastReceiver receiver;

        public ReceiverData(IntentFilter intentFilter, BroadcastReceiver receiver) {
            this.intentFilter = intentFilter;
            this.receiver = receiver;
        }

        public IntentFilter getIntentFilter() {
            return intentFilter;
        }

        public BroadcastReceiver getReceiver() {
            return receiver;
        }
    }

    /**
     * Shows at most one loading dialog: while loadingDialog is non-null, further calls do nothing,
     * even with a different message, until HideDialog clears it. An empty szMsg falls back to the
     * message_loading string, and a null context is ignored.
     */
    public void ShowDialog(Context context, String szMsg, boolean boCancelable) {
        if (destroyed) return;

        if (context != null && loadingDialog == null) {
            ContextThemeWrapper newContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
            loadingDialog = new ProgressDialog(newContext);
            loadingDialog.setMessage(("".equals(szMsg)) ? context.getString(R.string.message_loading) : szMsg);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(boCancelable);

            loadingDialog.show();
        }
    }

    /**
     * Does nothing; onCreate passes the launch intent here and onNewIntent passes each later one.
     */
    public final void handleIntent(Intent intent) {

    }

    /**
     * Clears the field after dismissing so the next ShowDialog can build a new dialog; an
     * exception from dismiss is printed and swallowed.
     */
    public void HideDialog() {
        if (loadingDialog == null)
            return;

        try {
            loadingDialog.dismiss();
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getBundleValue overload returns defaultValue when the bundle is null or lacks the key,
     * so an absent key does not read back as zero, false or null.
     */
    public int getBundleValue(Bundle bundle, String szKey, int defaultValue) {
        if (bundle == null) return defaultValue;
        if (!bundle.containsKey(szKey)) return defaultValue;
        return bundle.getInt(szKey);
    }

    public boolean getBundleValue(Bundle bundle, String szKey, boolean defaultValue) {
        if (bundle == null) return defaultValue;
        if (!bundle.containsKey(szKey)) return defaultValue;
        return bundle.getBoolean(szKey);
    }

    public Define getBundleValue(Bundle bundle, String szKey, Define defaultValue) {
        if (bundle == null) return defaultValue;
        if (!bundle.containsKey(szKey)) return defaultValue;

        // Once the key is present, the stored int is mapped through Define.getFindValue and
        // defaultValue is no longer used.
        int szValue = bundle.getInt(szKey, 0);
        return Define.getFindValue(szValue);
    }

    public String getBundleValue(Bundle bundle, String szKey, String defaultValue) {
        if (bundle == null) return defaultValue;
        if (!bundle.containsKey(szKey)) return defaultValue;
        return bundle.getString(szKey);
    }


    /**
     * The toast is long, and gravity and offsets go straight to Toast.setGravity.
     */
    public void ShowToast(String szMsg, int gravity, int xOffset, int yOffset) {
        if (destroyed) return;

        Toast toast = Toast.makeText(this, szMsg, Toast.LENGTH_LONG);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public void ShowToast(String szMsg) {
        if (destroyed) return;
        Toast.makeText(this, szMsg, Toast.LENGTH_LONG).show();
    }

    public boolean getIsFirstResume() {
        return firstResume;
    }

    public void setFirstResume(boolean firstResume) {
        this.firstResume = firstResume;
    }

    public Company getCompany() {
        return AppMain.CompanyInfo;
    }

    /**
     * Looks szName up as an "id" resource in this app's package through the given activity's
     * resources; Resources.getIdentifier returns 0 when no such id exists.
     */
    public int getResourceId(Activity activity, String szName) {
        return activity.getResources().getIdentifier(szName, "id", this.getPackageName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // currentActivity and networkUtil are set here so that every later lifecycle callback can
        // use them.
        currentActivity = this;
        networkUtil = new NetworkUtility(this);
    }

    @Override
    public void onDestroy() {
        // destroyed is set before the dialog is hidden, so no ShowDialog or ShowToast call can act
        // during or after teardown.
        destroyed = true;
        HideDialog();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    public void onPause() {
        // Monitoring stops while the activity is paused; onResume installs a fresh listener and
        // starts it again.
        networkUtil.stopMonitoring();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the hook runs, so onFirstResume runs once per instance unless
        // setFirstResume(true) is called.
        if (firstResume) {
            firstResume = false;
            onFirstResume();
        }

        currentActivity = this;
        // Going OFFLINE calls onChangeNetworkOffline. Leaving OFFLINE for any other status first
        // starts SyncUtility.syncAll(false, false) for currentActivity and then calls
        // onChangeNetworkOnline. A change between two non-offline statuses is ignored.
        networkUtil.setNetworkChangeEventListener(new NetworkUtility.NetworkChangeEventListener() {
            @Override
            public void onChangeNetworkStatus(Network.STATUS newStatus, Network.STATUS oldStatus) {
                Log.d("TEST", "network change : "+ newStatus);
                if (newStatus == Network.STATUS.OFFLINE) {
                    onChangeNetworkOffline();
                } else if (oldStatus == Network.STATUS.OFFLINE) {
                    SyncUtility.get(currentActivity).syncAll(false, false);
                    onChangeNetworkOnline();
                }
            }
        });
        networkUtil.startMonitoring();
    }

    /**
     * Called from onResume the first time this instance resumes; TabActivity also calls it when
     * the already selected tab is clicked again.
     */
    public abstract void onFirstResume();

    /**
     * When the current activity is an OfflineActivity, it is finished and this activity becomes
     * currentActivity again; otherwise nothing happens.
     */
    public void onChangeNetworkOnline() {
        if (currentActivity.getClass() == OfflineActivity.class) {
            currentActivity.finish();
            currentActivity = this;


        }
    }

    /**
     * Empty hook that a subclass overrides to react when the network goes offline.
     */
    public void onChangeNetworkOffline() {

    }

    //---------------------------------------
    // Handle Permission
    //---------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("TEST", "onRequestPermissionsResult - BaseActivity");

        // An empty result array starts as false, and any single denial also makes it false.
        // Example: results GRANTED, DENIED give false.
        boolean granted = grantResults.length > 0;
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                granted = false;
            }
        }

        // Only request code 20000, the one requestPermissionToGrant uses, can reach
        // onPermissionGranted. Any other code goes to onPermissionDenied, even when every
        // permission was granted.
        if (requestCode == 20000 && granted) {
            if (permissionListener != null) permissionListener.onPermissionGranted();
        } else {
            if (permissionListener != null) permissionListener.onPermissionDenied();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean checkPermissions(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted = PermissionChecker.checkCallingOrSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                break;
            }
        }

        return granted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean shouldShowPermissionRationale(String[] permissions) {
        for (String item : permissions) {
            if (shouldShowRequestPermissionRationale(item)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestPermissionsIfNeeded(int requestCode, String... permissions) {
        List<String> permissionList = new ArrayList<String>();
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(item);
            } else {
                Log.i("elearning", "Already granted : " + item);
            }
        }

        String[] requestList = new String[permissionList.size()];
        if (requestList.length != 0) {
            requestList = permissionList.toArray(requestList);
            try {
                ActivityCompat.requestPermissions(this, requestList, requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ShowToast(getString(R.string.toast_reboot_please));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Below Lollipop, permissions count as granted without any check.
     */
    public boolean isPermissionGrantedAlready(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return checkPermissions(permissions);
        }
        return true;
    }

    /**
     * The listener is stored before the request is made so it is in place when the result callback
     * arrives.
     */
    public void requestPermissionToGrant(String[] permissions, PermissionCheckListener checkListener) {
        this.permissionListener = checkListener;

        // the result arrives in onRequestPermissionsResult with this request code
        requestPermissionsIfNeeded(20000, permissions);
    }

    /**
     * Shows a notice once per key: the dialog appears only while the value under key in the
     * package-named SharedPreferences is "N" (an absent key counts as "N") and the date window
     * allows it. The positive button writes "Y" so it never shows again for that key; the negative
     * button only dismisses. A date that fails to parse is printed and no dialog appears.
     */
    public void showEventDialog(Context context, String message, final String key, String startDate, String endDate) {
        try {
            Date start = parseDate(startDate, "yyyyMMdd");
            Date end = parseDate(endDate, "yyyyMMdd");
            Date now = new Date();
            // Both dates parse to midnight at the start of their day. The flag is true when now is
            // at or after start and, unless now equals start exactly, before the start of the end
            // day.
            boolean showEventDialog = ((now.equals(start) || now.after(start)) && (now.equals(start) || now.before(end)));

            final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String pref = prefs.getString(key, "N");

            if (pref.equals("N")) {
                if (showEventDialog) {
                    final AlertDialog.Builder wrappedBuilder = new AlertDialog.Builder(
                            new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
                    wrappedBuilder.setTitle("이벤트").setMessage(message).setNegativeButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("다시보지 않기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(key, "Y");
                            editor.commit();
                        }
                    }).show();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same once-per-key and date-window rules as showEventDialog. Here the negative button also
     * opens UserTabWebviewActivity with a fixed LOAD_URL extra, and the positive button also
     * records today through ConfigPreference.setPopupDismissDateCheck.
     */
    public void showLinkDialog(final Context context, String message, final String key, String startDate, String endDate) {
        try {
            Date start = parseDate(startDate, "yyyyMMdd");
            Date end = parseDate(endDate, "yyyyMMdd");
            Date now = new Date();
            boolean showEventDialog = (now.equals(start) || now.after(start)) && (now.equals(start) || now.before(end));

            final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String pref = prefs.getString(key, "N");

            if (pref.equals("N")) {
                if (showEventDialog) {
                    // Below Android N the Holo light dialog theme is used; from N on, the Material
                    // light alert theme.
                    final AlertDialog.Builder wrappedBuilder = (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) ?
                            new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)) :
                            new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert));

                    wrappedBuilder.setTitle("공통 직무지식 이해하기 과정").setMessage(message).setNegativeButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(getActivity(), UserTabWebviewActivity.class);
                            intent.putExtra("LOAD_URL", "http://learning.example/classroom/online#ing");
                            getActivity().startActivity(intent);
                        }
                    }).setPositiveButton("다시보지 않기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(key, "Y");
                            editor.commit();

                            // Today is formatted with the same yyyyMMdd pattern used to parse the
                            // start and end dates.
                            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                            ConfigPreference configPreference = new ConfigPreference(context);
                            configPreference.setPopupDismissDateCheck(today);
                        }
                    }).show();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call with the default locale and time zone; a string
     * that does not match throws ParseException to the caller.
     */
    public final Date parseDate(String dateStr, String formatStr) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.parse(dateStr);
    }

    /**
     * Returns this package's versionName, or an empty string if the lookup fails.
     */
    public String getPackageVersion() {
        PackageInfo pInfo;
        String version = "";

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns true only when the installed version is lower than appVersionInfo. It compares up to
     * three dot-separated numbers and takes a missing third part as 0. Example: installed "1.2.3"
     * against "1.3" gives 1 = 1, then 2 < 3, so true; equal versions give false. A string with
     * fewer than two parts returns false, and a non-numeric part throws NumberFormatException.
     */
    public boolean CheckUpdateVersion(String appVersionInfo) {
        String installedVersion = getPackageVersion();

        String[] szArrayInstallVersion = installedVersion.split("[.]");
        String[] szArrayVersion = appVersionInfo.split("[.]");

        FensazaLog.get(getBaseContext()).d("AppVersionInfo", getPackageVersion() + ", " + appVersionInfo);

        int[] dwArrayVersionValue = {0, 0, 0};
        int[] dwArrayInstallVersionValue = {0, 0, 0};

        if (szArrayVersion.length > 1 && szArrayInstallVersion.length > 1) {
            dwArrayVersionValue[0] = Integer.parseInt(szArrayVersion[0]);
            dwArrayVersionValue[1] = Integer.parseInt(szArrayVersion[1]);
            if (szArrayVersion.length > 2) dwArrayVersionValue[2] = Integer.parseInt(szArrayVersion[2]);
        } else return false;

        if (szArrayInstallVersion.length > 1) {
            dwArrayInstallVersionValue[0] = Integer.parseInt(szArrayInstallVersion[0]);
            dwArrayInstallVersionValue[1] = Integer.parseInt(szArrayInstallVersion[1]);
            if (szArrayInstallVersion.length > 2) dwArrayInstallVersionValue[2] = Integer.parseInt(szArrayInstallVersion[2]);
        } else return false;

        if (dwArrayInstallVersionValue[0] < dwArrayVersionValue[0]) return true;
        if (dwArrayInstallVersionValue[0] > dwArrayVersionValue[0]) return false;
        if (dwArrayInstallVersionValue[1] < dwArrayVersionValue[1]) return true;
        if (dwArrayInstallVersionValue[1] > dwArrayVersionValue[1]) return false;
        if (dwArrayInstallVersionValue[2] < dwArrayVersionValue[2]) return true;

        return false;
    }

    /**
     * Created on first use and then reused for the life of this instance; getPlayerSQLiteManager
     * does the same for the player database.
     */
    public SQLiteManager getSQLiteManager() {
        if (sqLiteManager == null) {
            sqLiteManager = new SQLiteManager(this);
        }

        return sqLiteManager;
    }

    public fensaza.data.SQLiteManager getPlayerSQLiteManager() {
        if (playerSqLiteManager == null) {
            playerSqLiteManager = new fensaza.data.SQLiteManager(this);
        }

        return playerSqLiteManager;
    }

    /**
     * Posts to the UI thread so a background upload can call it; if progressDialog already exists,
     * the call does nothing. The dialog ignores back presses and outside touches, so only
     * hideProgress removes it.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

                    progressDialog = new ProgressDialog(newContext);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.tour_popup_upload_title);
                    progressDialog.setMessage(getActivity().getString(R.string.tour_popup_upload_send));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Clears the field even if dismiss throws, so the next showProgress builds a new dialog.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread, unlike showProgress and hideProgress, and does nothing unless
     * the dialog is showing. The value is measured against the dialog's maximum, which stays at
     * ProgressDialog's default of 100.
     */
    public void inProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Returns the activity field, which is set to this at construction, so the anonymous listeners
     * and runnables above can reach the activity.
     */
    private Activity getActivity() {
        return this.activity;
    }

    public Activity activity = this;
}
