/*
 * Runs the study video screen. It builds a PlayerControl for playback, a ContentsManager that
 * keeps play logs, and a LayoutManager that switches between the normal, dual (note and review),
 * speed, write and complete layouts; initViews then wires every button. Progress callbacks from
 * PlayerControl drive the shared state. The viewTicks counter schedules the network, overlap and
 * alert checks, the passed flag lifts the seek and speed limits, and near the end a
 * NextCourseTimer counts down to the next course. Notes, reviews, course info and next-course data
 * come from the API server through asynchronous Call requests whose callbacks rebind views. Any
 * action that would leave an open note or review form first goes through saveNoteAndClose or
 * saveReviewAndClose. To load another contents, the intent extras are rewritten and initPlayer
 * rebuilds the player from them.
 */
package fensaza.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.controls.CustomScrollView;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.controls.CustomProgressBar;
import fensaza.player.data.NextStudyData;
import fensaza.player.data.NoteData;
import fensaza.player.data.PlayerSettingData;
import fensaza.player.data.ReviewData;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.data.SeriesInfoData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.ContentsType;
import fensaza.player.event.OnCloseTouchListener;
import fensaza.player.event.OrientationControl;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.itemview.ItemNoteView;
import fensaza.player.model.jsons.ResultImagineListMap;
import fensaza.player.tool.CustomLengthFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kr.co.fensaza.hnmobileframework.log.HNLogMgr;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PlayerControl;

/**
 * Public fields and listeners are shared with the inner timer classes and the LayoutManager
 * callbacks; most of the contents-related ones are reassigned when initPlayer loads new contents.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PlayerActivity extends Activity
{
    /**
     * Created in onCreate with lockCallback, so it can ask the layout whether the player is locked
     * before rotating; onStart enables it and onStop disables it.
     */
    public OrientationControl orientationControl;
    public CustomToast toast;

    /**
     * Read from the intent extra in onCreate and again in initPlayer; most methods reach
     * SangSangPlayData fields through a cast.
     */
    public StudyPlayData studyPlayData;
    public ContentsType contentsType;
    /**
     * Filled from the curation reply in loadCourseInfo and null until then; onProgress creates a
     * next-course timer only once this is set.
     */
    public NextStudyData nextStudyData;
    public PlayerSettingData playerSetting;
    /**
     * Series details from the second loadCourseInfo request; bindCompleteView reads
     * seriesMinimumPassYn from it to choose the series-complete title, and initPlayer clears it.
     */
    public SeriesInfoData seriesInfo;

    /**
     * Replaced by initPlayer for each new contents; the listeners read this field at call time, so
     * they always act on the current player.
     */
    public PlayerControl playerHelper;
    /**
     * Null means no next-course panel is prepared for the current contents. onProgress creates one
     * only while it is null, and it is set back to null by stopPlayback, nextCourseListener,
     * initPlayer and the automatic move to the next course.
     */
    public NextCourseTimer nextCourseTimer = null;
    /**
     * Created by onPlayStart when playback starts past second 0; cancelCourseListener uses it to
     * hide the panel it shows.
     */
    public CurrentCourseTimer currentCourseTimer = null;

    public PlayerVolumeController volumeController;
    public LayoutManager layoutManager;
    public ContentsManager contentsManager;
    public Network network;
    /**
     * Last network type observed; checkNetworkChange compares each new reading with it and stores
     * the new one.
     */
    public Network.STATUS networkStatus = Network.STATUS.WIFI;

    /**
     * Created in onCreate, so it posts to the main thread; it carries the timer ticks and the
     * posted play() calls.
     */
    public Handler handler;
    public TextView remainTimeView;

    /**
     * Current playback rate; it goes into every play log started after a seek or resume, into the
     * speed label and into the PiP service intent.
     */
    public float speedRate = 1f;
    /**
     * True once the contents count as completed. It lifts the forward-seek limit in confirmSeek,
     * selects the unrestricted speed list in initViews and suppresses the pass-criteria toast in
     * onPlayStart.
     */
    public boolean passed = false;

    /**
     * Own notes, filled page by page; the first element's totalCount serves as the server total
     * for paging.
     */
    public final ArrayList<NoteData> myNotes = new ArrayList<NoteData>();
    /**
     * Notes shown on the group tab: the server's group notes plus own notes with openType 0.
     */
    public final ArrayList<NoteData> groupNotes = new ArrayList<NoteData>();

    /**
     * Counts onProgress calls since onCreate and is not reset by initPlayer. Network checks,
     * overlap checks and the periodic alert are all keyed to this count, not to wall time.
     */
    public long viewTicks = 0;

    /**
     * The note in the open form: a new NoteData from newNoteListener or an existing one from
     * goEdit; null until one of them runs.
     */
    public NoteData editingNote = null;
    /**
     * The review in the form or on the review page; a positive seq means it already exists on the
     * server.
     */
    public ReviewData editingReview = new ReviewData();
    /**
     * Starts from the nextAutoPlayYn setting; opening a review or note form while the next-course
     * countdown runs turns it off.
     */
    public boolean autoPlayNext = true;
    /**
     * Written by the asynchronous reply of checkOverlapStudy and read by onProgress on a following
     * tick.
     */
    public boolean overlapDetected = false;

    /**
     * True when the intent carries a from extra; orientation control then gets false and
     * onPlayStart skips its toasts.
     */
    public boolean fromExternal = false;
    /**
     * Non-null while a dialog from one of the three show helpers is open; isAutoPlay reads it to
     * hold back automatic playback.
     */
    public AlertDialog.Builder dialogBuilder = null;

    /**
     * Shared by both note-close buttons and the complete-page close button. In dual mode it
     * resumes playback and closes the side panel; otherwise it closes the complete page and ends
     * the activity.
     */
    public View.OnClickListener dualCloseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if (layoutManager.isDualMode())
            {
                resumePlayer();
                layoutManager.closeDualmode();
            }
            else
            {
                layoutManager.closeCompleteMode();
                finish();
            }
        }
    };

    public View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            layoutManager.closeCompleteMode();
            finish();
        }
    };

    public View.OnClickListener fullModeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Deferred so that, while a form is open, the switch happens only after the form is
            // saved or discarded. rotate is called only from a portrait state, so a landscape
            // screen is left as it is.
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    layoutManager.closeDualmode();
                    if(orientationControl.getCurrentOrientation() == OrientationControl.CustomOrientation.PORTRAIT ||
                       orientationControl.getCurrentOrientation() == OrientationControl.CustomOrientation.USERFIXED_PORTRAIT)
                    {
                        orientationControl.rotate();
                    }
                }
            };

            // Same dispatch as the other control listeners: isWriteNote picks the helper for the
            // open form. Each helper runs the runnable at once when the form is empty, and
            // otherwise after the user answers its save-or-discard dialog.
            if (layoutManager.isWriteMode())
            {
                if (layoutManager.isWriteNote())
                {
                    saveNoteAndClose(runnable);
                }
                else
                {
                    saveReviewAndClose(runnable);
                }
            }
            else
            {
                runnable.run();
            }
        }
    };

    public View.OnClickListener playPauseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            // The pending auto-hide is cancelled first; only the play branch schedules a new one,
            // so pausing leaves the controls on screen.
            layoutManager.cancelReservedHideMode();
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // One listener serves the bottom play, the bottom pause and the center play
                    // buttons, told apart by view id.
                    if (view.getId() == R.id.player_btn_play || view.getId() == R.id.image_button_center_play)
                    {
                        resumePlayer();
                        layoutManager.reserveHideMode();
                    }
                    else if (view.getId() == R.id.player_btn_pause)
                    {
                        pausePlayback();
                    }
                }
            };

            if (layoutManager.isWriteMode())
            {
                if (layoutManager.isWriteNote())
                {
                    saveNoteAndClose(runnable);
                }
                else
                {
                    saveReviewAndClose(runnable);
                }
            }
            else
            {
                runnable.run();
            }
        }
    };

    public View.OnClickListener replayListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // stopPlayback also drops the next-course timer, so a new one can be prepared near the
            // end of the replayed run.
            layoutManager.cancelReservedHideMode();

            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    stopPlayback();
                }
            };

            if (layoutManager.isWriteMode())
            {
                if (layoutManager.isWriteNote())
                {
                    saveNoteAndClose(runnable);
                }
                else
                {
                    saveReviewAndClose(runnable);
                }
            }
            else
            {
                runnable.run();
            }
        }
    };

    public View.OnClickListener lockListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Orientation control follows the player lock, so a locked screen does not rotate.
            layoutManager.toggleLockPlayer();
            orientationControl.setLocked(layoutManager.isLocked());
        }
    };

    public View.OnClickListener backwardListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            layoutManager.cancelReservedHideMode();

            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Auto-hide is scheduled again only while playing, so a seek made while paused
                    // keeps the controls visible.
                    if (playerHelper.isEnabled())
                    {
                        layoutManager.reserveHideMode();
                    }
                    playerHelper.seekBackward();
                }
            };

            if (layoutManager.isWriteMode())
            {
                if (layoutManager.isWriteNote())
                {
                    saveNoteAndClose(runnable);
                }
                else
                {
                    saveReviewAndClose(runnable);
                }
            }
            else
            {
                runnable.run();
            }
        }
    };

    public View.OnClickListener forwardListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            layoutManager.cancelReservedHideMode();

            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Same flow as backwardListener. initViews hides this button when progress
                    // restriction is on.
                    if (playerHelper.isEnabled())
                    {
                        layoutManager.reserveHideMode();
                    }
                    playerHelper.seekForward();
                }
            };

            if (layoutManager.isWriteMode())
            {
                if (layoutManager.isWriteNote())
                {
                    saveNoteAndClose(runnable);
                }
                else
                {
                    saveReviewAndClose(runnable);
                }
            }
            else
            {
                runnable.run();
            }
        }
    };

    public View.OnClickListener rotateListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The hide timer restarts after the rotation, so while playing the controls stay for a
            // full period in the new layout.
            orientationControl.rotate();
            layoutManager.cancelReservedHideMode();
            if (playerHelper.isEnabled())
            {
                layoutManager.reserveHideMode();
            }
        }
    };

    public View.OnClickListener newReviewListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Bound to the review text on the review page: playback pauses, the form opens, and
            // bindReviewForm fills the stars and text from editingReview, so the saved review is
            // edited in place.
            pausePlayback();
            layoutManager.openNewReview();
            bindReviewForm();
        }
    };

    /**
     * Receives seek, progress, end and error events from PlayerControl and turns them into play
     * logs, pass handling, periodic checks and next-course handling.
     */
    public PlayerControl.PlayerCallback playerEventListener = new PlayerControl.PlayerCallback()
    {
        // Decides whether a seek may go ahead and keeps the play logs continuous: each accepted
        // seek closes the log at the old second and opens one at the new second. While not passed
        // and with progress restriction, a forward seek beyond maxViewSec is refused. Example:
        // maxViewSec 120, position 60000, target 200000. The toast shows, the log is split at 60
        // and 120, the player jumps to 120, and returning false rejects the requested target.
        @Override
        public boolean confirmSeek(long positionMillis, long newPositionMillis)
        {
            layoutManager.cancelReservedHideMode();
            layoutManager.reserveHideMode();

            if (positionMillis < newPositionMillis && ! passed)
            {
                if (contentsManager.isProgressRestriction())
                {
                    if (newPositionMillis > contentsManager.getMaxViewSec() * 1000)
                    {
                        toast.toast(R.drawable.outline_error_24_px, "\ud559\uc2b5 \uc644\ub8cc \uc2dc \uc774\ub3d9 \uac00\ub2a5\ud569\ub2c8\ub2e4");

                        // When the current position is already at or past maxViewSec, the seek is
                        // refused without moving the player.
                        if (positionMillis < contentsManager.getMaxViewSec() * 1000)
                        {
                            contentsManager.endPlaylog((int) (positionMillis / 1000));
                            contentsManager.startPlaylog(contentsManager.getMaxViewSec(), contentsManager.getPlayPath(), speedRate);
                            playerHelper.seekTo(contentsManager.getMaxViewSec());
                        }

                        return false;
                    }
                }
            }
            // Milliseconds are truncated to whole seconds for the log; for example 61999 ms logs
            // as 61.
            contentsManager.endPlaylog((int) (positionMillis / 1000));
            contentsManager.startPlaylog((int) (newPositionMillis / 1000), contentsManager.getPlayPath(), speedRate);
            return true;
        }

        // The controls stay visible for the whole drag, and onSeekEnd restarts the hide timer.
        @Override
        public void onSeekStart()
        {
            layoutManager.cancelReservedHideMode();
        }

        @Override
        public void onSeekEnd()
        {
            layoutManager.reserveHideMode();
        }

        // A resumed seek counts as the start of playback, so onPlayStart opens the first play log
        // and shows the start toasts.
        @Override
        public void onResumeSeek(long position)
        {
            onPlayStart(position);
        }

        // Each call is one tick. position is used as whole seconds here: it is passed to
        // endPlaylog and compared with acceptViewSec. remainTime is seconds, since it is
        // multiplied by 1000 before formatting. View and player work is posted with runOnUiThread.
        @Override
        public void onProgress(final long position, final long remainTime)
        {
            viewTicks++;

            // While PlayerControl has a resume pending, the current play log is closed at this
            // position.
            if (playerHelper.isPendingResume())
            {
                contentsManager.endPlaylog((int)position);
            }

            // After the first five ticks, the network type is checked on every third tick: 6, 9,
            // 12 and so on.
            if (viewTicks > 5 && viewTicks % 3 == 0)
            {
                checkNetworkChange();
            }

            // The label updates only while time remains; at 0 it keeps its last value.
            if (remainTime > 0)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String text = Utilities.GetTimeString(remainTime * 1000, true);
                        Log.d("TEST", "remain : " + remainTime + ", " + text);
                        remainTimeView.setText(text);
                    }
                });
            }

            // Periodic study alert configured per company
            long showAlertTime = ((SangSangPlayData) studyPlayData).showAlertTime;
            // A showAlertTime of 0 disables this. With 600, the player pauses on ticks 600, 1200
            // and so on, and the dialog button resumes it.
            if (showAlertTime > 0 && viewTicks % showAlertTime == 0)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playerHelper.pause();
                        showAlertDialog(getString(R.string.play_msg_study_alert_message), getString(R.string.play_msg_study_ok),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        playerHelper.play();
                                    }
                                });
                    }
                });
            }

            // Runs only against the real server and when the contents require the check. Every
            // 30th tick sends a request; the reply arrives asynchronously, so overlapDetected is
            // acted on during a later tick, and the dialog's only button ends the activity.
            if (DomainAddress.isRealServer() && contentsManager.isCheckOverlapStudy())
            {
                if (viewTicks % 30 == 0)
                {
                    checkOverlapStudy();
                }
                if (overlapDetected)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            playerHelper.pause();
                            showAlertDialog(getString(R.string.message_quit_for_overlay_play), getString(R.string.button_ok),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            finish();
                                        }
                                    });
                        }
                    });
                }
            }

            // Pass test: seconds watched this session plus seconds already recorded must exceed
            // acceptViewSec, and the position must also be past it. Example: viewSec 100,
            // viewSecThisTime 250, acceptViewSec 300 and position 320 give 350 > 300 and 320 >
            // 300, so the contents pass; at position 290 they would not.
            boolean done = "Y".equalsIgnoreCase(((SangSangPlayData) studyPlayData).contentsPassYn);
            int viewSec = ((SangSangPlayData) studyPlayData).viewSec;
            int acceptViewSec = ((SangSangPlayData) studyPlayData).acceptViewSec;

            if (! done && contentsManager.getViewSecThisTime() + viewSec > acceptViewSec && position > acceptViewSec)
            {
                done = true;
                // Once passed, confirmSeek no longer limits forward seeks. With speed control
                // shown, initSpeed(speedRate) replaces the limited speed list with the
                // unrestricted one.
                if (!passed)
                {
                    Log.d("TEST", "PASS");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            passed = true;
                            layoutManager.showMode();
                            toast.toast(R.drawable.baseline_check_circle_24_px, "", "\ud559\uc2b5 \uc778\uc815 \uae30\uc900 \ud1b5\uacfc\ud558\uc600\uc2b5\ub2c8\ub2e4");
                            layoutManager.reserveHideMode();
                            if (contentsManager.isShowSpeedControl())
                            {
                                toast.toast(R.drawable.baseline_check_circle_24_px, "\ubcf5\uc2b5\uc740 \uc774\ub3d9 \ubc0f \ubc30\uc18d\uc81c\ud55c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
                                layoutManager.initSpeed(speedRate);
                                layoutManager.setUseSpeed();
                            }
                        }
                    });
                }
            }

            // The next-course timer is prepared once, when 10 or fewer seconds remain and
            // next-course data has loaded. It starts here only when the contents have passed;
            // extendCountdown makes the first tick show 15. Otherwise the prepared timer waits for
            // onEnded.
            if (remainTime > 0 && remainTime <= 10)
            {
                // Prepare the next course popup near the end of playback
                if (nextCourseTimer == null && nextStudyData != null)
                {
                    nextCourseTimer = new NextCourseTimer();

                    if (done && nextStudyData != null)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NextCourseTimer timer = nextCourseTimer;
                                timer.extendCountdown();
                                timer.run();
                            }
                        });
                    }
                }
            }
        }

        // Closes the last play log and syncs progress. A prepared timer that is neither visible
        // nor cancelled starts with resetCountdown, so its first tick shows 5. The complete page
        // opens when total watched seconds exceed acceptViewSec, for example 250 + 100 > 300;
        // otherwise the center replay controls appear.
        @Override
        public void onEnded(long positionMillis)
        {
            contentsManager.endPlaylog((int) positionMillis / 1000);
            SyncUtility.get(PlayerActivity.this.getBaseContext()).syncAll(false, false);
            if (nextCourseTimer != null && ! nextCourseTimer.isShowing() && ! nextCourseTimer.isCancelled())
            {
                NextCourseTimer timer = nextCourseTimer;
                timer.resetCountdown();
                timer.run();
            }

            int viewSec = ((SangSangPlayData) studyPlayData).viewSec;
            int acceptViewSec = ((SangSangPlayData) studyPlayData).acceptViewSec;
            if (contentsManager.getViewSecThisTime() + viewSec > acceptViewSec)
            {
                if (layoutManager.isDualMode())
                {
                    layoutManager.closeDualmode();
                }
                bindCompleteView();
                layoutManager.openCompleteMode();
            }
            else
            {
                showViewById(R.id.layout_player_btn_center);
                hideViewById(R.id.player_btn_play);
                hideViewById(R.id.player_btn_pause);
                showViewById(R.id.player_btn_replay);
            }
        }

        // Only live errors are handled. Retry releases the player and initialises it again at the
        // last viewed second; the other button ends the activity.
        @Override
        public void onError(boolean live, Exception error)
        {
            if (live)
            {
                String message = "\ub85c\ub529 \uc911 \uc7ac\uc0dd\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.\n\n\ubc18\ubcf5\ub41c \uc2dc\ub3c4\uc5d0\ub3c4 \uc7ac\uc0dd\uc774 \uc548\ub41c\ub2e4\uba74\n\uace0\uac1d\uc13c\ud130\ub85c \ubb38\uc758\ud574\uc8fc\uc138\uc694";
                showConfirmDialog(message, "\uc7ac\uc2dc\ub3c4", "\ub2eb\uae30", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                playerHelper.release();
                                playerHelper.initPlayer(contentsType.isLocal(), contentsManager.getPlayPath(),
                                        contentsManager.getLastViewSec(), studyPlayData.userId);
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                finish();
                            }
                        });
            }
        }
        // Automatic playback is held back while a dialog from showAlertDialog, showConfirmDialog
        // or showCancelableDialog is open; their dismiss listeners clear dialogBuilder.
        @Override
        public boolean isAutoPlay()
        {
            return dialogBuilder == null;
        }
    };

    /**
     * Lets LayoutManager ask about playback and reach the activity's views, keyboard and play
     * logs.
     */
    public LayoutManager.PlayerCallback layoutListener = new LayoutManager.PlayerCallback()
    {
        @Override
        public boolean isPlaying()
        {
            return playerHelper.isEnabled();
        }

        @Override
        public void showKeyboard(int viewId)
        {
            // Focus comes first because the soft input is shown for the focused view; an id
            // missing from the current layout is ignored.
            final View view = findViewById(viewId);
            if (view != null)
            {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }

        @Override
        public void hideKeyboard(int viewId)
        {
            if(findViewById(viewId) != null)
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(viewId).getWindowToken(), 0);
            }
        }

        // Applies the chosen rate to the player and the label, then splits the play log at the
        // current second so each log has a single rate. Example: switching to 1.5 at second 42
        // ends the log at 42 and starts a new one at 42 with rate 1.5.
        @Override
        public void onSpeedChanged(LayoutManager.SpeedDecimal speed)
        {
            speedRate = speed.getFloat();
            playerHelper.setPlaybackSpeed(speed.getFloat());
            TextView textView = (TextView) findViewById(R.id.textview_speed_rate);
            textView.setText("x " + speed);

            int currentPlayTime = playerHelper.getPositionSeconds();

            // Close the current play log and start a new one with the new speed
            contentsManager.endPlaylog(currentPlayTime);
            contentsManager.startPlaylog(currentPlayTime, contentsManager.getPlayPath(), speed.getFloat());
        }

        // initViews looks up and binds all views again for the layout of the new orientation.
        @Override
        public void onOrientationChanged(int orientation)
        {
            initViews();
        }
    };

    /**
     * Lets OrientationControl ask whether the player is locked.
     */
    public OrientationControl.ICallback lockCallback = new OrientationControl.ICallback()
    {
        @Override
        public boolean isLocked()
        {
            return layoutManager.isLocked();
        }
    };

    public View.OnClickListener speedControlListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            layoutManager.openSpeedControl();
        }
    };

    /**
     * Moves to the next course at once. The current log is closed and progress synced first, the
     * auto-play budget is refilled, and the pending countdown is removed from the handler.
     * requestImagineInfoFromServer loads the next contents asynchronously and calls initPlayer on
     * success, and clearing the timer lets the new contents prepare its own.
     */
    public View.OnClickListener nextCourseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            contentsManager.endPlaylog(playerHelper.getPositionSeconds());
            SyncUtility.get(PlayerActivity.this).syncAll(false, false);
            FensazaLog.get(PlayerActivity.this).d("PlayerActivity", "sync progress");

            playerSetting.nextAutoPlayRemainCount = playerSetting.nextAutoPlayCount;
            if (nextCourseTimer != null)
            {
                handler.removeCallbacks(nextCourseTimer);
            }

            requestImagineInfoFromServer(nextStudyData.contentsSeq, nextStudyData.goodsId, nextStudyData.seGoodsId);
            nextCourseTimer = null;
        }
    };

    /**
     * Handler of the current-course panel's button: it hides the panel with its countdown and
     * restarts playback from second 0.
     */
    public View.OnClickListener cancelCourseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            currentCourseTimer.hideCurrentCourseInfo();
            playerHelper.seekTo(0);
        }
    };

    /**
     * From API 23 on, the PiP service is launched only with the overlay permission; without it the
     * settings screen for the permission opens and nothing starts in this tap.
     */
    public View.OnClickListener floatingListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                if (Settings.canDrawOverlays(PlayerActivity.this))
                {
                    launchPipPlayer();
                }
                else
                {
                    // Ask for the overlay permission first
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
            else
            {
                launchPipPlayer();
            }
        }
    };

    /**
     * Closes the play log before leaving, then opens the curation page with the seconds watched
     * this session. The page answers through onActivityResult with request code 1200.
     */
    public View.OnClickListener courseInfoListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            contentsManager.endPlaylog(playerHelper.getPositionSeconds());

            SangSangPlayData data = (SangSangPlayData) studyPlayData;
            String t = String.format( Locale.getDefault(), "/Curation/PopupCuration.aspx?company_seq=%d&contract_no=%d&user_id=%s&goods_id=%s&&studySecNow=%d",
                    data.companySeq, data.contractNo, data.userId, data.goodsId, contentsManager.getViewSecThisTime());

            String logURL = DomainAddress.getUrlMLC(PlayerActivity.this.getBaseContext()) + t;
            FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "url : " + logURL);

            String url = DomainAddress.getUrlMLC(getBaseContext()) + t;

            Intent intent = new Intent(PlayerActivity.this, StudyInfoHtmlActivity.class);
            intent.putExtra("url", url);

            startActivityForResult(intent, 1200);
        }
    };

    /**
     * The note and list buttons open dual mode on the note side; only the review button passes
     * false, which selects the review side. Note counts and the list are refilled after initViews,
     * and a saved review (seq > 0) is shown on its page.
     */
    public View.OnClickListener openDualListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            layoutManager.openDualmode(v.getId() != R.id.button_open_review);
            initViews();

            bindGroupNoteCountView();
            bindMyNoteListView();

            if (v.getId() == R.id.button_open_review)
            {
                if (editingReview.seq > 0)
                {
                    layoutManager.openExistedReviewPage();
                    bindReviewContents(editingReview);
                }
            }
        }
    };

    /**
     * Switches tabs through the selected state. The review tab shows the saved review when
     * editingReview.seq is positive, or the empty review page otherwise.
     */
    public View.OnClickListener reviewTabListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.button_view_note)
            {
                findViewById(R.id.button_view_review).setSelected(false);
                v.setSelected(true);
                layoutManager.openNotePage();
                bindMyNoteListView();
                bindGroupNoteCountView();
            }
            else
            {
                findViewById(R.id.button_view_note).setSelected(false);
                v.setSelected(true);
                if (editingReview.seq > 0)
                {
                    layoutManager.openExistedReviewPage();
                    bindReviewContents(editingReview);
                }
                else
                {
                    layoutManager.openReviewPage();
                }
            }
        }
    };

    /**
     * The note type changes only when the tapped tab is not already selected. Either way the
     * matching list is cleared and reloaded from page 0; the group branch calls loadMyNoteList,
     * which reloads both lists.
     */
    public View.OnClickListener noteTabListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (! v.isSelected())
            {
                layoutManager.selectNoteType(v.getId() == R.id.layout_button_mynote);
            }
            if  (v.getId() == R.id.layout_button_mynote)
            {
                myNotes.clear();
                loadMyNotes(false);
            }
            else
            {
                groupNotes.clear();
                loadMyNoteList(false);
            }
        }
    };

    /**
     * Zero-based page index shared by loadMyNotes and loadMyNoteList: reset to 0 on a fresh load
     * and raised by one on each scroll-end load.
     */
    public int noteListPage = 0;
    /**
     * Page size sent with every note list request.
     */
    public int pageSize = 200;

    /**
     * At the end of the scroll the next page is loaded only while fewer notes are held than the
     * total. Example: 200 own notes held with a totalCount of 350 requests page 1.
     */
    public CustomScrollView.ScrollViewListener scrollListener = new CustomScrollView.ScrollViewListener()
    {
        @Override
        public void onScrollEnded()
        {
            if (layoutManager.isMyNote())
            {
                if (myNotes.size() < getMyNoteSize())
                {
                    loadMyNotes(true);
                }
            }
            else
            {
                if (groupNotes.size() < getGroupNoteSize())
                {
                    loadMyNoteList(true);
                }
            }
        }
    };

    /**
     * Each star view carries its rank as a String tag. A tag of 3 selects stars 1 to 3, clears 4
     * and 5, and stores 3 as the grade.
     */
    public View.OnClickListener starRatingListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int rate = Integer.valueOf((String)v.getTag());
            findViewById(R.id.icon_star_1).setSelected(rate >= 1);
            findViewById(R.id.icon_star_2).setSelected(rate >= 2);
            findViewById(R.id.icon_star_3).setSelected(rate >= 3);
            findViewById(R.id.icon_star_4).setSelected(rate >= 4);
            findViewById(R.id.icon_star_5).setSelected(rate >= 5);
            editingReview.gradeNum = rate;
        }
    };

    /**
     * Starts a note tied to the current playback second. markSec holds the position, the time mark
     * is shown because markSecHideYn is N, and openType starts at 1.
     */
    public View.OnClickListener newNoteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pausePlayback();
            layoutManager.openNewNote();
            editingNote = new NoteData();
            editingNote.companySeq = ((SangSangPlayData) studyPlayData).companySeq;
            editingNote.contentsSeq = ((SangSangPlayData) studyPlayData).contentsSeq;
            editingNote.contractNo = ((SangSangPlayData) studyPlayData).contractNo;
            editingNote.regDate = studyPlayData.userId;
            editingNote.markSecHideYn = "N";
            editingNote.userId = studyPlayData.userId;
            editingNote.markSec = playerHelper.getPositionSeconds();
            editingNote.openType = 1;

            showNewNote();
        }
    };

    /**
     * Removes the time mark from the note in the form; showNewNote reads markSecHideYn, so the
     * mark stays hidden after a rebind.
     */
    public View.OnClickListener hideNoteTimeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            findViewById(R.id.layout_button_note_player_time).setVisibility(View.GONE);
            editingNote.markSecHideYn = "Y";
        }
    };

    /**
     * Toggles openType between 1 and 0; 1 is shown as the selected label. getPublicNotes collects
     * notes whose openType is 0.
     */
    public View.OnClickListener noteTypeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (editingNote.openType == 1)
            {
                editingNote.openType = 0;
            }
            else
            {
                editingNote.openType = 1;
            }

            TextView type =  (TextView) findViewById(R.id.text_new_note_type);
            if (editingNote.openType == 0)
            {
                type.setText("\ube44\uacf5\uac1c");
                type.setSelected(false);
            }
            else
            {
                type.setText("\uacf5\uac1c");
                type.setSelected(true);
            }
        }
    };

    /**
     * An empty form closes without asking; otherwise saveNoteAndClose asks whether to save, with
     * no follow-up action.
     */
    public View.OnClickListener cancelNoteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            editingNote.noteContents = ((EditText)findViewById(R.id.edittext_note)).getText().toString();
            if (TextUtils.isEmpty(editingNote.noteContents))
            {
                resumePlayer();
                layoutManager.closeNewNote();
            }
            else
            {
                saveNoteAndClose(null);
            }
        }
    };

    /**
     * A positive noteNo means the note exists on the server, so it is modified; otherwise it is
     * added. Both send methods refuse empty text with an alert.
     */
    public View.OnClickListener saveNoteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            editingNote.noteContents = ((EditText)findViewById(R.id.edittext_note)).getText().toString();
            if (editingNote.noteNo > 0)
            {
                sendModifyNote(editingNote, null);
            }
            else
            {
                sendAddNote(editingNote, null);
            }
        }
    };

    /**
     * Opened from the complete page. A prepared timer that is not showing restarts with 6 seconds;
     * that tick runs while autoPlayNext is still true, so it posts one more tick. That next tick
     * finds the form open and autoPlayNext false, so it makes the panel invisible and stops. The
     * form opens on the review side with a fresh ReviewData holding grade 5 and the user and
     * contents keys.
     */
    public View.OnClickListener writeReviewListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (nextCourseTimer != null)
            {
                if (!nextCourseTimer.isShowing())
                {
                    handler.removeCallbacks(nextCourseTimer);
                    NextCourseTimer timer = nextCourseTimer;
                    timer.resetCountdown();
                    timer.run();
                }
            }

            layoutManager.closeCompleteMode();

            autoPlayNext = false;
            layoutManager.openDualmode(false);
            layoutManager.openNewReview();

            hideViewById(R.id.player_btn_play);
            hideViewById(R.id.player_btn_pause);
            showViewById(R.id.player_btn_replay);

            editingReview = new ReviewData();
            editingReview.gradeNum = 5;
            editingReview.userId = studyPlayData.userId;
            editingReview.companySeq = ((SangSangPlayData) studyPlayData).companySeq;
            editingReview.contentsSeq = ((SangSangPlayData) studyPlayData).contentsSeq;
            editingReview.contractNo = ((SangSangPlayData) studyPlayData).contractNo;
            editingReview.goodsId = ((SangSangPlayData) studyPlayData).goodsId;

            resetReviewForm();
        }
    };

    /**
     * Used from the review page in dual mode. If a next-course timer exists, automatic play of the
     * next course is switched off before the form opens, and resetReviewForm shows five stars and
     * empty text.
     */
    public View.OnClickListener newReviewButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (nextCourseTimer != null)
            {
                autoPlayNext = false;
            }

            pausePlayback();
            layoutManager.openNewReview();
            editingReview = new ReviewData();
            editingReview.gradeNum = 5;
            editingReview.userId = studyPlayData.userId;
            editingReview.companySeq = ((SangSangPlayData) studyPlayData).companySeq;
            editingReview.contentsSeq = ((SangSangPlayData) studyPlayData).contentsSeq;
            editingReview.contractNo = ((SangSangPlayData) studyPlayData).contractNo;
            editingReview.goodsId = ((SangSangPlayData) studyPlayData).goodsId;
            resetReviewForm();
        }
    };

    /**
     * The follow-up posts the next-course timer again unless it was cancelled. With empty text the
     * form closes at once, and the timer is posted only while its panel is hidden. With text,
     * saveReviewAndClose asks first and gets the follow-up only when the panel is not showing.
     */
    public View.OnClickListener reviewCancelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (nextCourseTimer != null && ! nextCourseTimer.isCancelled())
                    {
                        handler.post(nextCourseTimer);
                    }
                }
            };

            editingReview.contentsText = ((TextView)findViewById(R.id.edittext_review)).getText().toString();
            if (TextUtils.isEmpty(editingReview.contentsText))
            {
                resumePlayer();
                layoutManager.closeNewReview(false, playerHelper.isEnded());
                if (nextCourseTimer != null)
                {
                    if (! nextCourseTimer.isShowing())
                    {
                        runnable.run();
                    }
                }
            }
            else
            {
                if (nextCourseTimer != null && nextCourseTimer.isShowing())
                {
                    saveReviewAndClose(null);
                }
                else
                {
                    saveReviewAndClose(runnable);
                }
            }
        }
    };

    /**
     * Text that passes isValidText is submitted. The timer follow-up is passed only when playback
     * has ended and the panel is hidden, so the countdown starts after the review is stored; other
     * text gets an alert instead.
     */
    public View.OnClickListener reviewSaveListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (nextCourseTimer != null && ! nextCourseTimer.isCancelled())
                    {
                        handler.post(nextCourseTimer);
                    }
                }
            };

            editingReview.contentsText = ((TextView)findViewById(R.id.edittext_review)).getText().toString();

            if (isValidText(editingReview.contentsText))
            {
                if (playerHelper.isEnded() && nextCourseTimer != null && ! nextCourseTimer.isShowing())
                {
                    submitReview(editingReview, runnable);
                }
                else
                {
                    submitReview(editingReview, null);
                }
            }
            else
            {
                showAlertDialog("\ud2b9\uc218\ubb38\uc790\uc640 \uc22b\uc790\ub294 3\uc790 \uc774\uc0c1 \ubc18\ubcf5 \uc785\ub825\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc2dc \uc785\ub825\ud574 \uc8fc\uc138\uc694", getString(R.string.button_ok), null);
            }
        }
    };

    // Rejects text where a non-letter character is repeated three times in a row
    public final boolean isValidText(String text)
    {
        // Text made only of Latin letters and the Hangul ranges in the pattern passes at once.
        // Otherwise each index up to length minus 3 is checked, and a character outside that set
        // followed by two equal characters fails. Examples: hello passes, ok!!! fails at the first
        // !, a111b fails, and !! passes because the loop needs three characters. Empty text also
        // returns true here; submitReview rejects it separately.
        Pattern p = Pattern.compile("[a-zA-Z\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]+");
        if (p.matcher(text).matches())
        {
            return true;
        }

        for (int j = 0; j < text.length() - 2; j++)
        {
            char c = text.charAt(j);
            if (p.matcher(String.valueOf(c)).matches())
            {
                continue;
            }

            if (c == text.charAt(j + 1) && c == text.charAt(j + 2))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Actions from each note row in the list.
     */
    public ItemNoteView.INoteItemListener noteItemListener = new ItemNoteView.INoteItemListener()
    {
        // Editing reuses the new-note form: the row's NoteData becomes editingNote, and its
        // positive noteNo later sends the save to sendModifyNote.
        @Override
        public void goEdit(NoteData noteData)
        {
            playerHelper.pause();
            editingNote = noteData;
            showNewNote();
            layoutManager.openNewNote();
        }

        // Deletion happens only through the confirm button; the cancel button has a null listener,
        // so it only closes the dialog.
        @Override
        public void onDelete(final NoteData note)
        {
            showConfirmDialog("\ub178\ud2b8\ub97c \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "\ud655\uc778", "\ucde8\uc18c", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    sendDeleteNote(note);
                }
            }, null);
        }

        // Jumps to a note's second. With progress restriction, a forward jump past maxViewSec is
        // capped: current 30, note at 200 and max 120 moves to 120 and shows the toast. Only the
        // uncapped path resumes a paused player.
        @Override
        public void onPlay(int sec)
        {
            layoutManager.showMode();
            int current = playerHelper.getPositionSeconds();
            if (current < sec && contentsManager.isProgressRestriction())
            {
                if (sec > contentsManager.getMaxViewSec())
                {
                    toast.toast(R.drawable.outline_error_24_px, "\ud559\uc2b5 \uc644\ub8cc \uc2dc \uc774\ub3d9 \uac00\ub2a5\ud569\ub2c8\ub2e4");
                    playerHelper.seekTo(contentsManager.getMaxViewSec());
                    return;
                }
            }

            playerHelper.seekTo(sec);
            if (! playerHelper.isEnabled())
            {
                resumePlayer();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The settings JSON must be parsed before PlayerControl is built, because the constructor
        // takes imaginePassPercent.
        String json = new PlayerPreference(PlayerActivity.this).getNewPlayerSetting();
        playerSetting = new Gson().fromJson(json, PlayerSettingData.class);

        playerHelper = new PlayerControl(this, playerEventListener, playerSetting.imaginePassPercent);
        network = new Network(this);
        networkStatus = network.getNetworkType();
        handler = new Handler();

        // initPlayer reads these same extras again after requestImagineInfoFromServer rewrites
        // them.
        contentsType = (ContentsType)getIntent().getSerializableExtra("contents_type");
        studyPlayData = (StudyPlayData)getIntent().getSerializableExtra("study_play_data");
        fromExternal = getIntent().hasExtra("from");

        // For an external launch, the from extra makes the second argument false.
        orientationControl = new OrientationControl(this, ! fromExternal, lockCallback);

        // These must exist before applyOrientation, because initViews calls into contentsManager,
        // layoutManager, toast and volumeController.
        contentsManager = new ContentsManager(this, contentsType, studyPlayData);
        layoutManager = new LayoutManager(this, layoutListener);
        toast = new CustomToast();
        volumeController = new PlayerVolumeController();

        applyOrientation(this.getResources().getConfiguration().orientation);
        // By now initViews has attached the PlayerView, progress bar and buffering view, so the
        // player starts with its views in place, at the last viewed second.
        playerHelper.initPlayer(contentsType.isLocal(), contentsManager.getPlayPath(), contentsManager.getLastViewSec(), studyPlayData.userId);
        playerHelper.setPlaybackSpeed(speedRate);

        // The automatic-play budget starts full; each automatic move in NextCourseTimer uses one.
        playerSetting.nextAutoPlayRemainCount = playerSetting.nextAutoPlayCount;

        // SangSang data takes the pass flag from contentsPassYn, other data from passYn.
        if (studyPlayData instanceof SangSangPlayData)
        {
            passed = "Y".equalsIgnoreCase(((SangSangPlayData)studyPlayData).contentsPassYn);
        }
        else
        {
            passed = "Y".equalsIgnoreCase(studyPlayData.passYn);
        }
        autoPlayNext = "Y".equalsIgnoreCase(playerSetting.nextAutoPlayYn);
        // Sends the requests for the next course, series info and notes; their replies arrive
        // later.
        loadCourseInfo();

        // Keep the screen on and show the player over the lock screen
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // From API 27 on, the activity methods are used for showing over the lock screen and
        // turning the screen on, in addition to the window flags above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        // When the preference asks for it, playback waits for the ensure-movie dialog: OK starts
        // the play log and resumes, cancel closes the player.
        if (new PlayerPreference(PlayerActivity.this).isShowAlertEnsureMovie())
        {
            showEnsureMovieAlert();
        }
    }

    /**
     * Shared by onCreate, initPlayer and onConfigurationChanged: the orientation is applied first,
     * then the content view for it, then initViews binds the views inside it.
     */
    public final void applyOrientation(int orientation)
    {
        orientationControl.setOrientation(orientation);
        layoutManager.setContentsView(orientation);
        initViews();
    }

    // Rebuilds the player for the contents currently stored in the intent
    public final void initPlayer()
    {
        // The old player is paused and released before a new one is built from the rewritten
        // intent extras.
        playerHelper.pause();
        playerHelper.release();

        // The timer and series info belong to the previous contents; loadCourseInfo below fetches
        // new data.
        nextCourseTimer = null;
        seriesInfo = null;

        // A fresh ReviewData drops the previous contents' review, so the review tab starts empty.
        editingReview = new ReviewData();
        if (layoutManager.isDualMode())
        {
            layoutManager.closeDualmode();
        }

        playerHelper = new PlayerControl(this, playerEventListener, playerSetting.imaginePassPercent);
        contentsType = (ContentsType) getIntent().getSerializableExtra("contents_type");
        studyPlayData = (StudyPlayData) getIntent().getSerializableExtra("study_play_data");

        contentsManager = new ContentsManager(this, contentsType, studyPlayData);

        // Views are bound before initPlayer, as in onCreate.
        applyOrientation(this.getResources().getConfiguration().orientation);

        playerHelper.initPlayer(contentsType.isLocal(), contentsManager.getPlayPath(), contentsManager.getLastViewSec(), studyPlayData.userId);

        if (studyPlayData instanceof SangSangPlayData)
        {
            passed = "Y".equalsIgnoreCase(((SangSangPlayData)studyPlayData).contentsPassYn);
        }
        else
        {
            passed = "Y".equalsIgnoreCase(studyPlayData.passYn);
        }
        autoPlayNext = "Y".equalsIgnoreCase(playerSetting.nextAutoPlayYn);
        loadCourseInfo();
        // The complete page and the next-course panel left over from the previous contents are
        // closed, and the controls are shown.
        layoutManager.closeCompleteMode();
        layoutManager.showMode();
        if (playerHelper.isEnabled())
        {
            layoutManager.reserveHideMode();
        }
        findViewById(R.id.layout_next_course_info_touch).setVisibility(View.GONE);
        findViewById(R.id.layout_next_course_info).setVisibility(View.GONE);

        if (new PlayerPreference(PlayerActivity.this).isShowAlertEnsureMovie())
        {
            showEnsureMovieAlert();
        }
    }

    /**
     * Binds every view of the current layout, so it runs again after each orientation change and
     * contents switch. Lookups are null-checked where a view may be missing from the current
     * layout.
     */
    public final void initViews()
    {
        remainTimeView = (TextView) findViewById(R.id.textview_remain_time);

        playerHelper.attachViews((PlayerView)findViewById(R.id.playerView),
                (CustomProgressBar)findViewById(R.id.player_progress_bar), findViewById(R.id.progress_buffering));
        playerHelper.setPlaybackSpeed(speedRate);
        volumeController.attach(findViewById(R.id.layout_player_volume), (SeekBar) findViewById(R.id.seekbar_player_volume), findViewById(R.id.layout_volume_background));

        // Before passing, the speed list is limited by the pass percent and the contents' minimum
        // and maximum play rates; after passing, only the current rate is given.
        if (! passed)
        {
            layoutManager.initSpeed(playerSetting.imaginePassPercent, speedRate, studyPlayData.minPlayRate, studyPlayData.maxPlayRate);
        }
        else
        {
            layoutManager.initSpeed(speedRate);
        }

        toast.setRootview(findViewById(R.id.layout_toast_root));

        String courseName = studyPlayData.courseName;
        // Series order defaults to 1/1; micro learning contents use their own number and count,
        // for example 3/8.
        String seriesInfo = "1/1";

        if (contentsType == ContentsType.MICRO_LEARNING)
        {
            SangSangPlayData data = (SangSangPlayData)studyPlayData;
            courseName = data.contentsName;
            seriesInfo = data.seriesThisNumber + "/" + data.seriesTotalCount;

            ImageView img = (ImageView) findViewById(R.id.image_course_icon);
            if (img != null)
            {
                // A goodsId equal to seGoodsId marks a single course, shown with the course icon
                // and no series order; otherwise the series icon and order are shown.
                if (data.goodsId.equalsIgnoreCase(data.seGoodsId))
                {
                    img.setImageResource(R.drawable.icon_course);
                    hideViewById(R.id.textview_serise_order);
                }
                else
                {
                    img.setImageResource(R.drawable.icon_series);
                    showViewById(R.id.textview_serise_order);
                }
            }
        }

        setTextView(R.id.textview_course_name, courseName);
        setTextView(R.id.textview_speed_rate, "x " + speedRate);
        setTextView(R.id.textview_serise_order, seriesInfo);

        layoutManager.setOnClickListenerInView(R.id.button_close, closeListener);

        layoutManager.setOnClickListenerInView(R.id.player_btn_play, playPauseListener);
        layoutManager.setOnClickListenerInView(R.id.player_btn_pause, playPauseListener);

        // Play and pause are set to match the player, because this may be a freshly bound layout.
        if (playerHelper.isEnabled())
        {
            findViewById(R.id.player_btn_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.player_btn_play).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.player_btn_pause).setVisibility(View.GONE);
            findViewById(R.id.player_btn_play).setVisibility(View.VISIBLE);
        }

        layoutManager.setOnClickListenerInView(R.id.player_btn_backward, backwardListener);
        layoutManager.setOnClickListenerInView(R.id.player_btn_forward, forwardListener);

        // With progress restriction the forward button is hidden and the progress bar moves next to the backward button
        if (contentsManager.isProgressRestriction())
        {
            findViewById(R.id.player_btn_forward).setVisibility(View.GONE);
            // removeRule needs API 17. The new RIGHT_OF rule anchors the bar to the backward
            // button now that forward is gone.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_player_bottom_upper);
            if (layout != null)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((CustomProgressBar) findViewById(R.id.player_progress_bar)).getLayoutParams();
                if (Build.VERSION.SDK_INT >= 17)
                {
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                }
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.player_btn_backward);
            }
        }

        layoutManager.setOnClickListenerInView(R.id.image_button_center_replay, replayListener);

        layoutManager.setOnClickListenerInView(R.id.player_btn_replay, replayListener);

        layoutManager.setOnClickListenerInView(R.id.player_btn_remode, rotateListener);
        layoutManager.setOnClickListenerInView(R.id.button_lock, lockListener);

        layoutManager.setOnClickListenerInView(R.id.button_open_note, openDualListener);
        layoutManager.setOnClickListenerInView(R.id.button_open_review, openDualListener);

        layoutManager.setOnClickListenerInView(R.id.button_speed_control, speedControlListener);

        layoutManager.setOnClickListenerInView(R.id.layout_button_floating, floatingListener);
        layoutManager.setOnClickListenerInView(R.id.player_btn_view_list, openDualListener);
        layoutManager.setOnClickListenerInView(R.id.layout_course_info, courseInfoListener);

        layoutManager.setOnClickListenerInView(R.id.image_button_center_play, playPauseListener);

        layoutManager.setOnClickListenerInView(R.id.button_note_close_in_note_review, dualCloseListener);

        layoutManager.setOnClickListenerInView(R.id.button_note_close, dualCloseListener);

        layoutManager.setOnClickListenerInView(R.id.player_btn_fullmode, fullModeListener);

        layoutManager.setOnClickListenerInView(R.id.button_view_note, reviewTabListener);
        layoutManager.setOnClickListenerInView(R.id.button_view_review, reviewTabListener);

        layoutManager.setOnClickListenerInView(R.id.layout_button_mynote, noteTabListener);
        layoutManager.setOnClickListenerInView(R.id.layout_button_groupnote, noteTabListener);

        layoutManager.setOnClickListenerInView(R.id.layout_button_note_new, newNoteListener);

        // The note scroll view reports the end of scrolling to scrollListener, which loads the
        // next page.
        CustomScrollView scrollView = (CustomScrollView) findViewById(R.id.scrollview_layout_note);
        if (scrollView != null)
        {
            scrollView.setListener(scrollListener);
        }

        layoutManager.setOnClickListenerInView(R.id.icon_star_1, starRatingListener);
        layoutManager.setOnClickListenerInView(R.id.icon_star_2, starRatingListener);
        layoutManager.setOnClickListenerInView(R.id.icon_star_3, starRatingListener);
        layoutManager.setOnClickListenerInView(R.id.icon_star_4, starRatingListener);
        layoutManager.setOnClickListenerInView(R.id.icon_star_5, starRatingListener);

        layoutManager.setOnClickListenerInView(R.id.layout_button_note_player_time, hideNoteTimeListener);
        layoutManager.setOnClickListenerInView(R.id.text_new_note_type, noteTypeListener);
        layoutManager.setOnClickListenerInView(R.id.text_player_note_new_button_cancel, cancelNoteListener);
        layoutManager.setOnClickListenerInView(R.id.text_player_note_new_button_save, saveNoteListener);

        layoutManager.setOnClickListenerInView(R.id.button_new_review, newReviewButtonListener);
        layoutManager.setOnClickListenerInView(R.id.text_player_review_new_button_cancel, reviewCancelListener);
        layoutManager.setOnClickListenerInView(R.id.text_player_review_new_button_save, reviewSaveListener);
        layoutManager.setOnClickListenerInView(R.id.text_review_contents, newReviewListener);

        // Notes are limited to 2000 characters and reviews to 500; each CustomLengthFilter carries
        // the message it shows at the limit.
        EditText editText = (EditText) findViewById(R.id.edittext_note);
        if (editText != null)
        {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new CustomLengthFilter(this, 2000, "2000\uc790\uae4c\uc9c0 \uc791\uc131 \uac00\ub2a5\ud569\ub2c8\ub2e4");
            editText.setFilters(filterArray);
        }

        editText = (EditText) findViewById(R.id.edittext_review);
        if (editText != null)
        {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new CustomLengthFilter(this, 500, "500\uc790\uae4c\uc9c0 \uc791\uc131 \uac00\ub2a5\ud569\ub2c8\ub2e4");
            editText.setFilters(filterArray);
        }

        layoutManager.setOnClickListenerInView(R.id.button_complete_close, dualCloseListener);
        layoutManager.setOnClickListenerInView(R.id.button_write_review, writeReviewListener);

        // Feature switches from the player settings: notes and reviews are on when their use type
        // is 1, group notes when groupNoteHideYn is N, and speed control comes from
        // contentsManager.
        layoutManager.initView(1 == playerSetting.noteUseType, 1 == playerSetting.reviewUseYype, "N".equalsIgnoreCase(playerSetting.groupNoteHideYn), contentsManager.isShowSpeedControl());
        // With no resume pending, the seek buttons stay disabled until onPlayStart enables them.
        if (! playerHelper.isPendingResume())
        {
            View view = findViewById(R.id.player_btn_backward);
            if (view != null)
            {
                view.setEnabled(false);
            }

            view = findViewById(R.id.player_btn_forward);
            if (view != null)
            {
                view.setEnabled(false);
            }
        }

        // With automatic play off, a prepared timer is posted again, so its panel is shown in the
        // new layout.
        if (nextCourseTimer != null && ! autoPlayNext)
        {
            handler.post(nextCourseTimer);
        }
    }

    /**
     * Handles the curation page opened by courseInfoListener with code 1200. A pip_url extra
     * stores the returned url as a PiP request and launches PiP, after the overlay permission
     * check from API 23 on. A player_url extra names another contents to load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1200)
        {
            if (resultCode == RESULT_OK)
            {
                if (data.hasExtra("pip_url"))
                {
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        if(!Settings.canDrawOverlays(PlayerActivity.this))
                        {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            return;
                        }
                    }

                    try
                    {
                        JSONObject object = new JSONObject();
                        object.put("url", data.getStringExtra("url"));
                        new PlayerPreference(PlayerActivity.this).setNewPlayerReqAboutPip(object.toString());
                    }
                    catch (JSONException e)
                    {
                        FensazaLog.get(getBaseContext()).printStackTrace(e);
                    }

                    launchPipPlayer();
                }
                else if (data.hasExtra("player_url"))
                {
                    String url = data.getStringExtra("player_url");
                    url = url.replace("sangsangdrmplayer://", "").replaceAll("'", "").replaceAll("\"", "");

                    String[] parts = url.split("/");

                    int contentSeq = Integer.parseInt(parts[1]);

                    String goodsId = parts[2].toUpperCase();
                    String seGoodsId = parts[3].toUpperCase();

                    requestImagineInfoFromServer(contentSeq, goodsId, seGoodsId);
                }
            }
        }
    }

    /**
     * Back closes the innermost layer. An open form goes through the save-or-discard helpers, and
     * dual mode otherwise closes. Back does nothing while locked, then closes the speed control,
     * and only then leaves the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (layoutManager.isDualMode())
        {
            if (layoutManager.isWriteMode())
            {
                if (layoutManager.isWriteNote())
                {
                    saveNoteAndClose(null);
                }
                else
                {
                    saveReviewAndClose(null);
                }
            }
            else
            {
                layoutManager.closeDualmode();
            }
        }
        else if (layoutManager.isLocked())
        {
            // Back is ignored while the player is locked
        }
        else if (layoutManager.isSpeedMode())
        {
            layoutManager.closeSpeedControl(false);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Typed text is copied into editingNote or editingReview before applyOrientation binds the
        // new layout; showNewNote or bindReviewForm below puts it back.
        if (layoutManager.isWriteMode())
        {
            if (layoutManager.isWriteNote())
            {
                editingNote.noteContents = ((EditText)findViewById(R.id.edittext_note)).getText().toString();
            }
            else
            {
                editingReview.contentsText = ((EditText)findViewById(R.id.edittext_review)).getText().toString();
            }
        }

        applyOrientation(newConfig.orientation);

        // With a resume pending and the player enabled, the controls are shown and a fresh
        // auto-hide is scheduled.
        if (playerHelper.isPendingResume() && playerHelper.isEnabled())
        {
            layoutManager.cancelReservedHideMode();
            layoutManager.showMode();
            layoutManager.reserveHideMode();
        }

        // Dual-mode contents are rebound for the active tab: own notes, group notes or the saved
        // review.
        if (layoutManager.isDualMode())
        {
            bindMyNoteCount();
            bindGroupNoteCountView();

            if (layoutManager.isMyNote())
            {
                bindMyNoteListView();
            }
            else if (layoutManager.isGroupNote())
            {
                bindGroupNoteList();
            }
            else
            {
                if (editingReview.seq > 0)
                {
                    layoutManager.openExistedReviewPage();
                    bindReviewContents(editingReview);
                }
            }
        }
        if (layoutManager.isWriteMode())
        {
            if (layoutManager.isWriteNote())
            {
                bindMyNoteListView();
                showNewNote();
            }
            else
            {
                bindReviewForm();
            }
        }
        // The complete page is rebound, so its title and course name follow the current series
        // info.
        if (layoutManager.isCompletePage())
        {
            bindCompleteView();
        }
    }

    @Override
    public void onDestroy()
    {
        // The player is released before super.onDestroy; the progress sync and the termination log
        // are sent afterwards.
        playerHelper.release();
        super.onDestroy();
        SyncUtility.get(PlayerActivity.this).syncAll(false, false);
        FensazaLog.get(this).d("TEST", "sync progress");

        HNLogMgr.getInstance(getApplicationContext()).sendLog("_DEBUG_", "PlayerDestroy_newplayer", "PlayerDidTerminate", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys go to the player's volume controller, and its return value decides whether
        // the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            return volumeController.handleKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PiP starts unless some result is denied; an empty result array leaves required true, so
        // it starts as well.
        boolean required = true;

        for (int i: grantResults)
        {
            if (i == PackageManager.PERMISSION_DENIED)
            {
                required = false;
                break;
            }
        }

        if (required)
        {
            launchPipPlayer();
        }

        FensazaLog.get(this).d("TEST", "onRequestPermissionsResult");
    }

    @Override
    public void onStart()
    {
        super.onStart();

        HNLogMgr.getInstance(getApplicationContext()).sendLog("_DEBUG_", "Player_onStart_newplayer", "PlayerDidBecomeActive", null);

        // Orientation sensing turns on again; playback resumes only when a resume is pending and
        // no form is open.
        orientationControl.enable();

        if (! layoutManager.isWriteMode() && playerHelper.isPendingResume())
        {
            resumePlayer();
        }
        // onStop removed the pending countdown tick, so a timer that is not cancelled is posted
        // again a second later.
        if (nextCourseTimer != null && ! nextCourseTimer.isCancelled())
        {
            handler.postDelayed(nextCourseTimer,1000);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        HNLogMgr.getInstance(getApplicationContext()).sendLog("_DEBUG_", "Player_onStop_newplayer", "PlayerDidEnterBackground", null);
        FensazaLog.get(this).i("PlayerActivity", "onStop Called");

        // The countdown tick is removed so it does not advance while stopped, and pausePlayback
        // closes the play log at the current second.
        if (nextCourseTimer != null && ! nextCourseTimer.isCancelled())
        {
            handler.removeCallbacks(nextCourseTimer);
        }

        orientationControl.disable();
        pausePlayback();
    }

    /**
     * Loads another contents by id. If can_play_yn is not Y, only a message dialog appears, with a
     * default text when return_msg is empty. Contents that are not vertical and have no
     * samStudyContentsSeq are saved to the download database, turned into new play data and
     * started through initPlayer. Otherwise the request is stored for the old player and this
     * activity finishes.
     */
    public final void requestImagineInfoFromServer(int contentSeq, String goodsId, String seGoodsId)
    {
        String t = String.format(Locale.getDefault(), "/api/Sync/PlayImagineInfo?user_id=%s&company_seq=%d&contract_no=%d&contents_seq=%d&goods_id=%s&se_goods_id=%s",
                studyPlayData.userId, ((SangSangPlayData) studyPlayData).companySeq, ((SangSangPlayData) studyPlayData).contractNo ,contentSeq, goodsId, seGoodsId);

        final Call call = new Call(DomainAddress.getUrlApi(this) + t);

        call.call(new Callback()
        {
            @Override
            public void onResponse(Call call, int responseCode, Response response)
            {
                // These entries go with every log sent for this request.
                Map<String, String> header = new HashMap<>();
                header.put("errorCode", String.valueOf(responseCode));
                header.put("player", "new_player");

                if (response != null && response instanceof JsonResponse)
                {
                    try
                    {
                        JSONObject obj = new JSONObject(response.toString());
                        if (obj.has("can_play_yn") && obj.has("return_msg"))
                        {
                            if(!"Y".equals(obj.getString("can_play_yn")))
                            {
                                String message = obj.getString("return_msg");
                                if(TextUtils.isEmpty(message))
                                {
                                    message = getString(R.string.dialog_play_control_restricted_message);
                                }

                                AlertDialog.Builder localBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                                localBuilder.setMessage(message);
                                localBuilder.setPositiveButton("\ud655\uc778", null);
                                localBuilder.show();
                                return;
                            }
                        }

                        // vod_ratio V marks vertical video; vertical contents and contents with a
                        // positive samStudyContentsSeq take the old-player branch below.
                        ResultImagineListMap playInfo = new Gson().fromJson(response.toString(), ResultImagineListMap.class);
                        if (! "V".equalsIgnoreCase(playInfo.vod_ratio) && ((SangSangPlayData)studyPlayData).samStudyContentsSeq <= 0)
                        {
                            SQLiteManager manager = new SQLiteManager(getBaseContext());
                            String localPath = Utilities.getDownloadPullPath(getBaseContext(), studyPlayData.userId, String.valueOf(contentSeq));

                            // The download model is built from the play info, then takes the
                            // external-memory setting and the stored row's download_complete flag
                            // before it is saved, so a row that already exists keeps its download
                            // status.
                            StudySangSangModel model = manager.GetDownStudyImagineModel(playInfo, goodsId,
                                    ((SangSangPlayData)studyPlayData).companySeq, contentSeq, seGoodsId,
                                    ((SangSangPlayData)studyPlayData).contractNo, studyPlayData.userId, localPath);
                            model.external_memory = Utilities.getExternalMemorySettingValue(PlayerActivity.this);

                            StudySangSangModel tmpStudySangSangModelTmp = manager.GetDownStudySangSangData(goodsId, contentSeq, model.external_memory);
                            model.download_complete = tmpStudySangSangModelTmp.download_complete;
                            manager.SetDownStudySangSangData(model);

                            ContentsType type = ContentsType.MICRO_LEARNING;
                            SangSangPlayData data = new SangSangPlayData();

                            data.userId =  ((SangSangPlayData)studyPlayData).userId;
                            data.companySeq =  ((SangSangPlayData)studyPlayData).companySeq;
                            data.contentsSeq =  contentSeq;
                            data.contractNo =  ((SangSangPlayData)studyPlayData).contractNo;
                            data.goodsId =  goodsId;
                            data.seGoodsId = seGoodsId;

                            data.goodsName = playInfo.goods_nm;
                            data.contentsName =  playInfo.contents_nm;
                            data.contentsUrl =  playInfo.contents_url;
                            data.lastViewSec =  playInfo.last_view_sec;
                            data.maxViewSec =  playInfo.max_view_sec;
                            data.passYn =  playInfo.pass_yn;
                            data.viewSec = playInfo.view_sec;

                            // The end date is reformatted from yyyy-MM-dd'T'HH:mm:ss to
                            // yyyy-MM-dd.
                            data.studyEndDate =  Utilities.getFormattedDateString(playInfo.study_end_date,"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");

                            data.externalMemory =  model.external_memory;
                            data.localFilePath =   localPath;
                            data.vertical_use_yn =  "V".equalsIgnoreCase(playInfo.vod_ratio) ? "Y" : "N";
                            data.seriesTotalCount = playInfo.series_total_count;
                            data.seriesThisNumber = playInfo.series_this_num;
                            data.acceptViewSec = playInfo.accept_view_sec;
                            data.contentsPassYn = playInfo.contents_pass_yn;

                            // When the play info's alert flag is Y, the company's alert seconds
                            // become showAlertTime, which onProgress uses for the periodic alert.
                            if (!TextUtils.isEmpty(playInfo.lgcare_player_alert) && "Y".equals(playInfo.lgcare_player_alert.toUpperCase()))
                            {
                                data.showAlertTime = CompanyCustomAction.getAlertSec(String.valueOf(data.companySeq));
                            }

                            // The type is marked local when the download file already exists;
                            // initPlayer passes isLocal on to the player.
                            type.setLocal((new File(localPath)).exists());

                            // The current jsonString extra supplies sam_yn, callback and
                            // sam_study_contents_seq. The response object is extended with them
                            // and stored as the new jsonString, which launchPipPlayer later
                            // forwards.
                            String json = getIntent().getStringExtra("jsonString");
                            JSONObject jsonData = new JSONObject(json);

                            // sam_yn N selects player type sangsangWeb; any other value selects
                            // samsangsangweb.
                            if ("N".equalsIgnoreCase(jsonData.getString("sam_yn")))
                            {
                                obj.put("playerType", "sangsangWeb");
                            }
                            else
                            {
                                obj.put("playerType", "samsangsangweb");
                            }
                            obj.put("company_seq", data.companySeq);
                            obj.put("contents_seq", data.contentsSeq);
                            obj.put("contract_no", data.contractNo);
                            obj.put("goods_id", data.goodsId);
                            obj.put("se_goods_id", seGoodsId);
                            obj.put("callback", jsonData.getString("callback"));

                            obj.put("sam_yn", jsonData.getString("sam_yn"));
                            obj.put("sam_study_contents_seq", jsonData.getString("sam_study_contents_seq"));

                            obj.put("external_memory", model.external_memory);
                            obj.put("localFilePath", localPath);

                            obj.put("vertical_use_yn", "V".equalsIgnoreCase(playInfo.vod_ratio) ? "Y" : "N");

                            if (!TextUtils.isEmpty(playInfo.lgcare_player_alert) && "Y".equals(playInfo.lgcare_player_alert.toUpperCase()))
                            {
                                obj.put("alert_sec", CompanyCustomAction.getAlertSec(String.valueOf(data.companySeq)));
                            }

                            // The extras are replaced first, because initPlayer reads them back.
                            getIntent().putExtra("study_play_data", data);
                            getIntent().putExtra("contents_type", type);
                            getIntent().putExtra("jsonString", obj.toString());
                            initPlayer();

                            LogSendManager.sendLog(PlayerActivity.this.getApplicationContext(), "_DEBUG_", "\ube44\uc815\ud615\ud559\uc2b5\uc815\ubcf4\uac00\uc838\uc624\uae30",
                                    "B2B_API_CallPlayImagineInfo", call, response, header);
                        }
                        else
                        {
                            // Hand the contents over to the old player
                            String url = "sangsangdrmplayer://" + ((SangSangPlayData)studyPlayData).contractNo + "/" + contentSeq + "/" +goodsId + "/" + seGoodsId;

                            // The stored url has the form contractNo/contentSeq/goodsId/seGoodsId
                            // after the scheme, the layout onActivityResult parses.
                            try
                            {
                                obj = new JSONObject();
                                obj.put("url", url);
                                obj.put("oldplayer", true);
                                new PlayerPreference(PlayerActivity.this).setNewPlayerReqAboutPip(obj.toString());
                            }
                            catch (JSONException e)
                            {
                                FensazaLog.get(PlayerActivity.this.getBaseContext()).printStackTrace(e);
                            }

                            PlayerActivity.this.finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        // A JSON error is logged as a warning together with the request url, and
                        // the current contents keep playing.
                        FensazaLog.get(PlayerActivity.this.getBaseContext()).printStackTrace(e);

                        header.put("url", call.getUrl());
                        LogSendManager.sendLog(PlayerActivity.this.getApplicationContext(), "_WARN_", "\ube44\uc815\ud615\ud559\uc2b5\uc815\ubcf4\uac00\uc838\uc624\uae30_Exception", "B2B_EXCEPTION_WarnConnException", e, header);
                    }
                }
                else if (response instanceof ErrorResponse)
                {
                    // Error responses are logged as warnings when they carry an exception, and as
                    // debug entries otherwise.
                    ErrorResponse fail = (ErrorResponse) response;
                    Exception e = fail.getException();
                    if (e == null)
                    {
                        LogSendManager.sendLog(PlayerActivity.this.getApplicationContext(), "_DEBUG_", "\ube44\uc815\ud615\ud559\uc2b5\uc815\ubcf4\uac00\uc838\uc624\uae30",
                                "B2B_API_CallPlayImagineInfo", call, response, header);
                    }
                    else
                    {
                        header.put("url", call.getUrl());
                        LogSendManager.sendLog(PlayerActivity.this.getApplicationContext(), "_WARN_", "\ube44\uc815\ud615\ud559\uc2b5\uc815\ubcf4\uac00\uc838\uc624\uae30_Exception", "B2B_EXCEPTION_WarnConnException", e, header);
                    }
                }
                else
                {
                    LogSendManager.sendLog(PlayerActivity.this.getApplicationContext(), "_DEBUG_", "\ube44\uc815\ud615\ud559\uc2b5\uc815\ubcf4\uac00\uc838\uc624\uae30",
                            "B2B_API_CallPlayImagineInfo", call, response, header);
                }
            }
        });
    }

    /**
     * Called from onProgress; UI and player work is posted with runOnUiThread. Only streamed
     * contents react to a change. Coming back from OFFLINE reconnects the player and shows pause.
     * The new status is stored before the popup decision, so each change is handled once, and no
     * popup appears when mobile data is free or the company setting turns the warning off.
     */
    public final void checkNetworkChange()
    {
        if (network == null)
        {
            network = new Network(this);
        }

        Network.STATUS status = network.getNetworkType();
        final int networkSetting = PlayerMessageUtility.getNetworkSettings(PlayerActivity.this);

        if (status != networkStatus && ! contentsType.isLocal())
        {
            if (networkStatus == Network.STATUS.OFFLINE)
            {
                // Reconnect when coming back from offline
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playerHelper.reconnect();

                        findViewById(R.id.player_btn_pause).setVisibility(View.VISIBLE);
                        findViewById(R.id.player_btn_play).setVisibility(View.GONE);
                    }
                });
            }
            networkStatus = status;

            if (networkSetting == PlayerMessageUtility.MOBILE_DATA_FREE || CompanyCustomAction.isNeedShowMobileDataWarnPopup(getBaseContext()) == false)
            {
                return;
            }

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    final String message = PlayerMessageUtility.getNetworkChangeMessage(PlayerActivity.this, networkSetting);

                    // Not-allowed and roaming pause with OK and cancel buttons, where cancel
                    // closes the player; confirm pauses with OK only; other settings show nothing.
                    // OK records the consent through setOnMovieStatus and resumes.
                    switch (networkSetting)
                    {
                        case PlayerMessageUtility.MOBILE_NOT_ALLOWED:
                        case PlayerMessageUtility.MOBILE_ROAMING:
                            playerHelper.pause();
                            showConfirmDialog(message, getString(R.string.button_ok), getString(R.string.button_cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    PlayerMessageUtility.setOnMovieStatus(PlayerActivity.this);
                                    playerHelper.play();
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                            break;
                        case PlayerMessageUtility.MOBILE_CONFIRM:
                            playerHelper.pause();
                            showAlertDialog(message, getString(R.string.button_ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    PlayerMessageUtility.setOnMovieStatus(PlayerActivity.this);
                                    playerHelper.play();
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sends the current guid to the overlap check. A ResultCode of 0 sets overlapDetected, and the
     * returned Data becomes the guid for the next check.
     */
    public final void checkOverlapStudy()
    {
        if (DomainAddress.isRealServer())
        {
            final String url = DomainAddress.getUrlMoc(this) + String.format("/api.aspx?action=SangSangPlayerOverlapCheck&user_id=%s&guid=%s",
                    studyPlayData.userId, studyPlayData.overlapGuid);

            final Call call = new Call(url);
            call.call(new Callback() {
                @Override
                public void onResponse(Call call, int responseCode, Response response)
                {
                    if (response instanceof JsonResponse)
                    {
                        JsonResponse node = (JsonResponse) response;
                        overlapDetected  = node.getInt("ResultCode") == 0;

                        studyPlayData.overlapGuid = node.getString("Data");
                    }
                }
            });
        }
    }

    /**
     * Holo dialog theme below API 24 and Material alert theme from 24. setCancelable(false) leaves
     * the button as the only way to close it. dialogBuilder is set after show and cleared on
     * dismiss for isAutoPlay. A null listener only closes the dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void showAlertDialog(String message, String buttonTitle, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < 24)
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        }
        else
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }

        builder.setMessage(message).setPositiveButton(buttonTitle, listener)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        dialogBuilder = null;
                    }
                })
                .show();

        dialogBuilder = builder;
    }

    /**
     * Same theme choice and dialogBuilder tracking as showAlertDialog, plus a negative button;
     * this dialog keeps the default cancelable behaviour.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void showConfirmDialog(String message, String confirmButtonTitle, String cancelButtonTitle, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < 24)
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        }
        else
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }

        builder.setMessage(message).setPositiveButton(confirmButtonTitle, confirmListener).setNegativeButton(cancelButtonTitle, cancelListener)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        dialogBuilder = null;
                    }
                })
                .show();

        dialogBuilder = builder;
    }

    /**
     * Like showConfirmDialog, with the caller choosing whether it can be cancelled;
     * showEnsureMovieAlert passes false so a button must be chosen.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void showCancelableDialog(String message, String confirmButtonTitle, String cancelButtonTitle, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, boolean cancelable)
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < 24)
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        }
        else
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
        }

        builder.setMessage(message).setCancelable(cancelable).setPositiveButton(confirmButtonTitle, confirmListener).setNegativeButton(cancelButtonTitle, cancelListener)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        dialogBuilder = null;
                    }
                })
                .show();

        dialogBuilder = builder;
    }

    // Counts down while the "play from the beginning" info of the current course is shown
    public class CurrentCourseTimer implements Runnable
    {
        /**
         * Decreased before each display, so the first tick shows 5 and the panel closes when it
         * reaches 0, about five seconds later.
         */
        public int remainSeconds = 6;

        /**
         * Stops the countdown and restores the course-info click that was disabled while the panel
         * was visible.
         */
        public void hideCurrentCourseInfo()
        {
            handler.removeCallbacks(currentCourseTimer);
            layoutManager.setOnClickListenerInView(R.id.layout_course_info, courseInfoListener);
            findViewById(R.id.layout_next_course_info_touch).setVisibility(View.GONE);
            findViewById(R.id.layout_current_course_info).setVisibility(View.GONE);
        }

        @Override
        public void run()
        {
            View view = findViewById(R.id.layout_current_course_info);
            if (view != null)
            {
                // Setup happens only on the first tick, while the panel is still hidden. It shows
                // the course name, a touch layer that closes the panel and the play-from-start
                // button, and disables the course-info click until the panel closes.
                if (view.getVisibility() == View.GONE)
                {
                    SangSangPlayData data = (SangSangPlayData)studyPlayData;

                    setTextView(R.id.textview_current_course_name, data.contentsName);

                    findViewById(R.id.layout_next_course_info_touch).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_next_course_info_touch).setOnTouchListener(new OnCloseTouchListener(findViewById(R.id.layout_current_course_info))
                    {
                        @Override
                        public void OnClose()
                        {
                            handler.removeCallbacks(currentCourseTimer);
                            layoutManager.setOnClickListenerInView(R.id.layout_course_info, courseInfoListener);
                            findViewById(R.id.layout_next_course_info_touch).setVisibility(View.GONE);
                            findViewById(R.id.layout_current_course_info).setVisibility(View.GONE);
                        }
                    });
                    view.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_button_at_first).setOnClickListener(cancelCourseListener);
                    layoutManager.setOnClickListenerInView(R.id.layout_course_info, null);
                }
            }

            remainSeconds--;
            String s = String.format(getString(R.string.player_current_course_at_first), remainSeconds);
            ((TextView) findViewById(R.id.text_current_play_at_first_remain)).setText(s);

            // Reposts itself every second until 0, then hides the panel and restores the
            // course-info click.
            if (remainSeconds > 0)
            {
                handler.postDelayed(currentCourseTimer, 1000);
            }
            else
            {
                layoutManager.setOnClickListenerInView(R.id.layout_course_info, courseInfoListener);
                findViewById(R.id.layout_next_course_info_touch).setVisibility(View.GONE);
                findViewById(R.id.layout_current_course_info).setVisibility(View.GONE);
            }
        }
    }

    // Counts down while the next course info is shown and starts the next course automatically
    public class NextCourseTimer implements Runnable
    {
        /**
         * Seconds left before automatic play. resetCountdown sets 6 and extendCountdown 16, and
         * run decreases the value before showing it, so the first tick shows 5 or 15.
         */
        public int remainSeconds = 15;
        /**
         * Set by cancel or by touching outside the panel; onStart, onEnded and the review flows
         * check it before posting the timer again.
         */
        public boolean cancelled = false;

        /**
         * Flags the timer, removes its pending tick, hides the panel and the touch layer, and
         * restores the course-info click.
         */
        public void cancel()
        {
            cancelled = true;
            handler.removeCallbacks(nextCourseTimer);
            findViewById(R.id.layout_next_course_info_touch).setVisibility(View.GONE);
            findViewById(R.id.layout_next_course_info).setVisibility(View.GONE);
            layoutManager.setOnClickListenerInView(R.id.layout_course_info, courseInfoListener);
        }

        public NextCourseTimer resetCountdown()
        {
            remainSeconds = 6;
            return this;
        }

        public boolean isCancelled()
        {
            return cancelled;
        }

        /**
         * True only for a visible panel that is not cancelled. INVISIBLE, which is used while a
         * form is open, counts as not showing.
         */
        public boolean isShowing()
        {
            return findViewById(R.id.layout_next_course_info).getVisibility() == View.VISIBLE && ! cancelled;
        }

        public NextCourseTimer extendCountdown()
        {
            remainSeconds = 16;
            return this;
        }

        /**
         * One countdown tick. The first tick binds and shows the panel unless cancelled. While a
         * form is open, the panel turns invisible and automatic play is switched off with a toast.
         * With automatic play on, the tick shows the seconds and reposts every second; at 0 it
         * uses one budget credit and requests the next contents, if credits remain. With it off,
         * the countdown texts are hidden and no tick is posted.
         */
        @Override
        public void run()
        {
            View view = findViewById(R.id.layout_next_course_info);

            if (view != null)
            {
                if (view.getVisibility() != View.VISIBLE && ! cancelled)
                {
                    bindNextCourseView();

                    findViewById(R.id.layout_next_course_info_touch).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_next_course_info_touch).setOnTouchListener(new OnCloseTouchListener(findViewById(R.id.layout_next_course_info))
                    {
                        @Override
                        public void OnClose()
                        {
                            cancelled = true;
                            handler.removeCallbacks(nextCourseTimer);
                            layoutManager.setOnClickListenerInView(R.id.layout_course_info, courseInfoListener);
                        }
                    });
                    view.setVisibility(View.VISIBLE);
                    layoutManager.setOnClickListenerInView(R.id.layout_course_info, null);

                    layoutManager.setOnClickListenerInView(R.id.btn_view_course_next, nextCourseListener);
                }
            }
            remainSeconds--;

            if (layoutManager.isWriteMode())
            {
                if (findViewById(R.id.layout_next_course_info).getVisibility() == View.VISIBLE)
                {
                    findViewById(R.id.layout_next_course_info).setVisibility(View.INVISIBLE);
                }

                if (autoPlayNext)
                {
                    // Writing a note or review cancels the automatic play of the next course
                    Toast toast = Toast.makeText(PlayerActivity.this, "\ub2e4\uc74c \uc790\ub3d9 \uc7ac\uc0dd\uc774 \ucde8\uc18c\ub418\uc5c8\uc2b5\ub2c8\ub2e4", Toast.LENGTH_SHORT);
                    // In landscape the toast sits at the left edge with an x offset of 100; in
                    // portrait it is centered vertically.
                    if (orientationControl.getCurrentOrientation() == OrientationControl.CustomOrientation.USERFIXED_LANDSCAPE ||
                            orientationControl.getCurrentOrientation() == OrientationControl.CustomOrientation.LANDSCAPE)
                    {
                        toast.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL, 100, 0);
                    }
                    else
                    {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    }

                    toast.show();
                    autoPlayNext = false;
                }
            }

            TextView autoPlayText = (TextView) findViewById(R.id.text_next_course_remain_auto_play);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.image_next_course_progress);

            if (autoPlayNext)
            {
                if (autoPlayText != null && progressBar != null)
                {
                    // With no credits left, the countdown text and bar are hidden, though the tick
                    // still counts down to 0.
                    if (playerSetting.nextAutoPlayRemainCount <= 0)
                    {
                        autoPlayText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                    else if (remainSeconds >= 0)
                    {
                        autoPlayText.setVisibility(View.VISIBLE);
                        autoPlayText.setText(String.format(getString(R.string.player_auto_play_remian), remainSeconds));

                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                if (remainSeconds > 0)
                {
                    handler.postDelayed(nextCourseTimer, 1000);
                }
                else
                {
                    // Example: a budget of 2 allows two automatic moves in a row, and
                    // nextCourseListener refills it after a manual move. Clearing the field lets
                    // the next contents prepare its own timer.
                    if (playerSetting.nextAutoPlayRemainCount > 0)
                    {
                        playerSetting.nextAutoPlayRemainCount--;
                        if(nextStudyData != null)
                        {
                            requestImagineInfoFromServer(nextStudyData.contentsSeq, nextStudyData.goodsId, nextStudyData.seGoodsId);
                            nextCourseTimer = null;
                        }
                    }
                }
            }
            else
            {
                if (autoPlayText != null && progressBar != null)
                {
                    autoPlayText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * OK opens the play log at the current position through onPlayStart and resumes playback;
     * cancel closes the player.
     */
    public final void showEnsureMovieAlert()
    {
        showCancelableDialog(getString(R.string.play_msg_ensuer_movie_alert), getString(R.string.button_ok), getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onPlayStart(playerHelper.getPositionSeconds() * 1000);
                resumePlayer();
            }
        }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }, false);
    }

    /**
     * Only for SangSangPlayData: three independent requests are sent, for the curation list, the
     * series info and the note lists, and their replies may arrive in any order. Both course
     * replies call bindNextCourseView, so the panel shows whatever has arrived so far.
     */
    public final void loadCourseInfo()
    {
        if (studyPlayData instanceof SangSangPlayData)
        {
            SangSangPlayData data = (SangSangPlayData)studyPlayData;

            final String t = String.format(Locale.getDefault(), "/Curation/Curation/GetCuraionList?company_seq=%d&contract_no=%d&user_id=%s&goods_id=%s",
                    data.companySeq, data.contractNo, data.userId, data.goodsId);

            final Call call = new Call(DomainAddress.getUrlApi(this) + t);
            call.call(new Callback() {
                @Override
                public void onResponse(Call call, int responseCode, Response response)
                {
                    FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "url : " + call.getUrl());
                    FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "response : " + response);

                    if (response instanceof JsonResponse)
                    {
                        JsonResponse node = (JsonResponse) response;

                        if ("OK".equalsIgnoreCase(node.getString("m")))
                        {
                            // The d field may be an object or a list; getObject is tried first,
                            // and the first list element is used when it yields null.
                            nextStudyData = node.getObject(node.toString(), "d", NextStudyData.class);

                            if (nextStudyData == null && ! node.getList("d", NextStudyData.class).isEmpty())
                            {
                                nextStudyData = node.getList("d", NextStudyData.class).get(0);
                            }
                            bindNextCourseView();
                        }
                    }
                }
            });

            final String s = String.format(Locale.getDefault(), "/UxSetting/UxSeriesAddInfo/GetUxSeriesAddInfo?company_seq=%d&contract_no=%d&user_id=%s&goods_id=%s",
                    data.companySeq, data.contractNo, data.userId, data.goodsId);

            final Call seriesCall = new Call(DomainAddress.getUrlApi(this) + s);
            seriesCall.call(new Callback() {
                @Override
                public void onResponse(Call call, int responseCode, Response response)
                {
                    if (response instanceof JsonResponse)
                    {
                        JsonResponse node = (JsonResponse) response;

                        if ("OK".equalsIgnoreCase(node.getString("m")))
                        {
                            seriesInfo = node.getObject(node.toString(), "d", SeriesInfoData.class);
                            bindNextCourseView();
                        }
                    }
                }
            });

            loadMyNoteList(false);
        }
    }

    /**
     * The server total is read from the first note's totalCount, not from the list size, so paging
     * can tell whether more pages exist. An empty list or a null first element gives 0.
     */
    public final int getMyNoteSize()
    {
        if (myNotes.isEmpty())
        {
            return 0;
        }

        if (myNotes.get(0) != null)
        {
            return myNotes.get(0).totalCount;
        }
        return 0;
    }

    /**
     * Loads the user's own notes.
     */
    public final void loadMyNotes(boolean needMore)
    {
        // needMore moves to the next page and appends; otherwise the list restarts at page 0.
        // Results are appended in reply order, then the list and the counts are rebound.
        if (needMore)
        {
            noteListPage++;
        }
        else
        {
            noteListPage = 0;
            myNotes.clear();
        }

        SangSangPlayData data = (SangSangPlayData)studyPlayData;
        String t = String.format(Locale.getDefault(), "/api/MicroLearning/MyNoteList?page=%d&page_size=%d&user_id=%s&contents_seq=%d",
                noteListPage, pageSize, studyPlayData.userId, data.contentsSeq);

        final Call call = new Call(DomainAddress.getUrlApi(this) + t);
        call.call(new Callback()
        {
            @Override
            public void onResponse(Call call, int responseCode, Response response)
            {
                FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "call note : " + call.getUrl());
                FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "result note : " + response);
                if (response instanceof JsonResponse)
                {
                    JsonResponse node = (JsonResponse) response;
                    if ("OK".equalsIgnoreCase(node.getString("Message")))
                    {
                        ArrayList<NoteData> temp;
                        temp = node.getList("Model", NoteData.class);
                        myNotes.addAll(temp);

                        bindMyNoteListView();
                        bindGroupNoteCountView();
                    }
                }
            }
        });
    }

    /**
     * Loads the user's own notes and then the group notes.
     */
    public final void loadMyNoteList(boolean needMore)
    {
        // A fresh load clears both lists. The group request is sent from inside the first reply,
        // so it uses the page index at that moment, and it is sent even when the first reply is
        // not OK.
        if (needMore)
        {
            noteListPage++;
        }
        else
        {
            noteListPage = 0;
            myNotes.clear();
            groupNotes.clear();
        }

        SangSangPlayData data = (SangSangPlayData)studyPlayData;
        String t = String.format(Locale.getDefault(), "/api/MicroLearning/MyNoteList?page=%d&page_size=%d&user_id=%s&contents_seq=%d",
                noteListPage, pageSize, studyPlayData.userId, data.contentsSeq);

        final Call call = new Call(DomainAddress.getUrlApi(this) + t);
        call.call(new Callback()
        {
            @Override
            public void onResponse(Call call, int responseCode, Response response)
            {
                FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "call note : " + call.getUrl());
                FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "result note : " + response);
                if (response instanceof JsonResponse)
                {
                    JsonResponse node = (JsonResponse) response;
                    if ("OK".equalsIgnoreCase(node.getString("Message")))
                    {
                        ArrayList<NoteData> temp;
                        temp = node.getList("Model", NoteData.class);
                        myNotes.addAll(temp);

                        bindMyNoteCount();
                    }
                }

                String groupPath = String.format(Locale.getDefault(), "/api/MicroLearning/NoteListByContentsAndCompany?page=%d&page_size=%d&contents_seq=%d&company_seq=%d",
                        noteListPage, pageSize, ((SangSangPlayData) studyPlayData).contentsSeq, ((SangSangPlayData) studyPlayData).companySeq);
                Call groupCall = new Call(DomainAddress.getUrlApi(PlayerActivity.this) + groupPath);
                groupCall.call(new Callback() {
                    @Override
                    public void onResponse(Call call, int responseCode, Response response)
                    {
                        FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "call note : " + call.getUrl());
                        FensazaLog.get(PlayerActivity.this.getBaseContext()).d("TEST", "result note : " + response);
                        if (response instanceof JsonResponse)
                        {
                            JsonResponse node = (JsonResponse) response;
                            if ("OK".equalsIgnoreCase(node.getString("Message")))
                            {
                                ArrayList<NoteData> temp;
                                temp = node.getList("Model", NoteData.class);
                                groupNotes.addAll(temp);

                                // Own notes with openType 0 are appended after the server's group
                                // notes.
                                ArrayList<NoteData> publicNotes = getPublicNotes();
                                groupNotes.addAll(publicNotes);

                                bindGroupNoteList();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the myNotes entries whose openType is 0 into a new list; myNotes itself is left as it
     * is.
     */
    public final ArrayList<NoteData> getPublicNotes()
    {
        ArrayList<NoteData> notes = new ArrayList<>();
        for (NoteData data: myNotes)
        {
            if (data.openType == 0)
            {
                notes.add(data);
            }
        }
        return notes;
    }


    /**
     * Unlike getMyNoteSize, this counts the notes held, not a server total.
     */
    public final int getGroupNoteSize()
    {
        if (groupNotes.isEmpty())
        {
            return 0;
        }

        if (groupNotes.get(0) != null)
        {
            return groupNotes.size();
        }
        return 0;
    }

    /**
     * Counts above 99 show +99 on the wide oval background: 120 shows +99, while 99 shows as is.
     */
    public final void bindMyNoteCount()
    {
        int total = getMyNoteSize();
        String text = String.valueOf(total);
        final TextView textView = (TextView) findViewById(R.id.text_button_mynote);
        if (textView != null)
        {
            if (total > 99)
            {
                textView.setBackgroundResource(R.drawable.player_note_oval_wide_selector);
                text = "+99";
            }
            else
            {
                textView.setBackgroundResource(R.drawable.player_note_oval_selector);
            }
            textView.setText(text);
        }
    }

    /**
     * Same capping as bindMyNoteCount, using the group count.
     */
    public final void bindGroupNoteCountView()
    {
        int total = getGroupNoteSize();
        String text = String.valueOf(total);
        final TextView textView = (TextView) findViewById(R.id.text_button_groupnote);
        if (textView != null)
        {
            if (total > 99)
            {
                textView.setBackgroundResource(R.drawable.player_note_oval_wide_selector);
                text = "+99";
            }
            else
            {
                textView.setBackgroundResource(R.drawable.player_note_oval_selector);
            }
            textView.setText(text);
        }
    }

    /**
     * Rebuilds the list from scratch. Rows are removed, myNotes is sorted in place by NoteData's
     * natural order, and one ItemNoteView is added per note; an empty list shows the no-note
     * layout instead.
     */
    public final void bindMyNoteListView()
    {
        FensazaLog.get(this).d("TEST", "bindMyNoteList");
        final LinearLayout listLayout = (LinearLayout) findViewById(R.id.layout_note_list);
        if (listLayout != null)
        {
            listLayout.removeAllViews();
            if (myNotes.isEmpty())
            {
                listLayout.setVisibility(View.GONE);
                findViewById(R.id.layout_no_note).setVisibility(View.VISIBLE);
            }
            else
            {
                Collections.sort(myNotes);
                listLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_no_note).setVisibility(View.GONE);
                for (NoteData note: myNotes)
                {
                    ItemNoteView view = new ItemNoteView(this, note, noteItemListener);
                    listLayout.addView(view);
                }
            }
            bindMyNoteCount();
        }
    }

    /**
     * Same rebuild for groupNotes into the same container, so the list that was bound last is the
     * one on screen.
     */
    public final void bindGroupNoteList()
    {
        FensazaLog.get(this).d("TEST", "bindGroupNoteList");
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.layout_note_list);
        if (listLayout != null)
        {
            listLayout.removeAllViews();
            if (groupNotes.isEmpty())
            {
                listLayout.setVisibility(View.GONE);
                findViewById(R.id.layout_no_note).setVisibility(View.VISIBLE);
            }
            else
            {
                Collections.sort(groupNotes);
                for (NoteData note: groupNotes)
                {
                    ItemNoteView view = new ItemNoteView(this, note, noteItemListener);
                    listLayout.addView(view);
                }
                listLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_no_note).setVisibility(View.GONE);
            }
            bindGroupNoteCountView();
        }
    }

    /**
     * Fills the saved-review page's star row (the icon_star_view ids) and text; grade 3 lights
     * stars 1 to 3.
     */
    public final void bindReviewContents(ReviewData data)
    {
        findViewById(R.id.icon_star_view_1).setSelected(data.gradeNum >= 1);
        findViewById(R.id.icon_star_view_2).setSelected(data.gradeNum >= 2);
        findViewById(R.id.icon_star_view_3).setSelected(data.gradeNum >= 3);
        findViewById(R.id.icon_star_view_4).setSelected(data.gradeNum >= 4);
        findViewById(R.id.icon_star_view_5).setSelected(data.gradeNum >= 5);

        setTextView(R.id.text_review_contents, data.contentsText);
    }

    /**
     * Fills the editable form from editingReview and places the cursor after the text, so typing
     * continues at the end after a rebind.
     */
    public final void bindReviewForm()
    {
        findViewById(R.id.icon_star_1).setSelected(editingReview.gradeNum >= 1);
        findViewById(R.id.icon_star_2).setSelected(editingReview.gradeNum >= 2);
        findViewById(R.id.icon_star_3).setSelected(editingReview.gradeNum >= 3);
        findViewById(R.id.icon_star_4).setSelected(editingReview.gradeNum >= 4);
        findViewById(R.id.icon_star_5).setSelected(editingReview.gradeNum >= 5);

        setTextView(R.id.edittext_review, editingReview.contentsText);
        moveCursorToEnd(R.id.edittext_review);
    }

    /**
     * A series whose minimum-pass flag is Y gets the ribbon title in white with the goods name;
     * otherwise the title is plain, red, with the contents name.
     */
    public final void bindCompleteView()
    {
        if (seriesInfo != null && "Y".equalsIgnoreCase(seriesInfo.seriesMinimumPassYn))
        {
            String goodsName = ((SangSangPlayData) studyPlayData).goodsName;

            TextView textView = (TextView) findViewById(R.id.text_player_study_complete_title);
            if (textView != null)
            {
                textView.setBackgroundResource(R.drawable.bg_red_ribbon);
                textView.setTextColor(Color.WHITE);
            }

            setTextView(R.id.text_player_study_complete_title, "\uc2dc\ub9ac\uc988 \ud559\uc2b5 \uc644\ub8cc");
            setTextView(R.id.text_player_complete_course_name, goodsName);
        }
        else
        {
            String contentsName = ((SangSangPlayData) studyPlayData).contentsName;

            TextView textView = (TextView) findViewById(R.id.text_player_study_complete_title);
            if (textView != null)
            {
                textView.setBackgroundResource(R.drawable.rectangle);
                textView.setTextColor(Color.parseColor("#ff0308"));
            }

            setTextView(R.id.text_player_study_complete_title, "\ud559\uc2b5 \uc644\ub8cc");
            setTextView(R.id.text_player_complete_course_name, contentsName);
        }
    }

    public final void moveCursorToEnd(int id)
    {
        EditText view = (EditText) findViewById(id);
        if (view != null)
        {
            // A selection at the text length puts the cursor after the last character.
            view.setSelection(view.getText().length());
        }

    }

    public final void setTextView(int id, String text)
    {
        // Does nothing when the id is not in the current layout, so callers can pass ids from
        // either orientation.
        TextView textView = (TextView) findViewById(id);
        if (textView != null)
        {
            textView.setText(text);
        }
    }

    /**
     * Hands the playback over to the floating (PIP) player service and closes this screen.
     */
    public final void launchPipPlayer()
    {
        // The receiver is registered before the service starts. The service gets what it needs to
        // continue playback: play path, last viewed second, speed, user id, the jsonString extra
        // and the DRM type.
        FloatingUtility.registerReceiver(PlayerActivity.this);

        Intent intent = new Intent(PlayerActivity.this, PipPlayerService.class);
        intent.putExtra("playerPath", contentsManager.getPlayPath());
        intent.putExtra("lastViewSec", contentsManager.getLastViewSec());
        intent.putExtra("speedRate", speedRate);
        intent.putExtra("userId", studyPlayData.userId);
        intent.putExtra("jsonData", getIntent().getStringExtra("jsonString"));
        intent.putExtra("drmType", playerHelper.getDrmType());

        startService(intent);
        finish();
    }

    public final void hideViewById(int id)
    {
        View view = findViewById(id);
        if (view != null)
        {
            view.setVisibility(View.GONE);
        }
    }

    public final void showViewById(int id)
    {
        View view = findViewById(id);
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the form from editingNote. The time mark shows markSec as a time string unless hidden,
     * the type label follows openType, and the note text is restored.
     */
    public final void showNewNote()
    {
        if ("Y".equalsIgnoreCase(editingNote.markSecHideYn))
        {
            hideViewById(R.id.layout_button_note_player_time);
        }
        else
        {
            showViewById(R.id.layout_button_note_player_time);
            setTextView(R.id.text_player_time, Utilities.GetTimeString(editingNote.markSec * 1000, true));
        }

        TextView type =  (TextView) findViewById(R.id.text_new_note_type);
        if (editingNote.openType == 0)
        {
            type.setText("\ube44\uacf5\uac1c");
            type.setSelected(false);
        }
        else
        {
            type.setText("\uacf5\uac1c");
            type.setSelected(true);
        }

        TextView note = (TextView)findViewById(R.id.edittext_note);
        note.setText(editingNote.noteContents);
    }

    /**
     * Opens the first play log at the start second with rate 1.0. For an internal launch that
     * starts past 0, it shows the resume toast and the current-course panel, then either the pass
     * criteria or the review notice. It then schedules auto-hide while playing, sends the
     * play-success log and enables the seek buttons.
     */
    public final void onPlayStart(long positionMillis)
    {
        FensazaLog.get(this).i("PlayerActivity", "playStart() " + positionMillis);
        contentsManager.startPlaylog((int) (positionMillis / 1000), contentsManager.getPlayPath(), 1.0f);

        if (! fromExternal)
        {
            if (positionMillis > 0)
            {
                toast.toast(R.drawable.player_toast_icon_white, "\ub9c8\uc9c0\ub9c9 \uc2dc\uccad\ud55c \uc704\uce58\ubd80\ud130 \uc7ac\uc0dd\ub429\ub2c8\ub2e4");
                (currentCourseTimer = new CurrentCourseTimer()).run();
            }

            if (! passed)
            {
                int acceptViewSec = ((SangSangPlayData) studyPlayData).acceptViewSec;
                // The criteria split acceptViewSec into minutes and seconds, then add the pass
                // percent: 330 gives 5 and 30 followed by the percent.
                String criteria = acceptViewSec / 60 + "\ubd84 " + acceptViewSec % 60 + "\ucd08 \uc774\uc0c1, "
                        + playerSetting.imaginePassPercent + "%";
                toast.toast(R.drawable.player_toast_icon_white, "\ud559\uc2b5\uc778\uc815\uae30\uc900", criteria);
            }
            else if (contentsManager.isShowSpeedControl())
            {
                toast.toast(R.drawable.baseline_check_circle_24_px, "\ubcf5\uc2b5\uc740 \uc774\ub3d9 \ubc0f \ubc30\uc18d\uc81c\ud55c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
            }
        }

        if (playerHelper.isEnabled())
        {
            layoutManager.reserveHideMode();
        }

        Map<String, String> map = new HashMap<>();
        map.put("player", "new player");
        map.put("playType", contentsType.name());
        map.put("moviePath", contentsManager.getPlayPath());
        map.put("position(ms)", String.valueOf(positionMillis));
        map.put("playRate", String.valueOf(speedRate));
        map.put("studyGuid", contentsManager.getStudyGuid());
        map.put("playInfo", studyPlayData.toString());
        LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "Player_init", "B2B_PLAY_PlaySuccess", map);

        View view = findViewById(R.id.player_btn_backward);
        if (view != null)
        {
            view.setEnabled(true);
        }

        view = findViewById(R.id.player_btn_forward);
        if (view != null)
        {
            view.setEnabled(true);
        }
    }

    /**
     * Back to grade 5 with all stars selected and empty text, matching the grade set by the
     * callers.
     */
    public final void resetReviewForm()
    {
        editingReview.gradeNum = 5;
        findViewById(R.id.icon_star_1).setSelected(true);
        findViewById(R.id.icon_star_2).setSelected(true);
        findViewById(R.id.icon_star_3).setSelected(true);
        findViewById(R.id.icon_star_4).setSelected(true);
        findViewById(R.id.icon_star_5).setSelected(true);

        setTextView(R.id.edittext_review, "");
    }

    /**
     * Swaps to the play button, then closes the play log at the current second only while playing
     * and not ended, because onEnded has already closed it at the end.
     */
    public final void pausePlayback()
    {
        findViewById(R.id.player_btn_pause).setVisibility(View.GONE);
        findViewById(R.id.player_btn_play).setVisibility(View.VISIBLE);
        if (playerHelper.isEnabled())
        {
            if (! playerHelper.isEnded())
            {
                contentsManager.endPlaylog(playerHelper.getPositionSeconds());
            }
        }
        playerHelper.pause();
    }

    public final void stopPlayback()
    {
        // A visible next-course panel is cancelled, and the timer is dropped so a new one can be
        // prepared near the end of the replayed run.
        if (nextCourseTimer != null)
        {
            if (nextCourseTimer.isShowing())
            {
                nextCourseTimer.cancel();
            }
        }
        nextCourseTimer = null;

        showViewById(R.id.player_btn_pause);
        hideViewById(R.id.player_btn_play);
        hideViewById(R.id.player_btn_replay);
        hideViewById(R.id.layout_player_btn_center);
        playerHelper.restart();
        playerHelper.replay();
    }

    /**
     * Does nothing after playback has ended; replay goes through stopPlayback. A log opens here
     * only past second 0, since at 0 onPlayStart opens it. play() is posted to the handler, so it
     * runs after the current event has been handled.
     */
    public final void resumePlayer()
    {
        if (! playerHelper.isEnded())
        {
            if (playerHelper.getPositionSeconds() > 0)
            {
                contentsManager.startPlaylog(playerHelper.getPositionSeconds(), contentsManager.getPlayPath(), speedRate);
            }
            findViewById(R.id.player_btn_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.player_btn_play).setVisibility(View.GONE);
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    playerHelper.play();
                }
            });
        }
    }

    /**
     * Empty text only shows an alert, and the follow-up runnable is not run. After any reply, the
     * server message is toasted when JSON, playback resumes, the form closes, the visible list
     * reloads from page 0, and the runnable runs last.
     */
    public final void sendAddNote(final NoteData data, final Runnable runnable)
    {
        if (TextUtils.isEmpty(data.noteContents))
        {
            showAlertDialog("\ub178\ud2b8 \ub0b4\uc6a9\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694", getString(R.string.button_ok), null);
        }
        else
        {
            FensazaLog.get(getBaseContext()).d("TEST", "add note : " + DomainAddress.getUrlApi(PlayerActivity.this) + "/api/MicroLearning/WriteNote");
            FensazaLog.get(getBaseContext()).d("TEST", "add note : " + new Gson().toJson(data));
            Call call = new Call(DomainAddress.getUrlApi(PlayerActivity.this) + "/api/MicroLearning/WriteNote");
            call.setMethod("POST");
            String json = new Gson().toJson(data);
            call.setParamJson(json);
            call.call(new Callback()
            {
                @Override
                public void onResponse(Call call, int responseCode, Response response)
                {
                    FensazaLog.get(getBaseContext()).d("TEST", "add note result : " + response);
                    if (response instanceof JsonResponse)
                    {
                        JsonResponse node = (JsonResponse) response;
                        Toast.makeText(getBaseContext(), node.getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                    resumePlayer();
                    layoutManager.closeNewNote();

                    if(layoutManager.isMyNote())
                    {
                        groupNotes.add(data);
                        loadMyNotes(false);
                    }
                    else
                    {
                        loadMyNoteList(false);
                    }
                    if (runnable != null)
                    {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Same flow as sendAddNote, against the modify endpoint.
     */
    public final void sendModifyNote(final NoteData data, final Runnable runnable)
    {
        if (TextUtils.isEmpty(data.noteContents))
        {
            showAlertDialog("\ub178\ud2b8 \ub0b4\uc6a9\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694", getString(R.string.button_ok), null);
        }
        else
        {
            Call call = new Call(DomainAddress.getUrlApi(PlayerActivity.this) + "/api/MicroLearning/ModifyNote");
            call.setMethod("POST");
            String json = new Gson().toJson(data);
            call.setParamJson(json);
            call.call(new Callback()
            {
                @Override
                public void onResponse(Call call, int responseCode, Response response)
                {
                    if (response instanceof JsonResponse)
                    {
                        JsonResponse node = (JsonResponse) response;
                        Toast.makeText(getBaseContext(), node.getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                    resumePlayer();
                    layoutManager.closeNewNote();

                    if(layoutManager.isMyNote())
                    {
                        loadMyNotes(false);
                    }
                    else
                    {
                        loadMyNoteList(false);
                    }

                    if (runnable != null)
                    {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Posts the note as JSON to the delete endpoint, then reloads the visible list from page 0
     * after any reply.
     */
    public final void sendDeleteNote(final NoteData data)
    {
        FensazaLog.get(getBaseContext()).d("TEST", "delete note : " + DomainAddress.getUrlApi(PlayerActivity.this) + "/api/MicroLearning/DeleteNote");
        FensazaLog.get(getBaseContext()).d("TEST", "delete note : " + new Gson().toJson(data));

        Call call = new Call(DomainAddress.getUrlApi(PlayerActivity.this) + "/api/MicroLearning/DeleteNote");
        call.setMethod("POST");
        String json = new Gson().toJson(data);
        call.setParamJson(json);
        call.call(new Callback()
        {
            @Override
            public void onResponse(Call call, int responseCode, Response response)
            {
                if (response instanceof JsonResponse)
                {
                    JsonResponse node = (JsonResponse) response;
                    Toast.makeText(getBaseContext(), node.getString("Message"), Toast.LENGTH_SHORT).show();
                }

                if(layoutManager.isMyNote())
                {
                    groupNotes.remove(data);
                    loadMyNotes(false);
                }
                else
                {
                    loadMyNoteList(false);
                }
            }
        });
    }

    /**
     * With nextStudyData still null, only the auto-play label is set. Otherwise the thumbnail
     * loads through FileAction, the time label shows only when studyTime is set, and the order
     * shows as current/total when totalCount > 0; otherwise it stays INVISIBLE, keeping its space.
     * The auto-play text is visible only when the setting is Y and credits remain.
     */
    public final void bindNextCourseView()
    {
        if (nextStudyData != null)
        {
            FileAction action = new FileAction((ImageView) (findViewById(R.id.image_next_course_thumbnail)), nextStudyData.imageUrl, null);
            action.execute(null);

            if (TextUtils.isEmpty(nextStudyData.studyTime))
            {
                findViewById(R.id.text_next_course_time).setVisibility(View.GONE);
            }
            else
            {
                findViewById(R.id.text_next_course_time).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.text_next_course_time)).setText(nextStudyData.studyTime + "\ubd84");
            }
            ((TextView) findViewById(R.id.textview_next_course_name)).setText(nextStudyData.contentsTitle);
            if (nextStudyData.totalCount > 0)
            {
                findViewById(R.id.textview_serise_next_order).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textview_serise_next_order)).setText(nextStudyData.currentCount + "/" + nextStudyData.totalCount);
            }
            else
            {
                findViewById(R.id.textview_serise_next_order).setVisibility(View.INVISIBLE);
            }
        }

        if ("y".equalsIgnoreCase(playerSetting.nextAutoPlayYn) == false || playerSetting.nextAutoPlayRemainCount <= 0)
        {
            findViewById(R.id.text_next_course_remain_auto_play).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.text_next_course_remain_auto_play).setVisibility(View.VISIBLE);
        }
    }

    // An existing review is deleted first and then written again
    public final void submitReview(final ReviewData data, final Runnable runnable)
    {
        // Reviews need at least 3 characters; shorter or empty text gets an alert. With seq > 0,
        // postReview runs only after a successful delete, and a failed delete shows the
        // modify-failure toast and writes nothing.
        if (TextUtils.isEmpty(data.contentsText) || data.contentsText.length() < 3)
        {
            showAlertDialog("\ud6c4\uae30\ub294 3\uae00\uc790 \uc774\uc0c1 \uc791\uc131 \ubd80\ud0c1\ub4dc\ub9bd\ub2c8\ub2e4", getString(R.string.button_ok), null);
            return;
        }

        if (data.seq > 0)
        {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("seq_num", String.valueOf(data.seq));
            bodyParams.put("company_seq", String.valueOf(data.companySeq));
            bodyParams.put("contents_seq", String.valueOf(data.contentsSeq));
            bodyParams.put("reg_id", data.userId);

            Call call = new Call(DomainAddress.getUrlApi(this) + "/api/MicroLearning/DeleteReview");
            call.setMethod("POST");
            call.setParamMap(bodyParams);
            call.call(new Callback()
            {
                @Override
                public void onResponse(Call call1, int responseCode, Response response)
                {
                    if (response.isSuccess())
                    {
                        postReview(data, runnable);
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), R.string.player_message_modify_fail_review, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }

        postReview(data, runnable);
    }

    /**
     * The seq returned in Model is stored in data, so the next submit takes the delete-then-write
     * path. Then playback resumes, the form closes, a timer that is not cancelled ticks, the saved
     * review is bound and the follow-up runs.
     */
    public final void postReview(final ReviewData data, final Runnable runnable)
    {
        Call call = new Call(DomainAddress.getUrlApi(PlayerActivity.this) + "/api/MicroLearning/WriteReview");
        call.setMethod("POST");
        call.setParamJson(new Gson().toJson(data));
        call.call(new Callback()
        {
            @Override
            public void onResponse(Call call, int responseCode, Response response)
            {
                if (response instanceof JsonResponse)
                {
                    JsonResponse node = (JsonResponse) response;
                    Toast.makeText(getBaseContext(), node.getString("Message"), Toast.LENGTH_SHORT).show();

                    data.seq = node.getInt("Model");
                }

                resumePlayer();
                layoutManager.closeNewReview(true, playerHelper.isEnded());
                if (nextCourseTimer != null && ! nextCourseTimer.isCancelled())
                {
                    nextCourseTimer.run();
                }
                bindReviewContents(data);
                if (runnable != null)
                {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Used whenever another action would leave the note form. Empty text closes the form and runs
     * the action at once. Otherwise the dialog offers save-and-close, which sends the note and
     * runs the action after the reply, or discard, which closes and runs it at once.
     */
    public final void saveNoteAndClose(final Runnable runnable)
    {
        editingNote.noteContents = ((EditText)findViewById(R.id.edittext_note)).getText().toString();
        if (TextUtils.isEmpty(editingNote.noteContents))
        {
            resumePlayer();
            layoutManager.closeNewNote();
            if (runnable != null) runnable.run();
        }
        else
        {
            final Runnable onClose = runnable;
            showConfirmDialog("\ub178\ud2b8 \uc791\uc131 \uc911\uc785\ub2c8\ub2e4.\n\ucde8\uc18c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "\uc800\uc7a5 \ud6c4 \ub2eb\uae30", "\ucde8\uc18c", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            if (editingNote.noteNo > 0)
                            {
                                sendModifyNote(editingNote, runnable);
                            }
                            else
                            {
                                sendAddNote(editingNote, runnable);
                            }
                        }
                    },
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            resumePlayer();
                            layoutManager.closeNewNote();
                            if (onClose != null) onClose.run();
                        }
                    });
        }
    }

    /**
     * Review counterpart of saveNoteAndClose. Closing without saving also lets a timer that is not
     * cancelled tick once. The save button reads the text again, and submitReview runs the action
     * only after the review is stored.
     */
    public final void saveReviewAndClose(final Runnable runnable)
    {
        editingReview.contentsText = ((TextView)findViewById(R.id.edittext_review)).getText().toString();
        if (TextUtils.isEmpty(editingReview.contentsText))
        {
            resumePlayer();
            layoutManager.closeNewReview(false, playerHelper.isEnded());
            if (nextCourseTimer != null && ! nextCourseTimer.isCancelled())
            {
                nextCourseTimer.run();
            }
            if (runnable != null) runnable.run();
        }
        else
        {
            final Runnable onClose = runnable;
            showConfirmDialog("\ud6c4\uae30 \uc791\uc131 \uc911\uc785\ub2c8\ub2e4.\n\ucde8\uc18c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "\uc800\uc7a5 \ud6c4 \ub2eb\uae30", "\ucde8\uc18c",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            editingReview.contentsText = ((TextView)findViewById(R.id.edittext_review)).getText().toString();
                            submitReview(editingReview, runnable);
                        }
                    },
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            resumePlayer();
                            layoutManager.closeNewReview(false, playerHelper.isEnded());
                            if (nextCourseTimer != null && ! nextCourseTimer.isCancelled())
                            {
                                nextCourseTimer.run();
                            }
                            if (onClose != null) onClose.run();
                        }
                    });
        }
    }
}
