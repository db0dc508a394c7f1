package kr.co.CysaZo.hybridBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.Base64;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.LocalModalActivity;
import kr.co.CysaZo.hybridBridge.manager.db.SqlSession;
import kr.co.fensaza.MobileLearningCenterForPepper.MainCompany;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocalModalBridgeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private LocalModalActivity page;
    private WebView web;

    @Before
    public void openPage() {
        server = StandInServer.get();
        fensaza.data.SQLiteManager.sqlite = null;
        fensaza.data.SQLiteManager.database = null;
        SqlSession.instance = null;
        AppMain.CompanyInfo = new MainCompany();
        new ConfigPreference(ctx).saveServerDomainType(ServerDomainType.STAGING);
        DomainAddress.setServerDomainType(ServerDomainType.STAGING);
        ctx.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("user_id", "pepper01").commit();
        // as UrlAction.loadLocalFile does for modal://?localFileUrl=main.htm%3Fv%3D1 (Company action 170)
        Intent intent = new Intent(ctx, AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_LOCAL_MODAL)).putExtra("LOAD_URL", "main.htm%3Fv%3D1");
        page = Robolectric.buildActivity(LocalModalActivity.class, intent).setup().get();
        web = page.m_WebView;
    }

    /** the page navigates to localcall://<encoded {"call":{...}}>; returns what the WebView is then asked to run */
    private String call(String type, String command, Object param) throws Exception {
        JSONObject call = new JSONObject().put("type", type).put("command", command).put("param", param)
                .put("successCallbackName", "onOk").put("errorCallbackName", "onFail");
        String url = "localcall://" + URLEncoder.encode(new JSONObject().put("call", call).toString(), "UTF-8");
        web.loadUrl(page.getLoadingUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        long end = System.currentTimeMillis() + 15000;
        while (!shadowOf(web).getLastLoadedUrl().startsWith("javascript:on")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no callback: " + shadowOf(web).getLastLoadedUrl());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    private static JSONObject kv(String k, String v) throws Exception {
        return new JSONObject().put("key", k).put("value", v);
    }

    @Test
    public void localPageCallsComeBackToTheirCallbacks() throws Exception {
        String html = "file:///" + Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/html/main.htm?v=1";
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(html));

        // db: insert, update, select (queries from assets/queryXml.xml, database mydb.db)
        assertEquals("javascript:onOk(\"insert success 1\");", call("db", "insertLocalData", kv("memo", "첫 메모")));
        call("db", "insertLocalData", kv("zeta", "z"));
        call("db", "updateLocalData", kv("memo", "고친 메모"));
        String rows = call("db", "selectLocalDataList", new JSONObject());
        JSONArray list = new JSONArray(rows.substring("javascript:onOk(".length(), rows.length() - 2));
        assertEquals(2, list.length());
        assertEquals("고친 메모", list.getJSONObject(0).getString("DATA_VALUE"));
        // an unknown query id goes to the error callback
        assertEquals("javascript:onFail(\"\");", call("db", "selectNoSuchQuery", new JSONObject()));

        // uservalue: stored, then read back
        call("uservalue", "set", kv("lastTab", "3"));
        assertEquals("javascript:onOk({\"success\":\"true\",\"key\":\"lastTab\",\"value\":\"3\"});",
                call("uservalue", "get", new JSONObject().put("key", "lastTab")));

        // util
        assertEquals("javascript:onOk({\"getUserId\":\"pepper01\"});", call("util", "getUserId", new JSONObject()));

        // imagecache: downloaded into html/img and answered with the page-relative path
        server.table("hybrid_images").add(StandInServer.obj("name", "logo.png",
                "data", Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'})));
        String img = call("imagecache", "http://mlc.academy.example/hybrid/img/logo.png", new JSONObject());
        String file = img.substring(img.indexOf("./img/") + 6, img.indexOf("'}"));
        assertTrue(img, img.startsWith("javascript:onOk({'src':'./img/"));
        assertTrue(new File(page.imageCacheManager.urlPrefix, file).exists());
        // a secure address is fetched over TLS
        String name = "secure" + System.nanoTime() + ".png";
        server.table("hybrid_images").add(StandInServer.obj("name", name, "data", Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'})));
        call("imagecache", "https://portal.academy.example/hybrid/img/" + name, new JSONObject());
        assertTrue(server.received("/hybrid/img/" + name).get(0).secure);

        // conn: the server call is made and its answer handed back
        int before = server.received("/hybrid/memo").size();
        String answer = call("conn", "http://mlc.academy.example/hybrid/memo", new JSONObject().put("title", "안녕"));
        assertEquals(before + 1, server.received("/hybrid/memo").size());
        assertEquals("안녕", server.received("/hybrid/memo").get(before).param("title"));
        assertTrue(answer, answer.startsWith("javascript:onOk({\"success\":true"));
    }

    @Test
    public void appFinishClosesAndBackAsksThePage() {
        page.onBackPressed();
        assertEquals("javascript:if(typeof pressBack == 'function'){pressBack();}else{window.location='appfinish://'}",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "appfinish://"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void homeUrlLoadsTheAppHome() {
        String home = page.getCompany().getDefaultHostUrl(page) + "/home";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, home));
        assertEquals(page.getCompany().getUrl(page, Company.eURL_HOME), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void killAppGoesBackToLogin() {
        Intent intent = new Intent(ctx, LocalModalActivity.class).putExtra("LOAD_URL", "main.htm").putExtra("KILL_APP", true);
        LocalModalActivity killed = Robolectric.buildActivity(LocalModalActivity.class, intent).setup().get();
        Intent next = shadowOf(killed).getNextStartedActivity();
        assertEquals(AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_LOGIN).getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("KILL_APP", false));
        assertTrue(killed.isFinishing());
    }

    @Test
    public void aMissingLocalFileClearsTheHtmlVersion() {
        new ConfigPreference(ctx).saveHtmlVer("1.0.0");
        shadowOf(web).getWebViewClient().onReceivedError(web, -1, "not found", "file:///data/html/main.htm");
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new ConfigPreference(ctx).getCurHtmlVersion());
        assertTrue(page.isFinishing());
    }
}
