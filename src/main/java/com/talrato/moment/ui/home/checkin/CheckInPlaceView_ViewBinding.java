/*
 * Finds the four views of a CheckInPlaceView by resource id, failing if any is missing or of the
 * wrong type, and clears them again on unbind.
 */
package com.talrato.moment.ui.home.checkin;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CheckInPlaceView_ViewBinding implements Unbinder {
    private CheckInPlaceView target;

    public CheckInPlaceView_ViewBinding(CheckInPlaceView target, View source) {
        this.target = target;

        target.headerView = Utils.findRequiredView(source, R.id.header_view, "field 'headerView'");
        target.qaIcon = Utils.findRequiredView(source, R.id.iv_qa_icon, "field 'qaIcon'");
        target.recordTextView = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'recordTextView'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CheckInPlaceView target = this.target;
        // unbind works once; a second call throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerView = null;
        target.qaIcon = null;
        target.recordTextView = null;
        target.listView = null;
    }
}
