/* Stand-in for ExoPlayer 2.9's AudioRendererEventListener (debug events; the stand-in renders nothing). */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
