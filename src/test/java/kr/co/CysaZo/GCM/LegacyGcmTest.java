package kr.co.CysaZo.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LegacyGcmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.get();
        // a test server (http): the REAL MLC host is https, which the stand-in server can't take
        new fensaza.SharedPreference.ConfigPreference(RuntimeEnvironment.getApplication()).saveServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        fensaza.domain.DomainAddress.setServerDomainType(fensaza.data.enumdata.ServerDomainType.STAGING);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        server.table("push_tokens").clear();
        server.table("outage").clear();
    }

    @Test
    public void gcmMessageShowsANotification() {
        Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1029384756")
                .putExtra("type", "1").putExtra("key", "21").putExtra("tabIndex", "401")
                .putExtra("title", "공지").putExtra("message", "새 공지가 있습니다");
        Robolectric.buildService(GCMLibIntentService.class, msg).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(21));
    }

    @Test
    public void tokenRefreshRegistersTheInstanceIdToken() throws Exception {
        Robolectric.buildService(GCMInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), next.getComponent().getClassName());

        Robolectric.buildIntentService(GCMRegistrationIntentService.class, next).create().get().onHandleIntent(next);

        List<JSONObject> tokens = server.table("push_tokens");
        FCMMessagingServiceTest.waitFor(() -> !tokens.isEmpty());
        assertTrue(tokens.get(0).getString("gcmId").startsWith("gcm:"));
    }
}
