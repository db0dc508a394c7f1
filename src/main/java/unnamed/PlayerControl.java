/*
 * Wraps one ExoPlayer instance for a single video view and keeps a seek bar, a time indicator, a
 * frame thumbnail and the centre play/replay buttons in step with playback. The host calls
 * attachViews first, because initPlayer and the state listener use playerView, and then
 * initPlayer, play, pause, reconnect and release. Once initPlayer prepares the source, control
 * passes to playerListener: on the first READY it seeks to the saved resume second, and on IDLE
 * and ENDED it freezes the last frame as a thumbnail. A Timer posts progressUpdater to the handler
 * once a second to move the bar and report progress. Local files are first served through a local
 * DRM web server and then played over HTTP.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import fensaza.exception.ToToastException;
import fensaza.exoplayer.EventLogger;
import fensaza.hdrm.HdrmManager;
import fensaza.hdrm.HdrmV2Manager;
import fensaza.hdrm.HdrmWebServer;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.controls.CustomProgressBar;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerControl {

    /**
     * Static meter shared by every instance; it feeds adaptive track selection and any data source
     * factory built with musicMode true.
     */
    public static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Set by prepareLocalFile from the file's format; getDrmType returns "hdrmv2" while it is null
     * or empty.
     */
    public String drmType;
    /**
     * Local server that serves DRM files to the player; stopServer stops it and clears it before a
     * new one is made or the player is released.
     */
    public HdrmWebServer webServer;
    public EventLogger eventLogger;


    /**
     * Hooks the host implements. confirmSeek can veto a user seek by returning false, and onError
     * receives reconnectable true only from prepareLocalFile's failure path.
     */
    public interface PlayerCallback {
        void onProgress(long seconds, long remainingSeconds);

        void onEnded(long position);

        void onSeekStart();

        boolean confirmSeek(long previousPosition, long position);

        void onSeekEnd();

        void onResumeSeek(long position);

        boolean isAutoPlay();

        void onError(boolean reconnectable, Exception e);
    }

    public PlayerView playerView;
    public SimpleExoPlayer player;

    public Context context;
    public DataSource.Factory dataSourceFactory;
    public MediaSource mediaSource;
    public String uuid;

    /**
     * Built on the constructing thread, which must have a Looper; the Timer thread posts
     * progressUpdater here so view updates run on that thread.
     */
    public Handler handler;

    public TimerTask progressTimer;
    public CustomProgressBar progressBar;
    public PlayerCallback callback;

    /**
     * Cleared by pause and set by play and restart; in this class it is only read through
     * isEnabled.
     */
    public boolean enabled;

    /**
     * Resume point in whole seconds, passed to initPlayer and multiplied by 1000 when the READY
     * handler seeks.
     */
    public int lastPosition;
    /**
     * True after a real end of playback; play will not restart the player while it is set, and
     * only restart and initPlayer clear it.
     */
    public boolean ended = false;
    /**
     * Stays false until the first READY applies the resume seek, so later READY states do not seek
     * again; it also decides whether ENDED means a real end or a jump back to the start.
     */
    public boolean pendingResume = false;

    public boolean seeking = false;
    /**
     * Despite the name, holds the remaining seconds computed by progressUpdater, which attachViews
     * passes back to onProgress.
     */
    public long currentSeconds;
    /**
     * Position in milliseconds that reconnect and a RESET timeline change seek back to; pause and
     * the offline error path set it, and play and restart zero it.
     */
    public long resumePosition;

    /**
     * Fraction of the duration where the progress bar draws its pin, e.g. pinPercent 80 gives 0.8.
     */
    public float pinRatio;

    /**
     * Set on IDLE and cleared on READY, so attachViews can show the frozen frame again after the
     * views are swapped.
     */
    public boolean thumbnailPending;
    public Bitmap thumbnail;
    public View thumbnailView;

    /**
     * Only logs size changes; first-frame events are ignored.
     */
    public VideoListener videoListener = new VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            log("onVideoSizeChanged(" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio);
        }

        @Override
        public void onRenderedFirstFrame() {}
    };

    /**
     * Builds the default data source factory with the shared bandwidth meter; the player itself is
     * made later in initPlayer.
     */
    public PlayerControl(Context context, PlayerCallback callback, int pinPercent) {
        this.context = context;
        dataSourceFactory = createSourceFactory(true);
        handler = new Handler();
        enabled = true;
        // Float division keeps fractions, e.g. 25 becomes 0.25 rather than 0.
        this.pinRatio = pinPercent / 100f;
        this.callback = callback;
    }

    /**
     * Runs on the handler thread each tick. The buffered position is always updated, but position,
     * callback and remaining time are only updated while playWhenReady is true. E.g. duration
     * 600000 ms at position 125000 reports onProgress(125, 475) and stores 475.
     */
    public Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if(player == null) return;
            progressBar.setSecondaryProgress((int) player.getBufferedPosition());

            if (!player.getPlayWhenReady()) return;
            long position = player.getCurrentPosition();
            resumePosition = position;
            // Leaves the thumb where the user is dragging it instead of snapping it back to the
            // playing position.
            if(!seeking) progressBar.setProgress((int)position);
            long remaining = player.getDuration() - position;
            callback.onProgress(position / 1000, remaining / 1000);
            currentSeconds = remaining / 1000;
        }
    };

    /**
     * Load errors from extractor-based sources are reported to the host as not reconnectable.
     */
    public ExtractorMediaSource.EventListener loadErrorListener = new ExtractorMediaSource.EventListener() {

        @Override
        public void onLoadError(IOException error) {
            log("onLoadError");
            FensazaLog.get(context).printStackTrace(error);
            if(callback != null) {
                callback.onError(false, error);
            }
        }
    };

    public Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            log("onLoadingChanged : " + isLoading);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            log("onPlaybackParametersChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            log("onPlayerError");
            FensazaLog.get(context).printStackTrace(error);
            // Saves the position only when the device is offline, so a later reconnect can seek
            // back to it.
            Network network = new Network(context);
            if(network.getNetworkType() == Network.STATUS.OFFLINE) {
                resumePosition = player.getCurrentPosition();
            }

            if(callback != null) {
                callback.onError(false, error);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            log("[onPlayerStateChanged] playWhenReady : " + playWhenReady + ", playbackState : " + playbackState);

            // IDLE freezes the current frame. The cast requires the PlayerView surface to be a
            // TextureView, and a null bitmap keeps the earlier thumbnail.
            if (playbackState == Player.STATE_IDLE) {

                if(thumbnailView != null) thumbnailView.setVisibility(View.VISIBLE);
                thumbnailPending = true;
                TextureView textureView = (TextureView) playerView.getVideoSurfaceView();
                Bitmap bm = textureView.getBitmap();
                if (bm != null) {
                    thumbnail = bm;
                }
                showThumbnail();

            } else if (playbackState == Player.STATE_BUFFERING) {
                if(thumbnailView != null) thumbnailView.setVisibility(View.VISIBLE);
                log("STATE_BUFFERING timeline : " + player.getCurrentTimeline());

            } else if (playbackState == Player.STATE_READY) {
                // READY first undoes the thumbnail layout, then captures a fresh frame and sizes
                // the bar. E.g. duration 600000 with pinRatio 0.8 puts the pin at 480000.
                resetViews();
                if(thumbnailView != null) thumbnailView.setVisibility(View.GONE);
                thumbnailPending = false;
                TextureView textureView = (TextureView) playerView.getVideoSurfaceView();
                thumbnail = textureView.getBitmap();
                progressBar.setMax((int) player.getDuration());
                progressBar.setPin((long) (player.getDuration() * pinRatio), player.getDuration());
                log("STATE_READY timeline : " + player.getCurrentTimeline());
                // First READY applies the resume point. With duration 600 s and lastPosition 597,
                // 602 >= 600, so playback restarts at 0 and pendingResume stays false until a
                // later READY. With lastPosition 120, it seeks to 120000 ms and sets
                // pendingResume.
                if(!pendingResume) {
                    int duration = (int) player.getDuration() / 1000;
                    if(lastPosition + 5 >= duration) {
                        lastPosition = 0;
                    } else {
                        pendingResume = true;
                    }

                    log("STATE_READY seekTo : " + lastPosition);
                    player.seekTo(lastPosition * 1000);
                    // Only auto-play starts playback here; otherwise the player stays paused at
                    // the resume point.
                    if(callback.isAutoPlay()) {
                        play();
                        callback.onResumeSeek(lastPosition * 1000);
                    }
                }

            } else if (playbackState == Player.STATE_ENDED) {
                // ENDED before the resume seek has been applied is treated as a jump back to the
                // start, not as the end of the video.
                if(!pendingResume) {

                    lastPosition = 0;
                    log("STATE_ENDED seekTo : " + lastPosition);
                    player.seekTo(lastPosition * 1000);
                } else {

                    // Real end: the timer stops, playback is paused, the host gets the final
                    // position, the last frame is frozen and the replay button takes the play
                    // button's place.
                    if(thumbnailView != null) thumbnailView.setVisibility(View.GONE);
                    cancelProgressTimer();
                    ended = true;
                    player.setPlayWhenReady(false);
                    log("ENDED.mMediaPlayer.setPlayWhenReady(false)");
                    callback.onEnded(player.getCurrentPosition());
                    TextureView textureView = (TextureView) playerView.getVideoSurfaceView();
                    Bitmap bm = textureView.getBitmap();
                    if (bm != null) {
                        thumbnail = bm;
                    }
                    showThumbnail();


                    View replayButton = ((Activity) context).findViewById(R.id.image_button_center_replay);
                    if(replayButton != null) {
                        replayButton.setVisibility(View.VISIBLE);
                        View playButton = ((Activity) context).findViewById(R.id.image_button_center_play);
                       if(playButton != null) {
                           playButton.setVisibility(View.GONE);
                       }
                    }
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            log("onPositionDiscontinuity");
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            log("onRepeatModeChanged");
        }

        @Override
        public void onSeekProcessed() {
            log("onSeekProcessed");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            log("onShuffleModeEnabledChanged");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            log("onTimelineChanged : " + reason+ ", timeline : " + timeline.getWindowCount());
            // A RESET timeline, such as after preparing the source again, seeks back to the saved
            // resumePosition in milliseconds.
            if(reason == Player.TIMELINE_CHANGE_REASON_RESET) {
                log("onTimelineChanged : seekTo : " + resumePosition);
                player.seekTo(resumePosition);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            log("onTracksChanged : " + trackGroups.length);
        }
    };

    /**
     * Drag flow: start sets seeking and shows the time indicator, progress changes move the
     * indicator over the thumb, and stop asks confirmSeek before seeking.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        public TextView indicatorText;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser && seeking) {
                long position = progress;
                if (indicatorText != null) {

                    Rect rect = new Rect();
                    progressBar.getGlobalVisibleRect(rect);
                    indicatorText.setText(formatTime(((int) position) / 1000));
                    // Centres the label over the thumb, e.g. rect.left 40, thumb at 200 and a
                    // label 60 wide give x = 210.
                    indicatorText.setX(rect.left + progressBar.getThumbPos() - indicatorText.getMeasuredWidth() / 2);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            ((Activity)context).findViewById(R.id.layout_player_time_indicator).setVisibility(View.VISIBLE);
            indicatorText = (TextView) ((Activity)context).findViewById(R.id.text_player_time_indicator);
            if(callback != null) callback.onSeekStart();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // After release the player is null, so the drag only hides the indicator.
            if (player == null) {
                seeking = false;
                ((Activity)context).findViewById(R.id.layout_player_time_indicator).setVisibility(View.INVISIBLE);
                return;
            }

            if(seeking) {
                seeking = false;
                if(callback != null) callback.onSeekEnd();
                // The pre-seek position is read before seeking so confirmSeek can compare the old
                // and new positions in milliseconds.
                long previousPosition = player.getCurrentPosition();
                long position = seekBar.getProgress();
                if(callback.confirmSeek(previousPosition, position)) {

                    log("onStopTrackingTouch() seekTo : " + position);
                    player.seekTo(position);
                }
            }
            ((Activity)context).findViewById(R.id.layout_player_time_indicator).setVisibility(View.INVISIBLE);

            indicatorText = null;
        }

        // Takes seconds. Values above 3600 give h:mm:ss, e.g. 3725 gives "1:02:05". Others give
        // mm:ss, e.g. 125 gives "02:05", and exactly 3600 gives "60:00".
        public final String formatTime(int time) {
            if(time > 3600)
                return time / 3600 + ":" + String.format("%02d", ((time % 3600) / 60)) + ":" + String.format("%02d", (time % 60));
            else
                return String.format("%02d", time / 60) + ":" + String.format("%02d", (time % 60));
        }

    };

    /**
     * Changes speed and keeps the current pitch; before initPlayer it does nothing.
     */
    public void setPlaybackSpeed(float speed) {
        if(player != null) {
            PlaybackParameters param = player.getPlaybackParameters();
            PlaybackParameters newParam = new PlaybackParameters(speed, param.pitch);
            player.setPlaybackParameters(newParam);
        }
    }

    /**
     * Truncates milliseconds to whole seconds; it needs initPlayer to have run.
     */
    public int getPositionSeconds() {return (int) (player.getCurrentPosition() / 1000);}

    /**
     * Infers the type from ".ext" when an override extension is given, or else from the last path
     * segment, e.g. "m3u8" gives ".m3u8" and so HLS. SS and DASH manifests load without the
     * bandwidth meter while chunks use the shared factory. Only extractor sources report to
     * loadErrorListener, and an unknown type throws IllegalStateException.
     */
    public final MediaSource createMediaSource(Uri uri, String overrideExtension) {

        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource(uri, createSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), handler, eventLogger);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, createSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), handler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, dataSourceFactory, handler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(),
                        handler, loadErrorListener);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    public String getDrmType() {
        if(!TextUtils.isEmpty(drmType)) return drmType;
        return "hdrmv2";
    }

    /**
     * Removes the four alignment rules that showThumbnail adds (removeRule needs API 17). If a
     * thumbnail was held, it is dropped and the play button is shown; otherwise the replay button
     * is shown. The layout params cast requires a RelativeLayout parent.
     */
    public void resetViews() {
        View imageView = ((Activity) context).findViewById(R.id.image_player_thumbnail);
        View playButton = ((Activity) context).findViewById(R.id.image_button_center_play);
        View replayButton = ((Activity) context).findViewById(R.id.image_button_center_replay);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();

        if (Build.VERSION.SDK_INT >= 17) {
            params.removeRule(RelativeLayout.ALIGN_TOP);
            params.removeRule(RelativeLayout.ALIGN_BOTTOM);
            params.removeRule(RelativeLayout.ALIGN_LEFT);
            params.removeRule(RelativeLayout.ALIGN_RIGHT);
        }

        playerView.setLayoutParams(params);

        if(thumbnail != null) {
            thumbnail = null;
            playerView.setVisibility(View.VISIBLE);
            if(imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            if(playButton != null) {
                playButton.setVisibility(View.VISIBLE);
                if(replayButton != null) replayButton.setVisibility(View.GONE);
            }
        } else {
            playerView.setVisibility(View.VISIBLE);
            if(replayButton != null) {
                replayButton.setVisibility(View.VISIBLE);
                if(playButton != null) playButton.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Needs attachViews first, since playerView is used. It builds a fresh player with adaptive
     * track selection, wires the listeners, resolves the source to a URI and prepares it paused.
     * lastPosition is stored after prepare and is read when the READY callback arrives through the
     * player's looper.
     */
    public void initPlayer(boolean local, String source, int lastPosition, String uuid) {

        this.uuid = uuid;
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);


        player.addListener(playerListener);
        eventLogger = new EventLogger(trackSelector);
        player.addMetadataOutput(eventLogger);
        player.addVideoListener(videoListener);
        player.setAudioDebugListener(eventLogger);
        player.setVideoDebugListener(eventLogger);

        playerView.setPlayer(player);

        thumbnail = null;
        ended = false;

        View imageView = ((Activity) context).findViewById(R.id.image_player_thumbnail);
        if(imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        log("initPlayer");
        if(thumbnailView != null) thumbnailView.setVisibility(View.VISIBLE);

        String uri;

        if(local) {
            log("Local Play");
            uri = prepareLocalFile(source);
        } else {
            log("Streaming Play");
            // Streaming sources have the "m2." and "m." host prefixes of plain-http URLs rewritten
            // to "w2." and "w." before playback.
            uri = source.replace("http://m2.", "http://w2.").replace("http://m.","http://w.");
        }

        log("path : " + uri);

        Uri[] uris;
        String[] extensions;


        Uri uriFile = Uri.parse(uri);
        // The extension comes from the URI path and is lowercased, e.g. a path ending in
        // "/lecture.MP4" gives "mp4" and so an extractor source. With no dot, lastIndexOf gives -1
        // and the whole path is used.
        String uriPath = TextUtils.isEmpty(uriFile.getPath()) ? uri : uriFile.getPath();
        String extension = uriPath.substring(uriPath.lastIndexOf('.') + 1).toLowerCase();


        uris = new Uri[]{uriFile};
        extensions = new String[]{extension};

        // If a storage permission request was started, the method returns with the player built
        // but not prepared, after logging a warning.
        if (Util.maybeRequestReadExternalStoragePermission((Activity) context, uris)) {
            Log.i("PlayerControl", "The player will be reinitialized if the permission is granted.");
            LogSendManager.sendSimpleLog(context,  "_WARN_", "Player_실패Permission", "B2B_EXCEPTION_WarnDefaultException");
            return;
        }
        // The arrays hold one entry each, so only the first media source is prepared.
        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], extensions[i]);
        }
        mediaSource = mediaSources[0];
        // Prepared paused; play or the auto-play branch of the READY handler starts playback.
        player.setPlayWhenReady(false);
        player.prepare(mediaSource);

        this.lastPosition = lastPosition;
    }

    public boolean isEnded() {
        return this.ended;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPendingResume() {return this.pendingResume;}

    public final void log(String text) {
        FensazaLog.get(context).d("PlayerControl", text);
    }

    /**
     * Jumps 10 s ahead, clamped to the duration, e.g. 595000 with duration 600000 goes to 600000,
     * and seeks only if confirmSeek agrees.
     */
    public void seekForward() {
        long previousPosition = player.getCurrentPosition();
        long position = previousPosition + 10 * 1000;
        long duration = player.getDuration();
        if(position > duration) position = duration;
        if(callback.confirmSeek(previousPosition, position)) {

            log("moveNext() seekTo : " + position);
            player.seekTo(position);
        }
    }

    /**
     * Jumps 10 s back, clamped at 0, and seeks only if confirmSeek agrees.
     */
    public void seekBackward() {
        long previousPosition = player.getCurrentPosition();
        long position = previousPosition - 10 * 1000;
        if(position < 0) position = 0;
        if(callback.confirmSeek(previousPosition, position)) {

            log("movePrev() seekTo : " + position);
            player.seekTo(position);
        }
    }

    /**
     * Stops the ticks and pauses, saving the position in milliseconds for a later reconnect.
     */
    public void pause() {
        enabled = false;
        cancelProgressTimer();
        if(player != null) {
            player.setPlayWhenReady(false);
            resumePosition = player.getCurrentPosition();
        }
    }

    /**
     * Prepares the same source again and then seeks to the saved position if one is set, zeroing
     * it so the seek is applied once.
     */
    public void reconnect() {

        if(player != null && mediaSource != null) {
            player.prepare(mediaSource);

            if(resumePosition > 0) {

                log("reconnect() seekTo=" + resumePosition);
                player.seekTo(resumePosition);
                resumePosition = 0;
            }
        }
    }

    /**
     * Stops the local server and drops the player; it expects initPlayer to have run, and later
     * calls find player null.
     */
    public void release() {
        stopServer();
        player.release();
        player = null;
    }

    /**
     * Clears ended and pendingResume so playback starts over from 0 with the timer running.
     */
    public void restart() {
        ended = false;
        enabled = true;
        pendingResume = false;
        resumePosition = 0;
        startProgressTimer();
        if(player != null) {
            lastPosition = 0;
            log("restart() seekTo : " + lastPosition);
            player.seekTo(lastPosition);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Starts the timer even when the player is missing or ended, but resumes playback only when
     * not ended.
     */
    public void play() {
        enabled = true;
        startProgressTimer();
        if(player != null && !ended) {
            player.setPlayWhenReady(true);
            resumePosition = 0;
        }
    }

    /**
     * Takes seconds and seeks in milliseconds; the printed Throwable records the calling stack in
     * the log.
     */
    public void seekTo(int seconds) {
        new Throwable("seekTo() : " + seconds).printStackTrace();
        player.seekTo(seconds * 1000);
    }

    /**
     * Behaves exactly as play.
     */
    public void replay() {
        play();
    }

    /**
     * Can be called again with new views; it restores the bar's range and pin, the thumbnail, the
     * play/replay button state and the pending progress from saved fields.
     */
    public void attachViews(PlayerView playerView, CustomProgressBar progressBar, View thumbnailView) {
        this.playerView = playerView;
        this.playerView.setPlayer(player);
        this.progressBar = progressBar;
        this.progressBar.setOnSeekBarChangeListener(seekListener);
        this.thumbnailView = thumbnailView;
        if(player != null) {
            progressBar.setMax((int) player.getDuration());
            progressBar.setProgress(lastPosition);
            progressBar.setPin((long) (player.getDuration() * pinRatio), player.getDuration());
        }

        if(thumbnailPending) {
            showThumbnail();
            if(thumbnailView != null) thumbnailView.setVisibility(View.VISIBLE);
        }

        // After an end the frozen frame and the replay button are shown; the replay view is looked
        // up without a null check once a play button exists.
        if(ended) {
            log("thumbnail.");
            showThumbnail();

            View playButton = ((Activity)context).findViewById(R.id.image_button_center_play);
            if(playButton != null) {

                playButton.setVisibility(View.GONE);
                ((Activity)context).findViewById(R.id.image_button_center_replay).setVisibility(View.VISIBLE);
            }
        } else {
            log("thumbnail is null");
            this.playerView.setVisibility(View.VISIBLE);
            View playButton = ((Activity)context).findViewById(R.id.image_button_center_play);
            if(playButton != null) {
                playButton.setVisibility(View.VISIBLE);
                ((Activity)context).findViewById(R.id.image_button_center_replay).setVisibility(View.GONE);
            }
        }

        // Once the resume seek has run, the bar and host are restored from resumePosition in
        // milliseconds and the stored remaining seconds.
        if(pendingResume) {

            progressBar.setProgress((int) resumePosition);
            callback.onProgress(resumePosition / 1000, currentSeconds);
        }
    }

    /**
     * Does nothing without a captured frame. Otherwise it shows the frame in the image view, hides
     * playerView, and aligns playerView to the image's bounds until resetViews removes those
     * rules.
     */
    public final void showThumbnail() {
        if(thumbnail != null) {
            log("thumbnail");
            ImageView imageView = (ImageView) ((Activity) context).findViewById(R.id.image_player_thumbnail);
            imageView.setImageBitmap(thumbnail);
            imageView.setVisibility(View.VISIBLE);
            imageView.invalidate();
            playerView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.image_player_thumbnail);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_player_thumbnail);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_player_thumbnail);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.image_player_thumbnail);
            playerView.setLayoutParams(params);

        }
    }

    /**
     * Chooses the DRM type from the file, serves the file's directory on localhost port 8083,
     * checks the device UUID against uuid (set by initPlayer first) and returns the localhost URL
     * for the file name. The older format is rejected above SDK 27. On any failure it logs, shows
     * a toast for the handled cases, reports onError(true) and returns the original path.
     */
    public final String prepareLocalFile(String originalPath) {
        String path = originalPath;
        // Stops any earlier server first so its port is released before binding again.
        stopServer();
        try {
            File srcFile = new File(path);
            String dir = srcFile.getParentFile().getAbsolutePath();
            if (HdrmV2Manager.isRightDrmFile(path)) {
                drmType = "hdrmv2";
            } else {
                drmType = "hdrm";
            }

            webServer = new HdrmWebServer("localhost", 8083, new File(dir).getAbsoluteFile(), false, drmType);
            webServer.socketAnalyzing();
            webServer.start();
            if("hdrmv2".equals(drmType)) {
                HdrmV2Manager.isEqualDeviceUUID(context, srcFile, uuid);
            } else {
                if (Build.VERSION.SDK_INT > 27) {
                    throw new ToToastException("안드로이드 P 이상 버전에서 지원되지 않는 DRM입니다.\n파일을 삭제 후 재 다운로드 받아 학습을 진행해주시기 바랍니다");
                }
                HdrmManager.isEqualDeviceUUID(context, srcFile, uuid);
            }
            // E.g. a source "/storage/x/lec.mp4" becomes the localhost URL ending in "/lec.mp4".
            path = "http://localhost:8083/" + srcFile.getName();
        } catch (Exception e) {
            LogSendManager.sendLog(context, "_WARN_", "Player_local파일재생실패", "B2B_EXCEPTION_WarnDefaultException", e, path);
            if (e instanceof ToToastException) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (e instanceof BindException) {
                Toast.makeText(context, "포트가 사용중입니다 다운로드 학습을 하시려면 폰을 재부팅해주세요", Toast.LENGTH_SHORT).show();
            }
            FensazaLog.get(context).printStackTrace(e);
            callback.onError(true, e);
        }
        return path;
    }

    /**
     * Replaces any running task and schedules a new one on a new Timer at once and then every 1000
     * ms; each tick only posts progressUpdater to the handler.
     */
    public final void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new TimerTask() {

            @Override
            public void run() {
                handler.post(progressUpdater);
            }
        };

        Timer timer = new Timer();
        timer.schedule(progressTimer, 0, 1000);
    }

    public final void stopServer() {

        if(webServer != null) {
            webServer.stop();
            webServer = null;
        }
    }

    /**
     * Cancelling the task stops further ticks, and clearing the field lets startProgressTimer tell
     * whether one is active.
     */
    public final void cancelProgressTimer() {
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }
    /**
     * DefaultDataSourceFactory reads local and asset URIs itself and hands network URIs to the
     * HTTP factory; the meter may be null.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * True attaches the shared meter and false passes null; the constructor uses true, while SS
     * and DASH manifests use false.
     */
    public final DataSource.Factory createSourceFactory(boolean musicMode) {
        return createDataSourceFactory(musicMode ? bandwidthMeter : null);
    }

    /**
     * The HTTP user agent is built from the app context and a fixed label, with the same meter
     * passed through.
     */
    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(
                Util.getUserAgent(context, "DemoExoPlayer"),
                bandwidthMeter
        );
    }
}
