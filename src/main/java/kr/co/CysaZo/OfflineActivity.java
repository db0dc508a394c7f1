/*
 * Shows an offline screen whose button opens DownloadCourseActivity. Back must be pressed twice
 * within three seconds to exit. On the second press it starts the home activity chosen by the
 * company setup with KILL_APP set, and closes itself.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fensaza.drm.download.DownloadCourseActivity;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Company.Company;

public class OfflineActivity extends BaseActivity {

	public static final int OFFLINE_RELOAD = 0;

	public long lastBackPressTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_offline);
		
		findViewById(R.id.btnDownloadCenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(OfflineActivity.this, DownloadCourseActivity.class);

				startActivity(intent);
			}
		});
		
		// Registers this screen as the shared current activity used across BaseActivity.
		BaseActivity.currentActivity = (BaseActivity) this;
	}

	@Override
	public void onFirstResume() {
		
	}

	@Override
	public void onBackPressed() {
		
		long currentTime = System.currentTimeMillis();
		long pastTime = currentTime - lastBackPressTime;

		// lastBackPressTime starts at 0, so the first press always shows the toast. A second press
		// at 2.5 s exits; at 4 s it shows the toast again and restarts the window.
		if (pastTime <= 3000) {
			
			Intent intent = new Intent(OfflineActivity.this, getCompany().getNextActivity(Company.eACTIVITY_HOME));
			// CLEAR_TOP removes any activities above the home activity if it is already in the
			// task, and the KILL_APP extra passes the exit request to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("KILL_APP", true);
			startActivity(intent);
			finish();
		} else {
			
			ShowToast("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.");
			lastBackPressTime = currentTime;
		}
	}
}
