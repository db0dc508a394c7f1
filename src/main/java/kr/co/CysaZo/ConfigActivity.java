/*
 * Settings screen that shows five stored preferences as check boxes and writes each toggle
 * straight back. onResume rebuilds LoginPreference and AppPreference and pushes their values into
 * the boxes. The shared onCheckedChanged handler routes each change by the box's integer tag, set
 * in onCreate, to the matching setter. A log-sending button asks for confirmation, then mails the
 * log file named after the user and the app.
 */
package kr.co.CysaZo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import fensaza.SharedPreference.AppPreference;
import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.StorageType;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class ConfigActivity extends TabActivity implements ITabControlEventListener, CompoundButton.OnCheckedChangeListener {

	public CheckBox autoLoginCheck;
	public CheckBox data3gCheck;
	public CheckBox movie3gCheck;
	public CheckBox pushCheck;
	public CheckBox externalMemoryCheck;
	public LinearLayout externalMemoryLayout;
	public LoginPreference loginPreference;
	public AppPreference appPreference; 

	public LinearLayout backLayout;
	
	/**
	 * Read in onCreate from the company settings; false hides the push-management row.
	 */
	public boolean gcmManageEnabled; // gcm 강제설정이 허용되면 true
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the number set in onCreate; a box without one would fail here when unboxed.
		int itemComponent = (Integer) buttonView.getTag();
		if(loginPreference==null)
			loginPreference = new LoginPreference(this);
		if(appPreference==null)
			appPreference = new AppPreference(this);
		
		switch (itemComponent) {
		case 1: //자동로그인
			loginPreference.setAutoLogin(isChecked);
			break;
		case 2: //3g텍스트 데이터 사용
			appPreference.setShowDataPopup(isChecked);
			break;
		case 3: //3g 동영상 재생
			appPreference.setAllowPlayMovie(isChecked);
			break;
		case 4: //푸시메시지
			appPreference.setAllowPush(isChecked);
			break;
		case 5: // 외부메모리에 동영상 저장
			// External storage is stored only while external memory is present. Otherwise the box
			// is forced off, which re-enters this handler with false, fails the same check and
			// stops there because the box is already off.
			if(Utilities.getExternalMemoryCheck(getApplicationContext())) {
				StorageType type = isChecked ? StorageType.EXTERNAL : StorageType.INTERNAL;
				appPreference.setStorageType(type);		
			} else {
				externalMemoryCheck.setChecked(false);
			}
			break;
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_activity);
		LoginPreference pref = new LoginPreference(this);
		// 헤더 색상 변경
		if((getPackageName().contains("Mstandard") || (getPackageName().contains("Bestedu"))) && !pref.getBgColor().equals("")) {
			Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color, Color.parseColor(pref.getBgColor()));
		}
		else {
			Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color);
		}
		
		backLayout = (LinearLayout)findViewById(R.id.more_ll_config_back);
		autoLoginCheck = (CheckBox)findViewById(R.id.config_cb_auto_login);
		data3gCheck = (CheckBox)findViewById(R.id.config_cb_3g_textdata);
		movie3gCheck = (CheckBox)findViewById(R.id.config_cb_3g_mov);
		pushCheck = (CheckBox)findViewById(R.id.config_cb_push_msg);
		externalMemoryCheck = (CheckBox)findViewById(R.id.config_cb_external_memory_download);
		LinearLayout gcmManage = (LinearLayout)findViewById(R.id.ll_gcm_manage); // gcm 강제설정 layout
		externalMemoryLayout = (LinearLayout)findViewById(R.id.ll_external_memory_download);
		
		gcmManageEnabled = getCompany().getGCMSendManageEnabled();
		
		// Only SHOW_TAB = "Y" builds the tab bar with the settings tab selected; otherwise the top
		// bar is hidden.
		if ("Y".equals(getIntent().getStringExtra("SHOW_TAB"))) {
			CreateTabControl((LinearLayout) findViewById(R.id.more_ll_config_tab), findViewById(R.id.more_tab_topbar));
			setSelectTab(Company.eTAB_CONFIG);
		} else {
			findViewById(R.id.more_tab_topbar).setVisibility(View.GONE);
		}
		
		if(gcmManageEnabled!=true){ 
			gcmManage.setVisibility(View.GONE);
		}
		
		// The tag numbers must match the cases in onCheckedChanged.
		autoLoginCheck.setOnCheckedChangeListener(this);
		autoLoginCheck.setTag(1);
		data3gCheck.setOnCheckedChangeListener(this);
		data3gCheck.setTag(2);
		movie3gCheck.setOnCheckedChangeListener(this);
		movie3gCheck.setTag(3);
		pushCheck.setOnCheckedChangeListener(this);
		pushCheck.setTag(4);
		externalMemoryCheck.setOnCheckedChangeListener(this);
		externalMemoryCheck.setTag(5);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfigActivity.this.finish();
			}
			
		});
		
		// The row is only hidden; onResume still sets this box from the stored value.
		if(!new ConfigPreference(this).isUseAutoLoginCompany()) {
			findViewById(R.id.layout_auto_login).setVisibility(View.GONE);
		}
		
		findViewById(R.id.config_btn_sending_log).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buildSendLogDialog();
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on each resume so values changed elsewhere are picked up.
		loginPreference = new LoginPreference(this);
		appPreference = new AppPreference(this); 
		
		StorageType storageType = appPreference.getStorageType();
		
		// Warns when external storage is stored but the memory is not available. onResume is
		// already on the UI thread, so runOnUiThread runs the toast at once.
		if (storageType == StorageType.EXTERNAL) {
			if (Utilities.getExternalMemoryCheck(getApplicationContext()) == false) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "이동식 메모리가 제거 되었습니다..", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		// This row is only ever made visible here, when external memory is present and the company
		// uses DRM.
		if (Utilities.getExternalMemoryCheck(getApplicationContext()) && getCompany().getDrmUse()) {
			externalMemoryLayout.setVisibility(View.VISIBLE);
		}
		
		// setChecked calls onCheckedChanged when a state changes, which writes the same value
		// back. With EXTERNAL stored and no memory, case 5 unchecks the box while the stored type
		// stays EXTERNAL.
		autoLoginCheck.setChecked(loginPreference.isAutoLogin());
		data3gCheck.setChecked(appPreference.isShowDataAlarmPopup());
		movie3gCheck.setChecked(appPreference.isAllowPlayMovie());
		pushCheck.setChecked(appPreference.isAllowPush());
		externalMemoryCheck.setChecked(storageType == StorageType.EXTERNAL ? true : false);
		
	}
	
	@Override
	public void onFirstResume() {
		
	}
	public final void buildSendLogDialog() {
		// Yes sends the log; No has no listener and only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
		.setMessage(R.string.dialog_sending_log_message)
		.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendLogFile();
					}
				});
			}
		})
		.setNegativeButton(R.string.button_no, null)
		.show();
	}

	public final void sendLogFile() {
		String userId = new LoginPreference(this).getUserId();
		String applicationName = getCompany().getUniqueAppName();
		// The file name joins user ID and app name with an underscore, e.g. u1 and demo give
		// u1_demo; the thanks toast follows the call unconditionally.
		FensazaLog.get(this).sendLogFileForMail(this, userId + "_" + applicationName);
		Toast.makeText(getBaseContext(), "참여해주셔서 감사합니다", Toast.LENGTH_SHORT).show();
	}
}
