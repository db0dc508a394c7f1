/*
 * SeekBar that also keeps a pin bitmap, a pin position and whether the pin is shown, and can
 * report the thumb's horizontal pixel position. Each constructor decodes the pin image, so
 * pinBitmap is ready before getThumbPos needs its width. setPin stores the position, and
 * setProgress decodes the pin again through showPin once progress passes it while the pin is
 * visible.
 */
package fensaza.player.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;

import fensaza.library.hunetplayer.R;

public class CustomProgressBar extends SeekBar{
    public Bitmap pinBitmap;
    public boolean pinVisible = false;
    public long pinPosition = 0;

    public CustomProgressBar(Context context){
        super(context);
        loadPinBitmap();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPinBitmap();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPinBitmap();
    }

    @Override public synchronized void onMeasure(
            int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int mViewHeight= View.MeasureSpec.getSize(heightMeasureSpec);
    }

    public final void loadPinBitmap(){
        pinBitmap = BitmapFactory.decodeResource(getResources(), fensaza.library.hunetplayer.R.drawable.thumb_pin);
    }

    public void setPin(long position, long duration){
        pinPosition = position;
    }

    /**
     * Converts dp to pixels using the display density and truncates: 15 dp at density 2.0 gives
     * 30.
     */
    public final int dpToPx(float dpi){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, getResources().getDisplayMetrics());
    }

    /**
     * 15 dp minus half the pin's width: at density 2.0 with a 20-pixel-wide pin, 30 - 10 = 20.
     */
    private int getAdditionSize(){
        return dpToPx(15) - pinBitmap.getWidth() / 2;
    }

    /**
     * Scales the progress fraction across the padded track, then adds the pin offset and this
     * view's own x. Example: progress 30 of 120 is 0.25; width 400 with 20 padding each side gives
     * 360 * 0.25 = 90; with offset 20 and x 50, the result is 160.
     */
    public int getThumbPos(){
        double ratio = (double)getProgress() / getMax();
        return (int)(ratio * (getWidth() - getPaddingLeft() - getPaddingRight())) + getAdditionSize() + (int)getX();
    }

    public void showPin(){
        pinVisible = true;
        pinBitmap = BitmapFactory.decodeResource(getResources(), fensaza.library.hunetplayer.R.drawable.thumb_pin);
    }

    public void hidePin(){
        pinVisible = false;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Acts only when the pin is shown, set above zero and passed by the new progress; progress
        // is compared directly with pinPosition, so both must use the same units.
        if(pinVisible && pinPosition > 0 && progress > pinPosition)
            showPin();
    }
}
