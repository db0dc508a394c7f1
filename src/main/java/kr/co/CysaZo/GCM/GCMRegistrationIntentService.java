/*
 * Background service that asks Google's InstanceID API for a GCM token and broadcasts the outcome
 * to GCMRegistrationReceiver. A non-empty token goes out with type REGISTRATION_COMPLETE and a
 * token extra, while a null or empty token, including one left null by an IOException, goes out as
 * REGISTRATION_NOT_AVAILABLE.
 */
package kr.co.CysaZo.GCM;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GCMRegistrationIntentService extends IntentService {

	private static final String TAG = "GCMRegistrationIntentService";

	public GCMRegistrationIntentService() {
		super("GCMRegistrationIntentService");
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onHandleIntent(Intent intent) {
		final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
		final String TYPE_GCM = "GCM";
		InstanceID instanceID = InstanceID.getInstance(this);
		String token = null;
		try {
			// Locking on the interned TAG literal serializes token requests from concurrently
			// handled intents in this process.
			synchronized (TAG) {
				token = instanceID.getToken(PROJECT_ID, TYPE_GCM, null);
				Log.i(TAG, "GCM Registration Token: " + token);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent mIntent = new Intent(this, GCMRegistrationReceiver.class);
		if(!TextUtils.isEmpty(token)) {
			mIntent.setAction(GCMRegistUtil.GCM_BROADCAST_RECEIVER);
			mIntent.putExtra("type",GCMRegistUtil.REGISTRATION_COMPLETE);
			mIntent.putExtra("token", token);
			sendBroadcast(mIntent);
		}
		else {
			mIntent.setAction(GCMRegistUtil.GCM_BROADCAST_RECEIVER);
			mIntent.putExtra("type",GCMRegistUtil.REGISTRATION_NOT_AVAILABLE);
			sendBroadcast(mIntent);
		}
	}

}
