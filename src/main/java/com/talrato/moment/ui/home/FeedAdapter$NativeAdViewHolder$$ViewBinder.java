/*
 * Forms the middle layer of the ad binders. It extends the container binding with headline, body
 * and image, and the install and content ad binders extend it in turn, calling its bind first.
 * Each layer's createUnbinder override decides which unbinder the chain returns, and each
 * clearFields calls its parent before clearing its own views.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;

public class FeedAdapter$NativeAdViewHolder$$ViewBinder<T extends FeedAdapter.NativeAdViewHolder> extends FeedAdapter$AdViewHolder$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The parent's bind gets its unbinder from the createUnbinder override below, or from a
    // subclass's override further down.
    NativeAdViewHolderUnbinder<T> unbinder = (NativeAdViewHolderUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.ad_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.ad_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.ad_body, "field 'body'");
    target.body = finder.castView(view, R.id.ad_body, "field 'body'");
    view = finder.findRequiredView(source, R.id.ad_image, "field 'image'");
    target.image = finder.castView(view, R.id.ad_image, "field 'image'");
    return unbinder;
  }

  @Override
  protected NativeAdViewHolderUnbinder<T> createUnbinder(T target) {
    return new NativeAdViewHolderUnbinder<T>(target);
  }

  protected static class NativeAdViewHolderUnbinder<T extends FeedAdapter.NativeAdViewHolder> extends FeedAdapter$AdViewHolder$$ViewBinder.AdViewHolderUnbinder<T> {
    protected NativeAdViewHolderUnbinder(T target) {
      super(target);
    }

    @Override
    protected void clearFields(T target) {
      super.clearFields(target);
      target.headline = null;
      target.body = null;
      target.image = null;
    }
  }
}
