/*
 * ButterKnife binding for HapticTabFragment. It finds the action bar, tab layout and view pager by
 * id in the fragment's view and assigns them to the public fields. A missing or mistyped view
 * makes the lookup throw, and unbind clears the three fields.
 */
package com.talrato.moment.widget.haptic;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.google.android.material.tabs.TabLayout;

public class HapticTabFragment_ViewBinding implements Unbinder {
  private HapticTabFragment target;

  public HapticTabFragment_ViewBinding(HapticTabFragment target, View source) {
    this.target = target;

    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", HapticActionBar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    HapticTabFragment target = this.target;
    // The null check makes a repeated unbind an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
