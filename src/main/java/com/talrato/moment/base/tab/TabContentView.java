package com.talrato.moment.base.tab;

import androidx.fragment.app.Fragment;

import com.talrato.moment.base.TalratoFragment;

/**
 * The content of one tab of a TalratoTabBar: a fragment that the bar adds into its content host
 * when the tab is first selected and hides or shows afterwards. Its class is the tab's content
 * name, made by create().
 */
public abstract class TabContentView extends TalratoFragment {

    private String tabName;

    /**
     * Makes the content named by a tab: contentName is the fragment's class name, and tabTag the
     * tab it belongs to.
     */
    static TabContentView create(TalratoTabBar tabBar, String tabTag, String contentName) throws Exception {
        TabContentView content = (TabContentView) Fragment.instantiate(tabBar.getContext(), contentName);
        content.tabName = tabTag;
        return content;
    }

    public final String getTabName() {
        return tabName;
    }

    /** The older pages' name for the tab's name, which is its label's (TabLabel) name. */
    public final String getLabelName() {
        return tabName;
    }

    /**
     * Reloads what the tab shows; subclasses refresh their content or tab state.
     */
    public void refresh() {
        refreshContent();
        refreshTab();
    }

    public void refreshContent() {
        setupAdapters();
    }

    public void refreshTab() {
    }
}
