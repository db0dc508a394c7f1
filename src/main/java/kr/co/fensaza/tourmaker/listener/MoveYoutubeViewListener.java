/*
 * Opens the URL set through setMovieInfo in whatever app handles ACTION_VIEW, then clears the
 * clicked view's focus; setMovieInfo must run before any click.
 */
package kr.co.fensaza.tourmaker.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class MoveYoutubeViewListener extends CommonOnClickListener {
	
	@Override
	public void click(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(movieUrl));
		getActivity(v).startActivity(intent);
		v.clearFocus();
	}
	
	public void setMovieInfo(String movieUrl) {
		this.movieUrl = movieUrl;
	}
	
	public String movieUrl;
}
