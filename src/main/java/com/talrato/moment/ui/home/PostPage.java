/*
 * Detail view of one feed post. onCreateContent reads the Feed from the "feed" argument, then
 * fills the preview image, the originator header, the statistics and the favorite and share
 * actions. It also attaches an initially empty comment list to the list view. Navigator, action
 * and scroll listeners each receive this page. onStop shows the parent HomePage's bottom bar
 * again, so the page must be hosted as a child of HomePage.
 */
package com.talrato.moment.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.LimitedQueue;
import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.TalratoNavigator;
import com.talrato.moment.model.Comment;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.Feed;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.util.FaceLoader;
import com.talrato.moment.util.TimeFormatter;

import java.util.ArrayList;

public class PostPage extends TalratoFragment {

    public static final String TAG = PostPage.class.getSimpleName();
    private Feed feed;

    private ListView listView;
    private CommentAdapter adapter;
    private LimitedQueue<String> recentItems = new LimitedQueue<String>(10);
    ListPosition feedState = new ListPosition();

    @Override
    protected final void onCreateContent(ViewGroup parent, final Bundle bundle) {
        inflateContent(R.layout.post_page, parent);

        TalratoNavigator header = (TalratoNavigator) findView(R.id.post_page_navigator);
        header.setDefaultAction(header.getDefaultAction().setLeftListener(new PostLeftActionListener(this)).setRightListener(new PostRightActionListener(this)));

        // data setup

        feed = (Feed) getArguments().getParcelable("feed");
        // The arguments must contain a Feed under "feed", or getParcelable returns null and this
        // dereference throws.
        Contact originator = feed.origin.owner;
        // True when the originator is not the signed-in user. This drives the "shared from" status
        // below.
        boolean isShared = !originator.id.equals(Talrato.app.account.getUserId());

        // The preview image is loaded from the post's media URL into the preview view.
        FaceLoader.loadPreview(getActivity(), feed.media.url, (ImageView) findView(R.id.post_page_imageview_preview));

        // Originator

        View originatorView = findView(R.id.post_page_originator);

        // The avatar is loaded by the originator's id, not by a URL.
        FaceLoader.loadFace(getActivity(), originator.id, (ImageView) originatorView.findViewById(R.id.circular_face_imageview_icon));

        TextView name = (TextView) originatorView.findViewById(R.id.feed_originator_textview_name);
        name.setText(originator.name);

        TextView content = (TextView) originatorView.findViewById(R.id.feed_originator_textview_description);
        content.setText(feed.description);

        TextView timestamp = (TextView) originatorView.findViewById(R.id.feed_originator_textview_timestamp);
        timestamp.setText(TimeFormatter.format(getActivity(), feed.timestamp));

        TextView status = (TextView) originatorView.findViewById(R.id.feed_originator_textview_status);
        // For a post the signed-in user originated, the status text is empty and INVISIBLE. Unlike
        // GONE, INVISIBLE keeps its space, so the header layout does not shift between own and
        // shared posts.
        status.setText(isShared ? getString(R.string.feed_shared_from, originator.name) : "");
        status.setVisibility(isShared ? View.VISIBLE : View.INVISIBLE);

        TextView statistics = (TextView) originatorView.findViewById(R.id.feed_originator_textview_statistics);
        // The three counts fill the format placeholders in order: likes, comments, shares.
        statistics.setText(getString(R.string.feed_statistics, feed.stats.likeCount, feed.stats.commentCount, feed.stats.shareCount));

        // Actions

        ImageView favorite = (ImageView) findView(R.id.post_page_action_imageview_favorite);
        // The selected state mirrors the feed's favorited flag as it was loaded.
        favorite.setSelected(feed.favorited);
        favorite.setOnClickListener(new FavoriteClickListener(this));

        ImageView share = (ImageView) findView(R.id.post_page_action_imageview_share);
        share.setOnClickListener(new ShareClickListener(this));

        // Previous comments

        View more = findView(R.id.post_page_texview_previous_comments);
        // The clicked view itself is handed to the listener along with the page.
        more.setOnClickListener(new PreviousCommentsClickListener(this, more));

        // Comments

        ArrayList<Comment> comments = new ArrayList<Comment>();

        // The adapter starts over an empty list that is not kept as a field, so comments reach the
        // list only through the adapter.
        adapter = new CommentAdapter(getActivity(), comments);

        listView = (ListView) findView(R.id.post_page_listview);
        listView.setOnScrollListener(new CommentsScrollListener(this));
        listView.setAdapter(adapter);

    }

    @Override
    public void onStop() {
        // The cast requires the parent fragment to be a HomePage; the bottom bar is made visible
        // again whenever this page stops.
        super.onStop();
        ((HomePage) getParentFragment()).getBottomBar().getContainer().setVisibility(View.VISIBLE);
    }

}
