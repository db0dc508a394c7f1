/*
 * A TextView that picks its own text size so the current text fits its width and height. It
 * repeats the fit on each measure pass, on width changes and on text changes. A binary search runs
 * on a private copy of the view's Paint, so trial sizes never touch the view's own paint.
 * maxTextSize caps the result.
 */
package fensaza.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoSizeTextView extends TextView {
	public Paint paint;
	public float maxTextSize = 100;

	public AutoSizeTextView(Context context) {
		this(context, null);
		initPaint();
	}
	
	public AutoSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public final void initPaint() {
		paint = new Paint();
		paint.set(getPaint());
	}
	
	// Binary search for the largest text size that fits the view
	public final void fitTextSize(String text, int viewWidth, int viewHeight) {
		// A width of zero happens before layout; the fit is skipped until a real size is known.
		if (viewWidth <= 0)
			return;
		
		Rect textBounds = new Rect();

		int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		
		float targetHeight = viewHeight - getPaddingTop() - getPaddingBottom();
		// The search range runs from 2 px up to the smaller of the inner height and maxTextSize.
		// For example, with an inner height of 40 and a maximum of 100, the range is 2 to 40 and
		// the first trial size is 21. It stops once the gap is at most 0.5 px, and lo is always
		// the largest size that fit.
		float hi = Math.min(targetHeight, maxTextSize);
		float lo = 2;

		paint.set(getPaint());
		while ((hi - lo) > 0.5f) {
			float size = (hi + lo) / 2;
			paint.setTextSize(size);
			paint.getTextBounds(text, 0, text.length(), textBounds);

			if (paint.measureText(text) >= targetWidth
					|| (textBounds.top + size) * 2 - textBounds.bottom + 1 >= targetHeight) {
				hi = size;
			} else {
				lo = size;
			}
		}

		// Pixel units match the sizes the Paint was measured with.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		fitTextSize(getText().toString(), viewWidth, viewHeight);
		// Reports the spec sizes directly and replaces the size the superclass measured.
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a width change triggers a refit.
		if (w != oldw)
			fitTextSize(getText().toString(), w, h);
	}
	
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		fitTextSize(text.toString(), getWidth(), getHeight());
	}
	
	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}
}
