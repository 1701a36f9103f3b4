/*
 * Shows a list of users loaded page by page for one post and can keep one chosen user pinned at
 * the top of that list. The post comes from the fragment arguments, while the pinned user is set
 * directly on the new instance by launchExcluding. Each loaded page has that user removed before
 * it is delivered, so the user appears only once. A local broadcast receiver is registered on
 * attach and unregistered on detach, and it reloads the list whenever the showroom-changed action
 * arrives.
 */
package com.talrato.moment.ui.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.common.RelationshipPage;

import org.parceler.Parcels;

import java.util.List;

public class CollectedByPage extends RelationshipPage<Integer> {
    private static final String TAG = "a";

    protected User excludedUser;
    protected Feed feed;

    /**
     * The action is checked again, ignoring case, although the receiver is registered only for
     * this one action.
     */
    private BroadcastReceiver showroomChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talrato.moment.ShowroomChanged".equalsIgnoreCase(intent.getAction())) {
                reload();
            }
        }
    };

    public static void launch(LayerFragment base, Feed feed) {
        Bundle extras = new Bundle();
        extras.putString("title", base.getString(R.string.collected_by));
        extras.putParcelable("post", Parcels.wrap(feed));
        base.startFragment(new CollectedByPage(), extras);
    }

    /**
     * The excluded user is assigned on the instance instead of being put into the extras bundle.
     */
    public static void launchExcluding(LayerFragment base, Feed feed, User excludedUser) {
        Bundle extras = new Bundle();
        extras.putString("title", base.getString(R.string.collected_by));
        extras.putParcelable("post", Parcels.wrap(feed));
        CollectedByPage fragment = new CollectedByPage();
        fragment.excludedUser = excludedUser;
        base.startFragment(fragment, extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The post in the arguments must be present, because createLoader reads feed.id.
        feed = Parcels.unwrap(getArguments().getParcelable("post"));
    }

    @Override
    public void onFragmentCreated(View contentView, Bundle savedInstanceState) {
        super.onFragmentCreated(contentView, savedInstanceState);

        // The given user is pinned at the top; loaded results drop it to avoid a duplicate.
        if (excludedUser != null) {
            adapter.add(0, excludedUser);
        }
    }

    @Override
    public ResponseHandler<List<User>> createLoader(Page<Integer> request) {
        // Users come from getLikedByUsers for this post, and each page is filtered before deliver
        // passes it to the list.
        return PostApi.getLikedByUsers(feed.id, request).then(new ResponseHandler<List<User>>() {
            @Override
            public void onResult(List<User> data) {
                if (excludedUser != null) {
                    // If several entries equal the excluded user, i ends at the last match, and
                    // only that one is removed.
                    int i = -1;
                    for (int j = 0; j < data.size(); j++) {
                        if (data.get(j).equals(excludedUser))
                            i = j;
                    }
                    if (i != -1) {
                        data.remove(i);
                    }
                }
                deliver(data);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The action string here must match the one checked in onReceive, and the receiver must be
        // unregistered in onDetach.
        LocalBroadcasts.register(getContext(), showroomChangedReceiver, "com.talrato.moment.ShowroomChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcasts.unregister(getContext(), showroomChangedReceiver);
    }
}
