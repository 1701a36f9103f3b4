/*
 * Inflates the replies layout into the parent container and adds no behavior of its own.
 */
package com.talrato.moment.ui.home;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;

public class RepliesPage extends TalratoFragment {

    @Override
    protected final void onCreateContent(ViewGroup parent, final Bundle bundle) {
        inflateContent(R.layout.replies_page, parent);
    }

}
