package com.talrato.moment.unity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity_ViewBinding;

/**
 * View binding for UnityPlayerActivity: the container the Unity player's view goes in, optional,
 * so a layout without one leaves it null.
 */
public class UnityPlayerActivity_ViewBinding extends LayerFragmentActivity_ViewBinding {
  private UnityPlayerActivity target;

  public UnityPlayerActivity_ViewBinding(UnityPlayerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mUnityContainer = Utils.findOptionalViewAsType(source, R.id.unity_container, "field 'mUnityContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    UnityPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnityContainer = null;

    super.unbind();
  }
}
