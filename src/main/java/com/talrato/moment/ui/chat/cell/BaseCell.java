/*
 * A View subclass whose three constructors only pass the context, attributes and default style
 * attribute to View, adding no state or drawing.
 */
package com.talrato.moment.ui.chat.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BaseCell extends View {
  public BaseCell(Context context) {
    super(context);
  }

  public BaseCell(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
