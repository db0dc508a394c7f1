/*
 * Binds quiz questions into draggable rows of a reorderable list. initData shows the display name
 * of the question type in a color picked by a switch on that type, followed by the question title.
 * The holder hands the sort button to the base as the drag handle.
 */
package kr.co.fensaza.tourmaker.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.custom.dragreorder.ReorderListAdapter;
import kr.co.fensaza.tourmaker.custom.dragreorder.ReorderViewHolder;
import kr.co.fensaza.tourmaker.data.TourQuestionData;

public class QuestionItemAdapter extends ReorderListAdapter<TourQuestionData, QuestionItemAdapter.ViewHolder> {

	@Override
	public int getLayoutId() {
		return R.layout.item_resort_quiz_item;
	}

	@Override
	public QuestionItemAdapter.ViewHolder createViewHolder(View v) {
		return new QuestionItemAdapter.ViewHolder(v);
	}

	@Override
	public void initData(ReorderViewHolder rHolder, TourQuestionData object) {
		// createViewHolder always returns this ViewHolder, so holders built through it pass this
		// cast.
		QuestionItemAdapter.ViewHolder holder = (QuestionItemAdapter.ViewHolder) rHolder;
		// Despite its name this holds a parsed ARGB color int, not a resource id, and setTextColor
		// takes it as is.
		int colorResource;
		switch (object.getType()) {
			case SUBJECTIVE:
				colorResource = Color.parseColor("#00a0e9");
				break;
			case CHOICE:
				colorResource = Color.parseColor("#ff6b36");
				break;
			case OX:
				colorResource = Color.parseColor("#17ba67");
				break;
			// Any type other than the three listed falls back to black text.
			default:
				colorResource = Color.BLACK;
				break;

		}
		// The label text comes from a string resource id supplied by the type itself.
		holder.typeView.setText(object.getType().getDisplayNameResId());
		holder.typeView.setTextColor(colorResource);
		holder.titleView.setText(object.getQuestionTitle());
	}

	public class ViewHolder extends ReorderViewHolder {
		public TextView typeView, titleView;

		public ViewHolder(View v) {
			super(v);
			typeView = (TextView) v.findViewById(R.id.textview_quiz_item_type);
			titleView = (TextView) v.findViewById(R.id.textview_quiz_item_name);
		}

		@Override
		public View getDragHandlerView() {
			// Looked up from itemView on each call rather than stored in a field.
			return itemView.findViewById(R.id.button_quiz_item_sort);
		}
	}

}
