/*
 * Plays a video in a small floating overlay window that the user can drag, tap to return to a full
 * player, or fling off-screen to close. onCreate sizes the window, inflates and adds the overlay,
 * and builds an ExoPlayer bound to it. Each onStartCommand with a new path optionally starts a
 * local HTTP server for on-disk files, prepares the media source, and starts a one-second timer
 * that mirrors playback position into a progress bar. Player callbacks resume playback, seek once
 * to the last viewed second, and stop the service at the end. Lifecycle moments are reported to
 * the app through package-restricted broadcasts carrying viewing-session extras.
 */
package fensaza.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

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
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.warkiz.widget.LinearProgressBar;

import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;

import java.io.File;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.fensaza.hnmobileframework.drm.hdrm.HdrmManager;
import kr.co.fensaza.hnmobileframework.drm.hdrm.HdrmWebServer;

/**
 * Acts as both the overlay's host service and the player's event listener, so every playback state
 * change arrives in the callbacks below.
 */
public class PipPlayerService extends Service implements Player.EventListener {
    
    /**
     * PIP Player broadcast actions
     */
    public static final String BROADCAST_PROGRESS = ".BROADCAST_PROGRESS";
    public static final String BROADCAST_FULL_PLAYER = ".BROADCAST_PIP_FULL_PLAYER";
    public static final String BROADCAST_ERROR = ".BROADCAST_ERROR";
    public static final String BROADCAST_SAVE_PROGRESS = ".BROADCAST_SAVE_PROGRESS";
    public static final String BROADCAST_PLAYER_FINISH = ".BROADCAST_PLAYER_FINISH";
    
    /**
     * Created in initPlayer and set to null by releasePlayer; helpers such as
     * getCurrentPositionSeconds check for null because broadcasts can be built after release.
     */
    protected SimpleExoPlayer player;
    protected boolean shouldRestorePosition;
    protected long playerPosition;
    
    protected Handler handler;
    protected DataSource.Factory dataSourceFactory;
    protected MappingTrackSelector trackSelector;
    protected PlayerView playerView;
    /**
     * Shared by every instance and by both the data source factory and the adaptive track
     * selection, so bitrate estimates feed track choice.
     */
    protected static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Set on the first READY after a (re)start so the last-viewed seek runs once; cleared again on
     * buffering.
     */
    private boolean hasStarted;
    private int playerWindow;
    
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout rootLayout;
    private LinearProgressBar progressBar;
    public Timer progressTimer;
    public TimerTask progressTask;
    /**
     * Playback speed multiplier, read from the start intent and echoed back in every broadcast.
     */
    public float speedRate = 1;
    private PlaybackParameters playbackParameters;
    
    private boolean autoPlay = true;
    
    /**
     * Second to resume from, taken from the start intent; zeroed after the first seek so later
     * READY states do not seek again.
     */
    private long lastViewSec = 0;
    
    /**************************************************
     *
     * HttpWebServer setting
     *
     **************************************************/
    private HdrmWebServer httpServer;
    
    /**************************************************
     *
     * Player Path setting
     *
     **************************************************/
    private String playerPath = "";
    /**
     * Opaque payload from the start intent, passed back unchanged in each broadcast.
     */
    private String jsonData = "";
    private String userId = "";
    private String drmType = "";
    private int touchSlop = 0;
    /**
     * Snapshot of lastViewSec taken in preparePlayback, reported as the session's start point.
     */
    private int startViewSec = 0;
    private String startDate = "";
    /**
     * Regenerated for each new path, so broadcasts from one viewing session share one id.
     */
    private String studyGuid = "";
    /**
     * Guards stopServer so it only tears down a server this service started.
     */
    private boolean serverRunning = false;
    
    public PipPlayerService() {
        // The overlay window type must be TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY
        // from O on; FLAG_NOT_FOCUSABLE lets key input pass to windows behind the overlay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        
        // 드래그로 PIP 창을 이동하고, 짧게 탭하면 전체 플레이어로 전환
        touchListener = new View.OnTouchListener() {
            // 1 while a finger is down; moves are only applied in that state.
            int touchState = 0;
            int startX;
            int startY;
            float startRawX;
            float startRawY;
            long downTime = -1;
            WindowManager.LayoutParams params = layoutParams;
            
            @Override
            public boolean onTouch( View rootLayout, MotionEvent event ) {
                
                float x = event.getX();
                float y = event.getY();
                // Rewrites the event to screen coordinates so getX/getY below compare against
                // startRawX/startRawY in the same space; the original local coordinates are
                // restored before returning.
                event.setLocation( event.getRawX(), event.getRawY() );
                switch( event.getActionMasked() ) {
                    case MotionEvent.ACTION_DOWN: {
                        
                        downTime = System.currentTimeMillis();
                        touchState = 1;
                        
                        // Remembers the window offset at touch-down so each move is applied
                        // relative to where the drag began, not accumulated step by step.
                        startX = params.x;
                        startY = params.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        
                        break;
                    }
                    
                    case MotionEvent.ACTION_MOVE: {
                        if( touchState == 1 ) {
                            // Example: window at x=-282, finger down at rawX=300 and moved to
                            // rawX=350 gives x=-232.
                            params.x = startX + (int) ( event.getRawX() - startRawX );
                            params.y = startY + (int) ( event.getRawY() - startRawY );
                            
                            windowManager.updateViewLayout( PipPlayerService.this.rootLayout, params );
                        }
                        break;
                    }
                    
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        
                        // Counts as a tap only if the finger stayed within the system touch slop
                        // and lifted within 300 ms; the full player is then asked to take over and
                        // this overlay stops.
                        if( Math.abs( event.getX() - startRawX ) < touchSlop && Math.abs( event.getY() - startRawY ) < touchSlop ) {
                            downTime = Math.abs( System.currentTimeMillis() - downTime );
                            if( downTime < 300 ) {
                                Intent sendIntent = createBroadcastIntent( BROADCAST_FULL_PLAYER );
                                sendBroadcast( sendIntent );
                                
                                stopSelf();
                            }
                        }
                        
                        downTime = -1;
                        
                        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "paramsF : x=" + params.x + ", y=" + params.y );
                        
                        
                        // x and y are treated as offsets from the screen centre, so a negative y
                        // means the window was dragged into the upper half, which closes it.
                        if( params.y < 0 ) {
                            finishService();
                        } else {
                            // Dragging to within 10 dp of either half-width edge also closes the
                            // window. Example: with 1080 px width at density 3, the limits are
                            // -540+30=-510 and 510.
                            if( params.x < ( 0 - ( displayMetrics.widthPixels / 2 ) ) + toPixels( getBaseContext(), 10 ) ) {
                                finishService();
                            } else if( params.x > ( ( displayMetrics.widthPixels / 2 ) - toPixels( getBaseContext(), 10 ) ) ) {
                                finishService();
                            } else if( params.x < 0 ) {
                                layoutParams.x = ( 0 - ( displayMetrics.widthPixels / 2 ) + ( layoutParams.width / 2 ) + toPixels( getBaseContext(), 15 ) );
                                layoutParams.y = ( displayMetrics.heightPixels / 2 + ( layoutParams.height / 2 ) - toPixels( getBaseContext(), 100 ) );
                                
                                FensazaLog.get( getBaseContext()).d( "PipPlayerService", "params : x=" + layoutParams.x + ", y=" + layoutParams.y );
                            } else {
                                layoutParams.x = ( displayMetrics.widthPixels / 2 - ( layoutParams.width / 2 ) - toPixels( getBaseContext(), 15 ) );
                                layoutParams.y = ( displayMetrics.heightPixels / 2 + ( layoutParams.height / 2 ) - toPixels( getBaseContext(), 100 ) );
                                
                                FensazaLog.get( getBaseContext()).d( "PipPlayerService", "params : x=" + layoutParams.x + ", y=" + layoutParams.y );
                            }
                            
                            windowManager.updateViewLayout( PipPlayerService.this.rootLayout, layoutParams );
                        }
                        
                        touchState = 0;
                        break;
                    }
                }
                // Returning false after restoring coordinates leaves the event unconsumed for
                // other handlers.
                event.setLocation( x, y );
                
                return false;
            }
        };
    }
    
    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }
    
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        // Display size can change on rotation, so the metrics are re-read and the window is put
        // back at the bottom-left position.
        super.onConfigurationChanged( newConfig );
        
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onConfigurationChanged" );
        
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( displayMetrics );
        
        layoutParams.width = toPixels( getBaseContext(), 142 );
        layoutParams.height = toPixels( getBaseContext(), 80 );
        // Places the window 15 dp from the left edge and 100 dp above the centre-bottom. Example
        // at 1080x1920 px and density 3: width 426, height 240, x=-540+213+45=-282,
        // y=960+120-300=780.
        layoutParams.x = 0 - ( displayMetrics.widthPixels / 2 ) + ( layoutParams.width / 2 ) + toPixels( getBaseContext(), 15 );
        layoutParams.y = ( displayMetrics.heightPixels / 2 ) + ( layoutParams.height / 2 ) - toPixels( getBaseContext(), 100 );
        
        windowManager.updateViewLayout( rootLayout, layoutParams );
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onCreate" );
        
        // Must be fetched before initViews, which adds the overlay through it.
        windowManager = ( (WindowManager) getSystemService( WINDOW_SERVICE ) );
        
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( displayMetrics );
        
        layoutParams.width = toPixels( getBaseContext(), 142 );
        layoutParams.height = toPixels( getBaseContext(), 80 );
        layoutParams.x = 0 - ( displayMetrics.widthPixels / 2 ) + ( layoutParams.width / 2 ) + toPixels( getBaseContext(), 15 );
        layoutParams.y = ( displayMetrics.heightPixels / 2 ) + ( layoutParams.height / 2 ) - toPixels( getBaseContext(), 100 );
        
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "params : x=" + layoutParams.x + ", y=" + layoutParams.y );
        
        ViewConfiguration viewConfiguration = ViewConfiguration.get( getBaseContext());
        // Used by the touch listener as the movement limit below which a release counts as a tap.
        touchSlop = viewConfiguration.getScaledTouchSlop();
        
        initViews();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onDestroy()" );
        
        // Sent before releasePlayer so the intent's endViewSec still reads the live player
        // position; after release it would be 0.
        sendBroadcast( createBroadcastIntent( BROADCAST_PLAYER_FINISH ));
        
        cancelProgressTimer();
        
        // The timer is cancelled first so its handler callbacks stop reading the player that is
        // released next.
        stopServer();
        releasePlayer();
        
        // The view must be removed from the window manager explicitly; the service ending does not
        // take the overlay down.
        if( rootLayout != null ) {
            windowManager.removeView( rootLayout );
            rootLayout = null;
        }
        
        if( rootLayout != null ) {
            windowManager.removeView( rootLayout );
        }
    }
    
    
    @Override
    public void onLoadingChanged( boolean isLoading ) {
        // Once playback has started, any loading change keeps it playing.
        if( hasStarted ) {
            resumePlayback();
        }
        
        // The duration is only taken once loading stops, and it becomes the progress bar's range
        // in whole seconds.
        if( !isLoading ) {
            int durationSec = (int) getDurationSeconds();
            progressBar.setMax( durationSec );
        }
    }
    
    @Override
    public void onPlaybackParametersChanged( PlaybackParameters playbackParameters ) {
    }
    
    @Override
    public void onPlayerError( ExoPlaybackException error ) {
        // Errors are reported to the app with the exception as an extra; the service itself keeps
        // running.
        FensazaLog.get( getBaseContext()).printStackTrace( error );
        
        Intent sendIntent = createBroadcastIntent( BROADCAST_ERROR );
        sendIntent.putExtra( "exception", error );
        sendBroadcast( sendIntent );
    }
    
    @Override
    public void onPlayerStateChanged( boolean playWhenReady, int playbackState ) {
        FensazaLog.get( getBaseContext()).i( "PipPlayerService", "onPlayerStateChanged - playWhenReady : " + playWhenReady + ", playbackState : " + playbackState );
        
        // Buffering pauses playback and clears hasStarted, so the next READY goes through the
        // start branch again; since lastViewSec was already zeroed, that pass does not seek.
        if( playbackState == Player.STATE_BUFFERING ) {
            FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onPlayerStateChanged ==== STATE_BUFFERING" );
            player.setPlayWhenReady( false );
            hasStarted = false;
        } else if( playbackState == Player.STATE_READY ) {
            FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onPlayerStateChanged ==== STATE_READY" );
            
            // With autoPlay on, the first READY of a session seeks to the saved second and then
            // resumes playback.
            if( autoPlay ) {
                if( !hasStarted ) {
                    seekToLastViewed();
                    lastViewSec = 0;
                    hasStarted = true;
                }
                
                resumePlayback();
            }
        } else if( playbackState == Player.STATE_ENDED ) {
            FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onPlayerStateChanged ==== STATE_ENDED" );
            
            onPlaybackEnded();
        }
    }
    
    @Override
    public void onPositionDiscontinuity( int reason ) {
    }
    
    @Override
    public void onRepeatModeChanged( int repeatMode ) {
    }
    
    @Override
    public void onSeekProcessed() {
    }
    
    @Override
    public void onShuffleModeEnabledChanged( boolean shuffleModeEnabled ) {
    }
    
    @Override
    public void onTimelineChanged( Timeline timeline, @Nullable Object manifest, int reason ) {
    }
    
    @Override
    public void onTracksChanged( TrackGroupArray trackGroups, TrackSelectionArray trackSelections ) {
    }
    
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onStartCommand" );
        
        // Re-applies the current window size and position on every start request.
        if( layoutParams.width > 0 && layoutParams.height > 0 ) {
            windowManager.updateViewLayout( rootLayout, layoutParams );
        }
        
        final String mPlayerPath = intent.getStringExtra( "playerPath" );
        
        // Only a path different from the current one restarts playback; repeating the same path
        // leaves playback untouched.
        if( mPlayerPath != null && !mPlayerPath.equals( playerPath )) {
            if ( this.playerPath.contains("localhost") ) {
                File beforeFile = new File(mPlayerPath);
                File currentFile = new File(this.playerPath);
                if( beforeFile.getName().equals(currentFile.getName()) ) {
                    return START_NOT_STICKY;
                }
                
            }
            
            // Before switching media, the previous session's progress is broadcast so the app can
            // save it.
            if( !TextUtils.isEmpty( playerPath )) {
                Intent sendIntent = createBroadcastIntent( BROADCAST_SAVE_PROGRESS );
                sendBroadcast( sendIntent );
            }
            
            playerPath = mPlayerPath;
            
            // Rewrites hosts beginning with m. or m2. to w. or w2. for both http and https.
            playerPath = playerPath.replace( "http://m2.", "http://w2." ).replace( "http://m.", "http://w." );
            playerPath = playerPath.replace( "https://m2.", "https://w2." ).replace( "https://m.", "https://w." );
            
            lastViewSec = intent.getIntExtra( "lastViewSec", 0 );
            speedRate = intent.getFloatExtra( "speedRate", 1f );
            userId = intent.getStringExtra( "userId" );
            jsonData = intent.getStringExtra( "jsonData" );
            drmType = intent.getStringExtra( "drmType" );
            
            // A new upper-case UUID marks a new viewing session for the broadcasts.
            studyGuid = java.util.UUID.randomUUID().toString().toUpperCase();
            
            FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onStartCommand mPlayerPath: " + playerPath + ", lastViewSec: " + lastViewSec );
            
            // The server starts before preparePlayback because it may rewrite playerPath to the
            // local server URL that the player will then open.
            startServer();
            
            preparePlayback();
            
            startProgressTimer();
        }
        
        return START_NOT_STICKY;
    }
    
    private void finishService() {
        stopSelf();
    }
    
    private int toPixels( Context context, float dp ) {
        // Converts density-independent pixels using the context's display metrics. Example: 15 dp
        // at density 3 is 45 px.
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics() );
    }
    
    private int getCurrentPositionSeconds() {
        // Integer seconds, truncated. Example: 59999 ms gives 59. Returns 0 when no player exists.
        return (int) ( ( ( player != null ) ? player.getCurrentPosition() : 0 ) / 1000 );
    }
    
    private long getDurationSeconds() {
        // Uses ExoPlayer's duration, which is C.TIME_UNSET (negative) until it is known, so this
        // can be negative early on.
        return ( ( ( player != null ) ? player.getDuration() : 0 ) / 1000 );
    }
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        
        rootLayout = (FrameLayout) inflater.inflate( R.layout.pip_player_view, null, false );
        // The drag/tap listener is on the root layout, so touches anywhere on the overlay move it.
        rootLayout.setOnTouchListener( touchListener );
        
        progressBar = (LinearProgressBar) rootLayout.findViewById( R.id.progressView );
        
        // Adding the view shows the overlay using the size and position computed in onCreate.
        windowManager.addView( rootLayout, layoutParams );
        
        initPlayer();
    }
    
    protected DataSource.Factory createDataSourceFactory( DefaultBandwidthMeter bandwidthMeter) {
        // Serves local and content URIs directly and delegates http(s) to the metered HTTP factory
        // below.
        return new DefaultDataSourceFactory( this, bandwidthMeter, createHttpDataSourceFactory( bandwidthMeter ));
    }
    
    private DataSource.Factory createMeteredDataSourceFactory( boolean useBandwidthMeter ) {
        // Passing false gives an unmetered factory; createMediaSource uses that for
        // SmoothStreaming and DASH manifests, while media chunks go through the metered
        // dataSourceFactory.
        return createDataSourceFactory( useBandwidthMeter ? bandwidthMeter : null );
    }
    
    protected HttpDataSource.Factory createHttpDataSourceFactory( DefaultBandwidthMeter bandwidthMeter ) {
        // The user agent string is built from the app and a fixed name.
        return new DefaultHttpDataSourceFactory( Util.getUserAgent( this, "HNExoPlayer" ), bandwidthMeter );
    }
    
    private void initPlayer() {
        try {
            
            dataSourceFactory = createMeteredDataSourceFactory( true );
            
            // Created on the thread running onCreate, so runnables posted by the progress timer
            // and media source events run there.
            handler = new Handler();
            
            TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory( bandwidthMeter );
            
            // Adaptive selection chooses renditions from the shared bandwidth estimate.
            trackSelector = new DefaultTrackSelector( adaptiveTrackSelectionFactory );
            player = ExoPlayerFactory.newSimpleInstance( this, trackSelector );
            player.addListener( this );
            
            // Applied when the player is built, while speedRate still holds its value at that
            // point.
            setPlaybackSpeed( speedRate );
            
            // playerView 초기설정
            playerView = rootLayout.findViewById( kr.co.fensaza.hnmobileframework.R.id.playerView );
            
            playerView.setPlayer( player );
            
        } catch( Exception e ) {
            // Any failure is only logged, which leaves player or playerView possibly unset.
            FensazaLog.get( getBaseContext()).e( "PipPlayerService", "initializePlayer error: " + e.getMessage(), e );
        }
    }
    
    private final View.OnTouchListener touchListener;
    
    private void startProgressTimer() {
        // Cancelling first ensures only one timer runs after repeated start requests.
        cancelProgressTimer();
        
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the progress update is posted to the
                // handler to run on the thread that owns the view.
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress( getCurrentPositionSeconds() );
                    }
                } );
            }
        };
        
        progressTimer = new Timer();
        // No initial delay, then one update per second.
        progressTimer.schedule( progressTask, 0, 1000 );
    }
    
    private Intent createBroadcastIntent( String action ) {
        
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "makeSendIntent():" + getPackageName() + action );
        
        // Action is the package name plus a suffix, and setPackage keeps the broadcast inside this
        // app.
        Intent sendIntent = new Intent( getPackageName() + action );
        sendIntent.setPackage( getPackageName() );
        sendIntent.putExtra( "playerPath", playerPath );
        
        sendIntent.putExtra( "startViewSec", startViewSec );
        // Current position is read at send time, so the end point depends on when the broadcast is
        // built.
        sendIntent.putExtra( "endViewSec", getCurrentPositionSeconds());
        
        sendIntent.putExtra( "startDate", startDate );
        // Session start and end times use java.sql.Timestamp's string form.
        sendIntent.putExtra( "endDate", currentTimestamp());
        
        sendIntent.putExtra( "speedRate", speedRate );
        sendIntent.putExtra( "userId", userId );
        sendIntent.putExtra( "jsonData", jsonData );
        sendIntent.putExtra( "studyGuid", studyGuid );
        
        return sendIntent;
    }
    
    private void cancelProgressTimer() {
        // progressTask and progressTimer are always set and cleared together, so a non-null task
        // implies a non-null timer.
        if( progressTask != null ) {
            progressTask.cancel();
            progressTask = null;
            
            progressTimer.cancel();
            progressTimer = null;
        }
    }
    
    private void onPlaybackEnded() {
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "onPlayComplete" );
        stopSelf();
    }
    
    private void preparePlayback() {
        
        // Records the session's starting second and start time before the media is prepared.
        startViewSec = (int) lastViewSec;
        startDate = currentTimestamp();
        
        try {
            MediaSource mediaSource;
            
            Uri uri = Uri.parse( playerPath );
            // Uses the URI path for type detection so query strings are ignored; if the parsed
            // path is empty, the whole string is used.
            String uriPath = TextUtils.isEmpty( uri.getPath() ) ? playerPath : uri.getPath();
            int dotIndex = uriPath.lastIndexOf( '.' );
            // Takes the text after the last dot. Example: /videos/lesson.m3u8 gives m3u8. With no
            // dot, lastIndexOf returns -1 and the whole path is used.
            String extension = uriPath.substring( dotIndex + 1 ).toLowerCase();
            Uri[] themeUris = new Uri[]{uri};
            String[] themeExtensions = new String[]{extension};
            MediaSource[] mediaSources = new MediaSource[themeUris.length];
            
            for( int i = 0; i < themeUris.length; i++ ) {
                mediaSources[i] = createMediaSource( themeUris[i], themeExtensions[i] );
            }
            
            mediaSource = (mediaSources[0]);
            
            // Preparing starts loading; the seek to the last viewed second happens later in
            // onPlayerStateChanged on the first READY.
            player.prepare( mediaSource );
            
            if( shouldRestorePosition ) {
                FensazaLog.get( getBaseContext()).i( "PipPlayerService", "playbackPosition : " + playerPosition );
                
                // C.TIME_UNSET means no stored position, so the window's default start is used
                // instead.
                if( playerPosition == C.TIME_UNSET ) {
                    player.seekToDefaultPosition( playerWindow );
                    FensazaLog.get( getBaseContext()).i( "PipPlayerService", "mMediaPlayer.seekToDefaultPosition(playerWindow) " + playerWindow );
                } else {
                    long position = playerPosition * 1000;
                    seekToSecond( position );
                    FensazaLog.get( getBaseContext()).i( "PipPlayerService", "mMediaPlayer.seekTo(playerWindow, playerPosition) " + playerWindow + " / " + position );
                }
            } else {
                FensazaLog.get( getBaseContext()).i( "PipPlayerService", "shouldRestorePosition is false" );
            }
        } catch( Exception e ) {
            // Failures such as an unsupported content type are only printed; the player stays
            // unprepared.
            e.printStackTrace();
        }
    }
    
    private void releasePlayer() {
        if( player != null ) {
            // Releasing frees decoders and network resources; the reference is cleared so later
            // position reads return 0.
            player.release();
            player = null;
            trackSelector = null;
        }
    }
    
    private MediaSource createMediaSource( Uri uri, String extension ) {
        // ExoPlayer infers the type from the name. Example: .mpd gives DASH, .m3u8 gives HLS, .ism
        // gives SmoothStreaming, and anything else, such as .mp4, goes to the generic extractor.
        int type = Util.inferContentType( !TextUtils.isEmpty( extension ) ? "." + extension : uri.getLastPathSegment() );
        MediaSource mediaSource;
        
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "Uri: " + uri.getPath());
        
        switch( type ) {
            case C.TYPE_SS:
                mediaSource = new SsMediaSource( uri, createMeteredDataSourceFactory( false ), new DefaultSsChunkSource.Factory( dataSourceFactory ), handler, null );
                break;
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource( uri, createMeteredDataSourceFactory( false ), new DefaultDashChunkSource.Factory( dataSourceFactory ), handler, null );
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource( uri, dataSourceFactory, handler, null );
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource( uri, dataSourceFactory, new DefaultExtractorsFactory(), handler, null );
                break;
            default: {
                // Unknown types raise an exception, which preparePlayback catches.
                throw new IllegalStateException( "Unsupported type: " + type );
            }
        }
        
        return mediaSource;
    }
    
    private void resumePlayback() {
        // Only flips the flag when needed, avoiding repeated state-change callbacks.
        if( !player.getPlayWhenReady()) {
            player.setPlayWhenReady( true );
        }
    }
    
    /**
     * Takes seconds and converts to milliseconds. Example: 120 s in a 3600 s video seeks to 120000
     * ms; a value past the duration, or any positive value while the duration is still unknown,
     * seeks to 0.
     */
    private void seekToSecond( long seekInterval ) {
        
        long playbackInterval = 0;
        if( seekInterval <= getDurationSeconds() ) {
            playbackInterval = seekInterval * 1000;
        }
        
        player.seekTo( playerWindow, playbackInterval );
    }
    
    private void setPlaybackSpeed( float speed ) {
        playbackParameters = new PlaybackParameters( speed, 1.0F );
        // Changes speed while keeping pitch at 1.0.
        player.setPlaybackParameters( playbackParameters );
    }
    
    private void seekToLastViewed() {
        // Zero means no saved position, so playback starts from the beginning. Otherwise the
        // progress bar jumps too, instead of waiting for the next timer tick.
        if( lastViewSec > 0 ) {
            seekToSecond( lastViewSec );
            progressBar.setProgress( (int) lastViewSec );
        }
    }
    
    private void startServer() {
        // Any server from the previous path is stopped first, so at most one local server runs.
        stopServer();

        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "startServer: " + serverRunning + ", httpServer: " + httpServer );

        // 이미 서버가 구동 중이면 아무것도 하지 않음
        if (this.serverRunning) {
            return;
        }
        
        if (this.playerPath != null && !TextUtils.isEmpty(this.playerPath)) {
            try {
                // 파일의 부모 디렉토리를 Path로 설정 (서버 구동시 사용함)
                File playerFile = new File(this.playerPath);
                // For a path with no parent directory, getParentFile returns null; the resulting
                // exception lands in the catch below, which stops the service.
                String parentPath = playerFile.getParentFile().getAbsolutePath();
        
                // Remote streams are played directly and keep their original path.
                if (this.playerPath.startsWith("http://") || this.playerPath.startsWith("https://")) {
                    /**************************************************
                     *
                     * Stream Player는 Web서버를 구동하지 않는다.
                     *
                     **************************************************/
                    return;
                }
        
        
                // localhost:8084 로 서버 생성 및 동작
                httpServer = new HdrmWebServer("localhost", 8084, new File(parentPath).getAbsoluteFile(), false, this.drmType);
                // Serves the file's parent directory on localhost port 8084 using the DRM type
                // from the start intent.
                httpServer.start();
                serverRunning = true;

                // Called with the local file before playback starts; its result is not used here.
                HdrmManager.isEqualDeviceUUID(this, playerFile);

                // 로컬 서버를 통하는 Http 경로로 변경
                this.playerPath = "http://" + "localhost" + ":" + 8084 + "/" + playerFile.getName();
            } catch (Exception e) {
                e.printStackTrace();
                this.serverRunning = false;
                // If the server cannot start, the service shuts down instead of trying to play the
                // file.
                this.stopSelf();
            }
        }
    }
    
    private void stopServer() {
        FensazaLog.get( getBaseContext()).d( "PipPlayerService", "stopServer: " + serverRunning + ", httpServer: " + httpServer );
        
        // 이전에 구동된 서버가 없으면 PASS
        if (!this.serverRunning) {
            return;
        }
        
        // 서버 종료
        if (httpServer != null) {
            // Stops and drops the server so a later startServer can bind the same port again.
            httpServer.stop();
            httpServer = null;
        }
        
        this.serverRunning = false;
    }
    
    private String currentTimestamp() {
        // Wall-clock time formatted as yyyy-mm-dd hh:mm:ss.fffffffff.
        return new Timestamp( System.currentTimeMillis()).toString();
    }
}
