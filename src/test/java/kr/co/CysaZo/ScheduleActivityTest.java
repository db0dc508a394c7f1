package kr.co.CysaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TimePicker;

import org.robolectric.RuntimeEnvironment;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.CysaZo.SQLite.ScheduleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private ScheduleActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_SCHEDULE));
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    private AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void weeklyAlarmIsStoredAndSet() {
        ScheduleActivity a = open();
        ((CheckBox) a.findViewById(R.id.schedule_cb_use)).setChecked(true);
        TimePicker time = a.findViewById(R.id.more_tp_schedule_time);
        time.setCurrentHour(21);
        time.setCurrentMinute(30);
        a.findViewById(R.id.schedule_btn_mon).performClick();
        a.findViewById(R.id.schedule_btn_wed).performClick();
        a.findViewById(R.id.schedule_btn_save).performClick();

        ScheduleModel stored = new SQLiteManager(a).GetScheduleData();
        assertEquals("1", stored.use);
        assertEquals("0&1&0&1&0&0&0", stored.week);
        assertEquals("21", stored.hour);
        assertEquals("30", stored.minute);
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        assertTrue(a.isFinishing());

        // the screen shows the stored alarm again
        ScheduleActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.schedule_cb_use)).isChecked());
        assertTrue(again.isDayOn(again.findViewById(R.id.schedule_btn_wed)));
        assertEquals(21, (int) ((TimePicker) again.findViewById(R.id.more_tp_schedule_time)).getCurrentHour());
    }

    @Test
    public void turningTheAlarmOffCancelsEveryDay() {
        ScheduleActivity a = open();
        ((CheckBox) a.findViewById(R.id.schedule_cb_use)).setChecked(true);
        a.findViewById(R.id.schedule_btn_fri).performClick();
        a.findViewById(R.id.schedule_btn_save).performClick();
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

        ScheduleActivity b = open();
        ((CheckBox) b.findViewById(R.id.schedule_cb_use)).setChecked(false);
        b.findViewById(R.id.schedule_btn_save).performClick();
        assertEquals("0", new SQLiteManager(b).GetScheduleData().use);
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }
}
