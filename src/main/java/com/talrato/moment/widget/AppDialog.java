/*
 * Builds and shows an AlertDialog from settings gathered through chained setters. The platform
 * dialog is created lazily by buildDialog on the first getDialog or showSafely call. Setters only
 * store strings and listeners, so any setter called after the dialog exists has no effect on it.
 * showSafely builds and shows on the main thread, posting to ApplicationLoader.mainHandler when
 * called from another thread. An instance made by attachTo receives its fragment's lifecycle
 * callbacks and dismisses a showing dialog when that fragment is destroyed, while the static
 * helpers build common error dialogs that carry a feedback button.
 */
package com.talrato.moment.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ViewUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AppDialog implements LayerFragment.LifecycleCallback {

    // Used both to resolve string resources in the setters and to build the dialog. Most resource
    // setters fall back to an empty string when it is null, and showSafely does nothing without
    // it.
    private final Context context; // may be fragment context

    private String title;
    // Read only in buildDialog, where it adds an OK button when no positive text was set and, in
    // one case, a Cancel button.
    private boolean showDefaultButtons;
    // Drives both back-key cancel and cancel on touch outside; disableCancel is the only way to
    // clear it.
    private boolean cancelable = true;
    private String positiveText, negativeText, neutralText;
    private OnClickListener positiveListener, negativeListener, neutralListener;
    private OnCancelListener cancelListener;
    private OnDismissListener dismissListener;
    private CharSequence message;

    // Null until buildDialog runs, and it stays null when the context is a finishing Activity, so
    // getDialog can return null.
    private AlertDialog dialog;

    private AppDialog(Context context) {
        this.context = context;
    }

    @Override public void onFragmentCreated(LayerFragment fragment, Bundle savedInstanceState) { }

    @Override
    public void onFragmentDestroyed(LayerFragment fragment) {
        // Runs when the fragment registered through attachTo is destroyed; a dialog that was never
        // built or is already closed is left alone.
        if(isShowing()) dismissIfShowing();
    }

    public static AppDialog create(Context context) {
        return new AppDialog(context);
    }

    // The name most callers use for create.
    public static AppDialog create2(Context context) {
        return create(context);
    }

    // The context is taken from the fragment at call time, and the new instance is registered as
    // the fragment's lifecycle callback.
    public static AppDialog attachTo(LayerFragment fragment) {
        AppDialog appDialog = new AppDialog(fragment.getContext());
        fragment.setLifecycleCallback(appDialog);
        return appDialog;
    }

    // Builds on the first call and returns the same dialog afterwards. If the build was skipped
    // for a finishing Activity, it returns null and tries again on the next call.
    public Dialog getDialog() {
        if (dialog == null) buildDialog();
        return dialog;
    }

    public AppDialog setTitle(@StringRes int title) {
        // Resolves the string at once, so a non-null context is needed here.
        this.title = context.getString(title);
        return this;
    }

    public AppDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AppDialog setMessage(@StringRes int message) {
        // An empty string still sets a message, because buildDialog skips only a null one.
        this.message = context != null ? context.getString(message) : "";
        return this;
    }

    public AppDialog setMessageFormat(@StringRes int message, Object... formatArgs) {
        // Formats like String.format; for example, a resource "%1$d items" with the argument 3
        // yields "3 items".
        this.message = context != null ? context.getString(message, formatArgs) : "";
        return this;
    }

    public AppDialog enableDefaultButtons() {
        this.showDefaultButtons = true;
        return this;
    }

    public AppDialog disableCancel() {
        this.cancelable = false;
        return this;
    }

    public AppDialog setPositiveButton(@StringRes int text, OnClickListener listener) {
        this.positiveText = context != null ? context.getString(text) : "";
        // A null listener is allowed; AlertDialog still closes itself when the button is tapped.
        this.positiveListener = listener;
        return this;
    }

    public AppDialog setNegativeButton(@StringRes int text, OnClickListener listener) {
        this.negativeText = context != null ? context.getString(text) : "";
        this.negativeListener = listener;
        return this;
    }

    public AppDialog setNeutralButton(@StringRes int text, OnClickListener listener) {
        this.neutralText = context != null ? context.getString(text) : "";
        this.neutralListener = listener;
        return this;
    }

    public AppDialog setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public AppDialog setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    // Does nothing once a dialog has been built, so a second call will not re-show a dismissed
    // dialog. Off the main thread the work is posted, so the dialog may not exist yet when this
    // returns.
    public void showSafely() {
        if (dialog == null && context != null) {
            Runnable runnable = this::showDialog;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                ApplicationLoader.mainHandler.post(runnable);
            }
        }
    }

    private void showDialog() {
        Dialog dialog = getDialog();
        // getDialog yields null for a finishing Activity, and then nothing is shown.
        if (dialog != null) dialog.show();
    }

    // Reads every stored setting once. The order of the steps only matters for the default-button
    // rules below.
    private void buildDialog() {
        // nothing to build for a finishing activity
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }

        dialog = new AlertDialog.Builder(context, R.style.Widget_Dialog).create();
        dialog.setCancelable(cancelable);
        // With cancelable false, neither the back key nor a touch outside closes the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }

        // Default buttons, traced: with only enableDefaultButtons, only OK is added; with
        // setPositiveButton plus enableDefaultButtons, a Cancel is also added; an explicit
        // negative text always takes its own slot.
        boolean noExplicitButtons = (positiveText == null && negativeText == null);
        if (positiveText != null) {
            dialog.setButton(Dialog.BUTTON_POSITIVE, positiveText, positiveListener);
        } else if (showDefaultButtons) {
            // The default OK only dismisses; a caller needing a callback uses setPositiveButton.
            dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.ok), this::onOkClicked);
        }

        if (negativeText != null) {
            dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeText, negativeListener);
        } else if (showDefaultButtons && !noExplicitButtons) {
            dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), this::onCancelClicked);
        }

        // The neutral slot has no default.
        if (neutralText != null) {
            dialog.setButton(Dialog.BUTTON_NEUTRAL, neutralText, neutralListener);
        }

        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }

        if(dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // Reapplies the window's current attributes through a freshly copied LayoutParams.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(params);
    }

    // The passed interface is this same dialog; the field is used to dismiss it.
    private void onOkClicked(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }

    // Does nothing before the build or after closing. The built dialog is kept, so a later
    // showSafely will not show it again.
    public void dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    ///////////////////////////////////// Static Methods //////////////////////////////////////////

    public static void showNetworkError(Context context) {
        // Shows the message, a default OK (no Cancel, since no explicit button text is set) and a
        // Feedback neutral button. It does not pass through attachTo, so no fragment lifecycle
        // closes it.
        new AppDialog(context).setMessage(R.string.no_available_network)
                .enableDefaultButtons().setNeutralButton(R.string.feedback, (d, i) -> reportFromNetworkError(context, d, i))
                .showSafely();
    }

    // The dialog and button index are ignored; AlertDialog closes itself after the neutral tap.
    private static void reportFromNetworkError(Context context, DialogInterface dialog, int which) {
        FeedbackReporter.show(context);
    }

    public static void showUnknownError(Context context) {
        showUnknownError(context, (OnClickListener) null);
    }

    // With a listener, the OK button calls it and no Cancel is added; with null, the default OK is
    // used and it just closes the dialog.
    public static void showUnknownError(Context context, OnClickListener listener) {
        AppDialog appDialog = new AppDialog(context).setMessage(R.string.unknown_error);
        if(listener != null) {
            appDialog.setPositiveButton(R.string.ok, listener);
        } else {
            appDialog.enableDefaultButtons();
        }
        appDialog.setNeutralButton(R.string.feedback, (d, i) -> reportFromUnknownError(context, d, i))
                .showSafely();
    }

    private static void reportFromUnknownError(Context context, DialogInterface dialog, int which) {
        FeedbackReporter.show(context);
    }

    // Off the main thread, both posts go through mainHandler in order, so alignment runs after the
    // dialog has been built and shown. On the main thread, showSafely has already shown it
    // synchronously.
    public static void showErrorMessage(Context context, String message) {
        AppDialog appDialog = new AppDialog(context).setMessage(message);
        appDialog.enableDefaultButtons();
        appDialog.setNeutralButton(R.string.feedback, (d, i) -> reportFromMessage(context, d, i));
        appDialog.showSafely();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyRtlTextAlignment(appDialog);
        } else {
            ApplicationLoader.mainHandler.post(() -> applyRtlTextAlignment(appDialog));
        }
    }

    private static void reportFromMessage(Context context, DialogInterface dialog, int which) {
        FeedbackReporter.show(context);
    }

    // getDialog builds the dialog if needed, so this also works before show. The title view id is
    // looked up by name in the android package because android.R.id has no public constant for it,
    // and views that are not found are skipped.
    public static void applyRtlTextAlignment(AppDialog dialog) {
        if (ViewUtils.isRtl() && dialog.getDialog() != null) {
            TextView alertTitle = (TextView) dialog.getDialog().findViewById(dialog.getDialog()
                    .getContext().getResources().getIdentifier("alertTitle", "id", "android"));

            Logger.debug("AppDialog", "found alertTitle: " + alertTitle);
            if (alertTitle != null) {
                alertTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
                alertTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                alertTitle.setGravity(Gravity.START);
            }

            TextView alertMessage = (TextView) dialog.getDialog().findViewById(android.R.id.message);
            Logger.debug("AppDialog", "found android.R.id.message: " + alertMessage);
            if (alertMessage != null) {
                alertMessage.setTextDirection(View.TEXT_DIRECTION_RTL);
                alertMessage.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                alertMessage.setGravity(Gravity.START);
            }
        }
    }
}
