/* Stand-in for ExoPlayer 2.9's MediaSourceEventListener (adaptive sources report loads to it). */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSourceEventListener {
    default void onLoadError(IOException error, boolean wasCanceled) {
    }
}
