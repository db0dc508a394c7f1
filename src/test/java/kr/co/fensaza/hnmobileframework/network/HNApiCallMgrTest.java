package kr.co.fensaza.hnmobileframework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HNApiCallMgrTest {
    private HashMap<String, Object> success;
    private HashMap<String, Object> fail;
    private int lastPercent;

    private final HNCallback callback = new HNCallback() {
        @Override
        public void executeSuccess(HashMap<String, Object> data) {
            success = data;
        }

        @Override
        public void executeFail(HashMap<String, Object> error) {
            fail = error;
        }
    };

    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (success == null && fail == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private File file() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Files.write(f.toPath(), new byte[]{9, 8, 7});
        return f;
    }

    @Test
    public void multipartUploadSendsFileTokenAndFields() throws Exception {
        StandInServer server = StandInServer.get();
        HNApiCallMgr mgr = HNApiCallMgr.getInstance(RuntimeEnvironment.getApplication());
        mgr.setProgressListener((bytes, percent) -> lastPercent = percent);
        Map<String, Object> params = new HashMap<>();
        params.put("folder", "board");
        mgr.reqFileUploadTranscodingToHeaven("http://trans.example", "/core/upload", file().getPath(), "tok1", params, callback);
        await();
        assertNotNull("no success: " + fail, success);
        assertEquals("photo.jpg", new JSONObject(success.get("result").toString()).getString("fileName"));
        assertEquals(100, lastPercent);
        JSONObject row = server.table("core_uploads").get(server.table("core_uploads").size() - 1);
        assertEquals("/core/upload", row.getString("path"));
        assertEquals("bearer tok1", row.getString("authorization"));
        assertEquals("board", row.getJSONObject("fields").getString("folder"));
        assertEquals("multipartFile", row.getJSONArray("files").getJSONObject(0).getString("field"));
    }

    @Test
    public void uploadCancelledMidwayIsNotSentAsComplete() throws Exception {
        StandInServer server = StandInServer.get();
        int before = server.table("core_uploads").size();
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.bin");
        Files.write(big.toPath(), new byte[1 << 20]);
        HNMultipartUrlConnection upload = new HNMultipartUrlConnection(RuntimeEnvironment.getApplication(), callback, null);
        upload.setUrl("http://trans.example/core/upload");
        upload.pause();
        upload.execute("multipartFile", big.getPath());
        Thread.sleep(500); // held at the first chunk
        upload.cancel(false);
        upload.resume();
        long end = System.currentTimeMillis() + 10000;
        while (upload.getStatus() != android.os.AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(before, server.table("core_uploads").size());
    }

    @Test
    public void httpErrorGoesToExecuteFail() throws Exception {
        StandInServer.get();
        HNApiCallMgr mgr = HNApiCallMgr.getInstance(RuntimeEnvironment.getApplication());
        mgr.setHostUrl("http://lms.example/nowhere");
        mgr.reqFileUploadTelerik(file().getPath(), new HashMap<String, String>(), callback);
        await();
        assertNotNull(fail);
        assertTrue(fail.get("error").toString().startsWith("404"));
        assertEquals(404, fail.get("responseCode"));
    }
}
