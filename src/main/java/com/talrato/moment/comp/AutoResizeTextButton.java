/*
 * Fits a button's text into its padded area at layout time. It starts from the last size set
 * through setTextSize, capped by maxTextSize when that is positive, and lowers the paint size in
 * steps of 2 px until the wrapped text is no taller than the space or minTextSize is reached. If
 * the text still overflows at the minimum and ellipsis is on, the text is cut after the last kept
 * line and ends in three dots. Changes to the text or the view size mark it for fitting again on
 * the next layout.
 */
package com.talrato.moment.comp;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutoResizeTextButton extends Button {
    private boolean needsResize = false;
    private float maxTextSize = 0.0f;
    private float minTextSize = 12.0f;
    private ResizeListener resizeListener;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean addEllipsis = true;

    /**
     * The size in pixels that every fit starts from; only the setTextSize overrides update it.
     */
    private float originalTextSize;

    public AutoResizeTextButton(Context context) {
        this(context, null);
    }

    public AutoResizeTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        originalTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        needsResize = true;
        if (originalTextSize > 0) {
            // Calling super skips the override below, which would rewrite originalTextSize;
            // maxTextSize is reset to the original size on every text change.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) needsResize = true;
    }

    public void setOnResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            CharSequence text = getText();

            // Empty text, a non-positive area or a zero original size skips fitting and leaves
            // needsResize set.
            if (text != null && text.length() != 0 && heightLimit > 0 && widthLimit > 0 && originalTextSize != 0) {
                TextPaint paint = getPaint();
                paint.getTextSize();
                float targetTextSize = maxTextSize > 0 ? Math.min(originalTextSize, maxTextSize) : originalTextSize;

                // shrink the text step by step until it fits or reaches the minimum size
                int textHeight;
                // Example with original 25, max 0 and min 12 on text that never fits: the sizes
                // tried are 25, 23, and so on down to 13, then max(11, 12) gives 12, and the loop
                // stops because 12 is not above the minimum.
                for (;;) {
                    paint.setTextSize(targetTextSize);
                    StaticLayout layout = new StaticLayout(text, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                    textHeight = layout.getHeight();

                    if (textHeight <= heightLimit || !(targetTextSize > minTextSize)) break;
                    targetTextSize = Math.max(targetTextSize - 2, minTextSize);
                }

                if (addEllipsis && targetTextSize == minTextSize && textHeight > heightLimit) {
                    StaticLayout layout = new StaticLayout(text, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
                    if (layout.getLineCount() > 0) {
                        int lastLine = layout.getLineForVertical(heightLimit) - 1;
                        if (lastLine < 0) {
                            setText("");
                        } else {
                            int start = layout.getLineStart(lastLine);
                            int end = layout.getLineEnd(lastLine);
                            float lineWidth = layout.getLineWidth(lastLine);
                            float ellipsisWidth = paint.measureText("...");
                            // Characters are dropped from the end of that line until the line plus
                            // the ellipsis fits the width.
                            while (widthLimit < lineWidth + ellipsisWidth) {
                                lineWidth = paint.measureText(text.subSequence(start, --end + 1).toString());
                            }
                            setText(text.subSequence(0, end) + "...");
                        }
                    }
                }
                // The size goes on the paint directly, not through setTextSize, so
                // originalTextSize stays the starting point for the next fit.
                paint.setTextSize(targetTextSize);
                setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                if (resizeListener != null) {
                    ResizeListener listener = resizeListener;
                }
                needsResize = false;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
