/*
 * Binds a PublishTargetPickerPage's views from the given source view through its $$ViewBinder with
 * Finder.VIEW, and keeps the returned Unbinder so unbind can delegate the release.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation PublishTargetPickerPage$$ViewBinder. */
public class PublishTargetPickerPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public PublishTargetPickerPage_ViewBinding(PublishTargetPickerPage target, View source) {
    unbinder = new PublishTargetPickerPage$$ViewBinder<PublishTargetPickerPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
