/*
 * Base for preference stores: the constructor opens the private SharedPreferences file whose name
 * the subclass supplies.
 */
package kr.co.fensaza.mlccustom.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference custom
 */
public abstract class BasePreference {
    public SharedPreferences pref;

    public BasePreference(Context context) {
        // getPreferenceName() runs inside the superclass constructor, before subclass fields are
        // assigned, so an override must not read subclass instance state.
        pref = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
    }

    public abstract String getPreferenceName();
}
