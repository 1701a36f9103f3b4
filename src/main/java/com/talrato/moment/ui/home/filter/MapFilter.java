/*
 * A full-width map filter panel that holds a SubFilter beneath a CategoryFilter. It creates both
 * on first attach and slides the category bar in. Picking a category fills the SubFilter and
 * reports the category key and sub-filter ids to OnFilterChangeListener. Toggling sub-filters
 * reports again, and dismissing the SubFilter brings the bar back and reports an empty key and
 * list. hide slides the whole panel out, tags it during the animation against a second close, and
 * detaches it after a delay. expandCallback receives true when the bar finishes sliding in and
 * false when it is dismissed or the panel finishes closing.
 */
package com.talrato.moment.ui.home.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.util.List;

public class MapFilter extends FrameLayout {
    public interface OnFilterChangeListener {
        void onFilterChanged(String category, List<String> filters);
    }

    private static final String logTag = "MapFilter";

    private CategoryFilter categoryFilter;
    private SubFilter subFilter;

    private OnFilterChangeListener filterChangeListener;
    private ValueConsumer<Boolean> expandCallback;

    public MapFilter(Context context) {
        super(context);
    }

    public MapFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The panel consumes every touch its children leave unhandled, so touches in its area do
        // not reach views beneath it.
        setOnTouchListener((v, event) -> consumeTouch(v, event));
        setClipToPadding(false);
        setPadding(0, 0, 0, ViewUtils.dpToPixels(20.0F));

        // Children are created only once; a reattach keeps the existing ones and their state, but
        // the category bar still slides in again below.
        if (this.subFilter == null) {
            this.subFilter = new SubFilter(getContext());
            this.subFilter.setOnItemSelectedCallback(selected -> onSubFilterSelected(selected));
            this.subFilter.setDismissCallback(() -> onSubFilterDismissed());
            this.subFilter.setVisibility(View.GONE);
            addView(this.subFilter);
        }

        if (this.categoryFilter == null) {
            this.categoryFilter = new CategoryFilter(getContext());
            // touchListener is a field initialised during construction, so it is already set here
            // even though it is declared further down.
            this.categoryFilter.setOnTouchListener(touchListener);
            this.categoryFilter.setOnCategorySelectedCallback(cate -> onCategorySelected(cate));
            this.categoryFilter.setDismissCallback(() -> onCategoryDismissed());
            addView(this.categoryFilter);
        } else {
            Logger.debug(logTag, "CategoryFilter is instantiated.");
        }

        this.categoryFilter.show(true, () -> onExpanded());
    }

    private void onSubFilterSelected(List<String> selected) {
        if (filterChangeListener != null) {
            // The callback's list argument is not used; SubFilter's own selectedIds object is
            // passed, and later selections clear and refill that same list.
            filterChangeListener.onFilterChanged(categoryFilter.getSelectedCategory(), subFilter.getSelectedIds());
        }
    }

    private void onSubFilterDismissed() {
        // Showing without animation makes the bar visible at once and skips the show callback, so
        // expandCallback is not called on this path.
        categoryFilter.show(false, null);

        if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged("", Lists.newArrayList());
        }
    }

    private void onCategorySelected(CategoryFilter.CategoryItem item) {
        // setCategory fills selectedIds before the report, so the listener gets the category's
        // full starting selection; for example, "rewards" gives [gift, bonus] and "framyers" gives
        // [avatar].
        subFilter.setCategory(item);

        if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged(categoryFilter.getSelectedCategory(), subFilter.getSelectedIds());
        }
    }

    private void onCategoryDismissed() {
        if (expandCallback != null) expandCallback.accept(false);
    }

    private void onExpanded() {
        if (expandCallback != null) expandCallback.accept(true);
    }

    public void attachTo(LayerFragment layerFragment) {
        ViewUtils.attachView(layerFragment.getRootView(), this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns true when a visible SubFilter was hidden. Its dismiss callback then fires, which
     * brings the category bar back and reports an empty filter.
     */
    public boolean collapseSubFilter() {
        if (this.subFilter != null && this.subFilter.getVisibility() == View.VISIBLE) {
            this.subFilter.hide();
            return true;
        }

        return false;
    }

    /**
     * Because close passes false, it does nothing while the sub-filter is showing, yet it still
     * returns true.
     */
    public boolean close() { return hide(false); }

    /**
     * Drops the chosen sub-filters without reporting them: the sub-filter panel goes and the
     * category bar comes back. With close the filter also slides away.
     */
    public void resetFilter(boolean close) {
        if (this.subFilter != null) this.subFilter.setVisibility(View.GONE);
        if (this.categoryFilter != null) this.categoryFilter.show(false, null);
        if (close) close();
    }

    public boolean hide(boolean collapseFirst) {
        // With collapseFirst false and the sub-filter showing, nothing closes but true is
        // returned. With true the panel closes anyway, and onCloseEnd hides the sub-filter.
        if (this.subFilter != null && this.subFilter.getVisibility() == View.VISIBLE && !collapseFirst) return true;

        // A non-null tag marks a close animation under way, so repeated calls return false. The
        // panel must also have a parent to close.
        if ((ViewGroup) this.getParent() != null && this.getTag() == null) {
            AnimHelper.slideOutToTop(this,
                anim -> onCloseStart(anim),
                anim -> onCloseEnd(anim));

            // Detaching is posted on its own delay and does not wait for onCloseEnd.
            postDelayed(() -> detachFromParent(), 201L);
            return true;
        }

        return false;
    }

    private void onCloseStart(Animation anim) {
        setTag("animating");
    }

    private void onCloseEnd(Animation anim) {
        // Clearing the tag lets a later hide start a new close.
        setTag(null);
        subFilter.setVisibility(View.GONE);

        if (expandCallback != null) expandCallback.accept(false);
    }

    private void detachFromParent() {
        ViewUtils.detachView(this);
    }

    public void setOnExpandCallback(ValueConsumer<Boolean> callback) {
        this.expandCallback = callback;
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.filterChangeListener = listener;
    }

    // an upward swipe on the category bar closes the filter
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // These keep the press position between the events of one gesture.
        int downX, downY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int action = ev.getAction();
            int currentX = (int) ev.getX();
            int currentY = (int) ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = currentX;
                    this.downY = currentY;
                    Logger.verbose(logTag, "ACTION_DOWN => " + this.downX + "x" + this.downY);
                    return true;
                case MotionEvent.ACTION_UP:
                    // A press recorded at exactly (0,0) reads as no press, so the release is
                    // consumed without closing.
                    if (this.downX == 0 && this.downY == 0) return true;

                    int diffX = currentX - this.downX, diffY = currentY - this.downY;

                    int distance = Math.abs(diffY);

                    Logger.verbose(logTag, "ACTION_UP => distance=" + distance + ", diff_y=" + diffY);

                    // For example, down at (100,200) and up at (104,150) gives diffX 4 and diffY
                    // -50; distance 50 beats 4 and 10 and the move is upward, so the panel closes.
                    // An 8 px upward move stays under the threshold.
                    if (distance > Math.abs(diffX) && distance > 10 && diffY < 0) {
                        Logger.verbose(logTag, "ACTION_UP => dismiss ...");
                        close();
                    }

                    return true;

            }
            // Moves and other actions are not consumed.
            return false;
        }
    };

    public static MapFilter getOrCreate(LayerFragment fragment) {
        // Reuses a panel already found under map_filter; a new one gets that id so a later lookup
        // finds it once attached.
        MapFilter mapFilter = (MapFilter) fragment.findView(R.id.map_filter);

        if (mapFilter == null) {
            mapFilter = new MapFilter(fragment.getContext());
            mapFilter.setId(R.id.map_filter);
        }
        return mapFilter;
    }

    private static boolean consumeTouch(View v, MotionEvent event) { return true; }
}
