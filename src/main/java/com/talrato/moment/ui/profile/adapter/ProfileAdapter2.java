/*
 * Shows a RecyclerView list of rows, each pairing one user with one feed, taken from a list of
 * FeedAndUserHolder items. Each row is a ProfileItemLayout built in code: an avatar at the start,
 * a thumbnail at the end, and a text column between them with the uid, a color icon and the name.
 * ProfileViewHolder.bind fills a row from one item and wires row taps to onUserClick and thumbnail
 * taps to onFeedClick on the listener given to setListener. The listener is read when a tap
 * happens, so setting it after rows are bound still takes effect.
 */
package com.talrato.moment.ui.profile.adapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_END;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.END_OF;
import static android.widget.RelativeLayout.START_OF;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrato.moment.R;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.FeedAndUserHolder;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.color.ColorIcon;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.talrato.moment.widget.easyview.FreeTextView;
import com.talrato.moment.widget.rounded.RoundedImageView;

import java.util.List;

public class ProfileAdapter2 extends AppRecyclerView.BaseListAdapter<FeedAndUserHolder, AppRecyclerView.BaseViewHolder> {

    /**
     * The same list reference that is passed to the superclass; getItem and getItemCount read it
     * directly, so a position outside 0..size-1 throws from List.get.
     */
    private List<FeedAndUserHolder> items;
    /**
     * May stay null, in which case both click handlers do nothing.
     */
    private ProfileClickListener listener;

    public ProfileAdapter2(Fragment fragment, List<FeedAndUserHolder> items) {
        super(fragment, items);
        this.items = items;
    }

    @Override
    public FeedAndUserHolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout; the parent is only passed to the holder and is
        // not used to build the row.
        return new ProfileViewHolder(parent, new ProfileItemLayout(getContext()));
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ProfileViewHolder instances.
     */
    @Override
    public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
        ((ProfileViewHolder) holder).bind(getItem(position));
    }

    public void setListener(ProfileClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback for each of the two tap targets in a row.
     */
    public interface ProfileClickListener {
        /**
         * The user is clicked.
         * @param user user that was clicked on
         */
        public abstract void onUserClick(User user);

        /**
         * The feed thumbnail is clicked.
         * @param feed feed that was clicked on
         */
        public abstract void onFeedClick(Feed feed);
    }

    private class ProfileItemLayout extends FreeLayout {
        public CircleImageView avatar;
        public TextView uidText;
        public ColorIcon colorIcon;
        public TextView nameText;
        public RoundedImageView thumbnail;

        public ProfileItemLayout(Context context) {
            super(context);

            FreeLayout layout;
            // The inner row fills the width and has a 112dp minimum height, so rows keep an even
            // height when their text is short.
            layout = addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
            {
                layout.setMinimumHeight(ViewUtils.dpToPixels(112f));
                setPaddingInDp(layout, 16, 16, 12, 16);

                // Avatar is centered vertically at the start edge, sized to 40 by 40dp with the dp
                // helpers and center-cropped into the circle.
                avatar = layout.addFreeView(new CircleImageView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
                {
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    setWidthInDp(avatar, 40f);
                    setHeightInDp(avatar, 40f);
                }

                // Thumbnail is pinned to the end edge and centered vertically, sized 56 by 80dp,
                // so the text column can be placed against its start.
                thumbnail = layout.addFreeView(new RoundedImageView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL, ALIGN_PARENT_END});
                {
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    setWidthInDp(thumbnail, 56f);
                    setHeightInDp(thumbnail, 80f);
                }

                // Text column between the avatar and the thumbnail
                FreeLayout textLayout = layout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, avatar, new int[]{END_OF}, thumbnail, new int[]{START_OF});
                {
                    setPaddingInDp(textLayout, 16, 0, 16, 0);

                    FreeLayout titleLayout = textLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT);
                    {
                        // The uid wraps its own width, so the color icon placed END_OF it sits
                        // right after the text; it is bold black at size 14 on one line.
                        uidText = titleLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
                        {
                            uidText.setTypeface(null, Typeface.BOLD);
                            uidText.setTextColor(0xFF000000);
                            uidText.setTextSize(14f);
                            uidText.setSingleLine();
                            setPaddingInDp(uidText, 0, 0, 4, 0);
                        }

                        // Its image is fixed here, while its color is set for each user in bind.
                        colorIcon = titleLayout.addFreeView(new ColorIcon(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, uidText, new int[]{END_OF});
                        {
                            colorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
                            setWidthInDp(colorIcon, 16f);
                            setHeightInDp(colorIcon, 16f);
                        }
                    }

                    // Placed BELOW the uid row in grey on a single line, ellipsized at the end
                    // when the name is too long.
                    nameText = textLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, titleLayout, new int[]{BELOW});
                    {
                        nameText.setTextColor(0xFF9B9B9B);
                        nameText.setTextSize(13f);
                        nameText.setSingleLine();
                        nameText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        }
    }

    private class ProfileViewHolder extends AppRecyclerView.BaseViewHolder {
        /**
         * Typed reference to the row, so bind can reach its child views without casting itemView.
         */
        private ProfileItemLayout layout;
        private FeedAndUserHolder item;

        public ProfileViewHolder(ViewGroup parent, ProfileItemLayout layout) {
            super(layout);
            this.layout = layout;
        }

        /**
         * Runs again each time a recycled holder is rebound, so each call replaces the previous
         * item's listeners with new ones that capture the current user and feed.
         */
        public void bind(FeedAndUserHolder item) {
            this.item = item;

            final Feed feed = item.feed;
            final User user = item.user;

            // A holder without a user clears the row's texts, images and click listeners and
            // skips the binding below.
            if (user == null) {
                layout.uidText.setText(null);
                layout.nameText.setText(null);
                layout.avatar.setImageDrawable(null);
                layout.thumbnail.setImageDrawable(null);
                layout.setOnClickListener(null);
                layout.thumbnail.setOnClickListener(null);
                return;
            }

            layout.uidText.setText(user.uid);
            layout.colorIcon.setColor(user.getDefaultColor());
            layout.colorIcon.setAutoReverse(false);
            layout.nameText.setText(user.name);
            // Avatar and sticker loads go through the utility helpers, using the holder's view
            // context and the feed id.
            UserUtils.loadUserHeadshot(getViewContext(), user, layout.avatar);

            FeedUtils.loadSticker(getViewContext(), feed.id, layout.thumbnail);

            // Taps anywhere on the row open the user; the thumbnail has its own listener, so a tap
            // on it goes to the feed instead.
            layout.setOnClickListener(view -> handleUserClick(user, view));
            layout.thumbnail.setOnClickListener(view -> handleFeedClick(feed, view));
        }

        /**
         * Reads the adapter's listener when the tap happens; if it is null the tap is ignored.
         */
        private void handleUserClick(User user, View view) {
            if (listener != null) {
                listener.onUserClick(user);
            }
        }

        /**
         * Same null check as the user handler, but it forwards the feed.
         */
        private void handleFeedClick(Feed feed, View view) {
            if (listener != null) {
                listener.onFeedClick(feed);
            }
        }
    }
}
