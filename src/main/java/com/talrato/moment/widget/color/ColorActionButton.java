/*
 * Builds a compound button: a bordered white container holding a small ColorIcon and a centered
 * bold label, with label text and icon image optionally taken from XML attributes. Each
 * constructor ends in setupViews. The XML paths pass a TypedArray obtained from the
 * ColorActionButton styleable, which setupViews reads and then recycles. The context-only path
 * passes null and keeps the defaults. The container, icon and label are public fields, so callers
 * can restyle them after construction.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class ColorActionButton extends FreeLayout {
  public FreeLayout container;

  public ColorIcon icon;

  public TextView label;

  public ColorActionButton(Context context) {
    super(context);
    setupViews(context, null);
  }

  public ColorActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ColorActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The styleable array is read and recycled inside setupViews, so it must not be used after
    // that call; defStyleAttr is passed through and the default style resource is 0.
    setupViews(context, context.obtainStyledAttributes(attrs, R.styleable.ColorActionButton, defStyleAttr, 0));
  }

  private void setupViews(Context context, TypedArray typedArray) {
    container = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    container.setBackgroundResource(R.drawable.round_white_bg_gray_border);
    setHeightInDp(container, 28f);

    icon = container.addFreeView(new ColorIcon(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{});
    setWidthInDp(icon, 16f);
    setHeightInDp(icon, 16f);
    setMargin(icon, 6, 0, 6, 0);

    label = container.addFreeView(new TextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{});
    label.setTextColor(Color.BLACK);
    label.setTextSize(12);
    label.setTypeface(null, Typeface.BOLD);
    label.setGravity(Gravity.CENTER);
    setPaddingInDp(label, 4, 0, 4, 0);

    // Null only on the context-only constructor, which leaves the label without text and the icon
    // without an image.
    if (typedArray != null) {
      if (typedArray.hasValue(R.styleable.ColorActionButton_actionLabel)) {
        label.setText(typedArray.getString(R.styleable.ColorActionButton_actionLabel));
      }

      if (typedArray.hasValue(R.styleable.ColorActionButton_actionIcon)) {
        icon.setImageResourceId(typedArray.getResourceId(R.styleable.ColorActionButton_actionIcon, -1));
      }

      typedArray.recycle();
    }
  }
}
