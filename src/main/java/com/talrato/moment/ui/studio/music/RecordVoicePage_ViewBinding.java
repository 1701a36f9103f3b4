/*
 * Wraps the binding of a RecordVoicePage as one Unbinder. The constructor binds the page's views
 * from the source view at once, and unbind() passes the release to the Unbinder that binding
 * returned.
 */
package com.talrato.moment.ui.studio.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation RecordVoicePage$$ViewBinder. */
public class RecordVoicePage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public RecordVoicePage_ViewBinding(RecordVoicePage target, View source) {
    unbinder = new RecordVoicePage$$ViewBinder<RecordVoicePage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
