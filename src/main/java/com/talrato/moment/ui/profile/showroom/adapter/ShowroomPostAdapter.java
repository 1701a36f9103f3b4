/*
 * Shows a showroom's Feed items in an AppRecyclerView, with each null entry drawn as a count row
 * and every other entry as a post thumbnail with its upload state. getItemViewType maps null to
 * type 1 and anything else to 0; createItemViewHolder inflates the matching layout, and
 * bindViewHolder fills it by holder class. The count text is read from an optional Supplier at
 * each bind. addUploadingFeed adds a feed once, records its progress and refreshes the affected
 * rows.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.google.common.base.Supplier;

import java.util.List;
import java.util.Locale;

public class ShowroomPostAdapter extends AppRecyclerView.BaseListAdapter {

    private final static String TAG = "ShowroomPostAdapter";

    private User user;
    /**
     * Queried on every bind of the count row, so the shown count reflects the value at that
     * moment; null means 0.
     */
    private Supplier<Integer> countSupplier;

    private AppRecyclerView.OnItemClickListener itemClickListener;

    public ShowroomPostAdapter(LayerFragment fragment, List<Feed> items, User user) {
        super(fragment, items);
        this.user = user;
    }

    // a null item is shown as the count row
    @Override
    public int getItemViewType(int i) {
        return getItem(i) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        bindViewHolder((AppRecyclerView.BaseViewHolder) viewHolder, position);
    }

    public AppRecyclerView.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new CountViewHolder(createItemView(parent, R.layout.all_framys_count_view));

        // The thumbnail's height is set to 160 dp through the FreeLayout when the holder is
        // created, not on each bind.
        ShowroomPostViewHolder holder = new ShowroomPostAdapter.ShowroomPostViewHolder(createItemView(parent, R.layout.showroom_post_item));
        holder.baseLayout.setHeightInDp(holder.thumbnail, 160.0F);
        return holder;
    }

    public void bindViewHolder(AppRecyclerView.BaseViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CountViewHolder) {
            // The count is 0 without a supplier. Locale.ENGLISH keeps the digits ASCII whatever
            // the device locale. Counts of 0 and 1 take R.string.talrato.
            int count = 0;
            if (countSupplier != null)
                count = countSupplier.get();

            ((CountViewHolder) viewHolder).count.setText(String.format(Locale.ENGLISH, "%d %s", count, getString(count <= 1 ? R.string.talrato : R.string.framys)));
        }
        else if (viewHolder instanceof ShowroomPostViewHolder) {
            final ShowroomPostViewHolder holder = (ShowroomPostViewHolder) viewHolder;
            final Feed source = (Feed) getItem(position);

            // Both indicators are hidden first because holders are recycled; at most one is then
            // shown, for an upload in progress or a failed one.
            holder.progressWheel.setVisibility(View.GONE);
            holder.retryImage.setVisibility(View.GONE);

            if (source.isUploading()) {
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.progressWheel.setProgress(source._uploadingProgress);
            }
            else if (source.isUploadFailed()) {
                holder.retryImage.setVisibility(View.VISIBLE);
            }

            // The thumbnail loads from the id of source.source, so every non-null Feed item needs
            // a non-null source.
            FeedUtils.loadSticker(getContext(), source.source.id, holder.thumbnail);
            holder.collectIcon.setVisibility(View.GONE);

            // The listener is set again on each bind, so a change made through
            // setItemClickListener reaches rows as they rebind.
            holder.setOnItemClickListener(itemClickListener);
            mapViewToItem(holder, source);
        }
    }

    /**
     * An existing feed is matched with equals, skipping null count entries, so the same feed is
     * never appended twice. The progress is stored on the passed feed, then the first row is
     * refreshed and updateItem is called for the feed.
     */
    public void addUploadingFeed(Feed feed, int progress) {
        boolean exist = false;
        for (Feed item : (List<Feed>) getItems())
            if (item != null && item.equals(feed)) {
                exist = true;
                break;
            }
        if (!exist)
            getItems().add(feed);
        feed._uploadingProgress = progress;

        notifyItemChanged(0);
        updateItem(feed);
    }

    public void setItemClickListener(AppRecyclerView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCountSupplier(Supplier<Integer> countSupplier) {
        this.countSupplier = countSupplier;
    }

    class CountViewHolder extends AppRecyclerView.BaseViewHolder {
        @BindView(R.id.textview)
        TextView count;

        public CountViewHolder(View v) {
            super(v);
        }
    }

    class ShowroomPostViewHolder extends AppRecyclerView.BaseViewHolder {
        @BindView(R.id.base_layout)
        FreeLayout baseLayout;

        @BindView(R.id.post_image)
        ImageView thumbnail;

        @BindView(R.id.collect_icon)
        ImageView collectIcon;

        @BindView(R.id.imageview_retry)
        public ImageView retryImage;
        @BindView(R.id.progress_wheel)
        public ProgressWheel progressWheel;
        private View rootView2;

        public ShowroomPostViewHolder(View view) {
            super(view);
            // Holds the item's root view under its own field.
            this.rootView2 = view;
        }

    }
}
