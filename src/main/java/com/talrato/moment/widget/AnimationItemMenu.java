/*
 * RelativeLayout menu in which a hint ImageView toggles item views that slide out from it in a row
 * or column. setHintItem appends the hint, while addMenuItem inserts each item at index 0, so the
 * hint stays the last child with the items before it. expand() splits the layout's width or height
 * by the child count, and animateItems moves each child by that step times its distance from the
 * end. collapse() animates every child back to zero and hides the items once they arrive. Both
 * notify the hint click listener, and an item click collapses the menu unless its guard allows it
 * to stay open.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickGuard;

/**
 * Menu whose items slide out from the hint item when it is expanded
 */
public class AnimationItemMenu extends RelativeLayout {
    /**
     * Decides on an item click whether the menu stays open; the menu collapses unless it returns true
     */
    public interface MenuGuard {
        boolean isAllowed();
    }

    private enum StartPosition { LEFT, TOP, RIGHT, BOTTOM }

    private ImageView hintItem;
    private boolean expanded;
    /**
     * Holds an ordinal of StartPosition, whose order is LEFT, TOP, RIGHT, BOTTOM; the attribute
     * value indexes that order, so it must be 0 to 3, and the default is 2.
     */
    private int startPosition = StartPosition.RIGHT.ordinal();     // default show direction of the menu is from right to left
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * hintClickListener starts as null; only toggleListener receives the anonymous class, and it
     * is the listener that setHintItem puts on the hint.
     */
    private OnClickListener hintClickListener, toggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        }
    };

    public AnimationItemMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public AnimationItemMenu(Context context) {
        this(context, null);
    }

    public AnimationItemMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimationItemMenu);
            if (a.hasValue(R.styleable.AnimationItemMenu_startPosition)) {
                startPosition = a.getInt(R.styleable.AnimationItemMenu_startPosition, 0);
            }
            a.recycle();
        }

        StartPosition d = StartPosition.values()[startPosition];

        // Gravity gathers the children on the side named by the start position, and the
        // translations in animateItems move the items away from that side.
        switch (d) {
            case LEFT: setGravity(Gravity.LEFT); break;
            case RIGHT: setGravity(Gravity.RIGHT); break;
            case TOP: setGravity(Gravity.TOP); break;
            case BOTTOM: setGravity(Gravity.BOTTOM); break;
        }
    }

    /**
     * Get children views and expand the panel
     */
    public void expand() {
        if (!expanded) {
            int childCount = getChildCount(), dx = 0, dy = 0, w = getWidth(), h = getHeight();
            StartPosition d = StartPosition.values()[startPosition];

            switch (d) {
                case LEFT: case RIGHT:
                    // Example: a width of 300 with the hint and two items gives dx 100; under
                    // RIGHT the hint stays put and the two items move to -100 and -200.
                    dx = w / childCount;
                    break;
                case TOP: case BOTTOM:
                    dy = h / childCount;
                    break;
            }

            expanded = true;
            animateItems(dx, dy, true);

            // The hint click listener is notified on expand and on collapse alike, with the menu
            // itself as its view.
            if (hintClickListener != null) hintClickListener.onClick(this);
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            animateItems(0, 0, false);

            if (hintClickListener != null) hintClickListener.onClick(this);
        }
    }

    public ImageView getHintItem() {
        return hintItem;
    }

    public void setHintItem(ImageView item) {
        hintItem = item;
        addView(item);
        hintItem.setOnClickListener(toggleListener);
    }

    public void setHintItemImageResource(int resId) {
        if (hintItem != null) hintItem.setImageResource(resId);
    }

    public void setHintClickListener(OnClickListener l) {
        hintClickListener = l;
    }

    public void addMenuItem(View item, MenuGuard guard) {
        // Inserting at index 0 keeps the hint last, which animateItems relies on to leave it
        // unmoved; items start invisible until the first expand.
        addView(item, 0);
        item.setVisibility(INVISIBLE);
        item.setOnClickListener(v -> handleItemClick(guard, v));
    }

    /** An item's own action, which answers whether the menu stays open. */
    public interface ItemAction {
        boolean onItemClick(View item);
    }

    public void addItem(View item, ItemAction action) {
        // The action's return value becomes the guard's answer, so returning true keeps the menu
        // open after the item's work has run.
        addMenuItem(item, () -> action.onItemClick(item));
    }

    private void handleItemClick(MenuGuard guard, View item) {
        if (ClickGuard.tryAcquire()) {
            // A null guard, or one that returns false, collapses the menu; the guard is consulted
            // only when ClickGuard.tryAcquire() succeeds.
            if (guard == null || !guard.isAllowed()) {
                collapse();
            }
            ClickGuard.release();
        }
    }

    public void setItemImageResource(int idx, int resId) {
        // Indexes count from the first item because the hint is the last child; the child must be
        // an ImageView, and the hint itself is left unchanged.
        ImageView v = (ImageView) getChildAt(idx);
        if (v != hintItem) {
            v.setImageResource(resId);
        }
    }

    private void animateItems(int dx, int dy, boolean expand) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            // The loop walks children from last to first, so i is 0 only for the hint; the zero
            // offsets that collapse passes mark the collapsing case.
            boolean isHintItem = count - (i + 1) == count - 1, collapse = dy == 0 && dx == 0;
            View target = getChildAt(count - (i + 1));

            target.setVisibility(VISIBLE);

            if (isHintItem) {
                // The hint is selected while collapsed and deselected while expanded.
                target.setSelected(!expand);
            }

            ViewPropertyAnimator animator = target.animate().setDuration(300).setInterpolator(interpolator);

            switch (StartPosition.values()[startPosition]) {
                case LEFT: animator.translationX(dx * i); break;
                case RIGHT: animator.translationX(-dx * i); break;
                case TOP: animator.translationY(dy * i); break;
                case BOTTOM: animator.translationY(-dy * i); break;
            }

            // Only items are hidden, and only once their slide back ends, so they stay visible
            // during the animation while the hint always remains visible.
            if (!isHintItem && collapse) animator.withEndAction(() -> hideView(target));

            animator.start();
        }
    }

    static void hideView(View v) {
        v.setVisibility(INVISIBLE);
    }
}
