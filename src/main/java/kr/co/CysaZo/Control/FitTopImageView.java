/*
 * Image view that sizes itself in its measure pass from the drawable's aspect ratio, and falls
 * back to the standard ImageView measurement if anything throws.
 */
package kr.co.CysaZo.Control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FitTopImageView extends AppCompatImageView {

	public FitTopImageView(Context context) {
		super(context);
	}
	
	public FitTopImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public FitTopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			Drawable d = getDrawable();

			// Without a drawable the view takes no space at all.
			if (d == null) {
				this.setMeasuredDimension(0, 0);
			} else {
				// Both ratios are width over height, so a smaller value means a relatively taller
				// shape.
				float imageSideRatio = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
				float viewSideRatio = (float) MeasureSpec.getSize(widthMeasureSpec) / (float) MeasureSpec.getSize(heightMeasureSpec);

				// Image relatively taller than the box: keep the full width and grow the height to
				// keep proportions. For example, a 1080x1920 spec has ratio 0.5625, and a 500x1000
				// image has ratio 0.5, so h = 1080 / 0.5 = 2160.
				if (imageSideRatio < viewSideRatio) {
					int w = MeasureSpec.getSize(widthMeasureSpec);
					int h = (int) (w / imageSideRatio);
					this.setMeasuredDimension(w, h);
				} else {
					// Otherwise the view takes exactly the spec size and FIT_XY stretches the
					// image to it; the scale type stays FIT_XY for later passes.
					this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
					this.setScaleType(ScaleType.FIT_XY);
				}
			}
		} catch (Exception e) {
			// Any exception here falls back to ordinary ImageView measuring.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
