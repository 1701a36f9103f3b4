/*
 * Capsule-shaped button with two looks, switched through setSelected. Unselected fills the capsule
 * with the button color, shows the icon and uses a white label. Selected draws a gray outline,
 * hides the icon and uses selectedTextColor for the label. setup stacks a ColorRoundedCornerView
 * background, a vertically centered icon, a centered label and a hidden badge placed relative to
 * the label. setTextColor only stores its value, while setColor re-applies the current state at
 * once.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class ColorIconButton extends FreeLayout {

  private ColorRoundedCornerView background;

  private ImageView icon;

  private TextView label;

  private ImageView badge;

  private int selectedTextColor = 0xff000000;

  private int color = 0xff9b5baa;

  public ColorIconButton(Context context) {
    super(context);
    setup(context);
  }

  public ColorIconButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public ColorIconButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  private void setup(Context context) {
    background = addFreeView(new ColorRoundedCornerView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    background.setType(ColorRoundedCornerView.TYPE_CAPSULE);
    icon = addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
    setWidthInDp(icon, 24f);
    setHeightInDp(icon, 24f);
    setMarginInDp(icon, 8, 0, 8, 0);
    label = addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    label.setTextSize(14);
    label.setTextColor(0xffffffff);
    label.setTypeface(null, Typeface.BOLD);
    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; the label and the END_OF rule passed last
    // position the badge relative to the label rather than the parent.
    badge = addFreeView(new ImageView(context),
              -2,
              -2,
              new int[]{RelativeLayout.CENTER_VERTICAL},
              label,
              new int[]{RelativeLayout.END_OF});
    badge.setImageResource(R.drawable.alert_icon_dm);
    badge.setVisibility(View.GONE);
    setWidthInDp(badge, 22f);
    setHeightInDp(badge, 22f);
    setMarginInDp(badge, 8, 0, 8, 0);
  }

  public void setColor(int color) {
    this.color = color;
    postInvalidate();
    // Re-applying the current state pushes the new color to the background immediately when
    // unselected; while selected, the background stays gray until deselection.
    setSelected(isSelected());
  }

  public void setText(int resid) {
    label.setText(resid);
  }

  public void setText(CharSequence text) {
    label.setText(text);
  }

  public void setTextColor(int color) {
    // The color is only stored; it takes effect on the next setSelected(true) call.
    selectedTextColor = color;
  }

  public void setIcon(int resid) {
    icon.setImageResource(resid);
  }

  public void setBadgeVisible(boolean visible) {
    badge.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    if (selected) {
      // Full alpha 0xff overrides the background view's default translucent alpha.
      background.setColor(0xff, 0xffc3c3c3);
      background.setStyle(Paint.Style.STROKE);
      icon.setVisibility(View.GONE);
      label.setTextColor(selectedTextColor);
    } else {
      background.setColor(0xff, color);
      background.setStyle(Paint.Style.FILL_AND_STROKE);
      icon.setVisibility(View.VISIBLE);
      label.setTextColor(0xffffffff);
    }
  }

}
