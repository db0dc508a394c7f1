/*
 * Login screen variant that tags Crashlytics reports with the user's id before handing the login
 * to the base activity, and turns crash collection on at creation.
 */
package kr.co.fensaza.MobileLearningCenterForPepper;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import kr.co.CysaZo.LoginActivity;

public class PepperLoginActivity extends LoginActivity {

    @Override
    @JavascriptInterface
    public void DoLoginAction(String jsonUserInfo, String guestLevel) {
        // Falls back to the raw string when it is not parseable JSON.
        String userId = jsonUserInfo;
        try {
            userId = optAny(new JSONObject(jsonUserInfo), "userId", "UserId", "id", "uid");
        } catch (Exception e) {
            // JSON 이 아니면 아이디 그대로
        }
        // Set before the base login runs, so a crash during it already carries the id.
        FirebaseCrashlytics.getInstance().setUserId(userId);
        super.DoLoginAction(jsonUserInfo, guestLevel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
