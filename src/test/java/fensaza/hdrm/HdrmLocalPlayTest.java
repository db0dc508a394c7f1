package fensaza.hdrm;

import static fensaza.drm.download.DownloadTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HdrmLocalPlayTest {
    StandInServer server;
    Activity activity;
    File dir;

    @Before
    public void setUp() throws Exception {
        server = server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
        dir = Files.createTempDirectory("hdrm").toFile();
    }

    private File download(String url, String name) {
        final String[] type = {null};
        File file = new File(dir, name);
        new HdrmDownloader(activity, "learner1", new HdrmDownloader.DownloadListener() {
            public void started(long totalBytes) {}
            public void progress(long totalBytes, long readBytes) {}
            public void completed(long readBytes, String log, String vodDrmType) { type[0] = vodDrmType; }
            public void canceled(int status, String log) { type[0] = "canceled"; }
            public void error(Exception e, String log) { type[0] = "error"; }
        }).prepareDownload(url, file.getAbsolutePath());
        assertTrue(waitUntil(() -> type[0] != null));
        assertEquals("hdrmv2", type[0]);
        return file;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static byte[] get(String url, String range, int[] status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        if (range != null) c.setRequestProperty("Range", range);
        status[0] = c.getResponseCode();
        InputStream in = status[0] < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while (in != null && (n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void downloadedDrmFileIsServedDecryptedWithRange() throws Exception {
        seedCourse(server, 3001, "01", "2099-12-31", 6000);
        byte[] original = bytes(6000);
        File file = download("http://m.video.learning.example/media/3001_01.mp4", "3001_01.mp4");
        byte[] stored = Files.readAllBytes(file.toPath());
        assertTrue("the head is stored encrypted", Arrays.equals(Arrays.copyOf(stored, 8), "NuvexDR2".getBytes()));
        assertTrue(HdrmV2Manager.isEqualDeviceUUID(activity, file, "learner1"));

        int port = freePort();
        HdrmWebServer web = new HdrmWebServer("localhost", port, dir, true, "hdrmv2");
        web.socketAnalyzing();
        web.start();
        try {
            int[] status = new int[1];
            assertArrayEquals(original, get("http://localhost:" + port + "/3001_01.mp4", null, status));
            assertEquals(200, status[0]);
            byte[] part = get("http://localhost:" + port + "/3001_01.mp4", "bytes=990-1009", status);
            assertEquals(206, status[0]);
            assertArrayEquals(Arrays.copyOfRange(original, 990, 1010), part);

            get("http://localhost:" + port + "/3001_01.mp4", "bytes=6000-", status);
            assertEquals(416, status[0]);
            get("http://localhost:" + port + "/../secret.mp4", null, status);
            assertEquals(404, status[0]);
        } finally {
            web.stop();
        }
    }

    @Test
    public void cancelWhileARetryWaitsStopsTheDownload() throws Exception {
        HdrmDownloader downloader = new HdrmDownloader(activity, "learner1", new HdrmDownloader.DownloadListener() {
            public void started(long totalBytes) {}
            public void progress(long totalBytes, long readBytes) {}
            public void completed(long readBytes, String log, String vodDrmType) {}
            public void canceled(int status, String log) {}
            public void error(Exception e, String log) {}
        });
        downloader.prepareDownload("http://m.video.learning.example/media/none.mp4", new File(dir, "none.mp4").getAbsolutePath());
        assertTrue("first try failed, retry waits", waitUntil(() -> !downloader.downloading()));

        downloader.cancelDownload(HdrmDownloader.USER_DOWNLOAD_CANCEL);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertFalse(downloader.downloading());
    }

    @Test
    public void failedFirstBlockWriteFailsTheDownloadStep() throws Exception {
        HdrmManager.get().init("learner1");
        try (RandomAccessFile raf = new RandomAccessFile(new File(dir, "short.mp4"), "rw")) {
            assertThrows(Exception.class, () -> HdrmManager.get().writeCurrentHdrmEncryptedBytes(bytes(500), 500, raf, activity, 500, "learner1"));
        }
    }

    @Test
    public void interruptedDownloadResumesAtTheRawPosition() throws Exception {
        File part = new File(dir, "part.mp4.hdrm_downloading");
        byte[] original = bytes(5000);
        try (RandomAccessFile raf = new RandomAccessFile(part, "rw")) {
            HdrmV2Manager.get().writeCurrentHdrmEncryptedBytes(original, 4096, raf, activity, original.length, "learner1");
        }
        assertTrue(HdrmV2Manager.isRightDrmFile(part.getAbsolutePath()));
        assertEquals(4096, HdrmV2Manager.getHdrmContinueDownloadPosition(part.getAbsolutePath()));

        File other = new File(dir, "other.bin");
        Files.write(other.toPath(), bytes(3000));
        assertFalse(HdrmV2Manager.isRightDrmFile(other.getAbsolutePath()));
        assertFalse(HdrmManager.isRightDrmFile(part.getAbsolutePath()));
    }
    @Test
    public void downloadedChapterPlaysInThePlayerThroughTheLocalServer() throws Exception {
        seedCourse(server, 3001, "01", "2099-12-31", 10);
        server.table("media_files").get(0).put("data", java.util.Base64.getEncoder().encodeToString(LecturePlayerTest.mp4(300)));
        File file = download("http://m.video.learning.example/media/3001_01.mp4", "3001_01.mp4");

        // the extras DownloadCourseIndexActivity.startPlayer puts for a downloaded chapter
        android.content.Intent intent = new android.content.Intent(activity, fensaza.player.stwplayer.FensazaStwPlayerActivity.class)
                .putExtra("playerType", "local").putExtra("take_course_seq", 3001).putExtra("chapter_no", "01")
                .putExtra("course_cd", "HLSC00100").putExtra("user_id", "learner1").putExtra("pass_yn", "N")
                .putExtra("localFilePath", file.getAbsolutePath()).putExtra("drmType", "hdrmv2");
        org.robolectric.android.controller.ActivityController<fensaza.player.stwplayer.FensazaStwPlayerActivity> c =
                Robolectric.buildActivity(fensaza.player.stwplayer.FensazaStwPlayerActivity.class, intent).setup();
        fensaza.player.stwplayer.FensazaStwPlayerActivity p = c.get();
        try {
            assertEquals("http://localhost:8083/3001_01.mp4", p.moviePath);
            assertTrue(waitUntil(() -> p.player != null && p.player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY));
            assertEquals(300_000L, p.player.getDuration());
        } finally {
            c.pause().stop().destroy();
        }
    }
}
