/* Stand-in for ExoPlayer 2.9's Timeline: one window per prepared source. */
package com.google.android.exoplayer2;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(0, false, C.TIME_UNSET);

    private final int windowCount;
    private final boolean seekable;
    private final long durationUs;

    public Timeline(int windowCount, boolean seekable, long durationUs) {
        this.windowCount = windowCount;
        this.seekable = seekable;
        this.durationUs = durationUs;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }

    public Window getWindow(int index, Window window) {
        window.isSeekable = seekable;
        window.isDynamic = false;
        window.durationUs = durationUs;
        return window;
    }

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
        public long durationUs;
    }
}
