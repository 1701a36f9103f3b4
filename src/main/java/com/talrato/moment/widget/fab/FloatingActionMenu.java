/*
 * Expandable button menu whose last child is the main floating button and whose other children are
 * secondary buttons stacked above it. When the view attaches, secondary children are hidden and
 * wired to onFabClicked, while the main button toggles the menu through onHintClicked unless a
 * hint listener was set first. expand and collapse flip the shared expanded flag, animate each
 * child's vertical translation through animateChildren, and notify the state listener once per
 * real change.
 */
package com.talrato.moment.widget.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.talrato.moment.base.Logger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingActionMenu extends RelativeLayout {

    private static final String TAG = FloatingActionMenu.class.getSimpleName();

    /**
     * Receives the main button and the new expanded value after each actual expand or collapse.
     */
    public interface StateChangeListener {
        void onStateChanged(FloatingActionButton fab, boolean expanded);
    }

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAr) {
        super(context, attrs, defStyleAr);
    }

    /**
     * Listeners are wired only here, so a hint listener set with setOnHintClickListener after
     * attachment does not reach the main button.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            totalHeight += child.getHeight();
            Logger.debug(TAG, "onAttachedToWindow: " + child.getMeasuredHeight());
            // The last child is taken as the main button, so the cast fails if that child is not a
            // FloatingActionButton.
            if (i == getChildCount() - 1) {
                fab = (FloatingActionButton) child;
                child.setOnClickListener(hintClickListener != null ? hintClickListener : (View v) -> onHintClicked(v));
            } else {
                child.setVisibility(View.INVISIBLE);
                child.setOnClickListener((View v) -> onFabClicked(v));
            }
        }
        Logger.debug(TAG, "onAttachedToWindow: total:" + totalHeight);
    }

    private View.OnClickListener hintClickListener;
    private View.OnClickListener fabClickListener;
    private StateChangeListener stateListener;
    private FloatingActionButton fab;

    public void setOnHintClickListener(View.OnClickListener listener) {
        this.hintClickListener = listener;
    }

    private void onHintClicked(View v) {
        if (expanded) collapse();
        else expand();
    }

    public void setOnFabClickListener(View.OnClickListener listener) {
        this.fabClickListener = listener;
    }

    /**
     * Clicking a secondary button first clicks the main button, which by default collapses the
     * open menu. It then passes the secondary view to fabClickListener.
     */
    private void onFabClicked(View v) {
        fab.callOnClick();
        if (fabClickListener != null)
            fabClickListener.onClick(v);
    }

    public void setOnStateChangeListener(StateChangeListener listener) {
        this.stateListener = listener;
    }

    private boolean expanded;

    /**
     * The guard makes repeated calls harmless, because the animation and listener run only when
     * the state actually changes.
     */
    public void expand() {
        if (!expanded) {
            expanded = true;
            animateChildren(true);
            if (stateListener != null) stateListener.onStateChanged(fab, expanded);
        }
    }

    /**
     * Spacing added between stacked buttons. It is used directly as a translation, so it is in
     * pixels.
     */
    public int getGap() {
        return 32;
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            animateChildren(false);
            if (stateListener != null) stateListener.onStateChanged(fab, expanded);
        }
    }

    // Stacks the children upward, starting from the last one (the main button)
    private void animateChildren(boolean expand) {
        // i counts outward from the main button and j is the matching child index, so i is the
        // stack slot. With three children 100 px tall, the main button (i 0) stays at 0, the
        // middle one moves to -(100 + 32) = -132 and the first to -264. Collapsing sends all of
        // them back to 0.
        for (int i = 0, len = getChildCount(); i < len; i++) {
            final int j = len - i - 1;
            final boolean isFab = j == len - 1;
            View child = getChildAt(j);
            final int dest = expand ? -(child.getHeight() + getGap()) * i : 0;
            // Children are made visible before animating so the collapse animation is seen too;
            // secondary ones are hidden again when the collapse ends.
            child.setVisibility(View.VISIBLE);
            // The main button is selected while collapsed and unselected while expanded.
            if (isFab) child.setSelected(!expand);
            ViewPropertyAnimator animator = child.animate().setDuration(300).setInterpolator(interpolator).translationY(dest);
            if (!isFab && !expand) animator.withEndAction(() -> hideView(child));
            animator.start();
        }
    }

    private static void hideView(View child) {
        child.setVisibility(View.INVISIBLE);
    }
}
