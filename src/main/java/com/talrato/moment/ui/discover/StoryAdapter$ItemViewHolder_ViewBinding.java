/*
 * Binds the two views of a StoryAdapter.ItemViewHolder by id and clears them again on unbind. The
 * constructor looks up icon_view as a StoryIconView and textview as a TextView and fails if either
 * is missing or of another type.
 */
package com.talrato.moment.ui.discover;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.StoryIconView;

public class StoryAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private StoryAdapter.ItemViewHolder target;

  public StoryAdapter$ItemViewHolder_ViewBinding(StoryAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'icon'", StoryIconView.class);
    target.uid = Utils.findRequiredViewAsType(source, R.id.textview, "field 'uid'", TextView.class);
  }

  @Override
  public void unbind() {
    StoryAdapter.ItemViewHolder target = this.target;
    // Unbinding works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.uid = null;
  }
}
