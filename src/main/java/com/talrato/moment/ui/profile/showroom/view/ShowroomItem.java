/*
 * Builds and binds one showroom tile: a rounded cover under a bottom gradient, a lock, title and
 * count block at the bottom, a "new" badge at the top start, and save and map buttons at the top
 * end. A centered repost button and progress wheel show the owner's pending uploads.
 * setShowroomInfo stores the user and info, picks the cover source, sets labels and visibilities,
 * then calls updateUploadState. refresh repeats that bind with the stored pair, so it needs an
 * earlier setShowroomInfo. Clicks on the tile, map or save button are forwarded with the bound
 * info to an optional ShowroomClickListener.
 */
package com.talrato.moment.ui.profile.showroom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.color.ColorCircleView;
import com.talrato.moment.widget.color.ColorRoundedCornerView;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.talrato.moment.widget.rounded.RoundedImageView;

public class ShowroomItem extends FreeLayout {
    public RoundedImageView cover;
    public TextView titleText;
    public ImageView saveButton;
    public ImageView mapButton;
    public ImageView lockIcon;
    public ImageView repostButton;
    public TextView videoCountText;
    public TextView saveCountText;
    public FreeLayout newLayout;
    public FreeLayout infoLayout;
    public ProgressWheel progressWheel;

    /**
     * user and info stay null until the first setShowroomInfo. refresh and updateUploadState read
     * them, so neither may run before a bind.
     */
    private User user;
    private ShowroomInfo info;
    /**
     * Optional. Each click handler checks for null, so clicks before a listener is set do nothing.
     */
    private ShowroomClickListener clickListener;

    /**
     * Source id of the image now in cover. It lets repeated binds skip reloading the same image.
     * It is cleared only when no source exists, so a tile reused for another showroom with the same
     * id keeps its cover.
     */
    private String lastImageId;

    /**
     * Children are added back to front: background, cover, gradient, info block, badge, buttons,
     * then repost and progress. Later views draw over the cover.
     */
    public ShowroomItem(Context context) {
        super(context);
        ColorRoundedCornerView background = addFreeView(new ColorRoundedCornerView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        background.setColor(0xFFDBDBDB);
        cover = addFreeView(new RoundedImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 44dp gradient at the bottom sits behind infoLayout, so the white title and counts
        // are drawn over it rather than directly on the cover.
        ImageView gradient = addFreeView(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_BOTTOM });
        gradient.setImageResource(R.drawable.gradient_bottom_up_round_bg);
        setHeightInDp(gradient, 44);
        infoLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL });

        setPaddingInDp(infoLayout, 12, 0, 12, 12);
        // Inside infoLayout, lockIcon comes first, titleText is anchored below it, and
        // videoCountText below the title.
        lockIcon = infoLayout.addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_START });
        setWidthInDp(lockIcon, 20);
        setHeightInDp(lockIcon, 20);
        lockIcon.setImageResource(R.drawable.profile_icon_20);
        lockIcon.setVisibility(GONE);

        titleText = infoLayout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_START }, lockIcon, new int[] { BELOW });
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setTextSize(14);
        setMarginInDp(titleText, 0, 8, 0, 0);

        videoCountText = infoLayout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_START }, titleText, new int[] { BELOW });
        videoCountText.setTypeface(Typeface.DEFAULT_BOLD);
        videoCountText.setTextColor(0xFFFFFFFF);
        videoCountText.setTextSize(12);
        videoCountText.setGravity(Gravity.CENTER_VERTICAL);
        videoCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.video_icon_white_12, 0, 0, 0);
        videoCountText.setCompoundDrawablePadding(ViewUtils.dpToPixels(6.0F));

        // saveCountText has two anchors, below titleText and to the end of videoCountText, so both
        // counts share one row with a 12dp gap.
        saveCountText = infoLayout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleText, new int[] { BELOW }, videoCountText, new int[] { END_OF });
        saveCountText.setTypeface(Typeface.DEFAULT_BOLD);
        saveCountText.setTextColor(0xFFFFFFFF);
        saveCountText.setTextSize(12);
        saveCountText.setGravity(Gravity.CENTER_VERTICAL);
        saveCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.saved_icon_white_12, 0, 0, 0);
        saveCountText.setCompoundDrawablePadding(ViewUtils.dpToPixels(6.0F));
        setMarginInDp(saveCountText, 12, 0, 0, 0);

        // newLayout is a rounded pill pinned to the top start, holding a filled dot and the
        // new_post text. setShowroomInfo shows it only when info.isNew().
        newLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_START, ALIGN_PARENT_TOP });
        newLayout.setBackgroundResource(R.drawable.round_corner_white_bg_40);
        newLayout.setClipToOutline(true);

        setHeightInDp(newLayout, 24);
        setPaddingInDp(newLayout, 8, 0, 8, 0);
        setMarginInDp(newLayout, 12, 12, 0, 0);

        ColorCircleView newDot = newLayout.addFreeView(new ColorCircleView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { CENTER_VERTICAL });
        newDot.setColor(0xFFF73959);
        newDot.setStyle(Paint.Style.FILL);

        setWidthInDp(newDot, 8);
        setHeightInDp(newDot, 8);

        TextView newText = newLayout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { CENTER_IN_PARENT }, newDot, new int[] { END_OF });
        newText.setTextColor(0xFF000000);
        newText.setTextSize(10);
        newText.setTypeface(null, Typeface.BOLD);
        newText.setText(R.string.new_post);
        setMarginInDp(newText, 8, 0, 0, 0);

        saveButton = addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_TOP, ALIGN_PARENT_END });
        saveButton.setImageResource(R.drawable.collection_save_icon_32);
        setWidthInDp(saveButton, 32);
        setHeightInDp(saveButton, 32);
        setMarginInDp(saveButton, 0, 12, 12, 0);

        // mapButton hangs below saveButton at the end edge. Its 18dp top margin is reset on every
        // bind, becoming 12dp when the user isMe.
        mapButton = addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_END }, saveButton, new int[] { BELOW });
        mapButton.setImageResource(R.drawable.map_icon_36);
        setWidthInDp(mapButton, 32);
        setHeightInDp(mapButton, 32);
        setMarginInDp(mapButton, 0, 18, 12, 0);

        repostButton = addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { CENTER_IN_PARENT });
        repostButton.setImageResource(R.drawable.repost_btn_reupload);
        setWidthInDp(repostButton, 48);
        setHeightInDp(repostButton, 48);

        // The cast requires an Activity context; any other Context makes construction throw
        // ClassCastException. Inflating with a null parent drops the root's layout params, so
        // addFreeView supplies WRAP_CONTENT params and centering.
        View progress = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.progress, null);
        addFreeView(progress, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { CENTER_IN_PARENT });

        progressWheel = progress.findViewById(R.id.progress_wheel);
        setWidthInDp(progressWheel, 44);
        setHeightInDp(progressWheel, 44);

        // Each lambda forwards to a private handler that passes the info bound at click time,
        // which is null if no bind has happened yet.
        setOnClickListener(v -> onRootClick(v));
        mapButton.setOnClickListener(v -> onMapClick(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }

    private void onRootClick(View v) {
        if (clickListener != null)
            clickListener.onItemClick(info);
    }

    private void onMapClick(View v) {
        if (clickListener != null)
            clickListener.onMapClick(info);
    }

    private void onSaveClick(View v) {
        if (clickListener != null)
            clickListener.onSaveClick(info);
    }

    public void setShowroomInfo(User user, ShowroomInfo info) {
        this.user = user;
        this.info = info;
        info.setShowroomItem(this);

        // The cover source is chosen in priority order: the first uploading post, else the first
        // failed task, else fPst. A load happens only when the chosen id differs from lastImageId,
        // so binding twice with the same uploading post id loads the sticker once.
        if (info.getUploadingPosts().size() > 0) {
            if (!TextUtils.equals(lastImageId, info.getUploadingPosts().get(0).source.id)) {
                lastImageId = info.getUploadingPosts().get(0).source.id;
                FeedUtils.loadSticker(getContext(), lastImageId, cover);
            }
        }
        else if (info.getFailedTasks().size() > 0) {
            if (!TextUtils.equals(lastImageId, info.getFailedTasks().get(0).feed.source.id)) {
                lastImageId = info.getFailedTasks().get(0).feed.source.id;
                FeedUtils.loadSticker(getContext(), info.getFailedTasks().get(0).feed.source.id, cover);
            }
        }
        else if (!TextUtils.isEmpty(info.fPst.id) && !TextUtils.equals(lastImageId, info.fPst.id)) {
            lastImageId = info.fPst.id;
            FeedUtils.loadSticker(getContext(), info.fPst.id, cover);
        }
        else if (TextUtils.isEmpty(info.fPst.id)) {
            lastImageId = null;
            cover.setImageDrawable(null);
        }

        // lockIcon appears only when isShow() is false.
        lockIcon.setVisibility(info.isShow() ? GONE : VISIBLE);
        // The name is wrapped in a bold tag and parsed as HTML, so any markup characters in it are
        // interpreted rather than shown as text.
        titleText.setText(Html.fromHtml("<b>" + info.getSrmN() + "</b>"));
        videoCountText.setText(TextDecorator.formatCount(info.count));
        saveCountText.setText(TextDecorator.formatCount(info.saveCnt));
        // A zero save count keeps its row space (INVISIBLE), while a zero video count removes the
        // map button entirely (GONE).
        saveCountText.setVisibility(info.saveCnt > 0 ? VISIBLE : View.INVISIBLE);
        mapButton.setVisibility(info.count > 0 ? VISIBLE : GONE);
        setMarginInDp(mapButton, 0, user.isMe() ? 12 : 18, 12, 0);
        // saveButton is hidden on the viewer's own profile. Its icon still tracks isSave(), so it
        // is correct if the tile is rebound for another user.
        saveButton.setVisibility(user.isMe() ? GONE : VISIBLE);
        saveButton.setImageResource(info.isSave() ? R.drawable.collection_saved_icon_32 : R.drawable.collection_save_icon_32);
        newLayout.setVisibility(info.isNew() ? VISIBLE : View.INVISIBLE);
        // Both are reset here and again in updateUploadState, which then shows whichever one the
        // upload state calls for.
        repostButton.setVisibility(GONE);
        progressWheel.setVisibility(GONE);
        updateUploadState(user);
    }

    /**
     * Resets the repost button and wheel, then acts only for the owner (user.isMe). While posts
     * upload, it shows the wheel at getUploadingProgress; otherwise, if tasks failed, it shows the
     * repost button. Uploading wins when both exist. It repeats the cover check from
     * setShowroomInfo, so calling it alone after an upload change also swaps the cover. It reads
     * the stored info, which must already be bound.
     */
    public void updateUploadState(User user) {
        progressWheel.setVisibility(GONE);
        repostButton.setVisibility(GONE);
        if (user.isMe()) {
            if (info.getUploadingPosts().size() > 0) {             // uploading
                progressWheel.setVisibility(VISIBLE);
                progressWheel.setProgress(info.getUploadingProgress());
                if (!TextUtils.equals(lastImageId, info.getUploadingPosts().get(0).source.id)) {
                    lastImageId = info.getUploadingPosts().get(0).source.id;
                    FeedUtils.loadSticker(getContext(), lastImageId, cover);
                }
            } else if (info.getFailedTasks().size() > 0) {      // failed
                repostButton.setVisibility(VISIBLE);
                if (!TextUtils.equals(lastImageId, info.getFailedTasks().get(0).feed.source.id)) {
                    lastImageId = info.getFailedTasks().get(0).feed.source.id;
                    FeedUtils.loadSticker(getContext(), info.getFailedTasks().get(0).feed.source.id, cover);
                }
            }
        }
    }

    /**
     * Rebinds from the stored user and info. Before any setShowroomInfo both are null, and the
     * bind throws NullPointerException.
     */
    public void refresh() {
        setShowroomInfo(user, info);
    }

    public ShowroomInfo getShowroomInfo() {
        return info;
    }

    public void setOnShowroomClickListener(ShowroomClickListener listener) {
        clickListener = listener;
    }

    /**
     * Receives tile, map and save taps. Each method gets the info bound when the tap happened.
     */
    public interface ShowroomClickListener {
        void onItemClick(ShowroomInfo showroom);
        void onMapClick(ShowroomInfo showroom);
        void onSaveClick(ShowroomInfo showroom);
    }
}
