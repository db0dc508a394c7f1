/*
 * Plays a lecture video beside a web view of slides, with an index of marks and a sliding control
 * layer. onCreate wires it in a fixed order: view lookup, loading course and progress values from
 * the intent, AppMain and the contents API, setting the video source, building the mark index,
 * then loading the first slide. SetVideoFull and SetPTFull toggle the split between video and
 * slides, and each decides its direction by comparing a view width with the display width. Touch
 * listeners on several views share touchX, touchY and lastClickTime for double-tap and
 * horizontal-drag volume gestures. onResume re-registers the control listeners and starts a
 * ProgressThread that receives many of these views and values.
 */
package kr.co.CysaZo.OldPlayer;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import fensaza.activities.data.FensazaWebChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * 동영상과 PPT를 함께 보여주는 컨텐츠 플레이어.
 */
public class FensazaPlayer extends Activity {
    /**
     * Log tag used by SetVideo when it logs the video address.
     */
    public final String tag = FensazaPlayer.class.getSimpleName();

    /**
     * Created once in onResume with the player's views and course values; onPause and onDestroy
     * stop it.
     */
    public ProgressThread progressThread = null;

    public DisplayMetrics displayMetrics = new DisplayMetrics();

    public VideoViewPlayer videoPlayer = null;
    public FrameLayout totalFrame = null;
    public LinearLayout controlLayout = null;
    public LinearLayout indexBackground = null;
    public LinearLayout indexLayout = null;
    public LinearLayout listLayout = null;
    public ScrollView listScroll = null;
    public ImageButton playButton = null;
    public ImageButton rewindButton = null;
    public ImageButton forwardButton = null;
    public ImageButton movieButton = null;
    public ImageButton pptButton = null;
    public ImageButton soundButton = null;
    public ImageButton listButton = null;
    public ImageButton listHiddenButton = null;
    public LinearLayout videoLayout = null;
    public LinearLayout htmlLayout = null;
    public LinearLayout menuLayout = null;
    public LinearLayout mainLayout = null;

    public SeekBar seekBar = null;
    public TextView timePositionText = null;
    public TextView totalTimeText = null;

    public LinearLayout soundLayout = null;
    public LinearLayout volumeBar = null;
    public LinearLayout volumeControl = null;
    public ImageView volumePoint = null;
    public WebView htmlWebView = null;

    public Fensaza_http_Contents_Cls contentsApi;

    /**
     * Playback position in milliseconds. onPause saves it and onResume seeks back to it when it is
     * above zero; SetInit resets it to 0.
     */
    public int savedPosition;
    /**
     * Position read just before a 10 second rewind or forward jump.
     */
    public int lastPosition = 0;
    /**
     * Time in milliseconds of the last touch, used for double-tap detection. It is set to -1 after
     * a double tap so that a third quick tap counts as a new first tap.
     */
    public long lastClickTime = -1;
    /**
     * Anchor point of the current touch, shared by the frame, list and web view listeners. Each
     * horizontal volume step in a drag moves the anchor to the new point.
     */
    public int touchX = 0, touchY = 0;
    public TranslateAnimation slideAnimation = null;

    /**
     * Size of the video view, captured when SetVideoFull enters full screen and used to restore
     * the aspect when it leaves.
     */
    public int videoWidth, videoHeight;
    public String courseCode = "";
    public String chapterNo = "";
    public int frameNo = 0;
    public int takeCourseSeq = 0;
    public int progressNo = 0;
    public String userId = "";
    public int courseType = 0;
    public String reviewEndDate = "";
    public String contentsUrl = "";
    /**
     * Mark number where the learner last stopped. SetList resumes playback from it and SetPT loads
     * its slide; 0 means start from the first mark.
     */
    public int lastMarkNo = 0;
    /**
     * Starts true and is cleared when the mark list is empty, when every mark's slide address is
     * "notPt", or when takeCourseSeq is 0. It decides whether slides and the double-tap layout
     * toggles are used.
     */
    public boolean hasPpt = true;
    public boolean blListMov = false;
    /**
     * When true, seeking by the seek bar, the forward button and index taps is blocked; rewinding
     * still works.
     */
    public boolean progressRestricted = false;

    public int studySec = 0;
    public int mobileStudySec = 0;

    /**
     * Filled by SetList from the contents API. SetPT and the ProgressThread read it, so SetList
     * must run before them.
     */
    public ArrayList<MarkData> markList = null;

    /**
     * Static loading dialog, replaced on each SetLayout call, shown by SetVideo and dismissed once
     * the duration is known.
     */
    public static Dialog loading;


    /**
     * 볼륨 컨트롤의 아래 여백(px)을 볼륨 단계로 바꾼다.
     */
    public final int pixelsToVolume(int pixels) {
        // The bar height is split into 16 slots and the padding is divided by the slot size with
        // integer division, so Math.round has nothing left to round. Example: a 160 px bar gives
        // 10 px slots, and 73 px gives volume 7. A bar under 16 px tall makes the divisor zero,
        // and the division throws ArithmeticException.
        int volume = Math.round(pixels / (volumeBar.getHeight() / 16));

        return volume;
    }


    /**
     * 현재 볼륨을 볼륨 컨트롤의 아래 여백(px)으로 바꾼다.
     */
    public final int volumeToPixels() {
        int pixels = getVolume();

        // Volume 15 is the top step and maps to the height minus one slot, the same limit the knob
        // drag clamps to. Lower volumes map to volume times the slot size. Example with a 160 px
        // bar: 15 gives 150 and 7 gives 70.
        if (pixels == 15)
            pixels = volumeBar.getHeight() - (volumeBar.getHeight() / 16);
        else
            pixels = pixels * (volumeBar.getHeight() / 16);

        return pixels;
    }


    /**
     * Draws the volume bar: a top cap at full volume, one bar per volume step
     * and a bottom cap when the volume is above zero.
     *
     * @param volume integer
     */
    public final void drawVolumeBars(int volume) {
        // Clears the earlier bars so that repeated calls during a drag don't stack images.
        if (volumeBar.getChildCount() > 0) {
            volumeBar.removeAllViews();
        }

        //draw top border
        if (volume > 14) {
            // The 4 px top cap appears only at volume 15 or above.
            ImageView volTop = new ImageView(this);
            volTop.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, 4));
            volTop.setBackgroundResource(R.drawable.green_top);
            volumeBar.addView(volTop);
        }
        //draw one bar per volume step
        for (int i = 1; i < volume + 1; i++) {
            // One bar per step. Steps below 15 each get the bar height minus one slot minus 11 px,
            // divided by 13, while step 15 is a fixed 7 px. Example: a 160 px bar gives (160 - 10
            // - 11) / 13 = 10 px per bar.
            ImageView volBar = new ImageView(this);
            //the top bar has a fixed height
            if (i == 15)
                volBar.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, 7));
            else
                volBar.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, (volumeBar.getHeight() - (volumeBar.getHeight() / 16) - 11) / 13));
            volBar.setBackgroundResource(R.drawable.green_bar);
            volumeBar.addView(volBar);
        }
        //draw bottom border
        if (volume > 0) {
            // The bottom cap is added only when at least one bar is drawn.
            ImageView volBottom = new ImageView(this);
            volBottom.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, 4));
            volBottom.setBackgroundResource(R.drawable.green_bottom);
            volumeBar.addView(volBottom);
        }
    }

    /**
     * 컨트롤 레이어가 숨겨져 있으면 아래에서 위로 올라오며 보이게 하고,
     * 보이고 있으면 아래로 내려가며 숨긴다.
     */
    public void SetCTLVisible() {
        // When hidden, the layer slides up from 100 px below into place over 500 ms.
        if (controlLayout.getVisibility() == android.view.View.INVISIBLE) {
            slideAnimation = new TranslateAnimation(0, 0, 100, 0);
            slideAnimation.setDuration(500);
            controlLayout.setAnimation(slideAnimation);
            controlLayout.setVisibility(android.view.View.VISIBLE);

            // The menu row returns only when there are slides or the list-movie flag is set;
            // otherwise it stays hidden.
            if (hasPpt || blListMov)
                menuLayout.setVisibility(android.view.View.VISIBLE);
        } else {
            // Hiding slides the layer down 100 px and also hides the sound and menu panels with
            // it.
            slideAnimation = new TranslateAnimation(0, 0, 0, 100);
            slideAnimation.setDuration(500);
            controlLayout.setAnimation(slideAnimation);
            controlLayout.setVisibility(android.view.View.INVISIBLE);
            soundLayout.setVisibility(android.view.View.INVISIBLE);
            menuLayout.setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * 버튼들의 클릭 이벤트 핸들러를 설정한다.
     */
    public void SetControl() {
        // Runs on every onResume. Each set...Listener call replaces the previous listener, so
        // repeated runs don't stack handlers. A press toggles the control layer and anchors the
        // drag. A move of more than 40 px sideways raises or lowers the music volume one step
        // within 0 to 15, then re-anchors. Example: pressing at x 100 and moving to x 145 adds one
        // step, and the new anchor is 145.
        totalFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    SetCTLVisible();
                    touchX = (int) motionEvent.getX();
                    touchY = (int) motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    int moveX = (int) motionEvent.getX();
                    int moveY = (int) motionEvent.getY();

                    if (((touchY - moveY) < 2) || ((touchY - moveY) > -2)) {
                        int volume = getVolume();
                        if (((moveX - touchX) > 40) && (volume < 15))
                            SetVolume(volume + 1);
                        else
                            if (((moveX - touchX) < -40) && (volume > 0))
                                SetVolume(volume - 1);

                        touchX = moveX;
                        touchY = moveY;
                    }
                }

                // Returning true consumes the gesture so that the frame keeps receiving the
                // following move events.
                return true;
            }
        });

        // Playback pauses while the thumb is dragged. On release it seeks to the thumb's
        // millisecond value and resumes, unless progress is restricted; in that case onCreate has
        // already disabled the bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if (!progressRestricted) {
                    videoPlayer.seekTo(arg0.getProgress());
                    videoPlayer.start();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                videoPlayer.pause();
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });

        // Resets the position label before playback reports any time.
        timePositionText.setText("00:00:00");

        // Starts with the pause icon because onPrepared in SetVideo starts playback by itself.
        playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pause));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying() == true) {
                    videoPlayer.pause();
                    playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_play));
                } else {
                    videoPlayer.start();
                    playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pause));
                }
            }
        });

        // Shows the pressed icon that matches the current play state. Returning false lets the
        // click listener still run.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoPlayer.isPlaying() == true) {
                    playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pause_on));
                } else {
                    playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_play_on));
                }
                return false;
            }
        });

        rewindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rewind));
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back 10 seconds from the current position, whether the video is playing or
                // paused.
                if (videoPlayer.isPlaying() == true) {
                    lastPosition = videoPlayer.getCurrentPosition();
                    videoPlayer.seekTo(lastPosition - 10000);
                } else {
                    lastPosition = videoPlayer.getCurrentPosition();
                    videoPlayer.seekTo(lastPosition - 10000);
                }
            }
        });

        rewindButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed image on the down event, normal image on every other action; returning
                // false keeps the click working.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rewindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rewind_on));
                } else {
                    rewindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rewind));
                }
                return false;
            }
        });

        forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_forward));
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps ahead 10 seconds, but only when progress is not restricted.
                if (!progressRestricted) {
                    if (videoPlayer.isPlaying() == true) {

                        lastPosition = videoPlayer.getCurrentPosition();
                        videoPlayer.seekTo(lastPosition + 10000);

                    } else {
                        lastPosition = videoPlayer.getCurrentPosition();
                        videoPlayer.seekTo(lastPosition + 10000);
                    }
                }
            }
        });

        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_forward_on));
                } else {
                    forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_forward));
                }
                return false;
            }
        });

        movieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_movie));
        movieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the slides fill the screen, the split is restored first so that the video
                // toggle starts from the split layout.
                if (htmlLayout.getLayoutParams().width == getDiviceDisplayWidth()) {
                    SetPTFull();
                }
                SetVideoFull();
            }
        });

        movieButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Chooses the pressed icon variant by whether the slides currently fill the
                // display width.
                if (htmlLayout.getLayoutParams().width == getDiviceDisplayWidth()) {
                    movieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_movie_s_on));
                } else {
                    movieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_movie_on));
                }
                return false;
            }
        });

        pptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ppt));
        pptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the movie button: leaves full-screen video first, then toggles
                // full-screen slides.
                if (videoPlayer.getWidth() == getDiviceDisplayWidth()) {
                    SetVideoFull();
                }
                SetPTFull();
            }

        });

        pptButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Chooses the pressed icon variant by whether the video currently fills the
                // display width.
                if (videoPlayer.getWidth() == getDiviceDisplayWidth()) {
                    pptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ppt_s_on));
                } else {
                    pptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ppt_on));
                }
                return false;
            }
        });

        soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sound));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click shows the sound panel, making the control layer visible without
                // animation if needed. It then calls initVolumeControl so the knob and bars match
                // the current volume. The next click hides the panel.
                if (soundLayout.getVisibility() == android.view.View.INVISIBLE) {
                    if (controlLayout.getVisibility() == android.view.View.INVISIBLE) {
                        controlLayout.setVisibility(android.view.View.VISIBLE);
                    }

                    soundLayout.setVisibility(android.view.View.VISIBLE);
                    initVolumeControl();
                } else
                    soundLayout.setVisibility(android.view.View.INVISIBLE);
            }

        });

        soundButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sound_on));
                } else {
                    soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sound));
                }
                return false;
            }
        });

        // The sound button is hidden on displays taller than 720 px.
        if (this.getDiviceDisplayHeight() > 720) {
            soundButton.setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * 인텐트와 AppMain에서 컨텐츠별 값을 가져온다.
     */
    public void SetInit() {
        savedPosition = 0;

        LoginPreference pref = new LoginPreference(getBaseContext());
        String str_userId = pref.getUserId();
        // Starts at -1 so that if the date comparison throws, the fallback check below still
        // rejects the launch.
        int courseReviewEndDate = -1;

        try {
            // If there are no extras, getExtras() returns null; if "url" is missing, getString
            // returns null. Either way the next line throws NullPointerException, and control goes
            // to the catch branch.
            contentsUrl = getIntent().getExtras().getString("url");

            // An empty address means progress is fetched from the server using the values in
            // AppMain. A non-empty address is played as given, and no course values are loaded.
            if (contentsUrl.equals("")) {
            /*
			 * contentsUrl이 빈 값이면
			 * 서버에서 진도 정보를 가져온다.
			 */

                courseCode = AppMain.getCourse_cd();
                chapterNo = AppMain.getChapter_no();
                frameNo = AppMain.getFrame_no();
                // A take_course_seq that isn't a number throws here and sends control to the catch
                // branch.
                takeCourseSeq = Integer.parseInt(AppMain.getTake_course_seq());
                userId = str_userId;

                // contentsApi must already exist; onCreate builds it before calling SetInit.
                ProgressData progressData = contentsApi.SelectProgressInfo(courseCode, chapterNo, frameNo, takeCourseSeq);

                courseType = progressData.get_CourseData().getCourseType();
                reviewEndDate = progressData.get_CourseData().getReviewEndDate();
                progressNo = progressData.getProgressNo();
                lastMarkNo = progressData.getLastMarkNo();
                blListMov = progressData.isBlListMov();
                progressRestricted = progressData.isBlProgressRestrict();

                studySec = progressData.getStudySec();
                mobileStudySec = progressData.getMobileStudySec();

                // Writes the fetched values back to AppMain, where the catch branch of a later
                // SetInit reads them.
                AppMain.setCourse_type(courseType);
                AppMain.setReviewEndDate(reviewEndDate);
                AppMain.setProgress_no(progressNo);

                // Replaces contentsUrl with the address chosen by course type.
                SetMovInfo();
            }
        } catch (Exception error) {
            // Any exception above ends up here, including failures from the API calls. A failure
            // inside the date comparison is swallowed and leaves -1.
            try {
                courseReviewEndDate = FensazaCommonMethod.CompareTimeWithToday(AppMain.getReviewEndDate());
            } catch (Exception ierr) {
            }

            // The cached AppMain values are accepted only for a logged-in user whose date
            // comparison gives zero or more.
            if (!str_userId.equals("") && courseReviewEndDate >= 0) {
            /*
			 * 로그인 상태이고 복습기간이 남아있으면
			 * AppMain에 저장된 값을 사용한다.
			 */

                courseCode = AppMain.getCourse_cd();
                chapterNo = AppMain.getChapter_no();
                frameNo = AppMain.getFrame_no();
                takeCourseSeq = Integer.parseInt(AppMain.getTake_course_seq());
                progressNo = AppMain.getProgress_no();
                userId = str_userId;
                courseType = AppMain.getCourse_type();

                SetMovInfo();
            } else {
                // finish() only schedules the close, so onCreate still runs its remaining setup
                // steps after this alert.
                FensazaAlertMethod.AlertMessage("잘못된 접근입니다.", this, "재생");
                finish();
            }
        }

        // Setting a WebViewClient keeps page navigation inside the web view instead of handing it
        // to a browser.
        htmlWebView.setWebViewClient(new WebViewClient());
        htmlWebView.setWebChromeClient(new FensazaWebChromeClient());
    }

    /**
     * 레이아웃 객체를 할당한다.
     */
    public void SetLayout() {
        // A new loading dialog is created on every call and stored in the static field.
        loading = FensazaAlertMethod.AlertDialogForIng(FensazaPlayer.this, 0);

        // Each view is looked up only while its field is null, so calling this again keeps the
        // existing references.
        if (totalFrame == null)
            totalFrame = (FrameLayout) findViewById(R.id.totalFrame);

        if (videoPlayer == null)
            videoPlayer = (VideoViewPlayer) findViewById(R.id.VideoViewPlayer);

        if (controlLayout == null)
            controlLayout = (LinearLayout) findViewById(R.id.vcontrol);

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.btnMediaPlay);

        if (rewindButton == null)
            rewindButton = (ImageButton) findViewById(R.id.btnMediaBack);

        if (forwardButton == null)
            forwardButton = (ImageButton) findViewById(R.id.btnMediaForward);

        if (movieButton == null)
            movieButton = (ImageButton) findViewById(R.id.btnMediaFull);

        if (pptButton == null)
            pptButton = (ImageButton) findViewById(R.id.btnPTFull);

        if (soundButton == null)
            soundButton = (ImageButton) findViewById(R.id.btnSound);

        if (timePositionText == null)
            timePositionText = (TextView) findViewById(R.id.txtTimePosition);

        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.txtTotalTime);

        if (videoLayout == null)
            videoLayout = (LinearLayout) findViewById(R.id.layoutVideo);

        if (mainLayout == null)
            mainLayout = (LinearLayout) findViewById(R.id.layoutMain);

        if (htmlLayout == null)
            htmlLayout = (LinearLayout) findViewById(R.id.layoutHtmlWeb);

        if (indexBackground == null)
            indexBackground = (LinearLayout) findViewById(R.id.layoutIndexBG);

        if (indexLayout == null)
            indexLayout = (LinearLayout) findViewById(R.id.layoutIndex);

        if (listScroll == null)
            listScroll = (ScrollView) findViewById(R.id.scrollListView);

        if (listLayout == null)
            listLayout = (LinearLayout) findViewById(R.id.layoutListView);

        if (listButton == null)
            listButton = (ImageButton) findViewById(R.id.btnList);

        if (listHiddenButton == null)
            listHiddenButton = (ImageButton) findViewById(R.id.btnListHidden);

        if (htmlWebView == null)
            htmlWebView = (WebView) findViewById(R.id.wvHtml);

        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.sbBar);

        if (soundLayout == null)
            soundLayout = (LinearLayout) findViewById(R.id.layoutSound);

        if (volumeBar == null)
            volumeBar = (LinearLayout) findViewById(R.id.volume_bar);

        if (volumeControl == null)
            volumeControl = (LinearLayout) findViewById(R.id.volume_ctr);

        if (volumePoint == null)
            volumePoint = (ImageView) findViewById(R.id.volume_point);

        if (menuLayout == null)
            menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
    }

    /**
     * 컨텐츠 인덱스를 가져와서 뷰에 추가한다.
     */
    public void SetList() {
        // Builds the index rows and the compact list from the marks, and sets the resume position
        // from lastMarkNo.
        markList = contentsApi.MarkList(courseCode, chapterNo, frameNo, takeCourseSeq, this);
        MarkData markData = new MarkData();

        // No marks means there are no slides.
        if (markList.size() == 0)
            hasPpt = false;

        // Clears the index and the list before rebuilding so that rows aren't duplicated.
        if (indexLayout.getChildCount() > 0) {
            indexLayout.removeAllViews();
            listLayout.removeAllViews();
        }

        int notPtCount = 0;

        for (int i = 0; i < markList.size(); i++) {
            ImageView checkImage = null;
            LinearLayout markLayout = null;
            TextView markText = null;
            markData = markList.get(i);

            markLayout = new LinearLayout(this);
            checkImage = new ImageView(this);
            markText = new TextView(this);

            checkImage.setLayoutParams(new Gallery.LayoutParams(27, 27));
            // The check icon is colored for marks whose progress_yn is "Y" and grey for all
            // others.
            if (markData.getProgress_yn().equals("Y"))
                checkImage.setBackgroundResource(R.drawable.icon_check_color);
            else
                checkImage.setBackgroundResource(R.drawable.icon_check_grey);

            markText.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            markText.setTextSize(18);
            String strTemp = "";
            // Only named marks get the "[time] name" label. Unnamed marks keep empty text, and
            // strTemp stays empty.
            if (!markData.getMark_nm().equals("")) {
                strTemp = "[" + FensazaCommonMethod.MarkToTimeString2(markData.getMark_value()) + "]";
                markText.setText(strTemp + " " + markData.getMark_nm());
                markText.setTextColor(Color.parseColor("#333333"));
            }
            markText.setPadding(5, 0, 0, 0);
            // Copied into finals so the click listener below can use them.
            final int tempMarkNo = markData.getMark_no();
            final int tempMarkValue = markData.getMark_value();

            final ImageView chkImage = checkImage;
            // Tapping a label hides the index and seeks to the mark's millisecond value unless
            // progress is restricted. It also colors that row's check icon on screen.
            markText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indexBackground.setVisibility(android.view.View.INVISIBLE);

                    if (!progressRestricted) {
                        videoPlayer.seekTo(tempMarkValue);
                    }
                    chkImage.setBackgroundResource(R.drawable.icon_check_color);
                }
            });

            markLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            markLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            markLayout.addView(checkImage);
            markLayout.addView(markText);

            // The first row gets 14 px top padding and every later row 32 px.
            if (i == 0)
                markLayout.setPadding(0, 14, 0, 0);
            else
                markLayout.setPadding(0, 32, 0, 0);
            indexLayout.addView(markLayout);

            // Counts the marks without a slide so that hasPpt can be cleared when none have one.
            if (markData.getPpt_url().equals("notPt"))
                notPtCount++;

            TextView listViewText = new TextView(this);
            listViewText.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            listViewText.setTextSize(10);
            if (!markData.getMark_nm().equals("")) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                String listViewTextString = strTemp + " " + markData.getMark_nm();
                // Labels over 30 characters are cut to 29 characters plus "...". Example: a 40
                // character label becomes 32 characters.
                if (listViewTextString.length() > 30)
                    listViewTextString = listViewTextString.substring(0, 29) + "...";
                listViewText.setText(listViewTextString);

                // The mark where the learner last stopped is shown in red, all others in black.
                if (tempMarkNo == lastMarkNo)
                    listViewText.setTextColor(Color.parseColor("#ff0000"));
                else
                    listViewText.setTextColor(Color.parseColor("#000000"));

                // The whole list text is made bold through a span covering its full length.
                SpannableString spanString = new SpannableString(listViewText.getText());
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(spanString);
                listViewText.setText(ssb);
                ssb.clear();
            }
            listLayout.addView(listViewText);

            // Resume point: playback seeks to the mark matching lastMarkNo. If that mark is the
            // final one, playback restarts at 0 instead.
            if (tempMarkNo == lastMarkNo) {
                if (i == markList.size() - 1)
                    videoPlayer.seekTo(0);
                else
                    videoPlayer.seekTo(markData.getMark_value());
            }
        }

        // When every mark is "notPt", slides are turned off. This is also true for an empty list,
        // since 0 equals 0.
        if (notPtCount == markList.size()) {
            hasPpt = false;
        }

        // The index panel starts hidden.
        indexBackground.setVisibility(android.view.View.INVISIBLE);
        // Hides the control layer and its panels, toggles full-screen slides when there are
        // slides, then slides the index in from 400 px to the left.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlLayout.setVisibility(android.view.View.INVISIBLE);
                soundLayout.setVisibility(android.view.View.INVISIBLE);
                menuLayout.setVisibility(android.view.View.INVISIBLE);

                if (hasPpt)
                    SetPTFull();

                slideAnimation = new TranslateAnimation(-400, 0, 0, 0);
                slideAnimation.setDuration(500);
                indexBackground.setAnimation(slideAnimation);
                indexBackground.setVisibility(android.view.View.VISIBLE);
            }
        });

        // Toggles the slides back when there are slides and hides the index.
        listHiddenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPpt)
                    SetPTFull();

                indexBackground.setVisibility(android.view.View.INVISIBLE);
            }
        });

        listLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A second press within 250 ms toggles full-screen slides and slides the index in.
                // A single press toggles the control layer, but only while the list has 11 rows or
                // fewer.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - lastClickTime) < 250) {
                        lastClickTime = -1;

                        SetPTFull();

                        slideAnimation = new TranslateAnimation(-400, 0, 0, 0);
                        slideAnimation.setDuration(500);
                        indexBackground.setAnimation(slideAnimation);
                        indexBackground.setVisibility(android.view.View.VISIBLE);
                    } else {
                        lastClickTime = currentTime;
                        if (listLayout.getChildCount() <= 11)
                            SetCTLVisible();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The same sideways-drag volume gesture as the frame, 40 px per step.
                    int moveX = (int) event.getX();
                    int moveY = (int) event.getY();

                    if (((touchY - moveY) < 2) || ((touchY - moveY) > -2)) {
                        int volume = getVolume();
                        if (((moveX - touchX) > 40) && (volume < 15))
                            SetVolume(volume + 1);
                        else
                            if (((moveX - touchX) < -40) && (volume > 0))
                                SetVolume(volume - 1);

                        touchX = moveX;
                        touchY = moveY;
                    }
                }
                return true;
            }
        });

    }

    /**
     * URL을 설정한다.
     */
    public void SetMovInfo() {
        ContentsData contentsData = new ContentsData();
        // Course type 3 uses the contents address from StudyContentView. Every other type uses the
        // mobile movie address from StudyFrameView.
        if (courseType == 3) {
            contentsData = contentsApi.StudyContentView(courseCode, chapterNo, frameNo);
            contentsUrl = contentsData.getContents_url();
        } else {
            contentsData = contentsApi.StudyFrameView(courseCode, chapterNo, frameNo);
            contentsUrl = contentsData.getMobile_mov_url();
        }

    }

    /**
     * PPT 가 없으면 동영상을 전체 화면으로 재생한다.
     */
    public void SetNotPtMov() {
        // Without slides, the video goes full screen and both layout buttons are hidden. The
        // video's double-tap listener set in SetVideo is removed, and the control layer is
        // toggled.
        if (!hasPpt) {
            SetVideoFull();

            movieButton.setVisibility(android.view.View.INVISIBLE);
            pptButton.setVisibility(android.view.View.INVISIBLE);
            videoPlayer.setOnTouchListener(null);
            SetCTLVisible();
        }
    }

    /**
     * PPT 를 설정한다.
     */
    public void SetPT() {

        // JavaScript is enabled for the slide gate page.
        htmlWebView.getSettings().setJavaScriptEnabled(true);

        // lastMarkNo 0 loads the first mark's slide, and a positive value loads the matching
        // mark's slide. No match or a negative value loads no page. The slide address is EUC-KR
        // encoded into the query; if that encoding is unsupported, an empty parameter is sent.
        if (lastMarkNo == 0 && markList.size() > 0) {
            String tempURL = "";
            try {
                tempURL = URLEncoder.encode(markList.get(0).getPpt_url(), "EUC_KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            htmlWebView.loadUrl("http://study.elearning.example/mobile/mobilePtGate.aspx?imgPtUrl=" + tempURL);
        } else if (lastMarkNo > 0) {
            for (int i = 0; i < markList.size(); i++) {
                MarkData tempMarkData = markList.get(i);

                if (lastMarkNo == tempMarkData.getMark_no()) {
                    String tempURL = "";
                    try {
                        tempURL = URLEncoder.encode(tempMarkData.getPpt_url(), "EUC_KR");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    htmlWebView.loadUrl("http://study.elearning.example/mobile/mobilePtGate.aspx?imgPtUrl=" + tempURL);
                    break;
                }
            }
        }

        // A double tap toggles full-screen slides, a single tap toggles the control layer, and a
        // sideways drag changes the volume. Returning false lets the web view still handle the
        // touch itself.
        htmlWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - lastClickTime) < 250) {
                        lastClickTime = -1;

                        SetPTFull();
                    } else {
                        lastClickTime = currentTime;
                        SetCTLVisible();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int moveX = (int) event.getX();
                    int moveY = (int) event.getY();

                    if (((touchY - moveY) < 2) || ((touchY - moveY) > -2)) {
                        int volume = getVolume();
                        if (((moveX - touchX) > 40) && (volume < 15)) {
                            volume += 1;
                            SetVolume(volume);
                        } else
                            if (((moveX - touchX) < -40) && (volume > 0)) {
                                volume -= 1;
                                SetVolume(volume);
                            }
                        touchX = moveX;
                        touchY = moveY;
                    }
                }
                // Every event updates lastClickTime, so at the next press the 250 ms window counts
                // from the latest event of any kind, such as the lift of the previous tap.
                lastClickTime = System.currentTimeMillis();

                return false;
            }
        });
    }

    /**
     * PPT 전체 화면을 켜거나 끈다.
     */
    public void SetPTFull() {
        // The direction is chosen by whether the slide layout is as wide as the display. The split
        // gives both views width 0 with weights 205 and 329, so the video gets 205 of 534 parts,
        // about 38 percent. Full screen gives the video a 0 size and the slides the display size.
        if (htmlLayout.getLayoutParams().width == getDiviceDisplayWidth()) {
            videoLayout.setLayoutParams(new LayoutParams(0, FILL_PARENT, 205));
            htmlLayout.setLayoutParams(new LayoutParams(0, FILL_PARENT, 329));

            pptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ppt));
        } else {
            videoLayout.setLayoutParams(new LayoutParams(0, 0));
            htmlLayout.setLayoutParams(new LayoutParams(getDiviceDisplayWidth(), getDiviceDisplayHeight()));

            pptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ppt_s));
        }
        // The web view is reset to fill the resized slide layout in both cases.
        htmlWebView.setLayoutParams(new LayoutParams(FILL_PARENT, FILL_PARENT));
    }

    /**
     * 컨텐츠 URL 을 설정한다.
     */
    public void SetVideo() {
        // The dialog stays up until onPrepared or the later size callback dismisses it.
        loading.show();

        Uri uri = Uri.parse(contentsUrl);

        Log.d(tag, "video url : " + uri.toString());
        videoPlayer.setVideoURI(uri);
        videoPlayer.requestFocus();
        // A double tap within 250 ms toggles full-screen video, but only when there are slides.
        // Returning false passes the touch on.
        videoPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - lastClickTime) < 250) {
                        lastClickTime = -1;
                        if (hasPpt)
                            SetVideoFull();
                    } else {
                        lastClickTime = currentTime;
                    }
                }
                return false;
            }

        });
        /** 재생 준비가 끝나면 길이를 표시하고 재생을 시작한다. */
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                Log.i("", "onPrepared");
                // If the duration is still 0 when playback is prepared, the seek bar and total
                // time wait for the first video size change. Playback starts right away in both
                // cases.
                if(videoPlayer.getDuration() == 0)
                {
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
                    {
                        @Override
                        public void onVideoSizeChanged(
                                MediaPlayer mp, int width, int height) {
                            loading.dismiss();
                            seekBar.setMax(mp.getDuration());
                            totalTimeText.setText(FensazaCommonMethod.MarkToTimeString(mp.getDuration()));
                        }
                    });
                }
                else
                {
                    loading.dismiss();
                    seekBar.setMax(videoPlayer.getDuration());
                    totalTimeText.setText(FensazaCommonMethod.MarkToTimeString(videoPlayer.getDuration()));
                }
                videoPlayer.start();
            }

        });

        /** 재생이 끝나면 플레이어를 닫는다. */
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the video closes the player.
                finish();
            }
        });
    }

    /**
     * 동영상 전체 화면을 켜거나 끈다.
     */
    public void SetVideoFull() {
        // The direction is chosen by whether the video view is as wide as the display. Restoring
        // goes back to the 205:329 split and the saved aspect.
        if (videoPlayer.getWidth() == getDiviceDisplayWidth()) {
            videoLayout.setLayoutParams(new LayoutParams(0, FILL_PARENT, 205));
            htmlLayout.setLayoutParams(new LayoutParams(0, FILL_PARENT, 329));
            videoPlayer.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT));
            listScroll.setLayoutParams(new LayoutParams(FILL_PARENT, FILL_PARENT));
            videoPlayer.setVideoAspect(videoWidth, videoHeight);
            htmlLayout.setVisibility(android.view.View.VISIBLE);
            htmlWebView.setVisibility(android.view.View.VISIBLE);

            movieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_movie));
        } else {
            htmlLayout.setLayoutParams(new LayoutParams(0, 0));
            videoLayout.setLayoutParams(new LayoutParams(getDiviceDisplayWidth(), getDiviceDisplayHeight()));
            videoPlayer.setLayoutParams(new LayoutParams(FILL_PARENT, FILL_PARENT));
            listScroll.setLayoutParams(new LayoutParams(0, 0));

            // The current size is captured before going full screen so that the restore branch can
            // reapply it.
            videoWidth = videoPlayer.getWidth();
            videoHeight = videoPlayer.getHeight();
            videoPlayer.setVideoAspect(getDiviceDisplayWidth(), getDiviceDisplayHeight());
            htmlLayout.setVisibility(android.view.View.INVISIBLE);
            htmlWebView.setVisibility(android.view.View.INVISIBLE);
            movieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_movie_s));
        }
    }

    public void SetVolume(int volume){
        // Sets the music stream; FLAG_SHOW_UI also shows the system volume panel.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, AudioManager.FLAG_SHOW_UI);
    }

    public int getVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Reads the same music stream. The callers treat 0 to 15 as its range.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public final void initVolumeControl(){
        // The knob is placed by bottom padding that matches the current volume.
        volumeControl.setPadding(0, 0, 0, this.volumeToPixels());
        drawVolumeBars(this.getVolume());

        volumePoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // The y coordinate is relative to the knob, so dragging upward gives a negative y
                // that raises the padding.
                int y = (int) event.getY();

                if (action == MotionEvent.ACTION_MOVE) {

                    // The padding is clamped to 0 through the height minus one slot, then turned
                    // into a volume step. Example: a 160 px bar gives a limit of 150. Padding 70
                    // with y -25 becomes 95, which is volume 9.
                    int maxHeight = volumeBar.getHeight() - (volumeBar.getHeight() / 16);
                    int currentPoint = volumeControl.getPaddingBottom();

                    if (currentPoint <= maxHeight)
                        currentPoint = currentPoint - y;

                    if (currentPoint < 0)
                        currentPoint = 0;

                    if (currentPoint > maxHeight)
                        currentPoint = maxHeight;

                    int newVolume = pixelsToVolume(currentPoint);

                    volumeControl.setPadding(0, 0, 0, currentPoint);
                    drawVolumeBars(newVolume);
                    SetVolume(newVolume);
                }

                return true;
            }
        });
    }
    /**
     * 컨트롤에 관한 객체들을 맨 앞으로 가져온다.
     */
    public void bringControlsToFront(){
        // Each call raises the view above its siblings, so the later views sit higher and the menu
        // ends up on top.
        mainLayout.bringToFront();
        controlLayout.bringToFront();
        soundLayout.bringToFront();
        indexBackground.bringToFront();
        indexLayout.bringToFront();
        menuLayout.bringToFront();
    }

    /**
     * 핸드폰화면의 높이 정보를 알아낸다
     *
     * @return int
     */
    public int getDiviceDisplayHeight(){
        // Height of the default display in pixels in the current orientation. It sizes the
        // full-screen layouts and drives the 720 px sound-button check.
        return ((android.view.WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * 핸드폰화면의 너비 정보를 알아낸다
     *
     * @return int
     */
    public int getDiviceDisplayWidth(){
        // Width compared against layout widths to decide which way each full-screen toggle goes.
        return ((android.view.WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before SetLayout looks up views by id.
        setContentView(R.layout.mlcplayer);

        // The contents API must exist before SetInit and SetList call it.
        contentsApi = new Fensaza_http_Contents_Cls(this);

        SetLayout(); //레이아웃 객체를 할당한다.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        bringControlsToFront(); //컨트롤에 관한 객체들을 맨 앞으로 가져온다.

        SetInit(); //인텐트와 AppMain에서 컨텐츠별 값을 가져온다.
        // Runs after SetInit, which is where progressRestricted gets its value.
        seekBar.setEnabled(!progressRestricted);

        // SetVideo needs the contentsUrl chosen by SetInit.
        SetVideo();	//컨텐츠 URL을 설정한다.
        // Must run before SetPT, which reads markList.
        SetList(); //컨텐츠 인덱스를 가져와서 뷰에 추가한다.

        // Placed after SetList so that a zero takeCourseSeq turns slides off whatever the marks
        // say.
        if (takeCourseSeq == 0)
            hasPpt = false;

        SetPT();
        SetNotPtMov(); //PPT가 없으면 동영상을 전체화면으로 재생한다.
    }

    @Override
    public void onDestroy() {
        if (progressThread != null) {
            // Stops the progress thread first, then clears the AppMain values so that a later
            // SetInit fallback finds them empty.
            progressThread.Finish();
        }
        super.onDestroy();

        AppMain.setCourse_cd("");
        AppMain.setChapter_no("");
        AppMain.setFrame_no(0);
        AppMain.setTake_course_seq("0");
        AppMain.setProgress_no(0);
        AppMain.setCourse_type(0);
        AppMain.setReviewEndDate("");
    }

    /**
     * Back 키 이벤트
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation before closing and returns true to consume the key. Every
        // other key returns false and is left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle("플레이어 종료")
                    .setMessage("플레이어을 종료 하시겠습니까?")
                    .setPositiveButton("종료",
                            new AlertDialog.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            })
                    .setNegativeButton("취소",
                            new AlertDialog.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
            return true;
        }
        return false;
    }

    /**
     * 현재 재생 위치를 저장하고 진도 스레드를 멈춘다.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            // Exceptions are swallowed, for example when no progress thread was ever created.
            savedPosition = videoPlayer.getCurrentPosition();
            progressThread.stop();
        } catch (Exception e) {
        }
    }

    /**
     * 저장된 위치로 이동하고 진도 스레드를 시작한다.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Control listeners are set on every resume.
        SetControl();

        if (savedPosition > 0) {
            videoPlayer.seekTo(savedPosition);
        }

        // Created only once, with the values current at the first resume. Primitive values such as
        // hasPpt and lastMarkNo are passed as they stand at that moment.
        if (progressThread == null)
            progressThread = new ProgressThread(videoPlayer, timePositionText, seekBar, controlLayout, htmlWebView, listLayout, indexLayout, soundLayout, menuLayout, markList, courseCode, takeCourseSeq, frameNo, chapterNo, progressNo, userId, lastMarkNo, studySec, mobileStudySec, hasPpt, blListMov, FensazaPlayer.this);

        // The thread is started only when it is not already running.
        if (!progressThread.isAlive())
            progressThread.start();
    }
}
