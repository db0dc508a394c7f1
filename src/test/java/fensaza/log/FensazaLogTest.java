package fensaza.log;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FensazaLogTest {

    @Test
    public void writesTheFileLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FensazaLog.instance = null;
        FensazaLog log = FensazaLog.get(context);
        log.d("PipPlayerService", "onStartCommand mPlayerPath: a.mp4");
        log.e("Sync", "sync failed", new IllegalStateException("boom"));
        log.fileHandler.flush();

        File logFile = new File(context.getApplicationInfo().dataDir, "mlclog/FileLog0.log");
        String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("D/PipPlayerService("));
        assertTrue(text, text.contains("onStartCommand mPlayerPath: a.mp4"));
        assertTrue(text, text.contains("E/Sync(") && text.contains("sync failed"));
    }
}
