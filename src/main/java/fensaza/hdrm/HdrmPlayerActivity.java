/*
 * Plays lecture videos in an ExoPlayer instance and keeps the server's study logs in step with
 * what is watched. onCreate wires the views, builds a player model from the intent's player type,
 * and calls startVideo. startVideo resolves the media path and, for a file on the device, serves
 * it through an embedded web server on local port 8083. onStart builds the player through
 * initializePlayer. Play and pause on the control bar start and stop a one-second timer whose
 * runnable updates progress, loops repeat sections and opens the quiz, pledge and alert popups.
 * Each seek, speed change, pause, stop and video switch closes the open log with endPlayLog before
 * startPlayLog opens the next one.
 */
package fensaza.hdrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.HtmlOnPlayerActivity;
import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.exception.ToToastException;
import fensaza.exoplayer.EventLogger;
import fensaza.library.BundleUtility;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.controls.ControlBar;
import fensaza.player.controls.IndexViewer;
import fensaza.player.controls.PptViewer;
import fensaza.player.data.PlayerSettingData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.FrameContentType;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.interfaces.IControlBarEventListener;
import fensaza.player.interfaces.IIndexViewerEventListener;
import fensaza.player.interfaces.IPptViewerEventListener;
import fensaza.player.model.MarkDataModel;
import fensaza.player.model.PlayerModelBase;
import fensaza.player.model.PlayerModelFactory;
import fensaza.player.model.PlayerOHModel;
import fensaza.player.model.PlayerOSModel;
import fensaza.player.model.PlayerWGModel;
import fensaza.player.model.PlayerWHAModel;
import fensaza.player.model.PlayerWHModel;
import fensaza.player.model.PlayerWSModel;
import fensaza.player.model.PlayerWSSModel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kr.co.fensaza.hnmobileframework.log.HNLogMgr;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.hnmobileframework.vision.HNFaceDetect;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;

/**
 * The activity is itself the listener for the control bar, the PPT viewer, the index viewer and
 * face detection, so every view calls straight back into it. Most state is public and is also
 * reached through the static accessors at the bottom by the separate player event listener.
 */
@SuppressWarnings("StaticFieldLeak") public class HdrmPlayerActivity extends Activity
    implements IControlBarEventListener, DialogInterface.OnClickListener, IPptViewerEventListener, IIndexViewerEventListener, HNFaceDetect.EventListener {

    /**
     * Intent extra holding the second at which the quiz page opens. onCreate reads it into
     * quizDisplaySec, and a missing extra gives 0, which turns the quiz off.
     */
    public static final String INTENTKEY_QUIZ_SEC = "quiz_display_sec";

    public static final String TAG = HdrmPlayerActivity.class.getSimpleName();

    /**
     * One meter is shared by every instance. It feeds the adaptive track selector and the metered
     * data source factory built in onCreate, so bandwidth measured on downloads drives the choice
     * of track.
     */
    public static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    public DataSource.Factory dataSourceFactory;
    /**
     * One cookie store for the whole process, installed as the default CookieHandler in onCreate
     * so stream requests made through the platform HTTP stack carry cookies between requests.
     */
    public static final CookieManager cookieManager = new CookieManager();
    public Handler uiHandler;

    static {
        // ACCEPT_ORIGINAL_SERVER accepts a cookie only from the host that served the response.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // player
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public TextView subtitleView;
    public ProgressBar bufferingBar = null;
    public FrameLayout rootLayout = null;

    public EventLogger eventLogger;
    public boolean shouldRestorePosition;
    public int playerWindow;     // 현재 재생위치(window) index
    public long playerPosition; // playerWindow의 position (초)

    public ControlBar controlBar;
    public PptViewer pptViewer = null;
    public IndexViewer indexViewer = null;
    public Toast toast = null;

    public int maxVolume = 0;
    /**
     * Counts the timer ticks that ran during playback. It is never reset in this class, so it
     * keeps growing across pauses and videos, and requestRefundProgressData adds it to the
     * server's study seconds.
     */
    public long elapsedSec = 0L;
    /**
     * Seconds since the last startTimer. The periodic alert fires when this is a multiple of
     * alertSec. Speed changes restart the timer, so they also restart that cycle.
     */
    public long timerTicks = 0L;
    /**
     * Position saved by endPlayLogOnPause and used once by startPlayLogOnPlay, so a resume opens
     * its log at the paused second and not at the server resume point.
     */
    public int lastPlayLogSec = 0;
    /**
     * Length of the repeat section in seconds. progressRunnable keeps closing the log at the
     * section end only while this is above 1.
     */
    public int repeatLength = 0;

    public String studyGuid = "";

    public Network.STATUS networkStatus = Network.STATUS.WIFI;

    public Timer progressTimer;
    public TimerTask progressTask;
    public AudioManager audioManager;
    public boolean seeking = false; // SeekBar 조작 중인지 여부

    public PlayerPreference playerPreference;
    public LoginPreference loginPreference;
    public boolean progressRestricted = false;

    /**
     * Alert timing comes from the model in onCreate. With alertShowType 0 this is a period in
     * timer ticks; with any other type it is the playback second at which the alert shows once.
     */
    public long alertSec = 0L;
    public Boolean alertRepeatYn = Boolean.TRUE;
    public String alertMessage = null;
    public int alertShowType = 0;

    /**
     * Zero means no pending quiz. It is cleared when the quiz opens, or when the server confirms
     * the quiz as missed in requestQuizMissing.
     */
    public int quizDisplaySec;
    public boolean quizPaused;

    /**
     * Second at which the pledge page opens while promiseSubmitYn is "N". It stays 0 without the
     * open_sec extra, and the page then opens on the first playing tick.
     */
    public int openSec;
    public String promiseSubmitYn;

    public PlayerModelBase playerModel;
    public String userId = "";
    public String playerType = "";
    public String drmType = "";

    /**
     * Section bounds in seconds. OnClickRepeat sets them, progressRunnable loops between them
     * while repeating is true, and onStop closes logs at repeatEndSec during a repeat.
     */
    public long repeatStartSec = 0L;
    public long repeatEndSec = 0L;
    public boolean repeating = false;

    /**
     * These are defaults only. initControls replaces both with the model's limits and clamps
     * playSpeed into that range.
     */
    public float maxSpeed = 2.0f;
    public float minSpeed = 0.8f;

    /**
     * Resume second. startVideo loads it from the model, OnStopTrackingTouch overwrites it with
     * the seek target, and IsProgressRestriction allows seeking up to it when it is larger than
     * the model's max view second.
     */
    public long serverLastViewSec = 0L;
    public long lastMinute = 0L;
    /**
     * Holds the first load error handled by onLoadError, so the quit dialog appears only once.
     */
    public Exception loadException = null;

    public String courseCd = "";
    public String chapterNo = "";
    public String frameNo = "";
    public String contentsSeq = "";
    public String progressNo = "";
    public String indexNo = "";

    /**
     * Set when playback starts from the resume dialog. After that, onVideoSizeChanged refits the
     * view on later size reports.
     */
    public boolean videoSizePending = false;
    /**
     * Read by checkToPlay. While true, automatic starts are skipped. Only the static accessors set
     * it.
     */
    public boolean blockPlay = false;
    /**
     * True from a successful OnClickPlay until Pause. onStop and onSaveInstanceState close the
     * open log only when it is set, and changePlaySpeed splits the log only when it is set.
     */
    public boolean playing = false;
    /**
     * Set only by a pause the user asked for while playing. It stops checkToPlay from starting
     * playback again by itself, and OnClickPlay and changeVideo clear it.
     */
    public boolean pausedByUser = false;

    /**
     * First valid video size reported by the player. resetPlaybackState zeroes it before each new
     * player, and OnClickScreenFit uses it to size the view.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public boolean videoSizeKnown = false;

    /**
     * Tracks whether webServer is running. stopLocalServer does nothing while it is false.
     */
    public boolean serverStarted = false;
    public float playSpeed = 1.0f;
    /**
     * Millisecond position from the last getCurrentTime call, before truncation to seconds. It is
     * exposed through getLastRawPosition.
     */
    public long lastRawPosition = 0L;
    public Timer overlapTimer = null;
    public TimerTask overlapTask = null;
    /**
     * When true and a resume second exists, OK in the ensure-movie dialog leads to the resume
     * prompt. It is cleared when the HTML frame page asks for another frame.
     */
    public boolean positionPopupEnabled = false;
    /**
     * Set by onCompletion when the user must start the next video. While it is set,
     * stopCurrentVideo and changeVideo only clear playing instead of pausing through the control
     * bar, and it is passed to the model's setNextVideo.
     */
    public boolean waitingNextVideo = false;

    public PlayerSettingData playerSetting;

    public String moviePath;
    public HdrmWebServer webServer;

    public AlertDialog dialog;
    /**
     * Last second the user may seek to. IsProgressRestriction recomputes it, and
     * OnStopTrackingTouch pulls drags back to it.
     */
    public int localMaxViewSec;

    public Network network;

    /**
     * Mark whose slide the PPT viewer shows. It is set from the model's current mark when the
     * viewer opens and moved by the left and right buttons.
     */
    public MarkDataModel currentMark;

    public HNFaceDetect faceDetect;

    // 시스템 볼륨이 바뀌면 컨트롤바의 볼륨 표시를 갱신
    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scales the stream volume to 0-100 for the bar. With a maximum of 15 and a volume of
            // 6, 6*100/15 gives 40.
            int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = (int) Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0 / streamMaxVolume);
            controlBar.SetVolume(volume);
        }
    };

    @Override
    public void OnChangeVolume(ControlBar bar, int position) {
        // Maps a 0-100 bar position to stream units. Position 40 with maxVolume 15 gives
        // round(6.0) = 6. Flags 0 means the system volume panel is not shown.
        int originalVolume = (int)Math.round(position * 1.0 * maxVolume / 100);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    @Override
    public boolean OnClickSound(ControlBar bar) {
        return true;
    }

    /**
     * Jumps back 10 seconds, clamped at 0, but only while the player is set to play. The log is
     * closed at the old second and reopened at the target, so each log covers one continuous
     * stretch. A pending quiz is reported as missed first.
     */
    @Override
    public boolean OnClickBack(ControlBar bar) {
        try {
            requestQuizMissing();
            if (player != null && player.getPlayWhenReady()) {
                long curTime = getCurrentTime();
                long moveTo = curTime - 10;

                endPlayLog((int)curTime);
                setCurrentTime((moveTo > 0) ? moveTo : 0);
                startPlayLog((int)((moveTo > 0) ? moveTo : 0));
            }
        } catch (Exception e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        }
        return true;
    }

    /**
     * Skips 10 seconds ahead while playing. The duration is read first. A target at or past the
     * end becomes duration - 1, so at second 95 of 100 the target 105 becomes 99. A target past
     * the allowed progress is refused with a toast.
     */
    @Override
    public boolean OnClickForward(ControlBar bar) {

        long duration = getDurationTime();
        long position = getCurrentTime();
        long moveTo = position + 10;
        requestQuizMissing();
        if (player != null && player.getPlayWhenReady()){
            int playPosition = (int) position;

            if (IsProgressRestriction(((int) moveTo))) {
                return true;
            }

            try {
                endPlayLog(playPosition);
                duration = moveTo >= duration ? duration - 1 : moveTo;
                setCurrentTime(duration);
                startPlayLog((int)duration);
            } catch (Exception e) {
                FensazaLog.get(getBaseContext()).printStackTrace(e);
            }
        }
        return true;
    }

    @Override
    public boolean OnClickPptFull(ControlBar bar, boolean isFull) {

        // PPT and index both open only when the model reports slides.
        if (playerModel.HasPpt()) {
            showPptViewer(true);
        }

        return  true;
    }

    @Override
    public boolean OnClickIndexFull(ControlBar bar, boolean isFull) {

        if (playerModel.HasPpt()) {
            showIndexViewer(true);
        }

        return true;
    }

    @Override
    public void OnClickComplete(ControlBar bar) {
        closePlayer(false);
    }

    @Override
    public void OnClickFloatingMovie(ControlBar bar) {
        if (canUseFloatingPlayer()) {
            startFloatingPlayer();
        }
    }

    @Override
    public void OnClickNextDirection(ControlBar bar) {
        // The model moves to the next frame and reports its type. A movie frame rebuilds the
        // player through changeVideo, an HTML frame stops playback and opens the frame page, and
        // any other result leaves playback as it is.
        if (playerModel.isMultiVideo()) {
            FrameContentType type = playerModel.setNextVideo(true, waitingNextVideo, studyGuid);
            if (type == FrameContentType.MOVIE) {
                changeVideo();
            } else if (type == FrameContentType.ETC) {
                stopCurrentVideo();
                showFrameHtml();
            }
        }
    }

    @Override
    public void OnClickPrevDirection(ControlBar bar) {
        // Same as the next button, but toward the previous frame. The flag passed to setPrevVideo
        // is always true.
        if (playerModel.isMultiVideo()) {
            FrameContentType type = playerModel.setPrevVideo(true);
            if (type == FrameContentType.MOVIE) {
                changeVideo();
            } else if (type == FrameContentType.ETC) {

                stopCurrentVideo();
                showFrameHtml();
            }
        }
    }

    // "1": 구간 시작, "2": 구간 끝(반복 시작), "0": 반복 해제
    @Override
    public void OnClickRepeat(String state) {
        if ("1".equals(state)) {
            repeatStartSec = getCurrentTime();
        } else if ("2".equals(state)) {
            // Setting the end closes the log at the end second, opens one at the start and seeks
            // back. With start 30 and end 50, repeatLength is 20 and playback returns to second
            // 30.
            repeatEndSec = getCurrentTime();
            repeating = true;
            endPlayLog((int) repeatEndSec);
            startPlayLog((int) repeatStartSec);
            repeatLength = (int) (repeatEndSec - repeatStartSec);
            setCurrentTime(repeatStartSec);
        } else if ("0".equals(state)) {
            // Clearing closes the log at the old end second before the bounds are zeroed, then
            // logging starts again at the current second.
            endPlayLog((int) repeatEndSec);
            repeatStartSec = 0;
            repeatEndSec = 0;
            repeating = false;
            repeatLength = 0;
            startPlayLog((int) getCurrentTime());
        }
    }

    @Override
    public void OnClickScreenFit(boolean isFitToWidth) {
        // Fitting applies only to landscape videos. For a portrait video, or before a size is
        // known (0x0), nothing changes.
        if (videoWidth > videoHeight) {
            fitPlayerView(videoWidth, videoHeight, isFitToWidth);
        }
    }

    @Override
    public boolean OnClickSpeedDown(ControlBar bar) {
        // Steps down by 0.1 and stops at minSpeed, so 1.0 becomes 0.9 and 0.8 stays 0.8.
        // Restarting the timer also restarts the alert tick count.
        playSpeed = (float) (playSpeed - 0.1);
        if (playSpeed < minSpeed) {
            playSpeed = minSpeed;
        }
        changePlaySpeed(playSpeed);
        startTimer();
        return true;
    }

    @Override
    public boolean OnClickSpeedUp(ControlBar bar) {
        // Steps up by 0.1 and stops at maxSpeed, so at a 2.0 maximum a rate of 2.0 stays 2.0.
        playSpeed = (float) (playSpeed + 0.1);
        if (playSpeed > maxSpeed) {
            playSpeed = maxSpeed;
        }
        changePlaySpeed(playSpeed);
        startTimer();
        return true;
    }

    @Override
    public boolean OnIndexClose() {
        showIndexViewer(false);

        return false;
    }

    @Override
    public boolean OnPptClose() {

        showPptViewer(false);

        return false;
    }

    @Override
    public void OnStartTrackingTouch(ControlBar bar, int position) {
        logDebug("OnStartTrackingTouch : " + position);

        // Marks the bar as being dragged, so the timer stops moving the thumb under the user's
        // finger. The auto-hide is cancelled for the length of the drag.
        seeking = true;

        requestQuizMissing();

        bar.CancelHideSmoothly();
    }

    @Override
    public void OnStopTrackingTouch(ControlBar bar, int position) {

        // A drop is applied only while the player is set to play. A target past the allowed range
        // is pulled back to localMaxViewSec. If the player is already at or past that second, the
        // drop is discarded. With a limit of 120, dragging to 300 from second 60 seeks to 120.
        if (player != null && player.getPlayWhenReady()) {

            logDebug("OnStartTrackingTouch : " + position);

            int moveTo = position;
            if (this.IsProgressRestriction(moveTo)) {
                long curPosition = getCurrentTime();
                moveTo = localMaxViewSec;
                if (curPosition >= moveTo) {
                    bar.HideSmoothly();
                    seeking = false;
                    return;
                }
            }

            logDebug("OnStartTrackingTouch : " + moveTo);

            try {
                int duration = (int)getDurationTime();
                if (duration >= moveTo) { // 이동 위치까지의 플레이 로그 종료와 시작 로그를 저장한다.
                    restartPlayLog(moveTo);
                }
                // Storing the target as the resume second also widens the range
                // IsProgressRestriction allows next time, because the larger of this value and the
                // model's max view second is the limit.
                setCurrentTime(serverLastViewSec = moveTo);
                controlBar.SetProgress(moveTo);
            } catch (Exception e) {
                FensazaLog.get(getBaseContext()).printStackTrace(e);
            }

            bar.HideSmoothly();
        }

        // Cleared on every path, including when the player is not playing, so the timer resumes
        // updating the bar.
        seeking = false;
    }

    @Override
    public boolean OnPptPlay() {

        // markValue is in milliseconds. seekToMark divides it by 1000 before seeking.
        if (currentMark != null) {
            seekToMark(currentMark.markValue);
            showPptViewer(false);
        }

        return false;
    }

    @Override
    public boolean OnPptLeftMove() {

        // Walks back from the current mark to the nearest earlier mark that has a real slide URL
        // (not null and not "notPt") different from the one shown. When there is no such mark, or
        // the current mark is not in the list (index -1), the slide stays as it is.
        ArrayList<MarkDataModel> markList = playerModel.m_arMarkList;

        if (markList != null) {
            if (currentMark != null && markList.size() > 0) {
                MarkDataModel cm = currentMark;
                int index = playerModel.m_arMarkList.indexOf(cm);

                for (int i = index; i >= 0; i--) {
                    MarkDataModel cmt = playerModel.m_arMarkList.get(i);
                    if (cmt.pptUrl != null && !cmt.pptUrl.equals("notPt") && cm.markNo != cmt.markNo && !cm.pptUrl.equals(cmt.pptUrl)) {
                        currentMark = cmt;
                        pptViewer.SetLoadWebView(cmt.pptUrl);
                        break;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean OnPptRightMove() {

        ArrayList<MarkDataModel> markList = playerModel.m_arMarkList;

        if (markList != null) {

            if (currentMark != null && markList.size() > 0) {

                MarkDataModel cm = currentMark;
                int index = playerModel.m_arMarkList.indexOf(cm);

                // Same search as the left move, but forward through the list toward its end.
                for (int i = index, count = playerModel.m_arMarkList.size(); i < count; i++) {

                    MarkDataModel cmt = playerModel.m_arMarkList.get(i);

                    if (cmt.pptUrl != null && !cmt.pptUrl.equals("notPt") && cm.markNo != cmt.markNo && !cm.pptUrl.equals(cmt.pptUrl)) {
                        currentMark = cmt;
                        pptViewer.SetLoadWebView(cmt.pptUrl);
                        break;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean OnIndexChnaged(int markValue) {
        // The index entry's value is a millisecond mark, handled like a PPT mark.
        seekToMark(markValue);
        showIndexViewer(false);

        return false;
    }

    /**
     * Returns true and shows a toast when moveTo lies beyond what may be watched. It applies only
     * while progressRestricted is set and the model still restricts. The limit is the larger of
     * serverLastViewSec and the model's max view second: 200 and 150 give 200, so moving to 201 is
     * refused. The intent extra only picks which message appears.
     */
    public boolean IsProgressRestriction(int moveTo) {
        if (progressRestricted) { // 진도 제한 제품이면
            if (playerModel.CheckProgressRestriction()) {
                int max_view_sec = playerModel.getMaxViewSec();

                if ((int) serverLastViewSec >= max_view_sec) {
                    localMaxViewSec = (int) serverLastViewSec;
                } else {
                    localMaxViewSec = max_view_sec;
                }

                logInfo("IsProgressRestriction  serverLastViewSec :" + serverLastViewSec + " localMaxViewSec : " + max_view_sec + " max_view_sec: "+max_view_sec+" movePosition: "+moveTo);

                if (moveTo > localMaxViewSec) {
                    if (getIntent().hasExtra("progress_not_move_message")) {
                        toast.setText(R.string.message_cannot_move_progress_bar);
                        toast.show();
                    } else {
                        toast.setText(R.string.message_can_move_after_study_end);
                        toast.show();
                    }

                    return true;
                }
            }
        }
        return false;
    }

    // 로컬 재생일 때, 누적 시청 시간이 전체 길이 이상이고 끝 5초 안으로 이동하는 경우만 false
    public boolean OfflineModeRestriction(int moveTo) {
        // Types other than the two local ones are always restricted.
        if (!TextUtils.equals("local", playerType) && !TextUtils.equals("localSangSang", playerType)) {
            return true;
        }

        int totalViewSec = playerModel.getTotalViewSec() + playerModel.getMobileTotalViewSec();
        int duration = (int) getDurationTime();
        // The zone near the end starts 5 seconds before the end, or at the end itself for clips
        // shorter than 5 seconds. Duration 100 gives 95, and duration 3 gives 3.
        int limit = duration >= 5 ? duration - 5 : duration;

        return !(totalViewSec >= duration && moveTo >= limit);
    }

    /**
     * A completed playback returns RESULT_OK with completed=true straight away. Otherwise a WG
     * model may first ask the server about refund progress, and the activity then finishes from
     * that callback. Every other case finishes now, with the 95% check.
     */
    public final void closePlayer(boolean completed) {
        if (completed) {
            Intent intent = new Intent();
            intent.putExtra("completed", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (!requestRefundProgressData()) {
            finishWithResult();
        }
    }

    /**
     * Sets RESULT_OK only when the position has reached 95% of the duration. Duration 600 gives
     * 570, so second 575 qualifies. Without a player both values are 0, and 0 <= 0 still sets the
     * result. The extra records the three numbers.
     */
    public final void finishWithResult() {
        //region finish With Result
        int duration = (int) getDurationTime();
        int currentTime = (int) getCurrentTime();

        int per95Value = duration > 0 ? (int) (duration * 0.95) : 0;

        if (per95Value <= currentTime) {
            Intent i = new Intent();
            i.putExtra("95per",per95Value+"/"+duration+"<="+currentTime);
            HdrmPlayerActivity.this.setResult(RESULT_OK, i);
        }

        finish();
        //endregion
    }

    /**
     * Creates the player surface and a 1x1-pixel face detector inside rootLayout. On Android O and
     * later the detector is added first, so the player view is drawn over it. rootLayout and
     * playerPreference must already be set, as onCreate arranges.
     */
    public final void setupPlayerView() {
        playerView = new PlayerView(getApplicationContext());
        playerView.setKeepScreenOn(true);
        playerView.setUseController(false);
        playerView.requestFocus();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        faceDetect = new HNFaceDetect(getApplicationContext(), null);
        faceDetect.setKeepScreenOn(true);
        faceDetect.setLayoutParams(layoutParams);
        faceDetect.setActivity(this);
        faceDetect.setEventListener(this);

        if (!playerPreference.isUseStudyAnalytics()) {
            faceDetect.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams afp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(1, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootLayout.addView(faceDetect, fp);
            rootLayout.addView(playerView, afp);
        } else {
            rootLayout.addView(playerView, afp);
            rootLayout.addView(faceDetect, fp);
        }
        faceDetect.setVisibility(View.INVISIBLE);
    }

    public final void initializePlayer() {
        // Clears the stored video size, so the new player's first size report is taken as the
        // known size.
        resetPlaybackState();

        //region InitializePlayer ExoPlayer
        try {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Each call builds a new player. Callers release the previous one first through
            // releasePlayer.
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.addListener(playerEventListener);

            eventLogger = new EventLogger(trackSelector);
            player.addMetadataOutput(eventLogger);
            player.addVideoListener(videoListener);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            playerView.setPlayer(player);

            logInfo("initializePlayer() " + moviePath);
            Uri uri = Uri.parse(moviePath);

            // The extension comes from the URI path, or from the whole string when there is no
            // path. For a path ending in lecture.m3u8 it is "m3u8", which selects HLS. Without a
            // dot, lastIndexOf gives -1 and the whole path becomes the extension.
            String uriPath = TextUtils.isEmpty(uri.getPath()) ? moviePath : uri.getPath();
            int lastIndex = uriPath.lastIndexOf('.');
            String extension = uriPath.substring(lastIndex + 1).toLowerCase();

            Uri[] uris = new Uri[] {uri};
            String[] extensions = new String [] {extension};

            // Returns true when a storage read permission request was started for a local URI. The
            // method then stops before the source is prepared.
            if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
                // The player will be reinitialized if the permission is granted.
                FensazaLog.get(this).i(TAG, "The player will be reinitialized if the permission is granted.");
                LogSendManager.sendSimpleLog(this, "_WARN_", "Player_실패Permission", "B2B_EXCEPTION_WarnDefaultException");
                return;
            }

            // The array handling covers a single URI, and only the first source is prepared.
            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < mediaSources.length; i++) {
                mediaSources[i] = createMediaSource(uris[i], extensions[i]);
            }

            MediaSource mediaSource = mediaSources[0];

            player.prepare(mediaSource);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // releasePlayer sets the restore flag and the position. A non-seekable window restores
            // to the window's default position.
            if (shouldRestorePosition) {
                logInfo("shouldRestorePosition " + playerPosition);
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                    logInfo("mMediaPlayer.seekToDefaultPosition(playerWindow) " + playerWindow);
                } else {
                    // Saved positions are whole seconds, so 42 seeks to 42000 ms and any fraction
                    // of a second is lost.
                    long startMs = playerPosition * 1000;
                    player.seekTo(playerWindow, startMs);
                    logInfo("mMediaPlayer.seekTo(playerWindow, playerPosition)" + playerWindow + " / " + startMs);
                }
            } else {
                logInfo("shouldRestorePosition is FALSE");
            }
        } catch(Exception e) {
            // Any failure while building or preparing is logged and reported, and the method
            // returns before analytics and speed are applied.
            FensazaLog.get(this).e(TAG, "error: " + e.getMessage());
            LogSendManager.sendLog(getApplicationContext(), "_WARN_", "Player_init실패", "B2B_EXCEPTION_WarnDefaultException", e, moviePath);
            return;
        }
        //endregion

        //region Log Analytics
        Map<String, String> logInfo = new HashMap<>();
        // This analytics payload is sent only after a successful prepare, so a failed start sends
        // only the warning above.
        logInfo.put("playType", playerModel.getClass().getSimpleName());
        logInfo.put("moviePath", moviePath);
        logInfo.put("position", String.valueOf(playerPosition));
        logInfo.put("shouldRestorePosition", String.valueOf(shouldRestorePosition));
        logInfo.put("playRate", String.valueOf(playSpeed));
        logInfo.put("studyGuid", studyGuid);
        logInfo.put("isImagineProgress", String.valueOf(CompanyCustomAction.isRealTimeProgressImagine()));
        logInfo.put("playInfo", getIntent().getExtras().toString());
        logInfo.put("drmType", drmType);
        LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "Player_init", "B2B_PLAY_PlaySuccess", logInfo);
        logDebug("initPlayer info : " + logInfo);

        //endregion

        player.setPlaybackParameters(new PlaybackParameters(playSpeed, 1.0f));
        // Speed is applied last, after initControls has clamped playSpeed, with pitch left at 1.0.
        logDebug("initPlayer speed : " + playSpeed);
    }

    // 플로팅 플레이어를 사용할 수 있는지 여부를 리턴합니다.
    public final boolean canUseFloatingPlayer() {
        // 설정이 켜져 있고, OS/WS/WSS 모델인 경우만 가능
        return new PlayerPreference(HdrmPlayerActivity.this).isUseFloatingPlayer() && (playerModel instanceof PlayerOSModel || playerModel instanceof PlayerWSModel|| playerModel instanceof PlayerWSSModel);
    }


    /**
     * On API 23+ without permission to draw over other apps, it opens the system permission screen
     * and returns, so the user has to tap again after granting it. Otherwise it hands the current
     * second, speed, user, size and JSON data to FloatingViewService and finishes this activity.
     */
    public final void startFloatingPlayer() {
        // 마시멜로 이상일 경우
        if (Build.VERSION.SDK_INT >= 23) {
            // 다른앱위에 그리기가 허용되어있는지 체크하여 그렇지 않을경우 설정하는 화면으로 이동
            if (!Settings.canDrawOverlays(this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return ;
            }
        }

        // 플로팅뷰 크기 설정
        int[] size = Utilities.getFloatingViewSize(this, playerPreference.getFloatingPlayerWidthRate());

        String playerPath;

        // startFloatingPlayer rewrites local files to the local server's address, and that server
        // is stopped with this activity, so the service gets the model's URL instead.
        if (moviePath.contains("localhost")) {
            // 로컬 서버 주소 대신 원본 주소를 사용
            playerPath = playerModel.GetPlayerUrl();
        } else {
            playerPath = moviePath;
        }

        FloatingUtility.registerReceiver(this);


        new PlayerPreference(this).setLastPlayer("floating_player");
        // 서비스 시작하기
        Intent intent = new Intent(this, FloatingViewService.class);
        intent.putExtra("playerPath", playerPath);
        intent.putExtra("lastViewSec", (int)getCurrentTime());
        intent.putExtra("userId", userId);
        intent.putExtra("speedRate", playSpeed);
        intent.putExtra("paramWidth", size[0]);
        intent.putExtra("paramHeight", size[1]);
        intent.putExtra("jsonData", getIntent().getStringExtra("jsonString"));
        intent.putExtra("drmType", drmType);
        startService(intent);

        // 죽이기
        finish();
    }

    /**
     * Called every third tick. It acts only when the connection type has changed and the player
     * type is not local. The new type is stored, so a prompt shows once per change. Not-allowed
     * and roaming settings pause playback with OK to resume or Cancel to finish. Confirm offers
     * only OK. Free mobile data does nothing.
     */
    public final void checkNetworkStatus() {

        if (network == null) {
            network = new Network(this);
        }

        Network.STATUS currentNetworkStatus = network.getNetworkType();

        int networkAllow = PlayerMessageUtility.getNetworkSettings(this);
        String message = PlayerMessageUtility.getNetworkChangeMessage(HdrmPlayerActivity.this, networkAllow);

        if (currentNetworkStatus != networkStatus) {

            // For local types the stored status is left unchanged, so a change keeps being
            // detected but never acted on.
            if (!"local".equals(playerType) && !"localSangSang".equals(playerType)) {

                networkStatus = currentNetworkStatus;

                if (networkAllow == PlayerMessageUtility.MOBILE_DATA_FREE) {
                    // do nothing
                } else {
                    if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(getBaseContext())) {
                                switch (networkAllow) {
                                    case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
                                    case PlayerMessageUtility.MOBILE_ROAMING:
                                        controlBar.Pause();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                                        builder.setTitle(R.string.message_notice)
                                                .setMessage(message)
                                                .setPositiveButton(R.string.button_ok,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                PlayerMessageUtility.setOnMovieStatus(HdrmPlayerActivity.this);
                                                                controlBar.Play();
                                                            }
                                                        })
                                                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();
                                                    }
                                                }).show();
                                        break;

                                    case PlayerMessageUtility.MOBILE_CONFIRM:
                                        controlBar.Pause();
                                        builder = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                                        builder.setTitle(R.string.message_notice)
                                                .setMessage(message)
                                                .setPositiveButton(R.string.button_ok,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                PlayerMessageUtility.setOnMovieStatus(HdrmPlayerActivity.this);
                                                                controlBar.Play();
                                                            }
                                                        }).show();
                                        break;
                                }
                    }
                }
            }
        }
    }

    //region Player Listener
    public ExtractorMediaSource.EventListener sourceEventListener = new ExtractorMediaSource.EventListener() {
        @Override
        public void onLoadError(IOException error) {
            // Handles only unexpected loader errors on OH or WH models. Once the duration is known
            // (95% mark above 0), the first such error is logged with position data and a dialog
            // that cannot be cancelled closes the player through closePlayer(false). Later errors
            // are ignored because loadException is already set.
            if (error instanceof Loader.UnexpectedLoaderException && (playerModel instanceof PlayerOHModel || playerModel instanceof PlayerWHModel)) {
                int duration = (int) getDurationTime();
                int currentTime = (int) getCurrentTime();
                int per95Value = duration > 0 ? (int) (duration * 0.95) : 0;
                if (per95Value > 0 && loadException == null) {
                    loadException = error;

                    Map<String, String> logInfo = new HashMap<>();
                    logInfo.put("path", moviePath);
                    logInfo.put("lastViewTime", String.valueOf(currentTime));
                    logInfo.put("95perTime", String.valueOf(per95Value));
                    logInfo.put("totalTime", String.valueOf(duration));
                    LogSendManager.sendLog(getApplicationContext(), "_WARN_", "플레이어_LoadError", "B2B_EXCEPTION_WarnPlayerInternalError", error, logInfo);

                    String message = getString(R.string.message_quit_for_player_error);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                    builder
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    closePlayer(false);
                                }
                            })
                        .show();
                }
            }
        }
    };

    /**
     * Player state changes are handled by a separate class that reaches back into this activity
     * through the static accessors below.
     */
    public Player.EventListener playerEventListener = new PlayerEventListener(this);

    public VideoListener videoListener = new VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            FensazaLog.get(getApplicationContext()).i(TAG, "onVideoSizeChanged("+width+", "+height+", "+unappliedRotationDegrees+", "+pixelWidthHeightRatio);

            // onVideoSizeChanged stores the first size and refits only on later reports.
            HdrmPlayerActivity.this.onVideoSizeChanged(width, height);
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    };

    public final MediaSource createMediaSource(Uri uri, String overrideExtension) {
        // The type is inferred from "." plus the extension, or from the last path segment when no
        // extension is given. DASH and SmoothStreaming load manifests through an unmetered factory
        // and chunks through the metered dataSourceFactory. HLS and progressive sources use the
        // metered one. Only progressive sources report load errors to sourceEventListener, and an
        // unknown type throws.
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, createMediaDataSource(false), new DefaultDashChunkSource.Factory(dataSourceFactory),
                    uiHandler, eventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, createMediaDataSource(false), new DefaultSsChunkSource.Factory(dataSourceFactory),
                    uiHandler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, dataSourceFactory, uiHandler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(),
                    uiHandler, sourceEventListener);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    public final DataSource.Factory createMediaDataSource(boolean useBandwidthMeter) {
        // true attaches the shared meter, so transfers update its estimate. false gives a factory
        // without a meter, used for manifests.
        return createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
            createHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Every HTTP request from these factories carries a user agent built from the app name and
        // "LecturePlayer".
        return new DefaultHttpDataSourceFactory(
            com.google.android.exoplayer2.util.Util.getUserAgent(this, "LecturePlayer"), bandwidthMeter);
    }
    //endregion

    // 재생 중 1초마다 실행되어 진도, 반복 구간, 퀴즈/서약/알림 팝업, 자막을 처리한다.
    public Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted to the UI thread by the timer task. It does nothing while the player is not
            // set to play, so the counters advance only during playback.
            if (player != null && player.getPlayWhenReady()) {
                elapsedSec++;
                timerTicks++;

                // From the sixth second on, the network is checked every third tick: 6, 9, 12 and
                // so on.
                if (elapsedSec > 5 && (elapsedSec % 3) == 0) {
                    checkNetworkStatus();
                }

                int currentTime = (int) getCurrentTime();

                if (repeating) {
                    // Both bounds must be positive, so a section that starts at second 0 never
                    // loops back.
                    if (repeatStartSec > 0 && repeatEndSec > 0
                        && repeatEndSec <= currentTime) {
                        setCurrentTime(repeatStartSec);
                    }
                }
                // During a repeat longer than 1 second, each tick closes the log at the section
                // end. Outside a repeat, each tick closes it at the current second.
                if (repeating) {
                    if (repeatLength > 1) {
                        endPlayLog((int)repeatEndSec);
                    }
                } else {
                    endPlayLog(currentTime);
                }

                if (!seeking) {
                    controlBar.SetProgress(currentTime);
                }

                long nowMillis = System.currentTimeMillis();
                // The clock label is rewritten once per wall-clock minute, in a Korean-locale
                // 12-hour format with a meridiem marker and minutes.
                long nowMin = TimeUnit.MILLISECONDS.toMinutes(nowMillis);
                if (nowMin != lastMinute && controlBar.txtIndexNm != null) {
                    lastMinute = nowMin;
                    String nowTime = new SimpleDateFormat("a h:mm", Locale.KOREA).format(new Date());
                    controlBar.txtIndexNm.setText(playerModel.title);
                    controlBar.txtTime.setText(nowTime);
                }

                // The quiz opens inside the two-second window from quizDisplaySec, so a tick that
                // lands a second late still triggers it, while a seek past the window does not.
                // Zeroing first makes it fire once. Request code 8193 resumes playback in
                // onActivityResult, and the return skips the rest of this tick.
                if (quizDisplaySec > 0 && currentTime >= quizDisplaySec && currentTime < (quizDisplaySec + 2)) {
                    quizDisplaySec = 0;
                    controlBar.Pause();
                    Intent intent = new Intent(HdrmPlayerActivity.this, HtmlOnPlayerActivity.class);
                    intent.putExtra("intent_key_type", "type_pause_movie");
                    intent.putExtra("intent_key_url", playerModel.getQuizUrl());
                    startActivityForResult(intent, 8193);

                    quizPaused = true;
                    return;
                }

                // The pledge page opens once when it has not been submitted ("N") and the position
                // reaches openSec. It is marked "Y" locally so it does not open again, and request
                // code 8195 resumes playback.
                if ("N".equals(promiseSubmitYn) && currentTime >= openSec) {
                    controlBar.Pause();
                    Intent intent = new Intent(HdrmPlayerActivity.this, HtmlOnPlayerActivity.class);
                    intent.putExtra("intent_key_type", "type_promise_submit");
                    intent.putExtra("intent_key_url", playerModel.getPromiseUrl());
                    startActivityForResult(intent, 8195);

                    promiseSubmitYn = "Y";
                    return;
                }

                // Type 0 fires every alertSec ticks since the timer last started, so alertSec 600
                // fires at ticks 600, 1200 and so on.
                if (alertShowType == 0) {
                    if (alertSec > 0 && (timerTicks % alertSec) == 0) {
                        if (alertMessage != null && !TextUtils.isEmpty(alertMessage)) {
                            // This reduces to alertRepeatYn || !isAlertAlreadyShown, so without
                            // repeat only the first alert for this model shows.
                            if ((!alertRepeatYn && !playerModel.isAlertAlreadyShown) || alertRepeatYn) {
                                controlBar.Pause();
                                showAlertMessage(alertMessage);
                                playerModel.isAlertAlreadyShown = true;
                            }
                        }
                    }
                } else {
                    // 지정된 시간 도달시 팝업을 보여주기
                    if (alertSec > 0
                        && alertSec <= getCurrentTime() && (alertSec + 1) >= getCurrentTime()) {

                        if (!playerModel.isAlertAlreadyShown
                            && !TextUtils.isEmpty(alertMessage)) {
                            controlBar.Pause();
                            showAlertMessage(alertMessage);
                            playerModel.isAlertAlreadyShown = true;
                        }
                    }
                }

                // Runs every playing tick. The 30-second timer in startTimer separately calls the
                // model's CheckOverlapStudy.
                checkOverlapStudy();

                // The subtitle for the current whole second is shown, and an empty result hides
                // the view.
                if (playerModel.hasSubtitle()) {
                    String subTitle = playerModel.getSubtitle(currentTime);
                    if (TextUtils.isEmpty(subTitle)) subtitleView.setVisibility(View.GONE);
                    else {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(subTitle);
                    }
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }
        }
    };

    // 중복 학습이면 재생을 멈추고 종료 안내를 보여준다.
    public final void checkOverlapStudy() {
        // Runs only against the real server and when the model turns the restriction on. The
        // dialog cannot be cancelled, and OK finishes the activity.
        if (DomainAddress.isRealServer() == false) return;

        boolean isRestriction = playerModel.CheckOverlapStudyRestriction();
        if (isRestriction == false) return;

        if (playerModel.IsOverlapStudy()) {
            logInfo("IsOverlapStudy is true");
            controlBar.Pause();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

            builder.setMessage(R.string.message_quit_for_overlay_play)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    public final void startPlayLogOnPlay() {
        // Uses the paused second from endPlayLogOnPause when there is one, otherwise the server
        // resume second, and clears the saved value so it is used once. Paused at 80, play resumes
        // at 80. On a fresh start with a server value of 300, it seeks to 300 and logs from there.
        int startSec = lastPlayLogSec;
        if (startSec <= 0) {
            startSec = (int) serverLastViewSec;
        }
        lastPlayLogSec = 0;

        logInfo("PlayLogStartTime : " + startSec);
        setCurrentTime(startSec);
        startPlayLog(startSec);
    }

    public final void registerVolumeReceiver() {
        // Listens for the system volume-change broadcast. The receiver is registered in onStart
        // and removed by unregisterVolumeReceiver in onStop.
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver,filter);
    }

    public final void stopCurrentVideo() {
        // Used before an HTML frame is shown. Without a pending next video, it rewinds to 0 and
        // pauses through the control bar. With one pending, it only clears playing. The player is
        // always released, which saves its window and position.
        subtitleView.setVisibility(View.GONE);

        if (!waitingNextVideo) {
            setCurrentTime(0);
            controlBar.Pause();
        } else {
            playing = false;
        }

        releasePlayer();
    }

    /**
     * synchronized runs one switch at a time on this activity's monitor. Rewinding to 0 before the
     * release makes the saved restore position 0, then startVideo resolves the new path and
     * initializePlayer builds the player.
     */
    public final synchronized void changeVideo() {

        endPlayLogAtCurrent();

        pausedByUser = false;
        setCurrentTime(0);

        subtitleView.setVisibility(View.GONE);

        if (!waitingNextVideo) {
            controlBar.Pause();
        } else {
            playing = false;
        }

        releasePlayer();

        startVideo();
        initializePlayer();
    }

    public final void initData() {


        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        progressTimer = new Timer();

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        network = new Network(this);
        networkStatus = network.getNetworkType();

        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        Bundle bundle = getIntent().getExtras();

        // "web" is the player type whenever the intent does not name one.
        playerType = "web";

        if(bundle != null)
        {
            if(bundle.containsKey("userId"))
                userId = BundleUtility.getValue(bundle, "userId", "");

            // user_id wins over userId when both are present, and an empty id becomes "guest". The
            // identifier fields default to "0".
            if(bundle.containsKey("user_id"))
                userId = BundleUtility.getValue(bundle, "user_id", "");

            if (userId.isEmpty())
                userId = "guest";

            if(bundle.containsKey("positionPopup"))
                positionPopupEnabled = BundleUtility.getValue(bundle, "positionPopup", false);

            if (bundle.containsKey("playerType"))
                playerType = BundleUtility.getValue(bundle, "playerType", "");

            this.courseCd = BundleUtility.getValue(bundle, "course_cd", "0");
            this.chapterNo = BundleUtility.getValue(bundle, "chapter_no", "0");
            this.frameNo = BundleUtility.getValue(bundle, "frame_no", "0");
            this.contentsSeq = BundleUtility.getValue(bundle, "contents_seq", "0");
            this.progressNo = BundleUtility.getValue(bundle, "progressNo", "0");
            this.indexNo = BundleUtility.getValue(bundle, "index_no", "0");
        }

        // The model is chosen by player type. It must exist before initControls and startVideo,
        // which both read it.
        playerModel = PlayerModelFactory.Instance().Get(this, playerType);

        drmType= BundleUtility.getValue(bundle, "drmType", "");
        // Restriction is read from the model once here. startVideoPlayback turns it off when a
        // previous viewing reached the end.
        progressRestricted = playerModel.CheckProgressRestriction();
    }

    public final void setViewerListeners() {

        pptViewer.SetEventListener(this);
        indexViewer.SetEventListener(this);
    }

    public final void initControls()
    {
        // Needs initData to have run first, because the mark list, title and speed limits all come
        // from the model.
        controlBar.InitControlBar(playerModel.HasPpt(), playerModel.title);
        indexViewer.SetIndexContetns(playerModel.m_arMarkList);

        // 설정 값이 있으면 OS/WS 모델의 달성률로 사용
        if (this.playerSetting != null) {
            if (playerModel instanceof PlayerOSModel) {
                PlayerOSModel osModel = (PlayerOSModel) playerModel;
                osModel.setPassPercent(playerSetting.imaginePassPercent);
            } else if (playerModel instanceof PlayerWSModel) {
                PlayerWSModel wsModel = (PlayerWSModel) playerModel;
                wsModel.setPassPercent(playerSetting.imaginePassPercent);
            }
        }

        // When course rate changes are disabled, only OS, WS and WSS models keep the speed
        // buttons.
        if(CompanyCustomAction.isCoursePlayRateDisable() && !(playerModel instanceof PlayerOSModel) && !(playerModel instanceof PlayerWSModel) && !(playerModel instanceof PlayerWSSModel)) {
            controlBar.HideSpeedLayout();
        } else if (playerModel.ShowSpeedControl() && playerPreference.isShowSpeedButton()) {
            if (CompanyCustomAction.isPlayerSpeedKeep() && !(playerModel instanceof PlayerOSModel) && !(playerModel instanceof PlayerWSModel)) {
                playSpeed = playerPreference.getPlayrate();
            }
        } else {
            controlBar.HideSpeedLayout();
        }

        // Speed is resolved in this order: the saved rate (when keep-speed is on for models other
        // than OS and WS), then a positive model default, then clamping to the model's limits. A
        // saved 1.5 with a model maximum of 1.2 ends at 1.2.
        float defaultRate = playerModel.getDefaultRate();
        if (defaultRate > 0) playSpeed = defaultRate;

        if (canUseFloatingPlayer()) {
            controlBar.setFloatingMovieButton(playerPreference.isUseFloatingPlayer());
        }

        controlBar.showDirectionButton(playerModel.showDirectionButton());

        maxSpeed = playerModel.getMaxSpeedRate();
        if (playSpeed > maxSpeed) playSpeed = maxSpeed;

        minSpeed = playerModel.getMinSpeedRate();
        if (playSpeed < minSpeed) playSpeed = minSpeed;

        logDebug("speed : " + playSpeed);

        // subtitleView is looked up here, so progressRunnable, stopCurrentVideo and changeVideo
        // depend on initControls having run.
        subtitleView = findViewById(R.id.textview_subtitle);
    }

    public final void findViews() {
        rootLayout = findViewById(R.id.detectRoot);
        controlBar = findViewById(R.id.playerControlbar);
        pptViewer = findViewById(R.id.pptViewer);
        indexViewer = findViewById(R.id.indexViewer);
        bufferingBar = findViewById(R.id.pgbBuffering);
        // The control bar stays hidden until onStart makes it visible.
        controlBar.setVisibility(View.GONE);
    }

    public final void showPptViewer(boolean show)
    {
        // Opening slides the viewer in from the left over 500 ms, loads the slide of the model's
        // current mark and hides the control bar. The model's current mark must be set, because
        // its pptUrl is read. Closing slides the viewer out to the left.
        if (show) {

            Animation animation = new TranslateAnimation(-pptViewer.getWidth(), 0f, 0f, 0f);
            animation.setDuration(500);

            pptViewer.setVisibility(View.VISIBLE);
            pptViewer.startAnimation(animation);

            currentMark = playerModel.m_CurMarkData;
            pptViewer.SetLoadWebView(currentMark.pptUrl);

            this.controlBar.Hide();
        } else {

            Animation animation = new TranslateAnimation(0f, -pptViewer.getWidth(), 0f, 0f);
            animation.setDuration(500);

            pptViewer.setVisibility(View.INVISIBLE);
            pptViewer.startAnimation(animation);
        }
    }

    public final void showIndexViewer(boolean show)
    {
        // Same slide animation as the PPT viewer, without loading any content, since the index
        // list was set in initControls.
        if (show) {

            Animation animation = new TranslateAnimation(-indexViewer.getWidth(), 0f, 0f, 0f);
            animation.setDuration(500);

            indexViewer.setVisibility(View.VISIBLE);
            indexViewer.startAnimation(animation);

            this.controlBar.Hide();
        } else  {

            Animation animation = new TranslateAnimation(0f ,-indexViewer.getWidth(), 0f, 0f);
            animation.setDuration(500);

            indexViewer.setVisibility(View.INVISIBLE);
            indexViewer.startAnimation(animation);
        }
    }

    public final void unregisterVolumeReceiver()
    {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, for
            // example on a second stop. It is only logged.
            unregisterReceiver(volumeReceiver);
        } catch (IllegalArgumentException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        }
    }

    public final void startPlayLog(int nStartTime)
    {
        // Opens a study log at nStartTime seconds with the session GUID, the current duration, the
        // company-prefixed path and the speed. Callers always close the old segment with
        // endPlayLog before opening a new one.
        String path = Utilities.urlPrefixChange(moviePath, loginPreference.getCompanySeq());
        playerModel.StartPlayLog(nStartTime, studyGuid, getDurationTime(), path, playSpeed);
    }

    public final void endPlayLog(int endTime) {
        playerModel.EndPlayLog(endTime);
    }

    /**
     * Returns whole seconds, truncated, so 12,999 ms gives 12. It returns 0 without a player or
     * for a position that is not positive, and records the raw milliseconds in lastRawPosition.
     */
    public long getCurrentTime() {
        long position = 0;

        if(player != null){
            long currentPosition = player.getCurrentPosition();
            lastRawPosition = currentPosition;

            logInfo("mMediaPlayer curPosition : " + currentPosition);

            if (currentPosition > 0) {
                position = currentPosition / 1000;
            }
        } else {
            logInfo("mMediaPlayer is null");
        }

        logInfo("getCurrentTime() : " + position);

        return position;
    }

    public void setCurrentTime(long time) {

        // Converts seconds to milliseconds. A target at or past the duration seeks to 0 instead:
        // with duration 100, 99 gives 99000 and 100 gives 0. Requires player to be set.
        if (time < getDurationTime())
            time *= 1000;
        else
            time = 0;

        logDebug("setCurrentTime: " + time);
        player.seekTo(playerWindow, time);
    }

    public long getDurationTime() {
        long duration = 0;

        if(player != null){
            logDebug("getDurationTime: " + player.getDuration());
            // Truncated to whole seconds, and 0 when there is no player.
            duration = player.getDuration() / 1000;
        }

        return duration;
    }

    // 진도 제한이면 max_view_sec 부터 시작하고 마지막 시청 위치(또는 max_view_sec 중 큰 값)로 종료 로그를 남긴다.
    public final void initPlayLog()
    {
        int nMaxViewSec = getIntent().getIntExtra("max_view_sec", 0);
        int nLastViewSec = playerModel.GetLastViewSec();
        int nStartTime = 0;
        int nEndTime = 0;

        // With max 120 and last 90, start and end are both 120. With max 60 and last 90, the log
        // runs from 60 to 90. Unrestricted models log a 0 to 0 pair.
        if (playerModel.CheckProgressRestriction()) {
            nStartTime = nMaxViewSec;
            if (nMaxViewSec >= nLastViewSec) {
                nEndTime = nMaxViewSec;
            } else {
                nEndTime = nLastViewSec;
            }
        }

        startPlayLog(nStartTime);
        endPlayLog(nEndTime);
    }

    public final void logPlayCompletion(Boolean isSuccess)
    {
        // On success the log spans 0 to the max view second. Otherwise it is a zero-length span at
        // that second.
        int nTime = playerModel.getMaxViewSec();

        startPlayLog(isSuccess ? 0 : nTime);
        endPlayLog(nTime);
    }

    public final void restartPlayLog(int nStartTime)
    {
        // The log is closed at the current second and reopened at the target, which is how seeks
        // are recorded.
        int nEndTime = (int)getCurrentTime();

        logDebug("PlayLogStartTimeRestart() curTime : " + nEndTime +", nStartTime : " + nStartTime);
        endPlayLog(nEndTime);
        startPlayLog(nStartTime);
    }

    public final void endPlayLogOnPause() {
        // The second is remembered in lastPlayLogSec, so the next OnClickPlay opens its log where
        // this one closed.
        double now = (int)getCurrentTime();
        logInfo("PlayLogEneTime : " + now);

        lastPlayLogSec = (int) now;
        endPlayLog(lastPlayLogSec);
    }

    public final void showBuffering(boolean isLoading) {

        if (isLoading) {
            bufferingBar.setVisibility(View.VISIBLE);
        } else {
            bufferingBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Resolves the path for the current frame. An empty path in a multi-video course either reads
     * the model URL again (movie frame), opens the HTML frame and returns false, or saves progress
     * and finishes as completed. A single video with no path finishes as completed. On success it
     * loads the resume second, writes the first log pair, prefixes the path, starts the local
     * server for device files and saves progress.
     */
    public final boolean startVideo() {
        showBuffering(true);

        moviePath = playerModel.GetPlayerUrl();
        logDebug("startVideo() path :: " + moviePath);

        if (TextUtils.isEmpty(moviePath)) {
            if (playerModel.isMultiVideo()) {
                FrameContentType curType = playerModel.getFrameContentType();
                if (curType == FrameContentType.MOVIE) {
                    moviePath = playerModel.GetPlayerUrl();
                    logDebug("startVideo() path :: : " + moviePath);
                } else if (curType == FrameContentType.ETC) {
                    showFrameHtml();
                    return false;
                } else {
                    showBuffering(false);
                    savePlayLogProgress();
                    closePlayer(true);
                    return false;
                }
            } else {
                showBuffering(false);
                savePlayLogProgress();
                closePlayer(true);
                return false;
            }
        }

        serverLastViewSec = playerModel.GetLastViewSec();
        initPlayLog();

        resolveMoviePath();

        startServer();

        updateTitleAndTime();

        savePlayLogProgress();
        return true;
    }

    public final void resolveMoviePath() {
        if (TextUtils.isEmpty(moviePath)) {
            Toast.makeText(getBaseContext(), R.string.message_not_movie_file, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The company number picks the URL prefix, and the same call is used when logs are written
        // in startPlayLog.
        final int filterHost = loginPreference.getCompanySeq();
        String filteredPath = Utilities.urlPrefixChange(moviePath, filterHost);
        moviePath = filteredPath;
    }

    public final void updateTitleAndTime() {
        controlBar.txtIndexNm.setText(playerModel.title);
        // Sets the title and clock straight away, before the first timer tick refreshes them.
        controlBar.txtTime.setText(Utilities.GetFormattedDateString(this, new Date(), "a hh:mm"));
    }

    public final void logInfo(String msg) {
        FensazaLog.get(this).i(TAG, msg);
    }

    public final void logDebug(String msg) {
        FensazaLog.get(this).d(TAG, msg);
    }

    /**
     * Posts the face data as JSON under p_topic and p_field, with the bearer token stored in the
     * AUTH preferences. Without a stored token it returns before sending. The request runs on the
     * calling thread with 10-second connect and read timeouts, and errors are only logged.
     */
    public final void sendFaceData(JsonObject data) throws Exception {

        URL url = new URL("https://xapi.dev.example/save/api");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        SharedPreferences token = getBaseContext().getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        DataOutputStream wr = null;
        String bearer = token.getString("token", null);
        if(bearer == null) {
            FensazaLog.get(this).e("DEBUG", "api Token is null");
            return;
        }

        try {
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Accept","application/json");
            con.setRequestProperty("Authorization", "bearer " + bearer);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            JsonObject json = new JsonObject();
            json.addProperty("p_topic","fensaza_xapi_face");
            json.add("p_field", data);

            wr = new DataOutputStream(con.getOutputStream());
            wr.write(json.toString().trim().getBytes("UTF-8"));
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            FensazaLog.get(this).d("DEBUG","request URL : " + url);
            FensazaLog.get(this).d("DEBUG","Post parameters : " + json.toString().trim());
            FensazaLog.get(this).d("DEBUG","Response Code : " + responseCode);

        } catch (MalformedURLException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);

        } catch (IOException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        } catch (Exception e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        } finally {
            if(con != null)
                con.disconnect();

            if(wr != null) {
                wr.flush();
                wr.close();
            }
        }
    }

    public final void startServer() {

        // Any previous server is stopped first, so serverStarted is always false below and a new
        // server starts for each local path.
        stopLocalServer();
        // 서버 기동여부 체크
        logDebug("startServer : " + serverStarted + " httpServer: "+webServer);

        if (!serverStarted) {
            if (moviePath == null) return;
            if (moviePath == "") return;

            logInfo("startServer");
            // 로컬 파일이면 NanoHttpd 구동
            try {
                File f = new File(moviePath);
                String rootPath = f.getParentFile().getAbsolutePath();

                // Any path without an http or https prefix counts as a local file. Its format is
                // checked to pick hdrmv2 or hdrm, its directory is served on port 8083 and
                // moviePath is rewritten to the server URL with the file name. Remote paths pass
                // through unchanged.
                boolean isLocalFile = !moviePath.startsWith("http://") && !moviePath.startsWith("https://");

                if (isLocalFile) {
                    if (HdrmV2Manager.isRightDrmFile(moviePath)) {
                        // V2
                        drmType = "hdrmv2";
                    } else {
                        drmType = "hdrm";
                    }

                    webServer = new HdrmWebServer("localhost", 8083, new File(rootPath).getAbsoluteFile(), false, drmType);
                    webServer.socketAnalyzing();
                    webServer.start();
                    serverStarted = true;

                    if ("hdrmv2".equals(drmType)) {
                        HdrmV2Manager.isEqualDeviceUUID(this, f, userId);
                    } else {
                        // Files in the older format are refused above Android 8.1. The exception
                        // carries the message shown in the toast below.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                            throw new ToToastException("플레이어에서 지원되지 않는 파일입니다.\n파일을 삭제 후 재 다운로드 받아 학습을 진행해주시기 바랍니다.");
                        }
                        HdrmManager.isEqualDeviceUUID(this, f, userId);
                    }
                    moviePath = "http://localhost:8083/" + f.getName();
                }

                logInfo("startServer. " + moviePath);
            } catch (Exception e) {

                LogSendManager.sendLog(this, "_WARN_", "Player_local파일재생실패", "B2B_EXCEPTION_WarnDefaultException", e, moviePath);

                // Any failure stops the server and finishes the activity. Only the message-bearing
                // case and the port-in-use case show a toast.
                if (e instanceof ToToastException) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (e instanceof BindException) {
                    // 포트가 사용 중인 경우
                    Toast.makeText(this, R.string.message_use_port_in_other_service, Toast.LENGTH_SHORT).show();
                }


                FensazaLog.get(getBaseContext()).printStackTrace(e);

                stopLocalServer();
                finish();
            }
        }
    }

    public final void stopLocalServer() {
        logDebug("stopServer : " + serverStarted + " httpServer: "+webServer);
        // Safe to call repeatedly. Nothing happens until a server has started.
        if (!serverStarted) return;
        logInfo("stopServer");
        if (webServer != null) {
            webServer.stop();
            webServer = null;
        }
        serverStarted = false;
    }


    public final void savePlayLogProgress() {
        logInfo("StartServicePlayLogProgress: ");
        playerModel.SavePlayLogProgress();
    }

    @Override
    public void OnProgressChanged(ControlBar bar, int progress) {
    }

    /**
     * Runs once the duration is known. Clips of 5 seconds or less always start at 0. WHA models
     * without auto-play-over move to the next video when the resume second is at or past the end.
     * Otherwise a resume within the last 5 seconds starts over and lifts the progress restriction:
     * with duration 300, resume 297 becomes 0. It then sets up the bar and seeks to the resume
     * second.
     */
    public final void startVideoPlayback() {

        logInfo("startVideoPlayback correction : 5");
        showBuffering(false);

        long durationTime = getDurationTime();

            if (durationTime <= 5) { // 동영상 전체 길이가 5초 이하일 경우
                serverLastViewSec = 0;
            } else if (CompanyCustomAction.isAutoPlayOver() == false && playerModel instanceof PlayerWHAModel) {
                if (serverLastViewSec >= durationTime) {
                    playNextVideo();
                    return;
                }
            } else {
                if (serverLastViewSec >= (durationTime - 5)) { // 끝 5초 이내까지 본 경우 처음부터
                    serverLastViewSec = 0;
                    progressRestricted = false; // 전체 학습완료 시, 다시 처음부터 학습할 수 있도록 학습 제한 제외
                }
            }

            this.controlBar.SetSeekBarMax((int) durationTime);
            this.controlBar.SetTotalTimeText(Utilities.GetTimeString((durationTime * 1000), false));
            this.controlBar.SetMediaRateText(playSpeed);
            this.controlBar.SetEventListener(this);

            if (serverLastViewSec > 0)
                setCurrentTime(serverLastViewSec);

            waitingNextVideo = false;
    }

    public final void playNextVideo() {
        // Advances with the second flag true. A movie closes the log, releases the player and
        // builds a new one. An HTML frame opens the page. The end of the course reports completion
        // and finishes.
        FrameContentType curType = playerModel.setNextVideo(false, true, studyGuid);
        if (curType == FrameContentType.MOVIE) {

            endPlayLogAtCurrent();
            playing = false;

            releasePlayer();

            startVideo();
            initializePlayer();
        } else if (curType == FrameContentType.ETC)
        {
            showFrameHtml();
        } else {
            onPlayCompleted();
            finish();
        }
    }

    public final void endPlayLogAtCurrent() {
        // Closes the log at the current whole second. The round does not change an integer value.
        int nowInt = (int) (double) Math.round(getCurrentTime());

        logInfo("EndPlayLogCourse : END currentTime: " + nowInt);
        endPlayLog(nowInt);
    }


    public final void onPlayCompleted() {
        FensazaLog.get(this).i(TAG, "playCompleted");
        // RESULT_OK is set only for the htmlWeb and localhtml types, and only while a player
        // exists. completed=true goes only with htmlWeb, and other types leave the result as it
        // is.
        if (player != null && (playerType.equalsIgnoreCase("htmlWeb") || playerType.equalsIgnoreCase("localhtml"))) {
            Intent intent = new Intent();
            if (playerType.equalsIgnoreCase("htmlWeb")) {
                intent.putExtra("completed", true);
            }
            setResult(RESULT_OK, intent);
        }
    }

    public final void showFrameHtml() {
        // Clearing the path stops onStart from building a player when this activity returns from
        // the frame page.
        moviePath = "";

        // The frame URL gets the current local time as "yyyy-MM-dd HH:mm:ss". The page's result
        // comes back with request code 8194.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        Intent intent = new Intent(this, HtmlOnPlayerActivity.class);
        intent.putExtra("intent_key_type", "type_frame_html");
        intent.putExtra("intent_key_url", playerModel.getFrameHtmlUrl(now));

        if (playerModel instanceof PlayerWHAModel) {
            intent.putExtra("intent_key_base_url", ((PlayerWHAModel)playerModel).getFrameHtmlBaseUrl());
        }

        // WHA 모델이 아닌데 프레임 HTML이 호출되면 경고 로그를 남긴다.
        boolean recordWarn = false;
        if ((playerModel instanceof PlayerWHAModel) == false) {
            recordWarn = true;
        }

        if (recordWarn) {
            Map<String, String> logInfo = new HashMap<>();
            logInfo.put("playerTypeName", playerModel.getClass().getName());
            logInfo.put("savingPlayData", playerModel.getSavingPlayData().toString());
            logInfo.put("htmlIntentData", intent.getExtras().toString());
            LogSendManager.sendLog(this, "_WARN_", "부적절한_프레임호출", "B2B_WarnHtmlCalledOnPlayer", new Exception("B2B_WarnHtmlCalledOnPlayer"), logInfo);
        }

        startActivityForResult(intent, 8194);
    }

    public final void checkToPlay(boolean force) {
        // Starts playback unless it is blocked, already playing or paused by the user. Without
        // force, it also waits while the dialog from showEnsureMovieAlert is showing.
        if (!blockPlay && !playing && !pausedByUser && (force || dialog == null || !dialog.isShowing())) {
            logInfo("checkToPlay called");
            controlBar.Play();
            return;
        }

        logInfo("checkToPlay : " + blockPlay +", "+playing+", "+pausedByUser);
    }

    public final void resetPlaybackState() {
        videoWidth = 0;
        videoHeight = 0;
        videoSizePending = false;
        videoSizeKnown = false;
    }

    /**
     * Keeps the current pitch and saves the rate to preferences. While playing, the log is split
     * at the current second, so each segment carries one speed.
     */
    public final void changePlaySpeed(float speed) {
        if (player == null) {
            logInfo("mdeia player is null. by change speed");
            return;
        }

        requestQuizMissing();

        PlaybackParameters current = player.getPlaybackParameters();
        PlaybackParameters parameters = new PlaybackParameters(speed, current.pitch);
        controlBar.SetMediaRateText(speed);
        player.setPlaybackParameters(parameters);

        if (playerPreference != null) {
            playerPreference.setPlayrate(speed);
        }

        if (playing) {
            int curTime = (int) getCurrentTime();
            endPlayLog(curTime);
            startPlayLog(curTime);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8193 (quiz) and 8195 (pledge) resume whatever the result. 8194 (frame page) acts only on
        // RESULT_OK: missing data or the close action finishes, and move-frame loads the given
        // course, chapter and frame.
        if (requestCode == 8193) {
            controlBar.Play();
        } else if (requestCode == 8195) {
            controlBar.Play();
        } else if (requestCode == 8194 && resultCode == RESULT_OK) {
            if (data == null) {
                finish();
                return;
            }

            String action = data.getStringExtra("intent_key_action");

            if ("action_close_movie".equals(action)) {
                finish();
            } else if ("action_move_frame".equals(action)) {
                String course = data.getStringExtra("intent_key_take_course_seq");
                String chapter = data.getStringExtra("intent_key_chapter_no");
                String frame = data.getStringExtra("intent_key_frame_no");

                if (playerModel.loadVideo(Integer.valueOf(course), chapter, Integer.valueOf(frame))) {
                    final FrameContentType curType = playerModel.getFrameContentType();
                    if (curType == FrameContentType.MOVIE) {
                        positionPopupEnabled = false;

                        // The rebuild is posted, so it runs after onActivityResult returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                playing = false;

                                releasePlayer();

                                startVideo(); // path 만들고

                                // startVideo reloads the resume second from the model, so it is
                                // zeroed afterwards and the new frame's resume second does not
                                // carry over.
                                serverLastViewSec = 0;

                                initializePlayer();
                            }
                        });
                    } else if (curType == FrameContentType.ETC)
                    {
                        showFrameHtml();
                    }
                }
            }
        }
    }

    public final void showRefundWarning(final long realSec, int requiredSec) {
        controlBar.Pause();

        AlertDialog.Builder builder = null;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }

        // Minutes are whole numbers from integer division. 1,500 required and 1,100 real seconds
        // show as 25 and 18 minutes. Yes finishes with the 95% check, and No resumes.
        builder.setMessage(String.format("본 차시는 %d분 이상 학습하셔야 합니다.\n현재 학습시간은 %d분입니다.\n학습을 종료하시겠습니까?", requiredSec / 60, realSec / 60))
                .setPositiveButton("예", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finishWithResult();
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        controlBar.Play();
                    }
                })
                .show();
    }

    /**
     * Applies only to WG models that supply a call. It then returns true and finishes later in the
     * callback. realSec adds this session's elapsedSec to the server's study_sec: 300 + 900 =
     * 1200, which is below a pass_study_sec of 1800, so the warning shows. A response that is not
     * JSON finishes directly.
     */
    public final boolean requestRefundProgressData() {
        if (playerModel instanceof PlayerWGModel) {
            Call call = playerModel.getCallCheckRefundProgress();
            if (call != null) {
                call.call(new Callback() {
                    @Override
                    public void onResponse(Call call, int code, Response response) {
                        if (response instanceof JsonResponse) {
                            JsonResponse json = (JsonResponse)response;
                            long realSec = (HdrmPlayerActivity.this.elapsedSec + (long)json.getInt("study_sec"));
                            int requiredSec = json.getInt("pass_study_sec");
                            if (realSec < requiredSec) {
                                HdrmPlayerActivity.this.showRefundWarning(realSec, requiredSec);
                            } else {
                                HdrmPlayerActivity.this.finishWithResult();
                            }
                        } else {
                            HdrmPlayerActivity.this.finishWithResult();
                        }
                    }
                });

                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button closes the player, and other buttons leave the dialog as it is.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        dialog.dismiss();
        closePlayer(false);
    }

    /**
     * For a WHA multi-video model without auto-play-over, it saves progress, closes the log, stops
     * the timer and pauses with waitingNextVideo set, so the user starts the next video. Other
     * multi-video models advance by themselves. A single video logs a full completion and
     * finishes.
     */
    public void onCompletion() {

        if (playerModel.isMultiVideo() && playerModel.hasNextVideo() && !CompanyCustomAction.isAutoPlayOver() && playerModel instanceof PlayerWHAModel) {
            savePlayLogProgress();

            endPlayLogAtCurrent();
            stopTimer();

            // wait
            waitingNextVideo = true;
            player.setPlayWhenReady(false);

            int curTime = (int)getCurrentTime();
            if (!seeking) {

                this.controlBar.SetProgress(curTime);
                this.controlBar.ShowAndStop();
            }
        } else if (playerModel.isMultiVideo()) {
            savePlayLogProgress();
            playNextVideo();
        } else
        {
            onPlayCompleted();
            logPlayCompletion(Boolean.TRUE);
            finish();
        }
    }

    public final void startTimer() {
        // Cancels the previous task and schedules progressRunnable on the UI thread every second,
        // starting now. progressTimer comes from initData.
        stopTimer();
        progressTask = new TimerTask() {
            public void run() {
                runOnUiThread(progressRunnable);
            }
        };
        progressTimer.schedule(progressTask, 0, 1000);
        timerTicks = 0;

        // The overlap timer starts only when none is running. It first fires after 30 seconds,
        // then every 30 seconds, and calls the model's check on the timer thread.
        if (this.overlapTimer == null) {
            this.overlapTimer = new Timer();
            this.overlapTask = new TimerTask() {
                public void run() {
                    playerModel.CheckOverlapStudy();
                }
            };

            overlapTimer.schedule(overlapTask, 30000, 30000);
        }
    }

    public final void stopTimer(){
        logDebug("stop timer");

        // The overlap timer is cancelled with the progress task, and the next startTimer creates
        // it again.
        if(progressTask == null) return;

        progressTask.cancel();
        progressTask = null;

        if (overlapTimer != null) {
            overlapTimer.cancel();
            overlapTimer = null;
        }

        timerTicks = 0;
    }

    public final boolean seekToMark(int time)
    {
        if (player == null || !player.getPlayWhenReady()) {
            return true;
        }

        // time is in milliseconds, so 125,400 becomes second 125. It returns true when it ignores
        // the seek (not playing or restricted) and false only when the seek throws.
        int moveTo = (int)(time / 1000.0);

        if (this.IsProgressRestriction(moveTo)) {
            return true;
        }

        long seekTo = moveTo;

        try {

            setCurrentTime(seekTo);
        }
        catch (Exception e)
        {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
            return false;
        }

        if (!player.getPlayWhenReady()) {
            controlBar.Play();
        }
        return true;
    }

    public final void showAlertMessage(String message)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));

        // OK resumes playback, since the caller paused before showing this.
        builder.setMessage(message)
                .setPositiveButton(R.string.play_msg_study_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        controlBar.Play();
                    }
                })
                .show();

    }

    public final void showEnsureMovieAlert() {
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }

        builder.setMessage(R.string.play_msg_ensuer_movie_alert)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (positionPopupEnabled && serverLastViewSec > 0) {
                            showMoveLastPositionDialog();
                        } else {
                            checkToPlay(true);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });

        // The dialog is kept in a field so checkToPlay(false) waits while it shows. OK leads to
        // the resume prompt when that is enabled and a resume second exists, otherwise it forces a
        // start. Cancel finishes.
        dialog = builder.create();
        dialog.show();
    }

    public final void showMoveLastPositionDialog() {
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }

        // Neither button can be skipped. OK keeps the resume second and seeks there through
        // startVideoPlayback. Cancel zeroes it, runs startVideoPlayback only if it has not run
        // yet, and then tries to play.
        builder.setMessage(R.string.message_move_last_play_position)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        videoSizePending = true;
                        startVideoPlayback();
                        checkToPlay(false);
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    // 처음부터 재생
                    public void onClick(DialogInterface dialog, int id) {

                        serverLastViewSec = 0;
                        if (!videoSizePending) {
                            videoSizePending = true;

                            startVideoPlayback();
                        }
                        checkToPlay(false);
                    }
                });

        builder.show();
    }

    public final void requestQuizMissing()
    {
        // Called before seeks and speed changes while a quiz is pending. When the server answers m
        // == "OK", the quiz is cancelled for this session.
        if (quizDisplaySec > 0) {
            if (CompanyCustomAction.hadAccidentQuizControl()) {

                playerModel.requestQuizMissing(new Callback() {
                    @Override
                    public void onResponse(Call call, int code, Response response) {
                        if (response == null || response instanceof JsonResponse == false) return;

                        JsonResponse json = (JsonResponse)response;

                        String m = json.getString("m");
                        if (m.equals("OK")) {
                            quizDisplaySec = 0;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDetectFace(float leftOpenProb, float rightOpenProb, float smilingProb, int research) {
        FensazaLog.get(this).i("FrameworkTag", "leftEye: " + leftOpenProb + ", rightEye: " + rightOpenProb + ", smile: " + smilingProb);
        try {
            StudyPlayData playData = playerModel.getSavingPlayData();
            JsonObject jsonData = new JsonObject();

            boolean hasFace;
            // A face counts as present when either eye-open probability is at least 0.1, so 0.05
            // and 0.2 give true.
            if (leftOpenProb >= 0.1 || rightOpenProb >= 0.1) {
                hasFace = true;
            }
            else {
                hasFace = false;
            }

            jsonData.addProperty("course_cd", courseCd);
            jsonData.addProperty("chapter_no", chapterNo);
            jsonData.addProperty("frame_no", frameNo);
            jsonData.addProperty("index_nm", playData.courseName);
            jsonData.addProperty("contents_seq", contentsSeq);
            // Speed is sent truncated to an integer, so 1.5 is sent as "1".
            jsonData.addProperty("real_speed", String.valueOf((int) playSpeed));
            jsonData.addProperty("device_nm", "android");
            jsonData.addProperty("user_id", userId);
            jsonData.addProperty("face", String.valueOf(hasFace));
            jsonData.addProperty("index_no", indexNo);
            jsonData.addProperty("progress_no", progressNo);

            sendFaceData(jsonData);
        } catch (JSONException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        } catch (Exception e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        }
    }

    //region lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //region onCreate

        dataSourceFactory = createMediaDataSource(true);
        // This handler delivers media source events on the main thread. It and the metered factory
        // above exist before any player is built.
        uiHandler = new Handler();

        // The shared cookie store is installed only if it is not already the default.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.library_player);
        // Keeps the screen on and lets playback show over the lock screen. API 27+ also uses the
        // activity methods for the same effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        playerPreference = new PlayerPreference(this);
        loginPreference = new LoginPreference(this);
        // One GUID per activity instance. All study logs of this session carry it.
        studyGuid = UUID.randomUUID().toString().toUpperCase();
        playerSetting = new Gson().fromJson(playerPreference.getNewPlayerSetting(), PlayerSettingData.class);

        // Order matters: views first, then the player view (needs rootLayout and
        // playerPreference), the model from the intent, the controls from the model, and finally
        // startVideo, which needs both.
        findViews();
        setupPlayerView();
        initData();
        initControls();
        setViewerListeners();

        // startVideo fills moviePath here, and onStart builds the player only when that path is
        // not empty.
        startVideo();

        // 세로 사용 여부가 Y 이면 세로 화면으로 설정
        String verticalYn = this.getIntent().getStringExtra("vertical_use_yn");
        if ("Y".equalsIgnoreCase(verticalYn)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            controlBar.setControlOrientation(true);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // 퀴즈 표시 시간
        quizDisplaySec = this.getIntent().getIntExtra(INTENTKEY_QUIZ_SEC, 0);

        // 진도 알림 팝업 설정
        alertSec = playerModel.getAlertSec();
        alertRepeatYn = playerModel.getAlertRepeatYN();
        alertMessage = playerModel.getAlertMessage();
        alertShowType = playerModel.getAlertShowType();

        // 서약 팝업 시간
        promiseSubmitYn = this.getIntent().getStringExtra("edu_promise_submit_yn");

        String openSecValue = this.getIntent().getStringExtra("open_sec");
        if (openSecValue != null && !"".equals(openSecValue)) {
            // open_sec arrives as a string and is parsed only when present and not empty.
            openSec = Integer.valueOf(openSecValue);
        }

        if (playerPreference.isShowAlertEnsureMovie()) {
            showEnsureMovieAlert();
        }
        //endregion
    }


    @Override
    public void onStart() {
        super.onStart();

        HNLogMgr.getInstance(getApplicationContext()).sendLog("_DEBUG_", "Player_onStart", "PlayerDidBecomeActive", null);

        logInfo("onStart Called");
        if (canUseFloatingPlayer()) {
            playerPreference.setLastPlayer("full_player");
        }

        // Builds the player each time the activity becomes visible, since onStop releases it. An
        // empty path, as while an HTML frame is shown, skips this.
        if (!TextUtils.isEmpty(moviePath)) {
            startVideo();
            initializePlayer();
            updateTitleAndTime();
        }

        this.controlBar.setVisibility(View.VISIBLE);

        registerVolumeReceiver();

        if (playerPreference.isUseStudyAnalytics()) {
            // Face detection starts only when camera permission was already granted. This class
            // never asks for it.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                faceDetect.startTimer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        HNLogMgr.getInstance(getApplicationContext()).sendLog("_DEBUG_", "Player_onStop", "PlayerDidEnterBackground", null);

        logInfo("onStop Called");
        unregisterVolumeReceiver();

        if (playerPreference.isUseStudyAnalytics()) {
            faceDetect.stopTimer();
        }
        // The timer stops first. While playing, the log is closed at the section end during a
        // repeat, or at the current second otherwise. Progress is saved before the player is
        // released, so the release still records the position.
        stopTimer();
        this.controlBar.Pause();
        if (player != null) {
            if ((playing)) {
                if (repeating) {
                    endPlayLog((int) repeatEndSec);
                } else {
                    endPlayLogAtCurrent();
                }
            }

            savePlayLogProgress();
        }

        resetPlaybackState();

        logInfo("onStop Called");

        releasePlayer();
        stopLocalServer();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        HNLogMgr.getInstance(getApplicationContext()).sendLog("_DEBUG_", "PlayerDestroy", "PlayerDidTerminate", null);

        // For WH models with sync-when-module turned off, the save API is posted once more. The
        // response is only logged.
        if (playerPreference.isNotuseSyncWhenModule() && playerModel instanceof PlayerWHModel) {
            Call call = new Call(((PlayerWHModel)playerModel).callSaveApi());
            call.setMethod("POST").call(new Callback() {
                @Override
                public void onResponse(Call call, int code, Response response) {
                    Map<String, String> logInfo = new HashMap<>();
                    logInfo.put("url", call.getUrl());
                    LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "모듈화_진도_호출", "B2B_PROGRESS_PlayLogModule", call, response, logInfo);
                }
            });
        }

        // The camera source is released only here. onStop only stops the detector timer.
        if (playerPreference.isUseStudyAnalytics()) {
            if (faceDetect != null) {
                faceDetect.stopTimer();
                faceDetect.releaseCameraSource();
            }
        }

        logInfo("onDestroy Called");
        stopLocalServer();
        releasePlayer();
        resetPlaybackState();
    }
    //endregion lifecycle

    @Override
    public void onMissing() {}

    @Override
    public void onSendingLog() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses and asks whether to quit. Quit goes through closePlayer(false), so the
        // refund and 95% rules apply. Cancel resumes, and returning true consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                this.controlBar.Pause();

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

                builder.setMessage(R.string.message_guide_quit_player)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_quit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                closePlayer(false);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                controlBar.Play();
                            }
                        });

                builder.show();

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 볼륨 키 입력 시 컨트롤바의 볼륨 표시 갱신
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            int amVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Same scaling as the receiver: volume 6 of 15 shows as 40.
            int originalVolume = (int)Math.round(amVolume * 1.0 / maxVolume * 100 );
            this.controlBar.SetVolume(originalVolume);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Replaces the intent for later reads of its extras and drops any saved restore position.
        shouldRestorePosition = false;
        setIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // Android calls this after onStart, so the restored position is used by the next
        // initializePlayer, not by the player onStart already built.
        super.onRestoreInstanceState(state);

        if (playerModel != null)  {
            playerModel.restoreSavedPlayData((StudyPlayData)state.getSerializable("backup_play_data"));
        }
        playerPosition  = state.getLong("play_position");
        shouldRestorePosition = state.getBoolean("restore_value");
        logDebug("onRestoreInstanceState : " + playerPosition + ", " + shouldRestorePosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Closes the open log and saves progress, then releases the player so its window and
        // position are captured before they are stored. The model's play data is saved with them.
        if (player != null) {
            if (playing) {
                if (repeating) {
                    endPlayLog((int) repeatEndSec);
                } else {
                    endPlayLogAtCurrent();
                }
            }

            savePlayLogProgress();
        }
        releasePlayer();
        if (playerModel != null) {
            outState.putSerializable("backup_play_data", playerModel.getSavingPlayData());
        }
        outState.putBoolean("restore_value", shouldRestorePosition);
        outState.putLong("play_position", playerPosition);
        logDebug("onSaveInstanceState : "+ playerPosition +", " + shouldRestorePosition);
        super.onSaveInstanceState(outState);
    }

    public final void releasePlayer() {
        // Before release, it captures the window and, for a window that is not dynamic, the
        // position in seconds (or the unset marker when the window cannot seek), and sets
        // shouldRestorePosition. The next initializePlayer resumes there. Dynamic windows, such as
        // live streams, leave restore off.
        if (player != null) {
            shouldRestorePosition = false;

            Timeline timeline = player.getCurrentTimeline();
            if (timeline != null) {
                playerWindow = player.getCurrentWindowIndex();
                logInfo("releaseMediaPlayer() : playerWindow index = " + playerWindow);
                logInfo("releaseMediaPlayer() : getWindowCount = " + timeline.getWindowCount());

                if (timeline.getWindowCount() > 0) {
                    Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
                    if (!window.isDynamic) {
                        // dynamic window가 아닐 때만 재생 위치를 저장
                        shouldRestorePosition = true;
                        playerPosition = window.isSeekable ? player.getCurrentPosition() / 1000 : C.TIME_UNSET;
                        logInfo("saved playerPosition : " + playerPosition);
                    }
                }
            }
            player.release();
            player = null;
            eventLogger = null;
        }
    }

    @Override
    public boolean OnClickPause(ControlBar bar) {
        logInfo("onClickPause");
        // Marking the pause as the user's stops checkToPlay from starting playback again by
        // itself.
        if (player != null) {
            if (playing) {
                Pause(bar);
                pausedByUser = true;
            }
        }
        return true;
    }


    @Override
    public void Play(ControlBar bar) {
        logInfo("Play");
        // Delegates to OnClickPlay, so both paths share the same checks.
        OnClickPlay(bar);

    }

    @Override
    public void Pause(ControlBar bar) {
        logInfo("Pause");
        // Stops the timer, pauses the player and closes the log at the current second, which is
        // remembered for the next play.
        if (player != null) {
            if (playing) {
                stopTimer();
                player.setPlayWhenReady(false);
                playing = false;
                endPlayLogOnPause();
            }
        }
    }


    @Override
    public boolean OnClickPlay(ControlBar bar) {
        logInfo("OnClickPlay");

        // Ignored without a player, or when it is already playing.
        if (player == null) return true;
        if (player.getPlayWhenReady() && playing) return true;

        showBuffering(false);

        logInfo("OnClickPlay : " + player.getPlayWhenReady());
        playing = true;
        pausedByUser = false;

        startTimer();

        if (player == null) return false;

        // While the source is still loading it returns false after the timer starts.
        // setPlayWhenReady and the log start are then left to a later call.
        if (player.isLoading()) {
            return false;
        }
        logInfo("OnClickPlay : setPlayWhenReady(true)");

        new PlayerPreference(this).setLastPlayer("full_player");

        startPlayLogOnPlay();

        player.setPlayWhenReady(true);

        return true;
    }

    // 포커스를 다시 얻으면 컨트롤바의 볼륨 표시 갱신
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            return;
        }

        // Reads the volume again when focus returns, because it may have changed while another
        // window had focus.
        int amVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int originalVolume = (int)Math.round(amVolume * 1.0 / maxVolume * 100 );

        this.controlBar.onWindowFocusChanged(hasFocus);
        this.controlBar.SetVolume(originalVolume);
    }

    public void onVideoSizeChanged(int width, int height) {
        FensazaLog.get(this).d(TAG, "onVideoSizeChanged called");

        // Sizes of zero are ignored. The first valid size is stored without refitting. Later
        // reports refit only when videoSizePending is set, and always with the stored size.
        if (width == 0 ||height == 0) {
            FensazaLog.get(this).e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        if (!videoSizeKnown) {
            videoSizeKnown = true;
            videoWidth = width;
            videoHeight = height;
            return;
        }

        if (videoSizePending && videoSizeKnown) {
            fitPlayerView(videoWidth, videoHeight, false);
        }
    }

    /**
     * @param fitToWidth true-fit to the device's screen width, false-fit to the device's screen height
     */
    public final void fitPlayerView(int width, int height, boolean fitToWidth) {
        // For 1280x720 the aspect ratio is about 1.78. On a 2340x1080 screen, fitting the width
        // gives 2340x1316 and fitting the height gives 1920x1080.
        float aspect = (float)width / height;
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();

        if (fitToWidth) {
            layoutParams.width = screenWidth;
            layoutParams.height = ((int)(screenWidth / aspect));
        } else {
            layoutParams.width = ((int)(screenHeight * aspect));
            layoutParams.height = screenHeight;
        }

        playerView.setLayoutParams(layoutParams);
        playerView.postInvalidate();
    }


    //region PlayerEventListener / ErrorDialogClickListener 에서 쓰는 정적 접근자
    public static void logDebugMessage(HdrmPlayerActivity a, String m) { a.logDebug(m); }
    /**
     * These static pass-throughs let the separate listener classes read and change this activity's
     * state. They add no checks, and they run on whichever thread calls them.
     */
    public static void logInfoMessage(HdrmPlayerActivity a, String m) { a.logInfo(m); }
    public static void setBlockPlay(HdrmPlayerActivity a, boolean v) { a.blockPlay = v; }
    public static boolean isBlockPlay(HdrmPlayerActivity a) { return a.blockPlay; }
    public static boolean isVideoSizePending(HdrmPlayerActivity a) { return a.videoSizePending; }
    public static void setVideoSizePending(HdrmPlayerActivity a, boolean v) { a.videoSizePending = v; }
    public static void checkToPlay(HdrmPlayerActivity a, boolean force) { a.checkToPlay(force); }
    public static HNFaceDetect getFaceDetect(HdrmPlayerActivity a) { return a.faceDetect; }
    public static void setBufferingVisibility(HdrmPlayerActivity a, boolean v) { a.showBuffering(v); }
    public static ControlBar getControlBar(HdrmPlayerActivity a) { return a.controlBar; }
    public static boolean isPositionPopupEnabled(HdrmPlayerActivity a) { return a.positionPopupEnabled; }
    public static void setPositionPopupEnabled(HdrmPlayerActivity a, boolean v) { a.positionPopupEnabled = v; }
    public static long getServerLastViewSec(HdrmPlayerActivity a) { return a.serverLastViewSec; }
    public static void setServerLastViewSec(HdrmPlayerActivity a, long v) { a.serverLastViewSec = v; }
    public static AlertDialog getDialog(HdrmPlayerActivity a) { return a.dialog; }
    /**
     * Shows the resume prompt.
     */
    public static void promptResume(HdrmPlayerActivity a) { a.showMoveLastPositionDialog(); }
    /**
     * Runs the same duration checks and resume seek as the dialogs do.
     */
    public static void runPlaybackCorrection(HdrmPlayerActivity a) { a.startVideoPlayback(); }
    public static String getMoviePath(HdrmPlayerActivity a) { return a.moviePath; }
    public static long getLastRawPosition(HdrmPlayerActivity a) { return a.lastRawPosition; }
    public static PlayerModelBase getPlayerModel(HdrmPlayerActivity a) { return a.playerModel; }
    public static String getStudyGuid(HdrmPlayerActivity a) { return a.studyGuid; }
    public static void setPlayer(HdrmPlayerActivity a, SimpleExoPlayer p) { a.player = p; }
    /**
     * Ends through the same rules as the back key.
     */
    public static void handleQuit(HdrmPlayerActivity a, boolean completed) { a.closePlayer(completed); }
    //endregion
}
