/*
 * Extends BaseCell without adding behaviour. Each of its three constructors forwards its arguments
 * unchanged, matching View's constructor signatures.
 */
package com.talrato.moment.ui.chat.cell;

import android.content.Context;
import android.util.AttributeSet;

public class ChatBaseCell extends BaseCell {
  public ChatBaseCell(Context context) {
    super(context);
  }

  public ChatBaseCell(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ChatBaseCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
