/*
 * Toggles the tapped row of a list whose adapter is a SelectAdapter, either directly or wrapped by
 * a HeaderViewListAdapter.
 */
package kr.co.fensaza.tourmaker.listener;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import kr.co.fensaza.tourmaker.adapter.SelectAdapter;
import kr.co.fensaza.tourmaker.listener.common.CommonOnItemClickListener;

public class SelectOnItemClickListener extends CommonOnItemClickListener
{
	@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		
		if (adapter instanceof HeaderViewListAdapter) {
			if (((HeaderViewListAdapter)adapter).getWrappedAdapter() instanceof SelectAdapter) {
				SelectAdapter selectAdapter = (SelectAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
				// List positions count header rows first, so with 2 headers a tap at position 3
				// toggles item 1. Taps on headers give negative values and taps on footers reach
				// getCount or beyond, and both are ignored.
				int adjustedPosition = position - ((HeaderViewListAdapter)adapter).getHeadersCount();
				if (adjustedPosition >= 0 && adjustedPosition < selectAdapter.getCount()) {
					selectAdapter.selectToggle(adjustedPosition);
				}
			}
		} else if (adapter instanceof SelectAdapter) {
			SelectAdapter selectAdapter = (SelectAdapter)adapter;
			selectAdapter.selectToggle(position);
		}
	}
}
