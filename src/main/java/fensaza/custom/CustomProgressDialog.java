/*
 * Wraps a Dialog showing download progress: a progress bar, percent text, one or two description
 * lines, a file size and a cancel button. The constructor builds the dialog at once, and callers
 * then fill it and call show. Both the cancel button and a back-key release go to
 * ProgressListener.onClickCancel; neither one dismisses the dialog, so the listener has to call
 * dismiss.
 */
package fensaza.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fensaza.library.hunetplayer.R;

import java.text.DecimalFormat;

/**
 * 다운로드시 progresssbar 를 보여주는 custom dialog
 */
public class CustomProgressDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
	public interface ProgressListener {
		void onClickCancel();
	}
	public Dialog dialog;
	public ProgressListener listener;
	public Context context;
	public String title;
	
	public CustomProgressDialog(Context context, ProgressListener listener) {
		this.context = context;
		this.listener = listener;
		initDialog();
	}
	
	public final void initDialog() {
		dialog = new Dialog(new ContextThemeWrapper(context,  android.R.style.Theme_Holo_Light_Dialog));
		dialog.setContentView(R.layout.dialog_layout_custom_progress);
		// title is still null here, so the dialog has no title until setTitle is called.
		dialog.setTitle(title);
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(R.id.textview_dialog_button_cancel).setOnClickListener(this);
		dialog.setOnKeyListener(this);
	}
	public void dismiss() {
		dialog.dismiss();
	}
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onClickCancel();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is handled only on key-up, and only when a listener exists. Otherwise the method
		// returns false and the dialog's default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (listener != null) {
					listener.onClickCancel();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The value is cast to int, so 45 shows as 45 and "45%".
	 */
	public void progress(long progressPercent) {
		((ProgressBar) dialog.findViewById(R.id.progressbar_dialog)).setProgress((int) progressPercent);
		((TextView) dialog.findViewById(R.id.textview_progress_percent)).setText(((int) progressPercent)+"%");
	}

	/**
	 * Uses only the second text view and hides the first.
	 */
	public void setDescription(String text) {
		((TextView) dialog.findViewById(R.id.textview_dialog_description2)).setText(text);
		dialog.findViewById(R.id.textview_dialog_description1).setVisibility(View.GONE);
	}
	
	public void setDescription(String text1, String text2) {
		// An empty second text falls back to the single-line layout of setDescription(String).
		if (TextUtils.isEmpty(text2)) {
			((TextView) dialog.findViewById(R.id.textview_dialog_description2)).setText(text1);
			dialog.findViewById(R.id.textview_dialog_description1).setVisibility(View.GONE);
		} else {
			dialog.findViewById(R.id.textview_dialog_description1).setVisibility(View.VISIBLE);
			((TextView) dialog.findViewById(R.id.textview_dialog_description1)).setText(text1);
			((TextView) dialog.findViewById(R.id.textview_dialog_description2)).setText(text2);
		}
	}
	
	public void setSize(long size) {
		String result = "0";
		if (size > 0) {
			String[] s = { "B", "KB", "MB", "GB", "TB" };
			// The unit index is floor(log base 1024 of size). For example, 1,572,864 bytes gives
			// 6.197 / 3.010 ≈ 2.06, so index 2, and 1,572,864 / 1024² = 1.5, shown as "1.5 MB". A
			// size of zero or less shows "0".
			int idx = (int) (Math.log10(size)/ Math.log10(1024));
			DecimalFormat df = new DecimalFormat("#,##0.#");
			result = df.format(size/ Math.pow(1024, idx)) + " " + s[idx];
		}
		((TextView) dialog.findViewById(R.id.textview_file_size)).setText(result);
	}
	
	public void setSize(String size) {
		((TextView) dialog.findViewById(R.id.textview_file_size)).setText(size);
	}
	
	public void setTitle(String title) {
		// The title is stored and also applied right away when the dialog exists.
		this.title = title;
		if (dialog != null)
			dialog.setTitle(title);
	}
	
	public void show() {
		dialog.show();
	}
}
