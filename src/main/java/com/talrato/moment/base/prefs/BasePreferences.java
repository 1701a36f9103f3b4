/*
 * Gives subclasses typed reads and an editor over one private SharedPreferences file named by
 * getPrefsName. The file is looked up on the first read or edit, and that handle is reused
 * afterwards.
 */
package com.talrato.moment.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private preferences file, named by the subclass, opened on first use.
 */
public abstract class BasePreferences {
	private final Context context;
	private SharedPreferences prefs;

	public BasePreferences(Context context) {
		this.context = context;
	}

	public abstract String getPrefsName();

	/**
	 * Clears the file, keeping what the subclass keeps.
	 */
	public abstract void reset();

	public final Context getContext() {
		return context;
	}

	private SharedPreferences prefs() {
		// getPrefsName is called only while prefs is still null, so a name it returns later has no
		// effect; it must be settled before the first access.
		if (prefs == null) prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
		return prefs;
	}

	public final SharedPreferences.Editor edit() {
		return prefs().edit();
	}

	public final String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public final boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public final int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}
}
