/*
 * Coordinator behavior for a floating action button that declares a dependency on every sibling
 * view, so the coordinator calls onDependentViewChanged whenever any of them changes. That
 * callback reports a change each time but moves nothing itself.
 */
package com.talrato.moment.widget.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabScrollBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    private static final String TAG = "FabScrollBehavior";

    /**
     * The two-argument constructor lets the behavior be named in a layout attribute and built
     * during inflation.
     */
    public FabScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View dependency) {
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View dependency) {
        return true;
    }
}
