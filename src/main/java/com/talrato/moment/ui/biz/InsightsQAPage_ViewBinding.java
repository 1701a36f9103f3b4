/*
 * Finds the insights help TextView under the given root and stores it on an InsightsQAPage,
 * throwing if the id is missing or is not a TextView. unbind clears it and fails if called twice.
 */
package com.talrato.moment.ui.biz;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class InsightsQAPage_ViewBinding implements Unbinder {
  private InsightsQAPage target;

  public InsightsQAPage_ViewBinding(InsightsQAPage target, View source) {
    this.target = target;

    target.insightsQaText = Utils.findRequiredViewAsType(source, R.id.insights_qa_text, "field 'insightsQaText'", TextView.class);
  }

  @Override
  public void unbind() {
    InsightsQAPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insightsQaText = null;
  }
}
