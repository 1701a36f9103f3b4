/*
 * Shows a white row with one user's headshot, name and "@"-prefixed uid, built from the
 * user_action_view layout. setUser fills the row and getUser returns the same object for click
 * handling.
 */
package com.talrato.moment.ui.publish.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.UserIconView;
import com.talrato.moment.widget.color.ColorIcon;

public class RecommendUserItem extends FrameLayout {
  @BindView(R.id.user_icon)
  UserIconView userIcon;

  @BindView(R.id.textview_name)
  TextView name;

  @BindView(R.id.textview_uid)
  TextView uid;

  @BindView(R.id.button_action)
  public AppImageButton action;

  @BindView(R.id.biz_color_icon)
  ColorIcon bizColorIcon;
  
  private User user;
  public RecommendUserItem(Context context) {
    super(context);
    setBackgroundColor(0xFFFFFFFF);
    View v = inflateLayout(this, R.layout.user_action_view);
    addView(v);
    // Binding runs after the inflated view is added and fills the @BindView fields from it;
    // setUser relies on those fields being non-null.
    ButterKnife.bind(this, v);
  }

  public View inflateLayout(ViewGroup parent, int resourceId) {
    return inflateLayoutFrom(parent.getContext(), parent, resourceId);
  }

  public View inflateLayoutFrom(Context context, ViewGroup parent, int resourceId) {
    // attachToRoot is false, so the caller adds the returned view itself, as the constructor does.
    return LayoutInflater.from(context).inflate(resourceId, parent, false);
  }

  public void setUser (User user) {
    RecommendUserItem.this.user = user;

    // Both views are hidden on every call, so this row never shows the action button or the colour
    // icon.
    action.setVisibility(GONE);
    bizColorIcon.setVisibility(GONE);

    // The headshot is loaded only when id is non-empty, otherwise the icon is left as it was; a
    // uid of "u42" is shown as "@u42".
    if (!TextUtils.isEmpty(user.id))
      UserUtils.loadUserHeadshot(getContext(), user, userIcon);
    uid.setText("@" + user.uid);
    name.setText(user.name);
  }

  public User getUser() {
    return user;
  }
}
