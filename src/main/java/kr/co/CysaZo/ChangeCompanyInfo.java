package kr.co.CysaZo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * 회사 정보(회사 번호/도메인)를 바꾸고 로그인 화면으로 돌아간다.
 * extras: cSeq (회사 번호), domain (회사 도메인)
 */
public class ChangeCompanyInfo extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		String seq = getBundleValue(extras, "cSeq", "");
		String domain = getBundleValue(extras, "domain", "");

		LoginPreference pref = new LoginPreference(this);
		if (!TextUtils.isEmpty(seq) && TextUtils.isDigitsOnly(seq)) {
			pref.setCompanySeq(Integer.parseInt(seq));
			getCompany().setLoginSeq(Integer.parseInt(seq));
		}
		if (!TextUtils.isEmpty(domain)) {
			pref.setDomainInfo(domain);
			getCompany().setDefaultHost(this, domain);
		}
		pref.setAutoLogin(false);
		getCompany().setLoginBoolean(false);

		Intent intent = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFirstResume() {
	}
}
