/*
 * Plays a video in a draggable, pinch-resizable overlay window that floats above other apps, using
 * ExoPlayer inside a started service. onCreate builds the window, the gesture detectors and the
 * player once. Each onStartCommand then switches content: it may serve a local file over a
 * localhost web server, prepares a media source, and restarts a 30-second progress broadcast.
 * Playback, save-progress, error, full-player and finish events go out as package-scoped
 * broadcasts whose extras come from makeSendIntent. The flags playRequested and isReady, together
 * with lastViewSeconds, control when playback resumes and when the one-time seek to the saved
 * position happens.
 */
package kr.co.fensaza.hnmobileframework.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kr.co.fensaza.hnmobileframework.R;
import kr.co.fensaza.hnmobileframework.drm.hdrm.HdrmManager;
import kr.co.fensaza.hnmobileframework.drm.hdrm.HdrmWebServer;
import kr.co.fensaza.hnmobileframework.drm.hdrm.httpd.NanoHTTPD;

public class FloatingViewService extends Service implements Player.EventListener {

    /**
     * One static meter is shared by every instance; it feeds both the metered data source factory
     * and the adaptive track selection in initPlayer.
     */
    public static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Broadcast suffixes, each appended to the package name by makeSendIntent to form the full
     * action string.
     */
    public static final String BROADCAST_FULL_PLAYER = ".BROADCAST_FULL_PLAYER";
    public static final String BROADCAST_ERROR = ".BROADCAST_ERROR";
    public static final String BROADCAST_PROGRESS = ".BROADCAST_PROGRESS";
    public static final String BROADCAST_SAVE_PROGRESS = ".BROADCAST_SAVE_PROGRESS";
    public static final String ACTION_RESUME_SERVICE = "ACTION_RESUME_SERVICE";
    public static final String BROADCAST_PLAYER_FINISH = ".BROADCAST_PLAYER_FINISH";

    public SimpleExoPlayer mMediaPlayer;
    public boolean serverRunning = false;
    /**
     * Final because it is created once in the constructor and then mutated in place for size and
     * position before every addView or updateViewLayout call.
     */
    public final WindowManager.LayoutParams params;
    public WindowManager windowManager;
    public FrameLayout rootView;
    public FrameLayout controlFrame;

    public PlayerView playerView;
    public String userId = "";
    @SuppressWarnings("FieldCanBeLocal")
    public TimerTask progressTask;
    /**
     * Multiplier applied to the base size in applyLayoutSize; at 1.0 the window is exactly
     * mBaseWidth by mBaseHeight.
     */
    public float contentScale = 1.0f;
    /**
     * Unscaled window size in pixels; 0 means not yet computed, and applyLayoutSize then derives
     * it from the screen width.
     */
    public float mBaseWidth = 0.0f;
    public float mBaseHeight = 0.0f;
    /**
     * mBaseScale times pinchScale is the requested zoom that computeLayout clamps to the range 1.0
     * to 2.0.
     */
    public float mBaseScale = 1.0f;
    public DisplayMetrics displayMetrics;
    public float pinchScale = 1.0f;
    /**
     * Raw screen coordinates of the last touch down and the last finger lift; computeLayout
     * compares them to tell which way the last gesture moved.
     */
    public float touchDownRawX;
    public float touchDownRawY;
    public float lastRawX;
    public float lastRawY;
    /**
     * True once the player has reached STATE_READY since the last buffering; onLoadingChanged
     * resumes playback only while this is set.
     */
    public boolean isReady = false;
    public float playbackSpeed = 1.0f;
    /**
     * Explicit window size from the start intent; when both are positive they override the
     * computed size everywhere.
     */
    public int paramWidth = 0;
    public int paramHeight = 0;


    @SuppressWarnings("FieldCanBeLocal")
    public Timer progressTimer;

    /**
     * Set after addView so onStartCommand knows updateViewLayout can be called on rootView.
     */
    public boolean isViewAdded = false;

    public String playerPath = "";
    public String jsonData = "";

    /**
     * Saved position in seconds to seek to on the first READY; it is zeroed after use so later
     * rebuffers do not seek again.
     */
    public long lastViewSeconds = 0;

    /**
     * Position, in seconds, at which the current content started; it is reported as startViewSec
     * in every broadcast.
     */
    public int startViewSec = 0;
    public long playbackPosition;
    public int playerWindow;
    public boolean shouldRestorePosition;

    public GestureDetector mGestureDetector;
    public ScaleGestureDetector mScaleDetector;
    public HdrmWebServer httpServer;
    public String drmType = "";

    /**
     * Random upper-case UUID made anew for each content switch and reported in every broadcast.
     */
    public String studyGuid = "";
    public String startDate = "";
    public DataSource.Factory dataSourceFactory;
    public MappingTrackSelector trackSelector;
    public PlaybackParameters playbackParameters;
    public Handler handler;
    /**
     * The user's play or pause choice from the buttons; the state callbacks resume playback only
     * while it is true.
     */
    public boolean playRequested = true;

    /**
     * Builds the overlay params: TYPE_APPLICATION_OVERLAY from Android O on, where the older alert
     * type is not allowed for overlays, and TYPE_SYSTEM_ALERT before. FLAG_NOT_FOCUSABLE keeps key
     * input with the app underneath.
     */
    public FloatingViewService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
    }

    /**
     * Integer division truncates, so 90,999 ms reports 90; with no player it returns 0.
     */
    public final int getCurrentTimeSec() {
        if (mMediaPlayer != null) {
            Log.d("FloatingViewTag", "getCurrentTime: " + mMediaPlayer.getCurrentPosition());
            return (int) (mMediaPlayer.getCurrentPosition() / 1000);
        }
        return 0;
    }

    /**
     * Duration in whole seconds; ExoPlayer reports an unset duration as a large negative value,
     * which stays negative here.
     */
    public final long getDurationSec() {
        if (mMediaPlayer != null) {
            Log.d("FloatingViewTag", "getDurationTime: " + mMediaPlayer.getDuration());
            return mMediaPlayer.getDuration() / 1000;
        }
        return 0;
    }

    /**
     * Local time in java.sql.Timestamp text form, year-month-day then hours to nanoseconds.
     */
    public final String getCurrentTimestamp() {
        java.sql.Timestamp mDate = new java.sql.Timestamp(System.currentTimeMillis());
        return mDate.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters: display metrics and detectors must exist before initViews adds the window and
     * creates the player.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mGestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
        mGestureDetector.setOnDoubleTapListener(doubleTapListener);
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), scaleListener);

        initViews();
    }

    /**
     * The finish broadcast is built first, while the player still exists, so endViewSec carries
     * the real position rather than 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("FloatingViewTag", "onDestroy()");

        sendBroadcast(makeSendIntent(BROADCAST_PLAYER_FINISH));

        stopProgressTimer();
        stopServer();
        releasePlayer();

        if (rootView != null) {
            // The view is detached only after the player is released, which unbinds nothing from
            // the PlayerView but stops rendering first.
            windowManager.removeView(rootView);
        }
    }

    /**
     * A loading change while ready restarts playback if the player was left paused, for example by
     * the buffering branch below.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isReady && playRequested) {
            resumePlayback();
        }
    }

    /**
     * BUFFERING pauses and clears isReady. The next READY with playRequested restores the saved
     * position once, then resumes. ENDED stops the service.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i("DEBUG", "onPlayerStateChanged - playWhenReady : " + playWhenReady + ", playbackState : " + playbackState);

        if (playbackState == Player.STATE_BUFFERING) {
            Log.w("DEBUG", "onPlayerStateChanged ==== STATE_BUFFERING");
            // Pausing here means playback only restarts through resumePlayback after READY, which
            // keeps it subject to playRequested.
            mMediaPlayer.setPlayWhenReady(false);
            isReady = false;
        } else if (playbackState == Player.STATE_READY) {
            Log.w("DEBUG", "onPlayerStateChanged ==== STATE_READY");

            if (playRequested) {
                // Only the first READY after buffering reaches restorePosition, and zeroing
                // lastViewSeconds makes every later pass a no-op seek.
                if (!isReady) {
                    restorePosition();
                    lastViewSeconds = 0;
                    isReady = true;
                }
                resumePlayback();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            Log.w("DEBUG", "onPlayerStateChanged ==== STATE_ENDED");
            handlePlayComplete();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest,
                                  @Player.TimelineChangeReason int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    /**
     * The exception object rides along as a Serializable extra on the error broadcast.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();

        Intent intent = makeSendIntent(BROADCAST_ERROR);
        intent.putExtra("exception", error);
        sendBroadcast(intent);
    }


    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
    }

    /**
     * Ignores a request for the content already loaded; otherwise it saves progress for the old
     * content, loads the new extras, resizes the window and restarts server, player and timer in
     * that order.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String path = intent.getStringExtra("playerPath");
        if (path.equals(playerPath)) {
            return START_NOT_STICKY;
        }

        if (playerPath.contains("localhost")) {
            File file1 = new File(path);
            File file2 = new File(playerPath);

            if (file1.getName().equals(file2.getName())) {
                return START_NOT_STICKY;
            }
        }

        // save checkpoint
        if (!TextUtils.isEmpty(playerPath)) {
            // Sent before playerPath and startDate are overwritten, so the receiver gets the
            // previous content's path and times.
            sendBroadcast(makeSendIntent(BROADCAST_SAVE_PROGRESS));
        }

        playerPath = path;

        lastViewSeconds = intent.getIntExtra("lastViewSec", 0);
        playbackSpeed = intent.getFloatExtra("speedRate", 1f);
        userId = intent.getStringExtra("userId");
        jsonData = intent.getStringExtra("jsonData");
        paramWidth = intent.getIntExtra("paramWidth", 0);
        paramHeight = intent.getIntExtra("paramHeight", 0);
        drmType = intent.getStringExtra("drmType");
        studyGuid = UUID.randomUUID().toString().toUpperCase();

        Log.w("DEBUG", "onStartCommand mPlayerPath: " + playerPath + ", lastViewSec: " + lastViewSeconds);

        // set layout size
        if (paramWidth > 0 && paramHeight > 0) {
            params.width = paramWidth;
            params.height = paramHeight;

            if (isViewAdded) {
                windowManager.updateViewLayout(rootView, params);
            }
        }

        // startServer may rewrite playerPath to the localhost URL, so it must run before
        // preparePlayer parses it.
        startServer();
        preparePlayer();
        startProgressTimer();

        // START_NOT_STICKY stops the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    /**
     * Inflates the overlay, wires its buttons, adds it to the window, then creates the player,
     * which needs rootView's PlayerView.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (FrameLayout) inflater.inflate(R.layout.hn_floating_view, null, false);

        controlFrame = rootView.findViewById(R.id.controlFrame);

        TextView zoomView = rootView.findViewById(R.id.zoom);
        final ImageButton stopButton = rootView.findViewById(R.id.stopBtn);
        final ImageButton playButton = rootView.findViewById(R.id.playBtn);
        final ImageButton closeButton = rootView.findViewById(R.id.close);
        final ImageButton maxButton = rootView.findViewById(R.id.maxBtn);

        // Asks the app to open the full player with the current position in the extras, then ends
        // this overlay.
        maxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(makeSendIntent(BROADCAST_FULL_PLAYER));
                stopSelf();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // Play and stop swap visibility so only one of the two buttons shows at a time.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRequested = true;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setPlayWhenReady(true);
                }
                stopButton.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRequested = false;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setPlayWhenReady(false);
                }
                playButton.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
            }
        });

        // A single touch listener on the root drives drag, tap-to-toggle controls, double tap and
        // pinch.
        rootView.setOnTouchListener(touchListener);

        addFloatingView();
        initPlayer();
    }

    /**
     * Explicit intent sizes win. Otherwise the width is half the screen width, never more, and the
     * height is 3/4 of the width. Example: on a 1080-pixel-wide screen that gives 540 by 405 at
     * contentScale 1.0.
     */
    public final void applyLayoutSize() {
        if (paramWidth > 0 && paramHeight > 0) {
            params.width = paramWidth;
            params.height = paramHeight;
            return;
        }

        if (mBaseWidth == 0.0f) {
            mBaseWidth = displayMetrics.widthPixels / 2f;
        } else {
            mBaseWidth = Math.min(mBaseWidth, displayMetrics.widthPixels / 2f);
        }

        // A stored height is kept only if it is already no taller than 4:3 of the width.
        mBaseHeight = mBaseHeight != 0.0f ? Math.min(mBaseHeight, mBaseWidth * 3 / 4)
                : mBaseWidth * 3 / 4;

        params.width = Math.round(mBaseWidth * contentScale);
        params.height = Math.round(mBaseHeight * contentScale);
    }

    /**
     * Records the start position and time for the broadcasts, derives the extension from the URI
     * path, and prepares the player with the matching media source.
     */
    public final void preparePlayer() {
        startViewSec = (int) lastViewSeconds;
        startDate = getCurrentTimestamp();

        try {
            Uri[] uris;
            Uri uri = Uri.parse(playerPath);
            // With no '.' in the path, lastIndexOf gives -1 and the whole path becomes the
            // extension, which leads to TYPE_OTHER in buildMediaSource.
            String uriPath = TextUtils.isEmpty(uri.getPath()) ? playerPath : uri.getPath();
            String extension = uriPath.substring(uriPath.lastIndexOf('.') + 1).toLowerCase();
            String[] extensions = {extension};
            uris = new Uri[] {uri};

            MediaSource[] mediaSources = new MediaSource[uris.length];

            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
            }

            MediaSource mediaSource = mediaSources[0];

            // Preparing a new source replaces any previous one on the same player, so switching
            // content needs no new player.
            mMediaPlayer.prepare(mediaSource);

            if (shouldRestorePosition) {
                Log.i("FloatingViewTag", "playbackPosition : " + playbackPosition);

                if (playbackPosition == C.TIME_UNSET) {
                    mMediaPlayer.seekToDefaultPosition(playerWindow);
                    Log.i("FloatingViewTag", "mMediaPlayer.seekToDefaultPosition(playerWindow) " + playerWindow);
                } else {
                    long playerPosition = playbackPosition * 1000L;
                    seekToPosition(playerPosition);
                    Log.i("FloatingViewTag", "mMediaPlayer.seekTo(playerWindow, playerPosition) " + playerWindow + " / " + playerPosition);
                }
            } else {
                Log.i("FloatingViewTag", "shouldRestorePosition is false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running timer first so only one schedule exists; the first progress broadcast
     * fires at once and then one follows every 30,000 ms on the Timer thread.
     */
    public final void startProgressTimer() {
        stopProgressTimer();

        progressTask = new TimerTask() {
            @Override
            public void run() {
                sendBroadcast(makeSendIntent(BROADCAST_PROGRESS));
            }
        };

        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 30000);
    }

    /**
     * The task and timer are created and cleared together, so checking the task is enough.
     */
    public final void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;

            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public final void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            trackSelector = null;
        }
    }

    /**
     * Takes seconds and seeks in milliseconds. Example: 90 with a 120-second duration seeks to
     * 90,000 ms; any value past the duration seeks to 0.
     */
    public final void seekToPosition(long position) {
        long time;

        if (position <= getDurationSec()) {
            time = position * 1000;
        } else {
            time = 0;
        }
        Log.d("FloatingViewTag", "setCurrentTime: " + time);

        mMediaPlayer.seekTo(playerWindow, time);
    }

    /**
     * Sets speed while keeping pitch at 1.0.
     */
    public final void setPlaybackSpeed(float speed) {
        playbackParameters = new PlaybackParameters(speed, 1f);
        mMediaPlayer.setPlaybackParameters(playbackParameters);
    }

    /**
     * True attaches the shared bandwidth meter so transfers feed adaptive track selection.
     */
    public final DataSource.Factory buildMeteredDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "HNExoPlayer"), bandwidthMeter);
    }

    /**
     * The content type comes from the given extension, or the URI's last segment if none is given.
     * m3u8 maps to HLS and mp4 to TYPE_OTHER, which is played through extractors.
     */
    public final MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());

        Log.d("FloatingViewTag", "Uri: " + uri.getPath());

        // DASH and SmoothStreaming load manifests without metering; only their chunks go through
        // the metered dataSourceFactory.
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildMeteredDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), handler, null);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildMeteredDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), handler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, dataSourceFactory, handler, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), handler, null);
            // Util.inferContentType returns only the four handled types; this branch guards any
            // other value.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Display metrics are re-read first so a rotated screen bounds the new size.
     */
    public void relayout() {
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        computeLayout();
        windowManager.updateViewLayout(rootView, params);
    }

    /**
     * Builds the metered factory and handler that buildMediaSource uses, so this must run before
     * preparePlayer; failures are logged and leave mMediaPlayer null.
     */
    public final void initPlayer() {
        try {
            dataSourceFactory = buildMeteredDataSourceFactory(true);
            // The Handler binds to the thread running onCreate, where the media sources post their
            // events.
            handler = new Handler();

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            mMediaPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

            mMediaPlayer.addListener(this);
            setPlaybackSpeed(playbackSpeed);

            playerView = rootView.findViewById(R.id.playerView);
            playerView.setPlayer(mMediaPlayer);
        } catch (Exception e) {
            Log.e("FloatingViewTag", "initializePlayer error: " + e.getMessage(), e);
        }
    }

    /**
     * The action is the package name plus the suffix, and setPackage keeps delivery inside this
     * app; the extras describe the current viewing session.
     */
    public final Intent makeSendIntent(String broadcastName) {
        Log.d("FloatingViewTag", "makeSendIntent():" + getPackageName() + broadcastName);
        Intent sendIntent = new Intent(getPackageName() + broadcastName);
        sendIntent.setPackage(getPackageName());
        sendIntent.putExtra("playerPath", playerPath);
        sendIntent.putExtra("startViewSec", startViewSec);
        sendIntent.putExtra("endViewSec", getCurrentTimeSec());
        sendIntent.putExtra("startDate", startDate);
        sendIntent.putExtra("endDate", getCurrentTimestamp());
        sendIntent.putExtra("speedRate", playbackSpeed);
        sendIntent.putExtra("userId", userId);
        sendIntent.putExtra("jsonData", jsonData);
        sendIntent.putExtra("studyGuid", studyGuid);
        return sendIntent;
    }

    public final void startServer() {
        stopServer();

        Log.d("DEBUG", "startServer: " + serverRunning + ", httpServer: " + httpServer);

        if (serverRunning) return;

        if (playerPath != null) {
            if (!TextUtils.isEmpty(playerPath)) {
                try {
                    File videoFile = new File(playerPath);
                    File parent = videoFile.getParentFile();
                    String httpFileUrl = parent.getAbsolutePath();

                    if (!playerPath.startsWith("http://")) {
                        httpServer = new HdrmWebServer("localhost", 8084, new File(httpFileUrl).getAbsoluteFile(), false, drmType);
                        httpServer.start();

                        serverRunning = true;

                        HdrmManager.isEqualDeviceUUID(this, videoFile);

                        // From here on playerPath is the localhost URL that onStartCommand
                        // compares by file name.
                        playerPath = "http://localhost:8084/" + videoFile.getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    serverRunning = false;
                    stopSelf();
                }
            }
        }
    }

    /**
     * Stops the web server only when one is marked running, then clears both the reference and the
     * flag.
     */
    public final void stopServer() {
        Log.d("DEBUG", "stopServer: " + serverRunning + ", httpServer: " + httpServer);

        if (!serverRunning) return;

        NanoHTTPD server = httpServer;
        if (server != null) {
            server.stop();
            httpServer = null;
        }

        serverRunning = false;
    }

    /**
     * Reaching the end of the content closes the overlay, which triggers onDestroy's finish
     * broadcast.
     */
    public final void handlePlayComplete() {
        Log.d("FloatingViewTag", "onPlayComplete");

        stopSelf();
    }

    /**
     * Anchors the window at the top-left so params.x and params.y are pixel offsets from that
     * corner.
     */
    public final void addFloatingView() {
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;

        applyLayoutSize();

        windowManager.addView(rootView, params);
        isViewAdded = true;
    }

    /**
     * Clamps the pinch zoom to the screen and to the range 1.0 to 2.0, then resizes around an edge
     * chosen by the last gesture's direction. Example: a 540 by 405 base at zoom 1.5 becomes 810
     * by 608.
     */
    public final void computeLayout() {
        float scale = mBaseScale * pinchScale;

        if (paramWidth > 0 && paramHeight > 0) {
            mBaseWidth = paramWidth;
            mBaseHeight = paramHeight;
        }

        // Caps zoom so the window fits the screen; the later floor of 1.0 can still push it past
        // the screen, which the size check below catches.
        scale = Math.min(scale, displayMetrics.widthPixels / mBaseWidth);
        scale = Math.min(scale, displayMetrics.heightPixels / mBaseHeight);
        scale = Math.min(scale, 2.0f);
        scale = Math.max(scale, 1.0f);

        int width = Math.round(mBaseWidth * scale);
        int height = Math.round(mBaseHeight * scale);

        float x = params.x;
        float y = params.y;

        // If even the clamped size overflows the screen, the params are left unchanged.
        if (displayMetrics.widthPixels < width || displayMetrics.heightPixels < height) {
            return;
        }

        // If the finger moved right, the left edge stays and the window shifts left only if it
        // would overflow the right edge. Otherwise the right edge stays fixed, with x floored at
        // 0.
        if (touchDownRawX < lastRawX) {
            if (displayMetrics.widthPixels < params.x + width) {
                x = displayMetrics.widthPixels - width;
            }
        } else {
            if (params.x + params.width - width > 0) {
                x = params.x + params.width - width;
            } else {
                x = 0;
            }
        }
        // Same rule vertically: moving down keeps the top edge, and any other movement keeps the
        // bottom edge.
        if (touchDownRawY < lastRawY) {
            if (displayMetrics.heightPixels < params.y + height) {
                y = displayMetrics.heightPixels - height;
            }
        } else {
            if (params.y + params.height - height > 0) {
                y = params.y + params.height - height;
            } else {
                y = 0;
            }
        }

        params.width = width;
        params.height = height;
        params.x = (int) x;
        params.y = (int) y;
    }

    /**
     * Implementation of {@link View.OnTouchListener} to capture touch events on Floating View and perform the action
     * accordingly.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Window position at touch down; drag offsets are added to it.
        int intStartTouchX, intStartTouchY;
        // 0 means idle, 1 a one-finger drag, 2 a second finger down for a pinch, which stops
        // dragging.
        int touchMode = 0;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            float oldX = motionEvent.getX();
            float oldY = motionEvent.getY();
            // Detectors get screen coordinates because the window moves under the finger during a
            // drag, which would make view-relative positions jump.
            motionEvent.setLocation(motionEvent.getRawX(),motionEvent.getRawY());

            mGestureDetector.onTouchEvent(motionEvent);
            mScaleDetector.onTouchEvent(motionEvent);

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch down toggles the control bar, so a drag also shows or hides it.
                    touchMode = 1;

                    int visibility = controlFrame.getVisibility();
                    switch (visibility) {
                        case View.VISIBLE:
                            controlFrame.setVisibility(View.GONE);
                            break;
                        case View.GONE:
                            controlFrame.setVisibility(View.VISIBLE);
                            break;
                    }

                    // remember the window position at touch start
                    intStartTouchX = params.x;
                    intStartTouchY = params.y;

                    touchDownRawX = motionEvent.getRawX();
                    touchDownRawY = motionEvent.getRawY();
                    break;
                // Lift positions feed computeLayout's choice of anchor edge.
                case MotionEvent.ACTION_UP:
                    lastRawX = motionEvent.getRawX();
                    lastRawY = motionEvent.getRawY();
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    break;
                // After a pinch the mode resets to idle, so the remaining finger cannot drag until
                // a fresh touch down.
                case MotionEvent.ACTION_POINTER_UP:
                    lastRawX = motionEvent.getRawX();
                    lastRawY = motionEvent.getRawY();
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        // The window moves by the finger's raw travel since touch down: a
                        // 100-pixel move right adds 100 to the starting x.
                        params.x = intStartTouchX + (int) (motionEvent.getRawX() - touchDownRawX);
                        params.y = intStartTouchY + (int) (motionEvent.getRawY() - touchDownRawY);
                        windowManager.updateViewLayout(rootView, params);
                    }
                    break;
            }

            // The original local coordinates are restored before the event goes back to the
            // framework.
            motionEvent.setLocation(oldX, oldY);
            // Consuming every event is what keeps MOVE and UP events arriving for this view.
            return true;
        }
    };

    public final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    };

    /**
     * A double tap hands off to the full player and closes the overlay, the same as the max
     * button.
     */
    public final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            sendBroadcast(makeSendIntent(BROADCAST_FULL_PLAYER));
            stopSelf();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

    public final ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float scaleFactor = detector.getScaleFactor();
            // The zoom accumulates over every scale event, and only computeLayout bounds the size
            // it produces.
            pinchScale *= scaleFactor;

            relayout();

            return true;
        }
    };


    /**
     * Only flips playWhenReady when it is off, so repeated calls are harmless.
     */
    public final void resumePlayback() {
        if (mMediaPlayer.getPlayWhenReady() == false) {
            mMediaPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Seeks to the saved second only when one was given; 0 keeps the default start.
     */
    public final void restorePosition() {
        if (lastViewSeconds > 0) {
            seekToPosition(lastViewSeconds);
        }
    }
}
