/*
 * Shows the player error message in a Holo light dialog that cannot be cancelled, so its OK
 * button, which hands off to ErrorDialogClickListener, is the only way to dismiss it.
 * PlayerEventListener posts it to the UI thread.
 */
package fensaza.hdrm;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.google.android.exoplayer2.ExoPlaybackException;

import fensaza.library.hunetplayer.R;

public class ErrorDialogRunnable implements Runnable {
    public final ExoPlaybackException exception;
    public final String message;
    public final PlayerEventListener playerEventListener;

    public ErrorDialogRunnable(PlayerEventListener playerEventListener, String message, ExoPlaybackException exception) {
        this.playerEventListener = playerEventListener;
        this.message = message;
        this.exception = exception;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(playerEventListener.activity, android.R.style.Theme_Holo_Light_Dialog))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new ErrorDialogClickListener(this));

        // Nothing is shown once the activity is finishing, so in that case no error log is sent
        // and handleQuit is not called.
        if(!playerEventListener.activity.isFinishing()) {
            dialog.show();
        }
    }
}
