/*
 * Page variant with no item cap, whose progress indicator is switched to single-timeline mode once
 * its view exists.
 */
package com.talrato.moment.ui.post;

import android.os.Bundle;
import android.view.View;

public class SingleTimelinePage<PageType> extends PostClosingPage<PageType> {
  private static final String TAG37 = "i";//$NON-NLS-1$

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With Integer.MAX_VALUE, min(feeds.size(), maxItems) in preloadNextVideo always equals the
    // feed count.
    setMaxItems(Integer.MAX_VALUE);
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);
    mProgressIndicator.setSingleTimeline(true);
  }
}
