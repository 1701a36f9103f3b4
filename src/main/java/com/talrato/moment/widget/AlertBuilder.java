package com.talrato.moment.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.talrato.moment.R;

/**
 * The older pages' alert builder, under the several names they call its steps by. It hands on to
 * AppDialog, which builds and shows the alert (on the main thread).
 */
public class AlertBuilder {

  private final AppDialog dialog;

  private AlertBuilder(Context context) {
    this.dialog = AppDialog.create(context);
  }

  public static AlertBuilder with(Context context) { return new AlertBuilder(context); }
  public static AlertBuilder create(Context context) { return with(context); }
  public static AlertBuilder from(Context context) { return with(context); }
  /** The older studio's form: an alert of the page's activity. */
  public static AlertBuilder with(androidx.fragment.app.Fragment page) { return with(page.getActivity()); }

  public AlertBuilder setTitle(int title) {
    dialog.setTitle(title);
    return this;
  }

  public AlertBuilder setMessage(int message) {
    dialog.setMessage(message);
    return this;
  }

  public AlertBuilder setMessage(CharSequence message) {
    dialog.setMessage(message);
    return this;
  }

  public AlertBuilder message(int message) { return setMessage(message); }
  public AlertBuilder withMessage(int message) { return setMessage(message); }
  public AlertBuilder setMessageText(CharSequence message) { return setMessage(message); }

  public AlertBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
    dialog.setPositiveButton(text, listener);
    return this;
  }

  public AlertBuilder positive(int text, DialogInterface.OnClickListener listener) { return setPositiveButton(text, listener); }
  public AlertBuilder withPositiveButton(int text, DialogInterface.OnClickListener listener) { return setPositiveButton(text, listener); }

  public AlertBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
    dialog.setNegativeButton(text, listener);
    return this;
  }

  /** An OK button that only closes the alert. */
  public AlertBuilder withOkButton() { return setPositiveButton(R.string.ok, null); }
  public AlertBuilder setOkButton() { return withOkButton(); }
  public AlertBuilder addOkButton() { return withOkButton(); }

  /** A Cancel button that only closes the alert. */
  public AlertBuilder withCancel() { return setNegativeButton(R.string.cancel, null); }
  public AlertBuilder withCancelButton() { return withCancel(); }

  /** The alert closes on back and on a touch outside it (as it does unless told otherwise). */
  public AlertBuilder cancelable() { return this; }

  public AlertBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
    dialog.setOnCancelListener(listener);
    return this;
  }

  public AlertBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
    dialog.setOnDismissListener(listener);
    return this;
  }

  public AlertBuilder onDismiss(DialogInterface.OnDismissListener listener) { return setOnDismissListener(listener); }

  /** The steps are already set; these only end the chain before show(). */
  public AlertBuilder build() { return this; }
  public AlertBuilder create() { return this; }

  public void show() {
    dialog.showSafely();
  }

  public void display() { show(); }

  public static void showNetworkError(Context context) { AppDialog.showNetworkError(context); }
  public static void showNoNetwork(Context context) { showNetworkError(context); }
  public static void showNoConnection(Context context) { showNetworkError(context); }
  public static void show(Context context) { showNetworkError(context); }

  public static void showError(Context context) { AppDialog.showUnknownError(context); }
  public static void showUnknownError(Context context) { showError(context); }
  public static void showFailure(Context context) { showError(context); }

  public static void showLoadError(Context context, DialogInterface.OnClickListener listener) {
    AppDialog.showUnknownError(context, listener);
  }

  public static void showDownloadFailed(Context context) {
    with(context).setMessage(R.string.download_fail).withOkButton().show();
  }
}
