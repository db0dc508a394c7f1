/*
 * Receives system and app broadcasts. On boot it re-registers the weekly alarms from the stored
 * schedule. On the app's alarm action it re-arms the alarms, vibrates and posts a notification. On
 * a connectivity change it flags the change in AppMain. After that, every listener in the static
 * table gets the action string, whether or not a handler matched it.
 */
package kr.co.CysaZo.Common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Enumeration;
import java.util.Hashtable;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.IFensazaReceiverEventListener;
import kr.co.CysaZo.R;

/**
 * The listener table is static, so every receiver instance and every registering screen share it;
 * Hashtable makes each single put, remove or lookup synchronized.
 */
public class FensazaReceiver extends BroadcastReceiver {
	/// 이벤트 리스너
	public static Hashtable<String, IFensazaReceiverEventListener> listeners = new Hashtable<String, IFensazaReceiverEventListener>();
	/// 리스너 등록
	public static void AddEventListner(final String key, final IFensazaReceiverEventListener target) {
		// The first registration under a key wins; a later call with the same key is silently
		// ignored.
		if(listeners.containsKey(key)) return;
		listeners.put(key, target);
	}
	public static void AddEventListner(final String key, final IFensazaReceiverEventListener target, final boolean bOverwriteIfExist) {
		// With bOverwriteIfExist false this behaves like the two-argument overload; with true the
		// old listener is dropped and the new one stored under the same key.
		if(listeners.containsKey(key)) {
			if(!bOverwriteIfExist)
				return;
			listeners.remove(key);
		}
		listeners.put(key, target);
	}
	/// 리스너 제거
	public static void RemoveEventListener(final String key) {
		// Removing a key that was never registered does nothing.
		if(!listeners.containsKey(key)) return;
		listeners.remove(key);
	}

	/// 알람 셋팅
	public void AlarmSetting(final Context context, Intent intent) {
		// A new manager reads the saved schedule and registers or cancels each weekday alarm,
		// since AlarmManager alarms do not survive a reboot.
		FensazaAlarmManager temp = new FensazaAlarmManager(context);
		temp.RunAlarm();
	}
	
	public void NetworkChange(final Context context, Intent intent) {
		// Only a "Y" flag is stored; the network state itself is not read here.
		AppMain.setNetworkChangeYn("Y");
	}

	/// 안드로이드OS가 Receiver로 보내주는 Broadcast의 수신부
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Actions that match no branch skip the handlers but still reach the listener loop below.
		String action = intent.getAction();
		// 처리해야할 Event가 일어났는가?
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			AlarmSetting(context, intent);
		} else if ("kr.co.CysaZo.action.ALARAM_SETTING".equals(action)) {
			NotifyAlaram(context, intent);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkChange(context, intent);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			
		}
		
		// 이벤트 발생시 설정해놓은 모든 listener를 호출한다.(action 정보만 넘겨줌)
		Enumeration<String> e = listeners.keys();
		// Listeners are called in the Hashtable's key order, which is unspecified, and each
		// receives only the action string.
		while(e.hasMoreElements()) {
			String key = e.nextElement();
			listeners.get(key).OnFensazaReceiverEvent(action);
		}
	}
	
	// 아래는 등록한 알람 메시지 수신기
	public static final String NOTI_CHANEL_ID = "NOTI_CHANEL_ID";
	public void NotifyAlaram(Context context, Intent intent) {
		// 알람을 다시 동작 시키면서
		FensazaAlarmManager temp = new FensazaAlarmManager(context);
		// Each registration is a one-shot exact alarm, so RunAlarm registers every selected
		// weekday again from the stored schedule.
		temp.RunAlarm();

		Company pCompany = AppMain.CompanyInfo;
		
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The phone vibrates for 2000 ms before the notification is posted.
		vibrator.vibrate(2000);
		
		// 알람 클릭시 넘어갈 화면 설정
		Intent mIntent = new Intent(context, pCompany.getNextActivity(Company.eNEXT_ACTIVITY_NOTIFY_ALARM));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = null;	
		// Request code 0 with FLAG_UPDATE_CURRENT means every alarm notification shares one
		// PendingIntent, refreshed with the latest target activity.
		pIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 설정한 요일과 시간에 진동 후 알림을 노출한다.
		if(Build.VERSION.SDK_INT >= 26) {
			// 노티 정보를 설정한다.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTI_CHANEL_ID)
				.setContentIntent(pIntent)
				.setSmallIcon(AppMain.getApplicationIcon(context))
				.setContentTitle(context.getString(R.string.schedule_push_title))
				.setContentText(context.getString(R.string.schedule_push_text))
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH);
			// 알림을 노출한다.
			NotificationManagerCompat.from(context).notify(1000, builder.build());
		} else {
			// 리소스에 정의된 문구를 제목과 내용으로 지정한다.
			Notification.Builder builder = new Notification.Builder(context)
			.setContentIntent(pIntent)
			.setSmallIcon(AppMain.getApplicationIcon(context))
			.setContentTitle(context.getString(R.string.schedule_push_title))
			.setContentText(context.getString(R.string.schedule_push_text))
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			
			// Before API 26 the platform builder is used, with default sound and vibration turned
			// on.
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Both branches use notification id 1000, so a new alarm notification replaces the
			// previous one instead of stacking.
			nm.notify(1000, builder.build());
		}	
	}
}
