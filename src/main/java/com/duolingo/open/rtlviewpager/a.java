package com.duolingo.open.rtlviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter that forwards every call to the wrapped adapter and relays the wrapped adapter's change
 * notifications to this adapter's own observers.
 */
public class a extends PagerAdapter {

    private final PagerAdapter a;

    public a(PagerAdapter adapter) {
        this.a = adapter;
        // Without this observer, changes made directly on the wrapped adapter would never reach
        // e().
        a.registerDataSetObserver(new a_2(this));
    }

    public PagerAdapter d() {
        return a;
    }

    @Override
    public int getCount() {
        return a.getCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        a.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        a.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        a.finishUpdate(container);
    }

    @Deprecated
    @Override
    public void startUpdate(View container) {
        a.startUpdate(container);
    }

    @Deprecated
    @Override
    public Object instantiateItem(View container, int position) {
        return a.instantiateItem(container, position);
    }

    @Deprecated
    @Override
    public void destroyItem(View container, int position, Object object) {
        a.destroyItem(container, position, object);
    }

    @Deprecated
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        a.setPrimaryItem(container, position, object);
    }

    @Deprecated
    @Override
    public void finishUpdate(View container) {
        a.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return a.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        a.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(Object object) {
        return a.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter notifies its observers, and the one registered in the constructor
        // then calls e().
        a.notifyDataSetChanged();
    }

    // Forwards a change of the wrapped adapter to this adapter's own observers.
    void e() {
        // Must call super: this class's notifyDataSetChanged forwards to the wrapped adapter,
        // whose observer calls back here, so calling it would recurse without end.
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are attached to the wrapped adapter, not to this adapter's own observable.
        a.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        a.unregisterDataSetObserver(observer);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return a.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return a.getPageWidth(position);
    }

    private static class a_2 extends DataSetObserver {

        final a a;

        private a_2(a parent) {
            this.a = parent;
        }

        @Override
        public void onChanged() {
            if (a != null) {
                a.e();
            }
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled the same way as a change.
            onChanged();
        }
    }
}
