/*
 * Binds the intro page's action bar, pager, page indicator and get-started button from the given
 * root, throwing if any id is missing or has another view type. unbind nulls them and the target.
 */
package com.talrato.moment.ui.biz;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.PageIndicator;
import com.talrato.moment.widget.haptic.HapticActionBar;

public class IntroPage_ViewBinding implements Unbinder {
  private IntroPage target;

  public IntroPage_ViewBinding(IntroPage target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", HapticActionBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", PageIndicator.class);
    target.mGetStartedButton = Utils.findRequiredViewAsType(source, R.id.button_get_started, "field 'mGetStartedButton'", Button.class);
  }

  @Override
  public void unbind() {
    IntroPage target = this.target;
    // A cleared target means unbind already ran, so a second call throws rather than passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBar = null;
    target.mViewPager = null;
    target.mIndicator = null;
    target.mGetStartedButton = null;
  }
}
