package com.talrato.moment.ui.tutorial;

import android.view.View;

/**
 * The tutorial's "next" button: moves the pager on one page.
 */
public class NextClickListener implements View.OnClickListener {
  private final TutorialActivity activity;

  public NextClickListener(TutorialActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
  }
}
