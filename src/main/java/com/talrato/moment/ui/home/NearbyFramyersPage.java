/*
 * Lists nearby users through the relationship page, giving users in popInUsers a separate row type
 * that adds a pop-in squad label. The adapter reads popInUsers from its fragment each time it
 * picks a view type. The options menu adds a home item that sends a local broadcast asking nested
 * pages to close.
 */
package com.talrato.moment.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.common.RelationshipPage;
import com.talrato.moment.ui.common.UserAdapter;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import java.util.List;

public class NearbyFramyersPage extends RelationshipPage<Void> {

    /**
     * Users in this list get view type 0 in NearbyUserAdapter. Membership is tested with contains,
     * so User.equals decides it.
     */
    private final List<User> popInUsers = Lists.newArrayList();

    @Override
    public void invalidateToolbar(ToolbarController toolbarController) {
        super.invalidateToolbar(toolbarController);
        toolbarController.showNavigationIcon(false);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.go_home, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_home) {
            // The home item is consumed here after sending the broadcast. Any other item falls
            // through to the superclass.
            sendLocalBroadcast(new Intent("close_nested_pages"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public UserAdapter createAdapter() {
        return new NearbyUserAdapter(this, users);
    }

    static class PopInSquadViewHolder extends UserAdapter.UserViewHolder {
        @BindView(R.id.user_info_view) ViewGroup userInfoView;

        public PopInSquadViewHolder(View itemView) {
            super(itemView);

            // userInfoView is dereferenced here, so it must already be bound when the superclass
            // constructor returns. The label is 13 sp and built in code rather than inflated.
            TextView textView = new TextView(itemView.getContext());
            textView.setTextSize(13);
            textView.setTextColor(Color.parseColor(""));
            textView.setText(R.string.popin_squad);
            userInfoView.addView(textView);
        }
    }

    static class NearbyUserAdapter extends UserAdapter {

        public NearbyUserAdapter(LayerFragment fragment, List<User> data) {
            super(fragment, data);
        }

        @Override
        public int getItemViewType(int position) {
            User user = getItem(position);
            // Casts the adapter's fragment to NearbyFramyersPage, so this adapter only works
            // inside that page. Pop-in users get type 0, everyone else 1.
            return ((NearbyFramyersPage) getFragment()).popInUsers.contains(user) ? 0 : 1;
        }

        @Override
        public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 builds the pop-in row on the user_action_view layout and wires the shared
            // item click listener. Any other type goes to UserAdapter's default holder.
            if (viewType == 0) {
                PopInSquadViewHolder holder = new PopInSquadViewHolder(createItemView(parent, R.layout.user_action_view));
                holder.setOnItemClickListener(itemClickListener);
                return holder;
            }

            return super.onCreateViewHolder(parent, viewType);
        }
    }
}
