package kr.co.CysaZo;

import static kr.co.CysaZo.StartPathSupport.PASSWORD;
import static kr.co.CysaZo.StartPathSupport.USER;
import static kr.co.CysaZo.StartPathSupport.nextStarted;
import static kr.co.CysaZo.StartPathSupport.open;
import static kr.co.CysaZo.StartPathSupport.staging;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import kr.co.CysaZo.Common.AppMain;
import kr.co.fensaza.MobileLearningCenterForPepper.PepperLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** the home screen after login: Pepper's tab bar, the page links UrlAction handles, the offline screen */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        staging();
        PepperLoginActivity login = Robolectric.buildActivity(PepperLoginActivity.class).setup().get();
        login.DoLoginAction("{\"userId\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}", "0");
        home = open(nextStarted(login));
    }

    private String clickTab(int tabId) {
        LinearLayout tabs = home.findViewById(R.id.main_tabMenu);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (Integer.valueOf(tabId).equals(tab.getTag())) {
                tab.performClick();
                return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
            }
        }
        throw new AssertionError("no tab " + tabId);
    }

    private Intent linkFromHomePage(String url) {
        assertTrue(url, home.m_UrlAction.CheckUrl(url));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void pepperTabsOpenTheirScreens() {
        assertEquals(4, ((LinearLayout) home.findViewById(R.id.main_tabMenu)).getChildCount());
        assertEquals(ClassroomActivity.class.getName(), clickTab(405));
        assertEquals(fensaza.drm.download.DownloadCourseActivity.class.getName(), clickTab(428));
        assertEquals(MoreActivity.class.getName(), clickTab(420));
    }

    @Test
    public void classroomTabLoadsTheUsersClassroom() {
        clickTab(405);
        ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class,
                new Intent(ctx, ClassroomActivity.class)).setup().get();
        assertEquals("https://portal.academy.example/App/ApiRoute?type=46&uid=pepper01&pw=pepper%21234",
                shadowOf(classroom.m_WebView).getLastLoadedUrl());
        // its home tab goes back home
        LinearLayout tabs = classroom.findViewById(R.id.main_tabMenu);
        tabs.getChildAt(0).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(classroom).getNextStartedActivity().getComponent().getClassName());
        assertTrue(classroom.isFinishing());
    }

    @Test
    public void moreScreenOpensItsRows() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(ctx, MoreActivity.class)).setup().get();
        more.openItem(kr.co.CysaZo.Company.Company.eTAB_NOTICE);
        Intent notice = shadowOf(more).getNextStartedActivity();
        assertEquals(UserTabWebviewActivity.class.getName(), notice.getComponent().getClassName());
        UserTabWebviewActivity page = open(notice);
        assertEquals("https://portal.academy.example/App/ApiRoute?type=13&uid=pepper01&pw=pepper%21234",
                shadowOf(page.webView5).getLastLoadedUrl());
    }

    @Test
    public void modalLinkOpensASubPageWithTheUrl() throws Exception {
        Intent modal = linkFromHomePage("modal://?url=" + URLEncoder.encode("http://portal.academy.example/Notice/1", "UTF-8") + "&title=notice&header=Y");
        assertEquals(UserTabWebviewActivity.class.getName(), modal.getComponent().getClassName());
        UserTabWebviewActivity page = open(modal);
        assertEquals("http://portal.academy.example/Notice/1", shadowOf(page.webView5).getLastLoadedUrl());

        // closemodal://?function=f closes it and asks the home page to call f
        assertTrue(page.urlAction.CheckUrl("closemodal://?function=refreshList"));
        assertTrue(page.isFinishing());
        ShadowActivity sp = shadowOf(page);
        assertEquals(Activity.RESULT_OK, sp.getResultCode());
        assertEquals("refreshList", sp.getResultIntent().getStringExtra("function"));
    }

    @Test
    public void finishAndBackLinksCloseASubPage() {
        UserTabWebviewActivity page = open(new Intent(ctx, UserTabWebviewActivity.class).putExtra("LOAD_URL", "http://portal.academy.example/a"));
        assertTrue(page.urlAction.CheckUrl("finish://?reloadUrl=http://portal.academy.example/b"));
        assertTrue(page.isFinishing());
        assertEquals("http://portal.academy.example/b", shadowOf(page).getResultIntent().getStringExtra("_intent_key_reload_url_"));

        UserTabWebviewActivity other = open(new Intent(ctx, UserTabWebviewActivity.class).putExtra("LOAD_URL", "http://portal.academy.example/a"));
        assertTrue(other.urlAction.CheckUrl("historyback://"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void moreDownloadcenterAndChangetabLinks() {
        assertEquals(MoreActivity.class.getName(), linkFromHomePage("more://").getComponent().getClassName());
        assertEquals(fensaza.drm.download.DownloadCourseActivity.class.getName(),
                linkFromHomePage("downloadcenter://").getComponent().getClassName());
        Intent classroom = linkFromHomePage("app://changetab?type=classroom&url=/Classroom/Detail");
        assertEquals(ClassroomActivity.class.getName(), classroom.getComponent().getClassName());
        assertTrue(classroom.getStringExtra("NEXT_URL").startsWith(AppMain.CompanyInfo.getUrl(ctx, kr.co.CysaZo.Company.Company.eURL_HOME) + "&redirectUrl="));
    }

    @Test
    public void appJsonCommandAnswersThePage() throws Exception {
        String cmd = "{\"type\":\"scriptbridge\",\"command\":\"getappversion\",\"param\":{},"
                + "\"successCallbackName\":\"onVersion\",\"errorCallbackName\":\"onError\"}";
        assertTrue(home.m_UrlAction.CheckUrl("app://" + URLEncoder.encode(cmd, "UTF-8")));
        assertEquals("javascript:onVersion({\"result\":\"1.0.9\"})", shadowOf(home.m_WebView).getLastLoadedUrl().replace(";", ""));
    }

    @Test
    public void telMarketAndOutsideLinksGoToOtherApps() {
        Intent dial = linkFromHomePage("tel:0212345678");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        Intent market = linkFromHomePage("appstore://?android=com.example.reader");
        assertEquals("market://details?id=com.example.reader", market.getDataString());
        Intent outside = linkFromHomePage("outsideurl://https://www.example.org/page");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/page", outside.getDataString());
    }

    @Test
    public void droppedNetworkShowsTheOfflineScreen() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OfflineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intentLinkWithoutAPackageOpensTheApp() {
        Intent app = linkFromHomePage("intent://scan/#Intent;scheme=zxing;end");
        assertEquals("zxing://scan/", app.getDataString());
    }

    @Test
    public void imageLinkWithItsUrlAfterOtherParametersOpensTheImageAsWritten() throws Exception {
        Intent viewer = linkFromHomePage("http://portal.academy.example/Common/Viewer?seq=1&url=http://files.academy.example/Notice/Map.JPG");
        assertEquals("http://files.academy.example/Notice/Map.JPG", java.net.URLDecoder.decode(viewer.getStringExtra("LOAD_URL"), "UTF-8"));
    }
}
