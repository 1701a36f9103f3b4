/*
 * Builds the visited-places section of a profile page as a grid of VisitedPlaceItem cards and
 * handles taps on them. bindItems calls refreshItems, which rebuilds the cards from the inherited
 * items list, and then wires the all-places button. Each card's click goes to onPlaceClick. On the
 * viewer's own profile, tapping a card with a failed, idle upload resubmits failed Publisher tasks
 * and rebinds the card. Every other tap opens the place viewer, and if markSeen reports a change,
 * the card's views are refreshed on the page's handler.
 */
package com.talrato.moment.ui.profile.vh.sub;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.VisitedPlace;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.showroom.view.VisitedPlaceItem;

import java.util.List;

public class VisitedPlacesItemView extends BaseItemView<VisitedPlace> {

    public VisitedPlacesItemView(ProfilePage profilePage, String title, User user, List<VisitedPlace> items) {
        super(profilePage, title, user, items);
    }

    @Override
    public void bindItems() {
        refreshItems();
        allFramysButton.setOnClickListener(this::onAllFramysClick);
    }

    private void onAllFramysClick(View v) {
        // isShown is false while refreshItems keeps the button INVISIBLE for an empty list, so a
        // tap then does nothing.
        if (allFramysButton.isShown()) {
            actionDelegate.onAllFramysClick();
        }
    }

    public void refreshItems() {
        // Always hide those 2 when refresh
        emptyWithoutBeanmanView.setVisibility(View.GONE);
        emptyWithBeanmanView.setVisibility(View.GONE);

        Context context = getContext();
        allFramysButton.setVisibility(items.size() == 0 ? View.INVISIBLE : View.VISIBLE);

        itemLayout.setPadding(0, 0, 0, 0);
        // The anchors below find neighbours with getChildAt(i - 1) and getChildAt(i - 2), so each
        // child's index must equal its item's index; clearing first keeps the two in step.
        itemLayout.removeAllViews();

        if (items.size() == 0) {
            showEmptyState(false);
        } else {
            // reuse viewItem if possible
            if (items.size() == itemLayout.getChildCount()) {
                for (int i = 0; i < itemLayout.getChildCount(); i++)
                    ((VisitedPlaceItem)itemLayout.getChildAt(i)).setVisitedPlace(user, items.get(i));
            } else {
                // two columns; each item after the second sits below the item two places before it
                for (int i = 0; i < items.size(); i++) {
                    VisitedPlace vp = items.get(i);
                    VisitedPlaceItem item = null;
                    if (items.size() == 1) {
                        // A lone place gets one wide centred card (344 by 240) instead of the
                        // two-column grid.
                        item = itemLayout.addFreeView(new VisitedPlaceItem(context), 344, 240, new int[]{RelativeLayout.CENTER_HORIZONTAL});
                        itemLayout.setHeightInDp(item, 240);
                    } else if (i == 0) {
                        // The first card is 240 tall and the rest 288, so the left column starts
                        // 48 shorter and the columns stay staggered; with 5 items, 0, 2 and 4
                        // stack on the left and 1 and 3 on the right.
                        item = itemLayout.addFreeView(new VisitedPlaceItem(context), 168, 240);
                        itemLayout.setHeightInDp(item, 240);
                        itemLayout.setMargin(item, 8, 0, 0, 0);
                    } else if (i == 1) {
                        item = itemLayout.addFreeView(new VisitedPlaceItem(context), 168, 288, itemLayout.getChildAt(i - 1), new int[]{RelativeLayout.END_OF});
                        itemLayout.setHeightInDp(item, 288);
                        itemLayout.setMargin(item, 8, 0, 0, 0);
                    } else if (i % 2 == 0) {
                        // Even index: left column, with its end edge lined up with the card two
                        // places earlier.
                        item = itemLayout.addFreeView(new VisitedPlaceItem(context), 168, 288, itemLayout.getChildAt(i - 2), new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_END});
                        itemLayout.setHeightInDp(item, 288);
                        itemLayout.setMarginInDp(item, 0, 8, 0, 0);
                    } else if (i % 2 == 1) {
                        // Odd index: right column, with its start edge lined up with the card two
                        // places earlier.
                        item = itemLayout.addFreeView(new VisitedPlaceItem(context), 168, 288, itemLayout.getChildAt(i - 2), new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_START});
                        itemLayout.setHeightInDp(item, 288);
                        itemLayout.setMarginInDp(item, 0, 8, 0, 0);
                    }

                    // Every index matches one branch (from 2 up it is either even or odd), so item
                    // is set by this point.
                    item.setVisitedPlace(user, vp);
                    // vp is captured per iteration, so each card reports its own place.
                    item.setOnClickListener(v -> onPlaceClick(vp, v));
                }
            }
        }
    }

    /**
     * On another user's profile every click opens the place. On the owner's profile, a card whose
     * upload failed and is not uploading retries instead.
     */
    private void onPlaceClick(VisitedPlace vp, View view) {
        VisitedPlaceItem item = ((VisitedPlaceItem)view);
        ProfilePage profilePage = getProfilePage();
        Runnable openPlaceRunnable = () -> openPlace(profilePage, vp, item);
        if (!user.isMe()) {
            openPlaceRunnable.run();
        } else {
            // 是自己的個人頁
            if (!item.isUploading() && item.hasFailedUpload()) {
                // Every failed task that is not uploading is republished, not only the one behind
                // this card.
                Stream.fromList(Publisher.getInstance(getContext()).getAllTasks())
                        .filter(VisitedPlacesItemView::isFailedTask)
                        .forEach(this::retryTask);
                profilePage.postToHandler(() -> bindPlace(item, vp));
            } else {
                openPlaceRunnable.run();
            }
        }
    }

    private void openPlace(ProfilePage profilePage, VisitedPlace vp, VisitedPlaceItem item) {
        // The viewer gets the whole list plus the position of vp, found by indexOf, so it can
        // start at the tapped place.
        profilePage.openVisitedPlace(items.indexOf(vp), items);
        if (item.markSeen()) {
            profilePage.postToHandler(() -> resetItem(item));
        }
    }

    private static void resetItem(VisitedPlaceItem item) {
        item.updateViews();
    }

    private static boolean isFailedTask(PublishTask task) {
        // A task qualifies only when it has failed and is not already uploading, so this path does
        // not republish a running upload.
        return task.failed && !task.uploading;
    }

    private void retryTask(PublishTask task) {
        Publisher.getInstance(getContext()).publish(task);
    }

    private static void bindPlace(VisitedPlaceItem item, VisitedPlace vp) {
        item.updatePlace(vp);
    }
}
