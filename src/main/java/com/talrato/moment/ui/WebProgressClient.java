package com.talrato.moment.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talrato.moment.widget.LoadingOverlay;

/**
 * Takes down the loading overlay that WebFragment shows once its page has loaded.
 */
public class WebProgressClient extends WebChromeClient {
  private final WebFragment fragment;

  public WebProgressClient(WebFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    if (newProgress >= 100 && fragment.isAdded()) LoadingOverlay.hide();
  }
}
