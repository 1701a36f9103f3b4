/*
 * Shows feed items as tiles inflated from user_talrato_item. The holder's annotated fields are
 * filled by the matching ViewBinding class. Each bind sets the image to 160dp tall, loads the
 * sticker for the feed's source id, hides the collect icon and attaches the current click
 * listener.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.easyview.FreeLayout;

import java.util.List;

public class UserPostAdapter extends AppRecyclerView.BaseListAdapter<Feed, UserPostAdapter.UserTalratoViewHolder> {

    private static final String TAG = "UserPostAdapter";

    private AppRecyclerView.OnItemClickListener listener;

    public UserPostAdapter(LayerFragment fragment, List<Feed> list) {
        super(fragment, list);
    }

    @Override
    public UserTalratoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserTalratoViewHolder(createItemView(parent, R.layout.user_talrato_item));
    }

    @Override
    public void onBindViewHolder(UserTalratoViewHolder holder, int position) {
        Logger.debug(TAG, "onBindViewHolder: " + position);
        Feed feed = getItem(position);
        // Height is set through the parent FreeLayout on every bind, so reused rows always come
        // back at 160dp.
        holder.baseLayout.setHeightInDp(holder.postImage, 160.0F);
        FeedUtils.loadSticker(getContext(), feed.source.id, holder.postImage);
        // The collect icon is always hidden in this list.
        holder.collectIcon.setVisibility(View.GONE);
        // Given to the holder on each bind, so rows bound before a setListener call keep the
        // earlier listener until they are bound again.
        holder.setOnItemClickListener(listener);
    }

    public void setListener(AppRecyclerView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The fields are package-private so the binding class in the same package can assign and clear
     * them.
     */
    class UserTalratoViewHolder extends AppRecyclerView.BaseViewHolder {

        @BindView(R.id.base_layout)
        FreeLayout baseLayout;

        @BindView(R.id.post_image)
        ImageView postImage;

        @BindView(R.id.collect_icon)
        ImageView collectIcon;

        public UserTalratoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
