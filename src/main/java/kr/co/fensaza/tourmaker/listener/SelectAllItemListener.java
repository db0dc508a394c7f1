/*
 * Toggles selection of every adapter item and relabels the clicked view, which must be a TextView.
 */
package kr.co.fensaza.tourmaker.listener;

import android.view.View;
import android.widget.TextView;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.adapter.SelectAdapter;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class SelectAllItemListener extends CommonOnClickListener {
    public SelectAllItemListener(SelectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void click(View v) {
        // When every item is already selected the click clears them all; otherwise it selects all.
        // The label then names the opposite action that the next click will take.
        if (adapter.isAllSelected()) {
            adapter.unselectAll();
            ((TextView)v).setText(R.string.tour_menu_selectall);
        } else {
            adapter.selectAll();
            ((TextView)v).setText(R.string.tour_menu_unselectall);
        }
    }

    // Instance variables
    public SelectAdapter adapter;
}
