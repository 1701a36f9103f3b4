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
