package kr.co.CysaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSideScreensTest.PostRecordingWebView.class)
public class WebSideScreensTest {

    /** records WebView.postUrl, which Robolectric's WebView does not keep */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        static String postedUrl;
        static byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Company company = AppMain.CompanyInfo;

    private static String loaded(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void webtoonLoadsItsPage() throws Exception {
        // as UrlAction does for webtoon://
        Intent intent = new Intent(ctx, company.getNextActivity(Company.eACTIVITY_WEBTOON))
                .putExtra("webtoonUrl", URLEncoder.encode("Webtoon/View?no=3", "UTF-8"));
        MyStudyWebtoonActivity a = Robolectric.buildActivity(MyStudyWebtoonActivity.class, intent).setup().get();
        assertEquals("http://study.elearning.example/Webtoon/View?no=3", loaded(a.findViewById(R.id.wv_webtoon)));
    }

    @Test
    public void webtoonWithoutAPathCloses() {
        MyStudyWebtoonActivity a = Robolectric.buildActivity(MyStudyWebtoonActivity.class,
                new Intent(ctx, MyStudyWebtoonActivity.class)).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void modalPostPostsTheQueryAsAForm() {
        Intent intent = new Intent(ctx, ModalPostActivity.class)
                .putExtra("url", "modalpost://edu.academy.example/Member/Sso?userId=kim&name=%ED%99%8D");
        Robolectric.buildActivity(ModalPostActivity.class, intent).setup();
        assertEquals("https://edu.academy.example/Member/Sso", PostRecordingWebView.postedUrl);
        assertEquals("userId=kim&name=%ED%99%8D", new String(PostRecordingWebView.postedData, StandardCharsets.UTF_8));
    }

    @Test
    public void mobileLandingShowsItsUrlOnlyWithinItsPeriod() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        long now = System.currentTimeMillis();
        LoginPreference pref = new LoginPreference(ctx);
        pref.setMobileLandingInfo("Y", "http://event.academy.example/landing", f.format(new Date(now - 86400000L)), f.format(new Date(now + 86400000L)));
        Intent intent = new Intent(ctx, MobileLandingWebviewActivity.class).putExtra("mobileLanding", true);
        MobileLandingWebviewActivity a = Robolectric.buildActivity(MobileLandingWebviewActivity.class, intent).setup().get();
        assertEquals("http://event.academy.example/landing", loaded(a.m_WebView));

        pref.setMobileLandingInfo("Y", "http://event.academy.example/landing", f.format(new Date(now - 2 * 86400000L)), f.format(new Date(now - 86400000L)));
        MobileLandingWebviewActivity late = Robolectric.buildActivity(MobileLandingWebviewActivity.class, intent).setup().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(late).getNextStartedActivity().getComponent().getClassName());
        assertTrue(late.isFinishing());
    }

    @Test
    public void lectureLoadsItsTabPageWithTheCategoryParameters() {
        // as UrlAction does for a lecture category link: TAB_ID and NEXT_PARAM ("?k=v&...")
        Intent intent = new Intent(ctx, company.getNextActivity(Company.eACTIVITY_LECTURE)).putExtra("TAB_ID", "402").putExtra("NEXT_PARAM", "?categoryNo=12&sort=new");
        LectureActivity a = Robolectric.buildActivity(LectureActivity.class, intent).setup().get();
        String expected = company.getUrl(a, company.getTabUrlType(402)) + "&categoryNo=12&sort=new";
        assertEquals(expected, loaded(a.m_WebView));
    }

    @Test
    public void tabScreensLoadTheirTabPage() {
        Class<?>[] screens = {SelfStudyActivity.class, SangSangActivity.class, SangSangSelfStudyActivity.class,
                CustomActivity1.class, CustomActivity2.class, CustomActivity3.class,
                MainCustomActivity1.class, MainCustomActivity2.class, MainCustomActivity3.class};
        int[] tabs = {404, 407, 408, 500, 501, 502, 416, 417, 418};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends kr.co.CysaZo.Base.TabWebviewActivity> cls = (Class<? extends kr.co.CysaZo.Base.TabWebviewActivity>) screens[i];
            kr.co.CysaZo.Base.TabWebviewActivity a = Robolectric.buildActivity(cls, new Intent(ctx, cls)).setup().get();
            String expected = company.getUrl(a, company.getTabUrlType(tabs[i]));
            if (!expected.isEmpty()) assertEquals(screens[i].getSimpleName(), expected, loaded(a.m_WebView));
        }
    }

    @Test
    public void hLeadershipTabsLoadTheirPages() {
        HLeaderShipActivity a = Robolectric.buildActivity(HLeaderShipActivity.class, new Intent(ctx, HLeaderShipActivity.class)).setup().get();
        a.onClickTab(410, 0);
        assertEquals("http://academy.example/Study/MLecture", loaded(a.m_WebView));
        a.onClickTab(411, 0);
        assertEquals("http://academy.example/Mentoring/MMentor", loaded(a.m_WebView));
    }

    @Test
    public void modalPostSendsAPlusSignAsAPlusSign() {
        Intent intent = new Intent(ctx, ModalPostActivity.class)
                .putExtra("url", "modalpost://edu.academy.example/Member/Sso?userId=kim&course=C%2B%2B");
        Robolectric.buildActivity(ModalPostActivity.class, intent).setup();
        assertEquals("userId=kim&course=C%2B%2B", new String(PostRecordingWebView.postedData, StandardCharsets.UTF_8));
    }
}
