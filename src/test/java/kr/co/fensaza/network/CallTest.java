package kr.co.fensaza.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private StandInServer server;
    private Response got;
    private int gotCode;
    private boolean answered;

    @Before
    public void setUp() {
        server = StandInServer.get();
    }

    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("callback not called", answered);
    }

    private final Callback callback = (call, code, response) -> {
        gotCode = code;
        got = response;
        answered = true;
    };

    @Test
    public void postFormWithCookieGivesJsonResponse() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "홍길동");
        assertTrue(new Call("http://lms.example/core/echo").setMethod("POST").setRequestType(Call.REQUESTTYPE_WWWFORM)
                .setParamMap(params).setCookies("ASP.NET_SessionId=abc").call(callback));
        await();
        assertTrue(got instanceof JsonResponse);
        JsonResponse json = (JsonResponse) got;
        assertEquals(200, gotCode);
        assertEquals("POST", json.getString("method"));
        assertEquals("ASP.NET_SessionId=abc", json.getString("cookie"));
        assertEquals("홍길동", json.getObject("params").getString("userId"));
        assertEquals("", json.getString("missing"));
        assertTrue(json.getList("missing", String.class).isEmpty());
    }

    @Test
    public void formValueWithPlusAndPercentArrivesUnchanged() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("pw", "a+b 100%");
        new Call("http://lms.example/core/echo").setMethod("POST").setRequestType(Call.REQUESTTYPE_WWWFORM)
                .setParamMap(params).call(callback);
        await();
        assertTrue(String.valueOf(got), got instanceof JsonResponse);
        assertEquals("a+b 100%", ((JsonResponse) got).getObject("params").getString("pw"));
    }

    @Test
    public void redirectFromHttpsToHttpIsFollowed() throws Exception {
        new Call("https://api.example/core/redirect?to=http://lms.example/core/echo?format=text").call(callback);
        await();
        assertEquals(200, gotCode);
        assertEquals("GET /core/echo\nformat=text\n", got.toString());
    }

    @Test
    public void redirectIsFollowedAndTextBodyGivesStringResponse() throws Exception {
        new Call("http://lms.example/core/redirect?to=http://lms.example/core/echo?format=text").call(callback);
        await();
        assertTrue(got instanceof StringResponse);
        assertEquals(200, gotCode);
        assertEquals("GET /core/echo\nformat=text\n", got.toString());
    }

    @Test
    public void httpErrorGivesStringResponseWithCode() throws Exception {
        new Call("http://lms.example/core/nothing-here").call(callback);
        await();
        assertTrue(got instanceof StringResponse);
        assertEquals(404, gotCode);
        assertFalse(got.isSuccess());
    }

    @Test
    public void timeoutGivesErrorResponseMinus100() throws Exception {
        new Call("http://lms.example/core/slow?ms=3000").setTimeout(1000).call(callback);
        await();
        assertTrue(got instanceof ErrorResponse);
        assertEquals(-100, gotCode);
        assertNotNull(((ErrorResponse) got).getException());
    }

    @Test
    public void nonHttpUrlIsRefused() {
        assertFalse(new Call("ftp://lms.example/file").call(callback));
        assertFalse(new Call("").call(callback));
    }
}
