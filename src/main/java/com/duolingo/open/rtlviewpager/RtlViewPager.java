/*
 * Wraps the caller's adapter in a ReversingAdapter once, at setAdapter, and only when the default
 * locale is right-to-left. After that, every position crossing the boundary passes through
 * reverse(), whether it goes out through setCurrentItem or comes in through getCurrentItem and the
 * listener callbacks. reverse() looks at the installed adapter rather than the locale, so a later
 * locale change does not mix the two numberings. Each page change listener is wrapped in a
 * ReversingListener, and the map keeps the pairing so it can be removed later.
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A ViewPager whose pages run from right to left when the layout direction is right-to-left: the
 * adapter is wrapped in one that reverses the positions, and the current item and the positions
 * reported to the page change listeners are turned back into the adapter's own positions, so the
 * callers see the adapter they set and its positions in either direction.
 */
public class RtlViewPager extends ViewPager {

    /**
     * Keyed by the caller's listener so removeOnPageChangeListener can find the wrapper that was
     * actually registered with the superclass.
     */
    private final Map<OnPageChangeListener, ReversingListener> listeners = new HashMap<>();

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Its own inverse, used for both directions: with 5 pages, position 1 becomes 3 and 3 becomes
     * 1.
     */
    private int reverse(int position) {
        PagerAdapter adapter = super.getAdapter();
        return adapter instanceof ReversingAdapter ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter != null && isRtl() ? new ReversingAdapter(adapter) : adapter);
        // The 0 passes through reverse, so the superclass gets count - 1 and the adapter's first
        // page shows at the right end; with 5 pages, shown position 4.
        if (adapter != null && isRtl()) setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Hides the wrapper, so callers get back the adapter they set.
        return adapter instanceof DelegatingPagerAdapter ? ((DelegatingPagerAdapter) adapter).getDelegate() : adapter;
    }

    @Override
    public int getCurrentItem() {
        return reverse(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(reverse(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(reverse(item), smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // This single listener is not stored in the map, since there is no matching remove call
        // for it.
        super.setOnPageChangeListener(listener != null ? new ReversingListener(listener) : null);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversing = new ReversingListener(listener);
        listeners.put(listener, reversing);
        super.addOnPageChangeListener(reversing);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversing = listeners.remove(listener);
        // A listener that was never added leaves the map and the superclass untouched.
        if (reversing != null) super.removeOnPageChangeListener(reversing);
    }

    @Override
    public void clearOnPageChangeListeners() {
        listeners.clear();
        super.clearOnPageChangeListeners();
    }

    /** Shows the adapter's last page first. */
    private static class ReversingAdapter extends DelegatingPagerAdapter {

        ReversingAdapter(PagerAdapter adapter) {
            super(adapter);
        }

        private int reverse(int position) {
            // getCount() reaches the wrapped adapter, so the mirror follows the current count
            // after a data change.
            return getCount() - 1 - position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            // Negative results such as POSITION_UNCHANGED (-1) and POSITION_NONE (-2) are flags,
            // not positions, and must pass unchanged.
            return position >= 0 ? reverse(position) : position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(reverse(position));
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(reverse(position));
        }
    }

    /** Reports the adapter's positions to a listener, whichever way the pages run. */
    private class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        ReversingListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With offset 0 the pager rests exactly on a page, and mirroring position + 1 would
            // report the wrong page. Example with 5 pages: shown position 1 at offset 0.25 lies
            // between adapter pages 3 and 2, so the listener gets position 2, offset 0.75.
            if (RtlViewPager.super.getAdapter() instanceof ReversingAdapter && positionOffset > 0) {
                // Between pages p and p + 1 shown, the adapter sees the move between reverse(p + 1)
                // and reverse(p), the other way round.
                listener.onPageScrolled(reverse(position + 1), 1 - positionOffset, getWidth() - positionOffsetPixels);
            } else {
                listener.onPageScrolled(reverse(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(reverse(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The scroll state has no position, so it passes through unchanged.
            listener.onPageScrollStateChanged(state);
        }
    }
}
