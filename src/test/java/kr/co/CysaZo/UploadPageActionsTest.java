package kr.co.CysaZo;

import static kr.co.CysaZo.StartPathSupport.PASSWORD;
import static kr.co.CysaZo.StartPathSupport.USER;
import static kr.co.CysaZo.StartPathSupport.nextStarted;
import static kr.co.CysaZo.StartPathSupport.open;
import static kr.co.CysaZo.StartPathSupport.staging;
import static kr.co.CysaZo.StartPathSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;
import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.MobileLearningCenterForPepper.PepperLoginActivity;
import kr.co.fensaza.hnmobileframework.qr.HNQRCodeActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.StandInServer;

/** page links that use the device: uploadfile://, downloadfile://, qrcoderead://, clipboard://, device auth */
@RunWith(RobolectricTestRunner.class)
public class UploadPageActionsTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        server = staging();
        PepperLoginActivity login = org.robolectric.Robolectric.buildActivity(PepperLoginActivity.class).setup().get();
        login.DoLoginAction("{\"userId\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}", "0");
        home = open(nextStarted(login));
        waitFor(() -> !new ConfigPreference(ctx).getClientId().isEmpty()); // the upload credential fetched at login
        shadowOf(ctx).grantPermissions(Utilities.getDownloadPermission());
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
    }

    private File file(String name, byte[] content) throws Exception {
        File f = new File(ctx.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    /** the page's link, then the file picked in the picker the app opened (request 601) */
    private void uploadThroughPage(String link, File picked) {
        assertTrue(home.m_UrlAction.CheckUrl(link));
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private JSONObject uploaded(String path, String fileName) {
        synchronized (server.table("uploads")) {
            for (JSONObject row : server.table("uploads")) {
                if (row.optString("path").equalsIgnoreCase(path) && row.optString("fileName").equals(fileName)) return row;
            }
        }
        return null;
    }

    private String pageScript() {
        String u = shadowOf(home.m_WebView).getLastLoadedUrl();
        return u == null ? "" : u;
    }

    @Test
    public void commonFileV2UploadReachesServerAndPage() throws Exception {
        File doc = file("report.pdf", "%PDF-1.4 report".getBytes());
        uploadThroughPage("uploadfile://?type=commonfilev2&fileType=pdf&callback=onUploaded&boardSeq=7", doc);
        waitFor(() -> pageScript().startsWith("javascript:onUploaded('commonfilev2'"));
        JSONObject row = uploaded("/Common/FileUploadV2", "report.pdf");
        assertNotNull(row);
        assertEquals(doc.length(), row.getLong("size"));
        assertEquals("7", row.getString("boardSeq"));
        assertTrue(pageScript(), pageScript().contains(row.getString("storedName")));
    }

    @Test
    public void imageUploadShowsProgressAndHandsTheAnswerToThePage() throws Exception {
        File doc = file("notes.txt", "hello".getBytes());
        uploadThroughPage("uploadfile://?type=image&fileType=all&callback=onImage", doc);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> pageScript().startsWith("javascript:onImage('image'"));
        assertNotNull(uploaded("/Common/TelerikUpload", "notes.txt"));
    }

    @Test
    public void ftpUploadGoesToTheFtpHandler() throws Exception {
        File doc = file("plan.docx", "plan".getBytes());
        uploadThroughPage("uploadfile://?type=ftp&fileType=all&callback=onFtp", doc);
        waitFor(() -> pageScript().startsWith("javascript:onFtp('ftp'"));
        JSONObject row = uploaded("/FTPFileUpload.ashx", "plan.docx");
        assertEquals("edumanager.example", row.getString("host"));
    }

    @Test
    public void transUploadTakesANumberThenSendsTheFile() throws Exception {
        File doc = file("lecture.pdf", "lecture".getBytes());
        uploadThroughPage("uploadfile://?type=trans&fileType=all&callback=onTrans&courseCd=C1", doc);
        waitFor(() -> pageScript().startsWith("javascript:onTrans('trans'"));
        JSONObject row = uploaded("/partner/fileupload.php", "lecture.pdf");
        assertEquals("C1", row.getString("courseCd"));
        assertTrue(pageScript(), pageScript().contains("\"conversion_seq\":" + row.getString("syncno")));
    }

    @Test
    public void documentOverThirtyMegabytesIsRefused() throws Exception {
        File big = new File(ctx.getExternalFilesDir(null), "big.pdf");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(31457280L);
        }
        int before = server.received("/Common/FileUploadV2").size();
        uploadThroughPage("uploadfile://?type=commonfilev2&fileType=pdf&callback=onUploaded", big);
        assertEquals(ctx.getString(R.string.tour_error_big_document_file), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(before, server.received("/Common/FileUploadV2").size());
    }

    @Test
    public void downloadFileSavesToDownloadsAndOffersToOpen() throws Exception {
        // a document an earlier upload left on the server
        server.table("uploads").add(StandInServer.obj("path", "/Common/FileUploadV2", "fileName", "guide.pdf",
                "storedName", "guide.pdf", "content", java.util.Base64.getEncoder().encodeToString("%PDF guide".getBytes())));
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        target.delete();
        assertTrue(home.m_UrlAction.CheckUrl("downloadfile://?url=" + Uri.encode("http://testportal.academy.example/upload/guide.pdf")));
        final Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("content", opened[0].getData().getScheme());
        assertEquals("%PDF guide", new String(java.nio.file.Files.readAllBytes(target.toPath())));
    }

    @Test
    public void downloadWithoutStoragePermissionAsksThenDownloadsOnceGranted() throws Exception {
        server.table("uploads").add(StandInServer.obj("path", "/Common/FileUploadV2", "fileName", "memo.pdf",
                "storedName", "memo.pdf", "content", java.util.Base64.getEncoder().encodeToString("memo".getBytes())));
        String[] storage = Utilities.getDownloadPermission();
        shadowOf(ctx).denyPermissions(storage);
        assertTrue(home.m_UrlAction.CheckUrl("downloadfile://?url=" + Uri.encode("http://testportal.academy.example/upload/memo.pdf")));
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.dialog_permission_storage_info), shadowOf(ask).getMessage().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(20000, asked.requestCode);
        shadowOf(ctx).grantPermissions(storage);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        waitFor(() -> new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "memo.pdf").exists());
    }

    /** qrcoderead:// with these before the camera: the scanner screen, backed out of if it reads nothing */
    private String scanThroughPage(Barcode... inFront) {
        CameraSource.putInFront(CameraSource.CAMERA_FACING_BACK, (Object[]) inFront);
        assertTrue(home.m_UrlAction.CheckUrl("qrcoderead://"));
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(HNQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<HNQRCodeActivity> screen =
                org.robolectric.Robolectric.buildActivity(HNQRCodeActivity.class, scan).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        if (!screen.get().isFinishing()) screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(home).receiveResult(scan, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        return pageScript();
    }

    @Test
    public void qrCodeReadHandsTheScannedCodeToThePage() {
        assertEquals("javascript:window.OnQrcodeResult('ROOM+301');",
                scanThroughPage(new Barcode(Barcode.QR_CODE, Barcode.TEXT, "ROOM 301")));
        String page = scanThroughPage(new Barcode(32 /* EAN-13 */, Barcode.TEXT, "8801234567890"),
                new Barcode(Barcode.QR_CODE, Barcode.URL, "http://academy.example/c?id=7"));
        assertEquals("javascript:window.OnQrcodeResult('http%3A%2F%2Facademy.example%2Fc%3Fid%3D7');", page);
        assertEquals(page, scanThroughPage());
    }

    @Test
    public void clipboardLinkCopiesItsText() {
        assertTrue(home.m_UrlAction.CheckUrl("clipboard://수강코드 1234"));
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("수강코드 1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** the More tab's 기기 인증 row: asks, then registers or releases this device and shows the server's answer */
    private void tapAuthDeviceRow(MoreActivity more, int question) {
        for (int i = 0; i < more.items.size(); i++) {
            if (more.items.get(i).TabId == Company.eTAB_AUTH_DEVICE) more.listView.performItemClick(null, i, i);
        }
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(question), shadowOf(ask).getMessage().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void authDeviceRowRegistersThisDeviceOthersAreRefusedBeforePlayUntilReleased() {
        server.table("auth_devices").clear();
        assertTrue(home.m_UrlAction.CheckUrl("more://"));
        MoreActivity more = open(shadowOf(home).getNextStartedActivity());
        LoginPreference pref = new LoginPreference(ctx);
        tapAuthDeviceRow(more, R.string.dialog_reg_auth_device);
        waitFor(pref::getUseCheckAuthDevice);
        assertEquals("기기가 인증되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.table("auth_devices").size());

        // the same user on another device, REAL server: the check before play refuses with the server's message
        DomainAddress.setServerDomainType(ServerDomainType.REAL);
        String thisDevice = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "OTHER-DEVICE");
        ShadowToast.reset();
        assertTrue(home.m_UrlAction.CheckUrl("drmplay://HLSC00100/3001/01/0"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("다른 기기가 인증되어 있습니다. 인증 기기 관리에서 해제 후 이용해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        DomainAddress.setServerDomainType(ServerDomainType.STAGING);

        // back on this device the row releases it
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, thisDevice);
        tapAuthDeviceRow(more, R.string.dialog_release_auth_device);
        waitFor(() -> !pref.getUseCheckAuthDevice());
        assertEquals("기기 인증이 해제되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("auth_devices").isEmpty());
    }

    /** the device's photo store, as GalleryActivity reads it (MediaStore images: _id, _data) */
    public static class PhotoStore extends android.content.ContentProvider {
        static final java.util.List<String> photos = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            for (int i = 0; i < photos.size(); i++) c.addRow(new Object[]{String.valueOf(i + 1), photos.get(i)});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoViewUploadsTheChosenPhotoAndReadsItInThePage() throws Exception {
        File photo = new File(ctx.getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoStore.photos.clear();
        PhotoStore.photos.add(photo.getAbsolutePath());
        org.robolectric.Robolectric.buildContentProvider(PhotoStore.class).create("media");

        assertTrue(home.m_UrlAction.CheckUrl("jscall://callphotoview?count=2&pathFolderType=Board"));
        Intent pick = shadowOf(home).getNextStartedActivity();
        GalleryActivity gallery = org.robolectric.Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        waitFor(() -> gallery.gridView.getAdapter() != null && gallery.gridView.getAdapter().getCount() == 1);
        gallery.gridView.performItemClick(null, 0, 0);
        assertEquals(gallery.getString(R.string.gallery_activity_sending) + "(1/2)", gallery.selectButton.getText().toString());
        gallery.selectButton.performClick();

        shadowOf(home).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> pageScript().startsWith("javascript:ReadingPhoto("));
        List<StandInServer.Req> got = server.received("/Common/MobileUpload");
        assertEquals("Board", got.get(got.size() - 1).param("path"));
    }

    @Test
    public void kakaoShareBuildsTheFeedForStaging() {
        assertTrue(home.m_UrlAction.CheckUrl("kakaotalkshare://?title=%EA%B0%95%EC%A2%8C&thumb=http%3A%2F%2Fimg.example%2Fa.png"
                + "&link=http%3A%2F%2Fportal.academy.example%2Fc%2F1&linktitle=%EB%B3%B4%EA%B8%B0"));
        com.kakao.message.template.FeedTemplate feed = com.kakao.kakaolink.v2.KakaoLinkService.getInstance().lastTemplate;
        assertEquals("[STAGING]강좌", feed.content.title);
        assertEquals("http://testportal.academy.example/c/1", feed.content.link.webUrl);
        assertEquals("https://img.example/a.png", feed.content.imageUrl);
        assertEquals(2, feed.buttons.size());
    }

    @Test
    public void facebookShareOffersTheLink() {
        // a company that uses Facebook (Pepper doesn't: its UrlAction has no share dialog)
        AppMain.CompanyInfo.useFacebook = true;
        home.m_UrlAction.Init(home, home.m_WebView);
        assertTrue(home.m_UrlAction.CheckUrl("facebookshare://?linkweb=http%3A%2F%2Fportal.academy.example%2Fc%2F1"));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://portal.academy.example/c/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ebookPdfInASubPageIsHandedToTheDownloadManagerOnConfirm() throws Exception {
        assertTrue(home.m_UrlAction.CheckUrl("modal://?url=" + java.net.URLEncoder.encode("http://portal.academy.example/Ebook/3", "UTF-8") + "&title=ebook&header=Y"));
        UserTabWebviewActivity page = open(shadowOf(home).getNextStartedActivity());
        // the page asks for the book's PDF, as the WebView reports each resource it loads
        String pdf = "http://ebook.fensaza.co.kr/viewer/book3.pdf?reqSubType=dn";
        shadowOf(page.webView5).getWebViewClient().onLoadResource(page.webView5, pdf);
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.dialog_download_pdf_info), shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.DownloadManager dm = (android.app.DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager sdm = shadowOf(dm);
        assertEquals(1, sdm.getRequestCount());
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest req = shadowOf(sdm.getRequest(0));
        assertEquals(pdf, req.getUri().toString());
        assertTrue(String.valueOf(req.getDestination()), req.getDestination().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/book3.pdf"));
    }

    @Test
    public void movieOfOneGigabyteIsRefusedBeforeTranscodingUpload() throws Exception {
        File big = new File(ctx.getExternalFilesDir(null), "lecture.mp4");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(1073741824L);
        }
        uploadThroughPage("uploadfile://?type=aws_trans&fileType=mov&callback=onMovie&source=board", big);
        assertEquals(ctx.getString(R.string.tour_error_big_file), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(server.received("/AWS/TransactUploadNumber").isEmpty());
        big.delete();
    }

    @Test
    public void awsTransUploadPausedAtCancelResumesThroughTranscoding() throws Exception {
        File movie = file("clip.mp4", "not really a movie".getBytes());
        int tokens = server.received("/uaa/oauth/token").size();
        uploadThroughPage("uploadfile://?type=aws_trans&fileType=mov&callback=onMovie&source=board&courseCd=C9", movie);
        // 취소 버튼: 확인 창이 뜨는 동안 업로드는 멈춘다
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_button_cancel).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !server.received("/AWS/TransactUploadNumber").isEmpty());
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(tokens, server.received("/uaa/oauth/token").size());
        List<StandInServer.Req> numbers = server.received("/AWS/TransactUploadNumber");
        assertEquals("C9", numbers.get(numbers.size() - 1).param("courseCd"));

        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> pageScript().startsWith("javascript:onMovie('aws_trans'"));
        JSONObject row = uploaded("/media/v1/transcoding", "clip.mp4");
        assertEquals("api.prod.vendor.example", row.getString("host"));
        List<StandInServer.Req> sent = server.received("/uaa/oauth/token");
        assertEquals("Basic " + server.find("credentials", "companySeq", "23423").getString("credential"),
                sent.get(sent.size() - 1).header("authorization"));
        JSONObject conv = server.find("conversions", "orgFileName", "clip.mp4");
        assertEquals("SUBMITTED", conv.getString("state"));
        assertTrue(pageScript(), pageScript().contains("\"transcodingId\":\"" + conv.getString("transcodingId") + "\""));
    }

    @Test
    public void awsTransUploadOfAMovieNamedWithAPercentSignHandsItsNameToThePage() throws Exception {
        File movie = file("진도 50%.mp4", "movie".getBytes());
        uploadThroughPage("uploadfile://?type=aws_trans&fileType=mov&callback=onMovie&source=board", movie);
        waitFor(() -> pageScript().startsWith("javascript:onMovie('aws_trans'"));
        assertTrue(pageScript(), pageScript().contains("\"originalFileName\":\"진도 50%.mp4\""));
    }

    @Test
    public void awsTransUploadCancelledStopsBeforeTranscoding() throws Exception {
        File movie = file("drop.mp4", "movie to drop".getBytes());
        uploadThroughPage("uploadfile://?type=aws_trans&fileType=mov&callback=onMovie&source=board", movie);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_button_cancel).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(ctx.getString(R.string.tour_popup_canceled_upload),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(uploaded("/media/v1/transcoding", "drop.mp4"));
        assertFalse(pageScript().startsWith("javascript:onMovie("));
    }

    @Test
    public void awsTransUploadWithAWrongCredentialIsRefusedAtTheToken() throws Exception {
        new ConfigPreference(ctx).setClientId("d3Jvbmc6Y2xpZW50");
        File movie = file("refused.mp4", "movie".getBytes());
        uploadThroughPage("uploadfile://?type=aws_trans&fileType=mov&callback=onMovie&source=board", movie);
        waitFor(() -> ctx.getString(R.string.tour_error_upload).equals(
                String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        List<StandInServer.Req> tokens = server.received("/uaa/oauth/token");
        assertEquals("Basic d3Jvbmc6Y2xpZW50", tokens.get(tokens.size() - 1).header("authorization"));
        assertNull(uploaded("/media/v1/transcoding", "refused.mp4"));
        assertFalse(pageScript().startsWith("javascript:onMovie("));
    }
}
