/*
 * A horizontal row of text tabs built in code, where exactly one tab looks selected. Each `addTab`
 * appends a TextView; the first one added starts selected and the rest start unselected. A click
 * unstyles every tab, styles the clicked one and reports its index to the listener. The selected
 * flag on each child view is the only record of selection, and `getSelectedTabIndex` reads it
 * back.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.R;

public class TabLayout extends LinearLayout {

  private OnTabSelectedListener listener;

  public TabLayout(Context context) {
    super(context);
    setup(context);
  }

  public TabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public TabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  public TabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setup(context);
  }
  
  private void setup(Context context) {
    clearTabs();
  }

  public TabLayout clearTabs() {
    removeAllViews();
    return this;
  }

  public TabLayout addTab(String text) {
    TextView tabView = new TextView(getContext());
    tabView.setText(text);
    tabView.setGravity(Gravity.CENTER);
    tabView.setTextSize(14);
    // The child count is checked before `addView`, so only the first tab added (count 0) starts
    // selected.
    if (0 == getChildCount())
      applySelectedStyle(tabView);
    else
      applyUnselectedStyle(tabView);
    // Width is wrap-content with weight 1.0, so the leftover width is shared evenly among the
    // tabs.
    addView(tabView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));

    tabView.setOnClickListener(v -> onTabClicked(v));
    return this;
  }

  /**
   * All tabs are reset before the clicked one is styled, which keeps a single tab selected.
   */
  private void onTabClicked(View v) {
    resetStyles();
    applySelectedStyle((TextView) v);
    if (null != listener)
      listener.onTabSelected(indexOfView(v));
  }

  public int getSelectedTabIndex() {
    for (int i = 0; i < getChildCount(); ++i) {
      if (getChildAt(i).isSelected()) return i;
    }
    // Falls back to 0 when no tab is selected, which includes an empty row.
    return 0;
  }

  /**
   * Unlike a click, this does not call the listener. `index` must lie within 0 to tab count minus
   * 1.
   */
  public void selectTab(int index) {
    resetStyles();
    applySelectedStyle((TextView) getChildAt(index));
  }

  private void applySelectedStyle(TextView tabView) {
    tabView.setSelected(true);
    tabView.setTextColor(0xff000000);
    tabView.setTypeface(Typeface.DEFAULT_BOLD);
    tabView.setBackgroundResource(R.drawable.tab_selected);
  }

  private void applyUnselectedStyle(TextView tabView) {
    tabView.setSelected(false);
    tabView.setTextColor(0xff9b9b9b);
    tabView.setTypeface(Typeface.DEFAULT);
    tabView.setBackgroundResource(R.drawable.tab_unselected);
  }

  private void resetStyles() {
    // Every child is cast to TextView, so the only children should be the ones added through
    // `addTab`.
    for (int i = 0; i < getChildCount(); ++i)
      applyUnselectedStyle((TextView) getChildAt(i));
  }

  private int indexOfView(View v) {
    for (int i = 0; i < getChildCount(); ++i) {
      if (getChildAt(i).equals(v)) return i;
    }
    // Returns 0 when the view is not a child of this layout.
    return 0;
  }

  public int getTabCount() {
    return getChildCount();
  }

  public TabLayout setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.listener = listener;
    return this;
  }

  public interface OnTabSelectedListener {
    void onTabSelected(int index);
  }
}
