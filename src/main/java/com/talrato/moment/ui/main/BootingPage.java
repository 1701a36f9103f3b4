/*
 * Startup screen that shows resource loading progress. On creation it registers a receiver for
 * resource-pack-ready and progress broadcasts and launches BootTask. The receiver stays registered
 * until onDestroy rather than onStop, so it also catches events while the page is stopped. The
 * progress bar and text are found when the content is created, and an optional loader is started
 * and stopped along with the fragment's own start and stop.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.LifecycleListener;

public class BootingPage extends TalratoFragment {
	public static final String TAG = BootingPage.class.getSimpleName();
	ProgressBar progressBar;
	TextView progressText;
	LifecycleListener loader;
	private final BroadcastReceiver updateReceiver = new BootingReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listenForBroadcasts(this.updateReceiver, new String[] { "com.talrato.moment.ResourcePacksReady", "com.talrato.moment.ChangeProgress" });
		new BootTask(this).execute(new Void[0]);
	}

	@Override
	protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		inflateContent(R.layout.booting_view, container);

		this.progressBar = ((ProgressBar) findView(R.id.booting_progressbar));

		this.progressText = ((TextView) findView(R.id.booting_textview_progress));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppContext.getBroadcaster().unregisterReceiver(this.updateReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (this.loader != null) this.loader.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (this.loader != null) this.loader.stop();
	}
}
