/* Stand-in for ExoPlayer 2.9's DashMediaSource. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends AdaptiveSource {
    public DashMediaSource(Uri uri, DataSource.Factory manifestFactory, DefaultDashChunkSource.Factory chunkFactory,
                           Handler handler, MediaSourceEventListener listener) {
        super(uri, manifestFactory, handler, listener);
    }
}
