/*
 * Supplies the fast scroller's handle and bubble views and keeps both so that later calls can
 * measure them. The handle is a plain View whose background is an inset drawable, sized across or
 * along the scroll axis depending on orientation. The bubble is inflated from a layout and also
 * serves as the bubble's TextView. provideHandleView and provideBubbleView must run before
 * getBubbleOffset, provideBubbleTextView and provideBubbleBehavior, because those methods read the
 * stored views. Only the bubble gets a show/hide behavior.
 */
package com.futuremind.recyclerviewfastscroll.viewprovider;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrato.moment.R;

/**
 * Indicator with default bubble.
 */
public class DefaultScrollerViewProvider extends ScrollerViewProvider {

    private View bubbleView;
    private View handleView;

    @Override
    public View provideHandleView(ViewGroup handleFrame) {
        handleView = new View(getContext());

        // The inset is applied only across the scroll axis. For a vertical scroller the left and
        // right insets equal fastscroll__handle_inset and top/bottom are 0, which narrows the
        // drawable inside the wider clickable width.
        int v_handleInset_fix = getScroller().isVertical()? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);
        int h_handleInset_fix = getScroller().isVertical()? getContext().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset) : 0;
        InsetDrawable insetDrawable = new InsetDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.fastscroll__default_handle),
                h_handleInset_fix, v_handleInset_fix, h_handleInset_fix, v_handleInset_fix
        );

        com.futuremind.recyclerviewfastscroll.Utils.setBackground(handleView, insetDrawable);

        // Width and height swap with getScroller().isVertical(); one side is always the clickable
        // width, the other the handle height.
        int width = getContext().getResources().getDimensionPixelSize(
                getScroller().isVertical() ? R.dimen.fastscroll__handle_clickable_width : R.dimen.fastscroll__handle_height);
        int height = getContext().getResources().getDimensionPixelSize(
                getScroller().isVertical() ? R.dimen.fastscroll__handle_height : R.dimen.fastscroll__handle_clickable_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        handleView.setLayoutParams(params);

        return handleView;
    }

    @Override
    public View provideBubbleView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        bubbleView = inflater.inflate(
                R.layout.fastscroll__default_bubble, container, false);
        return bubbleView;
    }

    @Override
    public TextView provideBubbleTextView() {
        // This assumes the root of fastscroll__default_bubble is a TextView; any other root type
        // makes this cast throw ClassCastException.
        return (TextView) bubbleView;
    }

    @Override
    public int getBubbleOffset() {
        // The offset places the bubble's far edge on the handle's centre. For example, a handle 40
        // px tall and a bubble 60 px tall give 20 - 60 = -40. Before layout both sizes are 0, so
        // the result is 0.
        float handle, bubble;
        if(getScroller().isVertical()){
            handle = handleView.getHeight()/2f;
            bubble = bubbleView.getHeight();
        } else {
            handle = handleView.getWidth()/2f;
            bubble = bubbleView.getWidth();
        }
        return (int) (handle - bubble);
    }

    @Override
    protected ViewBehavior provideBubbleBehavior() {
        // Pivot ratios of 1f put the pivot at the bubble's measured width and height, its
        // bottom-right corner, so the animations run from there.
        return new DefaultBubbleBehavior(
            new VisibilityAnimationManager.Builder(bubbleView)
                .withPivotX(1f)
                .withPivotY(1f)
                .build()
        );
    }

    @Override
    protected ViewBehavior provideHandleBehavior() {
        // No behavior object is created for the handle.
        return null;
    }
}
