/*
 * Handles Firebase data messages by dispatching on the numeric "type" field: remove one
 * notification by key, remove all, set the launcher badge, or show a full push. A full push is
 * shown only when the user allows push. It builds a notification whose tap opens the activity
 * Company returns for eACTIVITY_LOGIN, with tab, URL and user extras. It also broadcasts
 * "PushReceivedInActivity" for in-app listeners and may set the badge. Separately, a message with
 * an all-digit userSeq is recorded as a receive event through SQLiteManager and AppEventUploader,
 * whether or not anything was shown. Refreshed tokens go to GCMRegistUtil.
 */
package kr.co.CysaZo.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fensaza.SharedPreference.AppPreference;
import fensaza.library.AppEventUploader;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Common.Define;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;

public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Not final, unlike the helpers below, so a subclass can swap the small notification icon.
     */
    public int getNotificationIconResId() {
        return R.drawable.ic_notification_icon;
    }

    public final void sendBadgeCount(int badgeCount) {
        // Badge request that names this package and its LoginActivity as the target component for
        // the count.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", this.getPackageName());
        intent.putExtra("badge_count_class_name", this.getPackageName() + ".LoginActivity");
        sendBroadcast(intent);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as malformed text, so a
     * missing field also yields the default. For example, null or "12a" gives 0, and "7" gives 7.
     */
    public final int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        }
        catch(NumberFormatException e){
            return defaultValue;
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A missing or non-numeric type becomes 0, which matches no case, so the message is
        // ignored.
        int type = parseIntOrDefault(remoteMessage.getData().get("type"), 0);

        String key, tabIndex, title, message, nextURL, userSeq, indexDetail, badgeCount, imageURL;

        NotificationManager notificationManager = (NotificationManager)getSystemService(getBaseContext().NOTIFICATION_SERVICE);

        Log.d("FCMTEST", "data : " + remoteMessage.getData());
        Log.d("FCMTEST", "from : " + remoteMessage.getFrom());
        Log.d("FCMTEST", "key : " + remoteMessage.getCollapseKey());
        Log.d("FCMTEST", "intent: " + remoteMessage.toIntent().getExtras().toString());

        switch (type) {
            // 알림 아이디로 지우기
            case 2:
                // Targets the notification posted by a type 1 push with the same key, since that
                // key is used as the notification id.
                notificationManager.cancel(parseIntOrDefault(remoteMessage.getData().get("key"), 0));
                break;
            // 전체 알림 지우기
            case 3:
                notificationManager.cancelAll();
                break;
            // 알림 갯수 설정하기
            case 4:
                // A missing or malformed count sets the badge to 0.
                sendBadgeCount(parseIntOrDefault(remoteMessage.getData().get("badgeCnt"), 0));
                break;
            // 기본 푸쉬 처리
            case 1:
                Company company = AppMain.CompanyInfo;
                boolean isLogin = company.isLogin();
                AppPreference appPreference = new AppPreference(getBaseContext());
                boolean isPushAllowed = appPreference.isAllowPush();

                // Passing key and tabIndex through parseIntOrDefault turns them into digit
                // strings, so the later Integer.parseInt calls on them cannot fail. For example, a
                // key of "x" becomes "0".
                key = "" + parseIntOrDefault(remoteMessage.getData().get("key"), 0);
                tabIndex = "" + parseIntOrDefault(remoteMessage.getData().get("tabIndex"), 0);
                title = remoteMessage.getData().get("title");
                message = remoteMessage.getData().get("message");
                nextURL = remoteMessage.getData().get("nextUrl");
                userSeq = remoteMessage.getData().get("userSeq");
                indexDetail = remoteMessage.getData().get("indexDetail");
                badgeCount = remoteMessage.getData().get("badgeCnt");
                imageURL = remoteMessage.getData().get("imageURL");

                // Showing and announcing the push are skipped when push is disabled, but the event
                // logging below still runs.
                if(isPushAllowed){
                    if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(company.getAppName()))
                        title = company.getAppName().trim();

                    android.graphics.Bitmap bm = null;

                    // Download image
                    if (!TextUtils.isEmpty(imageURL) ) {
                        // The image is downloaded on the calling thread before the notification is
                        // posted. Any failure is only printed and leaves bm null, which gives a
                        // text-only notification.
                        try {
                            URL url = new URL(imageURL);
                            URLConnection connection = url.openConnection();
                            connection.connect();
                            BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                            bm = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent(this, company.getNextActivity(Company.eACTIVITY_LOGIN));
                    // CLEAR_TOP with SINGLE_TOP reuses an existing top instance of the target
                    // activity and delivers these extras to it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("DEFINE_NOTIFY", Define.NOTIFY_GCM_NOTI_REGIST.getValue());
                    intent.putExtra("TAB_INDEX", Integer.parseInt(tabIndex));
                    if(nextURL != null && !TextUtils.isEmpty(nextURL)) intent.putExtra("NEXT_URL", nextURL);
                    if(userSeq != null && !TextUtils.isEmpty(userSeq)) intent.putExtra("USER_SEQ", userSeq);
                    if(indexDetail != null && !TextUtils.isEmpty(indexDetail)) intent.putExtra("INDEX_DETAIL", indexDetail);
                    // The key serves as the request code. FLAG_CANCEL_CURRENT replaces any earlier
                    // PendingIntent with that code, so a newer push with the same key carries its
                    // own extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(key), intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTI_CHANEL_ID")
                            .setSmallIcon(getNotificationIconResId())
                            .setTicker(title)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    if (bm != null) {
                        builder.setLargeIcon(bm)
                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bm));
                    }

                    // Because the id comes from the key, a later push with the same key replaces
                    // this notification instead of adding another.
                    int idx = Integer.valueOf(key);
                    notificationManager.notify(idx, builder.build());

                    Intent intPush = new Intent("PushReceivedInActivity");
                    intPush.putExtra("tabIndex", Integer.parseInt(tabIndex));
                    intPush.putExtra("title", title);
                    intPush.putExtra("message", message);
                    intPush.putExtra("pushedUrl", nextURL);
                    sendBroadcast(intPush);

                    if(!TextUtils.isEmpty(badgeCount)){
                        sendBadgeCount(Integer.parseInt(badgeCount));
                    }
                }

                // 로깅하기
                if(userSeq != null && !TextUtils.isEmpty(userSeq) && TextUtils.isDigitsOnly(userSeq)) {
                    // Reached only for a non-empty, all-digit userSeq. Login and push-allowed
                    // states are recorded as Y/N and 1/0.
                    String resultEncode = "";
                    String loginYN = isLogin ? "Y" : "N";
                    String pushType = isPushAllowed ? "1" : "0";
                    try {
                        // The comma is percent-encoded. For example, a logged-in user with push
                        // allowed gives loginYn_Y%2CpushType_1.
                        resultEncode = URLEncoder.encode("loginYn_" + loginYN + "," + "pushType_" + pushType, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    SQLiteManager sqLiteManager = new SQLiteManager(getBaseContext());
                    AppEventModel appEventModel = new AppEventModel();
                    appEventModel.max_count = 10;
                    String str_url_arg;
                    str_url_arg = company.getUrl(this, Company.eURL_NOTIFY_EVENT);
                    // The parameters are appended with "&", so the base event URL is expected to
                    // already contain a query string.
                    str_url_arg += "&eventType=recv&userSeq=" + userSeq + "&result=" + resultEncode;
                    appEventModel.url = str_url_arg;
                    if(appEventModel.url.contains("?")) {
                        String[] urlParts;
                        // param is the text after the first "?" and before any second one. For
                        // example, "base?a=1&eventType=recv&userSeq=5&result=x" gives
                        // "a=1&eventType=recv&userSeq=5&result=x".
                        urlParts = appEventModel.url.split("\\?");
                        appEventModel.param = urlParts[1];
                    }

                    // The event row is written to the local database before the upload is
                    // triggered.
                    sqLiteManager.InsertAppEvent(appEventModel);
                    AppEventUploader.get(this).upload();
                }
                break;
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("TEST", "fcm token refreshed");
        // Passes the new token and the base context to GCMRegistUtil.registerToken.
        GCMRegistUtil.registerToken(token, getBaseContext());

    }
}
