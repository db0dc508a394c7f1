/*
 * Shows the same item-list dialog on both click and long click. The given DialogInterface listener
 * receives the index of the chosen entry in items.
 */
package kr.co.fensaza.tourmaker.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;

public class OpenMenuOnClickListener extends CommonOnClickListener
									implements View.OnLongClickListener
{

	public OpenMenuOnClickListener(String[] items, DialogInterface.OnClickListener listener) {
		this.listener = listener;
		this.items = items;
	}
	
	@Override
	public void click(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), android.R.style.Theme_Holo_Light_Dialog));

		dialog.setItems(items, listener);
		// Being cancelable lets the back key or a touch outside close the dialog without calling
		// the listener.
		dialog.setCancelable(true);

		dialog.show();
	}
	
	
	@Override
	public boolean onLongClick(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), android.R.style.Theme_Holo_Light_Dialog));

		dialog.setItems(items, listener);
		dialog.setCancelable(true);

		dialog.show();
		
		// Returning true consumes the long press, so a click is not also performed and a second
		// dialog does not open.
		return true;
	}
	
	// Instance variables
	public android.content.DialogInterface.OnClickListener listener;
	public String[] items;
}
