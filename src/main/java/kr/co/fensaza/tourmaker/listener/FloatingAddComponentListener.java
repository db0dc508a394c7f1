/*
 * Opens the add-component menu. click shows the menu layout and the dim overlay, makes both close
 * through hideMenuListener, and fills the grid through populateMenu. Grid items pair display text
 * and icons from resource arrays with a parallel list of component codes, which
 * MenuAddComponentItemListener reads by position.
 */
package kr.co.fensaza.tourmaker.listener;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.adapter.MenuAddComponentAdapter;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class FloatingAddComponentListener extends CommonOnClickListener {
	public FloatingAddComponentListener(TourProcessData processData) {
		this.processData = processData;
	}

	public final void populateMenu(View v) {
		// These codes are indexed by grid position. Their order and count must match the
		// menu_add_component_text and menu_add_component_icon arrays, so a new entry goes into all
		// three.
		List<String> componentList = new ArrayList<String>();
		componentList.add("001100");
		componentList.add("001200");
		componentList.add("001300");
		componentList.add("001400");
		componentList.add("001500");
		componentList.add("001600");
		componentList.add("001700");

		Resources rs = v.getResources();
		String[] componentStr = rs.getStringArray(R.array.menu_add_component_text);
		TypedArray componentIcons = rs.obtainTypedArray(R.array.menu_add_component_icon);
		
		
		GridView gridView = (GridView) getActivity(v).findViewById(R.id.gridview_menu);
		MenuAddComponentAdapter adapter = new MenuAddComponentAdapter(v.getContext(), componentStr, componentIcons);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new MenuAddComponentItemListener(processData, componentList));
	}

	@Override
	public void click(View v) {
		// layout menu add_component 보이기
		getActivity(v).findViewById(R.id.layout_menu_add_component).setVisibility(View.VISIBLE);
		getActivity(v).findViewById(R.id.view_dim).setVisibility(View.VISIBLE);
		
		// close 버튼 클릭 리스너
		getActivity(v).findViewById(R.id.button_menu_close).setOnClickListener(hideMenuListener);
		getActivity(v).findViewById(R.id.view_dim).setOnClickListener(hideMenuListener);
		// layout에 componentData 넣기
		populateMenu(v);
	}
	
	/**
	 * Only hides the menu and dim views; the next click rebuilds the grid's adapter and item
	 * listener.
	 */
	public View.OnClickListener hideMenuListener = new CommonOnClickListener() {
		@Override
		public void click(View v) {
			// layout menu add_component 숨기기
			getActivity(v).findViewById(R.id.layout_menu_add_component).setVisibility(View.GONE);
			getActivity(v).findViewById(R.id.view_dim).setVisibility(View.GONE);
		}
	};
	
	// Instance variables
	public TourProcessData processData;
}
