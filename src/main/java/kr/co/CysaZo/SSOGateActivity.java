/*
 * Handles single sign-on links, both when the activity is created and when a new intent reaches an
 * existing instance. Only a path equal to /classroom, ignoring case, is acted on: its course and
 * user parameters are copied into extras for the company's intro activity, which is then started
 * before this screen closes.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Company.Company;

public class SSOGateActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleSsoIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		handleSsoIntent(intent);
	}

	@Override
	public void onFirstResume() {

	}

	public final void handleSsoIntent(Intent intent) {
		Uri uri = intent.getData();
		// For any other path nothing is started and the activity does not finish, so it stays
		// open.
		if( uri.getPath().equalsIgnoreCase("/classroom") ) {
			String processCD 		= uri.getQueryParameter("process_cd");
			String processYear 		= uri.getQueryParameter("process_year");
			String processTerm 		= uri.getQueryParameter("process_term");
			String companySeq 		= uri.getQueryParameter("company_seq");
			String user_id 			= uri.getQueryParameter("user_id");

			// navigateurl defaults to "" so that extra is never null. The other parameters are
			// passed as read, which is null when absent.
			String navigateurl = "";
			if( uri.getQueryParameter("navigateurl") != null ) {
				navigateurl = uri.getQueryParameter("navigateurl");
			}

			Intent 	nIntent  = new Intent(this, getCompany().getNextActivity(Company.eNEXT_ACTIVITY_INTRO));
			// "sso" true and action "classroom" are set together with the parameters for the intro
			// activity to read.
			nIntent.putExtra("sso", true);
			nIntent.putExtra("cSeq", companySeq);
			nIntent.putExtra("userId", user_id);
			nIntent.putExtra("processCd", processCD);
			nIntent.putExtra("processYear", processYear);
			nIntent.putExtra("processTerm", processTerm);
			nIntent.putExtra("action", "classroom");
			nIntent.putExtra("navigateurl", navigateurl);
			startActivity(nIntent);
			finish();
		}
	}
}
