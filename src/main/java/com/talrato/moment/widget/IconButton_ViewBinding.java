/*
 * Binder that ButterKnife.bind uses for IconButton: the constructor finds the imageview and
 * textview children in source and stores them in the target's fields, and unbind clears those
 * fields again.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class IconButton_ViewBinding implements Unbinder {
    private IconButton target;

    public IconButton_ViewBinding(IconButton target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so the
        // inflated layout must contain both ids with these types.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.textview, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        IconButton target = this.target;
        // unbind works only once; a second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.textView = null;
    }
}
