package kr.co.CysaZo;

import static kr.co.CysaZo.StartPathSupport.PASSWORD;
import static kr.co.CysaZo.StartPathSupport.USER;
import static kr.co.CysaZo.StartPathSupport.nextStarted;
import static kr.co.CysaZo.StartPathSupport.open;
import static kr.co.CysaZo.StartPathSupport.staging;
import static kr.co.CysaZo.StartPathSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.ConfigPreference;

import java.time.Duration;

import kr.co.CysaZo.Common.AppMain;
import kr.co.fensaza.MobileLearningCenterForPepper.PepperLoginActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = staging();
    }

    private static Intent launcher(Context ctx) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, IntroActivity.class);
    }

    private static String userInfo(String id, String pw) throws Exception {
        return new JSONObject().put("userId", id).put("password", pw).toString();
    }

    @Test
    public void applicationInstallsTheExceptionReporter() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof fensaza.library.ExceptionReporter);
    }

    @Test
    public void permissionNoticeShowsOnFirstRunOnlyThenLoginOpens() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher(ctx)).setup().get();
        WebView popup = intro.findViewById(R.id.webViewPopup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(shadowOf(popup).getLastLoadDataWithBaseURL().data.contains(AppMain.CompanyInfo.getAppName()));

        // the notice's close:// link
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "close://");
        assertTrue(new ConfigPreference(ctx).getPermissionNotice());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PepperLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // second run: no notice, straight to login after the delay
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class, launcher(ctx)).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.webViewPopup).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PepperLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginReachesHomeWithTheUsersHomeUrl() throws Exception {
        PepperLoginActivity login = Robolectric.buildActivity(PepperLoginActivity.class).setup().get();
        // the HTML login page calls ScriptBridge.DoLoginAction(userInfo, guestLevel)
        login.DoLoginAction(userInfo(USER, PASSWORD), "0");
        Intent home = nextStarted(login);

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(USER, new LoginPreference(ctx).getUserId());
        // the crash reports name the user by id only
        assertEquals(USER, ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "userId"));
        assertEquals("https://portal.academy.example", AppMain.CompanyInfo.defaultHost);
        assertTrue(login.isFinishing());

        HomeActivity homeActivity = open(home);
        assertEquals("https://portal.academy.example/App/ApiRoute?type=45&uid=pepper01&pw=pepper%21234",
                shadowOf(homeActivity.m_WebView).getLastLoadedUrl());
    }

    @Test
    public void ssoClassroomLinkLogsInAndOpensTheClassroomAtItsPage() throws Exception {
        String page = "https://portal.academy.example/Classroom/Detail?processCd=C1";
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mlcpeppergate://sso/classroom?company_seq=23423&user_id="
                + USER + "&process_cd=C1&process_year=2024&process_term=1&navigateurl=" + android.net.Uri.encode(page)));
        SSOGateActivity gate = Robolectric.buildActivity(SSOGateActivity.class, link).setup().get();
        PepperLoginActivity login = open(nextStarted(gate));
        assertEquals(USER, login.config.userId);
        login.DoLoginAction(userInfo(USER, PASSWORD), "0");

        ClassroomActivity classroom = open(nextStarted(login));
        assertEquals(page, shadowOf(classroom.m_WebView).getLastLoadedUrl());
        assertEquals("C1", classroom.getIntent().getStringExtra("processCd"));
    }

    @Test
    public void emptyIdIsRefusedWithoutCallingTheServer() {
        int before = server.received("/App/ApiRoute").size();
        PepperLoginActivity login = Robolectric.buildActivity(PepperLoginActivity.class).setup().get();
        login.DoLoginAction("", PASSWORD);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ctx.getString(R.string.login_msg_input_id), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.received("/App/ApiRoute").size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() throws Exception {
        PepperLoginActivity login = Robolectric.buildActivity(PepperLoginActivity.class).setup().get();
        int before = server.received("/App/ApiRoute").size();
        login.DoLoginAction(userInfo(USER, "wrong"), "0");
        waitFor(() -> server.received("/App/ApiRoute").size() > before && !login.loginRequesting);

        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void xmlLoginScreenSendsTheTypedIdAndPassword() {
        AppMain.CompanyInfo.AppLoginScreenType = kr.co.CysaZo.Fragment.LoginScreenType.XML_LAYOUT;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.loginId)).setText(USER);
        ((android.widget.EditText) login.findViewById(R.id.loginPwd)).setText(PASSWORD);
        login.findViewById(R.id.loginRun).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        StandInServer.Req req = server.received("/App/ApiRoute").get(server.received("/App/ApiRoute").size() - 1);
        assertEquals(USER, req.param("uid"));
    }

    @Test
    public void killAppExtraClosesLogin() {
        Intent kill = new Intent(ctx, PepperLoginActivity.class).putExtra("KILL_APP", true);
        assertTrue(Robolectric.buildActivity(PepperLoginActivity.class, kill).setup().get().isFinishing());
    }

    @Test
    public void appLinkHandsItsPageOnAsWritten() {
        for (String page : new String[]{"https://portal.academy.example/Search?keyword=C%2B%2B", "https://portal.academy.example/Event?title=100%"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("hunetlinkpepper://open?url=" + android.net.Uri.encode(page)));
            OpenGateActivity gate = Robolectric.buildActivity(OpenGateActivity.class, link).setup().get();
            assertEquals(page, nextStarted(gate).getStringExtra("navigateurl"));
        }
    }
}
