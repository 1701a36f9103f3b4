/*
 * TextView that routes click listeners through ClickGuard and reports taps on its compound
 * drawables to a DrawableClickListener. setCompoundDrawables keeps its own references to the four
 * drawables so that onTouchEvent can test their bounds on ACTION_DOWN. It checks bottom, top, left
 * and right in that order and stops at the first match. Bottom and top hits still pass the event
 * on to TextView. A left or right hit with a listener set turns the event into a cancel and
 * returns false. The listener is installed through setDrawableClickListener and may be null, in
 * which case no position is reported.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrato.moment.base.ClickGuard;

public class AdaptedTextView extends TextView {
    public interface DrawableClickListener {
        enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }
        void onDrawableClick(DrawablePosition target);
    }

    private Drawable bottomDrawable;
    private Drawable topDrawable;
    private Drawable rightDrawable;
    private Drawable leftDrawable;

    private int touchX, touchY;
    private DrawableClickListener drawableClickListener;

    public AdaptedTextView(Context context) {
        super(context);
    }

    public AdaptedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // A null listener is wrapped too, so every click, whatever listener was passed, goes
        // through dispatchClick.
        super.setOnClickListener(view -> dispatchClick(l, view));
    }

    static void dispatchClick(OnClickListener listener, View view) {
        // The listener runs only when ClickGuard.tryAcquire() returns true, and release() follows
        // it; when acquisition fails the click is dropped.
        if (ClickGuard.tryAcquire()) {
            if (listener != null) listener.onClick(view);
            ClickGuard.release();
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        leftDrawable = left;
        rightDrawable = right;
        topDrawable = top;
        bottomDrawable = bottom;

        // The cached references let onTouchEvent test each drawable's bounds directly.
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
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

                // pad the touch area by 13dp
                int pad = (int) (getResources().getDisplayMetrics().density * 13 + 0.5);
                // The 13 dp padding above is rounded to whole pixels, so a density of 2.0 gives
                // 26.5, truncated to 26.
                int left2 = touchX;
                int top2 = touchY;

                // on a miss, retry with the touch point moved up and left by the padding
                if (!bounds.contains(touchX, touchY)) {
                    // With a pad of 26, a touch at (30, 50) becomes (4, 24), and since 4 is below
                    // 24 the y is lowered to 4; a coordinate that would drop to 0 or less keeps
                    // its original value instead.
                    left2 = touchX - pad;
                    top2 = touchY - pad;
                    left2 = left2 <= 0 ? touchX : left2;
                    top2 = top2 <= 0 ? touchY : top2;
                    if (left2 < top2) {
                        top2 = left2;
                    }
                }

                if (bounds.contains(left2, top2) && drawableClickListener != null) {
                    drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.LEFT);
                    // Super is not called, so TextView never sees this press and no click fires
                    // for it; returning false on ACTION_DOWN also means the rest of the gesture is
                    // not delivered to this view.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
            }

            if (rightDrawable != null) {
                Rect bounds = rightDrawable.getBounds();

                int right2 = touchX + 13;
                int top2 = touchY - 13;
                int dx = getWidth() - right2;
                right2 = dx <= 0 ? dx + 13 : dx;
                top2 = top2 <= 0 ? touchY : top2;

                if (bounds.contains(right2, top2) && drawableClickListener != null) {
                    drawableClickListener.onDrawableClick(DrawableClickListener.DrawablePosition.RIGHT);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                // Whenever a right drawable exists the method ends here, hit or not, with
                // TextView's own handling.
                return super.onTouchEvent(event);
            }
        }

        // Events other than ACTION_DOWN, and presses that match no drawable, get TextView's usual
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        rightDrawable = bottomDrawable = leftDrawable = topDrawable = null;
        super.finalize();
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }
}
