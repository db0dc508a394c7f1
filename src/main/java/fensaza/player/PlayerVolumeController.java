/*
 * Shows a short-lived volume overlay, a panel and a background view, for the hardware volume keys,
 * and keeps a SeekBar in step with the music stream. attach must run before anything else, because
 * it creates the Handler, stores the views and sizes the bar from the AudioManager's range and
 * current level. Each volume key press cancels any pending hide and fades the overlay in if it is
 * hidden. It then moves the stream and the bar by one step, updates the mute icon and schedules
 * the hide again. The Handler and hideRunnable are shared, so a run of presses keeps the overlay
 * open.
 */
package fensaza.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import fensaza.library.hunetplayer.R;

public class PlayerVolumeController {

    public View volumeView;
    public SeekBar volumeSeekBar;
    public View backgroundView;
    public Handler handler;

    /**
     * Both views share one Animation instance. Each is set to GONE right after its animation
     * starts.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            Animation animation = AnimationUtils.loadAnimation(volumeView.getContext(), R.anim.hide);
            volumeView.startAnimation(animation);
            volumeView.setVisibility(View.GONE);
            backgroundView.startAnimation(animation);
            backgroundView.setVisibility(View.GONE);
        }
    };

    /**
     * Callers first run showVolumeUi, which removes any queued hide, so only the latest press
     * counts: presses at 0 s and 2 s hide the overlay at 5 s.
     */
    public final void scheduleHide() {
        handler.postDelayed(hideRunnable, 3000);
    }

    public void attach(View layoutPlayerVolume, SeekBar seekBarVolume, View viewBgVolume) {
        // The Handler binds to the calling thread's Looper, so attach has to run on a looper
        // thread such as the UI thread. Until it runs, handler is null and the other methods would
        // throw a NullPointerException.
        handler = new Handler();

        volumeView = layoutPlayerVolume;
        volumeSeekBar = seekBarVolume;
        backgroundView = viewBgVolume;

        AudioManager audioManager = (AudioManager) volumeView.getContext().getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // getStreamMinVolume and SeekBar.setMin exist only from API 28. Below that, the bar's
        // minimum stays 0.
        if (Build.VERSION.SDK_INT >= 28) {
            volumeSeekBar.setMin(audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC));
        }
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        AudioManager audio = (AudioManager) volumeView.getContext().getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                showVolumeUi();
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                // The bar is stepped locally instead of re-reading the stream level. SeekBar
                // clamps progress to its range, so at the maximum it stays put.
                volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
                // The lookup casts the overlay's context to Activity, so the overlay must be
                // inflated in an Activity whose layout contains image_volume_icon.
                if (volumeSeekBar.getProgress() > 0) {
                    ((ImageView)((Activity)volumeView.getContext()).findViewById(R.id.image_volume_icon)).setImageResource(R.drawable.icon_volume);
                }
                scheduleHide();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                showVolumeUi();
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
                // The mute icon is set only when progress reaches 0. If a nonzero minimum was set
                // on API 28+, it never appears.
                if (volumeSeekBar.getProgress() == 0) {
                    ((ImageView)((Activity)volumeView.getContext()).findViewById(R.id.image_volume_icon)).setImageResource(R.drawable.baseline_volume_off_24_px);
                }
                scheduleHide();
                return true;
        }
        // Every other key code is also reported as consumed. The shown activity only forwards the
        // two volume keys.
        return true;
    }
    public final void showVolumeUi() {
        handler.removeCallbacks(hideRunnable);
        // The show animation runs only when the overlay is hidden, so repeated presses do not
        // restart it.
        if (volumeView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(volumeView.getContext(), R.anim.show);
            volumeView.startAnimation(animation);
            volumeView.setVisibility(View.VISIBLE);
            backgroundView.startAnimation(animation);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }
}
