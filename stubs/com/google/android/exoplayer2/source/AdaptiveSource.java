/* Stand-in helper for ExoPlayer 2.9's adaptive sources (DASH, SmoothStreaming, HLS): reports load errors to the listener. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public abstract class AdaptiveSource extends BaseMediaSource {
    private final MediaSourceEventListener eventListener;

    protected AdaptiveSource(Uri uri, DataSource.Factory factory, Handler handler, MediaSourceEventListener listener) {
        super(uri, factory, handler);
        this.eventListener = listener;
    }

    @Override
    protected void onLoadError(final IOException e) {
        if (eventListener == null) return;
        if (eventHandler != null) eventHandler.post(() -> eventListener.onLoadError(e, false));
        else eventListener.onLoadError(e, false);
    }
}
