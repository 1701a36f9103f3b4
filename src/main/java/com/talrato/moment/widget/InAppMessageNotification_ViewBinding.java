/*
 * Binder that ButterKnife.bind uses for InAppMessageNotification: the constructor finds the icon,
 * name, message and dismiss views in source and stores them in the target's fields, and unbind
 * sets those fields back to null.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class InAppMessageNotification_ViewBinding implements Unbinder {
    private InAppMessageNotification target;

    public InAppMessageNotification_ViewBinding(InAppMessageNotification target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent from the inflated layout or the view has another
        // type, so binding fails at once instead of leaving a field null.
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'iconImageView'", ImageView.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'nameTextView'", TextView.class);
        target.textTextView = Utils.findRequiredViewAsType(source, R.id.textview_text, "field 'textTextView'", TextView.class);
        target.dismissButton = Utils.findRequiredViewAsType(source, R.id.button_dismiss, "field 'dismissButton'", Button.class);
    }

    @Override
    public void unbind() {
        InAppMessageNotification target = this.target;
        // Only the first unbind succeeds; later calls throw because target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconImageView = null;
        target.nameTextView = null;
        target.textTextView = null;
        target.dismissButton = null;
    }
}
