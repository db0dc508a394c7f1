/*
 * Feeds a grid of menu entries in which each position pairs a label string with the drawable at
 * the same index of a TypedArray. The count comes from the labels alone, so the TypedArray needs
 * at least as many entries, and item ids are simply the positions.
 */
package kr.co.fensaza.tourmaker.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.fensaza.tourmaker.R;

public class MenuAddComponentAdapter extends BaseAdapter {

	public Context context;
	public String[] labels;
	public TypedArray icons;

	public MenuAddComponentAdapter(Context context, String[] labels, TypedArray icons) {
		this.context = context;
		this.icons = icons;
		this.labels = labels;
	}

	@Override

	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no holder or tag is
		// kept.
		View view = LayoutInflater.from(context).inflate(R.layout.item_menu_component_grid, parent, false);
		((ImageView) view.findViewById(R.id.image_menu_icon)).setImageDrawable(icons.getDrawable(position));
		((TextView) view.findViewById(R.id.textview_menu_text)).setText(labels[position]);
		return view;
	}
}
