/*
 * Developer screen for choosing which server domain the app uses. Each radio button sets
 * serverDomainType and persists and applies it through applyServerDomainType. loadDomainSelection
 * then reads the stored value back, re-checks exactly one radio and refreshes the copy-database
 * button, which appears only for non-REAL servers. The screen also shows the player module name,
 * and it shows the tab bar when the SHOW_TAB extra is "Y".
 */
package kr.co.CysaZo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.library.Utilities;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Common.DevUtility;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class DevOptionActivity extends TabActivity implements ITabControlEventListener {

	public LinearLayout backLayout;
	public RadioButton realRadio;
	public RadioButton stagingRadio;
	public RadioButton devRadio;
	
	
	/**
	 * Working copy of the selection; after each radio click loadDomainSelection overwrites it from
	 * the preference, so it ends equal to the stored value.
	 */
	public ServerDomainType serverDomainType;
	public ConfigPreference domainPreference;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devoption_activity);
		
		// 헤더 색상 변경
		LoginPreference pref = new LoginPreference(this);
		if((getPackageName().contains("Mstandard") || (getPackageName().contains("Bestedu"))) && !pref.getBgColor().equals("")) {
			Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color, Color.parseColor(pref.getBgColor()));
		}
		else {
			Utilities.changeTitlebarColor(this, R.id.mainHeader, R.id.header_text_color);
		}
		
		backLayout = (LinearLayout)findViewById(R.id.more_ll_config_back);
		realRadio = (RadioButton) findViewById(R.id.dev_option_real);
		stagingRadio = (RadioButton) findViewById(R.id.dev_option_staging);
		devRadio = (RadioButton) findViewById(R.id.dev_option_dev);
		
		if("Y".equals(getIntent().getStringExtra("SHOW_TAB"))) {
			CreateTabControl((LinearLayout)findViewById(R.id.more_ll_config_tab), findViewById(R.id.more_tab_topbar));
			setSelectTab(Company.eTAB_DEVOPTION);
		}
		else {
			findViewById(R.id.more_tab_topbar).setVisibility(View.GONE);
		}

		// Must exist before loadDomainSelection, which reads from it.
		domainPreference = new ConfigPreference(this);
		
		// 도메인 설정값을 불러온다.
		loadDomainSelection();
		
		realRadio.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Order matters: saving first lets the reload that follows read the new type,
				// whereas reloading first would reset the field to the old one.
				serverDomainType = ServerDomainType.REAL;
				applyServerDomainType();
				loadDomainSelection();
			}
		});
		
		stagingRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serverDomainType = ServerDomainType.STAGING;
				applyServerDomainType();
				loadDomainSelection();
			}
		});
		
		devRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serverDomainType = ServerDomainType.DEV;
				applyServerDomainType();
				loadDomainSelection();
			}
		});
		
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DevOptionActivity.this.finish();
			}
			
		});
		
		View copyDbButton = findViewById(R.id.button_copy_db);
		copyDbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reachable only while the selected server is not REAL, since updateCopyDbButton
				// hides the button otherwise.
				DevUtility.pullDbToSd(v.getContext());
			}
		});
		
		TextView t = (TextView) findViewById(R.id.text_player_name);
		t.setText("PLAYER : " + Utilities.getPlayerModuleName());
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onFirstResume() {
		
	}

	/**
	 * Stores the type in ConfigPreference and also hands it to DomainAddress; loadDomainSelection
	 * reads only the stored copy.
	 */
	public final void applyServerDomainType() {
		domainPreference.saveServerDomainType(serverDomainType);
		DomainAddress.setServerDomainType(serverDomainType);
	}
	
	/**
	 * Sets each of the three radios explicitly, so picking STAGING leaves REAL and DEV unchecked
	 * even if they were checked before.
	 */
	public final void loadDomainSelection() {
		serverDomainType = domainPreference.getServerDomainType();
		realRadio.setChecked(serverDomainType == ServerDomainType.REAL);
		stagingRadio.setChecked(serverDomainType == ServerDomainType.STAGING);
		devRadio.setChecked(serverDomainType == ServerDomainType.DEV);
		updateCopyDbButton();
	}
	
	public final void updateCopyDbButton() {
		// DEV or STAGING shows the button; REAL hides it.
		if (serverDomainType != ServerDomainType.REAL) {
			findViewById(R.id.button_copy_db).setVisibility(View.VISIBLE); 
		} else {
			findViewById(R.id.button_copy_db).setVisibility(View.GONE); 
		}
	}
}
