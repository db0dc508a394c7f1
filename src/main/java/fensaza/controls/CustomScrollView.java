/*
 * A ScrollView that calls a listener when the bottom of its content comes into view, checked on
 * every scroll change.
 */
package fensaza.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView{
	
	public interface ScrollViewListener{
		void onScrollEnded();
	}
	
	public ScrollViewListener listener = null;
	
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	

	public CustomScrollView(Context context) {
		super(context);
	}
	
	public void setListener(ScrollViewListener listener) {
		this.listener = listener;
	}


	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		Rect scrollBounds = new Rect();
		// The local visible rect is in scrolled coordinates, so its bottom equals the scroll
		// offset plus the visible height.
		getLocalVisibleRect(scrollBounds);

		View view = getChildAt(0);
		int nPaddingBottom = view.getMeasuredHeight();

		// 스크롤이 끝에 도달했을 때
		if (scrollBounds.bottom == nPaddingBottom){
			if (listener != null)
				listener.onScrollEnded();
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	
	
}
