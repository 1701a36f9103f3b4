/*
 * Wraps an item view that is itself a TextView; a view of any other type fails the cast.
 */
package com.talrato.moment.ui.discover.vh;

import android.view.View;
import android.widget.TextView;

import com.talrato.moment.widget.AppRecyclerView;

public class TextViewHolder extends AppRecyclerView.BaseViewHolder {

    public TextView textView;

    public TextViewHolder(View v) {
        super(v);
        textView = (TextView) v;
    }
}
