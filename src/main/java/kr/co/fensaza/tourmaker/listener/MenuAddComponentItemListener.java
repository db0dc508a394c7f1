/*
 * Handles a tap on an add-component grid item. It opens the editor activity chosen for that
 * component code, then hides the menu and the dim overlay.
 */
package kr.co.fensaza.tourmaker.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.common.IntentKey;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.listener.common.CommonOnItemClickListener;
import kr.co.fensaza.tourmaker.util.ComponentUtil;

public class MenuAddComponentItemListener extends CommonOnItemClickListener {
	public MenuAddComponentItemListener(TourProcessData processData, List<String> componentCodeList) {
		this.processData = processData;
		this.componentCodeList = componentCodeList;
	}

		@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes componentCodeList directly, so the list must be in the same order as
		// the grid's adapter items. A position past its end throws IndexOutOfBoundsException.
		String componentType = componentCodeList.get(position);
		Intent i = new Intent(view.getContext(), ComponentUtil.getActivityByType(componentType));
		i.putExtra("_intent_key_process_code", processData.getProcessCode());
		i.putExtra("_intent_key_process_data", processData);

		// The hosting activity receives the outcome in onActivityResult under the COMPONENT_RESULT
		// request code.
		getActivity(view).startActivityForResult(i, IntentKey.RScode.COMPONENT_RESULT);
		
		// layout menu add_component 숨기기
		getActivity(view).findViewById(R.id.layout_menu_add_component).setVisibility(View.GONE);
		getActivity(view).findViewById(R.id.view_dim).setVisibility(View.GONE);
		
	}

	// Instance variables
	public TourProcessData processData;
	public List<String> componentCodeList;
}
