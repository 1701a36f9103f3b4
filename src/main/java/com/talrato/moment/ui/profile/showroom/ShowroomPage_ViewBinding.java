/*
 * ButterKnife binding for ShowroomPage. It looks up two swipe-refresh containers, two
 * RecyclerViews and the delete toast layout by id, failing when a view is missing or of the wrong
 * type. unbind clears all five fields and the target, and calling it a second time throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.profile.showroom;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class ShowroomPage_ViewBinding implements Unbinder {
    private ShowroomPage target;

    /**
     * Each lookup is required, so a layout without one of these ids fails here, when the binding
     * is created, and not later when the field is used.
     */
    public ShowroomPage_ViewBinding(ShowroomPage target, View source) {
        this.target = target;

        target.showroomPostLayout = Utils.findRequiredViewAsType(source, R.id.showroom_post_swipe_container, "field 'showroomPostLayout'", AppSwipeRefreshLayout.class);
        target.showroomPostList = Utils.findRequiredViewAsType(source, R.id.showroom_post_listview, "field 'showroomPostList'", RecyclerView.class);
        target.showroomLayout = Utils.findRequiredViewAsType(source, R.id.showroom_swipe_container, "field 'showroomLayout'", AppSwipeRefreshLayout.class);
        target.showroomList = Utils.findRequiredViewAsType(source, R.id.showroom_listview, "field 'showroomList'", RecyclerView.class);
        target.deleteToastLayout = Utils.findRequiredViewAsType(source, R.id.delete_toast_layout, "field 'deleteToastLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ShowroomPage target = this.target;
        // Clearing the target first is what makes a second unbind detectable.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.showroomPostLayout = null;
        target.showroomPostList = null;
        target.showroomLayout = null;
        target.showroomList = null;
        target.deleteToastLayout = null;
    }
}
