/*
 * Looks up the pager and the title view by id in the source view, checks their types, and stores
 * them in the presenter's fields; unbind sets both to null.
 */
package com.talrato.moment.ui.post;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.post.widget.PostViewPager;

public class PostCubePresenter_ViewBinding implements Unbinder {
  private PostCubePresenter target;

  public PostCubePresenter_ViewBinding(PostCubePresenter target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", PostViewPager.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'mTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PostCubePresenter target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTitleTextView = null;
  }
}
