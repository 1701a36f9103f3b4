/*
 * Binds the three views that AppTutorialActivity declares with @BindView by looking each up by id
 * in the source view, and clears them again on unbind. Utils.findRequiredViewAsType fails if a
 * view is missing or has another type, so the layout must contain all three ids.
 */
package com.talrato.moment.ui.home;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.PageIndicator;

public class AppTutorialActivity_ViewBinding implements Unbinder {
  private AppTutorialActivity target;

  public AppTutorialActivity_ViewBinding(AppTutorialActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", PageIndicator.class);
    target.goButton = Utils.findRequiredViewAsType(source, R.id.button_go, "field 'goButton'", Button.class);
  }

  @Override
  public void unbind() {
    AppTutorialActivity target = this.target;
    // A second unbind throws instead of repeating, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
    target.goButton = null;
  }
}
