/*
 * Runs a once-per-second loop beside a VideoView, counts study time and saves progress each time
 * playback enters a new mark. While the network is up, run posts the current position in
 * milliseconds as the what field of a message to handler. The handler then updates the seek bar
 * and time text, hides the controls a few seconds after they appear, and calls CtlPT. CtlPT turns
 * position changes into study seconds, finds the current mark, sends ProgressUpdate and refreshes
 * the slide view and index when the mark changes. When the network is down, run pauses the video
 * and uses up a budget of ten retries before it finishes the activity. Finish stops the loop.
 */
package kr.co.CysaZo.OldPlayer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.R;

public class ProgressThread extends Thread {
    public String courseCd;
    public int takeCourseSeq;
    public int progressNo;
    public int frameNo;
    public String chapterNo;
    public String userId;
    public int lastMarkNo;
    public int studySecBase;
    public int mobileStudySecBase;
    public boolean blShowPpt;
    public boolean blShowLayoutIndex;
    public boolean blFinished;
    /**
     * Position at which the control layout was first seen visible; 0 means no hide countdown is
     * running.
     */
    public int lastSeekPosition = 0;
    public TranslateAnimation animation;
    /**
     * Starts as an empty MarkData and is replaced on each CtlPT call by the mark found for the
     * position.
     */
    public MarkData currentMark = new MarkData();
    public Fensaza_http_Contents_Cls contentsHttp;
    public LinearLayout controlLayout;
    public LinearLayout indexLayout;
    public LinearLayout markLayout;
    public LinearLayout infoLayout;
    public LinearLayout bottomLayout;
    public SeekBar seekBar;
    public TextView timeText;
    public VideoView videoView;
    public WebView webView;
    public ArrayList<MarkData> markList;
    public Activity activity;
    public String networkState;

    public int secondsCount; //진도저장용초수카운트
    public int accumulatedSec; //위치 역행시 이전 학습초수 누적
    public int lastPlayPosition; //마지막플레이위치 기억
    public int pauseOffset; //pause후 재시작시를 고려한 오프셋
    public int retryCount; //재시도용 카운트 10으로 초기화
    
    // Need handler for callbacks to the UI thread
    public Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) {
        	Log.i("handlerMessage","msg : "+msg.what);
        	
        	// When the network-change flag is "Y" this tick skips both seek bar and progress
        	// handling.
        	if(AppMain.getNetworkChangeYn().equals("Y")) //네트워크 변경시
        	{
        		try
        		{
        			//이전 네트워크이력과 비교하여 차이가 발생한 경우 사용자 안내
        			if(networkState.equals("N"))
            		{
            			// networkState starts as "N", so the toast is shown the first time the
            			// flag is seen and not again while the state stays "Y".
            			networkState = "Y";
            			Toast.makeText(activity.getBaseContext(), "네트워크가 전환되었습니다..", Toast.LENGTH_SHORT).show();
            		}
        		}
        		catch (NullPointerException ne)
        		{
        			//exception발생시 프로세스 종료대신 지난이력 무시
        			networkState = "N";
        		}
   
        	}
        	else
        	{
        		// The position in the message drives the seek bar first and then the study-time
        		// and mark logic.
        		CtlSeekBar(msg.what);
                CtlPT(msg.what);
        	}
        	
        }
    };

    public ProgressThread(VideoView _videoView, TextView _timeText, SeekBar _seekBar, LinearLayout _controlLayout, WebView _webView, LinearLayout _indexLayout, LinearLayout _markLayout, LinearLayout _infoLayout, LinearLayout _bottomLayout, ArrayList<MarkData> _markList, String _course_cd, int _take_course_seq, int _frame_no, String _chapter_no, int _progress_no, String _user_id, int _last_mark_no, int _last_study_sec, int _last_mobile_study_sec, boolean _blPptYn, boolean _blLayout, Activity _activity)
    {
    	// The request helper is built from the video view's context, so it shares that context's
    	// server base and preferences.
    	contentsHttp = new Fensaza_http_Contents_Cls(_videoView.getContext());
        this.videoView = _videoView;
        this.timeText = _timeText;
        this.seekBar = _seekBar;
        this.controlLayout = _controlLayout;
        this.webView = _webView;
        this.indexLayout = _indexLayout;
        this.markLayout = _markLayout;
        this.infoLayout = _infoLayout;
        this.bottomLayout = _bottomLayout;
        this.markList = _markList;
        this.courseCd = _course_cd;
        this.takeCourseSeq = _take_course_seq;
        this.frameNo = _frame_no;
        this.chapterNo = _chapter_no;
        this.progressNo = _progress_no;
        this.userId = _user_id;
        this.lastMarkNo = _last_mark_no;
        this.mobileStudySecBase = _last_mobile_study_sec;
        this.blShowPpt = _blPptYn;
        this.blShowLayoutIndex = _blLayout;
        this.activity = _activity;
        this.networkState = "N"; //초기화
        //재생시 초기진도 반영을 위한 진도상 초수정보
		this.studySecBase = _last_study_sec;		
		this.mobileStudySecBase = _last_mobile_study_sec;
		
		//분단위 진도 저장용 초수카운트(progressThread시작시 0으로 초기화)
		this.secondsCount = 0;
		this.accumulatedSec = 0; //위치 역행시 이전 학습초수 누적
		this.lastPlayPosition = 0; //마지막플레이위치 기억 10초이상 차이나면 재생위치가 바꼈다고 판단
		this.pauseOffset = 0; //pause후 재시작시를 고려한 오프셋
		
		// 10 is the full retry budget; run treats any smaller value as a sign that the network
		// failed at least once since the last good tick.
		this.retryCount = 10; //10으로 초기화
    }
    

    /** 재생 위치에 따른 학습초수 계산 및 마크 변경시 진도 저장 */
    public void CtlPT(int _pos)
    {
    	//Mark 자동변경시
    	webView.getSettings().setJavaScriptEnabled(true);
        int i = markList.size();
        
        // The position must move forward by at least 1000 ms before anything is counted, so
        // smaller steps are held until they add up to a full second.
        if(_pos - lastPlayPosition >= 1000)
        { //정상적재생시
        	// A forward jump of 10 s or more between ticks counts as a skip, and the jump goes
        	// into pauseOffset so it is not counted as study time: from 5000 to 30000 adds 25000,
        	// and secondsCount stays (30000-25000)/1000 = 5.
        	if(_pos - lastPlayPosition >= 10000)
        		{
        			pauseOffset += _pos - lastPlayPosition;
        		}
        	    secondsCount =  (_pos-pauseOffset)/1000;  //매순간 초단위로나눠준다.
        	    lastPlayPosition = _pos;
        } 
        else 
        {
        	// On a backward seek the seconds counted so far move into accumulatedSec and counting
        	// restarts from the new position: with secondsCount 40 and a seek to 10000,
        	// accumulatedSec grows by 40, pauseOffset becomes 10000, and a later position of 11000
        	// gives secondsCount 1.
        	if(_pos - lastPlayPosition < 0)
        	{
	        	lastPlayPosition = _pos;
	        	accumulatedSec = accumulatedSec + secondsCount; //위치 역행시 이전 학습초수 누적
	        	secondsCount = 0;
	            pauseOffset = _pos;
        	}
        }
        
         
        // Scans from the last mark backward and stops at the first whose mark_value is not past
        // the position. With marks at 0, 60000 and 120000 and position 75000, the loop breaks with
        // i = 2, so the mark at index 1 is chosen. If no mark fits, currentMark is left empty and
        // i ends at 0.
        while (i > 0)
        {
            //현재 위치의 마크 검색
            if (_pos >= markList.get(i - 1).getMark_value())
            {
                currentMark = markList.get(i - 1);
                break;
            }
            currentMark = new MarkData();
            i--;
        }
        
        //진도 저장
        //마크가 바뀐 경우에만 저장
        if (currentMark.getMark_no() != lastMarkNo && currentMark.getMark_value() > 0)
        {
        	int currentMarkNo = currentMark.getMark_no();
        	
        	// Study seconds are base + current + accumulated: a base of 300, secondsCount 6 and
        	// accumulatedSec 40 send 346; the mobile total adds the same two counts to
        	// mobileStudySecBase.
        	contentsHttp.ProgressUpdate(webView.getContext(), userId, courseCd, takeCourseSeq, 
        			chapterNo, progressNo, frameNo, currentMarkNo, studySecBase + secondsCount + accumulatedSec, accumulatedSec + (mobileStudySecBase + secondsCount));
        	
        	//웹뷰 처리
        	if (blShowPpt)
        	{
        		String urlEnc = "";
        		try {
        			// The slide URL is encoded as EUC_KR; if that charset is rejected, urlEnc
        			// stays "" and the page loads with an empty parameter.
        			urlEnc = URLEncoder.encode(currentMark.getPpt_url(), "EUC_KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        		
                webView.loadUrl("http://study.learning.example/mobile/mobilePtGate.aspx?imgPtUrl="+urlEnc);
        	}
        	
        	// Recording the mark only after the save stops the same mark from being saved again on
        	// the next tick.
        	lastMarkNo = currentMarkNo;
            if (blShowPpt)
                SetIndexSelect(i - 1);
            if (blShowLayoutIndex)
                SetLayoutIndex(i - 1);
        }
    }
    
    public void CtlSeekBar(int _pos)
    {
    	// The time text and seek bar follow the position on every tick, whether the controls are
    	// shown or not.
    	timeText.setText(FensazaCommonMethod.MarkToTimeString(_pos));
        seekBar.setProgress(_pos);
        
        // The first visible tick records the position; when playback is 5000 to 5999 ms past it,
        // the controls slide down 100 px and three layouts are hidden. A gap over 10000 ms, such
        // as after a seek, only resets the countdown.
        if (controlLayout.getVisibility() == View.VISIBLE && lastSeekPosition == 0)
        {
            lastSeekPosition = _pos;
        } else if (controlLayout.getVisibility() == View.VISIBLE && _pos - lastSeekPosition >= 5000 && _pos - lastSeekPosition < 6000)
        {
            animation = new TranslateAnimation(0, 0, 0f, 100f);
            animation.setDuration(500);
            controlLayout.setAnimation(animation);
            controlLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            lastSeekPosition = 0;
        } else if (controlLayout.getVisibility() == View.VISIBLE && _pos - lastSeekPosition > 10000)
        {
            lastSeekPosition = 0;
        }
    }
    
    public void Finish()
    {
    	// The loop in run checks this flag at the start of each pass, so it stops within about one
    	// second.
    	blFinished = true;
    }

    public void SetIndexSelect(int _pos)
    {
        // Every child is cast to TextView, so indexLayout must hold only TextViews; a position of
        // -1 leaves them all black.
        for (int i = 0; i < indexLayout.getChildCount(); i++)
        {
            TextView textView = (TextView)indexLayout.getChildAt(i);
            if(i == _pos)
            	textView.setTextColor(Color.parseColor("#ff0000"));
            else
            	textView.setTextColor(Color.parseColor("#000000"));
        }
    }

    public void SetLayoutIndex(int _pos)
    {
        // Only the matching row gets the check icon and earlier rows are never cleared, so each
        // mark reached stays marked; each child must be a LinearLayout whose first child is an
        // ImageView.
        for (int i = 0; i < markLayout.getChildCount(); i++)
        {
            if (i == _pos)
            {
                LinearLayout layout = (LinearLayout)markLayout.getChildAt(i);
                ImageView imageView = (ImageView)layout.getChildAt(0);
                imageView.setBackgroundResource(R.drawable.icon_check_color);
            }
        }
    }
    
    
    @Override
    public void run()
    {
    	while(!blFinished) 
    	{
    		//네트워크를 체크하여 연결이 되지 않았을 경우 네트워크가 연결되지 않았다고 alert하도록
    		if(!FensazaNetworkMethod.connectAllConfirm(activity.getBaseContext()) )
    		{
    			//네트워크가 끊어졌을 경우 재생을 멈추고 재시도 수를 줄여 나가는데 만약 0이 될 때는 클라이언트에게 메시지를 보내준뒤
    			//최종적으로 액티비티를 종료 시킨다.
    			if(retryCount>0) 
    			{
    				videoView.pause();
    				retryCount--;
    			}
    			else
    			{
    				// The toast is posted to the UI thread because this loop runs on a background
    				// thread.
    				activity.runOnUiThread(new Runnable() 
    			    {
    		            @Override
    		            public void run() 
    		            {
    		            	Toast.makeText(activity.getApplicationContext(), "네트워크가 불안정하여 재생을 종료합니다.", Toast.LENGTH_SHORT).show();
    		            }
    		        });
    				activity.finish();
    			}
    		}
    		else
    		{
    			// A budget below 10 means the network failed before, so playback that the failure
    			// branch paused is restarted as soon as the connection comes back.
    			if(videoView.isPlaying()==false && retryCount<10) //네트워크 일시적 끊어졌다 연결된 경우 바로 재생시스템을 살려준다.
    			{
    				videoView.start();
    			}
    			if(retryCount<10) //네트워크가 제대로 연결됐을 경우 재생횟수를 10으로 초기화
    			{
    				retryCount = 10;
    			}
         		
        		// The position in milliseconds travels as the message's what field and reaches the
        		// handler on the thread that created it.
        		handler.sendEmptyMessage(videoView.getCurrentPosition());
    		}
        	try 
        	{
				// The one-second sleep sets the tick, so the 1000, 5000 and 10000 ms limits in
				// CtlPT and CtlSeekBar measure playback distance between ticks about one second
				// apart.
				Thread.sleep(1000);
			} 
        	catch (InterruptedException e) 
        	{
				e.printStackTrace();
			}       
        }
    }
    
}
