/*
 * Hands a post-cube close back to the fragment that opened the cube, once, when the cube was
 * opened with a "view_source" argument. The shared loaded flag on the parent PostCubePresenter
 * marks that hand-off: once it is set, later closes return false, and the options menu is no
 * longer built. Other closes fall back to the default behaviour.
 */
package com.talrato.moment.ui.post;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.util.CommonUtils;

import org.parceler.Parcels;

public class PostClosingPage<PageType> extends PostPage<PageType> {
    private static final String LOG_TAG = "b";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items appear only while the parent is a PostCubePresenter that has not yet handed
        // off its close.
        if (getNavigationParent() instanceof PostCubePresenter && !((PostCubePresenter) getNavigationParent()).loaded) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onClosePage() {
        logViewVideo(getCurrentFeed());

        // The navigation parent is assumed to be a PostCubePresenter, both for the cast and for
        // the fields read below.
        PostCubePresenter presenter = (PostCubePresenter) getNavigationParent();

        Logger.warn(LOG_TAG,
                "onClosePage::" + Integer.toHexString(hashCode()) + " {"
                        + " " + getNavigationParent() + ",\ncontainer: " + presenter.getNavigationParent()
                        + ",\ncallback: " + presenter.getCallbackFragment()
                        + ",\ncontainer_args: " + CommonUtils.bundleToString(getNavigationParent().getArguments())
                        + ",\nclosing: " + presenter.loaded + " }");

        String action = presenter.getArguments().getString("view_source");
        // With no view source, or once the hand-off has run, false is returned so the default
        // close handling goes ahead.
        if (action != null && !presenter.loaded) {
            LayerFragment parent = presenter.getCallbackFragment();
            if (parent instanceof PostCubePresenter.ActionListener) {
                // Setting loaded before calling onAction stops a second close from firing the
                // action again.
                presenter.loaded = true;
                Bundle bundle = new Bundle();

                // A "poi" source always reports the first item, and any other source reports the
                // item at the current position, for example index 3 when the pager is on the
                // fourth item.
                bundle.putParcelable("current_item", Parcels.wrap(presenter.getItems().get(
                        "poi".equals(action) ? 0 : getPosition())));
                PlayerPager.getInstance().reset();
                ((PostCubePresenter.ActionListener) parent).onAction(presenter, action, bundle);
                // Returning true tells the caller this close has already been handled.
                return true;
            }
        }
        return false;
    }
}
