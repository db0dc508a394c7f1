package fensaza.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;
import android.util.Log;

import fensaza.net.Network;

import java.io.IOException;

import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.CallTask;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * 저장된 앱 이벤트(MLC_APP_EVENT)를 오래된 것부터 서버로 보낸다. (HttpSenderService 대체)
 * 성공(IsSuccess == YES 또는 ResultCode == 1)하면 삭제, 실패하면 try_count 를 올리고 max_count 에 닿으면 삭제.
 * 오프라인이면 멈추고 다음 upload() 때 이어서 보낸다.
 */
public class AppEventUploader {
	public static final String TAG = "AppEventUploader";
	private static AppEventUploader uploader;

	public Context context;
	public boolean uploading = false;

	private AppEventUploader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized AppEventUploader get(Context context) {
		if (uploader == null || uploader.context != context.getApplicationContext()) {
			uploader = new AppEventUploader(context);
		}
		return uploader;
	}

	public void upload() {
		synchronized (this) {
			if (uploading) return;
			uploading = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					uploadAll();
				} finally {
					synchronized (AppEventUploader.this) {
						uploading = false;
					}
				}
			}
		}, TAG).start();
	}

	public void uploadAll() {
		SQLiteManager dbManager = new SQLiteManager(context);
		while (new Network(context).getNetworkType() != Network.STATUS.OFFLINE) {
			AppEventModel event = dbManager.GetAppEvent();
			if (event.event_seq == 0) break;

			boolean success = send(event);
			try {
				if (success) {
					dbManager.DeleteAppEvent(event);
				} else {
					event.try_count++;
					if (event.try_count >= event.max_count) dbManager.DeleteAppEvent(event);
					else dbManager.UpdateAppEvent(event);
					// 실패한 이벤트는 다음 upload() 때 다시 보낸다
					break;
				}
			} catch (SQLiteDatabaseLockedException e) {
				ExceptionReporter.getReporter(context).printException("AppEventModel : " + event, e);
				break;
			}
		}
	}

	public boolean send(AppEventModel event) {
		String[] split = event.url.split("\\?");
		Call call = new Call((split.length > 0) ? split[0] : "");
		call.setMethod("POST");
		call.setParamString(!TextUtils.isEmpty(event.param) ? event.param : (split.length > 1) ? split[1] : "");
		call.setRequestType(Call.REQUESTTYPE_WWWFORM);

		Response response = null;
		try {
			response = new CallTask(call, null).connect(call);
		} catch (IOException e) {
			Log.e(TAG, "send fail : " + event, e);
		}

		if (response instanceof JsonResponse) {
			JsonResponse json = (JsonResponse) response;
			return "YES".equalsIgnoreCase(json.getString("IsSuccess")) || "1".equalsIgnoreCase(json.getString("ResultCode"));
		}
		return false;
	}
}
