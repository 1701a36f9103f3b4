package com.talrato.moment.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.talrato.moment.R;
import com.talrato.moment.widget.PolicyTextView;

/**
 * A link in a text that opens its page, with the title, in the app's browser, drawn in blue.
 */
public class LinkSpan extends PolicyTextView.TermsSpan {

  public LinkSpan(Activity activity, String url, String title) {
    super(activity, url, title, ContextCompat.getColor(activity, R.color.blue));
  }
}
