/* Stand-in for ExoPlayer 2.9's TrackSelectionArray (no selections). */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length = 0;
}
