/*
 * Handles the OK press on the playback error dialog by classifying the ExoPlaybackException
 * carried by the ErrorDialogRunnable. It sends a warning log whose title postfix, log code and
 * exception depend on that type. Then it prints the stack trace, clears the player and quits the
 * activity. All player context is read from the listener's activity through static
 * HdrmPlayerActivity accessors.
 */
package fensaza.hdrm;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;

import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;

import java.util.HashMap;

public class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Runnable that showed the dialog; it supplies the exception and, through its
     * PlayerEventListener, the activity that is logged and closed.
     */
    public final ErrorDialogRunnable errorDialogRunnable;

    public ErrorDialogClickListener(ErrorDialogRunnable errorDialogRunnable) {
        this.errorDialogRunnable = errorDialogRunnable;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Defaults for an exception type none of the cases match: the generic log code, an empty
        // postfix and a null cause, so the wrapping ExoPlaybackException is what gets sent.
        String logCode = "B2B_EXCEPTION_WarnPlayBackException";
        String exceptionPostfix = "";
        Exception exception = null;

        switch (errorDialogRunnable.exception.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                HdrmPlayerActivity.logInfoMessage(errorDialogRunnable.playerEventListener.activity, "Source Exception : " + errorDialogRunnable.exception.getMessage());
                String errorMessage = errorDialogRunnable.exception.getSourceException().getMessage();
                // The raw source message is used as the postfix unless it contains 404. In that
                // case a fixed file-not-found postfix and log code replace it; a null or empty
                // message keeps the generic code.
                exceptionPostfix = errorMessage;
                logCode = "B2B_EXCEPTION_WarnPlayBackException";
                if (!TextUtils.isEmpty(errorMessage)) {
                    if (errorMessage.contains("404")) {
                        exceptionPostfix = "_파일없음";
                        logCode = "B2B_EXCEPTION_WarnFileNotFoundPlaybackException";
                    }
                }
                // The cause is unwrapped so the log carries the underlying source error rather
                // than the ExoPlaybackException wrapper.
                exception = errorDialogRunnable.exception.getSourceException();
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                HdrmPlayerActivity.logInfoMessage(errorDialogRunnable.playerEventListener.activity, "Rendering Exception : " + errorDialogRunnable.exception.getMessage());
                exceptionPostfix = "_RenderingException";
                logCode = "B2B_EXCEPTION_WarnPlayBackException";
                exception = errorDialogRunnable.exception.getRendererException();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                HdrmPlayerActivity.logInfoMessage(errorDialogRunnable.playerEventListener.activity, "Unexpected Exception : " + errorDialogRunnable.exception.getMessage());
                exceptionPostfix = "_UnexpectedException";
                logCode = "B2B_EXCEPTION_WarnPlayBackException";
                exception = errorDialogRunnable.exception.getUnexpectedException();
                break;
        }

        // Playback context attached to the log; the last position is stored as its decimal string.
        HashMap<String, String> params = new HashMap<>();
        params.put("moviePath", HdrmPlayerActivity.getMoviePath(errorDialogRunnable.playerEventListener.activity));
        params.put("lastViewPos", String.valueOf(HdrmPlayerActivity.getLastRawPosition(errorDialogRunnable.playerEventListener.activity)));
        params.put("title", HdrmPlayerActivity.getPlayerModel(errorDialogRunnable.playerEventListener.activity).title);
        params.put("studyGuid", HdrmPlayerActivity.getStudyGuid(errorDialogRunnable.playerEventListener.activity));

        // Log title is the fixed prefix followed by the postfix chosen above; the wrapper
        // exception is sent only when no cause was selected.
        LogSendManager.sendLog(errorDialogRunnable.playerEventListener.activity.getApplicationContext(), "_WARN_",
                "Exo플레이오류" + exceptionPostfix,
                logCode,
                exception != null ? exception : errorDialogRunnable.exception,
                params);


        FensazaLog.get(errorDialogRunnable.playerEventListener.activity.getBaseContext()).printStackTrace(errorDialogRunnable.exception);
        // These two calls run last, after the movie path, position, title and study id have
        // already been read from the activity for the log.
        HdrmPlayerActivity.setPlayer(errorDialogRunnable.playerEventListener.activity, null);
        HdrmPlayerActivity.handleQuit(errorDialogRunnable.playerEventListener.activity, false);
    }
}
