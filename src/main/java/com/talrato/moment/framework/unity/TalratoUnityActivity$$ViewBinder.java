/*
 * Butter Knife binder that extends the parent activity's binding by looking up the required
 * unity_container view and storing it in mUnityContainer; its unbinder clears that field after the
 * parent's unbind has run.
 */
package com.talrato.moment.framework.unity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity$$ViewBinder;

public class TalratoUnityActivity$$ViewBinder<T extends TalratoUnityActivity> extends LayerFragmentActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The cast holds only while the parent's bind returns the unbinder made by createUnbinder
        // below.
        ActivityUnbinder<T> unbinder = (ActivityUnbinder<T>) super.bind(finder, target, source);
        // The string names the field in the failure message when the required view is missing.
        target.mUnityContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.unity_container, "field 'mUnityContainer'"), R.id.unity_container, "field 'mUnityContainer'");
        return unbinder;
    }

    @Override
    protected ActivityUnbinder<T> createUnbinder(T target) {
        return new ActivityUnbinder<>(target);
    }

    public static class ActivityUnbinder<T extends TalratoUnityActivity> extends LayerFragmentActivity$$ViewBinder.BaseActivityUnbinder<T> {
        protected ActivityUnbinder(T target) {
            super(target);
        }

        @Override
        protected void unbind(T target) {
            super.unbind(target);
            target.mUnityContainer = null;
        }
    }
}
