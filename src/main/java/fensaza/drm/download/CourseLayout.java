/*
 * Header view for one downloaded course or SangSang purchase, showing a title and a study-period
 * line. That line ends in either the days left or a red ended notice. SetDownTakeCourseInfo and
 * SetDownTakeSangSangInfo each store their model and set type to "course" or "sangsang", so a
 * caller can tell which getter holds data. Both derive the day count by passing the model's
 * study_end_date to getRemainingDays.
 */
package fensaza.drm.download;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.drm.models.TakeCourseModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.library.hunetplayer.R;

import java.util.Calendar;

/**
 * 다운로드된 수강 정보 뷰
 */

public class CourseLayout extends LinearLayout {

	public TextView titleView;
	public TextView descriptionView;

	public TakeCourseModel downTakeCourseModel;
	public TakeSangSangModel downTakeSangSangModel;
	public String type;

	public CourseLayout(Context context) {
		super(context);
		this.initView(context);
	}

	public CourseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public void SetDescription(String description) {
		this.descriptionView.setText(description);
	}

	public void SetDownTakeCourseInfo(TakeCourseModel downTakeCourseModel, int cnt) {
		type = "course";
		this.downTakeCourseModel = downTakeCourseModel;
		this.titleView.setText(downTakeCourseModel.course_nm);

		long remainDays = getRemainingDays(downTakeCourseModel.study_end_date);

		// A negative day count shows the red ended notice; zero or more shows the count in brown,
		// so a count of 0 reads "(0일 남음)".
		String endDate = String.format("&middot; 학습기간 : %s까지&nbsp;%s",
				downTakeCourseModel.study_end_date,
				remainDays < 0 ? "<font color=#ee0000>(학습 기간 종료)</font>" : "<font color=#b37e4d>(" + remainDays +  "일 남음)</font>");
		// Html.fromHtml turns the &middot; and &nbsp; entities and the font colour tags into
		// styled text.
		this.descriptionView.setText(Html.fromHtml(endDate));
	}

	public void SetDownTakeSangSangInfo(TakeSangSangModel downTakeSangSangModel, int cnt) {
		type = "sangsang";
		this.downTakeSangSangModel = downTakeSangSangModel;
		this.titleView.setText(downTakeSangSangModel.goods_nm);

		long remainDays = getRemainingDays(downTakeSangSangModel.study_end_date);

		String endDate = String.format("&middot; 학습기간 : %s까지&nbsp;%s",
				downTakeSangSangModel.study_end_date,
				remainDays < 0 ? "<font color=#ee0000>(학습 기간 종료)</font>" : "<font color=#b37e4d>(" + remainDays +  "일 남음)</font>");
		this.descriptionView.setText(Html.fromHtml(endDate));
	}

	public void SetTitle(String title) {
		this.titleView.setText(title);
	}

	public final void initView(Context context) {
		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalInflater.inflate(R.layout.library_course_layout, this, true);

		this.titleView = (TextView) this.findViewById(R.id.tvTitle);
		this.descriptionView = (TextView) this.findViewById(R.id.tvDescription);
	}

	/**
	 * Expects yyyy-MM-dd and returns whole days from now to that date. For example, a date five
	 * days ahead gives roughly 5 × 86,400,000 ms, which divides to 5. Long division truncates
	 * toward zero.
	 */
	public final long getRemainingDays(String expirationTime) {
		// yyyy-MM-dd
		String[] dates = expirationTime.split("-");

		// A value without exactly three dash-separated parts, such as one written with slashes,
		// returns 0, which the callers show as zero days left.
		if (dates.length != 3) {
			return 0;
		}

		// Parts that are not numbers throw NumberFormatException, which this method does not
		// catch.
		int year = Integer.parseInt(dates[0]);
		// Calendar months are zero-based, so "03" becomes 2 for March.
		int month = Integer.parseInt(dates[1]) - 1;
		int day = Integer.parseInt(dates[2]);

		Calendar calendar = Calendar.getInstance();
		long nowTime = calendar.getTime().getTime();

		calendar = Calendar.getInstance();
		// set changes only the date fields, so the end instant keeps the current time of day and
		// the difference is close to a whole number of days.
		calendar.set(year, month, day);

		long endTime = calendar.getTime().getTime();
		// 60 * 60 * 24 * 1000 is 86,400,000 ms, one day.
		long diffDay = (endTime - nowTime) / (60 * 60 * 24 * 1000);

		return diffDay;
	}

	public TakeCourseModel getDownTakeCourseModel() {
		return downTakeCourseModel;
	}
	public TakeSangSangModel getDownTakeSangSangModel() {
		return downTakeSangSangModel;
	}
}
