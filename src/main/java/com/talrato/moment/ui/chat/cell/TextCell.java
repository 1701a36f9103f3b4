/*
 * A subclass of BaseCell, not ChatBaseCell, with the same three pass-through constructors and no
 * added fields or methods.
 */
package com.talrato.moment.ui.chat.cell;

import android.content.Context;
import android.util.AttributeSet;

public class TextCell extends BaseCell {
  public TextCell(Context context) {
    super(context);
  }

  public TextCell(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
