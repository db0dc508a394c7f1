/*
 * Closes the activity hosting the clicked view with RESULT_CANCELED; the view's context must be an
 * Activity.
 */
package kr.co.fensaza.tourmaker.listener;

import android.app.Activity;
import android.view.View;

import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class CancelActivityListener extends CommonOnClickListener {
	@Override
	public void click(View v) {
		((Activity) v.getContext()).setResult(Activity.RESULT_CANCELED);
		((Activity) v.getContext()).finish();
	}
}
