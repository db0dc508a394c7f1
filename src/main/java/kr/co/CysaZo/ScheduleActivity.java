/*
 * Edits and saves one alarm schedule: an on/off switch, a time, and the days of the week. onResume
 * loads the stored schedule from SQLite into the widgets, and the save button writes the widgets
 * back, re-runs the alarm manager and closes the screen. Each day button's on/off state lives only
 * in its text colour, which setDayState sets and isDayOn reads.
 */
package kr.co.CysaZo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import fensaza.library.Utilities;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Common.FensazaAlarmManager;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.CysaZo.SQLite.ScheduleModel;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class ScheduleActivity extends TabActivity implements ITabControlEventListener {

	public FensazaAlarmManager		alarmManager				= null;
	
	// 최상단 
	public LinearLayout			topLayout					= null;
	
	public CheckBox				useCheckBox					= null;
	public ImageButton				saveButton					= null;
	
	public TimePicker				timePicker					= null;

	/**
	 * Index 0 is Sunday through index 6 for Saturday; this order matches the positions in the
	 * stored week string.
	 */
	public Button[]				weekButtons					= new Button[7];
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.schedule_activity);
		LoginPreference _cPref = new LoginPreference(this); 
		// The saved background colour is used only for the Mstandard and Bestedu packages, and
		// only when it is non-empty; otherwise the default title bar colouring is applied.
		if((getPackageName().contains("Mstandard") || getPackageName().contains("Bestedu")) && !_cPref.getBgColor().equals(""))
			Utilities.changeTitlebarColor(this, R.id.schedule_alarm_fl, R.id.header_text_color, Color.parseColor(_cPref.getBgColor()));
		else
			Utilities.changeTitlebarColor(this, R.id.schedule_alarm_fl, R.id.header_text_color);

		alarmManager = new FensazaAlarmManager(this);

		this.topLayout				= (LinearLayout)findViewById(R.id.main_btnTopPriv);
		
		this.useCheckBox			= (CheckBox)findViewById(R.id.schedule_cb_use);
		this.saveButton				= (ImageButton)findViewById(R.id.schedule_btn_save);
		
		this.timePicker				= (TimePicker)findViewById(R.id.more_tp_schedule_time);
		
		this.weekButtons[0]			= (Button)findViewById(R.id.schedule_btn_sun);
		this.weekButtons[1]			= (Button)findViewById(R.id.schedule_btn_mon);
		this.weekButtons[2]			= (Button)findViewById(R.id.schedule_btn_tue);
		this.weekButtons[3]			= (Button)findViewById(R.id.schedule_btn_wed);
		this.weekButtons[4]			= (Button)findViewById(R.id.schedule_btn_thu);
		this.weekButtons[5]			= (Button)findViewById(R.id.schedule_btn_fri);
		this.weekButtons[6]			= (Button)findViewById(R.id.schedule_btn_sat);
		
		
		
		this.topLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				});
		
		this.saveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						saveSchedule();
					}
				});
		
		for (int i = 0; i < 7; i++)
		{
			this.weekButtons[i].setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							toggleDay(view);
						}
					});
		}

		// The tab bar is created only when the caller passes SHOW_TAB as "Y".
		if("Y".equals(getIntent().getStringExtra("SHOW_TAB")))
		{
			LinearLayout mainTabLayout = (LinearLayout) findViewById(R.id.main_tabMenu);
			View topBar = findViewById(R.id.main_tab_topbar);

			CreateTabControl(mainTabLayout, topBar);

			// 탭 설정
			setSelectTab(Company.eTAB_SCHEDULE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		ScheduleModel scheduleModel = getSQLiteManager().GetScheduleData();
		
		// An empty use field means no schedule has been saved, so the widgets keep their layout
		// defaults.
		if("".equals(scheduleModel.use))
			return;
		
		// The week string must hold at least seven "&"-separated entries, or the loop below throws
		// ArrayIndexOutOfBoundsException.
		String[] weeks = scheduleModel.week.split("&");
		
		this.useCheckBox.setChecked("1".equals(scheduleModel.use));
		
		for (int i = 0; i < 7; i++)
		{
			this.setDayState(this.weekButtons[i], "1".equals(weeks[i]));
		}
		
		// Hour and minute are stored as decimal strings; a non-numeric value throws
		// NumberFormatException here.
		this.timePicker.setCurrentHour(Integer.parseInt(scheduleModel.hour));
		this.timePicker.setCurrentMinute(Integer.parseInt(scheduleModel.minute));
	}
	
	public void onFirstResume() {}
	
	public final void toggleDay(View view) {
		Button button = (Button)view;
		
		// A day counts as on when its text is white, so toggling flips between the two states set
		// by setDayState.
		setDayState(button, !(button.getCurrentTextColor() == Color.WHITE));
	}
	
	
	
	public final boolean isDayOn(Button button)
	{
		return button.getCurrentTextColor() == Color.WHITE;
	}
	
	public final void setDayState(Button button, boolean isOn)
	{
		if (isOn)
		{
			button.setBackgroundResource(R.drawable.btn_week_on);
			button.setTextColor(Color.WHITE);
		}
		else
		{
			button.setBackgroundResource(R.drawable.btn_week);
			button.setTextColor(Color.BLACK);
		}
	}
	
	public final void saveSchedule() {
		String use = "";
		String week = "";
		String hour = "";
		String minute = "";
		
		if (this.useCheckBox.isChecked())
		{
			use = "1";
		}
		else
		{
			use = "0";
		}
		
		hour = this.timePicker.getCurrentHour().toString();
		minute = this.timePicker.getCurrentMinute().toString();
		
		
		for (int i = 0; i < 7; i++)
		{
			if (isDayOn(this.weekButtons[i]))
			{
				// Each day adds a leading "&", which is then dropped; for example, only Sunday and
				// Monday on gives "1&1&0&0&0&0&0".
				week += "&1";
			}
			else
			{
				week += "&0";
			}
		}
		
		week = week.substring(1);
		
		
		ScheduleModel scheduleModel = new ScheduleModel();
		
		scheduleModel.use = use;
		scheduleModel.week = week;
		scheduleModel.hour = hour;
		scheduleModel.minute = minute;
		
		getSQLiteManager().SetScheduleData(scheduleModel);
		// Called after the new schedule is stored in SQLite.
		alarmManager.RunAlarm();
		
		// The toast and a 500 ms vibration appear only when the schedule is enabled and at least
		// one day is selected; the screen closes in every case.
		if ("1".equals(use) && week.indexOf("1") > -1)
		{
			Toast.makeText(ScheduleActivity.this, R.string.schedule_alarm_start, Toast.LENGTH_LONG).show();
			
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
		
		finish();
	}
}
