/*
 * Item click listener that ignores an item click within 300 ms of the previously accepted one and
 * forwards the others to itemClick.
 */
package kr.co.fensaza.tourmaker.listener.common;

import android.view.View;
import android.widget.AdapterView;

public abstract class CommonOnItemClickListener extends CommonViewListener implements AdapterView.OnItemClickListener {
    public long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        long currentClickTime = System.currentTimeMillis();
        if (lastClickTime > 0) {
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime < 300) {
                return;
            }
        }
        itemClick(parent, v, position, id);
        // The time is stored only for accepted clicks, so taps at 1000, 1250 and 1350 ms run
        // itemClick at 1000 and 1350, because each gap is measured from 1000.
        lastClickTime = currentClickTime;
    }

    abstract public void itemClick(AdapterView<?> parent, View v, int position, long id);
}
