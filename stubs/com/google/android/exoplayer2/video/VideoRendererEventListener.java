/* Stand-in for ExoPlayer 2.9's VideoRendererEventListener (debug events; the stand-in renders nothing). */
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
