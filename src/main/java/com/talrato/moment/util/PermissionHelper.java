package com.talrato.moment.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.callback.ResultCallback;

/**
 * The older pages' permission asks, through the app's permission requests: a permission with the
 * request code that its answer comes back under, to the activity's top page (which hands it on to
 * its child pages).
 */
public class PermissionHelper {

  public static class PermissionRequest {
    public final int requestCode;
    public final String permission;

    public PermissionRequest(int requestCode, String permission) {
      this.requestCode = requestCode;
      this.permission = permission;
    }
  }

  public static boolean hasPermission(Context context, PermissionRequest request) {
    return com.talrato.moment.base.PermissionRequest.isGranted(context, request.permission);
  }

  /** Asks for the permission; false when there is no page to ask on. */
  public static boolean requestPermission(Activity activity, final PermissionRequest request) {
    if (!(activity instanceof LayerFragmentActivity)) return false;
    final LayerFragment page = ((LayerFragmentActivity) activity).findTopLayerFragment();
    if (page == null) return false;
    new com.talrato.moment.base.PermissionRequest.Builder(activity).addPermission(request.permission, 0).request(results -> {
      String[] permissions = new String[results.length];
      int[] grantResults = new int[results.length];
      for (int i = 0; i < results.length; i++) {
        permissions[i] = results[i].permission;
        grantResults[i] = results[i].granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
      }
      page.onRequestPermissionsResult(request.requestCode, permissions, grantResults);
    });
    return true;
  }

  /** Runs onGranted when the answer is the request's and grants its permission. */
  public static void handlePermissionsResult(PermissionRequest request, int requestCode, int[] grantResults, ResultCallback<Void> onGranted) {
    if (requestCode == request.requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) onGranted.onResult(null);
  }
}
