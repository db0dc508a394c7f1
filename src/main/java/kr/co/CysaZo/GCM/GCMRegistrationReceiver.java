/*
 * Receives the registration result broadcast and reports it to the server's JLog.aspx log as a
 * form-encoded POST of type 1002 with user, device, package, company and version fields. A
 * REGISTRATION_COMPLETE intent sends its URL-encoded token extra, and REGISTRATION_NOT_AVAILABLE
 * sends the plain text none as gcmId. A reply that is not JSON with IsSuccess equal to YES causes
 * the request to be stored in the SQLite event table and the uploader to be started, the same
 * retry path GCMRegistUtil uses.
 */
package kr.co.CysaZo.GCM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

public class GCMRegistrationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// Only intents carrying the action defined in GCMRegistUtil are handled; any other action
		// is ignored.
		if (intent.getAction().equalsIgnoreCase(GCMRegistUtil.GCM_BROADCAST_RECEIVER))
		{
			DeviceUtility mDeviceUtility = new DeviceUtility(context);
			String type = intent.getStringExtra("type");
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
			// A missing type extra becomes empty so the comparisons below cannot throw; an empty
			// type matches neither branch.
			if (type == null) type = "";
			final AppEventModel model2 = new AppEventModel();
			if (type.equalsIgnoreCase(GCMRegistUtil.REGISTRATION_COMPLETE))
			{
				String token = intent.getStringExtra("token");

				try
				{
					// URLEncoder turns spaces into plus signs, so a token "a b" would be sent as
					// "a+b".
					token = URLEncoder.encode(token, "utf-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					token = "";
				}
				model2.url = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
				model2.param = String.format("type=1002&userId=%s&deviceModel=%s&androidId=%s&gcmId=%s&packageNm=%s&companySeq=%d&appVersion=%s", userId, model, id, token, packageName, AppMain.getCompany_seq(), version);
				Log.d("GCMTEST", "url : " + model2.url);
				Log.d("GCMTEST", "param : " + model2.param);
			}
			else if (type.equalsIgnoreCase(GCMRegistUtil.REGISTRATION_NOT_AVAILABLE))
			{
				model2.url = DomainAddress.getUrlMLC(context) + "/App/JLog.aspx";
				// The server still receives a row for this device, with gcmId set to the plain
				// text none in place of a token.
				String token = "none";
				model2.param = String.format("type=1002&userId=%s&deviceModel=%s&androidId=%s&gcmId=%s&packageNm=%s&companySeq=%d&appVersion=%s", userId, model, id, token, packageName, AppMain.getCompany_seq(), version);
				Log.d("GCMTEST", "url : " + model2.url);
				Log.d("GCMTEST", "param : " + model2.param);
			}

			Call call = new Call(model2.url).setParamString(model2.param).setMethod("POST");
			call.setRequestType("application/x-www-form-urlencoded");
			call.call(new Callback()
			{
				@Override
				public void onResponse(Call request, int errorCode, Response response)
				{
					// Success needs all three conditions: a response, a JSON body, and IsSuccess
					// exactly equal to YES (case-sensitive); anything else is queued for retry.
					boolean isSuccess = response != null && response instanceof JsonResponse && "YES".equals(((JsonResponse) response).getString("IsSuccess"));
					if (!isSuccess)
					{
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
}
