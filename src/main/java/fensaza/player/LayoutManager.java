/*
 * Drives the on-screen controls of a video player screen inside one Activity. It swaps between
 * control and note/review layouts, shows and hides groups of controls on taps or timers, tracks a
 * playback speed, and runs note and review editors. Public methods change the mode and noteMode
 * fields, then either touch views directly or post Messages to the inner ControlHandler, whose
 * handleMessage animates view groups by each Message's what (action) and arg1 (group). Most
 * show/hide paths call cancelPendingMessages and then scheduleHide, which picks its group from
 * mode at call time, so mode must be set first. Speed and layout events go back to the host
 * through PlayerCallback, which may be null and is checked before each use.
 */
package fensaza.player;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import fensaza.library.hunetplayer.R;

import java.util.Locale;

/**
 * Holds only the Activity and looks views up by id on each call, so no view references outlive a
 * setContentView; the show, hide, enable and disable helpers skip ids the current layout lacks.
 */
public class LayoutManager {

    /**
     * Shared click handler for the slow, middle and fast speed buttons wired in initView; any id
     * other than slow or fast, in practice the middle text button, resets the speed to 1.0.
     */
    public View.OnClickListener speedClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Clears queued hide/show/speed messages first so an earlier timer cannot close the
            // panel in the middle of the change.
            handler.cancelPendingMessages();
            if (view.getId() == R.id.layout_button_slowly) {
                // down and up move in 0.1 steps and stop at the limits; e.g. from 1.0, down gives
                // 0.9 and up gives 1.1, while at the minimum down leaves the value unchanged.
                speed = speed.down();
            } else if (view.getId() == R.id.layout_button_fast){
                speed = speed.up();
            } else {
                speed = speed.setFloat(1.0f);
            }

            // Moves the seek bar thumb to match the button result; the label reads e.g. "x 1.1"
            // through SpeedDecimal.toString.
            IndicatorSeekBar seekBar = ((IndicatorSeekBar) activity.findViewById(R.id.seekbar_speedcontroler));
            seekBar.setProgress(speed.getFloat());
            ((TextView)activity.findViewById(R.id.text_current_speed)).setText("x " + speed);

            if (callback != null) {
                callback.onSpeedChanged(speed);
            }

            // Two hides are queued: a speed-panel hide after 5000 ms, plus scheduleHide's 3000 ms
            // one, whose group follows the current mode.
            Message msg = new Message();
            msg.what = handler.MESSAGE_HIDE;
            msg.arg1 = handler.MESSAGE_HIDE_SPEED;
            handler.sendMessageDelayed(msg, 5000);
            handler.scheduleHide();
        }
    };

    /**
     * Live updates from dragging the speed seek bar; the bar's float progress is taken directly as
     * the speed.
     */
    public OnSeekChangeListener seekListener = new OnSeekChangeListener(){
        @Override
        public void onSeeking(SeekParams seekParams) {
            // A progress of 1.26, for example, is stored as "1.3".
            speed = speed.setFloat(seekParams.progressFloat);
            ((TextView)activity.findViewById(R.id.text_current_speed)).setText("x " + speed);

            if (callback != null) {
                callback.onSpeedChanged(speed);
            }

            // Queues a speed-panel hide 5000 ms after this change.
            Message msg = new Message();
            msg.what = handler.MESSAGE_HIDE;
            msg.arg1 = handler.MESSAGE_HIDE_SPEED;
            handler.sendMessageDelayed(msg, 5000);
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            // Drops timers that were queued before the drag started.
            handler.cancelPendingMessages();
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            // Once the drag ends, queues the usual 3000 ms hide chosen from the current mode.
            handler.scheduleHide();
        }
    };

    /**
     * Reports transitions of an editable between empty and non-empty; used to toggle the save
     * buttons of the note and review editors. wasEmpty starts false, so onTextFilled fires only
     * after an empty state has been seen: typing into a fresh editor triggers nothing.
     * onTextEmptied fires on every change that leaves the text empty, not only the first.
     */
    public abstract class EmptyTextWatcher implements TextWatcher {
        public boolean wasEmpty = false;
        public abstract void onTextEmptied();
        public abstract void onTextFilled();

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: "ab" to "" calls onTextEmptied and sets wasEmpty; "" to "c" calls
            // onTextFilled and clears it; "c" to "cd" calls nothing.
            if (editable.length() == 0) {
                onTextEmptied();
                wasEmpty = true;
            } else if (wasEmpty) {
                onTextFilled();
                wasEmpty = false;
            }
        }
    }

    /**
     * Playback speed kept as strings with exactly one decimal, formatted with Locale.US so the
     * separator is a dot, which lets up and down detect the limits by string comparison instead of
     * float equality. Instances are changed in place; down, up and setFloat return this for
     * chaining.
     */
    public class SpeedDecimal {
        public String minValue;
        public String value;
        public String maxValue;

        /**
         * Clamps only the starting value into [min, max]; e.g. (1.7, 1.5, 0.8) stores value "1.5",
         * max "1.5", min "0.8". The limits are not checked against each other.
         */
        public SpeedDecimal (float newValue, float newMaxValue, float newMinValue) {
            if (newValue < newMinValue) {
                newValue = newMinValue;
            } else if (newValue > newMaxValue) {
                newValue = newMaxValue;
            }
            value = String.format(Locale.US, "%.1f",newValue);
            maxValue = String.format(Locale.US, "%.1f",newMaxValue);
            minValue = String.format(Locale.US, "%.1f",newMinValue);
        }

        public SpeedDecimal down() {
            // Exact text equality is enough here because every stored value is formatted the same
            // way as the limits.
            if (!value.equalsIgnoreCase(minValue)) {
                // The float noise from subtracting 0.1 is rounded away by the format: "0.9" minus
                // 0.1 is stored as "0.8", which then equals a "0.8" minValue and blocks further
                // steps.
                double newValue = ((Float.valueOf(value) - 0.1));
                value = String.format(Locale.US, "%.1f",newValue);
            }
            return this;
        }

        public float getFloat() {
            return Float.valueOf(value);
        }

        /**
         * Rounds to one decimal and does not clamp to minValue or maxValue.
         */
        public SpeedDecimal setFloat(float newValue) {
            value = String.format(Locale.US, "%.1f",newValue);
            return this;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public SpeedDecimal up() {
            if (!value.equalsIgnoreCase(maxValue)) {
                // Mirrors down: e.g. "1.4" plus 0.1 is stored as "1.5", and with maxValue "1.5"
                // the next call leaves it unchanged.
                double newValue = ((Float.valueOf(value) + 0.1));
                value = String.format(Locale.US, "%.1f",newValue);
            }
            return this;
        }
    }


    /**
     * Top-level screen state held in mode: ordinary controls, the note/review layout (DUAL), the
     * speed panel, locked controls, or the completion overlay; mode holds exactly one of them at a
     * time.
     */
    public enum PlayerState {
        PLAYER,
        DUAL,
        SPEED,
        LOCKED,
        COMPLETE;
    }
    /**
     * Which page of the note/review layout is current; NEWNOTE and NEWREVIEW are the editor
     * screens, and NOTDUAL is the starting value before any note page opens.
     */
    public enum NoteMode {
        MYNOTE,
        GROUPNOTE,
        NEWNOTE,
        REVIEW,
        NEWREVIEW,
        NOTDUAL;
    }

    /**
     * All view lookups and setContentView calls go through this Activity.
     */
    public Activity activity;
    /**
     * Queue for immediate and delayed show/hide work; created in the constructor.
     */
    public ControlHandler handler;

    /**
     * Null until an initSpeed overload runs; initView syncs the seek bar only when it is set.
     */
    public SpeedDecimal speed;

    public PlayerState mode;
    /**
     * initView reopens this page after a layout rebuild in DUAL; NOTDUAL matches no case there, so
     * nothing is opened.
     */
    public NoteMode noteMode = NoteMode.NOTDUAL;
    /**
     * Mode in effect before openNewNote, so closeNewNote can return to it; null means nothing
     * saved and closeNewNote falls back to MYNOTE.
     */
    public NoteMode savedNoteMode = null;
    public PlayerCallback callback;
    /**
     * Last orientation given to setContentsView; reused when entering or leaving DUAL and in
     * initView's divider check.
     */
    public int orientation;

    /**
     * Handles taps on the touch area and on the completion overlay; only ACTION_DOWN is acted on,
     * giving one toggle per tap.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Consumes touches on the completion overlay so they do not toggle the controls.
                if (view.getId() == R.id.layout_complete_review) {
                    return true;
                }
                //cancel pending messages
                handler.cancelPendingMessages();
                // When locked, a tap toggles only the lock group: if the last handled message was
                // a hide (flag true), HIDE_NOW with LOCK shows the lock button and a LOCK hide is
                // scheduled; otherwise a LOCK hide is sent at once.
                if (mode == PlayerState.LOCKED) {
                    if (handler.isControlsVisible()) {
                        Message msg = new Message();
                        msg.what = handler.MESSAGE_HIDE_NOW;
                        msg.arg1 = handler.MESSAGE_HIDE_LOCK;
                        handler.sendMessage(msg);
                        handler.scheduleHide();
                    } else {
                        Message msg = new Message();
                        msg.what = handler.MESSAGE_HIDE;
                        msg.arg1 = handler.MESSAGE_HIDE_LOCK;
                        handler.sendMessage(msg);
                    }
                }
                else if (mode == PlayerState.SPEED) {
                    // A tap while the speed panel is open closes it and brings the regular
                    // controls back.
                    closeSpeedControl(true);
                }
                else {
                    // Normal state: if the controls were last hidden, show them and schedule the
                    // next hide; if they are showing, hide them only while the callback reports
                    // playback, so a paused or callback-less player keeps its controls.
                    Message msg = new Message();
                    if (handler.isControlsVisible()) {
                        if (mode == PlayerState.LOCKED) {
                            msg.what = handler.MESSAGE_HIDE_NOW;
                            msg.arg1 = handler.MESSAGE_HIDE_LOCK;
                        } else {
                            msg.what = handler.MESSAGE_SHOW;
                            msg.arg1 = handler.MESSAGE_HIDE_NORMAL;
                        }
                        handler.sendMessage(msg);
                        handler.scheduleHide();
                    } else if (callback != null && callback.isPlaying()) {
                        msg.what = handler.MESSAGE_HIDE;
                        if (mode == PlayerState.LOCKED) {
                            msg.arg1 = handler.MESSAGE_HIDE_LOCK;
                        } else if (mode == PlayerState.SPEED) {
                            msg.arg1 = handler.MESSAGE_HIDE_SPEED;
                        } else {
                            msg.arg1 = handler.MESSAGE_HIDE_NORMAL;
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the touched view's own handling
            // still runs.
            return false;
        }
    };

    /**
     * Starts in PLAYER mode. ControlHandler's constructor calls Handler's no-argument constructor,
     * so this must run on a thread with a Looper, normally the UI thread, where handleMessage will
     * then touch views.
     */
    public LayoutManager(Activity newActivity, PlayerCallback newCallback) {
        this.activity = newActivity;
        this.callback = newCallback;
        this.mode = PlayerState.PLAYER;
        handler = new ControlHandler(this.activity);
    }

    /**
     * Drops every queued show, hide and speed message without showing or hiding anything.
     */
    public void cancelReservedHideMode() {
        this.handler.cancelPendingMessages();
    }

    /**
     * Returns to PLAYER and removes the completion overlay; the control groups are not changed.
     */
    public void closeCompleteMode(){
        this.mode = PlayerState.PLAYER;
        hideView(R.id.layout_complete_review);
    }

    /**
     * mode must change before setContentsView so the control layout, not the note layout, is
     * inflated; the host then gets onOrientationChanged with the stored orientation.
     */
    public void closeDualmode() {
        this.mode = PlayerState.PLAYER;
        this.setContentsView(this.orientation);
        if (this.callback != null) {
            this.callback.onOrientationChanged(this.orientation);
        }
    }

    /**
     * Undoes openNewNote: restores the saved note mode (or MYNOTE when none), swaps the editor
     * back for the note list, asks the host to hide the keyboard, re-shows the top controls and
     * re-enables the progress bar. Returns the mode it restored.
     */
    public NoteMode closeNewNote() {
        if (this.savedNoteMode != null) {
            this.noteMode = this.savedNoteMode;
            this.savedNoteMode = null;
        } else {
            this.noteMode = NoteMode.MYNOTE;
        }
        showView(R.id.layout_player_note_layout);
        hideView(R.id.layout_player_note_new_layout);
        if (this.callback != null) {
            this.callback.hideKeyboard(R.id.edittext_note);
        }
        showViewWithAnimation(R.id.layout_player_topcontrol);
        hideView(R.id.layout_player_btn_center);

        enableView(R.id.player_progress_bar);
        //미니플레이어 보여주기
        View nextCourseInfoView = activity.findViewById(R.id.layout_next_course_info);
        // Only un-hides the next-course panel when it is INVISIBLE, the state openNewNote leaves
        // it in; a GONE panel stays gone.
        if (nextCourseInfoView != null && nextCourseInfoView.getVisibility() == View.INVISIBLE) {
            nextCourseInfoView.setVisibility(View.VISIBLE);
        }
        return this.noteMode;
    }

    /**
     * Returns from the review editor to the review page; usePreviousReview switches the page to
     * the written-review view, and toBeCompleted keeps the center button visible.
     */
    public void closeNewReview(boolean usePreviousReview, boolean toBeCompleted) {
        this.noteMode = NoteMode.REVIEW;
        showView(R.id.layout_player_note_layout);
        hideView(R.id.layout_player_note_new_review_layout);
        if (usePreviousReview) {
            showView(R.id.layout_review_written);
            hideView(R.id.layout_no_review);
        }

        if (this.callback != null) {
            this.callback.hideKeyboard(R.id.edittext_review);
        }
        if (!toBeCompleted) {
            hideView(R.id.layout_player_btn_center);
        }
        showViewWithAnimation(R.id.layout_player_topcontrol);
        enableView(R.id.player_progress_bar);
    }

    /**
     * mode becomes PLAYER first, so the scheduleHide below picks the NORMAL group. Forced: SHOW
     * with the SPEED group closes the panel and restores the controls, which hide again after 3000
     * ms. Not forced: the speed panel is hidden at once.
     */
    public void closeSpeedControl(boolean forced) {
        this.mode = PlayerState.PLAYER;
        this.handler.cancelPendingMessages();
        Message msg = new Message();
        msg.arg1 = handler.MESSAGE_HIDE_SPEED;
        if (forced) {
            msg.what = handler.MESSAGE_SHOW;
            this.handler.scheduleHide();
        } else {
            msg.what = handler.MESSAGE_HIDE;
        }
        this.handler.sendMessage(msg);
    }

    /**
     * Restarts the hide timer: queued work is dropped and one hide, chosen from the current mode,
     * fires after 3000 ms.
     */
    public void hideMode() {
        this.handler.cancelPendingMessages();
        this.handler.scheduleHide();
    }

    /**
     * Uses progress 0, which speedForProgress maps to 1.5, so the range is 0.8 to 1.5 and value is
     * clamped into it; e.g. 2.0 becomes 1.5.
     */
    public void initSpeed(float value) {
        initSpeed(0, value, 0.8f, 1.5f);
    }

    /**
     * Configures the current layout: decides which buttons exist, attaches listeners to the
     * current views, then re-enters the state held in mode or noteMode so a rebuilt layout keeps
     * the screen where it was.
     */
    public void initView(boolean existMyNote, boolean existReview, boolean existGroupNote, boolean useSpeed) {
        // The list button appears when there is anything to list, a note or a review.
        if ( existMyNote || existReview) {
            showView(R.id.player_btn_view_list);
        } else {
            hideView(R.id.player_btn_view_list);
        }

        if ( existMyNote ) {
            showView(R.id.button_open_note);
            showView(R.id.button_view_note);

            if ( existGroupNote ) {
                showView(R.id.layout_button_groupnote);
            } else {
                hideView(R.id.layout_button_groupnote);
                // Without a group-note button, non-portrait layouts show the divider bar.
                if (this.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    showView(R.id.view_divider_bar);
                }
            }
        } else {
            hideView(R.id.button_open_note);
            hideView(R.id.button_view_note);
        }

        if ( existReview ) {
            showView(R.id.button_open_review);
            showView(R.id.button_view_review);
        } else {
            hideView(R.id.button_open_review);
            hideView(R.id.button_view_review);
        }

        if ( useSpeed ) {
            showView(R.id.button_speed_control);
        } else {
            hideView(R.id.button_speed_control);
        }

        View touchView = activity.findViewById(R.id.layout_touch_view);
        if (touchView != null) {
            touchView.setOnTouchListener(this.touchListener);
        }
        // The speed controls are wired only outside DUAL; the seek bar is cast and used directly,
        // so these layouts must contain it.
        if (this.mode != PlayerState.DUAL) {
            this.setOnClickListenerInView(R.id.layout_button_slowly, this.speedClickListener);
            this.setOnClickListenerInView(R.id.text_button_middle, this.speedClickListener);
            this.setOnClickListenerInView(R.id.layout_button_fast, this.speedClickListener);

            IndicatorSeekBar seekBar = ((IndicatorSeekBar) activity.findViewById(R.id.seekbar_speedcontroler));
            seekBar.setOnSeekChangeListener(this.seekListener);

            if (this.speed != null) {
                ((IndicatorSeekBar) activity.findViewById(R.id.seekbar_speedcontroler)).setProgress(this.speed.getFloat());
            }

            // Re-opens the speed panel or completion overlay if mode says one was open before the
            // rebuild.
            if (this.mode == PlayerState.SPEED) {
                openSpeedControl();
            }
            if (this.mode == PlayerState.COMPLETE) {
                openCompleteMode();
            }
        } else {
            // The page calls reset noteMode to MYNOTE or REVIEW, so the editor must be opened
            // after its page to leave noteMode at NEWNOTE or NEWREVIEW.
            switch (noteMode) {
                case NEWNOTE:
                    openNotePage();
                    openNewNote();
                    break;
                case GROUPNOTE:
                    selectNoteType(false);
                    break;
                case MYNOTE:
                    openNotePage();
                    break;
                case NEWREVIEW:
                    openReviewPage();
                    openNewReview();
                    break;
                case REVIEW:
                    openReviewPage();
                    break;
            }
        }
    }

    public boolean isCompletePage() {
        return this.mode == PlayerState.COMPLETE;
    }
    public boolean isDualMode() {
        return this.mode == PlayerState.DUAL;
    }
    public boolean isLocked() {
        return this.mode == PlayerState.LOCKED;
    }
    public boolean isSpeedMode() {
        return this.mode == PlayerState.SPEED;
    }
    /**
     * True while either editor, note or review, is open.
     */
    public boolean isWriteMode() {
        return (noteMode == NoteMode.NEWNOTE) || (noteMode == NoteMode.NEWREVIEW);
    }
    public boolean isWriteNote() {
        return noteMode == NoteMode.NEWNOTE;
    }
    public boolean isMyNote() {
        return noteMode == NoteMode.MYNOTE;
    }
    public boolean isGroupNote() {
        return noteMode == NoteMode.GROUPNOTE;
    }

    /**
     * Reads the speed button's visibility rather than a stored flag, so it reflects whatever
     * initView or setUseSpeed last did on the current layout.
     */
    public boolean isUseSpeed() {
        View speedButton = activity.findViewById(R.id.button_speed_control);
        return (speedButton != null) && (speedButton.getVisibility() == View.VISIBLE);
    }

    public final void disableView (int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setEnabled(false);
        }
    }

    public final void enableView (int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * Visibility becomes GONE right after the animation starts, not when it ends.
     */
    public final void hideViewWithAnimation(int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.hide));
            view.setVisibility(View.GONE);
        }
    }

    /**
     * GONE frees the view's layout space, unlike INVISIBLE.
     */
    public final void hideView(int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Attaching touchListener makes taps on the overlay consumed instead of reaching the controls
     * behind it.
     */
    public void openCompleteMode() {
        this.mode = PlayerState.COMPLETE;
        showView(R.id.layout_complete_review);
        View view = activity.findViewById(R.id.layout_complete_review);
        if (view != null) {
            view.setOnTouchListener(this.touchListener);
        }
    }

    /**
     * mode is set to DUAL before setContentsView so the note layout for the stored orientation is
     * inflated; the page methods then see DUAL and fill that layout instead of calling back here.
     */
    public void openDualmode(boolean openNote) {
        this.mode = PlayerState.DUAL;
        this.setContentsView(this.orientation);
        if (this.callback != null) {
            this.callback.onOrientationChanged(this.orientation);
        }
        showView(R.id.layout_player_note_layout);

        if (openNote) {
            openNotePage();
        } else {
            openReviewPage();
        }
    }

    /**
     * Like openReviewPage but shows the written review; outside DUAL it goes through
     * openDualmode(false), which ends in openReviewPage and so shows the no-review view.
     */
    public void openExistedReviewPage() {
        this.noteMode = NoteMode.REVIEW;
        if (this.mode == PlayerState.DUAL) {
            activity.findViewById(R.id.button_view_review).setSelected(true);
            activity.findViewById(R.id.button_view_note).setSelected(false);

            showView(R.id.scrollview_layout_review);
            hideView(R.id.scrollview_layout_note);

            hideView(R.id.layout_no_review);
            showView(R.id.layout_review_written);
        } else {
            openDualmode(false);
        }

    }

    /**
     * Saves the current note mode for closeNewNote, swaps the note list for the editor, sets the
     * type label colours and save-button watcher, hides the top controls and next-course panel,
     * and disables the progress bar.
     */
    public void openNewNote() {
        this.savedNoteMode = this.noteMode;
        this.noteMode = NoteMode.NEWNOTE;
        hideView(R.id.layout_player_note_layout);
        showView(R.id.layout_player_note_new_layout);

        // Selected state uses the group-note colour and any other state the my-note colour, so the
        // label's colour follows its selected flag.
        int[][] states = new int[][] { new int[] {android.R.attr.state_selected}, new int[] {-android.R.attr.state_selected}};
        int[] colors = new int[] {activity.getResources().getColor(R.color.player_note_type_new_group_text_color),
                activity.getResources().getColor(R.color.player_note_type_new_my_text_color)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        ((TextView)activity.findViewById(R.id.text_new_note_type)).setTextColor(colorStateList);

        EditText editor = activity.findViewById(R.id.edittext_note);
        if (editor != null) {
            // The save button changes only on the empty/non-empty transitions EmptyTextWatcher
            // reports.
            editor.addTextChangedListener(new EmptyTextWatcher() {
                @Override
                public void onTextEmptied() {
                    activity.findViewById(R.id.text_player_note_new_button_save).setEnabled(false);
                }

                @Override
                public void onTextFilled() {
                    activity.findViewById(R.id.text_player_note_new_button_save).setEnabled(true);
                }
            });
        }

        hideViewWithAnimation(R.id.layout_player_topcontrol);
        showView(R.id.layout_player_btn_center);

        disableView(R.id.player_progress_bar);
        View nextCourseInfoView = activity.findViewById(R.id.layout_next_course_info);
        // closeNewNote restores this panel only when it finds it INVISIBLE, so GONE here would
        // leave it hidden.
        if (nextCourseInfoView != null && nextCourseInfoView.getVisibility() == View.VISIBLE) {
            nextCourseInfoView.setVisibility(View.INVISIBLE);   //should be invisible, not gone!
        }
        //키보드 등장
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.showKeyboard(R.id.edittext_note);
                }
            }

        });
    }

    /**
     * Like openNewNote for reviews, but the previous note mode is not saved (closeNewReview always
     * returns to REVIEW) and the keyboard is requested immediately rather than posted.
     */
    public void openNewReview() {
        this.noteMode = NoteMode.NEWREVIEW;
        hideView(R.id.layout_player_note_layout);
        showView(R.id.layout_player_note_new_review_layout);

        EditText editor = activity.findViewById(R.id.edittext_review);
        if (editor != null) {
            editor.addTextChangedListener(new EmptyTextWatcher() {
                @Override
                public void onTextEmptied() {
                    activity.findViewById(R.id.text_player_review_new_button_save).setEnabled(false);
                }

                @Override
                public void onTextFilled() {
                    activity.findViewById(R.id.text_player_review_new_button_save).setEnabled(true);
                }
            });
        }

        hideViewWithAnimation(R.id.layout_player_topcontrol);
        showView(R.id.layout_player_btn_center);

        disableView(R.id.player_progress_bar);
        View nextCourseInfoView = activity.findViewById(R.id.layout_next_course_info);
        if (nextCourseInfoView != null && nextCourseInfoView.getVisibility() == View.VISIBLE) {
            nextCourseInfoView.setVisibility(View.INVISIBLE);   //should be invisible, not gone!
        }
        if (this.callback != null) {
            this.callback.showKeyboard(R.id.edittext_review);
        }
    }

    /**
     * In DUAL, selects the note tab and the my-note sub-tab; otherwise enters DUAL through
     * openDualmode(true), which calls back here once mode is DUAL.
     */
    public void openNotePage() {
        this.noteMode = NoteMode.MYNOTE;
        if (this.mode == PlayerState.DUAL) {
            activity.findViewById(R.id.button_view_note).setSelected(true);
            activity.findViewById(R.id.button_view_review).setSelected(false);

            showView(R.id.scrollview_layout_note);
            hideView(R.id.scrollview_layout_review);

            activity.findViewById(R.id.layout_button_mynote).setSelected(true);
            activity.findViewById(R.id.layout_button_groupnote).setSelected(false);
        } else {
            openDualmode(true);
        }
    }

    /**
     * Shows the no-review view; openExistedReviewPage is the variant for a review that already
     * exists.
     */
    public void openReviewPage() {
        this.noteMode = NoteMode.REVIEW;
        if (this.mode == PlayerState.DUAL) {
            activity.findViewById(R.id.button_view_review).setSelected(true);
            activity.findViewById(R.id.button_view_note).setSelected(false);

            showView(R.id.scrollview_layout_review);
            hideView(R.id.scrollview_layout_note);

            showView(R.id.layout_no_review);
            hideView(R.id.layout_review_written);
        } else {
            openDualmode(false);
        }
    }

    /**
     * MESSAGE_SPEED hides the regular controls and shows the speed panel; because mode is already
     * SPEED, the scheduled hide closes the panel after 3000 ms.
     */
    public void openSpeedControl() {
        this.mode = PlayerState.SPEED;
        handler.cancelPendingMessages();
        handler.sendEmptyMessage(handler.MESSAGE_SPEED);
        handler.scheduleHide();
    }

    /**
     * LOCKED is set before scheduling, so the immediate HIDE_NOW hides the normal controls and the
     * delayed hide targets the LOCK group 3000 ms later; the lock icon switches to the unlock
     * image.
     */
    public final void lockPlayer() {
        handler.cancelPendingMessages();
        mode = PlayerState.LOCKED;
        ((ImageView)activity.findViewById(R.id.button_lock)).setImageResource(R.drawable.icon_unlock);
        Message msg = new Message();
        msg.what = handler.MESSAGE_HIDE_NOW;
        msg.arg1 = handler.MESSAGE_HIDE_NORMAL;
        handler.sendMessage(msg);
        handler.scheduleHide();
    }

    public final void showViewWithAnimation(int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.show));
            view.setVisibility(View.VISIBLE);
        }
    }

    public final void showView(int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flag false (last message was a show, hide-now or speed): restart the 3000 ms hide. Flag
     * true: show the normal controls now, without scheduling a hide.
     */
    public void reserveHideMode() {
        if (handler.isControlsVisible() == false) {
            this.handler.cancelPendingMessages();
            this.handler.scheduleHide();
        } else {
            Message msg = new Message();
            msg.what = handler.MESSAGE_SHOW;
            msg.arg1 = handler.MESSAGE_HIDE_NORMAL;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * SHOW with the LOCK group brings back the controls lockPlayer hid; mode is PLAYER by then, so
     * scheduleHide queues a NORMAL hide.
     */
    public final void unlockPlayer() {
        mode = PlayerState.PLAYER;
        handler.cancelPendingMessages();
        ((ImageView)activity.findViewById(R.id.button_lock)).setImageResource(R.drawable.icon_lock);
        Message msg = new Message();
        msg.what = handler.MESSAGE_SHOW;
        msg.arg1 = handler.MESSAGE_HIDE_LOCK;
        handler.sendMessage(msg);
        handler.scheduleHide();
    }

    /**
     * Switches between my notes and group notes inside the note tab; the note tab stays selected
     * either way and only the sub-tab selection flips.
     */
    public void selectNoteType(boolean myNote) {
        if (myNote) {
            this.noteMode = NoteMode.MYNOTE;
            activity.findViewById(R.id.button_view_note).setSelected(true);
            activity.findViewById(R.id.layout_button_groupnote).setSelected(false);
            activity.findViewById(R.id.layout_button_mynote).setSelected(true);
        } else {
            this.noteMode = NoteMode.GROUPNOTE;
            activity.findViewById(R.id.button_view_note).setSelected(true);
            activity.findViewById(R.id.layout_button_groupnote).setSelected(true);
            activity.findViewById(R.id.layout_button_mynote).setSelected(false);
        }
    }

    /**
     * Picks one of four layouts from mode (DUAL or not) and orientation; in DUAL the note close
     * button is shown in portrait and hidden in landscape. setContentView replaces the whole
     * hierarchy, so views found before this call belong to the discarded one.
     */
    public void setContentsView(int orientation) {
        this.orientation = orientation;
        if (this.mode == PlayerState.DUAL) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setContentView(R.layout.activity_newplayer_note_view_port);
                showView(R.id.button_note_close_in_note_review);
            } else {
                activity.setContentView(R.layout.activity_newplayer_note_view_land);
                hideView(R.id.button_note_close_in_note_review);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setContentView(R.layout.activity_newplayer_control_view_port);
            } else {
                activity.setContentView(R.layout.activity_newplayer_control_view_land);
            }
        }
    }

    /**
     * Sets the listener if the view exists, and for two ids also installs text colours: for
     * my-note, both tab labels turn white when selected and use the tab colour otherwise; for the
     * speed button, the rate text changes colour while pressed.
     */
    public void setOnClickListenerInView(int viewId, View.OnClickListener listener) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
            if(viewId == R.id.layout_button_mynote) {
                int[][] states = new int[][] { new int[] {android.R.attr.state_selected}, new int[] {-android.R.attr.state_selected}};
                int[] colors = new int[] {0xFFFFFFFF, activity.getResources().getColor(R.color.player_note_tab_text_color)};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                ((TextView)activity.findViewById(R.id.text_button_mynote)).setTextColor(colorStateList);
                ((TextView)activity.findViewById(R.id.text_button_groupnote)).setTextColor(colorStateList);
            } else if (viewId == R.id.button_speed_control) {
                int[][] states = new int[][] { new int[] {android.R.attr.state_pressed}, new int[] {-android.R.attr.state_pressed}};
                int[] colors = new int[] {activity.getResources().getColor(R.color.player_new_button_press_color),
                        activity.getResources().getColor(R.color.player_new_button_normal_color)};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                ((TextView)view.findViewById(R.id.textview_speed_rate)).setTextColor(colorStateList);
            } else if (viewId == R.id.button_open_note || viewId == R.id.button_open_review || viewId == R.id.button_view_note) {

            }
        }
    }

    /**
     * Shows the speed and forward buttons without touching the stored speed; isUseSpeed then
     * reports true.
     */
    public void setUseSpeed() {
        showView(R.id.button_speed_control);
        showView(R.id.player_btn_forward);
    }

    /**
     * Shows the group for the current mode (e.g. LOCKED sends the LOCK group, which brings back
     * the normal controls) and restarts the 3000 ms hide.
     */
    public void showMode() {
        this.handler.cancelPendingMessages();
        Message msg = new Message();
        msg.what = handler.MESSAGE_SHOW;
        if (this.mode == PlayerState.SPEED) {
            msg.arg1 = handler.MESSAGE_HIDE_SPEED;
        } else if (this.mode == PlayerState.LOCKED) {
            msg.arg1 = handler.MESSAGE_HIDE_LOCK;
        } else {
            msg.arg1 = handler.MESSAGE_HIDE_NORMAL;
        }

        this.handler.sendMessage(msg);
        this.handler.scheduleHide();
    }

    public void toggleLockPlayer() {
        if (mode == PlayerState.LOCKED) {
            unlockPlayer();
        } else {
            lockPlayer();
        }
    }

    /**
     * The upper limit is the smaller of maxValue and the cap speedForProgress derives from
     * progress. Example: progress 80, value 1.3, range 0.8 to 1.5 gives cap 1.2, value clamped to
     * "1.2", the seek bar set to 1.2 and label "x 1.2".
     */
    public void initSpeed(int progress, float value, float minValue, float maxValue) {
        float useMaxValue = this.speedForProgress(progress);
        useMaxValue = Math.min(useMaxValue, maxValue);
        speed = new SpeedDecimal(value,useMaxValue, minValue);

        // Seek bar and label are optional here, unlike in initView.
        IndicatorSeekBar seekBar = ((IndicatorSeekBar) activity.findViewById(R.id.seekbar_speedcontroler));
        if (seekBar != null) {
            seekBar.setEnableMax(useMaxValue);
            seekBar.setProgress(this.speed.getFloat());
        }

        TextView speedText = ((TextView) activity.findViewById(R.id.text_current_speed));
        if (speedText != null) {
            speedText.setText("x " + speed);
        }
    }

    /**
     * Maps progress to a top speed: 92 to 100 gives 1.0, 84 to 91 gives 1.1, 77 to 83 gives 1.2,
     * 72 to 76 gives 1.3, 67 to 71 gives 1.4; anything else, including below 67 or above 100,
     * gives 1.5. E.g. 70 gives 1.4.
     */
    public final float speedForProgress(int progress) {
        if (progress >= 92 && progress <= 100) {
            return 1.0f;
        } else if (progress >= 84 && progress <= 91) {
            return 1.1f;
        } else if (progress >= 77 && progress <= 83) {
            return 1.2f;
        } else if (progress >= 72 && progress <= 76) {
            return 1.3f;
        } else if (progress >= 67 && progress <= 71) {
            return 1.4f;
        }
        return 1.5f;
    }

    /**
     * Host hooks: keyboard show/hide for an editor id, layout rebuilds, speed changes, and
     * isPlaying, which the touch listener uses to decide whether a tap may hide the controls.
     */
    public interface PlayerCallback {
        void showKeyboard(int editViewId);
        void hideKeyboard(int editViewId);
        void onOrientationChanged(int orientation);
        void onSpeedChanged(SpeedDecimal speed);
        boolean isPlaying();
    }

    /**
     * Runs all show/hide work on its Looper. Each Message's what is the action (HIDE, HIDE_NOW,
     * SHOW, SPEED) and arg1 the group (NORMAL, LOCK, SPEED); action/group pairs with no branch
     * change no views but still update the flag and window.
     */
    public class ControlHandler extends Handler {

        /**
         * Set true only by MESSAGE_HIDE and false by HIDE_NOW, SHOW and SPEED; the outer class
         * reads it to choose between showing and hiding, and when true outside DUAL the window
         * goes fullscreen.
         */
        public boolean controlsVisible = false;

        public ControlHandler(Activity activity) {
        }

        /**
         * Removes queued messages of all four actions whatever their arg1, including the 5000 ms
         * speed-panel hides.
         */
        public void cancelPendingMessages() {
            this.removeMessages(MESSAGE_HIDE);
            this.removeMessages(MESSAGE_HIDE_NOW);
            this.removeMessages(MESSAGE_SHOW);
            this.removeMessages(MESSAGE_SPEED);
        }

        public boolean isControlsVisible() {
            return controlsVisible;
        }

        private final static int MESSAGE_HIDE = 1;

        private final static int MESSAGE_HIDE_NOW = 2;

        private final static int MESSAGE_HIDE_LOCK = 12;

        private final static int MESSAGE_HIDE_NORMAL = 11;

        private final static int MESSAGE_SHOW = 4;

        private final static int MESSAGE_SPEED = 3;

        /**
         * Delay used by scheduleHide; the speed listeners use their own 5000 ms.
         */
        private final static int HIDE_DELAY_MILLISECONDS = 3000;

        private final static int MESSAGE_HIDE_SPEED = 13;

        @Override
        public void handleMessage(Message msg) {

            // Local what holds the group code from arg1; msg.what is the action.
            int what = msg.arg1;

            switch (msg.what) {
                case MESSAGE_HIDE: {
                    controlsVisible = true;
                    if (what == MESSAGE_HIDE_NORMAL) {
                        hideViewWithAnimation(R.id.layout_player_topcontrol_bg);
                        hideViewWithAnimation(R.id.layout_player_bottomcontrol);
                        hideViewWithAnimation(R.id.layout_player_controlbutton);
                        hideViewWithAnimation(R.id.layout_player_bottom_upper);
                        hideViewWithAnimation(R.id.layout_player_bottom_upper_bg);
                        hideViewWithAnimation(R.id.layout_player_bottomcontrol_bg);
                        hideViewWithAnimation(R.id.layout_controlbar_under_player);

                        hideViewWithAnimation(R.id.button_close);
                        if (mode != PlayerState.DUAL) {
                            // In DUAL the course info is left alone.
                            hideViewWithAnimation(R.id.layout_course_info);
                        }
                    } else if (what == MESSAGE_HIDE_LOCK){
                        hideViewWithAnimation(R.id.button_lock);
                        hideViewWithAnimation(R.id.layout_player_topcontrol_bg);
                    } else if (what == MESSAGE_HIDE_SPEED){
                        // A speed-panel hide also ends SPEED mode and brings the top controls
                        // back.
                        mode = PlayerState.PLAYER;
                        hideViewWithAnimation(R.id.layout_speed_setting);
                        hideViewWithAnimation(R.id.layout_player_bottom_upper_bg);
                        hideViewWithAnimation(R.id.layout_player_bottomcontrol_bg);
                        hideViewWithAnimation(R.id.layout_player_topcontrol_bg);
                        showViewWithAnimation(R.id.layout_player_topcontrol);
                    }
                    break;
                }
                case MESSAGE_HIDE_NOW: {
                    controlsVisible = false;
                    if (what == MESSAGE_HIDE_NORMAL) {
                        hideViewWithAnimation(R.id.button_speed_control);
                        hideView(R.id.button_close);
                        hideViewWithAnimation(R.id.layout_player_bottomcontrol);
                        hideViewWithAnimation(R.id.layout_player_controlbutton);
                        hideViewWithAnimation(R.id.layout_player_bottom_upper);
                        hideViewWithAnimation(R.id.layout_player_bottom_upper_bg);
                        hideViewWithAnimation(R.id.layout_player_bottomcontrol_bg);
                    } else if (what == MESSAGE_HIDE_LOCK){
                        showViewWithAnimation(R.id.button_lock);
                        showViewWithAnimation(R.id.layout_player_topcontrol_bg);
                    }
                    break;
                }
                case MESSAGE_SHOW: {
                    controlsVisible = false;
                    if (what == MESSAGE_HIDE_NORMAL) {
                        showViewWithAnimation(R.id.button_close);
                        showViewWithAnimation(R.id.layout_player_topcontrol_bg);
                        showViewWithAnimation(R.id.layout_player_bottomcontrol);
                        showViewWithAnimation(R.id.layout_player_controlbutton);
                        showViewWithAnimation(R.id.layout_player_bottom_upper);
                        showViewWithAnimation(R.id.layout_player_bottom_upper_bg);
                        showViewWithAnimation(R.id.layout_player_bottomcontrol_bg);
                        showViewWithAnimation(R.id.layout_controlbar_under_player);
                        if (mode != PlayerState.DUAL) {
                            showViewWithAnimation(R.id.layout_course_info);
                        }
                    }  else if (what == MESSAGE_HIDE_LOCK){
                        showViewWithAnimation(R.id.button_speed_control);
                        showViewWithAnimation(R.id.button_close);
                        showViewWithAnimation(R.id.layout_player_bottomcontrol);
                        showViewWithAnimation(R.id.layout_player_controlbutton);
                        showViewWithAnimation(R.id.layout_player_bottom_upper);
                        showViewWithAnimation(R.id.layout_player_bottom_upper_bg);
                        showViewWithAnimation(R.id.layout_player_bottomcontrol_bg);
                    } else if (what == MESSAGE_HIDE_SPEED){
                        showViewWithAnimation(R.id.layout_player_topcontrol);
                        showViewWithAnimation(R.id.layout_player_bottomcontrol);
                        showViewWithAnimation(R.id.layout_player_controlbutton);
                        showViewWithAnimation(R.id.layout_player_bottom_upper);
                        showViewWithAnimation(R.id.button_close);
                        hideViewWithAnimation(R.id.layout_speed_setting);
                    }
                    break;
                }
                case MESSAGE_SPEED: {
                    controlsVisible = false;
                    hideViewWithAnimation(R.id.button_close);
                    hideViewWithAnimation(R.id.layout_player_topcontrol);
                    hideViewWithAnimation(R.id.layout_player_bottomcontrol);
                    hideViewWithAnimation(R.id.layout_player_controlbutton);
                    hideViewWithAnimation(R.id.layout_player_bottom_upper);
                    showViewWithAnimation(R.id.layout_speed_setting);
                    break;
                }
                default:
                    break;
            }
            // Fullscreen follows the flag after every message, including unknown ones.
            if (controlsVisible == true && mode != PlayerState.DUAL) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            super.handleMessage(msg);
        }

        /**
         * The group is fixed from mode when this is called, not when the message arrives; e.g.
         * called in SPEED, it still closes the speed panel 3000 ms later even if mode changed
         * meanwhile.
         */
        public void scheduleHide() {
            Message msg = new Message();
            msg.what = MESSAGE_HIDE;
            if (mode == PlayerState.SPEED) {
                msg.arg1 = MESSAGE_HIDE_SPEED;
            } else if (mode == PlayerState.LOCKED) {
                msg.arg1 = MESSAGE_HIDE_LOCK;
            } else {
                msg.arg1 = MESSAGE_HIDE_NORMAL;
            }
            this.sendMessageDelayed(msg, HIDE_DELAY_MILLISECONDS);
        }
    }
}
