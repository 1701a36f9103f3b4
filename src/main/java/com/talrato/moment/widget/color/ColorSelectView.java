/*
 * Color swatch circle with a check mark overlaid at its center, shown only while the view is
 * selected. setSelected mirrors the state into the public selected field, and isSelected returns
 * that field in place of the framework flag.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class ColorSelectView extends FreeLayout {
  public ColorCircleView colorCircle;

  public ImageView checkIcon;

  public boolean selected = false;

  public ColorSelectView(Context context) {
    super(context);
    colorCircle = addFreeView(new ColorCircleView(context), 32, 32);
    colorCircle.setColor(0xff53315b);

    checkIcon = addFreeView(new ImageView(context), 20, 20, new int[] {RelativeLayout.CENTER_IN_PARENT});
    checkIcon.setImageResource(R.drawable.select_color_check);
    checkIcon.setVisibility(GONE);
  }

  @Override
  public void setSelected(boolean selected) {
    // Calling super keeps the View's own selected flag and drawable state in step with the field.
    super.setSelected(selected);

    this.selected = selected;
    if (this.selected) {
      checkIcon.setVisibility(VISIBLE);
    } else {
      checkIcon.setVisibility(GONE);
    }
  }

  @Override
  public boolean isSelected() {
    return this.selected;
  }
}
