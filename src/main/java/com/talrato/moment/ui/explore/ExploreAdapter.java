/*
 * Feeds a grid from the Feed list it was given, one center-cropped ImageView per post, reusing the
 * views the grid hands back and loading each post's attachment thumbnail into it.
 */
package com.talrato.moment.ui.explore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.ScreenUtil;

import java.util.List;

/**
 * The explore grid: one square thumbnail a post.
 */
public class ExploreAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is held by reference, not copied, so the count and items always reflect its current
     * contents.
     */
    private final List<Feed> feeds;

    public ExploreAdapter(Context context, List<Feed> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Feed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always ImageViews built below, so the scale type and layout params
        // are set only when a new one is made.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getCellSize(3)));
        }
        // This runs for new and recycled views alike, so a reused view gets the thumbnail for this
        // position.
        ImageLoader2.loadThumbnail(context, getItem(position).attachment.id, view);
        return view;
    }
}
