/*
 * Sends a device's push registration token to the server's JLog.aspx endpoint as a form-encoded
 * POST of type 1002, together with the user id, device model, Android id, package name, company
 * sequence and app version. Each value is URL-encoded before it goes into the body. When the reply
 * is not a JSON object whose IsSuccess is YES, the request is saved to the local SQLite event
 * table and the uploader is started so queued events can be sent again.
 */
package kr.co.CysaZo.GCM;

import android.content.Context;
import android.util.Log;

import fensaza.domain.DomainAddress;
import fensaza.library.AppEventUploader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Common.DeviceUtility;
import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class GCMRegistUtil
{
    public static final String REGISTRATION_COMPLETE     = "registrationComplete";
    public static final String REGISTRATION_NOT_AVAILABLE = "registrationNotAvailable";
    /**
     * Broadcast action shared by the registration service, which sets it on its result intent, and
     * the receiver, which matches against it; the field is not final, so changing it changes both
     * sides at once.
     */
    public static       String GCM_BROADCAST_RECEIVER  = "GCMRegistrationResult";

    /**
     * Reports the push token to the server log; if that fails the event is queued for a later upload.
     *
     * @param token push registration token
     * @param context context
     */
    public static void registerToken(String token, final Context context)
    {
        DeviceUtility mDeviceUtility = new DeviceUtility(context);
        // Fields start empty so that, if encoding throws part way through, the values not yet
        // reached go into the body as empty strings.
        String id = "", model = "", packageName = "", version = "";
        String userId = "";
        try
        {
            packageName = URLEncoder.encode(context.getPackageName(), "utf-8");
            model = URLEncoder.encode(mDeviceUtility.getModel(), "utf-8");
            id = URLEncoder.encode(mDeviceUtility.getAndroidId(), "utf-8");
            version = URLEncoder.encode(mDeviceUtility.getPackageVersion(), "utf-8");
            userId = URLEncoder.encode(new LoginPreference(context).getUserId(), "utf-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        final AppEventModel model2 = new AppEventModel();
        try
        {
            // Encoding keeps reserved characters from splitting the form body; for example a token
            // "a:b" is sent as "a%3Ab".
            token = URLEncoder.encode(token, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            token = "";
        }
        model2.url = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
        // companySeq is formatted with %d, so the value from AppMain must be an integral type or
        // String.format throws.
        model2.param = String.format(
                "type=1002&userId=%s&deviceModel=%s&androidId=%s&gcmId=%s&packageNm=%s&companySeq=%d&appVersion=%s", userId,
                model, id, token, packageName, AppMain.getCompany_seq(), version);
        Call call = new Call(model2.url).setMethod("POST").setParamString(model2.param);
        call.setRequestType("application/x-www-form-urlencoded");
        call.call(new Callback()
        {
            @Override
            public void onResponse(Call request, int errorCode, Response response)
            {
                Log.d("FCMTEST", "response : " + response);
                // A null response or any non-JSON response fails the instanceof test, so it counts
                // as a failure just like an IsSuccess other than YES.
                boolean isSuccess = response instanceof JsonResponse && "YES".equals(((JsonResponse) response).getString("IsSuccess"));
                if (!isSuccess)
                {
                    // The queued event is rebuilt from the finished request's own url and
                    // parameter string, then the uploader is triggered.
                    AppEventModel model2 = new AppEventModel();
                    model2.url = request.getUrl();
                    model2.param = request.getParamMapString();
                    SQLiteManager mSQLiteManager = new SQLiteManager(context);
                    mSQLiteManager.InsertAppEvent(model2);

                    AppEventUploader.get(context).upload();
                }
            }
        });
    }
}
