/* Stand-in for ExoPlayer 2.9's HlsMediaSource. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends AdaptiveSource {
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler handler, MediaSourceEventListener listener) {
        super(uri, dataSourceFactory, handler, listener);
    }
}
