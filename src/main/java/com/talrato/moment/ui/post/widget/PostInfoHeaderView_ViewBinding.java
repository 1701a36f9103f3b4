/*
 * Binds PostInfoHeaderView's title text view by id and fails if it is missing or not a TextView.
 * unbind nulls it again, and a second unbind throws because the first one clears the target
 * reference.
 */
package com.talrato.moment.ui.post.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class PostInfoHeaderView_ViewBinding implements Unbinder {
  private PostInfoHeaderView target;

  public PostInfoHeaderView_ViewBinding(PostInfoHeaderView target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PostInfoHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
