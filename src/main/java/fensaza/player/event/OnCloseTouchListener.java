/*
 * A touch listener that lets the user drag a view down to close it. While a finger moves down, a
 * negative bottom margin on the target view makes it follow. On release, a drag of at least half
 * the touched view's height hides both views and calls OnClose. The margin is then reset to zero.
 * Touches near the navigation buttons are left unhandled.
 */
package fensaza.player.event;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import fensaza.library.hunetplayer.R;

public abstract class OnCloseTouchListener implements View.OnTouchListener {

    public float touchStartY = 0;
    public View targetView;
    public OnCloseTouchListener(View view) {
        targetView = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A value of 0 switches off its half of the position test below, so a missing button or
        // one at x 0 disables it.
        float nextButtonX = 0;
        float prevButtonEndX = 0;
        View v = targetView.findViewById(R.id.btn_view_course_next);
        if (v != null) nextButtonX = v.getX()-10;
        v = targetView.findViewById(R.id.layout_button_at_first);
        if (v != null) prevButtonEndX = v.getWidth()+10;
        // The event is handled only if x is left of the next button's edge minus 10, or right of
        // the first-button layout's width plus 10. If both tests are off, nothing is handled and
        // false is returned.
        if ((nextButtonX > 0 && nextButtonX > event.getX()) || (prevButtonEndX > 0 && event.getX() > prevButtonEndX)) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    final float y = event.getY();
                    final float delta = (y - touchStartY);
                    if (delta >= 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
                        // Only a downward drag moves the view: a delta of 30 gives a bottom margin
                        // of -30, which shifts the view down by 30.
                        lp.setMargins(0, 0, 0, 0 - (int) delta);
                        targetView.setLayoutParams(lp);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    final float deltaY = event.getY() - touchStartY;
                    // The threshold uses the touched view, not targetView. With a height of 400, a
                    // drag of 200 or more closes it and a drag of 150 does not.
                    if (deltaY >= view.getHeight() / 2) {
                        view.setVisibility(View.GONE);
                        targetView.setVisibility(View.GONE);
                        OnClose();
                    }
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    targetView.setLayoutParams(lp);
                    return true;
            }
        }
        return false;
    }

    /**
     * close event - after close, margin buttonbox to bottom
     */
    public abstract void OnClose();
}
