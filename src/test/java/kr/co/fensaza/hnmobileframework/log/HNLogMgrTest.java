package kr.co.fensaza.hnmobileframework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HNLogMgrTest {

    private JSONObject awaitLog(StandInServer server, String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.table("applog")) {
                for (JSONObject row : server.table("applog")) if (action.equals(row.optString("action"))) return row;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void sentLogReachesLogServer() throws Exception {
        StandInServer server = StandInServer.get();
        HNLogServer logServer = new HNLogServer();
        logServer.setUrl("http://applog.example/applog");
        logServer.setTopic("mlc");
        HNLogMgr mgr = HNLogMgr.getInstance(RuntimeEnvironment.getApplication());
        mgr.initialize(logServer);
        Map<String, Object> required = new HashMap<>();
        required.put("companySeq", "23001");
        HNLogMgr.setRequiredLog(required);

        Map<String, Object> data = new HashMap<>();
        data.put("contentsSeq", 1234);
        mgr.sendLog(HNLogMgr.LEVEL_DEBUG, "LogTest_onStart", "PlayerDidBecomeActive", data);

        JSONObject row = awaitLog(server, "LogTest_onStart");
        assertNotNull("log not received", row);
        assertEquals("_DEBUG_", row.getString("level"));
        assertEquals("PlayerDidBecomeActive", row.getString("message"));
        assertEquals("23001", row.getString("companySeq"));
        assertEquals(1234, row.getJSONObject("data").getInt("contentsSeq"));
        assertEquals("mlc", row.getString("topic"));
    }

    @Test
    public void requiredLogWithNonStringValueIsRefused() {
        HNLogMgr.getInstance(RuntimeEnvironment.getApplication());
        Map<String, Object> required = new HashMap<>();
        required.put("companySeq", 23001);
        assertFalse(HNLogMgr.setRequiredLog(required));
    }
}
