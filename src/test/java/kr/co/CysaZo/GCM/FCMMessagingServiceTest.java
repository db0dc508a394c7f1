package kr.co.CysaZo.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.AppPreference;

import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.MobileLearningCenterForPepper.FCMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.get();
        // a test server (http): the REAL MLC host is https, which the stand-in server can't take
        new fensaza.SharedPreference.ConfigPreference(RuntimeEnvironment.getApplication()).saveServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        fensaza.domain.DomainAddress.setServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        server.table("app_events").clear();
        server.table("push_tokens").clear();
        server.table("outage").clear();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** hands a data message to the app's messaging service as the platform does */
    private void deliver(String... kv) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1029384756");
        for (int i = 0; i + 1 < kv.length; i += 2) push.putExtra(kv[i], kv[i + 1]);
        Robolectric.buildService(FCMessagingService.class, push).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void pushShowsANotificationThatOpensTheNamedTabAndLogsReceipt() throws Exception {
        deliver("type", "1", "key", "7", "tabIndex", "405", "title", "새 강의", "message", "강의가 열렸습니다",
                "nextUrl", "http://mlc.learning.example/My/Course?seq=9", "userSeq", "123", "badgeCnt", "3");

        Notification n = shadowOf(notifications()).getNotification(7);
        assertNotNull(n);
        assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
        assertEquals("새 강의", shadowOf(n).getContentTitle().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_LOGIN).getName(), opens.getComponent().getClassName());
        assertEquals(405, opens.getIntExtra("TAB_INDEX", 0));
        assertEquals("http://mlc.learning.example/My/Course?seq=9", opens.getStringExtra("NEXT_URL"));

        Intent inApp = lastBroadcast("PushReceivedInActivity");
        assertEquals(405, inApp.getIntExtra("tabIndex", 0));
        assertEquals("http://mlc.learning.example/My/Course?seq=9", inApp.getStringExtra("pushedUrl"));
        assertEquals(3, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", 0));

        List<JSONObject> events = server.table("app_events");
        waitFor(() -> !events.isEmpty());
        assertEquals("recv", events.get(0).getString("eventType"));
        assertEquals("123", events.get(0).getString("userSeq"));
        assertTrue(events.get(0).getString("result").contains("pushType_1"));
    }

    @Test
    public void pushIsNotShownWhenPushIsTurnedOffButReceiptIsLogged() throws Exception {
        new AppPreference(app).setAllowPush(false);
        deliver("type", "1", "key", "8", "tabIndex", "401", "title", "t", "message", "m", "userSeq", "55");

        assertNull(shadowOf(notifications()).getNotification(8));
        assertNull(lastBroadcast("PushReceivedInActivity"));
        List<JSONObject> events = server.table("app_events");
        waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0).getString("result").contains("pushType_0"));
    }

    @Test
    public void cancelOneCancelAllAndBadge() {
        deliver("type", "1", "key", "1", "title", "a", "message", "a");
        deliver("type", "1", "key", "2", "title", "b", "message", "b");
        deliver("type", "2", "key", "1");
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNotNull(shadowOf(notifications()).getNotification(2));

        deliver("type", "3");
        assertEquals(0, shadowOf(notifications()).size());

        deliver("type", "4", "badgeCnt", "12");
        assertEquals(12, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", 0));
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        Robolectric.buildService(FCMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN"))
                .create().startCommand(0, 1);

        List<JSONObject> tokens = server.table("push_tokens");
        waitFor(() -> !tokens.isEmpty());
        JSONObject row = tokens.get(0);
        assertTrue(row.getString("gcmId").startsWith("fcm:"));
        assertEquals(app.getPackageName(), row.getString("packageNm"));
        assertEquals(String.valueOf(AppMain.getCompany_seq()), row.getString("companySeq"));
        assertFalse(row.getString("androidId").isEmpty());
    }

    @Test
    public void failedRegistrationIsQueuedAndRetried() throws Exception {
        server.table("outage").add(StandInServer.obj("path", "/App/JLog.aspx"));
        GCMRegistUtil.registerToken("fcm:retry-token", app);

        kr.co.CysaZo.SQLite.SQLiteManager db = new kr.co.CysaZo.SQLite.SQLiteManager(app);
        waitFor(() -> db.GetAppEvent().event_seq != 0);
        assertTrue(db.GetAppEvent().param.contains("gcmId=fcm%3Aretry-token"));
        assertTrue(server.table("push_tokens").isEmpty());

        // the server is back: the queued registration goes out and leaves the queue
        server.table("outage").clear();
        Robolectric.buildService(kr.co.CysaZo.Service.HttpSenderService.class).create();
        List<JSONObject> tokens = server.table("push_tokens");
        waitFor(() -> !tokens.isEmpty() && db.GetAppEvent().event_seq == 0);
        assertEquals("fcm:retry-token", tokens.get(0).getString("gcmId"));
    }

    @Test
    public void earlierNotificationStillOpensItsPageAfterANewerOne() throws Exception {
        deliver("type", "1", "key", "11", "title", "a", "message", "a", "nextUrl", "http://mlc.learning.example/a");
        deliver("type", "1", "key", "12", "title", "b", "message", "b", "nextUrl", "http://mlc.learning.example/b");
        shadowOf(notifications()).getNotification(11).contentIntent.send();
        assertEquals("http://mlc.learning.example/a", shadowOf(app).getNextStartedActivity().getStringExtra("NEXT_URL"));
    }
}
