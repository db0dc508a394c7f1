/*
 * Panel that lists timed index entries and reports which one is tapped. The constructor inflates
 * the layout and wires the close button. SetIndexContetns adds one IndexViewerContents row per
 * MarkDataModel, labelled with its time in brackets and its name. Tapping a row sends that mark's
 * value to the listener, and the close button asks the listener to close the panel.
 * SetEventListener must be called before any tap, because both handlers call the listener without
 * a null check.
 */
package fensaza.player.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.player.interfaces.IIndexViewerEventListener;
import fensaza.player.model.MarkDataModel;

import java.util.ArrayList;

public class IndexViewer extends LinearLayout implements View.OnClickListener {
	public ImageButton closeButton;
	public IIndexViewerEventListener indexEventListener;
	public LinearLayout contentsLayout;

	public IndexViewer(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.library_player_index_viewer, this, true);

		// In the layout editor, stop after inflating, leaving closeButton and contentsLayout null.
		if(isInEditMode())
			return;

		closeButton = (ImageButton)findViewById(R.id.btnClose);
		contentsLayout = (LinearLayout)findViewById(R.id.layoutIndexContents);

		closeButton.setOnClickListener(this);
	}

	/**
	 * Divides by 1.5 and then multiplies by the screen density: 150 at density 3.0 gives 150 / 1.5
	 * * 3.0 = 300.
	 */
	public int DPFromPixel(int pixel)
	{		
		return (int) (pixel / 1.5f * getResources().getDisplayMetrics().density);
	}

	public void SetEventListener(IIndexViewerEventListener value) {
		indexEventListener = value;
	}

	//////////////////////////////////////////////////////////////////////////
	// 	목차 목록 추가
	public void SetIndexContetns(ArrayList<MarkDataModel> contents) {
		// A null or empty list adds nothing. Otherwise rows are added in list order after any rows
		// already present, since the layout is never cleared here.
		if (contents == null) {
		} else if (contents.size() <= 0) {
		} else {
			int i = 0, count = contents.size();
			MarkDataModel item;
			for (i = 0; i < count; i++) {
				item = contents.get(i);

				addIndexItem(item);
			}

		}
	}

	/**
	 * The time label uses markValue, the same value sent to OnIndexChnaged when the row is tapped.
	 * The final parameter lets the click listener keep the mark.
	 */
	public final void addIndexItem(final MarkDataModel markData) {
		IndexViewerContents index = new IndexViewerContents(getContext(), null);
		index.SetView("[" + Utilities.GetTimeString(markData.markValue, false) + "]", markData.markNm);
		index.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				indexEventListener.OnIndexChnaged(markData.markValue);
			}
		});
		contentsLayout.addView(index);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btnClose == v.getId()) {
			indexEventListener.OnIndexClose();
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
		// Each window focus change calls refreshIndex, which is empty.
		refreshIndex();
	}
	
	public final void refreshIndex() {

	}

}
