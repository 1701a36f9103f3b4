/*
 * A fragment that shows the current user's VR-type feed posts as a grid and lets the user pick one
 * as a link's content. It must run as a child of LinksPage, because picking a post or touching the
 * root view casts the parent fragment to LinksPage and closes the page. onCreate takes the post
 * list and pagination from Preferences when the key is present, or creates new ones and stores
 * them there. onCreateView then builds a RecyclerView whose items are rows of getColumnCount()
 * posts. The swipe container's load listener calls loadFeeds, and its callback appends the results
 * and rebuilds every row on the UI thread.
 */
package com.talrato.moment.ui.publish.link;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.FeedApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.enums.FeedType;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.WarningMessageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAddPostPage extends Fragment {

    static final String LOG_TAG = LinkAddPostPage.class.getSimpleName();

    /**
     * A flat list of all loaded posts. Rows are always recomputed from this list, never kept apart
     * from it.
     */
    List<Feed> feeds;
    private Pagination<String> pagination;
    /**
     * The id of a post chosen earlier, taken from the "data" argument. It stays null when that
     * argument is absent or cannot be parsed, and then no cell shows the selection overlay.
     */
    private String selectedFeedId;

    @BindView(R.id.textview_title) TextView mTitleTextView;
    @BindView(R.id.swipe_container) AdaptedSwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.listview) AdaptedRecyclerView mListView;
    @BindView(R.id.warning_message_view) WarningMessageView mWarningMessageView;

    private ApiCallback2<List<Feed>> feedCallback = new ApiCallback2<List<Feed>>() {
        @Override
        public void onSuccess(List<Feed> result) {
            // The list is appended even when the fragment has no activity. In that case only the
            // UI refresh is skipped, and the posts appear at the next onCreateView.
            feeds.addAll(result);
            if (getActivity() != null) getActivity().runOnUiThread(this::updateList);
        }

        // Clearing the adapter and re-adding every row keeps the rows consistent with feeds.
        // Without the clear, earlier rows would appear twice.
        final void updateList() {
            mSwipeContainer.setLoading(false);
            PostAdapter adapter = (PostAdapter) mListView.getListAdapter();
            adapter.clear();
            // rows of getColumnCount() feeds each
            adapter.addAll2(FragmentTags.partition(feeds, getColumnCount()));

            updateWarningState();
        }

        @Override
        public void onFailure(ResponseException e) {
            deliverResult(new ArrayList<>());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored values are cast without checks, so whatever was put under these keys must
        // really be a List<Feed> and a Pagination<String>.
        if (Preferences.getInstance().contains("link:posts")) {
            feeds = (List<Feed>) Preferences.getInstance().get("link:posts");
            pagination = (Pagination<String>) Preferences.getInstance().get("link:posts_pagination");
        } else {
            feeds = new ArrayList<>();
            Preferences.getInstance().put("link:posts", feeds);

            pagination = new Pagination<>(25);
            Preferences.getInstance().put("link:posts_pagination", pagination);
        }

        // "data" holds a JSON string whose "id" names the selected post. A missing id or malformed
        // JSON only prints the stack trace and leaves selectedFeedId null.
        if (getArguments() != null && getArguments().containsKey("data")) {
            try {
                JSONObject data = new JSONObject(getArguments().getString("data"));
                selectedFeedId = data.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.link_add_post_page, container, false);
        // Binding must happen before the fields below are used, because until then they are null.
        ButterKnife.bind(this, view);
        view.setOnTouchListener(this::handleTouch);

        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The first adapter is filled from posts that are already present, so posts taken from
        // Preferences show without a new request.
        mListView.setAdapter(new PostAdapter(this, new ArrayList<>(FragmentTags.partition(feeds, getColumnCount()))));

        mSwipeContainer.setOnLoadListener(this::loadFeeds);
        mSwipeContainer.setEnabled(false);
        mSwipeContainer.setLoadEnabled(true);
        // The loading state is switched on only when nothing has been loaded yet.
        if (feeds.isEmpty()) mSwipeContainer.setLoading(true);

        return view;
    }

    /**
     * Returning true on ACTION_DOWN consumes the touch that closes the page. Any other action
     * returns false and is left to other handlers.
     */
    final boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((LinksPage)getParentFragment()).closeChildPage();
            return true;
        }
        return false;
    }

    final void loadFeeds() {
        // The same pagination object kept in Preferences is passed on every call.
        FeedApi.getFeeds(UserSession.getCurrentUser(), FeedType.VR, pagination, feedCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After the base call, the title's top margin is set to a third of the screen height: a
        // height of 1920 gives 640.
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams)mTitleTextView.getLayoutParams()).topMargin = ScreenUtil.getScreenHeight() / 3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty-list message is set first. The network check then either recomputes it when
        // online, or replaces it with the no-network message when offline and there are no posts.
        updateWarningState();
        updateNetworkWarning();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void updateWarningState() {
        if (feeds.isEmpty()) {
            mWarningMessageView.showMessageResource(R.string.no_vr_post);
        } else {
            mWarningMessageView.hide();
        }
    }

    /**
     * When offline with posts already loaded, the current message state is left unchanged.
     */
    void updateNetworkWarning() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            updateWarningState();
        } else if (feeds.isEmpty()) {
            mWarningMessageView.showNoNetworkMessage();
        }
    }

    /**
     * Five columns on a large screen, otherwise three. Row partitioning and each RowHolder's slot
     * count both depend on this value.
     */
    final int getColumnCount() {
        return ScreenUtil.isLargeScreen() ? 5 : 3;
    }

    /**
     * The post's attachment JSON, with the post id added under "id", goes to the parent. The "id"
     * argument says which link it is for. If JSON fails, nothing is sent and the page stays open.
     */
    private void onFeedSelected(Feed feed) {
        try {
            JSONObject data = feed.source.attachment.toJson();
            data.put("id", feed.source.id);

            String linkId = getArguments() != null ? getArguments().getString("id") : null;
            ((LinksPage)getParentFragment()).setLinkData(linkId, data.toString());
            ((LinksPage)getParentFragment()).closeChildPage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each adapter item is one row of posts, not a single post.
     */
    static class PostAdapter extends AdaptedRecyclerView.ListAdapter<List<Feed>, PostAdapter.RowHolder> {

        public PostAdapter(Fragment fragment, List<List<Feed>> data) {
            super(fragment, data);
        }

        @Override
        public RowHolder createRow(ViewGroup parent, int viewType) {
            LinearLayout linearLayout = new LinearLayout(getContext2());
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The 1dp bottom padding leaves a gap between rows, matching the 1dp right margin
            // between cells.
            linearLayout.setPadding(0, 0, 0, ScreenUtil.dpToPx(1.0F));

            RowHolder holder = new RowHolder(linearLayout);

            // Every cell gets the same square size, worked out from the number of slots in a row.
            int size = ScreenUtil.getCellSize(holder.previews.length);
            for(int i = 0; i < holder.previews.length; ++i) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.weight = 1;
                // Every slot except the last gets a 1dp right margin: with three columns, slots 0
                // and 1 get it and slot 2 does not.
                if (i < holder.previews.length - 1) {
                    params.rightMargin = ScreenUtil.dpToPx(1.0F);
                }

                View preview = inflate2(parent, R.layout.link_post_preview);
                holder.previews[i] = new PreviewViewHolder(preview);
                holder.previews[i].setOnItemClickListener(this::onPreviewClicked);

                linearLayout.addView(preview, params);
            }

            return holder;
        }

        /**
         * The Feed comes from the tag that bindRow put on the cell, so only visible, bound cells
         * can report a post.
         */
        private void onPreviewClicked(View v, int i) {
            ((LinkAddPostPage)getFragment()).onFeedSelected((Feed) v.getTag());
        }

        @Override
        public void bindRow(RowHolder holder, int position) {
            List<Feed> feeds = getItem(position);

            // Slots past the end of a short row are hidden. For example, a row of one post with
            // three columns shows slot 0 and makes slots 1 and 2 invisible and not clickable.
            for(int i = 0; i < holder.previews.length; ++i) {
                boolean visible = i < feeds.size();

                PreviewViewHolder vh = holder.previews[i];
                // INVISIBLE rather than GONE keeps the empty slots' space, so the cells of a short
                // row keep the same width as those of a full row.
                vh.itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                vh.itemView.setClickable(visible);
                if (visible) {
                    Feed feed = feeds.get(i);
                    ImageLoader2.loadPreview(getContext2(), feed.source.attachment.id, vh.preview);
                    vh.itemView.setTag(feed);

                    // A "best" badge takes the place of the privacy badge, so a post shows only
                    // one of the two.
                    if (UserUtils.isBest(getContext2(), feed.source.user)) {
                        vh.badge.setBackgroundResource(R.drawable.post_icon_best);
                    } else {
                        FeedListChecker.setPrivacyBadge(feed.privacy, vh.badge);
                    }

                    boolean selected = feed.source.id.equals(((LinkAddPostPage)getFragment()).selectedFeedId);
                    vh.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * The slot array is sized from the fragment's column count when the holder is created, and
         * createRow fills every entry.
         */
        class RowHolder extends AdaptedRecyclerView.ItemViewHolder {
            /**
             * One preview slot per column of the page.
             */
            PreviewViewHolder[] previews = new PreviewViewHolder[((LinkAddPostPage)getFragment()).getColumnCount()];

            public RowHolder(View itemView) {
                super(itemView);
            }
        }

        class PreviewViewHolder extends AdaptedRecyclerView.ItemViewHolder {
            @BindView(R.id.preview_imageview_icon) ImageView preview;
            @BindView(R.id.preview_imageview_badge) ImageView badge;
            @BindView(R.id.preview_imageview_selected) ImageView selected;

            public PreviewViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
