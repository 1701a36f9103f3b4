/*
 * Binds the category list and indicator views of a CategoryFilter to its fields by id inside the
 * given source view, and clears them once in unbind. A second unbind call throws.
 */
package com.talrato.moment.ui.home.filter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CategoryFilter_ViewBinding implements Unbinder {
    private CategoryFilter target;

    public CategoryFilter_ViewBinding(CategoryFilter target, View source) {
        this.target = target;

        target.categoriesListView = Utils.findRequiredViewAsType(source, R.id.categories_listview, "field 'categoriesListView'", RecyclerView.class);
        // The indicator is looked up as a plain View, so only its presence is checked, not its
        // type.
        target.indicatorView = Utils.findRequiredView(source, R.id.indicator, "field 'indicatorView'");
    }

    @Override
    public void unbind() {
        CategoryFilter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.categoriesListView = null;
        target.indicatorView = null;
    }
}
