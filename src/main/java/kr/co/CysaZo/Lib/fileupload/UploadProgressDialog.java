/*
 * Shows upload progress in a non-cancellable-by-touch dialog built from a layout with the Holo
 * Light dialog theme. The dialog is created in the constructor, so the setters work before show.
 * The cancel button and the back key both go to ProgressListener.onClickCancel, and callers push
 * percent, description and size text into the layout's views.
 */
package kr.co.CysaZo.Lib.fileupload;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import kr.co.CysaZo.R;

public class UploadProgressDialog implements View.OnClickListener, DialogInterface.OnKeyListener {

	public interface ProgressListener {
		void onClickCancel ();
	}

	public Context context;
	public ProgressListener listener;
	public Dialog dialog;

	public UploadProgressDialog (Context context, ProgressListener listener) {
		this.context = context;
		this.listener = listener;
		setupDialog();
	}

	public final void setupDialog () {
		dialog = new Dialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
		dialog.setContentView(R.layout.dialog_layout_upload_progress);

		dialog.setTitle(R.string.tour_popup_upload_title);
		// Touches outside the dialog are ignored; leaving the dialog goes only through the cancel
		// button or the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(R.id.textview_dialog_button_cancel).setOnClickListener(this);
		dialog.setOnKeyListener(this);
	}

	public void dismiss () {
		dialog.dismiss();
	}

	@Override
	public void onClick (View v) {
		if (listener != null)
			listener.onClickCancel();
	}

	@Override
	public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key release is handled, so one back press cancels once. Without a listener
		// false is returned, letting the dialog's default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (listener != null) {
				listener.onClickCancel();
				return true;
			}
		}
		return false;
	}

	public void progress (long progress) {
		ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressbar_dialog);
		// The value is treated as a percentage and truncated to int, so 42.0 shown as text reads
		// "42%".
		progressBar.setProgress((int) progress);
		TextView textView = (TextView) dialog.findViewById(R.id.textview_progress_percent);
		textView.setText((int) progress + "%");
	}

	public void setDescription (String text) {
		TextView textView = (TextView) dialog.findViewById(R.id.textview_dialog_description);
		textView.setText(text);
	}

	public void setSize (long fileSize) {
		String size = "0";
		// Zero or negative sizes show "0". Otherwise the value is scaled by powers of 1024; for
		// example 5242880 gives log ratio 2.23, so 2, and 5242880 / 1048576 = 5, shown as "5 MB".
		if (fileSize > 0) {
			String[] units = new String[]{
					"B",
					"KB",
					"MB",
					"GB",
					"TB"
			};
			int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));
			size = new DecimalFormat("#,##0.#").format(fileSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}
		TextView textView = (TextView) dialog.findViewById(R.id.textview_file_size);
		textView.setText(size);
	}

	/**
	 * Shows already formatted text without any conversion.
	 */
	public void setSize (String size) {
		TextView textView = (TextView) dialog.findViewById(R.id.textview_file_size);
		textView.setText(size);
	}

	public void show () {
		dialog.show();
	}
}
