/* Stand-in for ExoPlayer 2.9's TrackGroupArray (no tracks are exposed). */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length = 0;
}
