/*
 * Gives the item view 64 dp of top padding and sets its other three sides to zero, replacing any
 * padding it had.
 */
package com.talrato.moment.ui.discover.vh;

import android.view.View;

import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

public class TopPaddingViewHolder extends AppRecyclerView.BaseViewHolder {
    public TopPaddingViewHolder(View v) {
        super(v);
        v.setPadding(0,ViewUtils.dpToPixels(64),0,0);
    }
}
