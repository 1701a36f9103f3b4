package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AspectRatioLayout extends RelativeLayout
{
    static final String TAG = AspectRatioLayout.class.getSimpleName();
    private int ratio = 1;

    public AspectRatioLayout(Context context) {
        this(context, null, 0);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The shapes of the older feed's videos: width to height. */
    public enum AspectRatio {
        SQUARE(1, 1), S480P(4, 3);

        final int width, height;

        AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Sizes the view to the width and the height that the shape gives it; ratio becomes the view's ratio. */
    public void setAspectRatio(AspectRatio aspect, int width, int ratio) {
        this.ratio = ratio;
        setSize(width, width * aspect.height / aspect.width);
    }

    /** The older studio's forms: a square of the width, the given size, or the shape at the width. */
    public void fitWidth(int width, int ratio) {
        setAspectRatio(AspectRatio.SQUARE, width, ratio);
    }

    public void fitSize(int width, int height, int ratio) {
        this.ratio = ratio;
        setSize(width, height);
    }

    public void fitAspectRatio(AspectRatio aspect, int width, int ratio) {
        setAspectRatio(aspect, width, ratio);
    }

    /**
     * Changes the existing layout params in place and reapplies them, so the view must already
     * have layout params.
     */
    public void setSize(int width, int height) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
