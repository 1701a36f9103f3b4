/*
 * ViewPager whose swipe paging can be switched on or off, either from an XML attribute or with
 * setSwipeEnabled, both writing the one flag that the two touch overrides consult.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrato.moment.R;

/**
 * ViewPager whose swiping can be turned off
 */
public class AdaptedViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public AdaptedViewPager(Context context) {
        super(context);
    }

    public AdaptedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptedViewPager);

            // Swiping stays enabled unless the attribute is present and false.
            if (a.hasValue(R.styleable.AdaptedViewPager_swipeEnabled)) {
                swipeEnabled = a.getBoolean(R.styleable.AdaptedViewPager_swipeEnabled, true);
            }

            a.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the pager from taking over drags from its
        // children, and onTouchEvent below likewise refuses the events it would page with.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean value) {
        swipeEnabled = value;
    }
}
