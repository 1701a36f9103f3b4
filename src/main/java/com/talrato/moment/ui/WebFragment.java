/*
 * Shows a URL in a web view under a title bar. show puts the title resource and the URL into the
 * fragment's arguments and adds the fragment over the page anchor on the back stack.
 * onCreateContent reads both back to set the title and load the page with JavaScript and wide
 * viewport enabled. A loading overlay is shown as loading begins, and WebProgressClient receives
 * this fragment.
 */
package com.talrato.moment.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrato.moment.R;
import com.talrato.moment.base.ArgumentsBuilder;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingOverlay;

public class WebFragment extends TalratoFragment {
  private static final String TAG4 = WebFragment.class.getSimpleName();

  public static void show(FragmentManager manager, int titleRes, String url) {
    WebFragment fragment = new WebFragment();
    // The keys title and url must match the keys read in onCreateContent.
    fragment.setArguments(ArgumentsBuilder.newBuilder().put("title", titleRes).put("url", url).build());

    // The fragment is added rather than replaced, so the page underneath stays, and going back
    // pops this fragment.
    manager.beginTransaction()
    .add(R.id.page_anchor, fragment, WebFragment.class.getSimpleName())
    .addToBackStack(TAG4)
    .commit();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected final void onCreateContent(ViewGroup container, Bundle savedState) {
    inflateContent(R.layout.web_view, container);

    TalratoTitleBar titleBar = (TalratoTitleBar)findView(R.id.web_view_titlebar);
    titleBar.setText(getArguments().getInt("title"));
    titleBar.setPreviousButtonClickListener(new WebBackClickListener(this));

    WebView webView = (WebView)findView(R.id.web_view);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setUseWideViewPort(true);
    // Together with the wide viewport, this loads the page zoomed out to fit the screen width.
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.setWebChromeClient(new WebProgressClient(this));
    webView.setBackgroundColor(Color.rgb(180, 180, 184));
    webView.loadUrl(getArguments().getString("url"));

    LoadingOverlay.show(getActivity());
  }
}
