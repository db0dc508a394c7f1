package kr.co.CysaZo;

import android.widget.Toast;

public class NoBackActivity extends UserTabWebviewActivity {

	@Override
	public void onBackPressed() {
		// UserTabWebviewActivity의 기능 override
		// NoBackActivity : 화살표 못쓰는 경우
		
		Toast.makeText(NoBackActivity.this, "등록완료 하셔야 사용하실 수 있습니다.", Toast.LENGTH_SHORT).show();
		
		// Back only shows the notice and then runs the parent's no-back handling.
		super.onBackPressedWithoutBack();
	}
}
