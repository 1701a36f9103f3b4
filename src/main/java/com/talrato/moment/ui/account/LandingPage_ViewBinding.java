/*
 * ButterKnife binding for LandingPage: the constructor finds the required tv_login and tv_start
 * views, stores tv_login in loginTextView, and wires debounced click listeners to onLogin and
 * onStartExploring. unbind clears that field and both listeners, and it may run only once.
 */
package com.talrato.moment.ui.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class LandingPage_ViewBinding implements Unbinder {
  private LandingPage target;

  private View loginView;
  private View startView;

  public LandingPage_ViewBinding(final LandingPage target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent; the message names the field and method that
    // depend on this view.
    View view = Utils.findRequiredView(source, R.id.tv_login, "field 'loginTextView' and method 'onLogin'");
    target.loginTextView = Utils.castView(view, R.id.tv_login, "field 'loginTextView'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogin();
      }
    });
    // tv_start needs no field; only its view reference is kept so unbind can detach the listener.
    startView = Utils.findRequiredView(source, R.id.tv_start, "method 'onStartExploring'");
    startView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartExploring();
      }
    });
  }

  @Override
  public void unbind() {
    final LandingPage target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes a repeated unbind fail at the null check above.
    this.target = null;

    target.loginTextView = null;

    loginView.setOnClickListener(null);
    loginView = null;
    startView.setOnClickListener(null);
    startView = null;
  }
}
