package kr.co.CysaZo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.CysaZo.SQLite.ScheduleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class FensazaReceiverTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private void store(String use, String week, String hour, String minute) {
        ScheduleModel m = new ScheduleModel();
        m.use = use;
        m.week = week;
        m.hour = hour;
        m.minute = minute;
        new SQLiteManager(ctx).SetScheduleData(m);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootReArmsTheStoredAlarms() {
        store("1", "1&0&0&0&0&0&1", "7", "5");
        new FensazaReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(2, alarms().getScheduledAlarms().size());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, next.get(Calendar.MINUTE));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
        int day = next.get(Calendar.DAY_OF_WEEK);
        assertTrue(day == Calendar.SUNDAY || day == Calendar.SATURDAY);
    }

    @Test
    public void firedAlarmShowsANotificationThatOpensTheApp() throws Exception {
        store("1", "0&0&1&0&0&0&0", "9", "0");
        new FensazaAlarmManager(ctx).RunAlarm();
        // the alarm goes off: AlarmManager sends its broadcast to the app's receiver
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1000);
        assertNotNull(n);
        assertEquals(ctx.getString(R.string.schedule_push_title), shadowOf(n).getContentTitle().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppMain.CompanyInfo.getNextActivity(Company.eNEXT_ACTIVITY_NOTIFY_ALARM).getName(), opens.getComponent().getClassName());
        // and the next week's alarm is armed again
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void bootWithoutAStoredScheduleSetsNothing() {
        new FensazaReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().getNextScheduledAlarm());
    }
}
