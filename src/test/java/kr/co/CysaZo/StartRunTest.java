package kr.co.CysaZo;

import static kr.co.CysaZo.StartPathSupport.PASSWORD;
import static kr.co.CysaZo.StartPathSupport.USER;
import static kr.co.CysaZo.StartPathSupport.nextStarted;
import static kr.co.CysaZo.StartPathSupport.open;
import static kr.co.CysaZo.StartPathSupport.staging;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start command (mvn -B test -Dtest=StartRunTest): walks the start path from the launcher intent with
 * the stand-in server up and prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunTest {

    @Test
    public void walkTheStartPath() {
        staging();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), IntroActivity.class);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        print(intro);

        WebView notice = intro.findViewById(R.id.webViewPopup);
        System.out.println("  -> user taps 확인 (close://) on the permission notice");
        shadowOf(notice).getWebViewClient().shouldOverrideUrlLoading(notice, "close://");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity login = open(shadowOf(intro).getNextStartedActivity());
        print(login);
        System.out.println("  -> the login page calls ScriptBridge.DoLoginAction for " + USER);
        ((LoginActivity) login).DoLoginAction("{\"userId\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}", "0");

        HomeActivity home = open(nextStarted(login));
        print(home);

        LinearLayout tabs = home.findViewById(R.id.main_tabMenu);
        for (int i = 1; i < tabs.getChildCount(); i++) {
            System.out.println("  -> user taps tab " + tabs.getChildAt(i).getTag());
            tabs.getChildAt(i).performClick();
            print(open(shadowOf(home).getNextStartedActivity()));
        }
    }

    private static void print(Activity a) {
        System.out.println("SCREEN " + a.getClass().getName());
        List<String> texts = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        walk(a.getWindow().getDecorView(), texts, pages);
        if (!texts.isEmpty()) System.out.println("  texts: " + String.join(" | ", texts));
        for (String p : pages) System.out.println("  web: " + p);
    }

    private static void walk(View v, List<String> texts, List<String> pages) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) {
            ShadowWebView w = shadowOf((WebView) v);
            if (w.getLastLoadedUrl() != null) pages.add(w.getLastLoadedUrl());
            else if (w.getLastLoadDataWithBaseURL() != null) {
                String html = w.getLastLoadDataWithBaseURL().data;
                pages.add("(html at " + w.getLastLoadDataWithBaseURL().baseUrl + ") "
                        + html.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            }
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), texts, pages);
        }
    }
}
