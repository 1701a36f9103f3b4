package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.talrato.moment.TalratoActivity;

/**
 * UpdateDisplayHeight: the caption preview over the Unity display takes the display's new height,
 * as the text editors size theirs.
 */
final class DisplayHeightReceiver extends BroadcastReceiver {
	private final MainPage page;

	DisplayHeightReceiver(MainPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.captionPreview == null || !(page.getActivity() instanceof TalratoActivity)) return;
		ViewGroup.LayoutParams lp = page.captionPreview.getLayoutParams();
		lp.height = ((TalratoActivity) page.getActivity()).getDisplayHeight();
		page.captionPreview.setLayoutParams(lp);
	}
}
