/*
 * Wraps a Dialog that shows an upload's description, file size and percent progress, with a cancel
 * button. The cancel button and the back key both report to ProgressListener.onClickCancel.
 * Neither closes the dialog; the caller decides when to call dismiss. Each setter looks up its
 * view in the dialog at call time, so they work before or after show.
 */
package kr.co.fensaza.tourmaker.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.util.TourLog;

public class UploadProgressDialog implements View.OnClickListener, DialogInterface.OnKeyListener{
    public Dialog dialog;
    public Context context;
    public ProgressListener progressListener;

    public UploadProgressDialog(Context context, ProgressListener listener) {
        this.context = context;
        this.progressListener = listener;
        initDialog();
    }

    public final void initDialog()
    {
        dialog = new Dialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        dialog.setContentView(R.layout.dialog_layout_upload_progress);
        dialog.setTitle(R.string.tour_popup_title_upload);
        // Touching outside does not close the dialog, so it can only be closed by dismiss or by
        // the default back handling when no listener is set.
        dialog.setCanceledOnTouchOutside(false);

        View cancelButton = dialog.findViewById(R.id.textview_dialog_button_cancel);
        cancelButton.setOnClickListener(this);
        dialog.setOnKeyListener(this);
    }

    public void dismiss()
    {
        TourLog.d("UploadProgressDialog 프로그레스 다이얼로그 종료");
        dialog.dismiss();
    }

    public void show()
    {
        dialog.show();
    }

    /**
     * dialog 하단에 나타날 설명
     */
    public void setDescription(String description) {
        TextView descriptionTextView = (TextView)dialog.findViewById(R.id.textview_dialog_description);
        descriptionTextView.setText(description);
    }

    /**
     * 파일 사이즈
     * @param size 표시할 크기 문자열
     */
    public void setSize(String size) {
        TextView sizeTextView = (TextView)dialog.findViewById(R.id.textview_file_size);
        sizeTextView.setText(size);
    }

    public void setSize(long size) {
        String dSize;

        if (size > 0) {

            final String[] units = new String[] { "B", "KB", "MB", "GB", "TB"};
            // The unit index is floor(log base 1024 of size). For example, 1536 gives 1.058, which
            // truncates to 1, meaning KB; 500 gives 0, meaning B.
            int digitGroups = (int)(Math.log10(size)/Math.log10(1024));
            // Example: 1536 / 1024 = 1.5, formatted as "1.5 KB". The pattern keeps at most one
            // decimal and groups thousands.
            dSize = new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];

        } else {
            // Zero and negative sizes both show a bare "0" with no unit.
            dSize = "0";
        }

        TextView sizeTextView = (TextView)dialog.findViewById(R.id.textview_file_size);
        sizeTextView.setText(dSize);
    }

    /**
     * percent 설정
     * @param percent 진행률 0~100
     */
    public void progress(long percent) {
        ProgressBar progressBar = (ProgressBar)dialog.findViewById(R.id.progressbar_dialog);
        // The percent is truncated to int, and the bar and the label show the same value.
        progressBar.setProgress((int)percent);

        TextView percentTextView = (TextView)dialog.findViewById(R.id.textview_progress_percent);
        String per = (int)percent + "%";
        percentTextView.setText(per);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP fires the cancel once per press instead of on both the down and
        // the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (progressListener != null) {
                progressListener.onClickCancel();
                // Consuming the key stops the default back handling from closing the dialog; the
                // listener decides what happens. With no listener, false lets the default handling
                // run.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (progressListener != null) {
            // The dialog stays open here; closing it is left to the listener's owner.
            progressListener.onClickCancel();
        }
    }



    public interface ProgressListener {
        void onClickCancel();
    }
}
