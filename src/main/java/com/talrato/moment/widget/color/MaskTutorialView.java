/*
 * Dims the whole view with a translucent black layer and leaves one or two holes in it, shaped as
 * a circle, rectangle or rounded rectangle, each paired with a hint bubble laid out next to an
 * invisible anchor child. Callers chain the setters, then showFirstHighlight and optionally
 * showSecondHighlight. Those methods convert screen rectangles to view-local y coordinates, store
 * them in the highlight fields and position the hints, and onDraw reads the same fields to build
 * the mask. The mask is two filled paths, one above a split line through the hole and one below
 * it, each tracing its side of the hole's outline so the hole itself is never painted.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrato.moment.util.UserContactUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.HintDialogView;
import com.talrato.moment.widget.HintDialogView2;
import com.talrato.moment.widget.easyview.FreeLayout;

/**
 * Every public setter, show method and reset returns this, so calls can be chained.
 */
public class MaskTutorialView extends FreeLayout {

    /**
     * Shape ids compared in onDraw; any other value leaves both paths empty after their reset, so
     * nothing is dimmed.
     */
    public static final int CIRCLE = 0x1001;
    public static final int RECT = 0x1002;
    public static final int ROUND_RECT = 0x1003;

    public MaskTutorialView(Context context) {
        super(context);
        setup(context);
    }

    public MaskTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MaskTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * When non-null, filled with opaque white at the end of onDraw; reset sets it back to null.
     */
    private Rect overlayRect;

    /**
     * upperPath covers the view above the split line and lowerPath the view below it; both are
     * reset and rebuilt on every onDraw.
     */
    private Path upperPath, lowerPath;
    private Paint paint;
    /**
     * Holes in view-local coordinates, where an empty rect means no hole. The show methods replace
     * these with the caller's own Rect objects, so later edits to those objects change what is
     * drawn on the next redraw.
     */
    private Rect highlightRect, secondHighlightRect;
    private float cornerRadius;
    /**
     * Empty Views placed over each anchor rectangle so the hints can be laid out relative to them.
     */
    private View anchorView, secondAnchorView;
    private HintDialogView firstHint;
    private HintDialogView2 secondHint;
    private String firstText, secondText;

    /**
     * Each anchor child is added before the hint whose rules refer to it, and both hints start
     * hidden until a show method reveals them.
     */
    private void setup(Context context) {
        upperPath = new Path();
        lowerPath = new Path();
        paint = new Paint();
        highlightRect = new Rect();
        secondHighlightRect = new Rect();
        // Default corner radius of 8 dp, converted to pixels; setCornerRadius replaces it.
        cornerRadius = ViewUtils.dpToPixels(8.0F);

        // With a transparent background, the only darkening comes from the paths drawn in onDraw.
        setBackgroundColor(Color.TRANSPARENT);

        anchorView = addFreeView(new View(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstHint = addFreeView(new HintDialogView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                anchorView, new int[]{RelativeLayout.ABOVE, RelativeLayout.ALIGN_START});
        firstHint.setVisibility(GONE);

        secondAnchorView = addFreeView(new View(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Until showSecondHighlight re-lays it out against secondAnchorView, this hint's rules
        // refer to anchorView.
        secondHint = addFreeView(new HintDialogView2(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                anchorView, new int[]{RelativeLayout.ABOVE, RelativeLayout.ALIGN_START});
        secondHint.setVisibility(GONE);
    }

    // Clears the highlights and hints
    public MaskTutorialView reset() {
        // With both rects at (0,0,0,0), onDraw's paths collapse to zero-area outlines above y 0
        // and fill the whole view below, so the view is fully dimmed with no hole.
        highlightRect.set(0, 0, 0, 0);
        secondHighlightRect.set(0, 0, 0, 0);

        firstText = "";
        firstHint.setHintText(firstText);
        firstHint.setVisibility(GONE);

        secondText = "";
        secondHint.setText(secondText);
        secondHint.setVisibility(GONE);
        // Null skips the white fill at the end of onDraw.
        overlayRect = null;

        // postInvalidate can be called off the UI thread and schedules the redraw.
        postInvalidate();
        return this;
    }

    public MaskTutorialView setFirstHintText(int id) {
        // The id is looked up as a string resource; an unknown id throws
        // Resources.NotFoundException.
        firstText = getResources().getString(id);
        firstHint.setHintText(firstText);
        return this;
    }

    public MaskTutorialView setSecondHintText(int id) {
        secondText = getResources().getString(id);
        secondHint.setText(secondText);
        return this;
    }

    /**
     * The flag chooses the gradient background on the first hint, while the second hint's flag
     * drives a bubble background instead.
     */
    public MaskTutorialView setFirstHintFlag(boolean hasFlag) {
        firstHint.setGradientBackground(hasFlag);
        return this;
    }

    public MaskTutorialView setSecondHintFlag(boolean hasFlag) {
        secondHint.setBubbleBackground(hasFlag);
        return this;
    }

    private int shape = CIRCLE;

    /**
     * The value is not checked against the three constants.
     */
    public MaskTutorialView setShape(int shape) {
        this.shape = shape;
        postInvalidate();
        return this;
    }

    /**
     * Takes dp, not pixels: a radius of 12 becomes dpToPixels(12f).
     */
    public MaskTutorialView setCornerRadius(int radius) {
        cornerRadius = ViewUtils.dpToPixels((float) radius);
        postInvalidate();
        return this;
    }

    /**
     * @param rect            position relative to screen
     * @param anchor          anchor position relative to screen
     * @param direction       CENTER_HORIZONTAL, ALIGN_START or ALIGN_END alignment of the hint to the anchor
     * @param tutorialOffsetY vertical offset of the hint in dp
     */
    public MaskTutorialView showFirstHighlight(Rect rect, Rect anchor, int direction, int tutorialOffsetY) {
        // Only ref.top, this view's top edge on screen, is used below.
        Rect ref = new Rect();
        getGlobalVisibleRect(ref);
        // Converts only the y values to view-local coordinates by editing the caller's Rects in
        // place; x values stay as given. Example: view top 63 on screen, rect.top 500 becomes 437.
        rect.top -= ref.top;
        rect.bottom -= ref.top;
        anchor.top -= ref.top;
        anchor.bottom -= ref.top;
        // Stores the caller's Rect itself, not a copy.
        highlightRect = rect;
        // In the default locale the x passed for the anchor is the gap between the anchor's right
        // edge and the screen's right edge: screen width 1080 and anchor.right 1000 give 80.
        // Otherwise anchor.left is used.
        if (UserContactUtils.isDefaultLocale()) {
            int right = ViewUtils.getScreenWidth() - anchor.right;
            setFreeView(anchorView, toLayoutUnit(right), toLayoutUnit(anchor.top), toLayoutUnit(anchor.width()), toLayoutUnit(anchor.height()));
        }
        else {
            setFreeView(anchorView, toLayoutUnit(anchor.left), toLayoutUnit(anchor.top), toLayoutUnit(anchor.width()), toLayoutUnit(anchor.height()));
        }

        // Each branch sets the hint's layout rules; a direction other than these three keeps the
        // hint's previous rules but still applies the margin and shows it.
        if (direction == RelativeLayout.CENTER_HORIZONTAL) {
            setFreeView(firstHint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{RelativeLayout.CENTER_HORIZONTAL}, anchorView, new int[]{RelativeLayout.ABOVE});
            // post runs the triangle placement on a later turn of the UI thread's queue, after
            // these new layout rules have been set.
            post(this::centerFirstTriangle);
        }
        else if (direction == RelativeLayout.ALIGN_START) {
            setFreeView(firstHint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    anchorView, new int[]{RelativeLayout.ABOVE, RelativeLayout.ALIGN_START});
            // The lambda keeps the converted anchor; the triangle sits half the anchor's width
            // from the hint's start, so a 121 px anchor gives 60 by integer division.
            post(() -> positionFirstTriangleAbs(anchor));
        }
        else if (direction == RelativeLayout.ALIGN_END) {
            setFreeView(firstHint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    anchorView, new int[]{RelativeLayout.ABOVE, RelativeLayout.ALIGN_END});
            post(() -> positionFirstTriangleFromEnd(anchor));
        }
        // The offset is converted to pixels and passed negated as the last margin argument; an
        // offset of 0 adds no margin.
        setMarginInAbs(firstHint, 0, 0, 0, -ViewUtils.dpToPixels((float) tutorialOffsetY));
        firstHint.setVisibility(VISIBLE);

        // Redraws so onDraw picks up the new highlightRect.
        postInvalidate();
        return this;
    }

    private void centerFirstTriangle() {
        firstHint.setTrianglePositionInCenter();
    }

    private void positionFirstTriangleAbs(Rect anchor) {
        firstHint.setTrianglePositionAbs(anchor.width() / 2);
    }

    private void positionFirstTriangleFromEnd(Rect anchor) {
        firstHint.setTrianglePositionFromEndAbs(anchor.width() / 2);
    }

    /**
     * Same steps as showFirstHighlight, but writes secondHighlightRect and places secondHint below
     * secondAnchorView instead of above.
     */
    public MaskTutorialView showSecondHighlight(Rect rect, Rect anchor, int direction, int tutorialOffsetY) {
        Rect ref = new Rect();
        getGlobalVisibleRect(ref);
        rect.top -= ref.top;
        rect.bottom -= ref.top;
        anchor.top -= ref.top;
        anchor.bottom -= ref.top;
        // Keeps the caller's Rect, so onDraw reads any later change to it.
        secondHighlightRect = rect;
        if (UserContactUtils.isDefaultLocale()) {
            int right = ViewUtils.getScreenWidth() - anchor.right;
            setFreeView(secondAnchorView, toLayoutUnit(right), toLayoutUnit(anchor.top), toLayoutUnit(anchor.width()), toLayoutUnit(anchor.height()));
        }
        else {
            setFreeView(secondAnchorView, toLayoutUnit(anchor.left), toLayoutUnit(anchor.top), toLayoutUnit(anchor.width()), toLayoutUnit(anchor.height()));
        }

        if (direction == RelativeLayout.CENTER_HORIZONTAL) {
            setFreeView(secondHint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{RelativeLayout.CENTER_HORIZONTAL}, secondAnchorView, new int[]{RelativeLayout.BELOW});
            post(this::centerSecondTriangle);
        }
        else if (direction == RelativeLayout.ALIGN_START) {
            setFreeView(secondHint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    secondAnchorView, new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_START});
            post(() -> positionSecondTriangleAbs(anchor));
        }
        else if (direction == RelativeLayout.ALIGN_END) {
            setFreeView(secondHint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    secondAnchorView, new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_END});
            post(() -> positionSecondTriangleFromEnd(anchor));
        }
        // Same negated dp-to-pixel margin as the first hint, applied to a hint laid out below its
        // anchor.
        setMarginInAbs(secondHint, 0, 0, 0, -ViewUtils.dpToPixels((float) tutorialOffsetY));
        secondHint.setVisibility(VISIBLE);

        postInvalidate();
        return this;
    }

    private void centerSecondTriangle() {
        secondHint.setTrianglePositionInCenter();
    }

    private void positionSecondTriangleAbs(Rect anchor) {
        secondHint.setTrianglePositionAbs(anchor.width() / 2);
    }

    private void positionSecondTriangleFromEnd(Rect anchor) {
        secondHint.setTrianglePositionFromEndAbs(anchor.width() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Before the first layout the size is 0 and there is nothing to mask.
        if (width == 0 || height == 0) return;

        upperPath.reset();
        lowerPath.reset();
        if (shape == CIRCLE) {  // first highlight, or the second one if the first is empty
            Rect rect = highlightRect.isEmpty() ? secondHighlightRect : highlightRect;
            float cx = rect.centerX();
            float cy = rect.centerY();
            // The radius comes from the width alone: a rect from x 100 to 300 gives 100, the
            // height is ignored, and an odd width loses its half pixel.
            int radius = rect.width() / 2;
            // Upper path: right edge at the centre row, in to the circle's right point, over the
            // top arc, out to the left edge, then up around the view's top corners and back.
            upperPath.moveTo(width, cy);
            upperPath.lineTo(rect.right, cy);
            // One-degree steps; sin is subtracted because canvas y grows downward, so 0 to 180
            // runs over the top. For centre (200,300) and radius 100, angle 90 gives (200,200).
            for (int angle = 0; angle <= 180; angle++) {
                upperPath.lineTo(cx + (float)(radius * Math.cos(angle * Math.PI / 180.0f)),
                        cy - (float)(radius * Math.sin(angle * Math.PI / 180.0f)));
            }
            upperPath.lineTo(0, cy);
            upperPath.lineTo(0, 0);
            upperPath.lineTo(width, 0);
            upperPath.lineTo(width, cy);
            upperPath.close();
            // Lower path mirrors it: angles 180 to 360 put sin below zero, so the arc passes under
            // the centre. Together the two paths cover everything except the disc.
            lowerPath.moveTo(0, cy);
            lowerPath.lineTo(rect.left, cy);
            for (int angle = 180; angle <= 360; angle++) {
                lowerPath.lineTo(cx + (float)(radius * Math.cos(angle * Math.PI / 180.0f)),
                        cy - (float)(radius * Math.sin(angle * Math.PI / 180.0f)));
            }
            lowerPath.lineTo(width, cy);
            lowerPath.lineTo(width, height);
            lowerPath.lineTo(0, height);
            lowerPath.lineTo(0, cy);
            lowerPath.close();
        }
        else if (shape == RECT) {
            // The split line is highlightRect's bottom edge. Walking right to left, the upper path
            // notches up around the second hole first, when there is one, then around the first.
            upperPath.moveTo(0, 0);
            upperPath.lineTo(width, 0);
            if (!secondHighlightRect.isEmpty()) {
                upperPath.lineTo(width, secondHighlightRect.bottom);
                upperPath.lineTo(secondHighlightRect.right, secondHighlightRect.bottom);
                upperPath.lineTo(secondHighlightRect.right, secondHighlightRect.top);
                upperPath.lineTo(secondHighlightRect.left, secondHighlightRect.top);
                upperPath.lineTo(secondHighlightRect.left, secondHighlightRect.bottom);
            }
            else {
                upperPath.lineTo(width, highlightRect.bottom);
            }
            upperPath.lineTo(highlightRect.right, highlightRect.bottom);
            upperPath.lineTo(highlightRect.right, highlightRect.top);
            upperPath.lineTo(highlightRect.left, highlightRect.top);
            upperPath.lineTo(highlightRect.left, highlightRect.bottom);

            upperPath.lineTo(0, highlightRect.bottom);
            upperPath.close();

            // With a second hole, the first hole's bottom-right corner joins the second's
            // bottom-left in one straight edge, so when the two bottoms differ the seam between
            // the paths slants there.
            lowerPath.moveTo(0, highlightRect.bottom);
            if (!secondHighlightRect.isEmpty()) {
                lowerPath.lineTo(highlightRect.right, highlightRect.bottom);
                lowerPath.lineTo(secondHighlightRect.left, secondHighlightRect.bottom);
                lowerPath.lineTo(secondHighlightRect.right, secondHighlightRect.bottom);
                lowerPath.lineTo(width, secondHighlightRect.bottom);
            }
            else {
                lowerPath.lineTo(width, highlightRect.bottom);
            }

            lowerPath.lineTo(width, height);
            lowerPath.lineTo(0, height);
            lowerPath.close();
        }
        else if (shape == ROUND_RECT) {
            // Split lines are the holes' centre rows, and each hole's outline is built from
            // straight sides and corner arcs of cornerRadius.
            float cx = highlightRect.centerX();
            float cy = highlightRect.centerY();
            // The upper path starts on the second hole's centre row at the right edge, traces its
            // top half, then joins the first hole's right centre point.
            if (!secondHighlightRect.isEmpty()) {
                cx = secondHighlightRect.centerX();
                float secondCy = secondHighlightRect.centerY();

                upperPath.moveTo(width, secondCy);
                upperPath.lineTo(secondHighlightRect.right, secondCy);
                upperPath.lineTo(secondHighlightRect.right, secondHighlightRect.top + cornerRadius);  // Right Top
                // Top-right arc centred at (right - r, top + r): with r 20, right 300 and top 200,
                // angle 0 gives (300,220) and 90 gives (280,200).
                for (int angle = 0; angle <= 90; angle++) {
                    upperPath.lineTo(
                            secondHighlightRect.right - cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                            secondHighlightRect.top + cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                    );
                }
                upperPath.lineTo(secondHighlightRect.left + cornerRadius, secondHighlightRect.top);  // Left Top
                for (int angle = 90; angle <= 180; angle++) {
                    upperPath.lineTo(
                            secondHighlightRect.left + cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                            secondHighlightRect.top + cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                    );
                }
                upperPath.lineTo(secondHighlightRect.left, secondCy);

                upperPath.lineTo(highlightRect.right, cy);
            }
            else {
                upperPath.moveTo(width, cy);
            }

            // The first hole's top half is traced the same way whether or not a second hole came
            // before it.
            upperPath.lineTo(highlightRect.right, cy);
            upperPath.lineTo(highlightRect.right, highlightRect.top + cornerRadius);  // Right Top
            for (int angle = 0; angle <= 90; angle++) {
                upperPath.lineTo(
                        highlightRect.right - cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                        highlightRect.top + cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                );
            }
            upperPath.lineTo(highlightRect.left + cornerRadius, highlightRect.top);  // Left Top
            for (int angle = 90; angle <= 180; angle++) {
                upperPath.lineTo(
                        highlightRect.left + cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                        highlightRect.top + cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                );
            }
            upperPath.lineTo(highlightRect.left, cy);
            // Out to the left edge, then round the view's top corners back to the right edge,
            // closing the region above the split line.
            upperPath.lineTo(0, cy);
            upperPath.lineTo(0, 0);
            upperPath.lineTo(width, 0);
            upperPath.lineTo(width, cy);
            upperPath.close();

            // Lower half of the first hole: the 180 to 270 arc runs from (left, bottom - r) to
            // (left + r, bottom), and the 270 to 360 arc does the same at the right corner.
            lowerPath.moveTo(0, cy);
            lowerPath.lineTo(highlightRect.left, cy);
            lowerPath.lineTo(highlightRect.left, highlightRect.bottom - cornerRadius);  // Left Bottom
            for (int angle = 180; angle <= 270; angle++) {
                lowerPath.lineTo(
                        highlightRect.left + cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                        highlightRect.bottom - cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                );
            }
            lowerPath.lineTo(highlightRect.right - cornerRadius, highlightRect.bottom);  // Right Bottom
            for (int angle = 270; angle <= 360; angle++) {
                lowerPath.lineTo(
                        highlightRect.right - cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                        highlightRect.bottom - cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                );
            }
            lowerPath.lineTo(highlightRect.right, cy);
            // With no second hole, the path goes straight to the right edge on the first hole's
            // centre row.
            if (!secondHighlightRect.isEmpty()) {
                cx = secondHighlightRect.centerX();
                float secondCy = secondHighlightRect.centerY();

                // The second hole's lower half continues the same contour from its left centre
                // point.
                lowerPath.lineTo(secondHighlightRect.left, secondCy);
                lowerPath.lineTo(secondHighlightRect.left, secondHighlightRect.bottom - cornerRadius);  // Left Bottom
                for (int angle = 180; angle <= 270; angle++) {
                    lowerPath.lineTo(
                            secondHighlightRect.left + cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                            secondHighlightRect.bottom - cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                    );
                }
                lowerPath.lineTo(secondHighlightRect.right - cornerRadius, secondHighlightRect.bottom);  // Right Bottom
                for (int angle = 270; angle <= 360; angle++) {
                    lowerPath.lineTo(
                            secondHighlightRect.right - cornerRadius + (float)(cornerRadius * Math.cos(angle * Math.PI / 180.0f)),
                            secondHighlightRect.bottom - cornerRadius - (float)(cornerRadius * Math.sin(angle * Math.PI / 180.0f))
                    );
                }
                lowerPath.lineTo(secondHighlightRect.right, secondCy);
                // Ends on the second hole's centre row at the right edge, the same point where the
                // upper path starts.
                lowerPath.lineTo(width, secondCy);
            }
            else {
                lowerPath.lineTo(width, cy);
            }
            lowerPath.lineTo(width, height);
            lowerPath.lineTo(0, height);
            lowerPath.lineTo(0, cy);
            lowerPath.close();
        }

        // Reset on every draw because the overlay step below changes colour and transfer mode;
        // 0xAA000000 is black with alpha 0xAA out of 0xFF.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);

        // Both paths use the same paint and touch only along their shared edges, so the hole stays
        // undimmed.
        canvas.drawPath(upperPath, paint);
        canvas.drawPath(lowerPath, paint);

        if (overlayRect != null) {
            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            // DST_ATOP keeps already drawn pixels on top of the white source and takes its alpha
            // from the source, so the result inside overlayRect is opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawRect(overlayRect, paint);
        }
    }
}
