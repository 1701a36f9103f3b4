/*
 * Lays out a profile's showrooms as tiles in itemLayout and lets the viewer save or unsave them.
 * The base constructor calls bindItems, which calls renderItems; that filters items through
 * visibleItems, then either rebinds the existing tiles or rebuilds the grid. Each tile's clicks
 * open the showroom, open its map, or reach toggleSave. toggleSave updates the shared ShowroomInfo
 * only after ProfileApi reports success, then broadcasts the change through notifyChanged. isEmpty
 * uses the same filter as renderItems, so one list can be empty for a visitor and not for its
 * owner.
 */
package com.talrato.moment.ui.profile.vh.sub;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.showroom.ShowroomMapPage;
import com.talrato.moment.ui.profile.showroom.view.ShowroomItem;
import com.talrato.moment.widget.AppDialog;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Profile section that lays out a user's showrooms in the same staggered two-column grid as the
 * visited places. Other users see only showrooms that are shown and hold posts, as in the
 * showroom list that the "all" button opens.
 */
public class ShowroomItemView extends BaseItemView<ShowroomInfo> {

    /**
     * The base constructor has already built the tiles by the time this returns, so any field
     * added to this class would still be unset while they were being built.
     */
    public ShowroomItemView(ProfilePage profilePage, String title, User user, List<ShowroomInfo> items) {
        super(profilePage, title, user, items);
    }

    @Override
    public void bindItems() {
        renderItems();
        allFramysButton.setOnClickListener(this::onAllClick);
    }

    private void onAllClick(View v) {
        // isShown is false when the button or any ancestor is hidden, so the delegate is called
        // only while the button is on screen; renderItems hides it when nothing is visible.
        if (allFramysButton.isShown()) {
            actionDelegate.onShowroomsClick();
        }
    }

    private List<ShowroomInfo> visibleItems() {
        // The owner gets the shared list itself, hidden and empty showrooms included. A visitor
        // gets a fresh filtered list: for [A count 3 shown, B count 0 shown, C count 2 hidden] a
        // visitor sees only [A].
        if (user.isMe()) {
            return items;
        }
        List<ShowroomInfo> visible = new ArrayList<>();
        for (ShowroomInfo info : items) {
            if (info.count != 0 && info.isShow()) {
                visible.add(info);
            }
        }
        return visible;
    }

    @Override
    public boolean isEmpty() {
        return visibleItems().isEmpty();
    }

    public void renderItems() {
        List<ShowroomInfo> showrooms = visibleItems();
        emptyWithoutBeanmanView.setVisibility(GONE);
        emptyWithBeanmanView.setVisibility(GONE);
        // INVISIBLE hides the button but keeps its space in the layout.
        allFramysButton.setVisibility(showrooms.isEmpty() ? INVISIBLE : VISIBLE);

        if (showrooms.isEmpty()) {
            itemLayout.removeAllViews();
            showEmptyState(false);
        } else if (showrooms.size() == itemLayout.getChildCount()) {
            for (int i = 0; i < showrooms.size(); i++) {
                ((ShowroomItem) itemLayout.getChildAt(i)).setShowroomInfo(user, showrooms.get(i));
            }
        } else {
            itemLayout.removeAllViews();
            for (int i = 0; i < showrooms.size(); i++) {
                ShowroomItem item;
                // The grid is two staggered columns. Tile 0 starts the left column at 240 high,
                // tile 1 starts the right column at 288, and every later tile goes below the tile
                // two before it, aligned to its start. So tile 2 sits under tile 0, tile 3 under
                // tile 1, and tile 4 under tile 2.
                if (i == 0) {
                    item = itemLayout.addFreeView(new ShowroomItem(getContext()), 168, 240);
                    itemLayout.setHeightInDp(item, 240);
                    itemLayout.setMargin(item, 8, 0, 0, 0);
                } else if (i == 1) {
                    item = itemLayout.addFreeView(new ShowroomItem(getContext()), 168, 288, itemLayout.getChildAt(i - 1), new int[] { RelativeLayout.END_OF });
                    itemLayout.setHeightInDp(item, 288);
                    itemLayout.setMargin(item, 8, 0, 0, 0);
                } else {
                    item = itemLayout.addFreeView(new ShowroomItem(getContext()), 168, 288, itemLayout.getChildAt(i - 2), new int[] { RelativeLayout.BELOW, RelativeLayout.ALIGN_START });
                    itemLayout.setHeightInDp(item, 288);
                    itemLayout.setMarginInDp(item, 0, 8, 0, 0);
                }
                item.setShowroomInfo(user, showrooms.get(i));
                item.setOnShowroomClickListener(new ShowroomItem.ShowroomClickListener() {
                    @Override
                    public void onItemClick(ShowroomInfo showroom) {
                        getProfilePage().openShowroomInfo(user, showroom);
                    }

                    @Override
                    public void onMapClick(ShowroomInfo showroom) {
                        ShowroomMapPage.show(getProfilePage(), user, showroom);
                    }

                    @Override
                    public void onSaveClick(ShowroomInfo showroom) {
                        toggleSave(showroom);
                    }
                });
            }
        }
    }

    /**
     * Saves or unsaves another user's showroom. The change is broadcast as CollectionsChanged, which
     * the profile page turns into the tile's new save state.
     */
    private void toggleSave(ShowroomInfo showroom) {
        // An unsaved showroom is saved; a saved one is unsaved.
        if (!showroom.isSave()) {
            ProfileApi.saveCollection(showroom).then(new ResponseHandler<Integer>() {
                @Override
                public void onResult(Integer result) {
                    // 0 is a successful save; -10 means the saved collections are full.
                    if (result == 0) {
                        showroom.isSave = true;
                        showroom.saveCnt++;
                        notifyChanged(showroom, "save");
                    } else if (result == -10) {
                        // post queues the dialog on this view's UI thread, whatever thread the
                        // callback runs on.
                        post(() -> AppDialog.create2(getContext()).setMessage(R.string.saved_collection_reach_maximum).enableDefaultButtons().showSafely());
                    }
                }
            });
        } else {
            ProfileApi.unsaveCollection(showroom).then(new BooleanHandler() {
                @Override
                public void onResult(boolean b) {
                    // On failure the showroom stays unchanged and nothing is broadcast.
                    if (b) {
                        showroom.isSave = false;
                        showroom.saveCnt--;
                        notifyChanged(showroom, "unsave");
                    }
                }
            });
        }
    }

    private void notifyChanged(ShowroomInfo showroom, String action) {
        // The showroom is wrapped after its isSave and saveCnt were changed, so receivers get the
        // new state along with the action "save" or "unsave".
        LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.CollectionsChanged")
                .putExtra("BUNDLE_KEY_COLLECTION_ACTION", action)
                .putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(showroom)));
    }
}
