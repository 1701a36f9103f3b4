package com.talrato.moment.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.prefs.TipsPreferences;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.ui.main.tips.TipsBaseFragment;
import com.talrato.moment.ui.main.tips.TipsFragment;
import com.talrato.moment.ui.main.tips.TipsMainFragment;
import com.talrato.moment.ui.main.tips.TipsStartRecordFragment;

/**
 * The first-use tips over the recording page (its tips_page): the main tip on the first run, then
 * the start-record tip until it is done (need_tips_start_record), until the tips are over (tips
 * state 4). A tip's TIPS_DISMISS takes it away and shows the next one.
 */
public final class TipsHelper {
	private TipsHelper() {}

	public static void show(MainPage page, boolean firstRun) {
		DismissReceiver.listen(page);
		if (firstRun) add(page, new TipsMainFragment(), TipsMainFragment.TAG26);
		else refreshTips(page);
	}

	public static void hide(MainPage page) {
		DismissReceiver.unlisten(page);
		FragmentManager fm = page.getChildFragmentManager();
		for (Fragment f : fm.getFragments()) {
			if (f instanceof TipsBaseFragment) fm.beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}

	// The record tip is done (or not): when done it goes.
	public static void updateTips(MainPage page, boolean recordDone) {
		if (recordDone) remove(page, TipsStartRecordFragment.TAG32);
	}

	public static void refreshTips(MainPage page) {
		TipsPreferences prefs = AppContext.get(TipsPreferences.class);
		if (prefs.getInt("need_tips_state", 0) == 4) return;
		if (prefs.getBoolean("need_tips_start_record", true)) add(page, new TipsStartRecordFragment(), TipsStartRecordFragment.TAG32);
	}

	private static void add(MainPage page, Fragment tip, String tag) {
		FragmentManager fm = page.getChildFragmentManager();
		if (fm.findFragmentByTag(tag) == null) fm.beginTransaction().add(R.id.tips_page, tip, tag).commitAllowingStateLoss();
	}

	private static void remove(MainPage page, String tag) {
		FragmentManager fm = page.getChildFragmentManager();
		Fragment tip = fm.findFragmentByTag(tag);
		if (tip != null) fm.beginTransaction().remove(tip).commitAllowingStateLoss();
	}

	// The tips' dismissals, for the page that shows them last.
	private static final class DismissReceiver extends BroadcastReceiver {
		private static DismissReceiver current;
		private final MainPage page;

		private DismissReceiver(MainPage page) {
			this.page = page;
		}

		static synchronized void listen(MainPage page) {
			if (current != null) AppContext.getBroadcaster().unlisten(current);
			current = new DismissReceiver(page);
			AppContext.getBroadcaster().listen(current, TipsFragment.TIPS_DISMISS);
		}

		static synchronized void unlisten(MainPage page) {
			if (current == null || current.page != page) return;
			AppContext.getBroadcaster().unlisten(current);
			current = null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!page.isAdded()) return;
			remove(page, intent.getStringExtra("tag"));
			if (TipsMainFragment.TAG26.equals(intent.getStringExtra("tag"))) AppContext.get(TipsPreferences.class).setTipsState(1);
			refreshTips(page);
		}
	}
}
