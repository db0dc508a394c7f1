/*
 * Hides the soft keyboard when a touch starts on the attached view, using the window token of
 * whichever view currently has focus.
 */
package kr.co.fensaza.tourmaker.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import kr.co.fensaza.tourmaker.listener.common.CommonViewListener;

public class HideSoftInputTouchListener extends CommonViewListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getActivity(v).getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		// Returning false leaves the touch unconsumed, so the view still handles scrolling, clicks
		// and other gestures.
		return false;
	}
}
