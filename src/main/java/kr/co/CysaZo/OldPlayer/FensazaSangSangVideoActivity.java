/*
 * Plays a remote video full screen with overlay controls for play, seek, ten-second skips and
 * volume. onCreate binds views, reads the intent extras and asks httpData for the contents info
 * (url, view seconds and resume point). Only when that reply's IsSuccess is "YES" does SetVideo
 * prepare the player, resume from last_view_sec and start a SangSangMaruProgressThread that shares
 * the player, seek bar and control layouts. Button and touch listeners are wired in SetControl,
 * which runs on every onResume, so they exist only once the activity has resumed. Volume is the
 * music stream's level, changed by horizontal drags on the frame or by dragging volumePoint, whose
 * position is kept as the bottom padding of volumeControl.
 */
package kr.co.CysaZo.OldPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.CysaZo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FensazaSangSangVideoActivity extends Activity{
	public FrameLayout totalFrame;
	public VideoViewPlayer videoView;
	public LinearLayout controlLayout;
	public ImageButton playButton, rewindButton, forwardButton, soundButton;
	public TextView timePositionText, totalTimeText;
	public SeekBar seekBar = null;
	public LinearLayout soundLayout, volumeBar, volumeControl;
	public ImageView volumePoint;

	/**
	 * Scratch value in milliseconds, read by the rewind and forward buttons just before each seek.
	 */
	public int currentPosition = 0;
	/**
	 * Reference point for drag gestures; it is moved to each processed MOVE event, so every volume
	 * step needs a fresh 40 px of travel.
	 */
	public int touchX = 0;
	public int touchY = 0;
	
	public TranslateAnimation animation = null;
	public SangSangMaruProgressThread progressThread = null;
	/**
	 * Static, so it is shared by every instance of the activity; SetLayout replaces it with a new
	 * dialog on each call.
	 */
	public static Dialog loading;
	
	public DisplayMetrics displayMetrics = new DisplayMetrics();

	//입력값 받기
	public int contractNo;
	public int contentsSeq;
	public String goodsId;
	
	//서버에서 읽어올 데이터
	public String videoUrl = "";
	/**
	 * Resume point in seconds; SetVideo multiplies it by 1000 before seeking.
	 */
	public int lastViewSec = 0;
	public int viewSec = 0;
	public int mobileViewSec = 0;
	/**
	 * Player position in milliseconds saved by onPause and restored by onResume when it is above
	 * zero.
	 */
	public int savedPosition;

	public Fensaza_http_Data_Cls httpData;
	
	/**
	 * The order matters: views must be bound before SetInit and SetMovInfo use them, and
	 * SetMovInfo needs the ids that SetInit reads. SetControl is not called here because onResume
	 * follows onCreate.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sangsangvideo);

		httpData = new Fensaza_http_Data_Cls(this);
		SetLayout();
		SetInit();
		SetMovInfo();
		SetVideoFull();
	}
	//화면 최소 초기화
	public void SetLayout(){
		loading = FensazaAlertMethod.AlertDialogForIng(this,0);
		if(totalFrame==null) totalFrame = (FrameLayout)findViewById(R.id.totalFrame);
		if(videoView==null) videoView = (VideoViewPlayer)findViewById(R.id.VideoViewPlayer);
		if(controlLayout==null) controlLayout = (LinearLayout)findViewById(R.id.vcontrol);
		if(playButton==null) playButton = (ImageButton)findViewById(R.id.btnMediaPlay);
		if(rewindButton==null) rewindButton = (ImageButton)findViewById(R.id.btnMediaBack);
		if(forwardButton==null) forwardButton = (ImageButton)findViewById(R.id.btnMediaForward);
		if(soundButton==null) soundButton = (ImageButton)findViewById(R.id.btnSound);
		if(timePositionText==null) timePositionText = (TextView)findViewById(R.id.txtTimePosition);
		if(totalTimeText==null) totalTimeText = (TextView)findViewById(R.id.txtTotalTime);
		if(seekBar==null) seekBar = (SeekBar)findViewById(R.id.sbBar);
		if(soundLayout==null) soundLayout = (LinearLayout)findViewById(R.id.layoutSound);
		if(volumeBar==null) volumeBar = (LinearLayout)findViewById(R.id.volume_bar);
		if(volumeControl==null) volumeControl = (LinearLayout)findViewById(R.id.volume_ctr);
		if(volumePoint==null) volumePoint = (ImageView)findViewById(R.id.volume_point);
	}
	//입력값 받기
	public void SetInit(){
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The starting intent must carry extras, since getExtras returns null when there are none.
		Bundle extras = getIntent().getExtras();
		contractNo = extras.getInt("contractNo");
		contentsSeq = extras.getInt("contentsSeq");
		goodsId = extras.getString("goodsId");
	}
	//컨트롤러 설정
	public void SetControl(){
		timePositionText.setText("00:00:00");

		totalFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press records the start point and toggles the control overlay.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					touchX=(int) event.getX();
					touchY=(int) event.getY();
					SetCTLVisible();
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					int moveX = (int) event.getX();
					int moveY = (int) event.getY();

					if((touchY-moveY)<2||(touchY-moveY)>-2){
						int tmpVolume = getVolume();
						// Each move of more than 40 px to the right raises the level by one, up to
						// 15; more than 40 px to the left lowers it, down to 0. For example,
						// touchX 100 and moveX 145 gives one step up.
						if((moveX-touchX)>40&&tmpVolume<15){
							tmpVolume+=1;
							SetVolume(tmpVolume);
						}else if((moveX-touchX)<-40&&tmpVolume>0){
							tmpVolume-=1;
							SetVolume(tmpVolume);
						}

						touchX = moveX;
						touchY = moveY;
					}
				}
				// Returning true consumes the whole gesture, so later MOVE events keep arriving
				// here.
				return true;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Progress is in milliseconds because SetVideo sets the bar's max to the video
			// duration; playback pauses while dragging and resumes on release.
			public void onStopTrackingTouch(SeekBar seekBar) {
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				videoView.pause();
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});

		// Starts with the pause icon because playback begins on its own once the video is
		// prepared.
		playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pause));
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(videoView.isPlaying()){
					videoView.pause();
					playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_play));
				}else{
					videoView.start();
					playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pause));			
				}
			}
		});
		// Only swaps to the pressed icon; returning false lets the click listener still run.
		playButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(videoView.isPlaying()) playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pause_on));
				else playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_play_on));
				return false;
			}
		});

		rewindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rewind));					
		rewindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both branches seek 10000 ms (10 s) back from the current position, whether or
				// not the video is playing.
				if(videoView.isPlaying()){
					currentPosition = videoView.getCurrentPosition();
					videoView.seekTo(currentPosition - 10000);
				}else{
					currentPosition = videoView.getCurrentPosition();
					videoView.seekTo(currentPosition - 10000);				
				}
			}
		});
		rewindButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_DOWN) rewindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rewind_on));
				else rewindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rewind));
				return false;
			}
		});

		forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_forward));
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(videoView.isPlaying()){
					currentPosition = videoView.getCurrentPosition();
					videoView.seekTo(currentPosition + 10000);			
				}else if(!videoView.isPlaying() || !videoView.isPlaying()){
					currentPosition = videoView.getCurrentPosition();
					videoView.seekTo(currentPosition + 10000);
				}
			}
		});
		forwardButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_DOWN) forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_forward_on));
				else forwardButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_forward));
				return false;
			}
		});

		soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sound));
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the sound panel also shows the controls if they are hidden and redraws
				// the bar from the current volume.
				if(soundLayout.getVisibility()==View.INVISIBLE){
					if(controlLayout.getVisibility()==View.INVISIBLE) controlLayout.setVisibility(View.VISIBLE);
					soundLayout.setVisibility(View.VISIBLE);
					setupVolumeControl();
				}else soundLayout.setVisibility(View.INVISIBLE);
			}
		});
		soundButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_DOWN) soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sound_on));
				else soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sound));
				return false;
			}
		});
		// The sound button is hidden when the display is taller than 720 px.
		if(getDiviceDisplayHeight()>720) soundButton.setVisibility(View.INVISIBLE);
	}
	//볼륨 컨트롤 그려주기
	public final void drawVolumeBars(int volume){
		if(volumeBar.getChildCount()>0) volumeBar.removeAllViews();

		int tmpHeight, max;
		if (volume>14) {
			ImageView tmpImage = new ImageView(this);
			LayoutParams params = new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, 4);
			tmpImage.setLayoutParams(params);
			tmpImage.setBackgroundResource(R.drawable.green_top);
			volumeBar.addView(tmpImage);
		}

		for(int pixel=1; pixel<=volume; ++pixel) {
			ImageView tmpImage = new ImageView(this);			
			if(pixel==15){
				LayoutParams params = new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, 7);
				tmpImage.setLayoutParams(params);
			}else{
				max=volumeBar.getHeight()-(volumeBar.getHeight()/16);
				tmpHeight=(max-11)/13;
				LayoutParams params = new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, tmpHeight);
				tmpImage.setLayoutParams(params);
			}
			tmpImage.setBackgroundResource(R.drawable.green_bar);
			volumeBar.addView(tmpImage);
		}
		if(volume>0){
			ImageView bottomImage = new ImageView(this);
			LayoutParams params = new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, 4);
			bottomImage.setLayoutParams(params);
			bottomImage.setBackgroundResource(R.drawable.green_bottom);
			volumeBar.addView(bottomImage);
		}
	}

	//포인터 위치를 볼륨값으로 변경
	public final int pixelToVolume(int pixel) {
		int fifteenPixels = volumeBar.getHeight()/16;
		int voumePack = pixel/fifteenPixels;
		return Math.round(voumePack);
	}

	//현재 볼륨 값 가져오기
	public int getVolume() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	//볼륨 조절
	public void SetVolume(int voume){
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// FLAG_SHOW_UI also shows the system volume overlay on each change.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, voume, AudioManager.FLAG_SHOW_UI);
	}

	//볼륨 컨트롤 초기 값 세팅
	public final int getVolumeBarPadding() {
		int volume = getVolume();
		if(volume==15) return (volumeBar.getHeight()-(volumeBar.getHeight()/16));
		else return volume*(volumeBar.getHeight()/16);
	}

	//볼륨 컨트롤 설정
	public final void setupVolumeControl() {
		volumeControl.setPadding(0, 0, 0, getVolumeBarPadding());
		drawVolumeBars(getVolume());
		volumePoint.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_MOVE) {
					int tmpHeight = (volumeBar.getHeight()-(volumeBar.getHeight()/16));
					int currentMargin = volumeControl.getPaddingBottom();
					int newHeight;
					// The event Y is relative to volumePoint, so dragging upward gives a negative
					// Y and raises the padding. For example, padding 140 and Y -25 gives 165,
					// which is level 8 at 20 px per level.
					if(currentMargin<=tmpHeight) newHeight = currentMargin - (int) event.getY();
					else newHeight = currentMargin;

					// The new height is kept between 0 and the top limit before it is turned into
					// a volume.
					if(newHeight<0) newHeight=0;
					if(newHeight>tmpHeight) newHeight=tmpHeight;
					int newVolume = pixelToVolume(newHeight);
					volumeControl.setPadding(0, 0, 0, newHeight);
					drawVolumeBars(newVolume);
					SetVolume(newVolume);
				}
				return true;
			}
		});
	}
	//동영상 최대화
	public void SetVideoFull(){
		// Stretches the player to its parent, then hands it the full display size as its aspect
		// target.
		videoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		int w = videoView.getWidth();
		int h = videoView.getHeight();

		videoView.setVideoAspect(getDiviceDisplayWidth(), getDiviceDisplayHeight());		
	}
	//동영상 정보 세팅
	public void SetMovInfo(){
		// Starts as "NO", so a null reply or a JSONException ends in the alert instead of
		// playback.
		String IsSuccess = "NO";
		try{
			JSONObject result = httpData.SelectContentsInfo(contractNo, contentsSeq, goodsId);
			if(result!=null){
				String success = result.getString("IsSuccess");
			
				viewSec = result.getInt("view_sec");
				mobileViewSec = result.getInt("view_sec_mobile");
				lastViewSec = result.getInt("last_view_sec");

				videoUrl = result.getString("url");
				// Rewrites the host part of the url when it contains the first substring.
				if(videoUrl.contains("m.example")) videoUrl = videoUrl.replace("m.example", "w.example");
				IsSuccess = success;
			}else{
				videoUrl = "";
				viewSec = 0;
				lastViewSec = 0;
			}
		}catch (JSONException e) {
			e.printStackTrace();
			videoUrl = "";
			viewSec = 0;
			lastViewSec = 0;
		}
		if(IsSuccess.equals("YES")) SetVideo();
		else FensazaAlertMethod.AlertMessage("동영상 재생을 위한 정보가 없습니다.", this, "재생");
	}
	//동영상 설정
	public void SetVideo(){
		loading.show();

		Uri myVideoUri = Uri.parse(videoUrl);
		videoView.setVideoURI(myVideoUri);
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(final MediaPlayer mp) {
				// When the duration is still 0 at prepare time, the resume seek, seek bar max and
				// total time wait for the first video size callback, which reads the duration from
				// mp.
				if(videoView.getDuration()==0){
					mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
						public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
							if(lastViewSec>0){
								// A resume point at or past the end restarts from 0. For example,
								// lastViewSec 90 gives 90000 ms, which is reset to 0 for a 60000
								// ms video.
								int milisecond = lastViewSec * 1000;
								if (milisecond >= mp.getDuration()) milisecond = 0;
								videoView.seekTo(milisecond);
							}
							loading.dismiss();
							seekBar.setMax(mp.getDuration());
							totalTimeText.setText(FensazaCommonMethod.MarkToTimeString(mp.getDuration()));
						}
					});
				}else{
					if(lastViewSec>0){
						int milisecond = lastViewSec * 1000;
						if (milisecond >= videoView.getDuration()) milisecond = 0;
						videoView.seekTo(milisecond);
					}
					loading.dismiss();
					seekBar.setMax(videoView.getDuration());
					totalTimeText.setText(FensazaCommonMethod.MarkToTimeString(videoView.getDuration()));
				}
				controlLayout.setVisibility(View.VISIBLE);
				videoView.start();
			}
		});
		// On completion the thread reports the final progress before the activity closes.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				progressThread.lastUpdate();
				finish();
			}
		});
		
		// The thread is created once and started only when not alive, since a Java thread can be
		// started only once.
		if(progressThread == null){
			progressThread = new SangSangMaruProgressThread(videoView, timePositionText, seekBar, controlLayout, soundLayout, contractNo, contentsSeq, goodsId, viewSec, mobileViewSec, this);		
		}
		if(!progressThread.isAlive()) progressThread.start();
	}

	//화면 터치시 컨트롤러 표시/숨김
	public void SetCTLVisible(){
		bringControlsToFront();
		if(controlLayout.getVisibility()==View.INVISIBLE){
			animation = new TranslateAnimation (0f,0f, 100f, 0f);
			animation.setDuration(500);
			controlLayout.setAnimation(animation);
			controlLayout.setVisibility(View.VISIBLE);
		} else{
			animation = new TranslateAnimation (0f,0f,0f, 100f);
			animation.setDuration(500);
			controlLayout.setAnimation(animation);
			controlLayout.setVisibility(View.INVISIBLE);
			soundLayout.setVisibility(View.INVISIBLE);
		}
	}

	//컨트롤러를 위로 옮긴다.
	public void bringControlsToFront() {
		// Keeps both overlays drawn above the video inside the frame layout.
		controlLayout.bringToFront();
		soundLayout.bringToFront();
	}

	//현재 기기의 해상도 구해오기
	public int getDiviceDisplayHeight(){
		return ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

	public int getDiviceDisplayWidth(){
		return ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}
	//플레이어 종료
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);

			ad.setTitle ("플레이어 종료").setMessage("플레이어을 종료 하시겠습니까?").setPositiveButton("종료", new  DialogInterface.OnClickListener() {						
				public  void onClick(DialogInterface dialog, int which) {
					// The thread exists only if SetVideo ran, hence the null check before
					// reporting progress.
					if(progressThread!=null) progressThread.lastUpdate();
					finish();
				}
			});
			ad.setNegativeButton("취소", new  DialogInterface.OnClickListener(){
				public  void onClick(DialogInterface dialog, int which) {}
			});
			ad.show();
			return true;
		}
		return false;
	}

	//다른 액티비티로 포커스 이동시 (데이터 저장 및 쓰레드 종료)
	public void onPause(){
		super.onPause();
		try{
			savedPosition = videoView.getCurrentPosition();
			progressThread.stop();
		}catch(Exception ex){}
	}

	//다른 액티비티로 포커스 이동 후 복귀시 (컨트롤 설정 및 재생 위치 복원)
	public void onResume(){
		super.onResume();
		SetControl();
		if(savedPosition>0) videoView.seekTo(savedPosition);
	}

	//액티비티 완전 종료시 (쓰레드 종료)
	public void onDestroy(){
		// The thread is finished before the superclass tears the activity down.
		if(progressThread!=null) progressThread.Finish();
		super.onDestroy();
	}

}
