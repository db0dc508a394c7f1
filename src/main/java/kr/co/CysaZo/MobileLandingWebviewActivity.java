/*
 * Shows a mobile landing page on every resume. A landing_url intent extra is loaded directly.
 * Otherwise, the URL stored in LoginPreference is used only while landing is enabled and the
 * current time is inside its stored period. Outside that period, the app opens IntroActivity and
 * closes this screen.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.CysaZo.Base.WebviewActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * 모바일 랜딩 페이지 표시
 */
public class MobileLandingWebviewActivity extends WebviewActivity {

	@Override
	public void onResume() {
		setFirstResume(false);
		super.onResume();

		String landingUrl = getIntent().getStringExtra("landing_url");

		if(TextUtils.isEmpty(landingUrl)) {
			LoginPreference pref = new LoginPreference(MobileLandingWebviewActivity.this);

			if(isWithinLandingPeriod(pref.getMobileLandingUse(), pref.getMobileLandingStartDate(), pref.getMobileLandingEndDate())) {
				setLoadUrl(pref.getMobileLandingUrl());
			} else {
				startActivity(new Intent(MobileLandingWebviewActivity.this, IntroActivity.class));
				finish();
			}
		} else {
			setLoadUrl(landingUrl);
		}

	}

	/**
	 * Returns false when landing is disabled or either date fails to parse. Both bounds are
	 * exclusive, so a time exactly equal to the start or the end counts as outside the period.
	 */
	public final boolean isWithinLandingPeriod(boolean useMobileLanding, String startDateString, String endDateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		if(!useMobileLanding) {
			return false;
		}

		boolean isWithinLandingPeriod = false;

		Date startDate = null;
		Date endDate = null;
		try {
			startDate = dateFormat.parse(startDateString);
			endDate = dateFormat.parse(endDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 날짜를 읽지 못하면 기간 밖으로 처리
		if(startDate == null || endDate == null) {
			return false;
		}

		Date now = new Date(System.currentTimeMillis());

		if(now.after(startDate) && now.before(endDate)) {
			isWithinLandingPeriod = true;
		}

		return isWithinLandingPeriod;
	}
}
