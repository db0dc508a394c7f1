/*
 * Click listener that drops any click arriving within 500 ms of the last accepted one and passes
 * the rest to click.
 */
package kr.co.fensaza.tourmaker.listener.common;

import android.view.View;

public abstract class CommonOnClickListener extends CommonViewListener implements View.OnClickListener {
    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // Zero means no click has been accepted yet, so the first click always runs; for example,
        // clicks at 1000 and 1400 ms run click only once.
        if (lastClickTime > 0) {
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime < 500) {
                return;
            }
        }
        click(v);
        lastClickTime = currentClickTime;
    }

    abstract public void click(View v);
}
