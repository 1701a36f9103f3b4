package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.common.RelationshipPage_ViewBinding;

/**
 * Binds FramyerSearchPage's no-results label on top of the parent binding; the superclass
 * constructor binds the RelationshipPage views first. unbind() nulls the label before delegating
 * to the parent's unbind(). A repeated call throws IllegalStateException.
 */
public class FramyerSearchPage_ViewBinding extends RelationshipPage_ViewBinding {
  private FramyerSearchPage target;

  public FramyerSearchPage_ViewBinding(FramyerSearchPage target, View source) {
    super(target, source);

    this.target = target;

    target.mNoResultsTextView = Utils.findRequiredViewAsType(source, R.id.textview_no_results, "field 'mNoResultsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FramyerSearchPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoResultsTextView = null;

    super.unbind();
  }
}
