/*
 * Lays out a row of TabView children and shows one content view per tab inside a separate
 * FrameLayout, found by id from the root view. After inflation each child is bound and measured,
 * keyed by its view tag, and given a content view built from its content name. attach2 supplies
 * the hosting activity or fragment. It must come before the bar reaches the window whenever the
 * initial tab has content, because selecting a tab looks up the host. Each selection hides the old
 * content, adds or shows the new one through that host, and removes fragments stored under the old
 * content's tab name.
 */
package com.talrato.moment.base.tab;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.ErrorLogger;
import com.talrato.moment.util.FragmentHelper;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalratoTabBar extends LinearLayout {
    private static final String TAG = TalratoTabBar.class.getSimpleName();

    /**
     * The tags are kept in child order, so an index here is also the child index of the matching
     * TabView.
     */
    final List<String> tabTags = new ArrayList<String>();

    /**
     * Only tabs whose content view was created have an entry here, and a tab without one can never
     * become current.
     */
    private final Map<String /* tag name */, TabContentView> contentViews = new HashMap<String, TabContentView>();
    private final Multimap<String /* tag name */, Fragment> fragmentsByTag = HashMultimap.create();

    private String currentTabTag;

    protected int contentHostId; // 內容要放的地方, {@link TabContentView}, 一定要在這裡面秀
    private int maxTabWidth;
    /**
     * The minimums start at Integer.MAX_VALUE so the first measured tab sets them; all four bounds
     * only widen.
     */
    private int minTabWidth = Integer.MAX_VALUE;
    private int maxTabHeight;
    private int minTabHeight = Integer.MAX_VALUE;

    private TabHeightListener tabHeightListener;

    private int currentTabIndex = -1; // 目前選到的
    private int initialTabIndex; // Tab 初使的選項
    
    private HostRef host;

    public TalratoTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TalratoTabBar);
            if (a.hasValue(R.styleable.TalratoTabBar_tabContentHost)) {
                contentHostId = a.getResourceId(R.styleable.TalratoTabBar_tabContentHost, 0);
            }
            if (a.hasValue(R.styleable.TalratoTabBar_initialTab)) {
                initialTabIndex = a.getInteger(R.styleable.TalratoTabBar_initialTab, 0);
            }
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        View contentHost = getRootView().findViewById(contentHostId);
        // A missing id gives null, which also fails this check.
        if (!(contentHost instanceof FrameLayout)) throw new IllegalArgumentException("The layout of content view host must be FrameLayout : " + contentHost);

        // Only the first attach picks the initial tab; after a detach and a reattach the earlier
        // selection is kept.
        if (currentTabIndex == -1) {
            setCurrentTab(initialTabIndex);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        for (TabContentView content : contentViews.values()) {
            content.onStop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        // Zero specs are UNSPECIFIED, so each tab is measured at its preferred size before
        // updateTabSize reads it.
        measure(0, 0); // measure the tabs so their sizes are known

        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a TabView, or this cast throws.
            TabView tabView = ((TabView) getChildAt(i)).bindTabBar(this);
            updateTabSize(tabView);
            // The view tag, not the content name, keys tabTags, contentViews and the select
            // adapter; two tabs with the same tag share one map entry, and indexOf finds only the
            // first.
            String tabTag = (String) tabView.getTag();
            String contentName = tabView.getTabTag();
            tabView.setOnTabSelectListener(new TabSelectAdapter(this, tabTag));
            tabTags.add(tabTag);
            if (contentName != null) {
                // A failed creation is logged and skipped, which leaves that tab without content,
                // so it cannot be selected.
                try {
                    TabContentView tc = TabContentView.create(this, tabTag, contentName);
                    if (tc != null) contentViews.put(tabTag, tc);
                } catch (Exception e) {
                    ErrorLogger.log(TAG, "Failed initiating TabContentView: " + contentName);
                    ErrorLogger.logException(e);
                }
            }
        }
    }
    
    public final View getContentHost() {
        return getRootView().findViewById(contentHostId);
    }

    /**
     * Example: a first tab measured 48 px tall drops minTabHeight from Integer.MAX_VALUE to 48 and
     * calls the listener with 48; a second tab 56 px tall only raises maxTabHeight, so no call is
     * made.
     */
    protected final void updateTabSize(TabView tab) {
        int oldHeight = minTabHeight;
        int width = tab.getMeasuredWidth();
        int height = tab.getMeasuredHeight();
        if (width > maxTabWidth) maxTabWidth = width;
        if (width < minTabWidth) minTabWidth = width;
        if (height > maxTabHeight) maxTabHeight = height;
        if (height < minTabHeight) minTabHeight = height;

        if (minTabHeight != oldHeight && tabHeightListener != null) {
            TabHeightListener listener = tabHeightListener;
            int newHeight = minTabHeight;
            listener.onTabHeightChanged(newHeight);
        }
    }

    public final TalratoTabBar attach2(Object host) {
        this.host = new HostRef(host);
        
        // Only a fragment host passes its arguments on; with an activity host the content views
        // keep their own.
        if (Fragment.class.isInstance(host)) {
            for (TabContentView view : contentViews.values()) {
                view.setArguments(((Fragment) host).getArguments());
            }
        }
        return this;
    }
    
    private FragmentActivity getHostActivity() {
        if (host == null) throw new IllegalArgumentException("attach() must be called first");
        // Returns null rather than throwing when the host is a fragment; setCurrentTab needs one
        // of the two getters to be non-null.
        return host.instance instanceof FragmentActivity ? (FragmentActivity) host.instance : null;
    }


    private Fragment getHostFragment() {
        if (host == null) throw new IllegalArgumentException("attach() must be called first");
        return host.instance instanceof Fragment ? (Fragment) host.instance : null;
    }

    public final int getMaxTabHeight() {
        return maxTabHeight;
    }

    public final int getMaxTabWidth() {
        return maxTabWidth;
    }

    // the tips' names for the two above
    public final int getTabWidth() {
        return getMaxTabWidth();
    }

    public final int getTabHeight() {
        return getMaxTabHeight();
    }

    public void setContentHostVisibility(boolean visible) {
        getRootView().findViewById(contentHostId).setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        for(int i=0; i<getChildCount(); i++) {
            // The current tab stays disabled even while the bar is enabled, so touching it again
            // does nothing.
            getChildAt(i).setEnabled(enable && i != currentTabIndex);
        }
    }

    public final String getInitialTabTag() {
        // Throws if the initialTab attribute is outside the tab range.
        return tabTags.get(initialTabIndex);
    }

    public final int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public final int getCurrentTab() {
        return currentTabIndex;
    }

    public final String getCurrentTabTag() {
        return currentTabTag;
    }

    public final TabView getTabView(int i) {
        return (TabView) getChildAt(i);
    }

    public final TabView getTabView(String tag) {
        // An unknown tag gives index -1, and getChildAt returns null for it.
        return (TabView) getChildAt(tabTags.indexOf(tag));
    }

    private TabView getCurrentTabView() {
        return getTabView(currentTabIndex);
    }

    public final TabContentView getCurrentContentView() {
        return contentViews.get(currentTabTag);
    }

    public final TabContentView getContentView(String tag) {
        return contentViews.get(tag);
    }

    public void setCurrentTab(int tabIndex) {
        // Out-of-range indexes, including the -1 from an unknown tag, and the already current
        // index are ignored.
        if (tabIndex < 0 || tabIndex >= tabTags.size() || tabIndex == currentTabIndex) return;
        TabContentView contentView = tabIndex >= 0 && tabIndex < tabTags.size() ? contentViews.get(tabTags.get(tabIndex)) : null;
        // A tab without a content view is ignored, so its TabView never becomes selected.
        if (contentView == null) return;

        final TabContentView oldTabContent = getCurrentContentView();

        // Skipped on the first selection, while currentTabIndex is still -1.
        if (currentTabIndex >= 0 && currentTabIndex < getChildCount()) {
            TabView currentTabView = getCurrentTabView();
            currentTabView.setEnabled(true);
            currentTabView.setSelected(false);
        }

        currentTabIndex = tabIndex;
        currentTabTag = tabTags.get(tabIndex);
        TabView currentTabView = getCurrentTabView();
        currentTabView.setEnabled(false);
        currentTabView.setSelected(true);

        // Fragments stored under the old content's tab name are removed first; if neither host
        // kind is available, this throws.
        if (oldTabContent != null) {
            Fragment hostFragment = getHostFragment();
            FragmentActivity hostActivity = getHostActivity();
            for (Fragment fragment : fragmentsByTag.get(oldTabContent.getTabName())) {
                if (hostFragment != null) {
                    FragmentHelper.removeFragment(hostFragment, fragment);
                } else if (hostActivity != null) {
                    FragmentHelper.removeFragment(hostActivity, fragment);
                } else {
                    throw new IllegalStateException("No available container exists");
                }
            }
        }

        // The old content is only hidden, so switching back shows the existing instance instead of
        // adding it again.
        Fragment hostFragment = getHostFragment();
        FragmentActivity hostActivity = getHostActivity();
        if (hostFragment != null) {
            if (oldTabContent != null) FragmentHelper.hideFragment(hostFragment, oldTabContent);

            if (FragmentHelper.isFragmentAdded(hostFragment, contentView)) {
                FragmentHelper.showFragment(hostFragment, contentView);
            } else {
                FragmentHelper.addFragment(hostFragment, contentHostId, contentView);
            }
        } else if (hostActivity != null) {
            if (oldTabContent != null) FragmentHelper.hideFragment(hostActivity, oldTabContent);

            if (FragmentHelper.isFragmentAdded(hostActivity, contentView)) {
                FragmentHelper.showFragment(hostActivity, contentView);
            } else {
                FragmentHelper.addFragment(hostActivity, contentHostId, contentView);
            }
        } else {
            throw new IllegalStateException("No available container exists");
        }
    }

    public void setCurrentTab(String tagName) {
        setCurrentTab(tabTags.indexOf(tagName));
    }

    public final void resumeContents() {
        for (TabContentView content : contentViews.values()) {
            // Content that was never added, such as a tab never shown, is not refreshed.
            if (content.isAdded()) content.refresh();
        }
    }

    public final Collection<String> getTabTags() {
        return tabTags;
    }

    TabChangeListener tabChangeListener;
    public void setOnTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }
    public void setOnTabViewHeightChangeListener(TabHeightListener listener) {
        this.tabHeightListener = listener;
    }
}
