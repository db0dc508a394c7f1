/*
 * A row showing one student's name, id, department and position, with a "studying" marker that
 * appears only while isStudying is true. The constructor inflates the layout and then binds, and
 * bindData can be called again to reuse the row for another student.
 */
package kr.co.fensaza.tourmaker.custom.itemview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourStudentData;

/**
 * student item TourStudentItemView
 */
public class TourStudentItemView extends RelativeLayout {
    public TourStudentItemView(Context context, TourStudentData studentData) {
        super(context);
        inflate(getContext(), R.layout.item_tour_student, this);
        bindData(studentData);
    }

    public final void bindData(TourStudentData studentData) {
        ((TextView) findViewById(R.id.textview_student_name)).setText(studentData.getName());
        ((TextView) findViewById(R.id.textview_student_id)).setText(studentData.getId());
        ((TextView) findViewById(R.id.textview_student_depart)).setText(studentData.getDepart());
        ((TextView) findViewById(R.id.textview_student_rank)).setText(studentData.getPosition());

        // show on off by study state
        if (studentData.isStudying()) {
            // VISIBLE and GONE are both set explicitly, so a reused row never keeps the previous
            // student's state.
            findViewById(R.id.textview_student_studying).setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden marker takes no space in the layout.
            findViewById(R.id.textview_student_studying).setVisibility(View.GONE);
        }
    }
}
