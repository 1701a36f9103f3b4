/*
 * Preferences store named "tips". It holds an int tips state and a flag for the direct-to-music
 * tip, and reset clears every key in it.
 */
package com.talrato.moment.base.prefs;

import android.content.Context;

public class TipsPreferences extends BasePreferences {
	public TipsPreferences(Context context) {
		super(context);
	}
	
	public final void setTipsState(int mode) {
		edit().putInt("need_tips_state", mode).apply();
	}
	
	@Override
	public final void reset() {
		edit().clear().commit();
	}
	
	public final void clearDirectToMusicTip() {
		edit().putBoolean("need_tips_direct_to_music", false).apply();
	}
	
	@Override
	public final String getPrefsName() {
		return "tips";
	}
}
