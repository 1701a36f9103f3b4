/*
 * Permissions.PermissionRequest is a Builder of PermissionRequest with extra method names; its
 * results are PermissionRequest.PermissionResult, which extends the PermissionResult here.
 */
package com.talrato.moment.base;

import android.app.Activity;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The permission request of PermissionRequest under the names that the profile and place pages
 * use.
 */
public class Permissions {

  public static class PermissionResult {
    public final String permission;
    public final String name;
    public final boolean granted;
    public final boolean required;

    PermissionResult(String permission, boolean granted, boolean required) {
      this.permission = permission;
      // name is always the same string as permission.
      this.name = permission;
      this.granted = granted;
      this.required = required;
    }
  }

  public static class PermissionRequest extends com.talrato.moment.base.PermissionRequest.Builder {

    public PermissionRequest(Activity activity) {
      super(activity);
    }

    /**
     * Adds the permission as required, with no dialog title.
     */
    public PermissionRequest withRationale(String permission, int rationale) {
      addPermission(permission, rationale);
      return this;
    }

    /**
     * An overload beside Builder's execute(Action): this one hands over every result instead of
     * running only on success.
     */
    public void execute(ValueConsumer<com.talrato.moment.base.PermissionRequest.PermissionResult[]> callback) {
      request(callback);
    }
  }
}
