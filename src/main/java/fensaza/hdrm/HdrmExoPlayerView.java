/*
 * FrameLayout for HDRM playback that, through either XML constructor, inflates layout_player_view
 * into itself and then finds the view with id surface. One DefaultBandwidthMeter lives in a static
 * field shared by all instances.
 */
package fensaza.hdrm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import fensaza.library.hunetplayer.R;

/**
 * Hdrm 컨텐츠 재생
 */

public class HdrmExoPlayerView extends FrameLayout {

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    public HdrmExoPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HdrmExoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
            // attachToRoot true adds the layout's views as children of this FrameLayout.
            LayoutInflater.from(context).inflate(R.layout.layout_player_view,this,true);

            SurfaceView surface = findViewById(R.id.surface);

    }

    public void setPlayInfo(PlayInfo playInfo) {

    }
}
