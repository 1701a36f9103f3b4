/*
 * Closes the detail page opened from the framy grid. It first resets the shared player pager. It
 * then either hands the current feed back to an owning fragment that implements the post cube
 * action listener, or finishes with the current position as the result. Both branches return true.
 */
package com.talrato.moment.ui.common;

import android.os.Bundle;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.post.SingleTimelinePage;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.util.IdGenerator;

import org.parceler.Parcels;

public class ViewAllFramysDetailPage<PageType> extends SingleTimelinePage<PageType> {

    public static final String TAG = "a";
    public static final int REQUEST_CODE = IdGenerator.nextId();

    @Override
    public boolean onClosePage() {
        Logger.debug(TAG, "onClosePage { this: " + this + ", container: " + getParentFragment() + " }");
        // The pager is reached through getInstance, so its state outlives this page; it is reset
        // before either close path runs.
        PlayerPager.getInstance().reset();

        LayerFragment owner = getCallbackFragment();
        // The owner receives the action "view_all_framys" with the current feed wrapped under
        // "current_item", the key the grid page's onAction unwraps to find the cell to close into.
        if (owner instanceof PostCubePresenter.ActionListener) {
            Bundle args = new Bundle();
            args.putParcelable("current_item", Parcels.wrap(getCurrentFeed()));
            ((PostCubePresenter.ActionListener)owner).onAction(null, "view_all_framys", args);
        }
        else {
            Bundle args = new Bundle();
            args.putInt("position", getPosition());
            finishWithResult(0, args);
        }
        return true;
    }
}
