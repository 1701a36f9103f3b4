/*
 * Base activity that wires a shared ActivityDelegate into its lifecycle steps, binds an optional
 * app bar, toolbar and tab layout when content is set, and routes back presses and back stack pops
 * through the top fragment layer. On resume it registers a network receiver that rebroadcasts
 * connectivity changes as app-level intents. Once onPostResume runs, it drains the tasks queued
 * with runWhenResumed. Back handling works in two steps: onBackPressed offers the press to the top
 * LayerFragment, and the back stack listener then notifies the new top fragment after a pop, or
 * finishes the activity when the stack is empty. Context menu selection and close events go to at
 * most one registered listener each.
 */
package com.talrato.moment.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Function;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

@SuppressLint("Registered")
public class LayerFragmentActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ActivityDelegate.Callback {
  private static final String TAG = "LayerFragmentActivity";
  /**
   * Created first in onCreate, before super.onCreate, and used by onStart, onResume, onPause,
   * onStop, onConfigurationChanged and setContentView, so none of these may run before onCreate.
   */
  private ActivityDelegate activityDelegate;

  private FragmentManager.OnBackStackChangedListener backStackListener;
  /**
   * FIFO queue of work posted through runWhenResumed while the activity was not marked resumed; it
   * is drained in onPostResume and dropped in onDestroy.
   */
  private final Queue<Runnable> pendingTasks = com.google.common.collect.Lists.newLinkedList();
  private ToolbarController toolbarController;
  protected BroadcastReceiver networkReceiver;
  private Snackbar snackbar;

  @Nullable
  @BindView(R.id.appbar_layout)
  AppBarLayout mAppBarLayout;
  @Nullable
  @BindView(R.id.toolbar)
  Toolbar mToolBar;
  @Nullable
  @BindView(R.id.tablayout)
  TabLayout mTabLayout;

  private ActivityDelegate.ContextMenuListener contextMenuListener;
  private ActivityDelegate.ContextMenuCloseListener contextMenuCloseListener;

  /**
   * Held weakly, so the saved state it points to may be collected.
   */
  private WeakReference<Bundle> savedBundle;
  /**
   * Set in onPostResume and cleared only in onSaveInstanceState; runWhenResumed uses it to decide
   * whether a task runs at once or waits.
   */
  private boolean resumed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    savedBundle = new WeakReference<>(savedInstanceState);
    activityDelegate = new ActivityDelegate(this);
    Logger.debug(TAG, "onCreate:: " + CommonUtils.bundleToString(savedInstanceState));
    try {
      super.onCreate(savedInstanceState); // ensure initialize
    }
    catch (Exception e) {
      // If the framework's onCreate throws, the activity finishes itself and asks the application
      // loader to restart the app.
      e.printStackTrace();
      finish();
      ApplicationLoader.restartApp();
    }

    activityDelegate.onCreate();

    isPortraitOnly();
    // The listener takes the back stack count at this moment as its baseline for detecting pops.
    registerBackStackListener();
  }

  public boolean isPortraitOnly() {
    return ViewUtils.isPortraitOnly(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Binding must follow super.setContentView, because the bound views only exist once the layout
    // is inflated; views missing from the layout stay null.
    ButterKnife.bind(this);
    if (mToolBar != null) {
      setSupportActionBar(mToolBar);
      toolbarController = new ToolbarController(this, mToolBar);
      Logger.debug(TAG, "setContentView [" + CommonUtils.simpleClassName(this) + "]");
      if (DeviceUtils.isLollipopOrLater()) {
        // On Lollipop and later the toolbar's top margin is set to the status bar height, which
        // pushes it below the status bar; the cast assumes the toolbar's parent uses margin layout
        // params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
        lp.topMargin = ViewUtils.getStatusBarHeight();
        mToolBar.setLayoutParams(lp);
      }
    }
    // The subclass hook runs after binding and toolbar setup, and only then is the delegate told
    // that the content view is set.
    onContentReady();
    activityDelegate.onContentViewSet();
  }

  /**
   * Empty hook; override it to work with the bound views.
   */
  public void onContentReady() {}

  /**
   * The older navigation drawer's store entry: gets the store ready, then tells the callback
   * whether it opened a page itself. This activity has no older store to get ready, so it opens
   * nothing and the caller opens its market list.
   */
  public void prepareStore(boolean showLoading, boolean fromDrawer, com.talrato.moment.callback.ValueConsumer<Boolean> callback) {
    callback.accept(false);
  }

  @Override
  protected void onStart() {
    Logger.debug(TAG, "onStart [" + CommonUtils.simpleClassName(this) + "]");
    super.onStart();
    activityDelegate.onStart();
  }

  @Override
  protected void onResume() {
    Logger.debug(TAG, "onResume [" + CommonUtils.simpleClassName(this) + "]");
    NotificationManager _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Clears every notification this app has posted, each time an activity of this type resumes.
    _notificationManager.cancelAll();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

    // A fresh receiver is made on every resume, so its wasConnected flag starts again at false.
    networkReceiver = new BroadcastReceiver() {
      boolean wasConnected = false;
      @Override
      public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkUtils.isNetworkAvailable(context);
        // XOR is true only when the state flipped. For example, a first event while online gives
        // false ^ true, which sends NetworkStateChanged with connected=true plus
        // ResumeNetworkActivity; a second online event gives true ^ true, so nothing is sent.
        if (wasConnected ^ isConnected) { // On something changed
          broadcast(new Intent("com.talrato.moment.NetworkStateChanged").putExtra("connected", isConnected));
          if (isConnected) {
            broadcast(new Intent("com.talrato.moment.ResumeNetworkActivity"));
          }
          else {
            broadcast(new Intent("com.talrato.moment.SuspendNetworkActivity"));
          }
        }
        wasConnected = isConnected;
      }
    };
    // Paired with unregisterReceiver in onPause; because a new receiver is created on each resume,
    // the field holds the one registered here.
    registerReceiver(networkReceiver, intentFilter);

    super.onResume();
    activityDelegate.onResume();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    // Tasks run in the order they were queued. A task that calls runWhenResumed during this loop
    // is queued too, because resumed is still false, and the same loop runs it.
    while (!pendingTasks.isEmpty()) {
      pendingTasks.poll().run();
    }
    pendingTasks.clear();
    // From here on, runWhenResumed runs tasks at once.
    resumed = true;
  }

  @Override
  protected void onPause() {
    Logger.debug(TAG, "onPause [" + CommonUtils.simpleClassName(this) + "]");
    try {
      unregisterReceiver(networkReceiver);
    }
    catch (IllegalArgumentException e) {
      // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
      // the exception is logged so it does not break onPause.
      Logger.logException(e);
    }
    super.onPause();
    activityDelegate.onPause();
  }

  @Override
  protected void onStop() {
    Logger.debug(TAG, "onStop [" + CommonUtils.simpleClassName(this) + "]");
    // Tells listeners to suspend network work whenever the activity stops, whatever the network
    // state.
    broadcast(new Intent("com.talrato.moment.SuspendNetworkActivity"));
    super.onStop();
    activityDelegate.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Queued tasks that never ran are discarded, and the back stack listener is removed so the
    // fragment manager stops calling into this activity.
    pendingTasks.clear();
    unregisterBackStackListener();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // After state is saved, tasks posted through runWhenResumed wait for the next onPostResume.
    resumed = false;
  }

  /* ----- Context menu handlers ----- */

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    Logger.warn(TAG, "onContextItemSelected: " + item + ", " + contextMenuListener);
    // When a listener is registered, its answer is returned as is and the framework's handling is
    // skipped, even when the listener returns false.
    return contextMenuListener != null ? contextMenuListener.onContextItemSelected(item) : super.onContextItemSelected(item);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // A touch-down outside the hit rect of snackbar.getView() calls dismiss() on the current snackbar; the
    // touch is still dispatched as usual.
    if (event.getAction() == MotionEvent.ACTION_DOWN && snackbar != null && snackbar.isShown()) {
      Rect snackbarViewRect = new Rect();
      snackbar.getView().getHitRect(snackbarViewRect);
      if (!snackbarViewRect.contains((int) event.getX(), (int) event.getY())) {
        snackbar.dismiss();
      }
    }
    // Swallow exceptions thrown while dispatching the touch event
    try {
      return super.dispatchTouchEvent(event);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only when dispatch threw; the event is then reported as not consumed.
    return false;
  }

  /* ----- BackStackListener ----- */

  public void registerBackStackListener() {
    unregisterBackStackListener(); // First unregister if exist, just in case duplicate
    backStackListener = new FragmentManager.OnBackStackChangedListener() {
      // Starts at the current count for each registration; a pop is detected only as a drop below
      // the last seen count.
      int previousCount = getSupportFragmentManager().getBackStackEntryCount();

      @Override
      public void onBackStackChanged() { // called directly by FragmentManager
        FragmentManager fm = getSupportFragmentManager();
        // Example: popping from 3 entries to 2 gives 2 < 3, so the new top entry (index 1) is
        // found by using its name as a fragment tag and is notified. A push from 2 to 3 only
        // updates the baseline.
        boolean isPopped = fm.getBackStackEntryCount() < previousCount;
        previousCount = fm.getBackStackEntryCount();
        if (isPopped) {
          if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            // Relies on each back stack entry being added under the same name as its fragment's
            // tag; otherwise topFragment is null.
            Fragment topFragment = fm.findFragmentByTag(backEntry.getName());
            Logger.debug(TAG, " - onBackPressed @" + getClass().getSimpleName() + ": notify top fragment in stack: " + topFragment);
            FragmentUtils.notifyTopFragment(LayerFragmentActivity.this, topFragment);
          }
          else { // nothing left in backstack
            Logger.debug(TAG, " - onBackPressed @" + getClass().getSimpleName() + ": nothing in backstack after popped.");
            // Popping the last entry closes the activity.
            finish();
          }
        }
      }
    };
    getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
  }

  public void unregisterBackStackListener() {
    if (backStackListener != null) {
      getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
      backStackListener = null;
    }
  }

  /**
   * Scans entries from the top down and returns the first whose tag-matched fragment is a
   * LayerFragment, skipping other fragments. It returns null for an empty stack or when none
   * match; for example, a stack [layer A, plain B] with B on top returns A.
   */
  public LayerFragment findTopLayerFragment() {
    FragmentManager fm = getSupportFragmentManager();
    int count = fm.getBackStackEntryCount();
    if (count > 0) {
      for (int i = count - 1; i >= 0; i--) {
        FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(i);
        Fragment fragment = fm.findFragmentByTag(backEntry.getName());
        if (fragment instanceof LayerFragment) {
          return (LayerFragment) fragment;
        }
      }
    }
    return null;
  }

  /* ===== Public methods ===== */

  public void showSnackbar(final Snackbar snackbar_) {
    // Only one snackbar is tracked; a visible one is dismissed before the new one replaces it.
    if (snackbar != null && snackbar.isShown()) {
      snackbar.dismiss();
    }
    snackbar = snackbar_;
    snackbar.show();
    snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
      @Override
      public void onDismissed(Snackbar s, int event) {
        super.onDismissed(s, event);
        // The identity check stops the dismissal of an older snackbar, which can arrive after a
        // newer one was stored, from clearing the newer reference.
        if (snackbar == snackbar_) {
          snackbar = null;
        }
      }
    });
  }

  /**
   * The first argument becomes the selection listener only if it implements ContextMenuListener,
   * as ViewFragment does. One slot is shared, so the last registration wins; the target view is
   * registered for a context menu either way.
   */
  public void registerContextMenu(View contextMenuListener, View targetView) {
    super.registerForContextMenu(targetView);
    Logger.warn(TAG, "registerForContextMenu: " + contextMenuListener);
    if (contextMenuListener instanceof ActivityDelegate.ContextMenuListener) {
      LayerFragmentActivity.this.contextMenuListener = (ActivityDelegate.ContextMenuListener) contextMenuListener;
    }
  }

  public void unregisterContextMenu(View contextMenuListener, View targetView) {
    super.unregisterForContextMenu(targetView);
    // Clears the listener only if the caller is the one stored, so a stale unregister leaves a
    // newer listener in place.
    if (contextMenuListener == this.contextMenuListener) {
      this.contextMenuListener = null;
    }
  }

  @Override
  public void onContextMenuClosed(Menu menu) {
    Logger.warn(TAG, "onContextMenuClosed: " + menu + ", " + contextMenuCloseListener);
    super.onContextMenuClosed(menu);
    // The close listener runs after the framework's own handling.
    if (contextMenuCloseListener != null) {
      contextMenuCloseListener.onMenuClosed(menu);
    }
  }

  public void registerContextMenuClose(ActivityDelegate.ContextMenuCloseListener contextMenuCloseListener) {
    Logger.warn(TAG, "registerContextMenuClose: " + contextMenuCloseListener);
    this.contextMenuCloseListener = contextMenuCloseListener;
  }

  public void unregisterContextMenuClose(ActivityDelegate.ContextMenuCloseListener closeListener) {
    Logger.warn(TAG, "unregisterContextMenuClose: " + closeListener);
    // Follows the same identity rule as unregisterContextMenu.
    if (closeListener == contextMenuCloseListener) {
      contextMenuCloseListener = null;
    }
  }

  public void runWhenResumed(Runnable runnable) {
    // Runs the task at once on the calling thread when resumed; otherwise it is queued for
    // onPostResume.
    if (this.resumed) {
      runnable.run();
    }
    else {
      pendingTasks.offer(runnable);
    }
  }

  /* ===== AppCompatActivity ===== */

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Logger.debug(TAG, "onConfigurationChanged [" + CommonUtils.simpleClassName(this) + "] " + newConfig);
    super.onConfigurationChanged(newConfig);
    activityDelegate.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.debug(TAG, "onActivityResult [" + CommonUtils.simpleClassName(this) + "]" +
        " { request: " + requestCode + ", result: " + resultCode + ", data: " + CommonUtils.intentToString(data) + " }");
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Logger.debug(TAG, "onRequestPermissionsResult [" + CommonUtils.simpleClassName(this) + "]"
        + " { request: " + requestCode + ", permissions: " + Arrays.toString(permissions) + ", results: " + Arrays.toString(grantResults) + " }");
    // After logging, the result goes to the shared PermissionRequest instance together with this
    // activity.
    PermissionRequest.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  @Override
  public void onBackPressed() {
    FragmentManager fm = getSupportFragmentManager();
    int backstackCount = fm.getBackStackEntryCount();
    // The entry names and fragment class names gathered here are used only for the log line below.
    List<String> backstrackEntries = com.google.common.collect.Lists.newArrayList();
    for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
      FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
      backstrackEntries.add(entry.getName());
    }
    Object fragments = Stream.fromList(fm.getFragments())
        .map((Function<Fragment, String>) CommonUtils::simpleClassName)
        .collect(Collectors.toList());
    Logger.debug(TAG, " - onBackPressed @" + getClass().getSimpleName() + " { backstack_count: " + backstackCount + ", tags: " + backstrackEntries + ", fragments: " + fragments + " }");
    boolean intercepted = false;
    if (backstackCount > 0) {
      // 最后一个backstack的entry物件，对应是要被pop的Fragment
      FragmentManager.BackStackEntry topEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
      // The top entry's name is used as a fragment tag; a missing fragment, or one that is not a
      // LayerFragment, leaves intercepted false.
      Fragment fragment = fm.findFragmentByTag(topEntry.getName());
      if (fragment instanceof LayerFragment) {
        // True from performBackPress means the layer consumed the press, and the default behaviour
        // is skipped.
        intercepted = ((LayerFragment) fragment).performBackPress();
        Logger.debug(TAG, " - onBackPressed @" + getClass().getSimpleName() + " [ " + fragment + " ] intercepted: " + intercepted);
      }
      else {
        Logger.debug(TAG, " - onBackPressed @" + getClass().getSimpleName() + " [ " + fragment + " ] not an LayerFragment : " + fragment);
      }
    }
    else {
      Logger.warn(TAG, " - onBackPressed @" + getClass().getSimpleName() + ": nothing in backstack.");
    }
    // The default handling pops the back stack when it has entries, which fires the back stack
    // listener, or finishes the activity when the stack is empty.
    if (!intercepted) {
      Logger.warn(TAG, " - onBackPressed @" + getClass().getSimpleName() + ": onBackPressed() doesn't intercept by any fragments. let system handle this.");
      super.onBackPressed(); // call default behavior since no fragment/layer can perform back press
    }
  }

  @Override
  public void onLayoutRotated(boolean rotated) {
    Logger.debug(TAG, "onLayoutRotated [" + CommonUtils.simpleClassName(this) + "] " + rotated);
    // The rotation callback from the delegate lands in updateLayout, which does nothing here.
    updateLayout(rotated);
  }

  /* ===== Public methods ===== */

  public Dialog showDialog(Dialog dialog) {
    return activityDelegate.showDialog(dialog);
  }

  public Dialog showDialog(AppDialog dialog) {
    // Unwraps the AppDialog to its Dialog, so both overloads share the delegate's handling.
    return activityDelegate.showDialog(dialog.getDialog());
  }

  public boolean isDialogShowing() {
    Dialog current = activityDelegate.currentDialog();
    // False when the delegate holds no dialog or the one it holds is not showing.
    return current != null && current.isShowing();
  }

  public void registerActionReceiver(BroadcastReceiver receiver, String... actions) {
    activityDelegate.registerReceiver(receiver, actions);
  }

  public void unregisterActionReceiver(BroadcastReceiver receiver) {
    activityDelegate.unregisterReceiver(receiver);
  }

  public void broadcast(Intent intent) {
    activityDelegate.sendBroadcast(intent);
  }

  public AppBarLayout getAppBarLayout() { return mAppBarLayout; }

  public ToolbarController getToolbarController() {
    return toolbarController;
  }

  public boolean isInForeground() {
    return activityDelegate.isForeground();
  }

  public boolean isNetworkAvailable() {
    return activityDelegate.hasNetwork();
  }

  public Activity getActivity() {
    return this;
  }

  /* the older studio activities' names: the toolbar, the bar and status bar coloured, the screen's traits, the layout after a turn */
  public ToolbarController getToolbarHelper() { return getToolbarController(); }
  public ToolbarController getActionBarHelper() { return getToolbarController(); }
  public ToolbarController getTitleBar() { return getToolbarController(); }
  public ToolbarController getMaterialMenu() { return getToolbarController(); }

  public void setThemeColor(int colorRes) {
    // getColor with a theme needs API 23, and setting the status bar colour needs API 21. A
    // toolbar must have been bound in setContentView, because getToolbarController is null
    // otherwise. The toolbar colour goes through setColor, which keeps the original background.
    int color = getResources().getColor(colorRes, getTheme());
    getToolbarController().setBackgroundColor(color);
    getWindow().setStatusBarColor(color);
  }

  public void setPrimaryColor(int colorRes) { setThemeColor(colorRes); }

  public boolean isLargeScreen() { return ViewUtils.isTablet(); }
  public boolean hasTallScreen() { return isLargeScreen(); }
  public boolean isProjectorEnabled() { return isLargeScreen(); }

  public boolean isPortrait() {
    // Read from the current resources, so it reflects the configuration at call time; square and
    // undefined orientations count as not portrait.
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  /**
   * Empty hook for subclasses, reached through onLayoutRotated.
   */
  public void updateLayout(boolean portrait) {
  }

  /** Lays the pages (the fragment layers) out again, as after a turn of the screen. */
  public void updateLayers(boolean animate, boolean force) {
    // Requests a fresh layout pass of the whole window's view tree.
    getWindow().getDecorView().requestLayout();
  }
}
