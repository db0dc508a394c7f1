package fensaza.exoplayer;

import android.util.Log;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * 플레이어 디버그 이벤트 로그 (ExoPlayer demo EventLogger)
 */
public class EventLogger implements MetadataOutput, AudioRendererEventListener, VideoRendererEventListener,
        MediaSourceEventListener {
    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onLoadError(IOException error, boolean wasCanceled) {
        Log.e(TAG, "internalError [loadError]", error);
    }
}
