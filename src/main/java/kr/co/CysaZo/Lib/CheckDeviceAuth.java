package kr.co.CysaZo.Lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import fensaza.log.HNLogDebug;
import fensaza.log.LogSendManager;
import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * 기기 인증 확인.
 * 재생/다운로드 전에 이 기기가 사용자의 인증 기기인지 서버(ApiRoute type=48)에 확인한다.
 * 인증된 기기면 onDone(true), 다른 기기로 인증되어 있으면 서버 메시지를 보여주고 onDone(false),
 * 통신 실패는 onError().
 */
public class CheckDeviceAuth {

    public interface Callback {
        void onDone(boolean isValid);

        void onError();
    }

    public void check(final Activity activity, boolean showProgress, final Callback callback) {
        String url = AppMain.CompanyInfo.getUrl(activity, Company.eURL_REG_AUTH_DEVICE);

        ProgressDialog dialog = null;
        if (showProgress) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("기기 인증을 확인하고 있습니다.");
            dialog.setCancelable(false);
        }

        Call call = new Call(url).setCookies(new LoginPreference(activity).getCookie());
        if (dialog != null) {
            call.setDialog(dialog);
        }
        call.call(new kr.co.fensaza.network.Callback() {
            @Override
            public void onResponse(Call call, int callNo, Response response) {
                if (!(response instanceof JsonResponse) || activity.isFinishing()) {
                    LogSendManager.sendLog(activity, "_WARN_", "기기인증(실패)", HNLogDebug.CALL_DEVICE_AUTH_FAIL, call, response, new HashMap<String, String>());
                    callback.onError();
                    return;
                }

                JsonResponse json = (JsonResponse) response;
                boolean isValid = "YES".equalsIgnoreCase(json.getString("IsSuccess"));
                if (isValid) {
                    LogSendManager.sendLog(activity, "_DEBUG_", "기기인증", HNLogDebug.CALL_DEVICE_AUTH, call, response, new HashMap<String, String>());
                } else {
                    LogSendManager.sendLog(activity, "_WARN_", "기기인증(실패)", HNLogDebug.CALL_DEVICE_AUTH_FAIL, call, response, new HashMap<String, String>());
                    String message = json.getString("Message");
                    if (TextUtils.isEmpty(message)) {
                        message = "인증된 기기가 아닙니다.";
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                callback.onDone(isValid);
            }
        });
    }
}
