/*
 * Binds the four widgets of an EngineeringPage to its fields and returns an unbinder that later
 * nulls those same fields. bind looks up each required view by id through the Finder, casts it to
 * the field's type and assigns it. createUnbinder is the hook a subclass can override to supply
 * its own unbinder. The unbinder holds the page until unbind runs once.
 */
package com.talrato.moment.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class EngineeringPage$$ViewBinder<T extends EngineeringPage> implements ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder only keeps a reference to the target, so creating it before the fields are
    // assigned changes nothing.
    EngineeringPageUnbinder<T> unbinder = createUnbinder(target);
    target.mRestHostSpinner = finder.castView(
      finder.findRequiredView(source, R.id.engineering_spinner_rest_host, "field 'mRestHostSpinner'"),
      R.id.engineering_spinner_rest_host, "field 'mRestHostSpinner'");
    target.mDebugCheckbox = finder.castView(
      finder.findRequiredView(source, R.id.engineering_checkbox_debug, "field 'mDebugCheckbox'"),
      R.id.engineering_checkbox_debug, "field 'mDebugCheckbox'");
    target.mSendFeedbackButton = finder.castView(
      finder.findRequiredView(source, R.id.engineering_button_send_feedback, "field 'mSendFeedbackButton'"),
      R.id.engineering_button_send_feedback, "field 'mSendFeedbackButton'");
    target.mLaunchMarketButton = finder.castView(
      finder.findRequiredView(source, R.id.engineering_button_launch_market, "field 'mLaunchMarketButton'"),
      R.id.engineering_button_launch_market, "field 'mLaunchMarketButton'");
    return unbinder;
  }

  protected EngineeringPageUnbinder<T> createUnbinder(T target) { return new EngineeringPageUnbinder<>(target); }

  protected static class EngineeringPageUnbinder<T extends EngineeringPage> implements Unbinder {

    private T mPage;

    protected EngineeringPageUnbinder(T page) { mPage = page; }

    @Override public final void unbind() {
      // mPage is nulled after release, so a second unbind call throws instead of clearing the
      // fields twice.
      if (mPage == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(mPage);
      mPage = null;
    }

    /**
     * This must clear exactly the fields that bind assigns, so a field added to bind needs a
     * matching null here.
     */
    protected void releaseViews(T target) {
      target.mRestHostSpinner = null;
      target.mDebugCheckbox = null;
      target.mSendFeedbackButton = null;
      target.mLaunchMarketButton = null;
    }
  }
}
