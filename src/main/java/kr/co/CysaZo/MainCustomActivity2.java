/*
 * Tab web-view screen whose only addition to TabWebviewActivity is selecting the
 * Company.eTAB_MAIN_CUSTOM_2 tab after base creation.
 */
package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

public class MainCustomActivity2 extends TabWebviewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSelectTab(Company.eTAB_MAIN_CUSTOM_2);
	}
}
