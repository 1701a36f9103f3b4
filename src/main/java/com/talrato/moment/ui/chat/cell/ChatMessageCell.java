/*
 * Sits below ChatBaseCell in the cell hierarchy and adds nothing. Its three constructors mirror
 * View's signatures and pass every argument straight up.
 */
package com.talrato.moment.ui.chat.cell;

import android.content.Context;
import android.util.AttributeSet;

public class ChatMessageCell extends ChatBaseCell {
  public ChatMessageCell(Context context) {
    super(context);
  }

  public ChatMessageCell(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ChatMessageCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
