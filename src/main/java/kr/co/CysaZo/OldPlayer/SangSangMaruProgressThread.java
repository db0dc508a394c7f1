/*
 * Polls a playing video once a second on a background thread and turns each reading into UI
 * updates and periodic progress reports. The loop in run checks connectivity. While the check
 * fails it pauses playback and counts down retryCount, and it finishes the activity once the count
 * runs out. While the check passes, it posts the current position in milliseconds as the what of a
 * message. The handler either ends playback after AppMain flags a network change, or passes the
 * position to CtlSeekBar and then CtlProgress. Finish stops the loop, and lastUpdate sends the
 * final totals.
 */
package kr.co.CysaZo.OldPlayer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import kr.co.CysaZo.Common.AppMain;

import org.json.JSONObject;

public class SangSangMaruProgressThread extends Thread
{
    public VideoView               videoView;
    public TextView                timeText;
    public SeekBar                 seekBar;
    public LinearLayout            controlLayout;
    public LinearLayout            bottomLayout;

    public Fensaza_http_Data_Cls     httpData;

    public int                     startSeq;
    public int                     contentSeq;
    public String                  progressKey;
    public int                     baseTime;
    public int                     baseTotal;

    /**
     * Seconds watched since skipOffset; when the position moves backwards, this is folded into
     * offsetDelta and reset.
     */
    public int                     watchedDelta;
    /**
     * Seconds banked from earlier stretches, one addition per backward seek.
     */
    public int                     offsetDelta;
    /**
     * Position in ms of the last reading that advanced by at least one second; smaller advances
     * leave it unchanged.
     */
    public int                     lastPosition;
    /**
     * Milliseconds excluded from watchedDelta: skipped spans of ten seconds or more, or the
     * position a backward seek landed on.
     */
    public int                     skipOffset;

    public boolean                 stopRequested;

    public int                     seekStartPosition       = 0;
    public TranslateAnimation      slideAnimation          = null;

    public Activity                activity;
    public String                  networkAlerted;
    public int                     retryCount;

    public SangSangMaruProgressThread(VideoView videoView, TextView timeText, SeekBar seekBar, LinearLayout controlLayout, LinearLayout bottomLayout, int startSeq, int contentSeq, String progressKey, int baseTime, int baseTotal, Activity activity)
    {
        this.httpData       = new Fensaza_http_Data_Cls(videoView.getContext());

        this.videoView      = videoView;
        this.timeText       = timeText;
        this.seekBar        = seekBar;
        this.controlLayout  = controlLayout;
        this.bottomLayout   = bottomLayout;

        this.startSeq       = startSeq;
        this.contentSeq     = contentSeq;
        this.progressKey    = progressKey;
        this.baseTime       = baseTime;
        this.baseTotal      = baseTotal;

        this.watchedDelta   = 0;
        this.offsetDelta    = 0;
        this.lastPosition   = 0;
        this.skipOffset     = 0;

        this.activity = activity;

        // Clears the global network-change flag so that a change recorded before this player
        // started does not end it at the first message.
        AppMain.setNetworkChangeYn("N");
        networkAlerted = "N";
        // Allows ten failed connectivity checks, one per second, before the eleventh failure ends
        // playback.
        retryCount = 10;
    }

    public Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if(AppMain.getNetworkChangeYn().equals("Y"))
            {
                try {
                    // networkAlerted limits the toast to one showing, even though every later
                    // message also reaches activity.finish().
                    if (   networkAlerted.equals("N"))
                    {
                        networkAlerted = "Y";
                        Toast.makeText(activity.getBaseContext(), "네트워크가 전환되어 재생을 종료합니다.", Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    networkAlerted = "N";
                }

                activity.finish();
            }
            else {
                CtlSeekBar(msg.what);
                CtlProgress(msg.what);
            }
        }
    };

    public void CtlProgress(int currentPosition)
    {
        // 1초 이상 진행되었거나.. 이전 position 보다 진행 시간이 작다면 Tracking 한다
        if((currentPosition - lastPosition) >= 1000)
        {
            // 10초 이상 건너뛰었다면 건너뛴 길이만큼 오프셋을 기록한다
            if((currentPosition - lastPosition) >= 10000) skipOffset += (currentPosition - lastPosition);

            // Example: with no skips, a reading at 31000 ms gives 31. After a jump from 31000 to
            // 61000, skipOffset grows by 30000, so 61000 also gives 31 and only time actually
            // played is counted.
            watchedDelta = (currentPosition - skipOffset) / 1000;

            // 20초마다 한번씩 기록을 한다.
            if((currentPosition / 1000) % 20 == 0) {
                //기록 추가
                update(startSeq, contentSeq, progressKey, baseTime + watchedDelta + offsetDelta, baseTotal + watchedDelta + offsetDelta, currentPosition / 1000, "22");
            }

            // Advances under 1000 ms fall through both branches and leave lastPosition unchanged,
            // so they add up until a later reading is a full second ahead.
            lastPosition = currentPosition;
        }
        else if((currentPosition - lastPosition) < 0)
        {
            // 시간이 작다면 오프셋을 기록한다.
            lastPosition    = currentPosition;
            // Example: at 50000 ms watchedDelta is 50. A seek back to 20000 banks 50 in
            // offsetDelta and sets skipOffset to 20000, so the next reading at 21000 reports 51
            // seconds on top of the base values.
            offsetDelta     += watchedDelta;
            watchedDelta    = 0;
            skipOffset      = currentPosition;
        }
    }

    public void CtlSeekBar(int currentPosition)
    {
        timeText.setText(FensazaCommonMethod.MarkToTimeString(currentPosition));
        seekBar.setProgress(currentPosition);

        // seekStartPosition marks the playback position at which the controls were first seen
        // visible; zero means no mark is set.
        if(controlLayout.getVisibility() == View.VISIBLE && seekStartPosition == 0) {
            seekStartPosition = currentPosition;
        }
        else
        {
            // Hides the controls once playback is 5 to 6 seconds past the mark, a window one
            // polling interval wide, and slides the control layout down 100 pixels over 500 ms.
            if(controlLayout.getVisibility() == View.VISIBLE && currentPosition - seekStartPosition >= 5000 && currentPosition - seekStartPosition < 6000) {
                slideAnimation = new TranslateAnimation(0, 0, 0, 100);
                slideAnimation.setDuration(500);
                controlLayout.setAnimation(slideAnimation);
                controlLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);

                seekStartPosition = 0;
            }
            else if(controlLayout.getVisibility() == View.VISIBLE && currentPosition - seekStartPosition > 10000)
            {
                // If the window was missed, for example after a forward seek, clearing the mark
                // lets the next visible reading set a fresh one.
                seekStartPosition = 0;
            }
        }
    }

    public void Finish()
    {
        this.stopRequested = true;
    }

    public void lastUpdate()
    {
        // Skips the report when nothing has been counted; lastPosition converted to seconds is
        // sent as the last play position.
        if(watchedDelta + offsetDelta > 0)
        {
            //기록 추가
            update(startSeq, contentSeq, progressKey, baseTime + watchedDelta + offsetDelta, baseTotal + watchedDelta + offsetDelta, lastPosition / 1000, "22");
        }
    }

    public void run() {
        while (!this.stopRequested)
        {

            if(!FensazaNetworkMethod.connectAllConfirm(activity.getBaseContext()))
            {
                // Each failed check pauses playback and uses up one retry; once none remain, the
                // activity is finished.
                if(retryCount > 0)
                {
                    videoView.pause();
                    retryCount--;
                }
                else
                {
                    // Toast 는 UI 스레드에서만 표시할 수 있다
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity.getBaseContext(), "네트워크가 불안정하여 재생을 종료합니다.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    activity.finish();
                }
            }
            else
            {
                // retryCount below 10 means at least one check failed since the last success, so
                // only then is playback resumed and the budget restored; a pause made while the
                // network stayed up is left alone.
                if(!videoView.isPlaying() && retryCount < 10){ videoView.start(); }
                if(retryCount < 10) retryCount = 10;

                // The position in milliseconds travels as Message.what, and the handler runs the
                // view work on the looper of the thread that constructed this object.
                handler.sendEmptyMessage(videoView.getCurrentPosition());
            }

            try {
                // Sets the one-second spacing that the 5-to-6-second hide window relies on; an
                // interrupt is only logged, so the loop ends only through Finish.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the totals through httpData and returns its response; the callers in this class
     * discard it.
     */
    public JSONObject update(int CSEQ, int CS_SEQ, String SVR_MEDIA_ID, int TOT_MS_CNT, int TOT_PROGM_CNT, int LST_PLY_POS, String ENCODING_TY_CD){
        return this.httpData.UpdateProgressInfo (videoView.getContext(), CSEQ, CS_SEQ, SVR_MEDIA_ID, TOT_MS_CNT, TOT_PROGM_CNT, LST_PLY_POS, ENCODING_TY_CD);
    }

}
