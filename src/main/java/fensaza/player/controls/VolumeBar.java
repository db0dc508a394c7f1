/*
 * Provides a vertical volume slider in which a point image slides along a background bar, and the
 * point's top margin encodes the volume as a percentage from 0 to 100. Dragging the point
 * recomputes the bar bounds, clamps the touch's screen Y into the bar, moves the point and reports
 * the new percentage to an IVolumeEventListener. SetValue and GetValue convert between percentage
 * and margin through barHeight, which stays 0 until updateBounds runs after a focus change or a
 * touch on the point.
 */
package fensaza.player.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fensaza.library.hunetplayer.R;
import fensaza.player.interfaces.IVolumeEventListener;

public class VolumeBar extends LinearLayout implements View.OnTouchListener {
	
	public IVolumeEventListener volumeListener;
	
	public LinearLayout mainLayout = null;
	public LinearLayout bgBar = null;
	public ImageView volumePoint = null;
	/**
	 * Screen-coordinate bounds of bgBar with the bottom raised by the point's height, so the
	 * point's top edge travels only from the top down to this bottom.
	 */
	public Rect bgBarRect = new Rect();
	public int barHeight  =0;
	public void SetEventListener(IVolumeEventListener volumeListener){
		this.volumeListener = volumeListener;
	}

	public void SetValue(int value){
		LayoutParams params = (LayoutParams)volumePoint.getLayoutParams();
		// The margin is measured from the top, so 100 gives margin 0 and 0 gives barHeight. With
		// barHeight 200 and value 25 the margin is 200 - 50 = 150. Before the bounds are measured,
		// barHeight is 0 and the margin becomes 0.
		params.topMargin = barHeight - (int)Math.round((double)barHeight*value/100.0);
		volumePoint.setLayoutParams(params);
	}


	public int GetValue()
	{
        // A zero height means the bounds were never measured; returning here also keeps the
        // division below from dividing by zero.
        if( 0 == barHeight )
        {
            return 0;
        }
        LinearLayout.LayoutParams params = (LayoutParams)volumePoint.getLayoutParams();
        // This is the inverse of SetValue: a margin of 150 on a bar of 200 gives (50 / 200) * 100
        // = 25.
        return (int)Math.round((barHeight - params.topMargin) / (double)barHeight * 100.0f);
    }

	public VolumeBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.library_player_volume_bar, this, true);

		mainLayout = (LinearLayout)findViewById(R.id.volume_main);
		bgBar = (LinearLayout)findViewById(R.id.volume_bg_bar);
		volumePoint = (ImageView)findViewById(R.id.volume_point);
		
		mainLayout.setOnTouchListener(this);
		volumePoint.setOnTouchListener(this);
		
			
	}
	
	public final void updateBounds(){
		bgBar.getGlobalVisibleRect(bgBarRect);
		// Subtracting the point's height keeps the whole point inside the bar when the margin is
		// at its largest.
		bgBarRect.bottom -= volumePoint.getHeight();
		barHeight = bgBarRect.bottom - bgBarRect.top;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		updateBounds();
	}
	
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		// Every touch on either view is first handed to the listener as a raw event, before any
		// handling here.
		if(volumeListener!=null){
			volumeListener.onTouch(this,motionEvent);
		}
		
		// Touches on the main layout are consumed without moving the point, so they do not reach
		// views behind it.
		if(R.id.volume_main == view.getId()){
			return true;
		} else if(R.id.volume_point == view.getId()){
			// The bounds are refreshed on each point event because the bar may have moved since
			// the last focus change.
			updateBounds();
			
			int changeVolume;
			int rawY = (int)motionEvent.getRawY();
			// Clamps the screen Y into the bar: above the top gives offset 0, below the adjusted
			// bottom gives barHeight, and anything else gives the offset from the top. For
			// example, with top 100, bottom 300 and raw Y 150 the offset is 50, and the volume is
			// round(150 / 200 * 100) = 75.
			if(rawY < bgBarRect.top){
				rawY = 0;
			} else if(rawY > bgBarRect.bottom){
				rawY = barHeight;
			} else {
				rawY = rawY - bgBarRect.top;
			}
			
			//current volume calculate
			changeVolume = barHeight - rawY;
			changeVolume = (int)Math.round((double)(changeVolume)/(double)barHeight * 100.0f);
			ImageView iv = (ImageView)view;
			LayoutParams params = (LayoutParams)iv.getLayoutParams();
			// The point's top margin is set to the same offset, so GetValue reads back the value
			// just reported.
			params.topMargin = rawY;
			iv.setLayoutParams(params);
			
			
			if(volumeListener!=null){
				volumeListener.OnChangeVolume(this, changeVolume);
			}
		}
		
		return true;
	}
}
