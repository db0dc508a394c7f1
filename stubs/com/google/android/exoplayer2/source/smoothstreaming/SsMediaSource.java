/* Stand-in for ExoPlayer 2.9's SsMediaSource. */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends AdaptiveSource {
    public SsMediaSource(Uri uri, DataSource.Factory manifestFactory, DefaultSsChunkSource.Factory chunkFactory,
                         Handler handler, MediaSourceEventListener listener) {
        super(uri, manifestFactory, handler, listener);
    }
}
