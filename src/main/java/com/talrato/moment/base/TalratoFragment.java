package com.talrato.moment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.util.BundleFormatter;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Subclasses build their view through onCreateContent()/inflateContent(). Back presses are routed
 * down through visible child fragments, and tasks can be deferred until the fragment is resumed.
 */
public abstract class TalratoFragment extends Fragment {
	private static final String TAG = TalratoFragment.class.getSimpleName();

	private LayoutInflater inflater;
	private ViewGroup contentView;
	private LifecycleListener lifecycleListener;
	private boolean hideKeyboardOnPause;
	/**
	 * Tasks offered while not resumed. They run in FIFO order on the next onResume().
	 */
	private final Queue<PendingTask> pendingTasks = new LinkedList<PendingTask>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, ">>> onCreate @ " + BundleFormatter.format(this) + " <<< " + BundleFormatter.format(savedInstanceState));
	}

	@Override
	public void onResume() {
		super.onResume();

		Logger.debug(TAG, ">>> onResume @ " + BundleFormatter.format(this) + " <<< hidden: " + isHidden() + ", resumed: " + isResumed());

		// Runs after super.onResume(), so drained tasks see the fragment as resumed.
		while (!pendingTasks.isEmpty()) {
			pendingTasks.poll().run();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Logger.debug(TAG, ">>> onStart @ " + BundleFormatter.format(this) + " <<<");
	}

	@Override
	public void onPause() {
		super.onPause();

		if (hideKeyboardOnPause) {
			ScreenUtil.hideKeyboard(getView());
		}

		Logger.debug(TAG, ">>> onPause @ " + BundleFormatter.format(this) + " <<<");
	}

	@Override
	public void onStop() {
		super.onStop();

		Logger.debug(TAG, ">>> onStop @ " + BundleFormatter.format(this) + " <<<");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		Logger.debug(TAG, ">>> onHiddenChanged @ " + BundleFormatter.format(this) + " <<< { is_added: " + isAdded() + ", is_visible: " + isVisible() + ", is_detached: " + isDetached() + " }");

		// hide()/show() don't pause or resume a fragment, so that is done by hand here. Showing a
		// resumed fragment also drains pending tasks.
		if (isAdded()) {
			onViewVisibilityChanged(!hidden);

			if (hidden) {
				onPause();
			} else if (isResumed()) {
				onResume();
			}
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		Logger.debug(TAG, ">>> setMenuVisibility @ " + BundleFormatter.format(this) + " <<< " + menuVisible);

		super.setMenuVisibility(menuVisible);
	}

	// Subclasses implement onCreateContent() instead of overriding this method.
	// A reference to the content view is kept for findView() and the like;
	// an exception is raised if the subclass doesn't set a content view.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// onCreateContent() must call inflateContent(), which sets contentView.
		onCreateContent(container, savedInstanceState);

		if (contentView == null)
			throw new IllegalArgumentException("setContentView() must be called in onCreateView()");

		ViewUtil.fitSystemWindows(getActivity(), contentView.getRootView());
		onViewInflated();

		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (lifecycleListener != null) {
			lifecycleListener.onFragmentViewCreated(this);
		}

		Logger.debug(TAG, ">>> onViewCreated @ " + BundleFormatter.format(this) + " <<<");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (lifecycleListener != null) {
			lifecycleListener.onFragmentViewDestroyed();
		}

		Logger.debug(TAG, ">>> onDestroyView @ " + BundleFormatter.format(this) + " <<<");
	}

	/**
	 * startActivityForResult called from a child fragment is routed to its parent fragment
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		Fragment parent = getParentFragment();
		Logger.debug(TAG, "startActivityForResult @ " + BundleFormatter.format(this) + " : " + requestCode + " #" + parent);

		if (parent != null) {
			parent.startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Dispatches the activity result down to the child fragments
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult @ " + BundleFormatter.format(this) + " { " + requestCode + ", " + resultCode + ", " + data + " }");
		super.onActivityResult(requestCode, resultCode, data);

		// Every child receives every result, so each child must check the request code itself.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	public final void setHideKeyboardOnPause() {
		hideKeyboardOnPause = true;
	}

	/**
	 * Some fragment might want to do something while their view
	 * visibility (by hide()/show()) changed.
	 */
	public void onViewVisibilityChanged(boolean isVisible) {
		Logger.debug(TAG, ">>> onViewVisibilityChanged @ " + BundleFormatter.format(this) + " <<< " + isVisible);
	}

	/** Reloads what the page shows (the older pages' own reload; nothing by default). */
	public void refresh() {
	}

	/** Runs the action on the main thread after what is queued there now. */
	public final void post(Runnable action) {
		com.talrato.moment.ApplicationLoader.mainHandler.post(action);
	}

	/**
	 * Whether this fragment consumes the back press itself when none of its
	 * descendants did.
	 */
	public boolean consumesBackPress() { return onBackPressed(); }

	/**
	 * Returns true if a visible descendant or this fragment consumed the press. Hidden children
	 * are never asked.
	 */
	protected final boolean dispatchBackPress() {
		boolean consumed = false;
		FragmentManager fm = getChildFragmentManager();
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
			// The top entry's name is looked up as a fragment tag, so each back-stack entry must
			// be named with its fragment's tag.
			Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(entries - 1).getName());

			// all fragments that will be part of backstack MUST be put into backstack with classname.
			if (fragment == null) {
				throw new IllegalStateException("BackStackEntry must be bound with class name");
			}

			// If the top entry's fragment is hidden, nothing is consumed at this level, and the
			// result falls back to consumesBackPress().
			if (fragments.contains(fragment)) {
				if (fragment instanceof TalratoFragment) {
					consumed = ((TalratoFragment) fragment).dispatchBackPress();
					if (!consumed) {
						fm.popBackStack();
						consumed = true;
					}
				} else {
					fm.popBackStack();
					consumed = true;
				}
			}
		} else if (!fragments.isEmpty()) {
			// Every visible TalratoFragment child is asked, even after one has consumed the press.
			for (Fragment f : fragments) {
				if (f instanceof TalratoFragment) {
					consumed |= ((TalratoFragment) f).dispatchBackPress();
				}
			}
		}
		// Same as consumed || consumesBackPress().
		return !consumed ? consumesBackPress() : consumed;
	}


	/**
	 * Finds a view in the content view
	 */
	public final <T extends View> T findView(int id) {
		if (contentView == null)
			throw new IllegalArgumentException("setContentView() must be called in onCreateView()");

		// Unchecked cast: a wrong T fails with ClassCastException at the caller.
		return (T) contentView.findViewById(id);
	}

	protected abstract void onCreateContent(ViewGroup container, Bundle savedInstanceState);

	protected final View inflateContent(int layoutResource, ViewGroup container) {
		return inflateContent(layoutResource, container, true);
	}

	/**
	 * Only valid inside onCreateContent(), because the inflater is stored in onCreateView().
	 */
	protected final View inflateContent(int layoutResource, ViewGroup container, boolean outerClickFeed) {
		if (inflater == null)
			throw new IllegalArgumentException("setContentView() must be called with instantiated LayoutInflater");

		// Not attached to the container, which only supplies layout params. The layout root must
		// be a ViewGroup.
		contentView = (ViewGroup) inflater.inflate(layoutResource, container, false);

		if (contentView == null)
			throw new IllegalArgumentException("Failed inflating content view @ " + BundleFormatter.format(this) + " : " + layoutResource);

		// Defaults to true through the two-argument overload.
		if (outerClickFeed) {
			// make sure the content view receives touch events
			contentView.setOnTouchListener(new TouchInterceptor(this));
		}

		return contentView;
	}

	// given that fragment may be tied to activity that it doesn't life with.
	// this value may be null.
	public final void runOnUi(Runnable action) {
		// getActivity() is null once detached; the action is then dropped without running.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}

	public final void setLifecycleListener(LifecycleListener listener) {
		lifecycleListener = listener;
	}

	/**
	 * View injection should occur only after content view is createView
	 */
	public void onViewInflated() {
		Logger.debug(TAG, "onViewInflated @ " + BundleFormatter.format(this));
	}

	public final View showView(int id) {
		View v = findView(id);
		if (v != null && v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * INVISIBLE keeps the view's layout space.
	 */
	public final View hideView(int id) {
		View v = findView(id);
		if (v != null && v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	public final View setCaptureClickListener(View.OnClickListener listener) {
		View captureButton = findView(R.id.face_camera_imageview_capture);
		captureButton.setOnClickListener(listener);
		return captureButton;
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

	/**
	 * Runs synchronously on the calling thread when resumed, otherwise it is queued for
	 * onResume().
	 */
	public final void runWhenResumed(PendingTask task) {
		if (isResumed()) {
			task.run();
		} else {
			pendingTasks.offer(task);
		}
	}

	/* the older studio pages' hooks and names: the back key (consumesBackPress asks it), their lists
	   made (again), a click on a view, receivers for the page, and the page's outcome for the page
	   that opened it */
	public boolean onBackPressed() {
		return false;
	}

	public void setupAdapters() {
	}

	public void refreshList() {
	}

	public final void setClickListener(int id, View.OnClickListener listener) {
		findView(id).setOnClickListener(listener);
	}

	public final void registerReceivers(BroadcastReceiver receiver, String[] actions) {
		listenForBroadcasts(receiver, actions);
	}

	private com.talrato.moment.callback.ResultCallback<Boolean> resultListener;

	public final void setResultListener(com.talrato.moment.callback.ResultCallback<Boolean> listener) {
		resultListener = listener;
	}

	public final void deliverResult(boolean ok) {
		if (resultListener != null) resultListener.onResult(ok);
	}
}
