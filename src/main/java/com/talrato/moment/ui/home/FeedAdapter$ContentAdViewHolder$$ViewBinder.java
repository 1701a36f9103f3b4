/*
 * Adds the content-ad views to a row the native ad binder has already filled. bind first lets the
 * parent chain set container, headline, body and image, then looks up logo, advertiser and
 * call-to-action and casts each to its field type. The matching unbinder clears the parent's
 * fields before its own.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;

public class FeedAdapter$ContentAdViewHolder$$ViewBinder<T extends FeedAdapter.ContentAdViewHolder> extends FeedAdapter$NativeAdViewHolder$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast holds because createUnbinder is overridden below, so the parent's bind builds a
    // ContentAdViewHolderUnbinder.
    ContentAdViewHolderUnbinder<T> unbinder = (ContentAdViewHolderUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.ad_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.ad_logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.ad_advertiser, "field 'advertiser'");
    target.advertiser = finder.castView(view, R.id.ad_advertiser, "field 'advertiser'");
    // ad_call_to_action is cast to this holder's TextView field here, whereas the install ad
    // holder declares the same id as a Button.
    view = finder.findRequiredView(source, R.id.ad_call_to_action, "field 'callToAction'");
    target.callToAction = finder.castView(view, R.id.ad_call_to_action, "field 'callToAction'");
    return unbinder;
  }

  @Override
  protected ContentAdViewHolderUnbinder<T> createUnbinder(T target) {
    return new ContentAdViewHolderUnbinder<T>(target);
  }

  protected static class ContentAdViewHolderUnbinder<T extends FeedAdapter.ContentAdViewHolder> extends FeedAdapter$NativeAdViewHolder$$ViewBinder.NativeAdViewHolderUnbinder<T> {
    protected ContentAdViewHolderUnbinder(T target) {
      super(target);
    }

    @Override
    protected void clearFields(T target) {
      super.clearFields(target);
      target.logo = null;
      target.advertiser = null;
      target.callToAction = null;
    }
  }
}
