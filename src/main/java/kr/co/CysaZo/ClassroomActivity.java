package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 나의 강의실 탭 (405)
 */
public class ClassroomActivity extends TabWebviewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSelectTab(Company.eTAB_CLASSROOM);
	}
}
