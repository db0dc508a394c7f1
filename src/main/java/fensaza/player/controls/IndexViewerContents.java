/*
 * Inflates a row layout with two text views, a mark value and a mark name, and keeps references to
 * both so callers can fill them through SetView; the layout and measure overrides only defer to
 * LinearLayout.
 */
package fensaza.player.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.library.hunetplayer.R;

public class IndexViewerContents extends LinearLayout{

	public TextView markValue;
	public TextView markNm;
	
	/**
	 * Inflating with attachToRoot true makes this LinearLayout the parent of the row, so the
	 * findViewById calls below search the new children; they must come after the inflate or they
	 * return null.
	 */
	public IndexViewerContents(Context context, AttributeSet attrs){
		super(context,attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.library_player_index_viewer_contents, this, true);
		
		markValue = (TextView)findViewById(R.id.markValue);
		markNm = (TextView)findViewById(R.id.markNm);
	
	}
	
	/**
	 * Sets both texts and forces each to 18 scaled pixels, which overrides any size the layout XML
	 * gives them.
	 */
	public void SetView(String sMarkValue, String sMarkNm){
		
		markValue.setText(sMarkValue);
		markValue.setTextSize(18f);
		
		markNm.setText(sMarkNm);
		markNm.setTextSize(18f);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
