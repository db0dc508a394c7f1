/*
 * Lets the user pick the start or end date on a setting screen. click hides the keyboard, then
 * resolveCalendar stores the tapped date TextView in dateView and seeds a DatePickerDialog from
 * that view's text. onDateSet writes the chosen date back to the same view in yyyy.MM.dd form.
 * Clicks on any other view flip the no-end-date marker instead. dateView is shared state, so
 * onDateSet relies on resolveCalendar having run for the same click.
 */
package kr.co.fensaza.tourmaker.listener;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.log.LogSendManager;

public class StudyDateClickListener extends CommonOnClickListener implements DatePickerDialog.OnDateSetListener {

    @CheckResult
    @Nullable
    public final Calendar resolveCalendar(View v) {
        // Both date fields set dateView the same way. Any other view id resets it to null, and the
        // method then returns null.
        if (v.getId() == R.id.textview_date_setting_start) {
            dateView = (TextView)v;
        } else if (v.getId() == R.id.textview_date_setting_end) {
            dateView = (TextView)v;
        } else {
            dateView = null;
        }

        if (dateView != null) {
            Calendar calendar = Calendar.getInstance();

            if (!TextUtils.isEmpty(dateView.getText())) {
                try {
                    // If parsing fails, the calendar keeps the current date. The failure is logged
                    // unless the text contains "종료일없음".
                    calendar.setTime(dateFormat.parse(dateView.getText().toString()));
                } catch (ParseException e) {
                    if (!dateView.getText().toString().contains("종료일없음")) {
                        LogSendManager.sendLog(v.getContext(), "_WARN_", "Parse오류", "SAM_EXCEPTION_WarnDefaultException", e);
                        e.printStackTrace();
                    }
                }
            }

            return calendar;
        } else {
            return null;
        }
    }

	public final void hideKeyboard(View v) {
		View view = getActivity(v).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

    @Override
    public void click(View v) {
        hideKeyboard(v);

        Calendar calendar = resolveCalendar(v);
        if (calendar != null) {
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
            // needed here or in onDateSet.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            Context context = new ContextThemeWrapper(v.getContext(), android.R.style.Theme_Holo_Light_Dialog);
            // From API level N the dialog uses the activity itself as its context instead of the
            // Holo light dialog wrapper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context = getActivity(v);
            }

            new DatePickerDialog(context, this, year, month, day).show();
        } else {
            View imageView = getActivity(v).findViewById(R.id.imageview_no_end_date);
            TextView textView = (TextView)getActivity(v).findViewById(R.id.textview_date_setting_end);

            // This toggles the end date. If the no-end-date marker is selected, it is cleared and
            // the end field gets today's date; otherwise it is selected and the field shows the
            // no-end-date string.
            if (imageView.isSelected()) {
                imageView.setSelected(false);

                Calendar currentDate = Calendar.getInstance();
                textView.setText(dateFormat.format(currentDate.getTime()));
            } else {
                imageView.setSelected(true);
                textView.setText(R.string.tour_setting_info_noenddate);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        String dateStr = dateFormat.format(calendar.getTime());

        if (dateView != null) {
            dateView.setText(dateStr);

            // Picking an explicit end date clears the no-end-date marker so the two never
            // disagree.
            if (dateView.getId() == R.id.textview_date_setting_end) {
                View imageView = getActivity(view).findViewById(R.id.imageview_no_end_date);
                imageView.setSelected(false);
            }
        }
    }

    // Instance variables
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public TextView dateView;
}
