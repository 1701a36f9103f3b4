/*
 * Shows short toasts from a string resource or plain text. The text overload defers creation
 * through ViewUtils.postRunnable, and the resource overload resolves the string first.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.widget.Toast;

import com.talrato.moment.R;

public class ToastUtils {

    public static void showToast(Context context, int stringRes) {
        // The string is resolved on the calling thread, so a null context is dropped before
        // anything is posted.
        if (context != null)
            showToast(context, context.getString(stringRes));
    }

    public static void showToast(final Context context, final CharSequence text) {
        ViewUtils.postRunnable(() -> makeToast(context, text));
    }

    private static void makeToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkError(Context context) {
        showToast(context, R.string.no_available_network);
    }

    public static void showUnknownError(Context context) {
        showToast(context, R.string.unknown_error);
    }
}
