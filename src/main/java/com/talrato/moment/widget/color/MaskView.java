/*
 * A touch-driven overlay that darkens the whole view except a circular or 16:9 rectangular hole
 * (maskRect) and outlines that hole in white. onSizeChanged sizes the hole to fit the view and
 * resets it there; a drag moves it, and a pinch resizes it around its center. Both gestures keep
 * it inside minX..maxX and minY..maxY, and onDraw rebuilds the fill paths from maskRect on every
 * frame. Callers read the hole back through getMaskRect or getMaskRectExcludeBound.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ViewUtils;

public class MaskView extends View {
    /**
     * Both paths are reset and rebuilt in every onDraw, so they hold no state between frames.
     */
    private Path outerPath;
    private Path innerPath;

    private Paint paint;

    // 4097 = circle, 4098 = rectangle
    private int shape = 4097;
    /**
     * Pulls the circle's darkened edge in from maskRect's edge; converted from 5 dp in init.
     */
    private float inset = 0;
    /**
     * Hole size fitted to the view in onSizeChanged; pinch scaling caps the hole at this size and
     * floors it at 30% of it.
     */
    private RectF defaultRect;
    /**
     * Stroke width of the white outline. It is also used to keep the default rectangle and the X
     * bounds half a stroke inside the view.
     */
    private float borderWidth;
    /**
     * Current hole in view pixels, changed by drag, pinch and onSizeChanged.
     */
    private RectF maskRect;

    /**
     * Hole size at the last finger release, used as the base of each pinch; -1 until the first
     * onSizeChanged fills it from defaultRect.
     */
    private float initialWidth = -1, initialHeight = -1;
    private boolean moveable = false, scaleable = false;
    /**
     * Drag and pinch bounds in view pixels; -1 until onSizeChanged or setBoundary sets them.
     */
    private int minX = -1, maxX = -1, minY = -1, maxY = -1;
    /**
     * Cleared by a pinch so the same gesture stops dragging; set again on ACTION_UP.
     */
    private boolean dragAllowed = true;
    /**
     * Once setBoundary runs, onSizeChanged no longer overwrites minY and maxY.
     */
    private boolean boundarySet = false;

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; the dp values depend on ViewUtils.dpToPixels at
     * construction time.
     */
    private void init() {
        outerPath = new Path();
        innerPath = new Path();
        paint = new Paint();

        setBackgroundColor(Color.TRANSPARENT);
        inset = ViewUtils.dpToPixels(5.0F);
        borderWidth = ViewUtils.dpToPixels(4.0F);
        defaultRect = new RectF();
        maskRect = new RectF();

        initTouch();
    }

    private void initTouch() {
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        setOnTouchListener(new OnTouchListener() {
            // Finger position and hole edges captured at ACTION_DOWN; each MOVE offsets from
            // these, not from the previous event.
            private float downX, downY, startLeft, startRight, startTop, startBottom;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the events to other handlers, so a non-moveable mask
                // reacts to neither drag nor pinch.
                if (!moveable) return false;

                if (dragAllowed) {
                    if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        downX = event.getX();
                        downY = event.getY();
                        startLeft = maskRect.left;
                        startRight = maskRect.right;
                        startTop = maskRect.top;
                        startBottom = maskRect.bottom;
                    } else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
                        float offsetX = event.getX() - downX;
                        maskRect.left = startLeft + offsetX;
                        maskRect.right = startRight + offsetX;
                        // Both edges shift by the same offset, and an overshoot pins the hole to
                        // the bound at its full width, e.g. minX 6, startLeft 100, offset -120
                        // gives left 6 and right 6 + width.
                        if ( startLeft + offsetX < minX) {
                            maskRect.right = minX + maskRect.width();
                            maskRect.left = minX;
                        } else if ( startRight + offsetX > maxX) {
                            maskRect.left = maxX - maskRect.width();
                            maskRect.right = maxX;
                        }

                        float offsetY = event.getY() - downY;
                        maskRect.top = startTop + offsetY;
                        maskRect.bottom = startBottom + offsetY;
                        // Vertical clamp mirrors the horizontal one against minY and maxY, which
                        // setBoundary may have narrowed.
                        if ( startTop + offsetY < minY) {
                            maskRect.bottom = minY + maskRect.height();
                            maskRect.top = minY;
                        } else if ( startBottom + offsetY > maxY) {
                            maskRect.top = maxY - maskRect.height();
                            maskRect.bottom = maxY;
                        }

                        postInvalidate();
                    }
                }

                // Release ends any pinch lock and records the current size as the base for the
                // next pinch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragAllowed = true;
                    initialWidth = maskRect.width();
                    initialHeight = maskRect.height();
                }

                // The scale detector sees every event, including DOWN and UP, so it can track the
                // pinch from its start.
                if (scaleable) scaleGestureDetector.onTouchEvent(event);

                return true;
            }
        });
    }

    public void setShape(int shape) {
        this.shape = shape;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Before layout the size is zero, so there is nothing to draw.
        if (w == 0 || h == 0) return;

        outerPath.reset();
        innerPath.reset();

        // Upper path traces the top semicircle right to left (y = cy - r·sin, screen y grows
        // down), then runs out to the left edge, over the top and back down. This fills the upper
        // half around the arc.
        if (shape == 4097) {
            float cx = maskRect.centerX(), cy = maskRect.centerY();
            float radius = maskRect.width()/2 - inset;
    
            outerPath.moveTo(w - inset, maskRect.centerY());
            for (int deg = 0; deg <= 180; ++deg) outerPath.lineTo((float) (Math.cos(deg * Math.PI / 180) * radius) + cx, cy - (float) (radius * Math.sin(deg * Math.PI / 180)));
            outerPath.lineTo(0, maskRect.centerY());
            outerPath.lineTo(0, 0);
            outerPath.lineTo(w, 0);
            outerPath.lineTo(w, maskRect.centerY());
            outerPath.close();
    
            // Lower path is the mirror: it traces the bottom arc from 180 to 360 degrees, then
            // fills the lower half. Together both halves leave a circular hole.
            innerPath.moveTo(inset, maskRect.centerY());
            for (int deg = 180; deg <= 360; ++deg) innerPath.lineTo((float) (radius * Math.cos(deg * Math.PI / 180)) + cx, cy - (float) (radius * Math.sin(deg * Math.PI / 180)));
            innerPath.lineTo(w, maskRect.centerY());
            innerPath.lineTo(w, h);
            innerPath.lineTo(0, h);
            innerPath.lineTo(0, maskRect.centerY());
            innerPath.close();
        } else if (shape == 4098) {
            // The rectangle case puts two subpaths in outerPath, one above and one below the
            // center line, each with a notch for its half of maskRect. innerPath stays empty after
            // the reset, so drawing it paints nothing.
            outerPath.moveTo(0, 0);
            outerPath.lineTo(w, 0);
            outerPath.lineTo(w, maskRect.centerY());
            outerPath.lineTo(maskRect.right, maskRect.centerY());
            outerPath.lineTo(maskRect.right, maskRect.top);
            outerPath.lineTo(maskRect.left, maskRect.top);
            outerPath.lineTo(maskRect.left, maskRect.centerY());
            outerPath.lineTo(0, maskRect.centerY());
            outerPath.close();
    
            outerPath.moveTo(0, maskRect.centerY());
            outerPath.lineTo(maskRect.left, maskRect.centerY());
            outerPath.lineTo(maskRect.left, maskRect.bottom);
            outerPath.lineTo(maskRect.right, maskRect.bottom);
            outerPath.lineTo(maskRect.right, maskRect.centerY());
            outerPath.lineTo(w, maskRect.centerY());
            outerPath.lineTo(w, h);
            outerPath.lineTo(0, h);
            outerPath.close();
        }

        // Reset clears any style left from the previous frame; the fill colour 0xaa000000 is
        // translucent black in ARGB.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xaa000000);
        canvas.drawPath(outerPath, paint);
        canvas.drawPath(innerPath, paint);

        float borderWidth = ViewUtils.dpToPixels(4.0F);
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.WHITE);
        // The stroke is centered on its geometry, so the circle's radius is pulled in by the
        // border width; the rectangle outline sits directly on maskRect.
        if (shape == 4097)
            canvas.drawCircle(maskRect.centerX(), maskRect.centerY(), maskRect.width()/2 - borderWidth, paint);
        else if (shape == 4098)
            canvas.drawRect(maskRect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Circle example: w 1080, h 1920, inset 15 px, border 12 px gives radius 540 - 15 - 6 =
        // 519, centered at (540, 960).
        if (shape == 4097) {
            int cx = w / 2, cy = h / 2;
            float radius = Math.min(w, h) / 2 - inset;
            radius -= borderWidth/2;
            defaultRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        } else if (shape == 4098) {
            int cx = w / 2, cy = h / 2;
            float maskW = w;
            // Int math limits the width to a 16:9 box of the height. For example, w 1080 and h 600
            // give 600*16/9 = 1066, so maskW is 1066 and maskH 599.625, each then shrunk by half a
            // stroke on both sides.
            if (w > h * 16/9) maskW = h * 16/9;
            // 16:9 aspect ratio
            float maskH = maskW * 9/16;
            defaultRect.set(cx - maskW/2 + borderWidth/2, cy - maskH/2 + borderWidth/2, cx + maskW/2 - borderWidth/2, cy + maskH/2 - borderWidth/2);
        }

        // Bounds follow the current size, except Y values given by setBoundary, which survive
        // layout; X bounds keep half the stroke width off the view edges.
        minX = (int) (borderWidth / 2);
        maxX = (int) (w - borderWidth / 2);

        if (!boundarySet) {
            minY = 0;
            maxY = h;
        }

        // Only the first layout sets the pinch base; later size changes keep whatever the last
        // release recorded.
        if (initialWidth == -1) initialWidth = defaultRect.width();
        if (initialHeight == -1) initialHeight = defaultRect.height();

        // Every size change puts the hole back at its default, dropping any earlier drag or pinch.
        maskRect.set(defaultRect.left, defaultRect.top, defaultRect.right, defaultRect.bottom);
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public void setScaleable(boolean scaleable) { this.scaleable = scaleable; }


    /**
     * X stays as it is; Y is shifted so minY becomes 0 and clamped at 0, e.g. top 150 with minY
     * 100 gives 50. Fractions are truncated to int.
     */
    public Rect getMaskRectExcludeBound() {
        return new Rect((int) maskRect.left, (int) Math.max(maskRect.top - minY , 0), (int) maskRect.right, (int) Math.max(maskRect.bottom - minY, 0));
    }

    public Rect getMaskRect() { return new Rect((int) maskRect.left, (int) maskRect.top, (int) maskRect.right, (int) maskRect.bottom); }
    /**
     * Takes effect at once for gestures, and boundarySet stops later layouts from replacing these
     * values.
     */
    public void setBoundary(int minY, int maxY) {
        this.minY = minY;
        this.maxY = maxY;
        boundarySet = true;
    }

    /**
     * Pinch handler: scales the hole about its center from the size at the last release, clamped
     * in size and position.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleRatio = detector.getScaleFactor();

            Logger.logDebug("[onScale] scaleFactor: " + scaleRatio);

            // getScaleFactor is the detector's factor for this step, applied to the stored base
            // size, not to the current maskRect.
            float newWidth = initialWidth * scaleRatio;
            float newHeight = initialHeight * scaleRatio;

            // Limits each side to 30%–100% of the default, e.g. default width 1038 with base 1038
            // and factor 0.2 gives 207.6 → 311.4.
            newWidth = Math.max(Math.min(newWidth, defaultRect.width()), defaultRect.width() * 0.3f);
            newHeight = Math.max(Math.min(newHeight, defaultRect.height()), defaultRect.height() * 0.3f);

            // If the scaled hole fits strictly inside all four bounds, it stays centered where it
            // is.
            if (maskRect.centerX() - newWidth / 2 > minX && maskRect.centerY() - newHeight / 2 > minY &&
                    maskRect.centerX() + newWidth / 2 < maxX && maskRect.centerY() + newHeight / 2 < maxY) {
                maskRect.set(maskRect.centerX() - newWidth / 2, maskRect.centerY() - newHeight / 2, maskRect.centerX() + newWidth / 2, maskRect.centerY() + newHeight / 2);
    
                postInvalidate();
                dragAllowed = false;
                return super.onScale(detector);
            }

            // Otherwise each crossed bound pins that edge and keeps the new size. The checks run
            // in order, and each one reads the center left by the one before.
            if (maskRect.centerX() - newWidth / 2 <= minX) {
                maskRect.set(minX, maskRect.centerY() - newHeight / 2, minX + newWidth, maskRect.centerY() + newHeight / 2);
            }
            if (maskRect.centerY() - newHeight / 2 <= minY) {
                maskRect.set(maskRect.centerX() - newWidth / 2, minY, maskRect.centerX() + newWidth / 2, minY + newHeight);
            }
            if (maskRect.centerX() + newWidth / 2 >= maxX) {
                maskRect.set(maxX - newWidth, maskRect.centerY() - newHeight / 2, maxX, maskRect.centerY() + newHeight / 2);
            }
            if (maskRect.centerY() + newHeight / 2 >= maxY) {
                maskRect.set(maskRect.centerX() - newWidth / 2, maxY - newHeight, maskRect.centerX() + newWidth / 2, maxY);
            }

            postInvalidate();
            // Stops the drag branch from moving the hole for the rest of this gesture.
            dragAllowed = false;

            return super.onScale(detector);
        }
    }
}
