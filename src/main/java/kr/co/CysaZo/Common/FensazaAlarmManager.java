package kr.co.CysaZo.Common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.CysaZo.SQLite.ScheduleModel;

/**
 * 알람 제어를 담당하는 Class
**/

public class FensazaAlarmManager {
	/// 알람 재설정 관련 코드
	public final int eALARM_CODE_MON = 3651;
	/**
	 * The seven codes must stay consecutive from MON to SUN, since both loops in RunAlarm step
	 * through them with code++ and pair each code with one slot of the week string.
	 */
	public final int eALARM_CODE_TUE = 3652;
	public final int eALARM_CODE_WED = 3653;
	public final int eALARM_CODE_THU = 3654;
	public final int eALARM_CODE_FRI = 3655;
	public final int eALARM_CODE_SAT = 3656;
	public final int eALARM_CODE_SUN = 3657;
	
	/// 현재 Activity의 Context
	public Context context = null;
	/// Calendar 클래스의 인스턴스
	public GregorianCalendar calendar = null;
	/// AlarmManager 인스턴스
	public AlarmManager alarmManager = null;
	/// SqLite 매니저
	public SQLiteManager db = null;
	
	/// 생성자
	public FensazaAlarmManager(final Context context) {
		this.context = context;
		this.calendar = new GregorianCalendar();
		this.alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
		this.db = new SQLiteManager(context);
	}
	
	/// 알람을 주기적으로 발생하게 한다.
	public void RunAlarm() {
		// DB에서 알람셋팅 정보를 가져온다.
		ScheduleModel item = db.GetScheduleData();
		// An empty use value means no schedule is stored, so the alarms already registered are
		// left as they are.
		if("".equals(item.use)) return;
		// 알람 사용 여부 확인
		if("0".equals(item.use)) {
			// 알람을 다 취소한다.
			for(int code=eALARM_CODE_MON ; code<=eALARM_CODE_SUN; code++) {
				StopAlram(code);
			}
			return;
		} 
		// 1&1&0&0&0&0&0
		String [] week = item.week.split("&");
		// Hour and minute are stored as text, and a non-numeric value throws NumberFormatException
		// out of RunAlarm.
		int hour = Integer.parseInt(item.hour);
		int minute = Integer.parseInt(item.minute);
		
		int index = 0;	// 요일 카운트, 0->월 ~ 6->일
		for(int code=eALARM_CODE_MON ; code<=eALARM_CODE_SUN; code++) {
			// week needs at least seven entries, e.g. "1&1&0&0&0&0&0"; a shorter string throws
			// ArrayIndexOutOfBoundsException.
			if("1".equals(week[index])) {
				StartAlarm(code, index+1, hour, minute);	// index + 1 은 요일 월~일 연계
			} else {
				StopAlram(code);
			}
			index++;
		}
	}
	
	/**
	 * Schedules one alarm. ALARM_CODE is the PendingIntent request code, so calling again with the
	 * same code replaces the earlier alarm for that slot.
	 */
	public void StartAlarm(final int ALARM_CODE, final int WEEK, final int HOUR, final int MINUTE) {
		// 현재시간을 가져온다.
		Calendar c = Calendar.getInstance(Locale.KOREA);
		// 설정시간을 가져온다.
		Calendar setCal = Calendar.getInstance(Locale.KOREA);
		// 먼저 선택한 요일로 일자를 조정하고
		setCal.add(Calendar.DAY_OF_MONTH, WEEK - calendar.get(Calendar.DAY_OF_WEEK));
		// 시간을 재설정한다.
		setCal.set(Calendar.HOUR_OF_DAY, HOUR);		// 24시 기준
		setCal.set(Calendar.MINUTE, MINUTE);
		
		// 설정한 시간이 이미 지났다면 다음 주로
		if(c.after(setCal)) {
			// Both branches push a time at or before now forward by seven days, so the trigger
			// time is never in the past.
			setCal.add(Calendar.DATE, 7);
		} else if(!c.before(setCal)) {
			// 설정한 시간과 같다면 다음 주로
			setCal.add(Calendar.DATE, 7);
		}
		
		setCal.add(Calendar.SECOND, 0);
		Intent intent = new Intent(context, FensazaReceiver.class);
		intent.setAction("kr.co.CysaZo.action.ALARAM_SETTING");
		
		final PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// From API 23, setExactAndAllowWhileIdle is needed to fire during Doze. From API 19, plain
		// set is inexact, so setExact is used.
		if(Build.VERSION.SDK_INT < 23) {
			if (Build.VERSION.SDK_INT >= 19) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, setCal.getTimeInMillis(), sender);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, setCal.getTimeInMillis(), sender);
			}
		} else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, setCal.getTimeInMillis(), sender);
		}
	}
	
	// 설정한 알람시간 제거(중지)
	public void StopAlram(final int ALARM_CODE) {
		// 등록할 때와 같은 broadcast PendingIntent로 취소해야 한다.
		Intent intent = new Intent(context, FensazaReceiver.class);
		intent.setAction("kr.co.CysaZo.action.ALARAM_SETTING");
		// With FLAG_UPDATE_CURRENT a PendingIntent is created even if none was registered, so
		// cancelling an unused code does nothing.
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}
	
}
