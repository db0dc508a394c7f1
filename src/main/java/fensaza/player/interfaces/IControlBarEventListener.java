/*
 * Callback contract that a ControlBar uses to report user actions to its host: play and pause,
 * seek-bar touch tracking and progress, back and forward, speed steps, sound and volume, index and
 * PPT full-screen toggles, direction buttons, floating movie, completion, repeat and screen fit.
 * Every handler except OnClickRepeat and OnClickScreenFit receives the originating ControlBar.
 */
package fensaza.player.interfaces;

import fensaza.player.controls.ControlBar;

/**
 * 컨트롤바의 이벤트 리스너 인터페이스
 *
 */
public interface IControlBarEventListener {
	void Play(ControlBar controlBar);
	void Pause(ControlBar controlBar);
	void OnStartTrackingTouch(ControlBar controlBar, int progress);
	void OnStopTrackingTouch(ControlBar controlBar, int progress);
	void OnProgressChanged(ControlBar controlBar, int progress);
	boolean OnClickPlay(ControlBar controlBar);
	boolean OnClickIndexFull(ControlBar controlBar, boolean isIndexFull);
	boolean OnClickBack(ControlBar controlBar);
	boolean OnClickForward(ControlBar controlBar);
	boolean OnClickPptFull(ControlBar controlBar, boolean isPptFull);
	boolean OnClickPause(ControlBar controlBar);
	boolean OnClickSpeedDown(ControlBar controlBar);
	boolean OnClickSpeedUp(ControlBar controlBar);
	boolean OnClickSound(ControlBar controlBar);
	void OnChangeVolume(ControlBar controlBar, int volume);
	void OnClickPrevDirection(ControlBar controlBar);
	void OnClickNextDirection(ControlBar controlBar);
	void OnClickFloatingMovie(ControlBar controlBar);

	void OnClickComplete(ControlBar controlBar);
	void OnClickRepeat(String method);
	void    OnClickScreenFit(boolean isFit);
}
