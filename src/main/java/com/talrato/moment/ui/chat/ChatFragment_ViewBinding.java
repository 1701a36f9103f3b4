/*
 * Binds ChatFragment through ChatFragment$$ViewBinder, with Finder.VIEW looking over the given
 * source view. The unbinder it returns is kept, and unbind hands straight off to it.
 */
package com.talrato.moment.ui.chat;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ChatFragment$$ViewBinder. */
public class ChatFragment_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor, so unbind behaves exactly as the wrapped unbinder does.
   */
  private final Unbinder unbinder;

  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    unbinder = new ChatFragment$$ViewBinder<ChatFragment>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
