/*
 * Stand-in for ExoPlayer 2.9's SimpleExoPlayer. Plays nothing: it prepares the source (which reads the media
 * through its DataSource to learn the duration or fail), then keeps state, position (advancing with the clock
 * by the playback speed while playing), speed and volume, and calls the registered listeners on its looper.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final List<MetadataOutput> metadataOutputs = new CopyOnWriteArrayList<>();

    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private long durationMs = C.TIME_UNSET;
    private long basePositionMs;
    private long baseClockMs;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    private final Runnable endCheck = this::checkEnded;

    SimpleExoPlayer(Context context) {
        handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        if (resetPosition) basePositionMs = 0;
        durationMs = C.TIME_UNSET;
        loading = true;
        for (Player.EventListener l : listeners) l.onLoadingChanged(true);
        setState(STATE_BUFFERING);
        final MediaSource preparing = mediaSource;
        mediaSource.prepareSource(new MediaSource.SourceCallback() {
            @Override
            public void onPrepared(long durationUs, int width, int height) {
                handler.post(() -> {
                    if (source != preparing) return;
                    durationMs = durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
                    loading = false;
                    for (Player.EventListener l : listeners) {
                        l.onTimelineChanged(getCurrentTimeline(), null, TIMELINE_CHANGE_REASON_PREPARED);
                        l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                        l.onLoadingChanged(false);
                    }
                    if (width > 0 && height > 0) {
                        for (VideoListener v : videoListeners) v.onVideoSizeChanged(width, height, 0, 1f);
                    }
                    setState(STATE_READY);
                    for (VideoListener v : videoListeners) v.onRenderedFirstFrame();
                });
            }

            @Override
            public void onError(IOException error) {
                handler.post(() -> {
                    if (source != preparing) return;
                    loading = false;
                    for (Player.EventListener l : listeners) l.onLoadingChanged(false);
                    setState(STATE_IDLE);
                    ExoPlaybackException e = ExoPlaybackException.createForSource(error);
                    for (Player.EventListener l : listeners) l.onPlayerError(e);
                });
            }
        });
    }

    public void setPlayWhenReady(boolean play) {
        if (playWhenReady == play) return;
        rebase();
        playWhenReady = play;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        scheduleEndCheck();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean isLoading() {
        return loading;
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (positionMs == C.TIME_UNSET) positionMs = 0;
        basePositionMs = durationMs == C.TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        baseClockMs = SystemClock.uptimeMillis();
        for (Player.EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        if (state == STATE_ENDED && basePositionMs < durationMs) setState(STATE_READY);
        for (Player.EventListener l : listeners) l.onSeekProcessed();
        scheduleEndCheck();
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public long getCurrentPosition() {
        if (!advancing()) return basePositionMs;
        long pos = basePositionMs + (long) ((SystemClock.uptimeMillis() - baseClockMs) * parameters.speed);
        return durationMs == C.TIME_UNSET ? pos : Math.min(pos, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public long getBufferedPosition() {
        return state == STATE_READY && durationMs != C.TIME_UNSET ? durationMs : getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public Timeline getCurrentTimeline() {
        if (source == null || state == STATE_IDLE && durationMs == C.TIME_UNSET) return Timeline.EMPTY;
        return new Timeline(1, durationMs != C.TIME_UNSET, durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000);
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        rebase();
        parameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        for (Player.EventListener l : listeners) l.onPlaybackParametersChanged(parameters);
        scheduleEndCheck();
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public void setVolume(float audioVolume) {
        volume = audioVolume;
    }

    public float getVolume() {
        return volume;
    }

    public void stop() {
        rebase();
        source = null;
        loading = false;
        handler.removeCallbacks(endCheck);
        setState(STATE_IDLE);
    }

    public void release() {
        rebase();
        source = null;
        handler.removeCallbacks(endCheck);
        listeners.clear();
        videoListeners.clear();
        metadataOutputs.clear();
        state = STATE_IDLE;
    }

    private boolean advancing() {
        return playWhenReady && state == STATE_READY;
    }

    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseClockMs = SystemClock.uptimeMillis();
    }

    private void setState(int newState) {
        rebase();
        state = newState;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        scheduleEndCheck();
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (advancing() && durationMs != C.TIME_UNSET && parameters.speed > 0) {
            long left = (long) ((durationMs - getCurrentPosition()) / parameters.speed);
            handler.postDelayed(endCheck, Math.max(0, left));
        }
    }

    private void checkEnded() {
        if (advancing() && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }
}
