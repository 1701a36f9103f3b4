/*
 * Binds the activity's views when constructed, by handing the work to a generated view binder, and
 * keeps the Unbinder it returns so unbind can release those bindings.
 */
package com.talrato.moment.framework.unity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation TalratoUnityActivity$$ViewBinder. */
public class TalratoUnityActivity_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public TalratoUnityActivity_ViewBinding(TalratoUnityActivity target, View source) {
    // Finder.VIEW looks the views up under source.
    unbinder = new TalratoUnityActivity$$ViewBinder<TalratoUnityActivity>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
