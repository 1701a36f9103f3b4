/*
 * Fills the activity's three optional view fields from a given root view and clears them on
 * unbind. Each lookup is optional, so a layout without the app bar, toolbar or tab layout leaves
 * that field null instead of failing. The field description is passed to ButterKnife for its error
 * message when a view has the wrong type.
 */
package com.talrato.moment.base;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class LayerFragmentActivity_ViewBinding implements Unbinder {
  private LayerFragmentActivity target;

  public LayerFragmentActivity_ViewBinding(LayerFragmentActivity target, View source) {
    this.target = target;

    target.mAppBarLayout = Utils.findOptionalViewAsType(source, R.id.appbar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mToolBar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mTabLayout = Utils.findOptionalViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    LayerFragmentActivity target = this.target;
    // Unbinding a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBarLayout = null;
    target.mToolBar = null;
    target.mTabLayout = null;
  }
}
