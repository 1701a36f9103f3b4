/*
 * Tab page that only inflates the shared videos_page layout; refresh does nothing, so tab
 * refreshes leave it unchanged.
 */
package com.talrato.moment.ui.profile;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.tab.TabContentView;

public class MyVideosPage extends TabContentView {

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        inflateContent(R.layout.videos_page, parent);
    }

    @Override
    public final void refresh() {

    }
}
