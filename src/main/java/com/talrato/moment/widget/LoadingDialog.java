/*
 * Shows one modal, non-cancelable, indeterminate progress dialog at a time, tracked in a static
 * weak reference so any caller can close the current one through the static dismiss methods.
 * Showing a new dialog dismisses the previous one. A positive timeout posts a runnable on
 * ApplicationLoader.mainHandler that dismisses the dialog, runs an optional block and shows a
 * no-network toast, and the instance's onDismiss removes that runnable. All show overloads lead to
 * show(Context, int, int, Runnable), and every close method leads to dismiss(int).
 */
package com.talrato.moment.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.util.ToastUtils;

import java.lang.ref.WeakReference;

public class LoadingDialog implements DialogInterface.OnDismissListener {

    private static final String TAG = "d";

    /**
     * Weak, so this static field does not by itself keep the dialog reachable.
     */
    private static WeakReference<Dialog> currentDialog;

    /**
     * The handler queue holds the strong reference to the runnable until it runs or is removed.
     */
    private WeakReference<Runnable> timeoutRunnable;

    private static LoadingDialog createDialog(Context context, @StringRes int message) {
        if (currentDialog != null) {
            final Dialog dialog = currentDialog.get();
            if (dialog != null) {
                // Dismissing the old dialog fires its own onDismiss, which cancels that dialog's
                // timeout.
                dialog.dismiss();
            }

            currentDialog.clear();
        }

        final LoadingDialog loadingDialog = new LoadingDialog();
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.Widget_Dialog);
        currentDialog = new WeakReference<>(progressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(message));
        // Whichever path closes the dialog, this listener removes the pending timeout.
        progressDialog.setOnDismissListener(loadingDialog);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return loadingDialog;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        if (timeoutRunnable != null) {
            ApplicationLoader.mainHandler.removeCallbacks(timeoutRunnable.get());
        }
    }

    public static LoadingDialog show(Context context) {
        return show(context, 10);
    }

    /**
     * Here the int is a timeout in seconds; the three-int-argument form takes a string resource
     * first.
     */
    public static LoadingDialog show(Context context, int seconds) {
        return show(context, seconds, null);
    }

    public static LoadingDialog show(Context context, @StringRes int message, int timeoutSeconds) {
        return show(context, message, timeoutSeconds, (Runnable) null);
    }

    public static LoadingDialog show(Context context, int seconds, Runnable cancelBlock) {
        return show(context, R.string.loading, seconds, cancelBlock);
    }

    public static LoadingDialog showProcessing(Context context) {
        return show(context, R.string.processing, 10, (Runnable) null);
    }

    public static LoadingDialog show(Context context, @StringRes int message, int seconds, Runnable cancelBlock) {
        final LoadingDialog loadingDialog = createDialog(context, message);
        // For example, 10 seconds posts the timeout 10000 ms later, while 0 or a negative value
        // schedules nothing.
        if (seconds > 0) {
            final Runnable timeout = () -> onTimeout(cancelBlock, context);
            loadingDialog.timeoutRunnable = new WeakReference<>(timeout);
            ApplicationLoader.mainHandler.postDelayed(timeout, seconds * 1000);
        }
        return loadingDialog;
    }

    /** The older pages' form: the block is handed the dialog that timed out. */
    public static LoadingDialog show(Context context, @StringRes int message, int seconds, ResultCallback<LoadingDialog> cancelBlock) {
        final LoadingDialog[] shown = new LoadingDialog[1];
        // The array lets the lambda reach the dialog returned after it was created. The timeout is
        // posted with a delay, so shown[0] is set before it can run.
        return shown[0] = show(context, message, seconds, () -> cancelBlock.onResult(shown[0]));
    }

    /** The older studio's forms: the block runs on the timeout; a dialog with no timeout that back cancels, the listener told. */
    public static LoadingDialog showWithTimeout(Context context, @StringRes int message, int seconds, Runnable timeoutBlock) {
        return show(context, message, seconds, timeoutBlock);
    }

    public static LoadingDialog showCancelable(Context context, DialogInterface.OnCancelListener listener) {
        // A zero timeout means no timer. The dialog is read back from currentDialog, which
        // createDialog has just set, and is made cancelable so the back key cancels it and tells
        // the listener.
        final LoadingDialog loadingDialog = show(context, 0);
        final Dialog dialog = currentDialog.get();
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        return loadingDialog;
    }

    private static void onTimeout(Runnable cancelBlock, Context context) {
        // The dialog is closed first, then the caller's block runs, then the toast is shown on the
        // context given at show time.
        dismiss();
        if (cancelBlock != null) cancelBlock.run();
        ToastUtils.showNoNetworkError(context);
    }

    /** The older code's form of dismiss. */
    public static void hide() {
        dismiss();
    }

    /** The older pages' names for show and dismiss. */
    public static LoadingDialog showLoading(Context context) { return show(context); }
    public static void hideLoading() { dismiss(); }

    public static void dismiss() {
        dismiss(0);
    }

    public static void dismiss(boolean success) {
        // false closes the dialog and shows the unknown-error toast; true closes it silently.
        dismiss(success ? 0 : R.string.unknown_error);
    }

    public static void dismiss(@StringRes int message) {
        // Nothing happens, including no toast, when no dialog is alive. The reference is not
        // cleared here, so later calls find the same dialog until it is collected or replaced.
        final Dialog dialog = currentDialog != null ? currentDialog.get() : null;
        if (dialog != null) {
            dialog.dismiss();
            if (message != 0) ToastUtils.showToast(dialog.getContext(), message);
        }
    }

}
