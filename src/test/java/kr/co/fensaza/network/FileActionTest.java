package kr.co.fensaza.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.CoreRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FileActionTest {
    private StandInServer server;
    private List<Response> got;

    @Before
    public void setUp() {
        server = StandInServer.get();
    }

    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("callback not called", got != null);
    }

    private File dir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void downloadWritesServerBytesAndAnswersSuccess() throws Exception {
        byte[] data = "PK zip bytes 한글".getBytes(StandardCharsets.UTF_8);
        CoreRoutes.storeFile(server, "html_12.zip", "application/zip", data);
        File local = new File(dir(), "down/html_12.zip");
        new FileAction(FileAction.ACTION_DOWNLOAD).addFileList(new FileInfo(local.getPath(), "http://cdn.example/core/files/html_12.zip"))
                .setCookie("sid=1").execute((ListCallback) (action, responses) -> got = responses);
        await();
        assertTrue(got.get(0) instanceof StringResponse);
        assertEquals("SUCCESS", got.get(0).toString());
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        assertEquals("1", server.received("/core/files/html_12.zip").get(0).cookie("sid"));
    }

    @Test
    public void missingFileGivesErrorResponse() throws Exception {
        new FileAction(FileAction.ACTION_DOWNLOAD).addFileList(new FileInfo(new File(dir(), "none.zip").getPath(), "http://cdn.example/core/files/none.zip"))
                .execute((ListCallback) (action, responses) -> got = responses);
        await();
        assertTrue(got.get(0) instanceof ErrorResponse);
        assertEquals(404, got.get(0).getResponseCode());
    }

    @Test
    public void multipartUploadSendsFieldsAndFilePart() throws Exception {
        File movie = new File(dir(), "lecture.mp4");
        Files.write(movie.toPath(), new byte[]{1, 2, 3, 4, 5});
        FileInfo info = new FileInfo(movie.getPath(), "http://transupload.example/core/upload");
        info.addParam("syncno", "77");
        info.setFileKey("file");
        info.setRawParam("Content-Type: video/mp4");
        new FileAction(FileAction.ACTION_UPLOAD).setCookie("sid=2").addFileList(info).execute((ListCallback) (action, responses) -> got = responses);
        await();
        assertTrue(got.get(0) instanceof JsonResponse);
        assertEquals("lecture.mp4", ((JsonResponse) got.get(0)).getString("fileName"));
        JSONObject row = server.table("core_uploads").get(server.table("core_uploads").size() - 1);
        assertEquals("77", row.getJSONObject("fields").getString("syncno"));
        JSONObject file = row.getJSONArray("files").getJSONObject(0);
        assertEquals("file", file.getString("field"));
        assertEquals("video/mp4", file.getString("type"));
        assertEquals(5, file.getInt("size"));
    }

    @Test
    public void imageUrlIsLoadedIntoViewAndProgressHidden() throws Exception {
        // 2x3 PNG
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==");
        CoreRoutes.storeFile(server, "thumb.png", "image/png", png);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ProgressBar progress = new ProgressBar(RuntimeEnvironment.getApplication());
        final int[] size = {-1, -1};
        new FileAction(view, "http://img.example/core/files/thumb.png", progress).execute(new ImageCallback() {
            @Override
            public void onLoadComplete(int width, int height) {
                size[0] = width;
                size[1] = height;
                got = new java.util.ArrayList<>();
            }

            @Override
            public void onLoadFail() {
                got = new java.util.ArrayList<>();
            }
        });
        await();
        assertEquals(2, size[0]);
        assertEquals(3, size[1]);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(view.getDrawable() != null);
    }
}
