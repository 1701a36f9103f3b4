package com.talrato.moment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import com.talrato.moment.util.NetworkUtils;

/**
 * The activity-wide state of a LayerFragmentActivity: its lifecycle (foreground or not), the one
 * dialog it shows, its local broadcasts and the orientation changes it reports to its Callback.
 */
public class ActivityDelegate {
  private static final String TAG = "ActivityDelegate";

  private final Activity activity;
  private final Callback callback;
  private Dialog dialog;
  private int orientation;
  private boolean started;
  private boolean pendingDialog;
  private boolean foreground;

  public <A extends Activity & Callback> ActivityDelegate(A activity) {
    this.activity = activity;
    this.callback = activity;
  }

  public void onCreate() {
    orientation = activity.getResources().getConfiguration().orientation;
  }

  public void onContentViewSet() {
    // The layout may come with a fixed orientation; later changes are measured from here.
    orientation = activity.getResources().getConfiguration().orientation;
    Logger.debug(TAG, "onContentViewSet [" + activity.getClass().getSimpleName() + "] orientation: " + orientation);
  }

  public void onStart() {
    started = true;
    // A dialog asked for while the activity was stopped shows now.
    if (dialog != null && pendingDialog) showNow();
  }

  public void onResume() {
    foreground = true;
  }

  public void onPause() {
    foreground = false;
  }

  public void onStop() {
    started = false;
  }

  public void onConfigurationChanged(Configuration newConfig) {
    if (newConfig.orientation != orientation) {
      orientation = newConfig.orientation;
      callback.onLayoutRotated(orientation == Configuration.ORIENTATION_PORTRAIT);
    }
  }

  /**
   * Shows the dialog in place of the one showing, if any. While the activity is stopped the dialog
   * waits for the next onStart; once it is finishing, nothing shows.
   */
  public Dialog showDialog(Dialog newDialog) {
    if (dialog != null && dialog != newDialog && dialog.isShowing()) dialog.dismiss();
    dialog = newDialog;
    pendingDialog = newDialog != null && !started;
    if (newDialog != null && started) showNow();
    return newDialog;
  }

  private void showNow() {
    pendingDialog = false;
    if (!activity.isFinishing() && !dialog.isShowing()) dialog.show();
  }

  public Dialog currentDialog() {
    return dialog;
  }

  public void registerReceiver(BroadcastReceiver receiver, String... actions) {
    LocalBroadcasts.register(activity, receiver, actions);
  }

  public void unregisterReceiver(BroadcastReceiver receiver) {
    LocalBroadcasts.unregister(activity, receiver);
  }

  public void sendBroadcast(Intent intent) {
    LocalBroadcasts.sendLocal(activity, intent);
  }

  public boolean isForeground() {
    return foreground;
  }

  public boolean hasNetwork() {
    return NetworkUtils.isNetworkAvailable(activity);
  }

  public interface Callback {
    void onLayoutRotated(boolean portrait);
  }

  public interface ContextMenuListener {
    boolean onContextItemSelected(MenuItem item);
  }

  public interface ContextMenuCloseListener {
    void onMenuClosed(Menu menu);
  }
}
