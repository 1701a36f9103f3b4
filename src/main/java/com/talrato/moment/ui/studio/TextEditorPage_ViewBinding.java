/*
 * Binds the text editor page against the source view on construction and keeps the unbinder that
 * unbind() later calls.
 */
package com.talrato.moment.ui.studio;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation TextEditorPage$$ViewBinder. */
public class TextEditorPage_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public TextEditorPage_ViewBinding(TextEditorPage target, View source) {
    // Finder.VIEW makes each lookup search within the source view.
    unbinder = new TextEditorPage$$ViewBinder<TextEditorPage>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
