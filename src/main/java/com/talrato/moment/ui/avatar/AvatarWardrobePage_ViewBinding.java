/*
 * Fills the twelve view fields of AvatarWardrobePage from a root view in its constructor and nulls
 * all of them in unbind. The target is kept only until unbind, which clears it first so a repeated
 * call is caught.
 */
package com.talrato.moment.ui.avatar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.google.android.material.tabs.TabLayout;

public class AvatarWardrobePage_ViewBinding implements Unbinder {
  private AvatarWardrobePage target;

  public AvatarWardrobePage_ViewBinding(AvatarWardrobePage target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong class makes construction fail
    // with the field name in the message.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.unityView = Utils.findRequiredViewAsType(source, R.id.unity_view, "field 'unityView'", ViewGroup.class);
    target.maskView = Utils.findRequiredViewAsType(source, R.id.iv_mask, "field 'maskView'", ImageView.class);
    target.cancelImageView = Utils.findRequiredViewAsType(source, R.id.iv_cancel, "field 'cancelImageView'", ImageView.class);
    target.saveTextView = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'saveTextView'", TextView.class);
    // cameraButton is found without a type check, so any view class is accepted for it.
    target.cameraButton = Utils.findRequiredView(source, R.id.button_camera, "field 'cameraButton'");
    target.myPointsTextView = Utils.findRequiredViewAsType(source, R.id.tv_my_points, "field 'myPointsTextView'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
    target.shoppingCartView = Utils.findRequiredViewAsType(source, R.id.shopping_cart, "field 'shoppingCartView'", ViewGroup.class);
    target.shoppingCartTextView = Utils.findRequiredViewAsType(source, R.id.tv_shopping_cart, "field 'shoppingCartTextView'", TextView.class);
    target.skinColorSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_skin_color, "field 'skinColorSeekBar'", SkinColorSeekBar.class);
  }

  @Override
  public void unbind() {
    AvatarWardrobePage target = this.target;
    // Guard against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All fields are nulled so the page keeps no views after unbind.
    target.container = null;
    target.unityView = null;
    target.maskView = null;
    target.cancelImageView = null;
    target.saveTextView = null;
    target.cameraButton = null;
    target.myPointsTextView = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.shoppingCartView = null;
    target.shoppingCartTextView = null;
    target.skinColorSeekBar = null;
  }
}
