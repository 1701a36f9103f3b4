/*
 * A round user avatar that crops its image to fill the circle, has a 2 dp border and loads the
 * headshot of a given user.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;

public class UserIconView extends CircleImageView {


  public UserIconView(Context context) {
    super(context);
    init();
  }

  public UserIconView(Context context, AttributeSet attrs, int defaultStyle) {
    super(context, attrs, defaultStyle);
    init();
  }

  public UserIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  protected void init() {
    setScaleType(ImageView.ScaleType.CENTER_CROP);
    if (!isInEditMode()) {
      // The border is set only on a running device; the layout editor preview skips this call.
      setBorderWidth(ViewUtils.dpToPixels(2));
    }
  }

  /**
   * `user` must not be null. An empty id skips the load and leaves the current image as it is.
   */
  public void setUser(User user) {
    if (!TextUtils.isEmpty(user.id))
      UserUtils.loadUserHeadshot(getContext(), user, this);
  }
}
