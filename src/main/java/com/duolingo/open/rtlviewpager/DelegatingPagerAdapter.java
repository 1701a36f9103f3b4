/*
 * Wraps another PagerAdapter and forwards its adapter calls to it, so a subclass can override only
 * the calls it needs to change. The constructor hooks an observer onto the wrapped adapter. When
 * that adapter reports a change or an invalidation, the observer runs PagerAdapter's own
 * notification on this wrapper, so whatever watches the wrapper is told as well. Observers
 * registered on the wrapper are handed to the wrapped adapter rather than kept here.
 */
package com.duolingo.open.rtlviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class DelegatingPagerAdapter extends PagerAdapter {

    /**
     * The wrapped adapter, fixed at construction; every override reads from it.
     */
    private final PagerAdapter delegate;

    public DelegatingPagerAdapter(PagerAdapter adapter) {
        this.delegate = adapter;
        // Without this observer, changes made directly on the wrapped adapter would never reach
        // superNotifyDataSetChanged().
        delegate.registerDataSetObserver(new DelegateObserver(this));
    }

    /**
     * Gives callers the wrapped adapter so they can reach methods the wrapper does not forward.
     */
    public PagerAdapter getDelegate() {
        return delegate;
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return delegate.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        delegate.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        delegate.finishUpdate(container);
    }

    /**
     * The View-typed overloads are PagerAdapter's deprecated forms; forwarding them too keeps a
     * wrapped adapter that still implements them working.
     */
    @Deprecated
    @Override
    public void startUpdate(View container) {
        delegate.startUpdate(container);
    }

    @Deprecated
    @Override
    public Object instantiateItem(View container, int position) {
        return delegate.instantiateItem(container, position);
    }

    @Deprecated
    @Override
    public void destroyItem(View container, int position, Object object) {
        delegate.destroyItem(container, position, object);
    }

    @Deprecated
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Deprecated
    @Override
    public void finishUpdate(View container) {
        delegate.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        delegate.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(Object object) {
        return delegate.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter notifies its observers, and the one registered in the constructor
        // then calls superNotifyDataSetChanged().
        delegate.notifyDataSetChanged();
    }

    // Forwards a change of the wrapped adapter to this adapter's own observers.
    void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The observer is stored by the wrapped adapter, so it hears that adapter's changes
        // directly, and it has to be removed through the same adapter.
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return delegate.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return delegate.getPageWidth(position);
    }

    /**
     * A static nested class, so the observer reaches the wrapper only through the parent field.
     */
    private static class DelegateObserver extends DataSetObserver {

        final DelegatingPagerAdapter parent;

        private DelegateObserver(DelegatingPagerAdapter parent) {
            this.parent = parent;
        }

        @Override
        public void onChanged() {
            if (parent != null) {
                parent.superNotifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            // An invalidation is handled like a change: the wrapper is told to refresh in both
            // cases.
            onChanged();
        }
    }
}
