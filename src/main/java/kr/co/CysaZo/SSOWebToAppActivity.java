/*
 * Turns an incoming SSO link into an intent for the company's intro screen, carrying the company
 * sequence, user id and optional process details as extras. Values come from the host parsed by
 * FensazaProtocal, from a comma-separated host, or from query parameters. For the Mstandard and
 * Bestedu packages, the domain and UI template requests run first through SsoLoginCallback and
 * then MobileUiCallback, which launch the intent afterwards; other packages launch it at once.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Common.FensazaProtocal;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.network.Call;

public class SSOWebToAppActivity extends BaseActivity {
	
	public Company company;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept in a field so that SsoLoginCallback can reach it later through companyOf.
		company = getCompany();
		
		try {
			// A launch without data gives a null uri, so getScheme throws; the catch below only
			// prints the trace and the activity stays open.
			Uri uri = this.getIntent().getData();
			String scheme = getIntent().getData().getScheme();
			String domains = getIntent().getData().getHost();

			FensazaProtocal info = new FensazaProtocal();
			
			info.TryParse(domains);
					
			String cseq = "";
			String userId = "";

			String processCd = "";
			String processYear = "";
			String processTerm = "";
			String action = "";
			String navigateurl = "";
			
			// When the protocol parse yields no cSeq, the host is read as "cseq,userId"; for
			// example, the host "12,kim" gives cseq "12" and userId "kim". With fewer than two
			// parts, both stay empty.
			if( "".equals(info.GetValue("cSeq"))  ){
				
				String[] arrData = domains.split(",");
				
				if( arrData.length >= 2 ){
					cseq = domains.split(",")[0];
					userId = domains.split(",")[1];
				}
				
			}else{
				cseq = info.GetValue("cSeq");
				userId = info.GetValue("userId");
			}
			
			// Query parameters are read only when both values are still empty, so the process
			// fields and navigateurl stay empty whenever the host supplied the ids.
			if("".equals(cseq) && "".equals(userId)) {
				
				if(uri.getQueryParameter("cSeq") == null) {
					cseq = "";
				} else {
					cseq = uri.getQueryParameter("cSeq");
				}
				
				if(uri.getQueryParameter("userId") == null) {
					userId = "";
				} else {
					userId = uri.getQueryParameter("userId");
				}
				
				if(uri.getQueryParameter("processCd") == null) {
					processCd = "";
				} else {
					processCd = uri.getQueryParameter("processCd");
				}
				
				if(uri.getQueryParameter("processYear") == null) {
					processYear = "";
				} else {
					processYear = uri.getQueryParameter("processYear");
				}

				if(uri.getQueryParameter("processTerm") == null) {
					processTerm = "";
				} else {
					processTerm = uri.getQueryParameter("processTerm");
				}
				
				if(uri.getQueryParameter("action") == null)	{
					action = "";
				} else {
					action = uri.getQueryParameter("action");
				}
				
				if(uri.getQueryParameter("navigateurl") == null) {
					navigateurl = "";
				} else {
					navigateurl = uri.getQueryParameter("navigateurl");
				}
				
			}

			Intent intent = new Intent(this, getCompany().getNextActivity(Company.eNEXT_ACTIVITY_INTRO));
			intent.putExtra("sso", true);
			intent.putExtra("cSeq", cseq);
			intent.putExtra("userId", userId);
			intent.putExtra("processCd", processCd);
			intent.putExtra("processYear", processYear);
			intent.putExtra("processTerm", processTerm);
			intent.putExtra("action", action);
			intent.putExtra("navigateurl", navigateurl);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
			/* Mstandard, Bestedu 패키지는 회사 도메인 정보와 모바일 UI 템플릿을
			 * 받아온 후 다음 화면을 실행한다
			*/
		
		if(getPackageName().contains("Mstandard") || getPackageName().contains("Bestedu"))	{
			// An empty or non-numeric cseq throws NumberFormatException here, which is caught
			// below, so no screen is started.
			final int companySeq = Integer.parseInt(cseq);
			final Call call = new Call(company.getDomainUrl(getApplicationContext(), companySeq));
			// The prepared intent travels with the callback and is started only after both network
			// replies succeed.
			final SsoLoginCallback builder = new SsoLoginCallback(this, companySeq, intent);
			call.call(builder);
		} else {
			startActivity(intent);
			finish();
		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFirstResume() {
	}
	
	public static Company companyOf(SSOWebToAppActivity ssoWebToAppActivity) {
		return ssoWebToAppActivity.company;
	}

}
