/*
 * Binds tour component data into draggable rows of a reorderable list. The base adapter asks for
 * the row layout and a holder factory, then calls initData for each row. Each row gets an icon
 * looked up from the component type, a required or selectable label colored by setRequireText, and
 * the component name. The holder hands the sort button to the base as the view that starts a drag.
 */
package kr.co.fensaza.tourmaker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.custom.dragreorder.ReorderListAdapter;
import kr.co.fensaza.tourmaker.custom.dragreorder.ReorderViewHolder;
import kr.co.fensaza.tourmaker.data.TourComponentData;
import kr.co.fensaza.tourmaker.util.ComponentUtil;

public class ComponentListAdapter extends ReorderListAdapter<TourComponentData, ComponentListAdapter.ComponentViewHolder> {

	@Override
	public int getLayoutId() {
		return R.layout.item_resort_tour_component;
	}

	@Override
	public ComponentViewHolder createViewHolder(View v) {
		return new ComponentViewHolder(v);
	}

	@Override
	public void initData(ReorderViewHolder rHolder, TourComponentData object) {
		// createViewHolder always returns a ComponentViewHolder, so holders built through it pass
		// this cast.
		ComponentViewHolder holder = (ComponentViewHolder) rHolder;
		holder.iconView.setImageResource(ComponentUtil.getComponentIconRes(object.getComponentType()));
		setRequireText(holder.requireView, object.isRequirement());
		holder.nameView.setText(object.getName());
	}

	public class ComponentViewHolder extends ReorderViewHolder {
		public ImageView iconView;
		public TextView requireView, nameView;

		public ComponentViewHolder(View v) {
			super(v);
			iconView = (ImageView) v.findViewById(R.id.imageview_component_item_icon);
			requireView = (TextView) v.findViewById(R.id.textview_component_item_require);
			nameView = (TextView) v.findViewById(R.id.textview_component_item_name);
		}

		@Override
		public View getDragHandlerView() {
			// The handle is looked up from itemView on each call rather than kept in a field like
			// the other views.
			return itemView.findViewById(R.id.button_component_item_sort);
		}
	}

	/**
	 * Both branches set the text and the color, so a row never keeps the label or color of the
	 * state it showed before.
	 */
	public final void setRequireText(TextView requireView, boolean isMustBe) {
		if (isMustBe) {
			requireView.setText(R.string.tour_mustbe_require);
			// A null theme is passed, so the color comes from the resources alone and no theme
			// attribute can change it.
			requireView.setTextColor(ResourcesCompat.getColor(requireView.getResources(), R.color.tour_mustbe_require_color, null));
		} else {
			requireView.setText(R.string.tour_selectable_require);
			requireView.setTextColor(ResourcesCompat.getColor(requireView.getResources(), R.color.tour_selectable_require_color, null));
		}
	}
}
