/*
 * Fills an app-install ad row on top of the native ad binder. After the parent chain sets
 * container, headline, body and image, bind looks up icon, rating, price, store and call-to-action
 * and casts each to the holder's field type. A missing id makes the required lookup fail instead
 * of leaving a field null. Unbinding clears the parent's fields first, then these five.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;

public class FeedAdapter$InstallAdViewHolder$$ViewBinder<T extends FeedAdapter.InstallAdViewHolder> extends FeedAdapter$NativeAdViewHolder$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast holds because createUnbinder below returns an InstallAdViewHolderUnbinder, which
    // the parent's bind passes back.
    InstallAdViewHolderUnbinder<T> unbinder = (InstallAdViewHolderUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.ad_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.ad_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.ad_rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.ad_rating, "field 'rating'");
    view = finder.findRequiredView(source, R.id.ad_price, "field 'price'");
    target.price = finder.castView(view, R.id.ad_price, "field 'price'");
    view = finder.findRequiredView(source, R.id.ad_store, "field 'store'");
    target.store = finder.castView(view, R.id.ad_store, "field 'store'");
    view = finder.findRequiredView(source, R.id.ad_call_to_action, "field 'callToAction'");
    target.callToAction = finder.castView(view, R.id.ad_call_to_action, "field 'callToAction'");
    return unbinder;
  }

  @Override
  protected InstallAdViewHolderUnbinder<T> createUnbinder(T target) {
    return new InstallAdViewHolderUnbinder<T>(target);
  }

  protected static class InstallAdViewHolderUnbinder<T extends FeedAdapter.InstallAdViewHolder> extends FeedAdapter$NativeAdViewHolder$$ViewBinder.NativeAdViewHolderUnbinder<T> {
    protected InstallAdViewHolderUnbinder(T target) {
      super(target);
    }

    @Override
    protected void clearFields(T target) {
      // Calling super first also nulls the inherited ad views, so one unbind call clears the whole
      // holder.
      super.clearFields(target);
      target.icon = null;
      target.rating = null;
      target.price = null;
      target.store = null;
      target.callToAction = null;
    }
  }
}
