/*
 * An abstract base activity for fragment screens. onCreate runs the subclass's setupViews, fits
 * system windows to the first child of the content frame, then calls onContentReady. The back
 * press is routed through the visible fragments, and only while the shared back-press handler is
 * enabled. If nothing consumes it, an exit confirmation dialog appears. The class also offers
 * null-tolerant view show, hide and focus helpers and static wrappers over the app's broadcast
 * manager.
 */
package com.talrato.moment.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtil;
import com.talrato.moment.widget.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class TalratoFragmentActivity extends FragmentActivity {
	private static final String TAG = TalratoFragmentActivity.class.getSimpleName();
	private WeakReference<Bundle> savedBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A weak reference, so holding it does not keep the saved bundle alive.
		savedBundle = new WeakReference<Bundle>(savedInstanceState);
		
		super.onCreate(savedInstanceState);

		// setupViews must set the content view here, because the next line reads the content
		// frame's first child.
		setupViews();

		ViewUtil.fitSystemWindows(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		onContentReady();
	}

	protected abstract void setupViews();

	public void onContentReady() {
	}

	@Override
	public void onBackPressed() {
		// When the handler is disabled, the press is dropped entirely and super.onBackPressed is
		// never called.
		if (AppContext.getBackPressHandler().isEnabled()) {
			boolean consumed = false;
			FragmentManager fm = getSupportFragmentManager();
			int entries = fm.getBackStackEntryCount();

			// find only visible
			List<Fragment> fragments = new ArrayList<Fragment>();
			List<Fragment> allFragments = fm.getFragments();
			if (allFragments != null) {
				for (Fragment fragment : allFragments) {
					if (fragment != null && fragment.isVisible()) {
						fragments.add(fragment);
					}
				}
			}

			if (entries > 0) {
				// The top back-stack entry's name must be the tag of its fragment; otherwise the
				// lookup returns null and the code throws.
				Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(entries - 1).getName());

				// all fragments that will be part of backstack MUST be put into backstack with classname.
				if (fragment == null) {
					throw new IllegalStateException("BackStackEntry must be bound with class name");
				}

				// A visible top fragment always counts as consumed. For a TalratoFragment,
				// dispatchBackPress's result is ignored. This activity's own back stack is popped
				// only for other fragment types.
				if (fragments.contains(fragment)) {
					if (fragment instanceof TalratoFragment) {
						((TalratoFragment) fragment).dispatchBackPress();
					} else {
						fm.popBackStack();
					}
					consumed = true;
				} else if (!fragments.isEmpty()) {
					for (Fragment f : fragments) {
						// Non-TalratoFragment children leave consumed unchanged.
						consumed |= (f instanceof TalratoFragment) ? ((TalratoFragment) f).dispatchBackPress() : consumed;
					}
				}
			} else if (!fragments.isEmpty()) {
				for (Fragment f : fragments) {
					if (f instanceof TalratoFragment) {
						consumed |= ((TalratoFragment) f).dispatchBackPress();
					}
				}
			}

			// An unconsumed press opens a confirmation whose OK button goes to ExitAppListener.
			if (!consumed) {
				ConfirmDialog dialog = ConfirmDialog.create(this);
				dialog.setMessage(dialog.getContext().getString(R.string.exit_app))
						.setButton(1, R.string.ok)
						.setOnConfirmListener(new ExitAppListener(this))
						.show();
			}

			// The handler is cleared after every press it allowed, whether consumed or not.
			AppContext.getBackPressHandler().clear();
		}
	}

	public static View focusView(View v) {
		if (v != null) {
			v.requestFocus();
		}
		return v;
	}

	public final View showView(int id) {
		View v = findViewById(id);
		if (v != null && v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * Hidden views stay INVISIBLE rather than GONE, so they keep their layout space.
	 */
	public final View hideView(int id) {
		View v = findViewById(id);
		if (v != null && v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	public final View getPageAnchorView() {
		return focusView(findViewById(R.id.page_anchor));
	}

	public static void listenForBroadcasts(BroadcastReceiver r, String... actions) {
		AppContext.getBroadcastManager().listen(r, actions);
	}

	public static void stopListeningBroadcasts(BroadcastReceiver r) {
		AppContext.getBroadcastManager().unlisten(r);
	}

	public static void broadcastLocal(Intent intent) {
		AppContext.getBroadcastManager().broadcast(intent);
	}
}
