/*
 * A text view that sends clicks through ClickThrottle and reports touches on its compound
 * drawables. setCompoundDrawables keeps the drawables, and onTouchEvent tests each ACTION_DOWN
 * against their bounds in the order bottom, top, left, right. Bottom and top hits notify the
 * listener and still let the view handle the touch. Left and right hits notify the listener and
 * cancel the gesture, and they accept touches a little outside the drawable.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrato.moment.base.ClickThrottle;

/**
 * Customized TextView
 *  1. ClickThrottle
 *  2. expands the touch area around the compound drawables
 */
public class AppTextView extends AppCompatTextView {
    private int touchX, touchY;
    private Drawable topDrawable, bottomDrawable, rightDrawable, leftDrawable;

    /** Delegate of the methods onDrawableClick */
    public interface DrawableClickListener {

        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        /** This method will be called when the drawables are touched */
        void onDrawableClick(DrawablePosition target);
    }

    private DrawableClickListener drawableClickListener;

    public AppTextView(Context context) {
        super(context);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Every listener is wrapped, so super always receives a non-null listener; a null one is
        // dropped inside dispatchClick and never runs.
        super.setOnClickListener(view -> dispatchClick(listener, view));
    }

    private static void dispatchClick(OnClickListener listener, View view) {
        if (listener == null) return;
        ClickThrottle.runThrottled(() -> invokeClick(listener, view));
    }

    private static void invokeClick(OnClickListener listener, View view) {
        listener.onClick(view);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null argument leaves the drawable stored earlier in place, so it is still tested for
        // touches after being removed from display.
        if (left != null) leftDrawable = left;
        if (right != null) rightDrawable = right;
        if (top != null) topDrawable = top;
        if (bottom != null) bottomDrawable = bottom;

        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is tested; moves and ups go straight to the normal text view
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            if (bottomDrawable != null && bottomDrawable.getBounds().contains(touchX, touchY)) {
                if (drawableClickListener != null) {
                    drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.BOTTOM);
                }
                return super.onTouchEvent(event);
            }

            if (topDrawable != null && topDrawable.getBounds().contains(touchX, touchY)) {
                if (drawableClickListener != null) {
                    drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.TOP);
                }
                return super.onTouchEvent(event);
            }

            if (leftDrawable != null) {
                Rect bounds = leftDrawable.getBounds();
                float scale = getResources().getDisplayMetrics().density;
                // The margin is 13 dp rounded to pixels: at density 2.0 it is (int)(26 + 0.5) = 26
                // px.
                int tapOffsetAroundLeftDrawable = (int) (13 * scale + 0.5);
                int x = touchX;
                int y = touchY;

                if (!bounds.contains(touchX, touchY)) {
                    // A touch outside the drawable is moved back up and left by the margin; a
                    // coordinate that would become zero or negative keeps its raw value.
                    x = touchX - tapOffsetAroundLeftDrawable;
                    y = touchY - tapOffsetAroundLeftDrawable;
                    if (x <= 0) x = touchX;
                    if (y <= 0) y = touchY;

                    // Both coordinates take the smaller value, so the shifted point lies on a
                    // diagonal.
                    if (x < y) y = x;
                }

                if (bounds.contains(x, y) && drawableClickListener != null) {
                    drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.LEFT);
                    // Changing the event to a cancel and returning false on the down event means
                    // this view gets no more events from the gesture, so no text click or cursor
                    // move follows.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }

            if (rightDrawable != null) {
                Rect bounds = rightDrawable.getBounds();
                // Unlike the left margin, this margin is 13 raw pixels with no density scaling.
                int tapOffsetAroundRightDrawable = 13;

                int x, y;
                x = touchX + tapOffsetAroundRightDrawable;
                y = touchY - tapOffsetAroundRightDrawable;

                // Example: width 300 and touch (290, 40) give x = 300 - 303 = -3, which becomes
                // 10, and y = 27; that point is then tested against the drawable's bounds.
                x = this.getWidth() - x;

                if (x <= 0) x += tapOffsetAroundRightDrawable;
                if (y <= 0) y = touchY;

                if (bounds.contains(x, y) && drawableClickListener != null) {
                    drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.RIGHT);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                // If a right drawable exists, this returns here whether or not it was hit.
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        rightDrawable = null;
        bottomDrawable = null;
        leftDrawable = null;
        topDrawable = null;
        super.finalize();
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }
}
