/*
 * Connects SelectCurrencyPage's listView field to the RecyclerView with id listview in the given
 * root view, then nulls it again on unbind. A second unbind throws IllegalStateException, because
 * the target reference is cleared on the first.
 */
package com.talrato.moment.ui.biz;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class SelectCurrencyPage_ViewBinding implements Unbinder {
    private SelectCurrencyPage target;

    public SelectCurrencyPage_ViewBinding(SelectCurrencyPage target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SelectCurrencyPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }
}
