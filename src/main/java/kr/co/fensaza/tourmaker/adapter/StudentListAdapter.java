/*
 * Lists students in a selectable ListView used either for adding or for deleting, with the mode
 * fixed in the constructor. getView reuses rows through a holder stored in the view tag, bindView
 * fills the student's name, id, department and position, and the select icon's state comes from
 * SelectAdapter. The mode decides only which rows show a select icon.
 */
package kr.co.fensaza.tourmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourStudentData;

public class StudentListAdapter extends SelectAdapter<TourStudentData> {

    public static final int TYPE_ADD = 1100;
    public static final int TYPE_DELETE = 1101;

    /**
     * Source retention means lint can flag ints other than TYPE_ADD and TYPE_DELETE passed as the
     * type, but nothing checks them at runtime.
     */
    @IntDef({TYPE_ADD, TYPE_DELETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdapterType {
    }

    public Context context;
    /**
     * Any value other than TYPE_DELETE binds rows the same way as TYPE_ADD.
     */
    public int type;

    public StudentListAdapter(Context context, List<TourStudentData> items, @AdapterType int type) {
        super(items);
        this.context = context;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tour_student, parent, false);
            holder = new StudentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }
        TourStudentData item = getItem(position);
        bindView(holder, item);
        // The selected state is set even when bindView has hidden the select view.
        holder.selectView.setSelected(isSelected(position));
        return convertView;
    }

    public final void bindView(StudentViewHolder holder, TourStudentData object) {
        // The studying label is hidden for every row in both modes.
        holder.studyingView.setVisibility(View.GONE);
        if (type == TYPE_DELETE) {
            // In delete mode only deletable students show a select icon; hiding it leaves
            // selectedItems unchanged.
            if (object.isDeletable())
                holder.selectView.setVisibility(View.VISIBLE);
            else
                holder.selectView.setVisibility(View.GONE);
        } else {
            holder.selectView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(object.getName());
        holder.idView.setText(object.getId());
        holder.departView.setText(object.getDepart());
        // The rank view shows the student's position field, not the row's list position.
        holder.rankView.setText(object.getPosition());
    }

    public class StudentViewHolder {
        public TextView nameView, idView, departView, rankView, studyingView;
        public ImageView selectView;

        public StudentViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.textview_student_name);
            idView = (TextView) v.findViewById(R.id.textview_student_id);
            departView = (TextView) v.findViewById(R.id.textview_student_depart);
            rankView = (TextView) v.findViewById(R.id.textview_student_rank);
            studyingView = (TextView) v.findViewById(R.id.textview_student_studying);
            selectView = (ImageView) v.findViewById(R.id.imageview_item_select);
        }
    }
}
