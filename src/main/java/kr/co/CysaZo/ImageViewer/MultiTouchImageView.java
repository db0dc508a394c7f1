/*
 * A view that draws one drawable and lets the user pan it with one finger and pinch-zoom it with
 * two. Every touch event feeds both a ScaleGestureDetector, whose listener multiplies the shared
 * scaleFactor, and a manual tracker that adds finger movement to translateX and translateY. onDraw
 * applies the translation and then the scale, so a drawable point (x, y) lands at (translateX +
 * scaleFactor*x, translateY + scaleFactor*y). A drawable must be supplied through setImage; until
 * then nothing is drawn.
 */
package kr.co.CysaZo.ImageViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MultiTouchImageView extends View {
    public ScaleGestureDetector scaleDetector;

    public Drawable drawable;

    public float translateX;
    public float translateY;

    public float touchX;
    public float touchY;
    /**
     * Id, not index, of the finger that drives panning; -1 means no finger is being tracked.
     */
    public int activePointerId = -1;

    /**
     * Starts at 1 (natural size) and stays within 0.1 to 5.0 after any pinch.
     */
    public float scaleFactor = 1;

    public MultiTouchImageView(Context context) {
        super(context);
        initScaleDetector(context);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleDetector(context);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScaleDetector(context);
    }

    public final void initScaleDetector(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore bracket the transform so it does not carry over into later drawing on
        // the same canvas.
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scaleFactor, scaleFactor);
        if (drawable != null) {
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        // Masking drops the pointer-index bits so multi-touch actions such as ACTION_POINTER_UP
        // reach their own case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                touchX = x;
                touchY = y;
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                // During a pinch the touch point is still updated but no pan is applied, so the
                // image does not jump by the accumulated finger travel when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    float distanceX = x - touchX;
                    float distanceY = y - touchY;
                    translateX += distanceX;
                    translateY += distanceY;
                    invalidate();
                }
                touchX = x;
                touchY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted finger's index is packed into the action bits; for example, lifting
                // the second of two fingers yields index 1.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Taking the remaining finger's position as the new touch point keeps the next
                    // move from adding the gap between the two fingers to the pan.
                    touchX = ev.getX(newPointerIndex);
                    touchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector reports the span ratio since the previous event, so factors accumulate;
            // for example 4.0 times 1.5 gives 6.0, which the clamp below cuts to 5.0.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

            invalidate();
            return true;
        }
    }

    public void setImage(Drawable drawable, float startScale, float maxZoom) {
        this.drawable = drawable;
        // Only a drawable with empty bounds is sized to its intrinsic width and height; bounds
        // that are already set are kept.
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public void setImage(Bitmap bmp, float startScale, float maxZoom) {
        // Wrapping with the view's resources gives the bitmap the display's density before it
        // takes the drawable path above.
        setImage(new BitmapDrawable(getResources(), bmp), startScale, maxZoom);
    }
}
