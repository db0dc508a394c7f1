/*
 * Base callback for API calls that sorts each response into success, failure or network error.
 * onResponse in TourCommonResponseCallback forwards here to onTourResponse. A JsonResponse whose
 * code is 0 goes to the subclass's onSuccess, and any other code goes to onFail, which shows the
 * server's msg as a toast. A StringResponse, or any other response, goes to the matching onError
 * overload. A debug log is sent only for a JSON reply whose URL maps to an add, modify, delete or
 * sort event, while every non-JSON reply is logged as a warning; with finishOnError set, an error
 * also closes the activity.
 */
package kr.co.fensaza.tourmaker.listener.common;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.network.StringResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.log.HNLogDebug;
import kr.co.fensaza.tourmaker.log.HNLogWarn;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.TourLog;

public abstract class ApiResponseCallback extends TourCommonResponseCallback {
    /**
     * The superclass does not keep the activity, so this field is the one reference used for
     * toasts, resource strings, log sending and finishing.
     */
    public Activity activity;
    public boolean finishOnError;

    public ApiResponseCallback(Activity tActivity, boolean finishOnError) {
        super(tActivity);
        activity = tActivity;
        this.finishOnError = finishOnError;
    }

    @Override
    public void onTourResponse(Call call, int resultCode, Response response) {
        // Only the result code goes into the extra log fields, and this map goes with every log
        // sent below.
        Map<String, String> logMap = new HashMap<>();
        logMap.put("resultCode", String.valueOf(resultCode));
        if (response != null && response instanceof JsonResponse) {
            // log event is chosen from the API url
            String event;
            // Mod plus Order is tested before Add and Mod, so a URL such as ModItemOrder logs as a
            // sort rather than a modify; a URL holding both Add and Mod logs as an add.
            if (call.getUrl().contains("Mod") && call.getUrl().contains("Order")) {
                event = HNLogDebug.CALL_API_SORT;
            } else if (call.getUrl().contains("Add")) {
                event = HNLogDebug.CALL_API_ADD;
            } else if (call.getUrl().contains("Mod")) {
                event = HNLogDebug.CALL_API_MOD;
            } else if (call.getUrl().contains("Del")) {
                event = HNLogDebug.CALL_API_DEL;
            } else {
                // An empty event means no debug log is sent for this reply, which happens for any
                // URL with none of these words.
                event = "";
            }
            TourLog.d("url : " + call.getUrl());
            TourLog.d("result : " + response.toString());
            JsonResponse jResponse = (JsonResponse) response;
            // The reply's code field picks the handler; the log at the end is sent only after
            // onSuccess or onFail has returned.
            if (jResponse.getInt("code") == 0) {
                onSuccess(call, jResponse);
            } else {
                onFail(jResponse);
            }
            if (!TextUtils.isEmpty(event)) {
                LogSendManager.sendLog(activity, "_DEBUG_", "\ud1b5\uc2e0\uc131\uacf5-CommonCallback", event, call, response, logMap);
            }
        } else if (response != null && response instanceof StringResponse) {
            LogSendManager.sendLog(activity, "_WARN_", "\ud1b5\uc2e0\uc2e4\ud328", HNLogWarn.CALL_API_FAIL, call, response, logMap);
            onError(call.getUrl(), resultCode, (StringResponse) response);
        } else {
            LogSendManager.sendLog(activity, "_WARN_", "\ud1b5\uc2e0\uc2e4\ud328", HNLogWarn.CALL_API_FAIL, call, response, logMap);
            // Reached for a null response as well as any response that is neither JSON nor String;
            // a null is cast and passed on as null.
            onError(call.getUrl(), resultCode, (ErrorResponse) response);
        }
    }

    /**
     * Called only for a JSON reply whose code is 0.
     */
    public abstract void onSuccess(Call call, JsonResponse response);

    /**
     * Default failure handling shows the reply's msg field as a short toast; subclasses can
     * override it.
     */
    public void onFail(JsonResponse response) {
        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
    }

    public void onError(String url, int rcode, ErrorResponse response) {
        TourLog.e(url + " : " + rcode);
        Toast.makeText(activity, activity.getString(R.string.tour_error_network) + " : " + rcode, Toast.LENGTH_SHORT).show();
        // The isFinishing check keeps finish from being called again on an activity that is
        // already closing.
        if (finishOnError && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void onError(String url, int rcode, StringResponse response) {
        TourLog.e(url + " : " + rcode);
        // Unlike the ErrorResponse overload, this toast also shows the response text on a second
        // line.
        Toast.makeText(activity, activity.getString(R.string.tour_error_network) + " : " + rcode + "\n" + response, Toast.LENGTH_SHORT).show();
        if (finishOnError && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
