/*
 * Binds FindNewFriendPage's tab strip and view pager to the views with ids tablayout and viewpager
 * in a source view, and clears both on unbind so the page no longer holds them.
 */
package com.talrato.moment.ui.invite;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.google.android.material.tabs.TabLayout;

public class FindNewFriendPage_ViewBinding implements Unbinder {
    private FindNewFriendPage target;

    public FindNewFriendPage_ViewBinding(FindNewFriendPage target, View source) {
        this.target = target;

        // Each lookup fails when its view is missing or of another type, so both fields are set
        // once the constructor returns.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        FindNewFriendPage target = this.target;
        // A second unbind throws because the first cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
    }
}
