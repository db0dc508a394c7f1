/*
 * Provides a speed bar whose down and up buttons forward their taps to an ISpeedEventListener, and
 * records where the speed layout sits on screen. The constructor inflates the layout and registers
 * this view as both buttons' click listener, so SetEventListener has to run before a tap. Each
 * window focus change refreshes speedLayoutRect in screen coordinates, for callers that test
 * touches against it.
 */
package fensaza.player.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import fensaza.library.hunetplayer.R;
import fensaza.player.interfaces.ISpeedEventListener;

public class SpeedBar extends LinearLayout implements View.OnClickListener{
		
	public ISpeedEventListener speedListener = null;
	
	public ImageButton btnSpeedDown = null;
	public ImageButton btnSpeedUp = null;
	public LinearLayout speedLayout = null;
	/**
	 * Holds the visible area of speedLayout in global screen coordinates; it stays empty until the
	 * first focus change.
	 */
	public Rect speedLayoutRect = new Rect();
	public int value = 0;
	
	public void SetEventListener(ISpeedEventListener speedListener){
		this.speedListener = speedListener;
	}

	public void SetValue(int val){
		
	}

	public int GetValue()
	{
        if( 0 == value )
        {
        }
        return 0;
    }
	
	public SpeedBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.library_player_speed_bar, this, true);

		btnSpeedDown = (ImageButton)findViewById(R.id.btnMediaSpeedDown);
		btnSpeedUp = (ImageButton)findViewById(R.id.btnMediaSpeedUp);
		speedLayout = (LinearLayout)findViewById(R.id.speedLayout);
		
		
		btnSpeedDown.setOnClickListener(this);
		btnSpeedUp.setOnClickListener(this);
		
	}
	
	/**
	 * Copies the visible part of speedLayout into the existing rect object rather than replacing
	 * it, so a caller holding speedLayoutRect sees the update.
	 */
	public final void updateLayoutRect(){
		speedLayout.getGlobalVisibleRect(speedLayoutRect);
	}
	
	@Override
	public void onClick(View view) {

		// Only the two speed buttons are dispatched; a tap on any other view is ignored.
		if(R.id.btnMediaSpeedDown == view.getId()){
			speedListener.OnSpeedDown();
		} else if(R.id.btnMediaSpeedUp == view.getId()){
			speedListener.OnSpeedUp();
		}
		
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
		updateLayoutRect();
	}
}
