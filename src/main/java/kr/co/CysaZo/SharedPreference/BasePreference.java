/*
 * Opens a private SharedPreferences file named by the subclass; getPreferenceName runs inside this
 * constructor, before subclass fields are set.
 */
package kr.co.CysaZo.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreference {

	public SharedPreferences pref;
	
	public BasePreference(Context context) {
		pref = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
	}
	
	public abstract String getPreferenceName();
}
