/*
 * Builds the video player's control overlay: a top bar and a bottom bar with play, seek, volume,
 * speed, index, slide, repeat, screen-ratio, floating-movie and direction buttons. The constructor
 * inflates the layout, finds the views, attaches this class as their listener and sets starting
 * tags and visibility. User actions change a button's tag and icon, and most are first offered to
 * IControlBarEventListener, which can veto them by returning false. Showing and hiding slide both
 * bars, and a Handler message with what 100, sent 3000 ms later, drives the auto-hide. Button tags
 * such as "play"/"pause", "on"/"off" and "0"/"1"/"2" hold each toggle's state, and onClick reads
 * them back.
 */
package fensaza.player.controls;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.interfaces.IControlBarEventListener;
import fensaza.player.interfaces.ISpeedEventListener;
import fensaza.player.interfaces.IVolumeEventListener;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class ControlBar extends LinearLayout implements IVolumeEventListener, ISpeedEventListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener{
	//////////////////////////////////////////////////////////////////////////////
	// 공통
	public IControlBarEventListener eventListener = null;
	// 공통
	//////////////////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////////////////
	// 컨트롤바 추가기능
	public Button completeButton;					//완료버튼
	public TextView txtIndexNm;			//목차이름
	public TextView txtTime;		//시간
	public ImageView screenRateButton; // 화면비율

	public ImageView repeatButton; // 자동재생버튼

	// 컨트롤바 추가기능
	//////////////////////////////////////////////////////////////////////////////

	//좌측 패널
	public LinearLayout leftPanel = null;
	
	public LinearLayout volumePanel;			//볼륨 패널
	public LinearLayout speedPanel;				//속도 패널

	public View centerLayout;

	public LinearLayout bottomBar = null;				//하단 컨트롤 바
	public LinearLayout topBar = null;	
	public VolumeBar volumeBar = null;				//소리조절 컨트롤러 
	public SpeedBar speedBar = null;				//배속 조절 컨트롤러 
	public View speedRateView = null;		//배속 조절 뷰
	
	//하단 UI요소 선언부 
	public TextView totalTimeText = null;					//(하단)전체 플레이 시간 
	
	public ImageButton indexFullButton = null;		//목차 화면전환
	public ImageButton pptFullButton = null;				//패퍼포인트 화면전환
	public TextView timeText = null;						//(하단)현재 진행 시간 
	public ImageButton soundButton = null;					//소리조절 버튼 
	public ImageButton playButton = null;					//동영상 플레이 버튼 
	public ImageButton backButton = null;					//동영상 백버튼 
	public ImageButton forwardButton = null;				//동영상 포워드 버튼 	

	public ImageView floatingMovieButton = null;	//플로팅무비버튼

	public TextView mediaRateText = null;					//동영상 배속 표시 
	public ImageButton nextDirectionButton = null;			//다음연수 버튼
	public ImageButton prevDirectionButton = null;			//이전연수 버튼

	public SeekBar seekBar = null;
	
	public boolean pptEnabled = false;
	
	
	/**
	 * Time in ms of the last centre-layout touch that was accepted as a tap; onTouch compares new
	 * touches against it to spot quick repeat taps.
	 */
	public long lastTouchTime = 0;
	
	public boolean isSpecialApp = false;			// 특정 앱인 경우 배속패널을 노출하지 않을 때 사용

	public boolean isSpecialCompany = false;		// 특정 회사인 경우 배속패널을 노출하지 않을 때 사용

	/**
	 * Set by showDirectionButton; while NONE, showControls and Hide leave the next/prev direction
	 * buttons alone, so they stay GONE from setupDefaults.
	 */
	public DirectionButtonType directionType = DirectionButtonType.NONE;
			
	/**
	 * Auto-hide timer: a message with what 100 hides both bars. Every scheduling path checks or
	 * clears pending 100 messages first, so at most one hide is queued.
	 */
	public Handler hideHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Hide();
			} else {
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Toggles the bars after a centre-layout tap. onTouch posts it 300 ms late so a quick second
	 * tap can cancel it. Hiding also drops any queued auto-hide. Showing queues a hide only when
	 * the play button's tag is "pause" (media playing), so paused media keeps its controls on
	 * screen.
	 */
	public Runnable touchRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(bottomBar.getVisibility() == View.VISIBLE){
				setControlsVisible(false);
				
				if(hideHandler.hasMessages(100))
					hideHandler.removeMessages(100);
			}else{
				setControlsVisible(true);
				
				if("pause".equals(playButton.getTag()))
					hideHandler.sendEmptyMessageDelayed(100, 3000);
			}
		}
	};

	public ControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.library_player_control_bar, this, true);

		// In the layout editor, stop after inflating; the view fields stay null and no listeners
		// are attached.
		if(isInEditMode())
			return;
		
		// Both flags must be set before setupDefaults runs, because it reads them to hide the
		// speed-rate view.
		String packageName = context.getApplicationContext().getPackageName().toLowerCase();
		if ("kr.co.fensaza.mobilelearningcenterforstartbucks".equals(packageName)) {
			isSpecialApp = true;
		}

		// One fixed company sequence value from the saved login preferences also turns off the
		// speed panel.
		if(new LoginPreference(getContext()).getCompanySeq() == 17970) {
			isSpecialCompany = true;
		}

		// Order matters: setListeners and setupDefaults use the fields that findViews assigns.
		findViews();
		setListeners();
		setupDefaults();
	}

	public void	CancelHideSmoothly() {
		if(hideHandler.hasMessages(100))
			hideHandler.removeMessages(100);
	}

	public int GetSeekBarMax() {
		return seekBar.getMax();
	}
	
	/**
	 * Does nothing if the bottom bar is already GONE, so a repeat call never replays the
	 * animation. The bottom bar slides down by its own height over 500 ms and the top bar slides
	 * up over 300 ms. The volume and speed popups become INVISIBLE, which is the hidden state the
	 * onClick toggles test for.
	 */
	public void Hide() {
		if (bottomBar.getVisibility() == View.GONE)
			return;

		Animation controlBarAnim = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
		controlBarAnim.setDuration(500);
		bottomBar.setAnimation(controlBarAnim);
		bottomBar.setVisibility(View.GONE);
		volumeBar.setVisibility(View.INVISIBLE);
		speedBar.setVisibility(View.INVISIBLE);	

		Animation topBarAnim = new TranslateAnimation(0, 0, 0, 0-topBar.getHeight());
		topBarAnim.setDuration(300);
		topBar.setAnimation(topBarAnim);
		topBar.setVisibility(View.INVISIBLE);


		if(directionType != DirectionButtonType.NONE) {
			nextDirectionButton.setVisibility(View.GONE);
			prevDirectionButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts the 3-second hide only when none is pending, so calling it again does not push the
	 * existing deadline back.
	 */
	public void HideSmoothly() {
		if(!hideHandler.hasMessages(100))
			hideHandler.sendEmptyMessageDelayed(100, 3000);
	}
	
	public void HideSpeedLayout()
	{
		speedRateView.setVisibility(View.GONE);
	}
	
	public void HideVolume() {
		volumeBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Puts the bar into a fresh-media state: popups hidden, both clocks "00:00", progress 0 and
	 * the button in its playing look (tag "pause"). pptEnabled is stored first because SetPptFull
	 * returns early while it is false. The totalTime argument is not read here.
	 */
	public void InitControlBar(boolean pptEnabled, String totalTime) {
		this.pptEnabled = pptEnabled;
		
		HideVolume();
		hideSpeedBar();	
		SetTimeText("00:00");
		SetTotalTimeText("00:00");
		SetProgress(0);
		SetPlay(true);
		
		if(pptEnabled) {
			SetPptFull(false);
			indexFullButton.setVisibility(View.VISIBLE);
			pptFullButton.setVisibility(View.VISIBLE);
		} else {
			leftPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnChangeVolume(VolumeBar sender, int value) {
		if(eventListener!=null)
			eventListener.OnChangeVolume(this, value);
	}

	/**
	 * Forwards the speed bar's down press to the listener and always returns false.
	 */
	@Override
	public boolean OnSpeedDown() {
		if(eventListener!=null)
			eventListener.OnClickSpeedDown(this);

		return false;
	}

	@Override
	public boolean OnSpeedUp() {
		if(eventListener!=null)
			eventListener.OnClickSpeedUp(this);

		return false;
	}

	/**
	 * Pause and Play update the button's look before telling the listener; unlike onClick they ask
	 * for no approval.
	 */
	public void Pause() {
		SetPlay(false);

		if(eventListener!=null)
			eventListener.Pause(this);
	}

	public void Play() {

		SetPlay(true);

		if(eventListener!=null)
			eventListener.Play(this);
	}
	
	public void SetEventListener(IControlBarEventListener value) {
		eventListener = value;
	}

	/**
	 * Joins the localized speed label with the rate to one decimal place: 1.5f gives the label
	 * followed by "x1.5".
	 */
	public void SetMediaRateText(float value) {
		String speedRate = getContext().getResources().getString(R.string.speed_rate);
		mediaRateText.setText(String.format("%sx%1.1f",speedRate, value));
	}
	
	/**
	 * The tag names the action the next press will take: play=true shows the pause icon and tags
	 * "pause", and onClick checks that tag to choose between OnClickPlay and OnClickPause.
	 */
	public void SetPlay(boolean play) 
	{
		if (play) {
			playButton.setTag("pause");
			playButton.setImageDrawable(getResources().getDrawable(R.drawable.l_btn_pause));
		}
		else {
			playButton.setTag("play");
			playButton.setImageDrawable(getResources().getDrawable(R.drawable.l_btn_play));
		}
	}
	
	public void SetPptFull(boolean value) {
		if(!pptEnabled) return;
		
		if(value) {
			pptFullButton.setTag("on");
			pptFullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.l_btn_ppt_new));
		}
		else {
			pptFullButton.setTag("off");
			pptFullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.l_btn_ppt_new));
		}	
	}
	
	
	//seekbar 진행값 설정
	public void SetProgress(int value) {
		seekBar.setProgress(value);
	}
	
	public void SetSeekBarMax(int value) {
		seekBar.setMax(value);
	}
	
	public void SetTimeText(String value) {
		timeText.setText(value);
	}
	
	public void SetTotalTimeText(String value){
		totalTimeText.setText(value);
	}
	
	/**
	 * Clamps to 0..100 before passing the value to the volume bar: 130 becomes 100 and -5 becomes
	 * 0.
	 */
	public void 	SetVolume(int value) {
		if (value > 100){
			value = 100;
		}
		else if (value < 0) {
			value = 0;
		}
		
		volumeBar.SetValue(value);
	}


	/**
	 * Shows the bars and queues the 3-second hide unless one is already pending.
	 */
	public void Show() {
		showControls();

		if (!hideHandler.hasMessages(100))
			hideHandler.sendEmptyMessageDelayed(100, 3000);
	}
	
	/**
	 * Shows the bars in the stopped look and drops any pending hide, so they stay up until
	 * something else hides them. setSelected(true) comes after showControls, which clears that
	 * selection when direction buttons are in use.
	 */
	public void 	ShowAndStop() {
		showControls();
		SetPlay(false);
		nextDirectionButton.setSelected(true);

		if(hideHandler.hasMessages(100))
			hideHandler.removeMessages(100);
	}
	
	/**
	 * Centres the speed bar above the speed-rate view by padding its panel. For example, a view at
	 * left 400 and 120 wide with a 200-wide bar gives xOffset (120-200)/2 = -40, so the left
	 * padding is 360, and the top padding puts the bar's bottom edge at the view's top.
	 */
	public void 	ShowSpeed() {
		showControls();
		
		Rect rect = new Rect();
		speedRateView.getGlobalVisibleRect(rect);
		int xOffset = (rect.width()-speedBar.getWidth())/2;

		speedPanel.setPadding(rect.left + xOffset, rect.top-speedBar.getHeight(), 0, 0);
		// The popup ends up VISIBLE, which the onClick toggle reads as open.
		speedBar.setVisibility(View.GONE);
		speedBar.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Has no effect for the flagged app or company, so the speed-rate view stays hidden there.
	 */
	public void ShowSpeedLayout()
	{
		if(isSpecialApp || isSpecialCompany) {
			// 특정 앱/회사인 경우 배속패널을 나타내지 않는다.
			return;
		}

		speedRateView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Places the volume bar above the sound button with the same centring as ShowSpeed, then makes
	 * it VISIBLE.
	 */
	public void 	ShowVolume() {
		showControls();

		Rect rect = new Rect();
		soundButton.getGlobalVisibleRect(rect);
		int xOffset = (rect.width()-volumeBar.getWidth())/2;


		volumePanel.setPadding(rect.left + xOffset, rect.top-volumeBar.getHeight(), 0, 0);
		volumeBar.setVisibility(View.GONE);
		volumeBar.setVisibility(View.VISIBLE);
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	초기화 메소드
	

	public final void 	hideSpeedBar(){
		// Uses INVISIBLE rather than GONE because the speed toggle in onClick treats only
		// INVISIBLE as closed.
		speedBar.setVisibility(View.INVISIBLE);
	}

	public final void findViews() {
		leftPanel = (LinearLayout)findViewById(R.id.leftPanel);

		LinearLayout centerPanel = (LinearLayout)findViewById(R.id.centerPanel);

		soundButton = (ImageButton)findViewById(R.id.btnSound);
		playButton = (ImageButton)findViewById(R.id.btnMediaPlay);
		backButton = (ImageButton)findViewById(R.id.btnMediaBack);
		forwardButton = (ImageButton)findViewById(R.id.btnMediaForward);
	
		indexFullButton = (ImageButton)findViewById(R.id.btnIndexFull);
		pptFullButton = (ImageButton)findViewById(R.id.btnPTFull);

		totalTimeText = (TextView)findViewById(R.id.txtTotalTime);
		timeText = (TextView)findViewById(R.id.txtTimePosition);

		volumePanel = (LinearLayout)findViewById(R.id.volumebar_main);
		volumeBar = (VolumeBar)findViewById(R.id.volumebar);
		speedBar = (SpeedBar)findViewById(R.id.speedbar);
		speedPanel = (LinearLayout)findViewById(R.id.speedbar_main);
		
		centerLayout = findViewById(R.id.layout_center);

		bottomBar = (LinearLayout)findViewById(R.id.controlbar_bottom);
		topBar = (LinearLayout)findViewById(R.id.topBar);

		seekBar = (SeekBar)findViewById(R.id.sbBar);

		// mediaRateText and speedRateView both refer to the same txtMediaRate view: one is used to
		// set the rate text, the other for visibility and position.
		mediaRateText = (TextView)findViewById(R.id.txtMediaRate);
		speedRateView = findViewById(R.id.txtMediaRate);

		completeButton= (Button)findViewById(R.id.btnComplete);
		txtIndexNm = (TextView)findViewById(R.id.txtIndexNm);
		txtTime = (TextView)findViewById(R.id.txtTime);
		screenRateButton = (ImageView)findViewById(R.id.btnScreenRate);
		repeatButton = (ImageView)findViewById(R.id.btnRepeatPlay);
		floatingMovieButton = (ImageView)findViewById(R.id.btnFloatingMovie);
		nextDirectionButton = (ImageButton)findViewById(R.id.btn_next_direction);
		prevDirectionButton = (ImageButton)findViewById(R.id.btn_prev_direction);
		
	}

	public final void setupDefaults() {
		// Starting tags that onClick reads: "play" (the next press starts playback), "off" for
		// index and slides, "rate" for screen ratio and "0" for repeat.
		playButton.setTag("play");				//초기 화면 재생버튼 설정 tag
		indexFullButton.setTag("off");				//초기 화면 목차크게보기
		pptFullButton.setTag("off");
		screenRateButton.setTag("rate"); // 화면비율설정
		repeatButton.setTag("0"); // 자동재생
		
		// Max 0 until SetSeekBarMax gets the media length.
		seekBar.setMax(0);
		// Both bars start GONE, so the first showControls slides them in and the first Hide
		// returns early.
		bottomBar.setVisibility(GONE);
		topBar.setVisibility(GONE);
		
		//특정 앱/회사인 경우 배속패널을 나타내지 않는다.
		if(isSpecialApp || isSpecialCompany) {
			speedRateView.setVisibility(GONE);
		}
		
		prevDirectionButton.setVisibility(View.GONE);
		nextDirectionButton.setVisibility(View.GONE);
	}
	
	/**
	 * This view receives clicks for every button. The speed and volume bars report back through
	 * OnSpeedUp/OnSpeedDown and OnChangeVolume. Touches from back, forward, sound and the centre
	 * layout go to onTouch, which acts only on the centre layout.
	 */
	public final void setListeners() {
		mediaRateText.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		speedBar.setOnClickListener(this);
		speedBar.SetEventListener(this);
		indexFullButton.setOnClickListener(this);
		pptFullButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		forwardButton.setOnTouchListener(this);
		soundButton.setOnTouchListener(this);
		centerLayout.setOnTouchListener(this);
		volumeBar.SetEventListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		completeButton.setOnClickListener(this);
		screenRateButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		floatingMovieButton.setOnClickListener(this);
		prevDirectionButton.setOnClickListener(this);
		nextDirectionButton.setOnClickListener(this);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// 컨트롤 바 표시
	public final void showControls()
	{
		// Returns early when already shown, so repeat calls don't restart the slide-in. Both bars
		// slide in over 500 ms from their own heights. The direction buttons appear only once
		// showDirectionButton has set a type other than NONE.
		if(bottomBar.getVisibility()==View.VISIBLE)
			return;
		
		Animation controlBarAnim = new TranslateAnimation(0,0,bottomBar.getHeight(),0);
		controlBarAnim.setDuration(500);
		bottomBar.setAnimation(controlBarAnim);
		bottomBar.setVisibility(View.VISIBLE);

		Animation topBarAnim = new TranslateAnimation(0, 0, 0-topBar.getHeight(), 0);
		topBarAnim.setDuration(500);
		topBar.setAnimation(topBarAnim);
		topBar.setVisibility(View.VISIBLE);

		if(directionType != DirectionButtonType.NONE) {
			nextDirectionButton.setSelected(false);
			nextDirectionButton.setVisibility(View.VISIBLE);
			prevDirectionButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true shows the bars and false hides them; neither path touches the auto-hide timer.
	 */
	public final void setControlsVisible(boolean isInChange)
	{
		if(isInChange)
			showControls();
		else
			Hide();
	}

	//////////////////////////////////////////////////////////////////////////
	// OnClick
	@Override
	public void onClick(View v) {
		// true이면 클릭 후 자동 숨김을 예약하지 않는다.
		boolean passHideCount = false;
		
		// The listener can block the volume popup by returning false, which also skips the
		// auto-hide reset at the end. Opening the popup sets passHideCount so the bars stay up
		// while it is in use.
		if (R.id.btnSound == v.getId()) {
			if(eventListener != null && !eventListener.OnClickSound(this))
				return;

			if (volumeBar.getVisibility() != View.INVISIBLE) {
				HideVolume();
				passHideCount = false;
			}
			else {
				ShowVolume();				
				passHideCount = true;	
			}

		} else if (R.id.txtMediaRate == v.getId()) {
			if(eventListener != null && !eventListener.OnClickSound(this))
				return;

			if (speedBar.getVisibility() != View.INVISIBLE) {
				hideSpeedBar();
				passHideCount = false;
			}
			else {
				ShowSpeed();
				passHideCount = true;	
			}

		} 
		else if (R.id.btnMediaPlay == v.getId()) {			
			// Tag "play" means playback is about to start: if the listener agrees, the button
			// switches to the pause look and the bars hide on the usual timer. The pause path sets
			// passHideCount so the controls stay visible while paused.
			if ("play".equals(playButton.getTag().toString())){
				if(eventListener !=null)
				{
					if(!eventListener.OnClickPlay(this))
					{
						return;
					}
				}

				playButton.setTag("pause");
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.l_btn_pause));
			} else {
				if(eventListener !=null)
				{
					if(!eventListener.OnClickPause(this))
					{
						return;
					}
				}	

				passHideCount = true;
				playButton.setTag("play");
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.l_btn_play));
			}
		} 
		else if (R.id.btnMediaBack == v.getId()) {
			// Back and forward only ask the listener. If it returns false the method returns
			// before the auto-hide is reset.
			if(eventListener !=null)
			{
				if(!eventListener.OnClickBack(this))
					return;
			}
		} 
		else if (R.id.btnMediaForward == v.getId()) {
			if(eventListener !=null)
			{
				if(!eventListener.OnClickForward(this))
					return;
			}
		} 

		else if (R.id.btnIndexFull == v.getId()) {
			// Turning the index view on turns slide full-view off through SetPptFull(false), which
			// is a no-op when slides are disabled. Turning it off keeps the bars up.
			if(!"on".equals(indexFullButton.getTag().toString())) {
				if(eventListener !=null)
				{
					if(!eventListener.OnClickIndexFull(this, true))
					{
						return;
					}
				}
				
				indexFullButton.setTag("on");				
				indexFullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.l_btn_index));
								
				// 목차를 누르면 강의자료는 비활성화 시킨다.
				SetPptFull(false);
			}
			else {
				if(eventListener !=null)
				{
					if(!eventListener.OnClickIndexFull(this, true))
					{
						return;
					}
				}
				
				indexFullButton.setTag("off");
				indexFullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.l_btn_index));
				passHideCount = true;
			}
		}
		
		else if (R.id.btnPTFull == v.getId()) {
			// Each press flips the tag between "on" and "off" after listener approval. Switching
			// to "off" keeps the bars up.
			if(!"on".equals(pptFullButton.getTag().toString())) {
				if(eventListener !=null)
				{
					if(!eventListener.OnClickPptFull(this, false))
					{
						return;
					}
				}
				
				pptFullButton.setTag("on");
				pptFullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.l_btn_ppt_new));				
			}
			else {
				if(eventListener !=null)
				{
					if(!eventListener.OnClickPptFull(this, false))
					{
						return;
					}
				}
				
				pptFullButton.setTag("off");
				pptFullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.l_btn_ppt_new));				
				passHideCount = true;
			}
		}

		// 완료 버튼 클릭
		else if(R.id.btnComplete == v.getId()) {
			if(eventListener !=null)
				eventListener.OnClickComplete(this);
			passHideCount = true;
		}

		// 화면 비율
		else if(R.id.btnScreenRate == v.getId()) {
			// Flips between "rate" and "fit" and tells the listener: OnClickScreenFit(true) when
			// switching to "fit", false when switching back to "rate".
			if("rate".equals(screenRateButton.getTag().toString())) {
				// 화면에 가득차게
				screenRateButton.setTag("fit");
				screenRateButton.setImageResource(R.drawable.l_btn_top_bar_movie_rate);
				if(eventListener !=null)
					eventListener.OnClickScreenFit(true);
			}
			else {
				// 화면비율에 맞게
				screenRateButton.setTag("rate");
				screenRateButton.setImageResource(R.drawable.l_btn_top_bar_screen_fit);
				if(eventListener !=null)
					eventListener.OnClickScreenFit(false);
			}
		} 
		else if(R.id.btnRepeatPlay == v.getId()) {
			// Cycles the tag "0" to "1" to "2" and back to "0", sending the new tag to the
			// listener. Only tags "1" and "2" keep the bars up. A tag outside these three stays
			// unchanged but is still sent.
			if("0".equals(repeatButton.getTag().toString())) {
				// 하나반복
				repeatButton.setTag("1");
				repeatButton.setBackgroundResource(R.drawable.l_auto_play1);
				passHideCount = true;
			}
			else if("1".equals(repeatButton.getTag().toString())) {
				// 전체반복
				repeatButton.setTag("2");
				repeatButton.setBackgroundResource(R.drawable.l_auto_play2);
				passHideCount = true;
			}
			else if("2".equals(repeatButton.getTag().toString())) {
				// 반복안함
				repeatButton.setTag("0");
				repeatButton.setBackgroundResource(R.drawable.l_auto_play0);
			}
			if(eventListener !=null)
				eventListener.OnClickRepeat(repeatButton.getTag().toString());
		} // 플로팅 무비
		else if (R.id.btnFloatingMovie == v.getId()) {
			if(eventListener!=null) {
				eventListener.OnClickFloatingMovie(this);
			}
		} else if (R.id.btn_prev_direction == v.getId()) {
			if(eventListener != null) {
				eventListener.OnClickPrevDirection(this);
			}
		} else if(R.id.btn_next_direction == v.getId()) {
			if(eventListener != null) {
				eventListener.OnClickNextDirection(this);
			}
		}

		// Each click that reaches this point clears any pending hide. Unless a branch set
		// passHideCount, a new 3-second hide is queued, so the countdown restarts on every click.
		if(hideHandler.hasMessages(100))
			hideHandler.removeMessages(100);

		//숨김패턴이 시행되어야 하는 상황이라면
		if(!passHideCount)
		{
			hideHandler.sendEmptyMessageDelayed(100, 3000);
		}

	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Treats progress as whole seconds and converts it to milliseconds for the time string: 75
		// becomes 75000 ms.
		SetTimeText(Utilities.GetTimeString(progress * 1000, false));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Both tracking callbacks pass the current progress, so the listener gets the drag's start
		// and end positions.
		if(eventListener!=null)
			eventListener.OnStartTrackingTouch(this, seekBar.getProgress());		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(eventListener!=null)
			eventListener.OnStopTrackingTouch(this, seekBar.getProgress());
	}

	//////////////////////////////////////////////////////////////////////////
	// OnTouch
		@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the touch is not consumed and the view still handles its own
		// clicks.
		boolean passHideCount = false;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
		}
		
		// 짧은 간격의 연속 터치는 컨트롤 바 표시 전환을 취소한다.
		if(v.getId() == R.id.layout_center) {
			long now = System.currentTimeMillis();
			if(now-lastTouchTime >= 250) {
				lastTouchTime = now;
				postDelayed(touchRunnable, 300);
			}
			else {
				removeCallbacks(touchRunnable);
			}
		}
		return passHideCount;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Only the volume bar is told about focus changes.
		volumeBar.onWindowFocusChanged(hasWindowFocus);
	}

    /**
     * 좌우 패널과 반복재생 버튼, 화면비율 버튼, 플로팅 무비 버튼, 시간표시를 숨긴다.
     * @param on true 설정 시 해당 컨트롤을 숨긴다.
     */
    public void setControlOrientation(boolean on) {
        // Only true has an effect; false does not bring the hidden views back.
        if(on) {
            findViewById(R.id.leftPanel).setVisibility(View.GONE);
            findViewById(R.id.rightPanel).setVisibility(View.GONE);
            findViewById(R.id.btnRepeatPlay).setVisibility(View.GONE);
            findViewById(R.id.btnScreenRate).setVisibility(View.GONE);
			findViewById(R.id.btnFloatingMovie).setVisibility(View.GONE);
            findViewById(R.id.txtTime).setVisibility(View.GONE);
        }
    }

	/**
	 * The floating-movie and screen-ratio buttons share a place, so each setting shows exactly one
	 * of them.
	 */
	public void setFloatingMovieButton(boolean on) {
		if(on){
			floatingMovieButton.setVisibility(View.VISIBLE);
			screenRateButton.setVisibility(View.GONE);
		}
		else{
			floatingMovieButton.setVisibility(View.GONE);
			screenRateButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the type and loads its icons. The buttons only become visible on the next
	 * showControls. With NONE the old icons stay but the buttons are no longer shown or hidden by
	 * the bar.
	 */
	public void showDirectionButton(DirectionButtonType type) {
		directionType = type;
		if(type != DirectionButtonType.NONE) {
			nextDirectionButton.setImageResource(type.getNextBtnDrawableId());
			prevDirectionButton.setImageResource(directionType.getPrevBtnDrawableId());
		}

	}

}
