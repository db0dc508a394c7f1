package fensaza.player.event;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gathers events and give hints of swiping on screen.
 * To the overriden-methods given absolute value of swipe's offset in 1st direction.
 */

public class OnSwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public OnSwipeTouchListener() {
        gestureDetector = new GestureDetector(new SwipeGestureListener());
    }

    /**
     * Controll swiping.
     * @param event Motionevents.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Override tap action - left swipe.
     * @param offset Swipe offset in 1st direction.
     */
    public void onSwipeLeft(float offset) {
    }

    /**
     * Override tap action - right swipe.
     * @param offset Swipe offset in 1st direction.
     */
    public void onSwipeRight(float offset) {
    }

    /**
     * Override tap action - swipe to top.
     * @param offset Swipe offset in 2nd direction.
     */
    public void onSwipeTop(float offset) {
    }

    /**
     * Override tap action - swipe to bottom.
     * @param offset Swipe offset in 2nd direction.
     */
    public void onSwipeBottom(float offset) {
    }


    /**
     * Class to identify gestures/swipes.
     */
    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Swipe thresholds.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector drops the rest of the gesture unless onDown returns true, and
            // onFling would then never fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Exceptions, including those thrown by the onSwipe overrides, are printed and
            // swallowed.
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                //Swipe left or right
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Needs both more than 100px of travel and more than 100px/s of speed; e.g.
                    // 150px at 80px/s is ignored.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight(Math.abs(diffX));
                        }
                        else {
                            onSwipeLeft(Math.abs(diffX));
                        }
                    }
                }
                //Swipe top or down
                else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom(Math.abs(diffY));
                        }
                        else {
                            onSwipeTop(Math.abs(diffY));
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Always false, so the fling is reported as unconsumed even when a callback fired.
            return result;
        }
    }
}
