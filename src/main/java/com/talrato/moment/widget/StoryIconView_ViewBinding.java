/*
 * Connects the child views of a StoryIconView to its fields and later clears them. The constructor
 * finds each required view by id inside `source`, checks its type, and stores it on the target.
 * `unbind` sets every one of those fields back to null and drops the target, so it can run only
 * once.
 */
package com.talrato.moment.widget;

import android.support.rastermill.FrameSequenceImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class StoryIconView_ViewBinding implements Unbinder {
  /**
   * Holds the view being bound until `unbind` runs, then becomes null. `unbind` uses that null to
   * spot a repeated call.
   */
  private StoryIconView target;

  public StoryIconView_ViewBinding(StoryIconView target, View source) {
    this.target = target;

    // A missing id, or a view of another class, makes the lookup throw at bind time instead of
    // leaving a null field behind.
    target.storyLayout = Utils.findRequiredViewAsType(source, R.id.story_layout, "field 'storyLayout'", ViewGroup.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", CircleImageView.class);
    target.highlight = Utils.findRequiredViewAsType(source, R.id.imageview_highlight, "field 'highlight'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.imageview_loading, "field 'loading'", ImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.imageview_avatar, "field 'avatar'", FrameSequenceImageView.class);
    target.redDot = Utils.findRequiredViewAsType(source, R.id.imageview_red_dot, "field 'redDot'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.imageview_badge, "field 'badge'", ImageView.class);
  }

  @Override
  public void unbind() {
    StoryIconView target = this.target;
    // A second `unbind` fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storyLayout = null;
    target.icon = null;
    target.highlight = null;
    target.loading = null;
    target.avatar = null;
    target.redDot = null;
    target.badge = null;
  }
}
