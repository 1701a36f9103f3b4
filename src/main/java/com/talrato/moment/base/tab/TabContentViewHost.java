package com.talrato.moment.base.tab;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.base.TalratoFragment;

/**
 * A TalratoFragment that creates no content of its own; onCreateContent is final and empty.
 */
public class TabContentViewHost extends TalratoFragment {
    @SuppressWarnings("unused")
    public static final String TAG2 = TabContentViewHost.class.getSimpleName();

    @Override
    protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) { ; }
}
