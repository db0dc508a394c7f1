/*
 * Toggles the tapped student row and keeps a select-all label in step with the selection. The
 * label shows the unselect-all text once every row is selected and the select-all text otherwise,
 * the same texts SelectAllItemListener uses.
 */
package kr.co.fensaza.tourmaker.listener;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.adapter.SelectAdapter;
import kr.co.fensaza.tourmaker.adapter.StudentListAdapter;
import kr.co.fensaza.tourmaker.listener.common.CommonOnItemClickListener;

public class StudentSelectItemListener extends CommonOnItemClickListener {
    public StudentSelectItemListener(View v) {
        labelView = v;
    }

    @Override
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();

        if (adapter instanceof HeaderViewListAdapter) {
            // In the wrapped case only a StudentListAdapter is handled; any other wrapped adapter
            // leaves the tap without effect.
            if (((HeaderViewListAdapter)adapter).getWrappedAdapter() instanceof StudentListAdapter) {
                SelectAdapter studentListAdapter = (StudentListAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
                // Subtracting the header count turns list positions into adapter indexes; with 1
                // header, position 4 toggles item 3.
                studentListAdapter.selectToggle(position - ((HeaderViewListAdapter)adapter).getHeadersCount());

                if (studentListAdapter.isAllSelected()) {
                    ((TextView)labelView).setText(R.string.tour_menu_unselectall);
                } else {
                    ((TextView)labelView).setText(R.string.tour_menu_selectall);
                }
            }
        } else if (adapter instanceof SelectAdapter) {
            // An unwrapped adapter only needs to be a SelectAdapter, and its position is used as
            // is.
            SelectAdapter selectAdapter = (SelectAdapter)adapter;
            selectAdapter.selectToggle(position);

            if (selectAdapter.isAllSelected()) {
                ((TextView)labelView).setText(R.string.tour_menu_unselectall);
            } else {
                ((TextView)labelView).setText(R.string.tour_menu_selectall);
            }
        }
    }

    // Instance variables
    public View labelView;
}
