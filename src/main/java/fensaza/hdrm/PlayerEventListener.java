/*
 * Routes ExoPlayer callbacks to HdrmPlayerActivity. Most callbacks only log, while loading, state
 * and error events drive the activity's block-play flag, buffering UI, resume prompt, playback
 * start and quit flow. All activity state is read and written through static HdrmPlayerActivity
 * accessors. Errors become a user message and an ErrorDialogRunnable posted to the UI thread.
 */
package fensaza.hdrm;

import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import fensaza.library.hunetplayer.R;

public class PlayerEventListener implements Player.EventListener {
    /**
     * Activity whose state every callback reads and changes through the static accessors.
     */
    public final HdrmPlayerActivity activity;

    public PlayerEventListener(HdrmPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        HdrmPlayerActivity.logDebugMessage(activity, "onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        HdrmPlayerActivity.logDebugMessage(activity, "onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        HdrmPlayerActivity.logDebugMessage(activity, "onLoadingChanged : " + isLoading);

        HdrmPlayerActivity.logInfoMessage(activity, "onLoadingChanged - isLoading : " + isLoading);

        // The block-play flag mirrors loading; only while it is true does a BUFFERING state show
        // the buffering UI and pause the control bar.
        HdrmPlayerActivity.setBlockPlay(activity, isLoading);

        // Returns early until the STATE_READY branch has set the video-size-pending flag, so
        // loading changes alone never start playback before the first READY.
        if (!HdrmPlayerActivity.isVideoSizePending(activity))
            return;

        HdrmPlayerActivity.checkToPlay(activity, false);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        HdrmPlayerActivity.logDebugMessage(activity, "[onPlayerStateChanged] playWhenReady : " + playWhenReady + ", playbackState : " + playbackState);
        HdrmPlayerActivity.logInfoMessage(activity, "playbackState : 3(STATE_READY), 2(STATE_BUFFERING), 1(STATE_IDLE), 4(STATE_ENDED)");
        HdrmPlayerActivity.logInfoMessage(activity, "onPlayerStateChanged - playWhenReady : " + playWhenReady + " playbackState : " + playbackState);

        // BUFFERING is acted on only while onLoadingChanged reports loading. The face-detect view
        // is hidden here and shown again after the next READY.
        if (playbackState == Player.STATE_BUFFERING && HdrmPlayerActivity.isBlockPlay(activity)) { // 버퍼링일 때
            HdrmPlayerActivity.getFaceDetect(activity).setVisibility(View.INVISIBLE);

            HdrmPlayerActivity.logInfoMessage(activity, "onPlayerStateChanged is on buffering now");
            HdrmPlayerActivity.setBufferingVisibility(activity, true);
            HdrmPlayerActivity.getControlBar(activity).Pause();
        } else if (playbackState == Player.STATE_READY) { //버퍼링아닐 때

            HdrmPlayerActivity.logInfoMessage(activity, "mIsVideoReadyToBePlayed : " + HdrmPlayerActivity.isVideoSizePending(activity));

            HdrmPlayerActivity.logInfoMessage(activity, "bStartPlayPositionPopup : " + HdrmPlayerActivity.isPositionPopupEnabled(activity));

            HdrmPlayerActivity.logInfoMessage(activity, "mLastViewSec : " + HdrmPlayerActivity.getServerLastViewSec(activity));


            // The resume prompt needs the popup flag set, a positive server last-view second and
            // no dialog on screen. The flag is cleared after this branch either way, so the prompt
            // appears at most once until something re-enables it.
            if (HdrmPlayerActivity.isPositionPopupEnabled(activity) && HdrmPlayerActivity.getServerLastViewSec(activity) > 0 && (HdrmPlayerActivity.getDialog(activity) == null || !HdrmPlayerActivity.getDialog(activity).isShowing())) {
                HdrmPlayerActivity.promptResume(activity);
            } else {
                if (activity.getIntent().hasExtra("positionPopup")) {
                    // The server last-view second is reset to 0 only when the launching intent
                    // carries a positionPopup extra.
                    HdrmPlayerActivity.setServerLastViewSec(activity, 0L);
                }

                // Runs only on the first READY that finds the flag unset: it sets the flag and
                // runs playback correction once, which also lets onLoadingChanged reach
                // checkToPlay.
                if (!HdrmPlayerActivity.isVideoSizePending(activity)) {
                    HdrmPlayerActivity.setVideoSizePending(activity, true);
                    HdrmPlayerActivity.runPlaybackCorrection(activity);
                }

                HdrmPlayerActivity.checkToPlay(activity, false);
            }

            HdrmPlayerActivity.setPositionPopupEnabled(activity, false);
            HdrmPlayerActivity.getFaceDetect(activity).setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_ENDED) { //재생이 끝났을 때
            activity.onCompletion();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        HdrmPlayerActivity.logDebugMessage(activity, "onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        HdrmPlayerActivity.logDebugMessage(activity, "onShuffleModeEnabledChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Source errors whose cause message contains 404 get the not-a-movie-file message; every
        // other error keeps the generic quit message. ErrorDialogClickListener applies the same
        // 404 test to pick its log code.
        String message = activity.getString(R.string.message_quit_for_player_error);
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            String errorMessage = error.getSourceException().getMessage();

            if (!TextUtils.isEmpty(errorMessage)) {
                if (errorMessage.contains("404")) {
                    message = activity.getString(R.string.message_not_movie_file);
                }
            }
        }
        // The runnable builds and shows a dialog, so it is posted to the activity's UI thread.
        activity.runOnUiThread(new ErrorDialogRunnable(this, message, error));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        HdrmPlayerActivity.logDebugMessage(activity, "onPositionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        HdrmPlayerActivity.logDebugMessage(activity, "onPlaybackParametersChanged");
    }

    @Override
    public void onSeekProcessed() {
        HdrmPlayerActivity.logDebugMessage(activity, "onSeekProcessed");
    }
}
