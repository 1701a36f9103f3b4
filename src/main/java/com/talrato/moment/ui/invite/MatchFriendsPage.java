/*
 * Base page for the friend lists: an action button over a RecyclerView showing a
 * RecommendFriendsAdapter, which starts empty in onCreate and is attached when the view is made.
 * While the fragment is attached, a broadcast receiver listens for relationship updates. It copies
 * the new follow state into the matching row's model and, if that row is on screen, into its
 * follow button. The thumbnail span count follows the orientation and is pushed to the adapter on
 * rotation.
 */
package com.talrato.moment.ui.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.sdk.model.RecommendUser;
import com.talrato.moment.sdk.model.User;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import com.talrato.moment.widget.haptic.HapticTabChildFragment;

public class MatchFriendsPage extends HapticTabChildFragment {

    private static final String TAG = "MatchFriendsPage";
    @BindView(R.id.button_action) Button actionButton;
    @BindView(R.id.listview) RecyclerView listView;

    /**
     * Package-visible so subclasses such as ContactsInvitePage can replace it; the receiver reads
     * whichever adapter this field holds at the time.
     */
    RecommendFriendsAdapter adapter;

    private final BroadcastReceiver relationshipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the fragment is not added are ignored.
            if (!MatchFriendsPage.this.isAdded()) return;

            // The sentinel stays in place unless the action is the relationship update; the hash
            // is compared before equals.
            char actionIndex = '\uffff';
            String action = intent.getAction();
            if (action.hashCode() == -2111922713 && action.equals("com.talrato.moment.RelationshipUpdated")) {
                actionIndex = 0;
            }
            if (actionIndex == 0) {
                User updatedUser = (User) Parcels.unwrap(intent.getParcelableExtra("data"));

                int groupCount = adapter.getGroupCount();
                // pos walks the flat list, where each group header takes one slot before its
                // children. Example: groups of 2 and 3 users put header 0 at 0, its users at 1 and
                // 2, header 1 at 3 and its users at 4 to 6; the second user of group 1 is reached
                // with pos 5.
                int pos = 0;
                for (int i = 0; i < groupCount; i++) {
                    int childCount = adapter.getChildCount(i);
                    int j = 0;
                    while (j < childCount) {
                        pos++;
                        RecommendUser user = (RecommendUser) adapter.getChild(i, j);
                        if (!updatedUser.equals(user)) {
                            j++;
                            continue;
                        }
                        // The model is updated so a later rebind shows the new state.
                        user.isFollowing = updatedUser.isFollowing;

                        // No holder comes back for a row that is off screen; only the model change
                        // applies then.
                        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(pos);
                        if (holder instanceof RecommendFriendsAdapter.FollowViewHolder) {
                            ((RecommendFriendsAdapter.FollowViewHolder) holder).action.setSelected(updatedUser.isFollowing);
                        }
                        // Stops scanning this group; the outer loop goes on to the next group.
                        break;
                    }
                    pos++;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new RecommendFriendsAdapter(getParentFragment(), Lists.newArrayList(), Lists.newArrayList(), getSpanCount());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Paired with the unregister in onDetach, so the receiver is live only between attach and
        // detach.
        registerReceiver(relationshipReceiver, "com.talrato.moment.RelationshipUpdated");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        unregisterReceiver(relationshipReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ImageLoader.cancelAll();
    }

    @Override
    public void onLayoutRotated(boolean flip) {
        super.onLayoutRotated(flip);

        if (adapter != null) {
            // findGroupByPosition stores the new span count and rebinds every row.
            adapter.findGroupByPosition(getSpanCount());
        }
    }

    // span count of the feed thumbnails
    int getSpanCount() {
        // Seven thumbnail columns in landscape, three in portrait.
        return !isPortrait() ? 7 : 3;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.match_friends_page;
    }
}
