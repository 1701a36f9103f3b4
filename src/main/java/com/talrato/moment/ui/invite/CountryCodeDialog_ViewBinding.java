/*
 * Binds CountryCodeDialog's picker field to the view with id ccp inside a source view, and clears
 * it again on unbind.
 */
package com.talrato.moment.ui.invite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.hbb20.CountryCodePicker;

public class CountryCodeDialog_ViewBinding implements Unbinder {
    private CountryCodeDialog target;

    public CountryCodeDialog_ViewBinding(CountryCodeDialog target, View source) {
        this.target = target;

        // The lookup fails rather than leaving picker null when the view is missing or is not a
        // CountryCodePicker.
        target.picker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'picker'", CountryCodePicker.class);
    }

    @Override
    public void unbind() {
        CountryCodeDialog target = this.target;
        // A second unbind throws, since the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.picker = null;
    }
}
