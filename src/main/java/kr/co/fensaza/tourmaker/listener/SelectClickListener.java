/*
 * Toggles selection of one adapter row when its view is clicked. It holds the adapter only through
 * a WeakReference, so the listener does not keep the adapter alive.
 */
package kr.co.fensaza.tourmaker.listener;

import android.view.View;

import java.lang.ref.WeakReference;

import kr.co.fensaza.tourmaker.adapter.SelectAdapter;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.TourLog;

public class SelectClickListener extends CommonOnClickListener {

    public SelectClickListener(SelectAdapter adapter) {
        adapterRef = new WeakReference<SelectAdapter>(adapter);
    }

    @Override
    public void click(View view) {
        SelectAdapter adapter = null;
        if (adapterRef != null) {
            adapter = adapterRef.get();
        }

        if (adapter != null) {
            adapter.selectToggle(position);
        } else {
            TourLog.e("adapter link lost...");
        }
    }

    /**
     * Sets the row index that click toggles. It must match the row the view currently shows before
     * that view is clicked.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    // Instance variables
    public WeakReference<SelectAdapter> adapterRef;
    public int position;
}
