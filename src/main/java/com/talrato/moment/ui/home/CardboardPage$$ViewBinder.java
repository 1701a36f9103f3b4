/*
 * Binds the three views of a CardboardPage through Butter Knife: each view is looked up by id in
 * the source and cast to its field's type, and the returned unbinder later sets those same fields
 * back to null. The unbinder keeps the target only until the first unbind call, so a second call
 * throws.
 */
package com.talrato.moment.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class CardboardPage$$ViewBinder<T extends CardboardPage> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any view lookup, so a subclass's createUnbinder runs first.
    PageUnbinder<T> unbinder = createUnbinder(target);
    target.mProgressBar = finder.castView((View) finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'"), R.id.progressbar, "field 'mProgressBar'");
    target.mModeButton = finder.castView((View) finder.findRequiredView(source, R.id.button_mode, "field 'mModeButton'"), R.id.button_mode, "field 'mModeButton'");
    target.mUnityDisplay = finder.castView((View) finder.findRequiredView(source, R.id.unity_display, "field 'mUnityDisplay'"), R.id.unity_display, "field 'mUnityDisplay'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder whose clearViews also nulls their own extra
   * fields.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<T>(target);
  }

  protected static class PageUnbinder<T extends CardboardPage> implements Unbinder {
    private T target;

    protected PageUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target means unbind already ran once, which is why a repeated call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(this.target);
      this.target = null;
    }

    protected void clearViews(T target) {
      target.mProgressBar = null;
      target.mModeButton = null;
      target.mUnityDisplay = null;
    }
  }
}
