/*
 * ButterKnife binding for the points banner: the constructor finds the points text view in source
 * and stores it on the target, and unbind clears that field and the target.
 */
package com.talrato.moment.widget.notif;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class PointsChangedNotification_ViewBinding implements Unbinder {
    private PointsChangedNotification target;

    public PointsChangedNotification_ViewBinding(PointsChangedNotification target, View source) {
        this.target = target;

        // Throws if tv_points is missing or is not a TextView.
        target.pointsTextView = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'pointsTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        PointsChangedNotification target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.pointsTextView = null;
    }
}
