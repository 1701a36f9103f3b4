/*
 * Slides the list panel of a GeoinfoView by animating the RecyclerView's top margin between a
 * collapsed strip at the bottom, an expanded state just below the status bar, and off-screen.
 * measureLayout must complete before any animation, since collapsedTop and expandedTop stay 0
 * until then. The touch listener decides from each gesture whether to expand, collapse or dismiss.
 * The update callbacks dim the parent background and resize the first list item in step with the
 * margin. expanded is the shared state that every animate method checks and flips.
 */
package com.talrato.moment.ui.geoinfo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.ui.geoinfo.vh.ArrowViewHolder;
import com.talrato.moment.ui.geoinfo.vh.TertiaryGeoinfoViewHolder;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.ViewUtils;

public class GeoinfoSlider {
    private static final String TAG = "c";

    private final GeoinfoView owner;
    /**
     * True only between animateExpand and the next animateCollapse; the touch listener reads it to
     * choose what a gesture does.
     */
    boolean expanded;

    /**
     * Top margins in pixels for the two resting states; a collapsedTop of 0 doubles as "not yet
     * measured".
     */
    private int collapsedTop;
    private int expandedTop;
    
    /**
     * Full height of the first list item when expanded; it is scaled by the animation progress
     * while sliding.
     */
    private int headHeight;

    private Animator.AnimatorListener collapseListener;
    private Animator.AnimatorListener expandListener;
    private Animator.AnimatorListener dismissListener;
    /**
     * One-shot flag consumed by showWithFade.
     */
    boolean fadeEnabled;

    GeoinfoSlider(GeoinfoView view) {
        owner = view;

        view.listView.setOnTouchListener(touchListener);
    }

    /**
     * Listener attached to the expand animation.
     * @param expandListener
     */
    public void setExpandListener(Animator.AnimatorListener expandListener) {
        this.expandListener = expandListener;
    }
    
    /**
     * Listener attached to the collapse animation.
     * @param collapseListener 
     */
    public void setCollapseListener(Animator.AnimatorListener collapseListener) {
        this.collapseListener = collapseListener;
    }

    /**
     * Listener attached to the dismiss animation.
     * @param dismissListener 
     */
    public void setDismissListener(Animator.AnimatorListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    
    /**
     * Runs callback at once when already measured. Otherwise it waits for the next pre-draw pass,
     * when the view has a real height, and removes the listener so it fires only once. It then
     * computes both tops and parks the list at the collapsed margin; e.g. height 1920 px with 88
     * dp = 264 px gives collapsedTop 1656.
     */
    public void measureLayout(Action callback) {
        if (0 != collapsedTop) {
            Logger.debug(TAG, "measureLayout: " + collapsedTop);
            callback.call();
        } else {
            owner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                
                @Override
                public boolean onPreDraw() {
                    owner.getViewTreeObserver().removeOnPreDrawListener(this);
                    collapsedTop = owner.getHeight() - ViewUtils.dpToPixels(88.0F);
                    expandedTop = ViewUtils.getStatusBarHeight();
                    Logger.debug(TAG, "measureLayout { view_height: " + owner.getHeight() + ", collapsed: " + collapsedTop + ", expanded: " + expandedTop + " }");
                    
                    RecyclerView clv = owner.listView;
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) clv.getLayoutParams();
                    lp.topMargin = collapsedTop;
                    clv.setLayoutParams(lp);
                    callback.call();
                    return true;
                }
            });
        }
    }
    
    public void setHeadHeight(int imageHeight) {
        // Space left for the first item after the image and 52 dp of fixed spacing; e.g. height
        // 1920, image 600 and density 3 give 1920 - 600 - 156 = 1164. Needs the view laid out, as
        // it reads getHeight.
        headHeight = owner.getHeight() - imageHeight - ViewUtils.dpToPixels(20.0F) - ViewUtils.dpToPixels(24.0F) - ViewUtils.dpToPixels(8.0F);
        Logger.debug(TAG, "setHeadHeight { height: " + imageHeight + ", view_height: " + owner.getHeight() + ", space: " + headHeight + " }");
    }
    
    /**
     * Does nothing unless fadeEnabled is set, and clears it here, so it runs once per setting; the
     * slide-out is given hideView and the slide-in is given showView.
     */
    public void showWithFade() {
        if (fadeEnabled) {
            fadeEnabled = false;
            AnimHelper.slideOutToBottom(owner, null, this::hideView);
            AnimHelper.slideInFromBottom(owner, this::showView, null);
        }
    }
    
    private void hideView(Animation animation) {
        owner.setVisibility(View.GONE);
    }

    private void showView(Animation animation) {
        owner.setVisibility(View.VISIBLE);
    }
    
    /**
     * Animate to dismiss the GeoinfoView.
     */
    public boolean animateDismiss() {
        Logger.debug(TAG, "animateDismiss: " + expanded);
        // Refused while expanded, so dismiss only starts from the collapsed state; the return
        // value says whether an animation was scheduled.
        if (expanded) {
            return false;
        }

        RecyclerView clv = owner.listView;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) clv.getLayoutParams();
        
        // Runs from the current margin to the view height, pushing the list below the bottom edge
        // in 200 ms after a 100 ms delay.
        ValueAnimator anim = ValueAnimator.ofInt(lp.topMargin, owner.getHeight()).setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(animation -> applyTopMargin(lp, clv, animation));
        anim.addListener(dismissListener);
        owner.postDelayed(anim::start, 100);
        return true;
    }
    
    /**
     * Reassigns the same params object so the RecyclerView lays out again with the new margin.
     */
    private static void applyTopMargin(ViewGroup.MarginLayoutParams lp, RecyclerView clv, ValueAnimator animation) {
        lp.topMargin = (int) animation.getAnimatedValue();
        clv.setLayoutParams(lp);
    }

    /**
     * Animate to collapse the GeoinfoView.
     */
    public boolean animateCollapse() {
        Logger.debug(TAG, "animateCollapse: " + expanded);
        if (!expanded) {
            return false;
        }
        
        // Flipped before the animation starts, so the arrow row rebind and the touch listener
        // already see the collapsed state.
        expanded = false;
        RecyclerView clv = owner.listView;
        owner.adapter.updateItem(GeoinfoAdapter.ItemId.ARROW);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) clv.getLayoutParams();
        int fromValue = lp.topMargin;
        // Total travel, used to turn the current margin into progress.
        final int deltaValue = collapsedTop - fromValue;
        ValueAnimator anim = ValueAnimator.ofInt(fromValue, collapsedTop).setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(animation -> onCollapseUpdate(lp, clv, fromValue, deltaValue, animation));
        anim.addListener(collapseListener);
        owner.postDelayed(anim::start, 100);
        return true;
    }

    private void onCollapseUpdate(ViewGroup.MarginLayoutParams lp, RecyclerView clv, int fromValue, final int deltaValue, ValueAnimator animation) {
        lp.topMargin = (int) animation.getAnimatedValue();
        clv.setLayoutParams(lp);
        // Keeps the list at its top so position 0 stays bound and can be resized below.
        clv.scrollToPosition(0);
        
        // alpha falls from 1 to 0 as the margin reaches collapsedTop. E.g. moving from 72 to 1656
        // (delta 1584), at margin 864 the progress is 0.5, so alpha is 0.5, background alpha is 64
        // of 128 and the first item is at half headHeight.
        float alpha = 1 - ((lp.topMargin - fromValue) * 1.0f / deltaValue);
        ((ViewGroup)clv.getParent()).setBackgroundColor(Color.argb((int)(alpha * 128), 0, 0, 0));
        
        // Null when position 0 is not laid out; then only the margin and background change.
        TertiaryGeoinfoViewHolder holder = (TertiaryGeoinfoViewHolder)clv.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            ViewGroup.LayoutParams lp1 = holder.itemView.getLayoutParams();
            lp1.height = (int)(headHeight * alpha);
            holder.itemView.setLayoutParams(lp1);
        }
    }
    
    /**
     * Animate to expand the GeoinfoView.
     */
    public boolean animateExpand() {
        Logger.debug(TAG, "animateExpand: " + expanded);
        // Refused if already expanded; otherwise mirrors animateCollapse, with travel up to
        // expandedTop.
        if (expanded) {
            return false;
        }
        expanded = true;

        owner.adapter.updateItem(GeoinfoAdapter.ItemId.ARROW);
        RecyclerView clv = owner.listView;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) clv.getLayoutParams();
        int fromValue = lp.topMargin;
        final int deltaValue = fromValue - expandedTop;
        ValueAnimator anim = ValueAnimator.ofInt(lp.topMargin, expandedTop).setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(animation -> onExpandUpdate(lp, clv, fromValue, deltaValue, animation));
        anim.addListener(expandListener);
        owner.postDelayed(anim::start, 100);
        return true;
    }

    private void onExpandUpdate(ViewGroup.MarginLayoutParams lp, RecyclerView clv, int fromValue, final int deltaValue, ValueAnimator animation) {
        lp.topMargin = (int) animation.getAnimatedValue();
        clv.setLayoutParams(lp);
        // alpha rises from 0 to 1, so the background darkens up to 128 and the first item grows to
        // headHeight; e.g. from 1656 to 72, at margin 1260 alpha = 396 / 1584 = 0.25.
        float alpha = (float) (fromValue - lp.topMargin) / deltaValue;
        ((ViewGroup)clv.getParent()).setBackgroundColor(Color.argb((int)(alpha * 128), 0, 0, 0));
        
        TertiaryGeoinfoViewHolder holder = (TertiaryGeoinfoViewHolder)clv.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            ViewGroup.LayoutParams lp1 = holder.itemView.getLayoutParams();
            lp1.height = (int)(headHeight * alpha);
            holder.itemView.setLayoutParams(lp1);
        }
    }
    
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Raw screen coordinates of the last down; moved is set when that down hit the first row
        // or the arrow row.
        int downX, downY;
        boolean moved;
        
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Until loadState reaches 2 every event is consumed, so the list cannot be scrolled or
            // tapped.
            if (owner.loadState.get() < 2) {
                return true;
            }
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            RecyclerView clv = owner.listView;
            
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    moved = false;
                    // Position of the row under the finger, in list-local coordinates; moved marks
                    // a press on a TertiaryGeoinfoViewHolder or ArrowViewHolder row.
                    int position = clv.getChildLayoutPosition(clv.findChildViewUnder(event.getX(), event.getY()));
                    if (position != RecyclerView.NO_POSITION) {
                        RecyclerView.ViewHolder vh = clv.findViewHolderForAdapterPosition(position);
                        moved = vh instanceof TertiaryGeoinfoViewHolder || vh instanceof ArrowViewHolder;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Consumed while collapsed so the list does not scroll; the gesture is judged
                    // on release instead.
                    if (!expanded) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Both coordinates at zero are taken as no down recorded for this gesture.
                    if (downX == 0 && downY == 0) {
                        return true;
                    }
                    
                    // A press on the first row or the arrow row collapses the panel when expanded.
                    // When already collapsed, animateCollapse returns false and the swipe checks
                    // below still run.
                    if (moved) {
                        moved = false;
                        if (animateCollapse()) {
                            return true;
                        }
                    }
                    
                    int deltaX = x - downX;
                    int deltaY = y - downY;
                    int deltaDis = Math.abs(deltaY);
                    int directionY = 0;
                    
                    // directionY is -1 for a mostly downward move, 1 for a mostly upward one, and
                    // 0 when horizontal movement is at least as large; e.g. down at y 1700 and up
                    // at 1500 give deltaY -200 and directionY 1.
                    if (deltaDis > Math.abs(deltaX)) {
                        directionY = deltaY > 0 ? -1 : 1;
                    }
                    
                    // While collapsed, anything but a downward move expands, taps included.
                    if (!expanded && directionY != -1) {
                        animateExpand();
                        return true;
                    }
                    
                    // A downward move beyond 10 px collapses when the list is at its top. The
                    // return true holds even when animateCollapse declines because the panel is
                    // already collapsed, so dismiss is reached only when the list can still scroll
                    // up.
                    if (deltaDis > 10 && directionY == -1) {
                        if (!clv.canScrollVertically(-1)) {
                            animateCollapse();
                            return true;
                        }
                        
                        if (!expanded && owner.dismissEnabled) {
                            animateDismiss();
                            return true;
                        }
                    }
                    
                    break;
            }
            // Unconsumed events go on to the RecyclerView's normal handling.
            return false;
        }
    };
    
}
