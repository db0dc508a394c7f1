package kr.co.CysaZo.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import fensaza.domain.DomainAddress;

import java.util.List;

import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpSenderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void useTestServer() {
        // a test server (http): the REAL MLC host is https, which the stand-in server can't take
        new fensaza.SharedPreference.ConfigPreference(RuntimeEnvironment.getApplication()).saveServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        fensaza.domain.DomainAddress.setServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    private void waitForEmptyQueue(SQLiteManager db) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (db.GetAppEvent().event_seq != 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("queue not emptied");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void sendsQueuedEventsAndDropsThem() throws Exception {
        StandInServer server = StandInServer.get();
        server.table("app_events").clear();
        server.table("push_tokens").clear();
        String jlog = DomainAddress.getUrlMLC(app) + "/App/JLog.aspx";
        SQLiteManager db = new SQLiteManager(app);
        AppEventModel event = new AppEventModel();
        event.url = jlog + "?type=1004&eventType=recv&userSeq=77&result=ok";
        event.param = "type=1004&eventType=recv&userSeq=77&result=ok";
        db.InsertAppEvent(event);
        AppEventModel registration = new AppEventModel();
        registration.url = jlog;
        registration.param = "type=1002&userId=kim&deviceModel=x&androidId=a1&gcmId=tok&packageNm=p&companySeq=1&appVersion=1.0";
        db.InsertAppEvent(registration);

        Robolectric.buildService(HttpSenderService.class).create();
        waitForEmptyQueue(db);

        List<JSONObject> events = server.table("app_events");
        assertEquals(1, events.size());
        assertEquals("77", events.get(0).getString("userSeq"));
        assertEquals("tok", server.table("push_tokens").get(0).getString("gcmId"));
    }

    @Test
    public void refusedEventIsRetriedUntilItsMaxCountThenDropped() throws Exception {
        StandInServer server = StandInServer.get();
        String jlog = DomainAddress.getUrlMLC(app) + "/App/JLog.aspx";
        SQLiteManager db = new SQLiteManager(app);
        AppEventModel bad = new AppEventModel();
        bad.url = jlog + "?type=1004&eventType=recv&userSeq=not-a-number";
        bad.param = "type=1004&eventType=recv&userSeq=not-a-number";
        bad.max_count = 2;
        db.InsertAppEvent(bad);
        int before = server.received("/App/JLog.aspx").size();

        Robolectric.buildService(HttpSenderService.class).create();
        waitForEmptyQueue(db);

        assertEquals(2, server.received("/App/JLog.aspx").size() - before);
    }
}
