/*
 * Drives a drag-reorderable RecyclerView of ShowroomInfo entries, each drawn by the inner holder
 * as an add tile (local_type 4097), an empty tile (4249) or a showroom card (4098). Taps are
 * routed first by item type and then by the page's current mode (4097 to 4100) to an
 * ActionListener. Long presses by the owner in mode 4097 open a ListDialog of rename, show/hide
 * and delete choices. A long press on the drag handle starts dragging: canMove reorders the list
 * in place as the item crosses rows, and onDrop reports the finished move through onChanged.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.profile.showroom.ShowroomPage;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.dialog.ListDialog;
import com.talrato.moment.widget.drag.DragAdapter;
import com.talrato.moment.widget.color.ColorRoundedCornerView;
import com.talrato.moment.widget.rounded.RoundedImageView;
import com.google.common.collect.Lists;

import java.util.List;

public class ShowroomInfoAdapter extends DragAdapter {

    public final static String TAG = "ShowroomInfoAdapter";

    private Context context;
    /**
     * Read through getMode() on every bind and tap, so a mode change applies to rows at their next
     * bind or tap.
     */
    private ShowroomPage page;

    /**
     * The list given to the constructor is stored as is and mutated in place by canMove and clear,
     * so the caller's list follows the new order.
     */
    private List<ShowroomInfo> infos;
    /**
     * Its isMe() gates both the long-press menu and the visibility of the drag handle.
     */
    private User user;

    /**
     * Null until setListener; until then taps and menu choices do nothing and onDrop skips
     * onChanged.
     */
    private ActionListener listener;

    public ShowroomInfoAdapter(ShowroomPage page, RecyclerView view, List<ShowroomInfo> infos, User user) {
        super(view);
        this.page = page;
        this.context = page.getContext();
        this.infos = infos;
        this.user = user;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInfoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        bindShowroomInfo((ShowroomInfoViewHolder) viewHolder, position);
    }


    /**
     * Inflated with attachToRoot false because RecyclerView attaches item views itself; the
     * adapter is passed so the drag holder can start drags on it.
     */
    public ShowroomInfoViewHolder createInfoViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.showroom_info_item, parent, false);
        return new ShowroomInfoViewHolder(this, rootView);
    }

    /**
     * The model is bound first, then listeners are wired with position and info captured from this
     * bind; rows shifted by canMove are rebound through notifyItemRangeChanged, which refreshes
     * those captures.
     */
    public void bindShowroomInfo(final ShowroomInfoViewHolder holder, final int position) {
        Logger.debug(TAG, "onBindViewHolder: " + position);
        final ShowroomInfo info = getInfo(position);
        holder.bind(info);

        // the item currently being dragged stays hidden in place
        holder.showroominfoBaseLayout.setVisibility(getDraggedItemId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
        // Schedules a redraw of the base layout after its visibility may have changed.
        holder.showroominfoBaseLayout.postInvalidate();
        // Listeners are replaced on each bind because holders are recycled across positions.
        holder.showroominfoBaseLayout.setOnClickListener(view -> onItemClick(position, holder, view));
        holder.showroominfoBaseLayout.setOnLongClickListener(view -> onItemLongClick(info, position, view));
        // Only a long press on the drag handle starts a drag; a long press elsewhere on the row
        // opens the menu instead.
        holder.dragImage.setOnLongClickListener((view) -> onDragLongClick(position, holder, view));
    }

    /**
     * Checks run in order: with no listener or no item, nothing happens; an add tile calls
     * onAddClick in every mode; an empty tile is ignored; otherwise mode 4097 opens, 4098
     * previews, 4099 toggles selection, 4100 reorders, and any other mode does nothing.
     */
    private void onItemClick(int position, ShowroomInfoViewHolder holder, View view) {
        if (listener == null || getInfo(position) == null) return;

        if (4097 == getInfo(position).local_type) {
            listener.onAddClick(position);
            return;
        }

        if (4249 == getInfo(position).local_type)
            return;

        if (4097 == page.getMode()) {
            listener.onItemClick(position);
        }
        else if (4098 == page.getMode()) {
            listener.onPreview(position);
        }
        else if (4099 == page.getMode()) {
            // local_selected is flipped on the model before onSelect is called.
            holder.toggleSelected();
            listener.onSelect(position);
        }
        else if (4100 == page.getMode()) {
            listener.onReorder(position);
        }
    }

    /**
     * Every path returns true, so the long press is consumed and no click follows it. The menu
     * opens only for the owner in mode 4097, and never on the add tile or on an item whose
     * isOurFramys is true.
     */
    private boolean onItemLongClick(final ShowroomInfo info, int position, View view) {
        if (!user.isMe()) return true;
        if (4097 != page.getMode()) return true;
        if (info.local_type == 4097) return true;
        if (info.isOurFramys()) return true;

        // Entries are labels, and onMenuItemSelected maps the picked label back to an action by
        // its text. For example, an item that cannot be renamed, is shown and is deletable gives
        // [hide, delete]; picking which = 1 matches delete and calls onDelete.
        List<String> list = Lists.newArrayList();
        if (info.isRenameable())
            list.add(getString(R.string.rename));
        list.add(getString(info.isShow() ? R.string.showroom_hide : R.string.showroom_show));
        if (info.isDeletable())
            list.add(getString(R.string.delete));

        new ListDialog(context)
                .setItems(list)
                .setItemClickListener((di, which) -> onMenuItemSelected(list, position, di, which))
                .show();

        return true;
    }

    /**
     * The label is matched rather than the index because the menu's length and order vary per
     * item. The listener is checked when a choice is made, not when the menu opens.
     */
    private void onMenuItemSelected(List list, int position, DialogInterface di, int which) {
        if (listener == null) return;
        if (TextUtils.equals((CharSequence) list.get(which), getString(R.string.rename)))
            listener.onRename(position);
        else if (TextUtils.equals((CharSequence) list.get(which), getString(R.string.showroom_show)) ||
                TextUtils.equals((CharSequence) list.get(which), getString(R.string.showroom_hide)))
            listener.onToggleVisibility(position);
        else if (TextUtils.equals((CharSequence) list.get(which), getString(R.string.delete)))
            listener.onDelete(position);
    }

    /**
     * The add tile cannot be dragged; true is returned either way so the long press is consumed.
     */
    private boolean onDragLongClick(int position, ShowroomInfoViewHolder holder, View view) {
        if (4097 == getInfo(position).local_type) return true;
        holder.startDragging();
        return true;
    }

    public List<ShowroomInfo> getInfos() {
        return infos;
    }

    /**
     * Returns null only for an empty list; a position outside a non-empty list throws from
     * List.get.
     */
    public ShowroomInfo getInfo(int position) {
        if (getItemCount() == 0) return null;
        return infos.get(position);
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * local_id serves as the stable id that bindShowroomInfo compares with the dragged item's id,
     * so ids must be unique for the right row to stay hidden during a drag.
     */
    @Override
    public long getItemId(int position) {
        return infos.get(position).local_id;
    }

    @Override
    public int getPositionForId(long itemId) {
        // Linear scan in which the first matching local_id wins; an unknown id falls back to
        // position 0.
        for (int i = 0; i < infos.size(); ++i)
            if (itemId == infos.get(i).local_id)
                return i;
        return 0;
    }

    /**
     * A drag from the add tile, or onto position 0, is refused. Otherwise the item is moved within
     * infos and true is returned.
     */
    @Override
    public boolean canMove(int fromPosition, int toPosition) {
        if (4097 == infos.get(fromPosition).local_type ||
                toPosition == 0)
            return false;

        ShowroomInfo fromInfo = infos.get(fromPosition);

        // Removing first and then inserting at toPosition lands the item on the target row in
        // either direction. With [a,b,c,d], a move from 1 to 3 gives [a,c,d,b], and a move from 3
        // to 1 gives [a,d,b,c].
        infos.remove(fromInfo);
        infos.add(toPosition, fromInfo);

        // Every row between the two positions, inclusive, is rebound so that each one's captured
        // position is current. For example, a move from 4 to 1 calls notifyItemRangeChanged(1, 4)
        // and refreshes rows 1 to 4.
        if (fromPosition > toPosition) {
            notifyItemRangeChanged(toPosition, fromPosition - toPosition + 1);
        }
        else if (fromPosition < toPosition) {
            notifyItemRangeChanged(fromPosition, toPosition - fromPosition + 1);
        }
        else {
            notifyItemChanged(fromPosition);
        }

        return true;
    }


    @Override
    public void onDrop() {
        // DragAdapter finishes the drop first, so the listener sees the final order.
        super.onDrop();
        if (listener != null)
            listener.onChanged();
    }

    /**
     * Empties the list that the caller passed in, not a copy.
     */
    public void clear() {
        infos.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds the row with indexOf, which matches by equals, and refreshes only that row.
     */
    public void notifyInfoChanged(ShowroomInfo info) {
        notifyItemChanged(infos.indexOf(info));
    }

    private String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * Each position is an index into infos as of the bind that wired the tapped row.
     */
    public interface ActionListener {
        void onItemClick(int position);
        void onAddClick(int position);

        void onRename(int position);
        void onToggleVisibility(int position);
        void onDelete(int position);

        void onPreview(int position);
        void onSelect(int position);
        void onReorder(int position);

        void onChanged();
    }

    /**
     * An inner class, not a static one, so that bind and toggleSelected can read the adapter's
     * page and user.
     */
    class ShowroomInfoViewHolder extends DragAdapter.DragViewHolder {
        @BindView(R.id.showroominfo_base_layout)
        RelativeLayout showroominfoBaseLayout;

        @BindView(R.id.add_showroominfo_layout)
        RelativeLayout addShowroominfoLayout;
        @BindView(R.id.add_text)
        TextView addText;

        @BindView(R.id.empty_layout)
        RelativeLayout emptyLayout;

        @BindView(R.id.showroominfo_layout)
        RelativeLayout showroominfoLayout;
        @BindView(R.id.post_bg_image)
        ColorRoundedCornerView postBgImage;
        @BindView(R.id.post_image)
        RoundedImageView postImage;
        @BindView(R.id.poi_image)
        CircleImageView poiImage;
        @BindView(R.id.poi_icon)
        ImageView poiIcon;
        @BindView(R.id.name_text)
        TextView nameText;
        @BindView(R.id.count_text)
        TextView countText;
        @BindView(R.id.hint_text)
        TextView hintText;

        @BindView(R.id.drag_image)
        ImageView dragImage;
        @BindView(R.id.select_image)
        ImageView selectImage;

        @BindView(R.id.visibility_icon)
        ImageView visibilityIcon;

        /**
         * The model from the last bind; toggleSelected flips its local_selected flag.
         */
        private ShowroomInfo info;

        public ShowroomInfoViewHolder(DragAdapter adapter, View view) {
            super(adapter, view);

            // Views are looked up directly by id here, so the holder's fields are filled without a
            // separate binder.
            showroominfoBaseLayout = (RelativeLayout) view.findViewById(R.id.showroominfo_base_layout);

            addShowroominfoLayout = (RelativeLayout) view.findViewById(R.id.add_showroominfo_layout);
            addText = (TextView) view.findViewById(R.id.add_text);

            emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
            showroominfoLayout = (RelativeLayout) view.findViewById(R.id.showroominfo_layout);
            postBgImage = (ColorRoundedCornerView) view.findViewById(R.id.post_bg_image);
            postImage = (RoundedImageView) view.findViewById(R.id.post_image);
            poiImage = (CircleImageView) view.findViewById(R.id.poi_image);
            poiIcon = (ImageView) view.findViewById(R.id.poi_icon);
            nameText = (TextView) view.findViewById(R.id.name_text);
            countText = (TextView) view.findViewById(R.id.count_text);
            hintText = (TextView) view.findViewById(R.id.hint_text);

            dragImage = (ImageView) view.findViewById(R.id.drag_image);
            selectImage = (ImageView) view.findViewById(R.id.select_image);

            visibilityIcon = (ImageView) view.findViewById(R.id.visibility_icon);

            // Caps the name at half the screen width; on a 1080-pixel-wide screen that is 540
            // pixels.
            nameText.setMaxWidth(ViewUtils.getScreenWidth() / 2);
        }

        /**
         * local_type chooses which of the three layouts is shown: the add tile with its publish
         * text, the empty tile, or the card.
         */
        public void bind(ShowroomInfo info) {
            this.info = info;
            if (4097 == info.local_type) {
                addShowroominfoLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                showroominfoLayout.setVisibility(View.GONE);

                addText.setText(R.string.publish_new_showroom);
            }
            else if (4249 == info.local_type) {
                addShowroominfoLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                showroominfoLayout.setVisibility(View.GONE);
            }
            else if (4098 == info.local_type) {
                addShowroominfoLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                showroominfoLayout.setVisibility(View.VISIBLE);

                // All four images are hidden first and then only those needed for this item are
                // shown, so a recycled row keeps no images from an item of another type.
                postBgImage.setVisibility(View.INVISIBLE);
                postImage.setVisibility(View.INVISIBLE);
                poiImage.setVisibility(View.INVISIBLE);
                poiIcon.setVisibility(View.INVISIBLE);

                // The placeholder colour and circle background are set before any sticker loads,
                // and they remain if nothing loads.
                postBgImage.setColor(0xffdbdbdb);
                poiImage.setBackgroundResource(R.drawable.circle_gray);

                // A type of "1" shows the circular image with its icon, and any other type shows
                // the rounded post image over its background. A sticker loads only when fPst
                // exists and has a non-empty id.
                if (TextUtils.equals("1", info.type)) {
                    poiImage.setVisibility(View.VISIBLE);
                    poiIcon.setVisibility(View.VISIBLE);

                    if (info.fPst != null && !TextUtils.isEmpty(info.fPst.id))
                        FeedUtils.loadStickerWithFade(info.fPst.id, poiImage);
                }
                else {
                    postBgImage.setVisibility(View.VISIBLE);
                    postImage.setVisibility(View.VISIBLE);

                    // Cleared so a recycled row does not show the previous item's image while the
                    // new one loads.
                    postImage.setImageDrawable(null);

                    if (info.fPst != null && !TextUtils.isEmpty(info.fPst.id))
                        FeedUtils.loadStickerWithFade(info.fPst.id, postImage);
                }

                nameText.setText(info.getSrmN());
                // Counts of 0 and 1 use R.string.talrato. Counts from 2 up use R.string.framys.
                countText.setText(info.count + " " + getContext().getString(info.count <= 1 ? R.string.talrato : R.string.framys));
                // The hint shows only for isOurFramys items in mode 4100; the drag handle shows
                // only to the owner in mode 4097.
                hintText.setVisibility(info.isOurFramys() && 4100 == page.getMode() ? View.VISIBLE : View.GONE);

                dragImage.setVisibility(user.isMe() && 4097 == page.getMode() ? View.VISIBLE : View.GONE);
            }

            // Applies to every local_type: the icon is shown when the item is hidden, that is,
            // when isShow() is false.
            visibilityIcon.setVisibility(info.isShow() ? View.GONE : View.VISIBLE);
            // The selection mark follows the model flag in mode 4099 and is hidden otherwise.
            selectImage.setVisibility(4099 == page.getMode() && info.local_selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Acts only in mode 4099. It updates the model flag and the mark directly, with no rebind.
         */
        public void toggleSelected() {
            if (4099 != page.getMode())
                return;
            info.local_selected = !info.local_selected;
            selectImage.setVisibility(info.local_selected ? View.VISIBLE : View.GONE);
        }

    }
}
