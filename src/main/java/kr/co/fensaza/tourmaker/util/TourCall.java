package kr.co.fensaza.tourmaker.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.tourmaker.R;

/**
 * SAM 서버 요청용 Call.
 * 로그인 쿠키를 모든 요청에 넣고, 요청 중 진행 다이얼로그를 띄울 수 있다.
 */
public class TourCall extends Call {
    /** 로그인 쿠키 (TourMakeActivity / TourInfoActivity 진입 시 설정) */
    private static String cookieData;

    public static void setCookieData(String cookie) {
        cookieData = cookie;
    }

    public TourCall(String url) {
        super(url);
        setCookies(cookieData);
    }

    public TourCall setDialog(Context context) {
        return setDialog(context, context.getString(R.string.message_wait));
    }

    public TourCall setDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        super.setDialog(dialog);
        return this;
    }

    @Override
    public TourCall setMethod(String method) {
        super.setMethod(method);
        return this;
    }

    @Override
    public TourCall setRequestType(String requestType) {
        super.setRequestType(requestType);
        return this;
    }

    @Override
    public TourCall setParamMap(Map<String, String> paramMap) {
        super.setParamMap(paramMap);
        return this;
    }
}
