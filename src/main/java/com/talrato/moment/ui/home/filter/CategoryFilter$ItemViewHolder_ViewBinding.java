/*
 * Binds the icon and title views of one category row to an ItemViewHolder's fields and clears them
 * again. The constructor looks up each view by id inside the given source view and fails if it is
 * absent or of another type. unbind nulls the fields and may run only once.
 */
package com.talrato.moment.ui.home.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CategoryFilter$ItemViewHolder_ViewBinding implements Unbinder {
    private CategoryFilter.ItemViewHolder target;

    public CategoryFilter$ItemViewHolder_ViewBinding(CategoryFilter.ItemViewHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        CategoryFilter.ItemViewHolder target = this.target;
        // A second unbind finds the target reference already cleared and throws instead of nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.icon = null;
        target.title = null;
    }
}
