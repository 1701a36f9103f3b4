/*
 * Serves a fixed array of ready-made views to a ViewPager; each page's key object is its own view,
 * which is added to and removed from the container by position.
 */
package com.talrato.moment.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages over the tutorial's views, which the tutorial page or activity (the host) has made.
 */
public class TutorialPagerAdapter extends PagerAdapter {
  private final View[] pages;

  /**
   * The host argument is not kept, and the array is held as given, so its length fixes the page
   * count.
   */
  public TutorialPagerAdapter(Object host, View[] pages) {
    this.pages = pages;
  }

  @Override
  public int getCount() {
    return pages.length;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    container.addView(pages[position]);
    return pages[position];
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
