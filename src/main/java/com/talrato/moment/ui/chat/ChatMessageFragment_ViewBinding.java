/*
 * Binds ChatMessageFragment through ChatMessageFragment$$ViewBinder, with Finder.VIEW looking over
 * the given source view. The returned unbinder is kept, and unbind delegates to it.
 */
package com.talrato.moment.ui.chat;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation ChatMessageFragment$$ViewBinder. */
public class ChatMessageFragment_ViewBinding implements Unbinder {
  /**
   * Set once at construction, so a repeated unbind behaves as the wrapped unbinder does.
   */
  private final Unbinder unbinder;

  public ChatMessageFragment_ViewBinding(ChatMessageFragment target, View source) {
    unbinder = new ChatMessageFragment$$ViewBinder<ChatMessageFragment>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
