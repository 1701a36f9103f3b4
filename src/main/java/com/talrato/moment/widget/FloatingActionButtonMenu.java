/*
 * RelativeLayout in which the last child is a FloatingActionButton that toggles the other children
 * in and out as a vertical menu. Each time the layout is attached to a window the children are
 * reset: the items become invisible with no translation and send their clicks to onFabClick, while
 * the FAB sends its clicks to onToggleClick. expand() and collapse() flip the expanded flag, run
 * animateChildren and notify the StateListener with the FAB and the new state.
 */
package com.talrato.moment.widget;

import android.content.Context;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

/**
 * Floating action button whose sibling children slide out vertically as a menu
 */
public class FloatingActionButtonMenu extends RelativeLayout {
    private boolean expanded;
    private FloatingActionButton fab;
    private OnClickListener fabClickListener;
    private StateListener stateListener;

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public FloatingActionButtonMenu(Context context) {
        super(context);
    }

    public FloatingActionButtonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButtonMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // the last view must be the FAB
            if (i == (childCount - 1)) {
                // The cast requires the last child to be a FloatingActionButton; any other view
                // throws ClassCastException.
                fab = (FloatingActionButton) child;
                child.setOnClickListener(this::onToggleClick);
            } else {
                child.setVisibility(View.INVISIBLE);
                child.setTranslationY(0);
                child.setOnClickListener(this::onFabClick);
            }
        }

        // A menu left expanded before reattaching is reported as collapsed, since its items were
        // just hidden and moved back.
        if (this.expanded) {
            this.expanded = false;
            if (fab != null) fab.setSelected(false);
            if (stateListener != null) stateListener.onStateChanged(fab, expanded);
        }
    }

    final void onToggleClick(View view) {
        if (this.expanded) {
            collapse();
        } else {
            expand();
        }
    }

    final void onFabClick(View view) {
        // Items can only be clicked while the menu is open, so clicking the FAB here collapses it
        // before the item is passed to the listener.
        fab.callOnClick();
        if (fabClickListener != null) fabClickListener.onClick(view);
    }

    public void setOnFabClickListener(OnClickListener l) {
        this.fabClickListener = l;
    }

    public void setOnStateChangeListener(StateListener listener) {
        stateListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!this.expanded) {
            this.expanded = true;
            animateChildren(true);

            if (stateListener != null) stateListener.onStateChanged(fab, expanded);
        }
    }

    public void collapse() {
        if (this.expanded) {
            this.expanded = false;
            animateChildren(false);

            if (stateListener != null) stateListener.onStateChanged(fab, expanded);
        }
    }

    private void animateChildren(boolean expand) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Get the child it self
            View child = getChildAt(childCount - (i+1));
            // Children are walked from last to first, so i is 0 only for the FAB, which therefore
            // never moves.
            final boolean isFabChild = (childCount - (i+1)) == (childCount - 1);
            // Get the child real height
            int translateHeight = expand ? child.getHeight() + getGap() : 0;

            // Every child is made visible first so the items can be seen while they slide out.
            child.setVisibility(View.VISIBLE);

            // Only the FAB itself changes its selected state
            if (isFabChild) {
                // The FAB is selected exactly while the menu is expanded.
                child.setSelected(expand);
            }

            ViewPropertyAnimator animator = child
                    .animate()
                    .setDuration(300)
                    .setInterpolator(interpolator)
                    .translationY(-translateHeight * i);

            // Hide the sub items once collapsing has finished
            if (!isFabChild && !expand) {
                animator.withEndAction(() -> hideView(child));
            }

            animator.start();
        }
    }

    static void hideView(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * A fixed gap of 32 pixels between items; since the method is public and not final, a subclass
     * can override it.
     */
    public int getGap() {
        return 32;
    }

    /**
     * Notified when the menu expands or collapses
     */
    public interface StateListener {
        void onStateChanged(FloatingActionButton fab, boolean expanded);
    }
}
