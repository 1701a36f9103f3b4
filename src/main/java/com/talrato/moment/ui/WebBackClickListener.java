package com.talrato.moment.ui;

import android.view.View;

/**
 * The web page's back button: takes the page off the back stack that WebFragment.show put it on.
 */
public class WebBackClickListener implements View.OnClickListener {
  private final WebFragment fragment;

  public WebBackClickListener(WebFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    if (fragment.isAdded()) fragment.getFragmentManager().popBackStack();
  }
}
