/*
 * Shows a URL from the launching intent in an in-app WebView, with a toolbar title and a progress
 * bar, and intercepts an oauth callback URL to hand it back as a result. onCreate configures the
 * WebView and installs a page client that tracks redirects with two flags. It also installs a
 * chrome client that drives the progress bar and the title, then loads the URL. Back steps through
 * web history before leaving, and stopAndClear blanks the page and pauses timers before the
 * activity closes. The static helpers start it with url and title extras.
 */
package com.talrato.moment.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.Logger;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class BrowserActivity extends LayerFragmentActivity {
  private static final String TAG = BrowserActivity.class.getSimpleName();

  @BindView(R.id.progressbar) ProgressBar mProgressBar;
  @BindView(R.id.webview) WebView mWebView;

  private boolean mRedirected;
  private boolean mPageLoaded;

  @SuppressLint("SetJavaScriptEnabled")
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);

    // A missing title extra becomes an empty string; the chrome client replaces it once a page
    // title arrives.
    String title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";
    Logger.log(TAG, "title : " + title);
    getToolbarController().setTitle(title)
      .setIconState(MaterialMenuDrawable.IconState.ARROW)
      .setNavigationClickListener(this::onNavigateBack);

    getWindow().setStatusBarColor(getResources().getColor(R.color.primary));

    // WebView timers are paused process-wide by stopAndClear, so every new instance resumes them
    // before loading.
    mWebView.resumeTimers();
    final WebSettings webSettings = mWebView.getSettings();
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setDomStorageEnabled(true);

    mWebView.setWebViewClient(new WebViewClient() {
      @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.log(TAG, "onReceivedError { err: " + errorCode + ", description: " + description + " }");
        mProgressBar.setVisibility(View.GONE);
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(TAG, "onPageStarted : " + url);
        // Each page start clears the loaded flag and shows the progress bar again.
        mPageLoaded = false;
        mProgressBar.setVisibility(View.VISIBLE);
      }

      @Override public void onPageFinished(WebView view, String url) {
        Logger.log(TAG, "onPageFinished : " + url);
        // The bar is hidden only for a finish not marked as a redirect. For example, page A is
        // still loading when an override fires, so mRedirected becomes true; A's finish keeps the
        // bar visible and clears the flag; B's finish then hides the bar.
        if (!mRedirected) mPageLoaded = true;

        if (mPageLoaded && !mRedirected) {
          mProgressBar.setVisibility(View.GONE);
        } else {
          mRedirected = false;
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log(TAG, "shouldOverrideUrlLoading : " + url);
        // The oauth callback stops the page, clears the view, returns the URL with data "twitter"
        // as RESULT_OK, and closes the activity.
        if (url != null && url.startsWith("oauth://app.example")) {
          mWebView.stopLoading();
          stopAndClear();
          setResult(RESULT_OK, new Intent().putExtra("data", "twitter").putExtra("url", url));
          finish();
          return true;
        } else {
          // An override that arrives before the current page finished is treated as a redirect.
          // Every other URL loads in this same WebView, and true is returned so nothing is handed
          // to another app.
          if (!mPageLoaded) mRedirected = true;
          mPageLoaded = false;
          view.loadUrl(url);
        }
        return true;
      }
    });

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView view, int newProgress) {
        Logger.log(TAG, "onProgressChanged : " + newProgress);
        mProgressBar.setProgress(newProgress);
      }

      @Override public void onReceivedTitle(WebView view, String title) {
        Logger.log(TAG, "onReceivedTitle : " + title);
        getToolbarController().setTitle(title);
      }
    });

    mWebView.setBackgroundColor(Color.rgb(180, 180, 184));

    // The url extra must be present, because it is trimmed directly.
    String url = getIntent().getStringExtra("url").trim();
    if (!url.toLowerCase().startsWith("http")) url = "http://" + url;
    mWebView.loadUrl(url);
  }

  private void onNavigateBack(View v) {
    onBackPressed();
  }

  /**
   * Up closes the activity at once, without walking back through web history.
   */
  public boolean onUpPressed() {
    finish();
    return true;
  }

  @Override public void onBackPressed() {
    // Back first walks web history; only with no history left does it clear the view and leave.
    if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      mWebView.stopLoading();
      stopAndClear();
      super.onBackPressed();
    }
  }

  private void stopAndClear() {
    // Loading about:blank stops the current page content before the views are removed and timers
    // paused.
    mWebView.loadUrl("about:blank");
    mWebView.removeAllViews();
    mWebView.pauseTimers();
  }

  public static void launchPrivacyPolicy(Activity context) {
    launchUrlWithTitle(context, context.getString(R.string.url_privacy_policy), context.getString(R.string.privacy_policy));
  }

  public static void launchUrl(Activity context, String url) {
    launchUrlWithTitle(context, url, "");
  }

  public static void launchUrlWithTitle(Activity context, String url, String title) {
    context.startActivity(new Intent(context, BrowserActivity.class).putExtra("url", url).putExtra("title", title).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    // The open uses a fade in and fade out instead of the default transition.
    context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

}
