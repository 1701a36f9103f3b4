/*
 * A single shared instance hands out request codes and holds each Builder that waits for the
 * system's answer, keyed by its code. A Builder's request checks which permissions are missing,
 * then goes through showRationale when any of them needs explaining, or straight to ask, which
 * registers the builder and calls the system. The activity must forward its result to
 * onRequestPermissionsResult on the shared instance, which removes the builder and lets deliver
 * update the entries and call back. When nothing is missing, or the reason dialog is cancelled,
 * the callback runs at once, with no system request.
 */
package com.talrato.moment.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permission requests. A Builder names the permissions with the text that tells the user
 * why each is needed; permissions already granted are not asked again, and where the system says
 * a reason should be shown first, a dialog shows it before the request. The activity hands the
 * system's answer back through onRequestPermissionsResult, which delivers one result per
 * permission, in the order they were added.
 */
public class PermissionRequest {
  private static final String TAG = "PermissionRequest";
  /** Request codes stay within the 16 bits that FragmentActivity allows. */
  private static final int FIRST_REQUEST_CODE = 0x7100;

  /**
   * The one instance that ask registers with, so the activity's forwarded result can find the
   * builder again.
   */
  private static final PermissionRequest instance = new PermissionRequest();

  /**
   * Builders waiting for an answer, keyed by request code; each is removed when its answer
   * arrives.
   */
  private final SparseArray<Builder> pending = new SparseArray<>();
  private int sequence;

  public static PermissionRequest getInstance() {
    return instance;
  }

  public static boolean isGranted(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean isPermissionGranted(Context context, String permission) {
    return isGranted(context, permission);
  }

  private synchronized int register(Builder builder) {
    // Codes run from 0x7100 to 0x71ff: the third registration (sequence 2) gets 0x7102. After 256
    // registrations the codes repeat, and put replaces any builder still pending under the same
    // code.
    int requestCode = FIRST_REQUEST_CODE + (sequence++ & 0xff);
    pending.put(requestCode, builder);
    return requestCode;
  }

  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    Builder builder;
    synchronized (this) {
      // A code that was never registered here, such as another request of the activity, is
      // ignored; removing it under the lock lets each code deliver only once.
      builder = pending.get(requestCode);
      if (builder == null) return;
      pending.remove(requestCode);
    }
    Logger.debug(TAG, "onRequestPermissionsResult [" + activity.getClass().getSimpleName() + "] request: " + requestCode);
    // Delivered outside the lock, so the callback can start a new request without waiting on it.
    builder.deliver(permissions, grantResults);
  }

  public void dispatchResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  public static class PermissionResult extends Permissions.PermissionResult {
    PermissionResult(String permission, boolean granted, boolean required) {
      super(permission, granted, required);
    }
  }

  private static class Entry {
    final String permission;
    /**
     * 0 means the entry gives no dialog title.
     */
    final int title;
    /**
     * A string resource; 0 means the entry adds no text to the reason dialog.
     */
    final int rationale;
    final boolean required;
    /**
     * Set by request from the current state and overwritten by deliver with the system's answer.
     */
    boolean granted;

    Entry(String permission, int title, int rationale, boolean required) {
      this.permission = permission;
      this.title = title;
      this.rationale = rationale;
      this.required = required;
    }
  }

  public static class Builder {
    private final Activity activity;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Called by finish; while null, finish builds the results but hands them to no one.
     */
    private ValueConsumer<PermissionResult[]> callback;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    /**
     * Required by default, so a refusal keeps onGranted's action from running.
     */
    public Builder addPermission(String permission, int rationale) {
      return addPermission(permission, rationale, true);
    }

    /**
     * A permission that is not required may be refused without failing onGranted.
     */
    public Builder addPermission(String permission, int rationale, boolean required) {
      entries.add(new Entry(permission, 0, rationale, required));
      return this;
    }

    /**
     * Only this form sets a title for the reason dialog; the others leave it 0.
     */
    public Builder addPermission(String permission, int title, int rationale) {
      entries.add(new Entry(permission, title, rationale, true));
      return this;
    }

    public Builder withPermission(String permission, int rationale) {
      return addPermission(permission, rationale);
    }

    public Builder add(String permission, int rationale) {
      return addPermission(permission, rationale);
    }

    public Builder add(String permission, int rationale, boolean required) {
      return addPermission(permission, rationale, required);
    }

    /**
     * Starts the request at once rather than only storing the callback.
     */
    public void setCallback(ValueConsumer<PermissionResult[]> callback) {
      request(callback);
    }

    /**
     * Runs the action once every required permission is granted.
     */
    public void onGranted(Action action) {
      request(results -> {
        for (PermissionResult result : results) {
          // A refused required permission ends here, so the action never runs and nothing else is
          // told; refused optional ones are passed over.
          if (result.required && !result.granted) return;
        }
        action.call();
      });
    }

    public void execute(Action action) {
      onGranted(action);
    }

    public void request(ValueConsumer<PermissionResult[]> callback) {
      this.callback = callback;
      List<Entry> missing = new ArrayList<>();
      // One missing permission whose reason the system wants shown is enough to show the dialog
      // for all of them.
      boolean explain = false;
      for (Entry entry : entries) {
        entry.granted = isGranted(activity, entry.permission);
        if (!entry.granted) {
          missing.add(entry);
          explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, entry.permission);
        }
      }
      if (missing.isEmpty()) {
        // Everything already granted: the callback runs synchronously with every result granted,
        // and no request code is used.
        finish();
      } else if (explain) {
        showRationale(missing);
      } else {
        ask(missing);
      }
    }

    private void showRationale(List<Entry> missing) {
      StringBuilder message = new StringBuilder();
      int title = 0;
      for (Entry entry : missing) {
        // Entries without reason text are left out, and their title is not used either.
        if (entry.rationale == 0) continue;
        if (message.length() > 0) message.append("\n\n");
        message.append(activity.getString(entry.rationale));
        // The title comes from the first entry with reason text that has one.
        if (title == 0) title = entry.title;
      }
      // Not cancelable, so the user must choose: OK goes on to the system request, Cancel reports
      // the missing permissions as not granted.
      AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
          .setMessage(message)
          .setCancelable(false)
          .setPositiveButton(android.R.string.ok, (d, which) -> ask(missing))
          .setNegativeButton(android.R.string.cancel, (d, which) -> finish());
      if (title != 0) dialog.setTitle(title);
      dialog.show();
    }

    private void ask(List<Entry> missing) {
      String[] permissions = new String[missing.size()];
      for (int i = 0; i < permissions.length; i++) permissions[i] = missing.get(i).permission;
      // Registered before the call, so the answer can be matched to this builder.
      int requestCode = getInstance().register(this);
      Logger.debug(TAG, "request " + java.util.Arrays.toString(permissions) + " (" + requestCode + ")");
      ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    void deliver(String[] permissions, int[] grantResults) {
      // Bounded by both arrays; an empty answer changes no entry, and finish reports the states
      // request found.
      for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
        for (Entry entry : entries) {
          // Matched by name rather than position; a permission not named in the answer keeps the
          // state request found.
          if (entry.permission.equals(permissions[i])) entry.granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
      }
      finish();
    }

    private void finish() {
      // One result per entry in the order added, granted ones included, not just those asked for.
      PermissionResult[] results = new PermissionResult[entries.size()];
      for (int i = 0; i < results.length; i++) {
        Entry entry = entries.get(i);
        results[i] = new PermissionResult(entry.permission, entry.granted, entry.required);
      }
      if (callback != null) callback.accept(results);
    }
  }
}
