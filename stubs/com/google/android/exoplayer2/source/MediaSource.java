/* Stand-in for ExoPlayer 2.9's MediaSource. prepareSource is the stand-in's own hook, used by SimpleExoPlayer. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    interface SourceCallback {
        void onPrepared(long durationUs, int width, int height);

        void onError(IOException error);
    }

    void prepareSource(SourceCallback callback);
}
