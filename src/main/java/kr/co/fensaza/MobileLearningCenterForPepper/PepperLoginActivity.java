/*
 * Login screen that turns on crash reporting once it is created. Before the normal login runs, it
 * tags crash reports with the user-info JSON passed in by the page's login call.
 */
package kr.co.fensaza.MobileLearningCenterForPepper;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kr.co.CysaZo.LoginActivity;

public class PepperLoginActivity extends LoginActivity {

    @Override
    @JavascriptInterface
    public void DoLoginAction(String jsonUserInfo, String guestLevel) {
        FirebaseCrashlytics.getInstance().setUserId(jsonUserInfo);
        super.DoLoginAction(jsonUserInfo, guestLevel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
