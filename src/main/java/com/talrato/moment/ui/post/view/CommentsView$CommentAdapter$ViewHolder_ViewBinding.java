/*
 * Looks up each of a comment row's five child views by id inside the given source view, casts it
 * to its field's type and stores it on the row holder. unbind later nulls those same fields, and
 * it may run only once per binding.
 */
package com.talrato.moment.ui.post.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.RichTextView;
import com.talrato.moment.widget.color.ColorIcon;

public class CommentsView$CommentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommentsView.CommentAdapter.ViewHolder target;

  public CommentsView$CommentAdapter$ViewHolder_ViewBinding(CommentsView.CommentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or the view has another type;
    // the quoted field name only labels that error.
    target.headshot = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'headshot'", ImageView.class);
    target.uid = Utils.findRequiredViewAsType(source, R.id.textview_uid, "field 'uid'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'description'", RichTextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.textview_timestamp, "field 'timestamp'", TextView.class);
    target.bizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'bizColorIcon'", ColorIcon.class);
  }

  @Override
  public void unbind() {
    CommentsView.CommentAdapter.ViewHolder target = this.target;
    // A second unbind fails here, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headshot = null;
    target.uid = null;
    target.description = null;
    target.timestamp = null;
    target.bizColorIcon = null;

  }
}
