/*
 * Holds a shared static loading dialog and a helper that pads values below ten with a leading
 * zero.
 */
package kr.co.CysaZo.OldPlayer;

import android.app.Application;
import android.app.Dialog;

public class UtilPlayer  extends Application{

	public static Dialog loading;

	public static String fixDigit(int time) {
		String temp;

		if (time < 10) {
			temp = "0" + String.valueOf(time);
		} else {
			temp = String.valueOf(time);
		}
		return temp;
	}
}
