/*
 * Drag handling for a floating view (touchView) inside parentView, with floatingButton used as a
 * drop target at the bottom centre. On ACTION_DOWN it records the time, arms a 500 ms long-press
 * runnable and caches the parent size and the target's layout size. If the finger stays down that
 * long, the runnable turns on dragging and shows the target. ACTION_MOVE moves touchView to the
 * touch point with its vertical position clamped; while dragging, entering the zone around the
 * target enlarges the target and snaps touchView onto it. ACTION_UP hides the target, turns quick
 * study off when the view was dropped on the target, and slides touchView to the nearer side edge.
 */
package kr.co.CysaZo.Common;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import fensaza.SharedPreference.PlayerPreference;

public class FloatingButtonTouchListener implements View.OnTouchListener{

	/**
	 * Created on the thread that builds the listener. It schedules and cancels the long-press
	 * runnable.
	 */
	public Handler handler;
	
	public View touchView;
	public View floatingButton;
	public View parentView;
	
	public long downTime = 0;
	public long upTime = 0;
	
	
	/**
	 * Set only by longPressRunnable and cleared on ACTION_UP, so ACTION_MOVE checks the drop zone
	 * only after a long press.
	 */
	public boolean dragging = false;
	
	public int parentWidth;
	public int parentHeight;
	
	public boolean overTarget = false;

	/**
	 * Layout size of the target, captured at each ACTION_DOWN and restored whenever the target
	 * shrinks back.
	 */
	public int normalWidth = 0;
	public int normalHeight = 0;
	
	
	public FloatingButtonTouchListener(View touchView, View floatingButton, View parentView) {
		handler = new Handler();
		this.touchView = touchView;
		this.floatingButton = floatingButton;
		this.parentView = parentView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event){
		
		int x_cord, y_cord, x = 0, y = 0;

		int targetY;

		int[] floatingLoc = {0, 0};

		touchView.getLocationInWindow(floatingLoc);
		
	    x_cord = (int)event.getRawX();
		y_cord = (int)event.getRawY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				
				// Removed on ACTION_UP, so a press released within 500 ms never enters drag mode.
				handler.postDelayed(longPressRunnable, 500);
				
				// Cached on each press; clamping, target placement and edge snapping all read
				// these values.
				parentWidth = parentView.getMeasuredWidth();
				parentHeight = parentView.getMeasuredHeight();
				normalWidth = floatingButton.getLayoutParams().width;
				normalHeight = floatingButton.getLayoutParams().height;
				
			    x = floatingLoc[0];
			    y = floatingLoc[1];
				return true;
			case MotionEvent.ACTION_UP:
				dragging = false;
	            floatingButton.setVisibility(View.INVISIBLE);
				floatingButton.getLayoutParams().height = normalHeight;
				floatingButton.getLayoutParams().width = normalWidth;
				
				// Cancels the long-press callback in case it has not run yet.
				handler.removeCallbacks(longPressRunnable);
				

				// Dropped on the target: the floating view is removed from the layout and the
				// preference is cleared.
				if (overTarget)
				{
					// 삭제 영역에 놓이면 퀵스터디를 끈다
					touchView.setVisibility(View.GONE);
					disableQuickStudy();
					overTarget = false;
				}
				
				x = 0 - x;
				y = 0 - y;
				
				x += x_cord;

				int ty;
				ty = y;
				ty += y_cord;
				
				// When both offsets are under 5 px and the press lasted under 300 ms, the target
				// is only re-placed at the bottom centre.
				if (Math.abs(x) < 5 && Math.abs(ty) < 5)
				{
					upTime = System.currentTimeMillis();
					if (upTime - downTime < 300)
					{
						placeFloatingButton();
					}
				}
				
				// Keeps the view inside the parent. For example, with parentHeight 1000 and a view
				// height of 100, a targetY of 950 becomes 900 and a targetY of -20 becomes 0.
				targetY = y + y_cord;
				if (targetY < 0)
			         targetY = 0;
			      else if ((targetY + touchView.getHeight()) > parentHeight) 
			         targetY = parentHeight - touchView.getHeight();
			      
			      y_cord = targetY;

			      floatingLoc[1] = y_cord;
			      overTarget = false;
			      // Snapping uses the raw x of the release.
			      snapToEdge(x_cord);
			      return true;
			case MotionEvent.ACTION_MOVE:
				
				int tmpx = x_cord;
				int tmpy = y_cord;

				tmpx +=  0;
				tmpy += 0;

				targetY = tmpy;

				if (targetY < 0)
					targetY = 0;
				else if ((targetY + touchView.getHeight()) > parentHeight) 
					targetY = parentHeight - touchView.getHeight();
				
				if (dragging )
			    {
			    	// Drop zone: within 1.5 × normalWidth of the parent's horizontal centre and
			    	// within 1.5 × normalHeight of the bottom. With a width of 1080, a height of
			    	// 1800 and a 100 × 100 target, that is x 390–690 and y ≥ 1650.
			    	if (    x_cord >= (parentWidth / 2) - (int)(normalWidth * 1.5) &&
			    			x_cord <= (parentWidth / 2) + (int)(normalWidth * 1.5) &&
			    			y_cord >= (parentHeight) - (int)(normalHeight * 1.5) )
			    		{
			    		
				    	overTarget = true;
				    	
				    	int flox = (int)((parentWidth - (normalHeight * 1.5)) / 2);
				    	int floy = (int)(parentHeight - (normalWidth * 1.5));
				    	
				    	// Enlarges the target only while it is still at its normal height, so
				    	// repeated move events scale it once.
				    	if (floatingButton.getLayoutParams().height == normalHeight)
				    	{
				    		floatingButton.getLayoutParams().height = (int)(normalHeight * 1.5);
				    		floatingButton.getLayoutParams().width = (int)(normalWidth * 1.5);
				    	}
				    	
				    	// Centres touchView over the target by offsetting it by half the size
				    	// difference between the two views.
				    	x = flox + Math.abs(floatingButton.getWidth() - touchView.getWidth()) / 2;
				    	y = floy + Math.abs(floatingButton.getHeight() - touchView.getHeight()) / 2;
				    	
				    	floatingLoc[0] = x;
				    	floatingLoc[1] = y;
					    touchView.setX(floatingLoc[0]);
					    touchView.setY(floatingLoc[1]);
				    	
			    		// This branch returns false, so the event is reported as not consumed,
			    		// unlike every other branch.
			    		return false;
			    		}
			    	else
			    	{
			    		// Leaving the zone shrinks the target back and re-places it at the bottom
			    		// centre.
			    		overTarget = false;
			    		floatingButton.getLayoutParams().height = normalHeight;
			    		floatingButton.getLayoutParams().width = normalWidth;
			    		placeFloatingButton();
			    	}
			    }

			    floatingLoc[0] = tmpx;
			    floatingLoc[1] = targetY;
			    touchView.setX(floatingLoc[0]);
			    touchView.setY(floatingLoc[1]);
			    return true;
			}
			return false;
	}
	
	public Runnable longPressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs 500 ms after the press unless ACTION_UP removed it first.
			dragging = true;
		    floatingButton.setVisibility(View.VISIBLE);

		    placeFloatingButton();
		}
		
	};
	
	public final void placeFloatingButton()
	{
		int x_cord, y_cord, x;
			
		int[] floatingLoc = {0, 0};
			
			floatingButton.getLocationInWindow(floatingLoc);
			// Bottom centre of the parent. For example, a parent width of 1080 and a target width
			// of 150 give x 465, and y is the parent height minus the target height.
			x_cord = (parentWidth - floatingButton.getWidth()) / 2;
			y_cord = parentHeight - floatingButton.getHeight();
			
			x = x_cord;
			
		    floatingLoc[0] = x;
		    floatingLoc[1] = y_cord;

		    floatingButton.setX(floatingLoc[0]);
		    floatingButton.setY(floatingLoc[1]);
			
	}
	
	public final void snapToEdge(int x)
	{
	    // A release at or left of the parent's midpoint slides left, and anything further right
	    // slides right.
	    if (x <= parentWidth/2)
	    {
	      slideToLeft(x);
	    }
	    else
	    {
	      slideToRight(x);
	    }
	}
	
	public final void slideToLeft(int x)
	{
		// Runs a timer for x ms that ticks every 5 ms and sets X to the remaining time, so the
		// view moves about 1 px per ms and onFinish pins it at 0. For example, x = 300 animates
		// for roughly 300 ms.
		new CountDownTimer(x, 5) {
		    public void onTick(long millisUntilFinished) {
			      touchView.setX(millisUntilFinished);
		    }

		    public void onFinish() {
		    	touchView.setX(0);
		    }
		}.start();

	}
	
	public final void slideToRight(int x)
	{
		// Duration equals the distance to the right edge. With a parent width of 1080, a view
		// width of 100 and x = 700, it runs 280 ms starting at X 700, and onFinish sets X to 980.
		new CountDownTimer(
        (parentWidth - x) - touchView.getWidth(), 5) {
		    public void onTick(long millisUntilFinished) {
			      touchView.setX((int)(parentWidth - millisUntilFinished - touchView.getWidth()));
		    }

		    public void onFinish() {
		    	touchView.setX(parentWidth - touchView.getWidth());
		    }
		}.start();
	}
	
	public final void disableQuickStudy()
	{
		// Writes the preference through the touch view's context.
		PlayerPreference playerPref = new PlayerPreference(touchView.getContext());
		playerPref.setUseQuickStudy(false);
	}
}
