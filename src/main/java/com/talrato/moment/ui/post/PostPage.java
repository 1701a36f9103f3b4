/*
 * Shows one page of posts, which are video or photo feeds, as a full-screen player fragment,
 * usually hosted by a PostCubePresenter that pages between such fragments. The feeds list and the
 * position index drive everything: prepareFeeds and queryMoreFeeds fill the list through the
 * QueryProvider, loadNextFeed and queryPreviousFeed move position, and loadFeed binds the chosen
 * feed to the video controller, the still photo, the header, the description and the like,
 * comment, share and collect controls. The playbackController looping flag is shared by menus,
 * dialogs, gestures and the geoinfo view to hold the page on its current post. Local broadcasts
 * from other screens update feeds, follow state, upload progress and showroom data while the
 * fragment is attached. Gestures on the root view pause, resume, step back and forth, or close the
 * page.
 */
package com.talrato.moment.ui.post;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.AppRater;
import com.talrato.moment.base.BundleBuilder;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.PoiMapFragment;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.InsightApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Attachment;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.account.LandingPage;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.common.BrowserActivity;
import com.talrato.moment.ui.geoinfo.GeoinfoView;
import com.talrato.moment.ui.post.gesture.PostActions;
import com.talrato.moment.ui.post.gesture.SwipeDetector;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.ui.post.pager.VideoPlayer;
import com.talrato.moment.ui.post.view.CommentsView;
import com.talrato.moment.ui.post.view.LikedByView;
import com.talrato.moment.ui.post.view.PostInfoView;
import com.talrato.moment.ui.post.widget.VideoProgressIndicator;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.showroom.ShowroomPage;
import com.talrato.moment.ui.share.PostSharePage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewFitter;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppSnackbar;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.RichTextView;
import com.talrato.moment.widget.color.ColorIcon;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PageType is whatever paging object the QueryProvider understands. This class only stores it
 * inside pagination and hands it back on each query, so the class works the same for any paging
 * scheme.
 */
public class PostPage<PageType> extends LayerFragment implements PostCubePresenter.ActionListener {
    private static final String TAG = "PostPage";

    /**
     * Every item this fragment adds to a context menu uses this group id, so onContextItemSelected
     * can ignore items that belong to menus of other fragments sharing the same activity.
     */
    private final int menuGroupId = hashCode();

    /**
     * Lowest index getFeedAt will return and queryPreviousFeed will clamp to. Indexes below it are
     * treated as outside the page.
     */
    protected int firstIndex = 0;
    /**
     * Caps the items shown: loadNextFeed stops at min(size, maxItems) - 1, and the progress
     * indicator lists at most this many ids. Any value other than Integer.MAX_VALUE also ends
     * querying after the first non-empty batch.
     */
    protected int maxItems = 20;

    public List<Feed> feeds = Lists.newArrayList();
    /**
     * Handed unchanged to the QueryProvider on every query. In this class it is only replaced
     * through setPagination.
     */
    public Page<PageType> pagination = Page.of(30);

    /**
     * Index of this page among its siblings. It is compared with PlayerPager's current page before
     * stopping the shared player, and it lets queryPreviousFeed hand off to the previous page.
     */
    private int pagePosition; // postTag
    /**
     * Index into feeds of the post being shown. It is saved with the instance state and moved by
     * loadNextFeed, queryPreviousFeed, forwardToLastReadFeed and onFeedRemoved.
     */
    private int position; // videoIndex

    private QueryProvider<PageType> queryProvider;
    /**
     * Set by queryMoreFeeds through compareAndSet and cleared in onFeedsLoaded, so at most one
     * provider query is in flight at a time.
     */
    private final AtomicBoolean querying = new AtomicBoolean();

    /**
     * Set whenever loadNextFeed is called and cleared only when it actually advances. When a query
     * result arrives while it is still set, onQueryResultReady retries the move.
     */
    private boolean pendingNext;
    private boolean queryComplete;
    /**
     * Makes the setup branch of prepareFeeds run once. After that it just reports the list size.
     */
    private boolean itemsLoaded;
    private String popinHint;
    private ItemsChangedListener itemsChangedListener;

    @BindView(R.id.videoview) public TextureView mTextureView;

    @BindView(R.id.post_header) ViewGroup mHeaderView;
    @BindView(R.id.imageview_photo) ImageView mPhotoImageView;

    @BindView(R.id.progress_indicator) protected VideoProgressIndicator mProgressIndicator;

    @BindView(R.id.loading) View mLoadingView;
    @BindView(R.id.textview_loading) TextView mLoadingTextView;

    // header cluster
    @BindView(R.id.button_close) ImageButton mCloseButton;
    @BindView(R.id.button_follow) ImageButton mFollowButton;
    @BindView(R.id.imageview_icon) ImageView mIconImageView;
    @BindView(R.id.textview_uid) TextView mUidTextView;
    @BindView(R.id.biz_icon_layout) RelativeLayout mBizIconLayout;
    @BindView(R.id.biz_color_icon) ColorIcon mBizColorIcon;
    @BindView(R.id.textview_timestamp) TextView mTimestampTextView;

    // info cluster
    @BindView(R.id.description) ScrollView mDescriptionScrollView;
    @BindView(R.id.textview_description) RichTextView mDescriptionTextView;
    @BindView(R.id.collected_by_text) TextView mCollectedByText;
    @BindView(R.id.collect_hint_text) TextView mCollectHintText;
    @BindView(R.id.collect_hint_dismiss_view) View mCollectHintDismissView;
    @BindView(R.id.collect_hint_text_layout) RelativeLayout mCollectHintTextLayout;

    // feedback cluster
    @BindView(R.id.post_function) View mFunctionView;
    @BindView(R.id.function_layout) RelativeLayout mFunctionLayout;
    @BindView(R.id.button_like) ImageButton mLikeButton;
    @BindView(R.id.textview_likes) TextView mLikesCountTextView;
    @BindView(R.id.button_comment) ImageButton mCommentButton;
    @BindView(R.id.textview_comments) TextView mCommentsCountTextView;
    @BindView(R.id.button_share) ImageButton mShareButton;
    @BindView(R.id.back_haptic_view) View mBackHapticView;
    @BindView(R.id.button_collect) ImageButton mCollectButton;

    @BindView(R.id.button_more) ImageButton mMoreButton;

    // upload
    View uploadFailedView;
    View uploadingView;

    // text animation
    TextView popInPromotionText;

    // video playback observer
    PlaybackProgressObserver progressTimer;

    //
    private Feed currentFeed;
    private ShowroomInfo showroomInfo;

    /**
     * Queries feeds for a page.
     *
     * @param <PageType> the type of paging object
     */
    public interface QueryProvider<PageType> {
        /**
         * Called to query feeds with the current paging object.
         *
         * @param page  current paging object.
         * @param callback  result callback for the query
         **/
        void onQuery(Page<PageType> page, ValueConsumer<List<Feed>> callback);
    }

    /**
     * Notify current paging state and fetched feeds.
     *
     * @param <PageType> the type of paging object
     */
    public interface PageResultCallback<PageType> {
        void onResult(Page<PageType> newPage, List<Feed> feeds);
    }

    public interface ItemsChangedListener {
        void onItemsChanged();
    }

    /**
     * Set once a feed update or an uncollect result arrives. handleBackPress then broadcasts
     * ShowroomChanged before closing.
     */
    private boolean feedUpdated = false;

    /**
     * Created with the fragment and attached in onCreate. It also serves as the TextureView's
     * surface listener, so video frames reach mTextureView through it.
     */
    public final PostVideoController<PageType> playbackController = new PostVideoController<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments carry the page index, the start position, an optional item cap, and a flag
        // that no further query is needed.
        if (getArguments() != null) {
            this.pagePosition = getArguments().getInt("page_position");
            this.position = getArguments().getInt("position");
            if(getArguments().containsKey("max_videos")) {
                this.maxItems = getArguments().getInt("max_videos");
            }
            if(getArguments().getBoolean("query_complete")) {
                setQueryComplete();
            }
        }

        // Without a saved state the feeds list keeps whatever the host put into it before the
        // fragment was added.
        if(savedInstanceState != null) {
            // check data on save
            List<Parcelable> restoredFeeds = savedInstanceState.getParcelableArrayList("items");
            Logger.debug(TAG, "restored_items(check) { page: " + pagePosition + ", items:" + feeds.size() + " > " + Stream.fromList(feeds).map(feed -> feed.source.id).collect(Collectors.toList()) + " }");
            // The saved list replaces the in-memory one only when their sizes differ. A list that
            // survived alongside the fragment instance is kept as is.
            if(feeds.size() != restoredFeeds.size()) {
                feeds.clear();
                feeds.addAll(Stream.fromList(restoredFeeds) .map(f -> Parcels.<Feed>unwrap(f)) .collect(Collectors.toList()));
                Logger.debug(TAG, "restored_items { page: " + pagePosition + ", items:" + feeds.size() + " > " + Stream.fromList(feeds).map(feed -> feed.source.id).collect(Collectors.toList()));
            }
            // The restored position overrides the one read from the arguments above.
            position = savedInstanceState.getInt("item_position");
            Logger.debug(TAG, "- restored_items { page: " + pagePosition + ", position: " + position + " }");
            if(savedInstanceState.containsKey("popin_hint")) {
                this.popinHint = savedInstanceState.getString("popin_hint");
                Logger.debug(TAG, "- restored_items: popin_hint: " + this.popinHint);
            }
        }

        // The observer times photo posts and reports playback position for the view_video
        // analytics event. It is stopped in onStop.
        progressTimer = new PlaybackProgressObserver(this);
        // The controller is tied to this page index so it can tell whether this page owns the
        // shared player.
        playbackController.attach(this, pagePosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "restored_items (save) (" + feeds.size() + ") " + Stream.fromList(feeds) .map(feed -> feed.source.id) .collect(Collectors.toList()));
        // Each Feed is wrapped by Parcels to be stored, and onCreate unwraps the same list back
        // under the "items" key.
        outState.putParcelableArrayList("items", Lists.newArrayList(Stream.fromList(feeds) .map(feed -> Parcels.wrap(feed)).collect(Collectors.toList())));
        outState.putInt("item_position", position);
        if(popinHint != null) {
            outState.putString("popin_hint", popinHint);
        }
    }

    @Override
    public void onFragmentCreated(View fragmentView, Bundle savedInstanceState) {
        super.onFragmentCreated(fragmentView, savedInstanceState);
        setScreenName("Post_Main");

        // Runs on every view creation. The guard inside stops the status bar height from being
        // added twice.
        adjustHeaderMargins();

        hideLoadingView();

        // The header and function bar stay invisible until invalidateFeedContent binds a feed, so
        // no empty controls appear while loading.
        mHeaderView.setVisibility(View.INVISIBLE);
        mFunctionView.setVisibility(View.INVISIBLE);

        // adjust function button visibilities
        mFollowButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(this::onCloseClicked);
        mCloseButton.setVisibility(View.GONE);

        mDescriptionTextView.setOnTextClickListener(this::onDescriptionLinkClicked);
        mDescriptionTextView.setOnTouchListener(this::onDescriptionTouch);
        mDescriptionScrollView.setOnTouchListener(this::onDescriptionTouch);

        // Tap and swipe gestures are wired only when a callback fragment exists. Otherwise the
        // root view gets no touch handler and gestureHandler is never driven from here.
        if(getCallbackFragment() != null) {
            final SwipeDetector gestureDetector = new SwipeDetector(this.getContext(), getRootView(), false);
            gestureDetector.setTapListener(gestureHandler);
            getRootView().setOnTouchListener((view2, event) -> dispatchGestureTouch(gestureDetector, view2, event));
        }

        mTextureView.setSurfaceTextureListener(playbackController);

        // Cached for invalidateFeedContent and onCollectedByClicked. The ShowroomChanged broadcast
        // may later set it to null or reload it.
        showroomInfo = getProfileShowroom();
    }

    private void onCloseClicked(View view) {
        handleBackPress();
    }

    private void onDescriptionLinkClicked(View view, int spanned, String link) {
        handleLink(link);
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onDescriptionTouch(View view, MotionEvent motionEvent) {
        // Holding a finger on the description sets looping so the page stays on this post while
        // the text is read. Lifting clears looping and scrolls the text back to its top.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                playbackController.setLooping(true);
                break;
            case MotionEvent.ACTION_UP:
                playbackController.setLooping(false);
                mDescriptionScrollView.scrollTo(0, 0);
                break;
        }
        // when intercept = false, the children view deal the touch itself
        return false;
    }

    private static boolean dispatchGestureTouch(SwipeDetector gestureDetector, View view, MotionEvent event) {
        return gestureDetector.handleTouch(event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each action listed here is one case in feedReceiver. The same receiver is unregistered
        // in onDetach, so broadcasts are handled only while the fragment is attached.
        registerReceiver(feedReceiver,
                "com.talrato.moment.FeedUpdated", "com.talrato.moment.FeedUploading", "com.talrato.moment.RelationshipUpdated",
                "com.talrato.moment.PostNotFound",
                "com.talrato.moment.GeoinfoClaimed", "com.talrato.moment.GeoinfoUnclaimed", "com.talrato.moment.GeoinfoUnclaimedAll",
                "com.talrato.moment.ShowroomPostChanged",
                "com.talrato.moment.ViewHierarchyChanged", "com.talrato.moment.ShowroomChanged",
                "video_progress_completed"
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(feedReceiver);
        // Drops every pending handler task, including the delayed 500 ms geoinfo and showroom
        // refreshes, so none of them runs after detach.
        removeAllFromHandler(null);
        playbackController.detach();
        // Any query result that arrives afterwards still reaches onFeedsQueried, but no new query
        // can start.
        queryProvider = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop:: " + Integer.toHexString(hashCode()) + ", page: " + pagePosition + ", parent: " + this.getParentFragment() + " , container: " + getNavigationParent());
        // PlayerPager holds one shared player. Only the page that PlayerPager marks as current may
        // stop it, otherwise stopping a hidden page would stop the visible one.
        if(pagePosition == PlayerPager.getInstance().getPage()) {
            PlayerPager.getInstance().getCurrentPlayer().stop();
        }
        progressTimer.stopObserving();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every "view_count:" entry from the shared registry, not only those of this page.
        GeoinfoView.dismiss(this);
        ObjectRegistry.getInstance().removeByPrefix("view_count:");
    }

    @Override
    public boolean handleBackPress() {
        Logger.warn(TAG, "onBackPressed: " + getNavigationParent());
        if(PostInfoView.dismissCurrent(this)) {
            return true;
        }
        if(GeoinfoView.minimize(this)) {
            return true;
        }
        // Lets showroom screens reload after this page changed a collection.
        if(this.feedUpdated) {
            LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.ShowroomChanged"));
        }
        return onClosePage();
    }

    @Override
    public void invalidateToolbar(ToolbarController bar) {
        bar .showBackIcon() .hideAppBar();
    }

    @Override public void onResume() {
        super.onResume();
        Logger.warn(TAG, "onResume { page: " + pagePosition + ", resumed: " + isFragmentResumed() + ", items: " + feeds.size() + " }");
        // Only while the fragment is resumed as the visible page do info views pause and the
        // geoinfo view learn it is shown.
        if (isFragmentResumed()) {
            PostInfoView.pauseAll(this);
            GeoinfoView.notifyShown(this);
        }
        // A non-zero count from prepareFeeds shows the post at position at once. With none loaded
        // and querying finished, a visible page inside a presenter asks it to move on.
        if(prepareFeeds() > 0) {
            loadCurrentFeed();
        }
        else if(queryComplete) {
            if(getUserVisibleHint() && getParentFragment() instanceof PostCubePresenter) {
                Logger.warn(TAG, "! no videos for this page#" + pagePosition + ". move to next page.");
                ((PostCubePresenter)getParentFragment()).notifyNoMoreVideos();
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        Logger.warn(TAG, "onPause { page: " + pagePosition + ", focus: " + PlayerPager.getInstance().getPosition() + " }");

        PostInfoView.resumeAll(this);
        GeoinfoView.notifyHidden(this);

        // The video stops and the still photo of the current post is loaded again, so the paused
        // page shows an image instead of a blank surface.
        playbackController.stopVideo();
        loadPhoto(this.currentFeed);
    }

    /**
     * Visibility is forwarded to onResume, and onFragmentInvisible forwards to onPause, so
     * becoming current in the pager rebinds the page just like a real resume does.
     */
    @Override public void onFragmentVisible2() {
        super.onFragmentVisible2();
        // Marks this page as the pager's current page before onResume, which the onStop check
        // relies on.
        PlayerPager.getInstance().setPage(pagePosition);
        Logger.warn(TAG, "onFragmentVisible { page: " + pagePosition + ", items: " + feeds.size() + ", player_position: " + PlayerPager.getInstance().getPosition() + " }");
        onResume();
        ViewUtils.setKeepScreenOn(getActivity(), true);
    }

    @Override public void onFragmentInvisible() {
        super.onFragmentInvisible();
        Logger.warn(TAG, "onFragmentInvisible { page: " + pagePosition + " }");
        mCollectHintTextLayout.setVisibility(View.GONE);
        onPause();
        ViewUtils.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Logger.debug(TAG, "onCreateContextMenu@ " + Integer.toHexString(hashCode()));
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is built from currentFeed and assumes it is set. Items 11 to 16 map to the
        // cases in onContextItemSelected. The owner gets download, edit (only while no publish
        // task exists for the post), share (not for image posts), uncollect when collected, and
        // delete. Others get share for non-image posts, report, and uncollect when collected.
        if(UserUtils.isSelf(currentFeed.source.user)) {
            menu.add(menuGroupId, 11, 0, getString(R.string.download));
            if(Publisher.getInstance(getContext()).containsTask(currentFeed.source.id) == false) {
                menu.add(menuGroupId, 13, 0, getString(R.string.edit));
                if(Attachment.Type.isImage(currentFeed.attachment.type) == false) {
                    menu.add(menuGroupId, 12, 0, getString(R.string.share));
                }
            }
            if(currentFeed.isCollectedByMe()) {
                menu.add(menuGroupId, 16, 0, R.string.showroom_uncollect);
            }
            menu.add(menuGroupId, 14, 0, getString(R.string.delete));
        }
        else {
            if(Attachment.Type.isImage(currentFeed.attachment.type)==false) {
                menu.add(menuGroupId, 12, 0, getString(R.string.share));
            }
            menu.add(menuGroupId, 15, 0, getString(R.string.report));
            if(currentFeed.isCollectedByMe()) {
                menu.add(menuGroupId, 16, 0, R.string.showroom_uncollect);
            }
        }
        // Looping holds the page on this post while the menu is open. registerWithActivity pairs
        // with unregisterFromActivity in onContextMenuClosed.
        playbackController.setLooping(true);
        registerWithActivity();
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        unregisterFromActivity();
        // The feed keeps looping after the menu closes only while the geoinfo view is expanded.
        playbackController.setLooping(GeoinfoView.isExpanded(this));

        // runAfterContextMenuClosed listens for this local broadcast to run its deferred action.
        sendLocalBroadcast(new Intent("context_menu_closed"));
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        // Items from another group, and any item chosen while the network check fails, fall
        // through to super.
        if (item.getGroupId() == menuGroupId && NetworkUtils.checkNetwork(getContext())) {
            // onMoreClicked registers the button again each time it opens the menu.
            unregisterForContextMenu(mMoreButton);
            switch (item.getItemId()) {
                // Share and edit open their pages at once. Delete, download, report and uncollect
                // are deferred until the menu has closed, since they show their own dialogs or
                // pickers.
                case 12: {
                    PostSharePage.open(this, currentFeed);
                    return true;
                }
                case 14: {
                    runAfterContextMenuClosed(this::confirmDelete);
                    return true;
                }
                case 13: {
                    PostActions.openPostPage(this, currentFeed);
                    return true;
                }
                case 11: {
                    runAfterContextMenuClosed(this::downloadPost);
                    return true;
                }
                case 15: {
                    runAfterContextMenuClosed(this::reportPost);
                    return true;
                }
                case 16: {
                    runAfterContextMenuClosed(this::uncollectFromShowroom);
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Saves the current post through PostActions. restoreAfterDownload clears looping when that
     * action reports back, whatever the result.
     */
    private void downloadPost() {
        PostActions.saveVideo(this, currentFeed, this::restoreAfterDownload);
    }

    private void restoreAfterDownload(Boolean complete) {
        playbackController.setLooping(false);
    }

    private void reportPost() {
        PostActions.confirmReport(this, currentFeed, this::restoreAfterReport);
    }

    private void restoreAfterReport() {
        playbackController.setLooping(false);
    }

    private void confirmDelete() {
        PostActions.confirmDeletePost(this, currentFeed, this::restoreAfterDelete);
    }

    private void restoreAfterDelete() {
        playbackController.setLooping(false);
    }

    private void uncollectFromShowroom() {
        // When account actions are blocked, looping holds the page while the blocked-action dialog
        // is shown, and restoreAfterUncollect releases it when that dialog's callback runs.
        if(ServiceManager.getInstance(getContext()).settings.isActionBlocked()) {
            playbackController.setLooping(true);
            showDialog(BizDialogs.showActionBlocked(getContext(), this::restoreAfterUncollect));
        }
        else {
            // Fetches the showrooms that contain this post and opens the picker with request code
            // 4099. onResultReceived handles its result.
            ProfileApi.getShowroomsByPost(currentFeed.id).then(new ResponseHandler<List<ShowroomInfo>>() {
                @Override
                public void onResult(List<ShowroomInfo> recentStories) {
                    runOnUiThread(() -> openShowroomPicker(recentStories));
                }

                private void openShowroomPicker(List<ShowroomInfo> recentStories) {
                    ShowroomPage.open(PostPage.this, "Post_UnfeatureFrom", 4099, AccountStore.getCurrentUser(), recentStories, currentFeed, false);
                }
            });
        }
    }

    private void restoreAfterUncollect() {
        playbackController.setLooping(false);
    }

    /**
     * The view sizes are read before the rotation takes effect. The listener then waits for a
     * layout pass where both width and height have changed, removes itself, and fits the video
     * view to the new container.
     */
    @Override
    public void onLayoutRotated(boolean isLandscape) {
        super.onLayoutRotated(isLandscape);

        final int width = getRootView().getWidth();
        final int height = getRootView().getHeight();

        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // A pass where only one dimension changed, or neither, leaves the listener in
                // place for the next pass.
                if(getRootView().getHeight() != height && getRootView().getWidth() != width) {
                    getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Logger.warn(ViewFitter.TAG, "resize for video display rotated.");

                    VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();

                    final Rect c = new Rect(0, 0, getRootView().getWidth(), getRootView().getHeight());
                    // The frame size comes from the shared current player, so it is the video
                    // playing on the pager's current page.
                    final Rect v = new Rect(0, 0, player.getVideoWidth(), player.getVideoHeight());

                    ViewFitter.fitViewToContainer(mTextureView, v, c);
                }
            }
        });
    }

    /**
     *  Controller APIs
     */

    public void setQueryComplete() {
        // Once set, queryMoreFeeds returns at once. A later loadNextFeed past the end then closes
        // the page or hands off to the presenter instead of waiting.
        Logger.debug(TAG, "setQueryComplete");
        this.queryComplete = true;
    }

    public int getPagePosition() {
        return this.pagePosition;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Safe to call from broadcast or network callbacks: the close runs on the UI thread, and any
     * open info view is dismissed first.
     */
    public void closeImmediately() {
        Logger.debug(TAG, "closeImmediately ...");
        runOnUiThread(this::closeAfterInfoView);
    }

    private void closeAfterInfoView() {
        PostInfoView.dismissCurrent(this);
        onClosePage();
    }

    /**
     * Logs analytics for the post being left, stops the video, and finishes the presenter when
     * there is one, or this fragment otherwise. It always returns true, so back presses are always
     * consumed here.
     */
    public boolean onClosePage() {
        Logger.debug(TAG, "onClosePage { this: " + this + ", container: " + getNavigationParent() + ", feed: " + currentFeed + " }");
        AnalyticsHelper.logEvent("Post", "Close");

        logViewVideo(currentFeed);

        playbackController.stopVideo();

        LayerFragment fragment = getNavigationParent() instanceof PostCubePresenter ? (PostCubePresenter)getNavigationParent() : this;
        fragment.finish2();
        return true;
    }

    /**
     * Registers a one-shot receiver for "context_menu_closed". It unregisters itself, sets
     * looping, and then runs the action. The action's own restore callback is expected to clear
     * looping again.
     */
    private void runAfterContextMenuClosed(Action action) {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterReceiver(this);
                playbackController.setLooping(true);
                action.call();
            }
        }, "context_menu_closed");
    }

    /**
     * Sets up the list the first time it is called. Preloaded feeds from the host are reported to
     * the listener and topped up with a query, cached feeds are shown as they are, and an empty
     * list starts a query. It returns the current size, which is 0 while a first query is still
     * pending.
     */
    public int prepareFeeds() {
        if(itemsLoaded) {
            return feeds.size();
        }
        // The marker is removed from the arguments so that a later recreation treats the same list
        // as cached, not preloaded.
        if(getArguments() != null && getArguments().containsKey("feeds_provided")) {
            getArguments().remove("feeds_provided");
            notifyItemsChanged(feeds);
            updateProgressIndicator(feeds);
            Logger.debug(TAG, "- find preload " + feeds.size() + " items for page " + pagePosition);
            Logger.debug(TAG, "  > " + Stream.fromList(feeds).map(feed -> "\n" + feed.source.id).collect(Collectors.toList()));
            queryMoreFeeds();
        }
        else if(!feeds.isEmpty()) {
            updateProgressIndicator(feeds);
            Logger.debug(TAG, "- find cached " + feeds.size() + " items for page " + pagePosition);
            Logger.debug(TAG, "  > " + Stream.fromList(feeds).map(feed -> "\n" + feed.source.id).collect(Collectors.toList()));
        }
        else {
            Logger.debug(TAG, "- no initial items. waiting for query.");
            queryMoreFeeds();
        }
        itemsLoaded = true;
        // Runs before onResume reads position, so a page opened with a last_read time starts on
        // the first unread post.
        forwardToLastReadFeed();
        return feeds.size();
    }

    /**
     * Acts only while position is still at or below 0. It moves to the first feed whose createdAt
     * is later than last_read, and stays at the start when none is. For example, with createdAt
     * values 10, 20, 30 and last_read 15, position becomes 1.
     */
    private void forwardToLastReadFeed() {
        Logger.debug(TAG, "forwardToLastReadFeed>> " + getArguments());
        if(getArguments().containsKey("last_read") && position <= 0) {
            final long lastRead = getArguments().getLong("last_read");
            final int size = feeds.size();
            for(int i = 0; i < size; i++) {
                final Feed feed = feeds.get(i);
                Logger.debug(TAG, "forwardToLastReadFeed:" + pagePosition + ": " + feed.source.createdAt + " @" + i + ", last_read: " + lastRead);
                // start from the first feed newer than the last read one
                if(feed.source.createdAt > lastRead) {
                    setInitialPosition(i);
                    Logger.debug(TAG, "forwardToLastReadFeed:" + pagePosition + ":position: " + i);
                    return;
                }
            }
        }
    }

    /**
     * Feeds past maxItems are not listed. With 25 feeds and maxItems 20, the indicator gets the
     * first 20 ids.
     */
    protected void updateProgressIndicator(Collection<Feed> collection) {
        final List<String> ids = Stream.fromIterable(collection).limit(maxItems).map(feed -> feed.source.id).collect(Collectors.toList());
        Logger.debug(TAG, "setProgressIndicator[0x" + Integer.toHexString(mProgressIndicator.hashCode()) + "] { page: " + pagePosition + ", size: " + collection.size() + ", position: " + position + ", max: " + maxItems + " } >> " + ids);
        mProgressIndicator.setItems(ids);
    }

    public SwipeDetector.TapListener getGestureHandler() {
        return gestureHandler;
    }

    /**
     * Handles every broadcast action registered in onAttach. The showroom and geoinfo refreshes
     * are posted 500 ms later through the handler, and onDetach's removeAllFromHandler cancels
     * them if they are still pending.
     */
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.FeedUpdated": {
                    // Any FeedUpdated broadcast sets the flag, even when the action extra is
                    // missing and nothing else happens.
                    feedUpdated = true;
                    final String action = intent.getStringExtra("action");
                    final Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                    if(action != null) {
                        switch (action) {
                            case "post":
                                onFeedAdded(feed);
                                break;
                            case "delete":
                                onFeedRemoved(feed);
                                break;
                            default:
                                // Actions other than post and delete, such as modify, like or
                                // reply changes, go to onFeedUpdated, which ignores feeds other
                                // than the current one.
                                onFeedUpdated(action, feed);
                                break;
                        }
                    }
                    break;
                }
                case "com.talrato.moment.RelationshipUpdated": {
                    // The new follow state is copied onto every cached feed by the same user. The
                    // follow button is redrawn only when that user owns the post on screen. With
                    // no current post, oldUser is null and the button is left alone.
                    User oldUser = currentFeed != null ? currentFeed.source.user : null;
                    final User updatedUser = Parcels.unwrap(intent.getParcelableExtra("data"));
                    for(Feed feed : feeds) {
                        if(feed.source.user.equals(updatedUser)) {
                            feed.source.user.isFollowing = updatedUser.isFollowing;
                        }
                    }
                    if(updatedUser.equals(oldUser)) {
                        updateFollowButton(oldUser);
                    }
                    break;
                }
                case "com.talrato.moment.ShowroomPostChanged":
                    postToHandlerDelayed(this::onShowroomPostChanged, 500L);
                    break;
                case "com.talrato.moment.FeedUploading": {
                    final PublishTask task = Parcels.unwrap(intent.getParcelableExtra("data"));
                    final Publisher.UploadStatus status = (Publisher.UploadStatus) intent.getSerializableExtra("status");
                    // Upload events are applied only when they concern the post on screen and the
                    // uploading view has already been inflated by showUploadingView.
                    if (task.feed.equals(currentFeed) && uploadingView != null) {
                        switch (status) {
                            case UPLOADING: {
                                final int progress = intent.getIntExtra("progress", 0);
                                ProgressWheel pw = (ProgressWheel) uploadingView.findViewById(R.id.progress_wheel);
                                // Progress is scaled by 3.6 before it reaches the wheel, so a
                                // progress of 50 becomes 180 and 100 becomes 360.
                                pw.setProgress((int) (progress * 3.6F));
                                break;
                            }
                            case SUCCESS:
                                uploadingView.setVisibility(View.GONE);
                                mFunctionView.setVisibility(View.VISIBLE);
                                break;
                            case FAIL:
                                // The failed-upload stub is inflated only once. Later failures
                                // reuse the same view.
                                if (uploadFailedView == null) {
                                    uploadFailedView = ((ViewStub) findView(R.id.post_upload_failed)).inflate();
                                }
                                showUploadFailedView(currentFeed);
                                if (uploadingView != null) {
                                    uploadingView.setVisibility(View.GONE);
                                }
                                mFunctionView.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case "video_progress_completed": {
                    final String feedId = intent.getStringExtra("data");
                    // Without a current post the event is dropped with an early return.
                    if(currentFeed == null) {
                        Logger.debug(TAG, "EVENT_VIDEO_PROGRESS_COMPLETED > " + feedId + ", no_feed.");
                        return;
                    }
                    Logger.debug(TAG, "EVENT_VIDEO_PROGRESS_COMPLETED > " + feedId + ", identical: " + currentFeed.source.id.equals(feedId) + ", is_video: " + Attachment.Type.isVideo(currentFeed.attachment.type) + ", looping: " + playbackController.isLooping());
                    // no updateFeed() should be applied
                    if(currentFeed != null && currentFeed.source.id.equals(feedId) && !Attachment.Type.isVideo(currentFeed.attachment.type)) {
                        if(playbackController.isLooping()) {
                            progressTimer.startPlaybackWithDuration(feedId, 3000L);
                        }
                        else {
                            loadNextFeed();
                        }
                    }
                    break;
                }
                case "com.talrato.moment.PostNotFound": {
                    Logger.debug(TAG, "POST_NOT_FOUND > " + isFragmentResumed() + ", " + getUserVisibleHint());
                    // Only a visible page reacts. If the missing post is the one on screen, a
                    // toast is shown and the page closes.
                    if(getUserVisibleHint()) {
                        final String notFoundId = intent.getStringExtra("data");
                        final Feed visibleFeed = getCurrentFeed();
                        final String currentPostId = visibleFeed != null ? visibleFeed.source.id : null;
                        Logger.debug(TAG, "POST_NOT_FOUND > " + notFoundId + ", current: " + currentPostId);
                        if(notFoundId.equals(currentPostId)) {
                            ToastUtils.showToast(context, R.string.feed_not_found);
                            closeImmediately();
                        }
                    }
                    break;
                }
                case "com.talrato.moment.GeoinfoClaimed":
                    postToHandlerDelayed(this::onGeoinfoClaimed, 500L);
                    break;
                case "com.talrato.moment.GeoinfoUnclaimed":
                    postToHandlerDelayed(this::onGeoinfoUnclaimed, 500L);
                    break;
                case "com.talrato.moment.GeoinfoUnclaimedAll":
                    postToHandlerDelayed(this::onGeoinfoUnclaimedAll, 500L);
                    break;
                case "com.talrato.moment.ViewHierarchyChanged":
                    // Only attach and detach events of the landing page change looping. They are
                    // ignored while the page is hidden or the geoinfo view is expanded.
                    if(LandingPage.TAG.equals(intent.getStringExtra("tag"))) {
                        if(getUserVisibleHint() && !GeoinfoView.isExpanded(PostPage.this)) {
                            playbackController.setLooping(intent.getBooleanExtra("attached", false));
                        }
                    }
                    break;
                case "com.talrato.moment.ShowroomChanged":
                    // The action extra defaults to 1, which counts as added. The change matters
                    // only for the showroom this page was opened from. A hidden showroom, or any
                    // other action, clears showroomInfo, and then the collected-by data is fetched
                    // again.
                    boolean added = (intent.getIntExtra("BUNDLE_KEY_SHOWROOM_ACTION", 1) == 1);
                    ShowroomInfo changedShowroom = Parcels.unwrap(intent.getParcelableExtra("BUNDLE_KEY_SHOWROOM"));
                    if(changedShowroom != null && changedShowroom.equals(getProfileShowroom())) {
                        if(added) {
                            if(changedShowroom.isShow() == false) {
                                showroomInfo = null;
                            }
                            else {
                                showroomInfo = getProfileShowroom();
                            }
                        }
                        else {
                            showroomInfo = null;
                        }
                        refreshCurrentFeed();
                    }
                    break;
                default:
                    break;
            }
        }

        private void onGeoinfoClaimed() {
            invalidateFeedContent(currentFeed);
        }

        private void onGeoinfoUnclaimed() {
            invalidateFeedContent(currentFeed);
        }

        private void onGeoinfoUnclaimedAll() {
            invalidateFeedContent(currentFeed);
        }

        private void onShowroomPostChanged() {
            // after removing or adding feed from (default) showroom
            refreshCurrentFeed();
        }
    };

    /**
     *  Tap gesture handling
     */
    public final SwipeDetector.TapListener gestureHandler = new SwipeDetector.TapListener() {

        @Override
        public boolean onTapSide(boolean isLeftToRight) {
            Logger.debugWithTag(TAG, "PostGestureHandler", "onTapDown");
            playbackController.pauseVideo();
            if(isLeftToRight) {
                mBackHapticView.setVisibility(View.VISIBLE);
            }
            return true;
        }

        @Override
        public boolean onLongPressSide(boolean isLeftToRight) {
            Logger.debugWithTag(TAG, "PostGestureHandler", "onTapUp");
            playbackController.resumeVideo();
            mBackHapticView.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onSwipeDirection(int direction) {
            Logger.debugWithTag(TAG, "PostGestureHandler", "onSwipe:" + direction);
            // Direction 3 closes the page through handleBackPress. Any other direction resumes the
            // video and returns false, leaving the swipe unhandled.
            if(direction == 3) {
                return handleBackPress();
            }
            playbackController.resumeVideo();
            mBackHapticView.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onDoubleTapSide(boolean isLeftToRight) {
            Logger.debugWithTag(TAG, "PostGestureHandler", "onSingleTap");
            mBackHapticView.setVisibility(View.GONE);
            // When isLeftToRight is true the page steps back, otherwise it moves forward. The
            // result reports whether a move or hand-off took place.
            return isLeftToRight ? queryPreviousFeed() : loadNextFeed();
        }
    };

    /**
     * Routes a link tapped in the description. A leading # opens the tag map, a leading @ opens a
     * profile, the two post-link forms open the linked post, and anything else goes to the in-app
     * browser.
     */
    public void handleLink(final String link) {

        if (link.startsWith("#")) {
            if(NetworkUtils.checkNetwork(getContext()) == false) return;
            playbackController.pauseVideo();
            LoadingDialog.show(getContext());
            final String tag = link.substring(1);
            // Page.of(1) asks for a single feed. If one comes back, the map opens at its location.
            // An empty result just resumes the video.
            Geo.fetchTagFeedsCounted(tag, Page.of(1)).then(new ResponseHandler<List<Feed>>() {
                @Override public void onResult(List<Feed> latest) {
                    LoadingDialog.dismiss();
                    if (latest.size() > 0)
                        openTagMap(tag, latest.get(0));
                    else
                        playbackController.resumeVideo();
                }

                @Override public void failWith(ResponseException e) {
                    LoadingDialog.dismiss();
                    // Failed tag lookups also reload the user settings, with no callback.
                    ServiceManager.getInstance(getContext()).settings.loadUser((ValueConsumer) null);
                    // An error payload with code 34 shows the not-found dialog while looping holds
                    // the page. Closing that dialog clears looping unless an info view is still
                    // showing. Other errors go to the default handler.
                    if (e.getPayload() instanceof ErrorResponse && 34 == ((ErrorResponse)e.getPayload()).code) {
                        playbackController.resumeVideo();
                        playbackController.setLooping(true);
                        showDialog(AppDialog.create(getContext()).setMessage(R.string.feed_not_found).setOnDismissListener(this::onDismissed).enableDefaultButtons());
                    }
                    else {
                        super.failWith(e);
                        playbackController.resumeVideo();
                    }
                }

                private void onDismissed(DialogInterface dialog) {
                    if(PostInfoView.isShowing(PostPage.this) == false) {
                        playbackController.setLooping(false);
                    }
                }
            });
        }
        else if (link.startsWith("@")) {
            playbackController.pauseVideo();
            ProfilePage.open(getPresenterOrSelf(), link.substring(1), this::restoreAfterProfile);
        }
        else if(link.contains("postshare.example/p/")) {
            // The id is everything after the marker, so with a marker ending in "/p/", "…/p/abc"
            // yields "abc". The second post-link form is handled the same way.
            final String feedId = link.substring(link.indexOf("postshare.example/p/") + "postshare.example/p/".length());
            FeedUtils.openPostById(getPresenterOrSelf(), feedId, this::onLinkPostResult);
        }
        else if(link.contains("http://www.postshare.example/app.html#/feed/")) {
            final String feedId = link.substring(link.indexOf("http://www.postshare.example/app.html#/feed/") + "http://www.postshare.example/app.html#/feed/".length());
            FeedUtils.openPostById(getPresenterOrSelf(), feedId, this::onLinkPostResultAlt);
        }
        else {
            BrowserActivity.launchUrl(getActivity(), link);
        }
    }

    /**
     * Once the profile returns, playback resumes. The page keeps looping if the profile was not
     * opened or an info view is still up.
     */
    private void restoreAfterProfile(Boolean result) {
        playbackController.resumeVideo();
        playbackController.setLooping(!result || PostInfoView.isShowing(this));
    }

    private void onLinkPostResult(Boolean result) {
        playbackController.resumeVideo();
        playbackController.setLooping(!result);
    }

    private void onLinkPostResultAlt(Boolean result) {
        playbackController.resumeVideo();
        playbackController.setLooping(!result);
    }

    /**
     * Returns null for any index below firstIndex or at or past the list end. For example, with 3
     * feeds and firstIndex 0, indexes 0 to 2 return feeds and 3 returns null. loadFeed ignores
     * that null.
     */
    private Feed getFeedAt(int index) {
        Logger.debug(TAG,"getFeed { page: " + pagePosition + ", position: " + index + ", size: " + feeds.size() + " }");
        return (index < firstIndex || index >= feeds.size()) ? null : feeds.get(index);
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setQueryProvider(QueryProvider<PageType> provider) {
        this.queryProvider = provider;
    }

    /**
     * Requests the next batch unless querying is complete, the network check fails, or a query is
     * already running. Only the compareAndSet winner calls the provider, and onFeedsLoaded
     * releases the flag.
     */
    public void queryMoreFeeds() {
        if(this.queryComplete) return; // no more items
        if(NetworkUtils.checkNetwork(getContext()) == false) return;

        Logger.info(TAG, "loadNextFeed [queryMore] { page: " + pagePosition + ", position: " + position + ", items: " + feeds.size() + ", querying: " + querying.get() + " }");
        if(querying.compareAndSet(false, true) == false) {
            return;
        }
        this.queryProvider.onQuery(pagination, this::onFeedsQueried);
    }

    /**
     * Merges a provider result into feeds and decides whether querying is finished.
     */
    private void onFeedsQueried(List<Feed> result) {
        Logger.info(TAG, "loadNextFeed [queryMore] { page: " + pagePosition + ", position: " + position + ", items: " + feeds.size() + ", result: " + result.size() + " }\nitems: " + Stream.fromList(feeds).map(feed -> feed.source.id).collect(Collectors.toList()) + "\nresult: " + Stream.fromList(result).map(feed -> feed.source.id).collect(Collectors.toList()));

        // Feeds already in the list are dropped, as judged by Feed.equals, so a batch that
        // overlaps the list adds only new posts. The provider's list is modified in place.
        result.removeAll(feeds);

        // A batch with nothing new ends querying for good.
        if(result.isEmpty()) {
            setQueryComplete();
        }
        else {
            feeds.addAll(result);
            notifyItemsChanged(feeds);

            // Only a page with maxItems at Integer.MAX_VALUE keeps querying after a non-empty
            // batch. Any bounded page stops after its first one.
            if(maxItems != Integer.MAX_VALUE) {
                setQueryComplete();
            }

        }
        Logger.info(TAG, "loadNextFeed [queryMore] { page: " + pagePosition + ", position: " + position + ", items: " + feeds.size() + ", result: " + result.size() + ", no_more_items: " + queryComplete + " }");

        // Called even when nothing new arrived, so the querying flag is always released.
        onFeedsLoaded(feeds);
    }

    /**
     * Runs a query outside the querying guard and does not append to feeds. The caller's callback
     * receives the raw result.
     */
    public void queryFeeds(ValueConsumer<List<Feed>> callback) {
        this.queryProvider.onQuery(pagination, callback);
    }

    /**
     * The list argument is not used. Only the listener is notified.
     */
    public void notifyItemsChanged(List<Feed> result) {
        if(itemsChangedListener != null) {
            itemsChangedListener.onItemsChanged();
        }
    }

    /**
     * Releases the query guard and may move position to the last unread post before the UI update
     * is posted to the UI thread.
     */
    public void onFeedsLoaded(Collection<Feed> feeds) {
        this.querying.set(false);

        forwardToLastReadFeed();

        runOnUiThread(() -> onQueryResultReady(feeds));
    }

    /**
     * Shows the result on screen. An empty list makes a visible page in a presenter move on.
     * Otherwise a pending forward move is retried, or the first post is shown if none is on screen
     * yet.
     */
    private void onQueryResultReady(Collection<Feed> feeds) {
        onLoadingComplete();
        updateProgressIndicator(feeds);
        if(feeds.isEmpty()) {
            Logger.warn(TAG, "loadNextFeed [queryMore] page=" + pagePosition + ", no items ... " + getUserVisibleHint());
            if(getUserVisibleHint() && getParentFragment() instanceof PostCubePresenter) {
                ((PostCubePresenter)this.getParentFragment()).notifyNoMoreVideos();
            }
        }
        else {
            if(pendingNext) {
                Logger.debug(TAG, "loadNextFeed [queryMore] page=" + pagePosition + ", load next feed when ready.");
                loadNextFeed();
            }
            else if(currentFeed == null) {
                Logger.debug(TAG, "loadNextFeed [queryMore] page=" + pagePosition + ", load current feed for initial query: " + position);
                loadCurrentFeed();
            }
        }
    }

    public void setInitialPosition(int initialPosition) {
        Logger.debug(TAG, "- set initial position: " + initialPosition);
        this.position = initialPosition;
    }

    public void setPagination(Page<PageType> pagination) {
        Logger.debug(TAG, "- set initial pagination: " + pagination);
        this.pagination = pagination;
    }

    /**
     * Steps back one post. On a page after the first, inside a presenter, stepping below
     * firstIndex asks the presenter to switch to the previous page's last item. Otherwise position
     * is clamped, so on page 0 with firstIndex 0 and position 0 the same post reloads.
     */
    public boolean queryPreviousFeed() {
        final int newPosition = position - 1;
        Logger.debug(TAG, "loadPreviousFeed { page: " + this.pagePosition + ", pos:" + position + ", new_pos: " + newPosition + " }");

        if(getNavigationParent() instanceof PostCubePresenter && pagePosition > 0 && newPosition < firstIndex) {
            return ((PostCubePresenter)getNavigationParent()).notifySwitchToLastItem();
        }
        this.position = Math.max(firstIndex, newPosition);

        final PlayerPager cubePager = PlayerPager.getInstance();
        // The shared pager is moved back only when its position no longer matches, which keeps the
        // two in step.
        if(position != cubePager.getPosition()) {
            cubePager.moveBackward();
        }
        loadCurrentFeed();
        return true;
    }

    /**
     * @return false if there are no more feeds to load; otherwise true.
     */
    public boolean loadNextFeed() {
        // With 25 feeds and maxItems 20, endPos is 19: from position 18 the page moves to 19, and
        // from 19 it reaches the exhausted branches. preloadPos is 20, so a new query starts once
        // position is 20 or more and more feeds may still come.
        final int endPos = Math.min(feeds.size(), maxItems) - 1;
        final int newPosition = position + 1;
        final int preloadPos = feeds.size() - 5;

        // Stays set if this call cannot move, so onQueryResultReady can finish the move once more
        // feeds arrive.
        pendingNext = true;

        Logger.debug(TAG, "loadNextFeed { page: " + pagePosition + ", pos: " + position + ", new_pos: " + newPosition + ", end_pos: " + endPos + ", size: " + feeds.size() + ", preload_limit: " + preloadPos + ", no_more_items: " + queryComplete + " }");
        // With an empty list the loading view is posted to the handler and a query starts. The
        // method still returns true.
        if(feeds.isEmpty()) {
            Logger.warn(TAG, "loadNextFeed: no items. waiting for querying...");
            postToHandler(this::onPrepareLoading);
            queryMoreFeeds();
        }
        else if(newPosition <= endPos) {
            this.position = newPosition;
            pendingNext = false;

            // PlayerPager advances together with position, so the pager's focus and this page
            // agree.
            PlayerPager.getInstance().moveForward();

            Logger.warn(TAG, "loadNextFeed: load feed at " + position);

            loadCurrentFeed();

        }
        else if(queryComplete) {
            Logger.warn(TAG, "loadNextFeed: notify no more videos ... " + getNavigationParent());

            // At the end, inside a presenter, the still photo is shown again and the presenter is
            // told to move on. A standalone page closes itself instead. Both return false.
            if(getNavigationParent() instanceof PostCubePresenter) {
                Logger.warn(TAG, "loadNextFeed: notify no more videos ...");
                loadPhoto(currentFeed);
                ((PostCubePresenter) getNavigationParent()).notifyNoMoreVideos();
            }
            else {
                Logger.warn(TAG, "loadNextFeed: no more items. dismiss immediately.");
                closeImmediately();
            }
            return false;
        }
        else {
            // Waiting for more feeds: a query starts only near the end of the list, and
            // pendingNext stays set for the result.
            if(position >= preloadPos) {
                Logger.warn(TAG, "loadNextFeed: no enough items. waiting for querying...");
                queryMoreFeeds();
            }
        }
        return true;
    }

    public void loadCurrentFeed() {
        loadFeed(getCurrentFeed());
    }

    public Feed getCurrentFeed() {
        return getFeedAt(position);
    }

    /**
     * Fetches the post again and copies only its collectedBy data onto currentFeed on the UI
     * thread before redrawing. Other fields of the fetched post are not used.
     */
    public void refreshCurrentFeed() {
        if(currentFeed != null) {
            PostApi.getPost(currentFeed.id).then(new ResponseHandler<Feed>() {
                @Override
                public void onResult(Feed result) {
                    runOnUiThread(() -> applyCollectedBy(result));
                }

                private void applyCollectedBy(Feed newFeed) {
                    currentFeed.collectedBy = newFeed.collectedBy;
                    invalidateFeedContent(currentFeed);
                }
            });
        }
    }

    /**
     * Binds a feed to the page: it logs the post being left, switches between video playback and a
     * timed photo, redraws the controls and geoinfo, opens comments when the page was opened for
     * this post's comments, handles the pop-in text, and announces the view. A null feed, or a
     * fragment that is not added, is ignored.
     */
    public void loadFeed(Feed feed) {
        Logger.wtf(TAG, "loadFeed (0x" + Integer.toHexString(hashCode()) + ") "
                + "page: " + pagePosition + ", position: " + position + ", feed: " + (feed != null ? feed.source.id : "<null>") + ", added: " + isAdded() + ", user_visible: " + getUserVisibleHint() + ", resumed: " + isResumed() + ", fragment_resumed: " + isFragmentResumed());
        if(feed == null || isAdded() == false) return;

        // The view event is logged for the outgoing post only when the post actually changes, so
        // reloading the same post does not log it twice.
        if(feed.equals(currentFeed) == false) {
            logViewVideo(currentFeed);
        }

        currentFeed = feed;

        Logger.wtf(TAG, "* Attachment.Type: " + Attachment.Type.fromId(feed.attachment.type));

        // Video posts show their photo under the video while it starts. Photo posts hide the
        // texture view and run a 3000 ms timer, and its completion event drives the next step in
        // feedReceiver.
        if(Attachment.Type.isVideo(feed.attachment.type)) {
            loadPhoto(feed);
            playbackController.playVideo(feed);
        }
        else {
            playbackController.stopVideo();
            hideTextureView();
            loadPhoto(feed);
            progressTimer.startPlaybackWithDuration(feed.source.id, 3000L);
        }
        invalidateFeedContent(feed);
        // Posts without a valid position get no geoinfo view, and their collect controls are
        // hidden.
        if(LocationUtils.isValidLatLng(feed.geo.getPosition())) {
            showGeoinfo(feed);
        }
        else {
            hideGeoinfo();
        }
        // if entrance with comment
        final String feedId = getArguments().getString("comment");
        // The "comment" argument is removed once matched, so comments open automatically only on
        // the first load of that post.
        if(TextUtils.equals(feed.source.id, feedId)) {
            getArguments().remove("comment");
            postToHandler(() -> showCommentsFromLink(feed));
        }

        // Pop-in text is handled only while the fragment is resumed. Posts without a pop-in remove
        // any pop-in text left from a previous post.
        if(isFragmentResumed()) {
            if(feed.geo.hasPopIn()) {
                if(shouldShowPopIn(feed.source.id)) {
                    showPopInPromotion(feed.geo);
                }
            }
            else {
                hidePopInPromotion();
            }
        }
        sendVideoPlayed(feed);
    }

    private void showCommentsFromLink(Feed feed) {
        showComments(feed);
    }

    /**
     * Sent only while the page is visible, along with the presenter's view_source and this page's
     * page_item when those arguments exist.
     */
    private void sendVideoPlayed(Feed feed) {
        if(getUserVisibleHint()) {
            final Intent statsEvent = new Intent("com.talrato.moment.PostVideoPlayed").putExtra("data", Parcels.wrap(feed)).putExtra("page_position", pagePosition);
            if(getNavigationParent() instanceof PostCubePresenter) {
                final Bundle presenterArgs = getNavigationParent().getArguments();
                if(presenterArgs != null && presenterArgs.containsKey("view_source")) {
                    statsEvent.putExtra("view_source", presenterArgs.getString("view_source"));
                }
            }
            final Bundle args = getArguments();
            if(args != null && args.containsKey("page_item")) {
                statsEvent.putExtra("page_item", (Parcelable) args.getParcelable("page_item"));
            }
            sendLocalBroadcast(statsEvent);
        }
    }

    /**
     * Reports the outgoing post with the observer's position rounded up by ceil(position / 1000),
     * so a position of 2300 is logged as 3. A null feed logs nothing.
     */
    protected void logViewVideo(Feed feed) {
        if(feed == null) return;
        Logger.verbose(TAG, "logViewVideo: " + feed.source.id + ", " + progressTimer.getPosition());
        ApplicationLoader.firebaseAnalytics.logEvent("view_video", BundleBuilder.create()
                .withString("location_type", feed.geo.place.pType)
                .withString("location_id", feed.geo.getId())
                .withString("video_id", feed.source.id)
                .withInt("duration", (int) Math.ceil(progressTimer.getPosition() / 1000f))
                .getBundle());
    }

    private void setPresenterFocus(boolean focusable) {
        if(getParentFragment() instanceof PostCubePresenter) {
            ((PostCubePresenter) getParentFragment()).setSwipeEnabled(focusable);
        }
    }

    /**
     * The geoinfo view is shown in its container with a listener that ties its states to this
     * page: entering state 2 hides the function layout, sets looping and turns off the presenter's
     * swipe, while entering state 1 clears looping and turns swipe back on. Leaving state 1 shows
     * the controls again, and leaving state 0 closes the page.
     */
    private void showGeoinfo(Feed feed) {
        GeoinfoView.showDismissibleInContainer(this, R.id.geoinfo_view_container, feed.geo, feed.source.id, true, new GeoinfoView.StateListener() {

            @Override
            public void onStateEntered(GeoinfoView view, int state) {
                Logger.debug(TAG, "GeoinfoView:onStatePreChanged: " + state);
                // Entering state 0 changes nothing here. Its exit is handled in onStateExited.
                if(state == 0) return;
                final boolean loopVideo = state == 2;

                // hide dismiss icon if it's expanded
                if(loopVideo) {
                    hideFunctionLayout();
                }
                playbackController.setLooping(loopVideo);
                // enable/disable swipe switch
                setPresenterFocus(!loopVideo);
            }

            @Override
            public void onStateExited(GeoinfoView view, int state) {
                Logger.debug(TAG, "GeoinfoView:onStateChanged: " + state);
                switch(state) {
                    case 2:
                        AnalyticsHelper.setCurrentScreen("GeoInfo_Main");
                        break;
                    case 1:
                        showFunctionLayout();
                        AnalyticsHelper.setCurrentScreen(getScreenName());
                        break;
                    case 0:
                        handleBackPress();
                        break;
                }
            }
        });
    }

    /**
     * Also hides every collect control, which invalidateFeedContent may turn back on when it
     * redraws the post.
     */
    private void hideGeoinfo() {
        GeoinfoView.hide(this);

        mCollectButton.setVisibility(View.GONE);
        mCollectHintTextLayout.setVisibility(View.GONE);
        mCollectHintDismissView.setVisibility(View.GONE);
        mCollectedByText.setVisibility(View.GONE);
    }

    // The pop-in promotion belongs to one post of the page, the first pop-in post it shows; the
    // post's id is kept with the saved state, so that post still shows it after a restore.
    private boolean shouldShowPopIn(String postId) {
        // For example, the first call with "a" stores "a" and returns true, and a later call with
        // "b" returns false.
        if(popinHint == null) {
            popinHint = postId;
        }
        return popinHint.equals(postId);
    }

    private void showPopInPromotion(GeoInfo geo) {
        Logger.warn(TAG, "addPopInPromotionView: " + geo);
        if(popInPromotionText == null) {
            popInPromotionText = (TextView) View.inflate(getContext(), R.layout.popin_promotion_textview, null);
        }
        // Inflated once and reused. It is inserted just above the TextureView in the root view's
        // child order, pinned to the bottom with 16 dp side margins and a 104 dp bottom margin.
        if(popInPromotionText.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = params.rightMargin = ViewUtils.dpToPixels(16.0F);
            params.bottomMargin = ViewUtils.dpToPixels(104.0F);

            final int index = getRootView().indexOfChild(mTextureView);
            getRootView().addView(popInPromotionText, index + 1, params);
        }
        // A pop-in of type "g" uses the gift text, and any other type uses the general pop-in
        // text. Both take the place name.
        popInPromotionText.setText(getString("g".equals(geo.popIn.type) ? R.string.geoinfo_gift_desc : R.string.geoinfo_popin_desc, geo.getName()));
    }

    private void hidePopInPromotion() {
        if(popInPromotionText == null) return;
        if(popInPromotionText.getParent() != null) {
            ((ViewGroup)popInPromotionText.getParent()).removeView(popInPromotionText);
        }
    }

    /**
     * Returns the profile user the page was opened from, or null when that user owns the post on
     * screen. It needs currentFeed to be set.
     */
    public User getProfileUser() {
        final User profile = (User) getArguments().getSerializable("profile_user_source");
        return this.currentFeed.source.user.equals(profile) ? null : profile;
    }

    public ShowroomInfo getProfileShowroom() {
        return Parcels.unwrap(getArguments().getParcelable("profile_showroom_source"));
    }

    /**
     * Redraws every control of the page for one feed. A null feed or source, or a fragment that is
     * not added, leaves the page as it is.
     */
    private void invalidateFeedContent(final Feed feed) {
        Logger.wtf(TAG, "invalidateFeedContent: " + feed);
        if(feed == null || feed.source == null || isAdded() == false) return;

        final User feedUser = feed.source.user;

        // The close button is hidden while the geoinfo view is expanded.
        mCloseButton.setVisibility(GeoinfoView.isExpanded(this) ? View.GONE : View.VISIBLE);
        mHeaderView.setVisibility(View.VISIBLE);

        UserUtils.loadUserHeadshotWithCallback(getContext(), feedUser, mIconImageView, null);
        mIconImageView.setOnClickListener(view -> onAvatarClicked(feedUser, view));

        mUidTextView.setText(feedUser.uid);
        mUidTextView.requestLayout();

        // Uses currentFeed, not the feed argument. Callers pass currentFeed or set it first.
        if(getProfileUser() != null && !currentFeed.getPublisher().equals(getProfileUser()) && currentFeed.getCollectedCount() > 0) {
            // opened from a profile other than the publisher's and already collected: highlight the header
            mHeaderView.setBackgroundResource(R.drawable.highlight_owner_bg);
        }
        else {
            mHeaderView.setBackgroundColor(Color.TRANSPARENT);
        }
        mUidTextView.setOnClickListener(view -> onUidClicked(feedUser, view));

        mBizIconLayout.setVisibility(View.GONE);
        // biz icon layout background and animation
        if(feedUser.isBiz) {
            mBizIconLayout.setVisibility(View.VISIBLE);
            mBizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
            mBizColorIcon.setColor(feedUser.getDefaultColor());
            mBizColorIcon.setAutoReverse(false);
        }
        mTimestampTextView.setText(TimeUtils.timeAgo(feed.source.createdAt));
        mFollowButton.clearAnimation();
        mFollowButton.setOnClickListener(view -> onFollowClicked(feedUser, view));
        updateFollowButton(feed.source.user);

        final ViewGroup.LayoutParams params = mDescriptionScrollView.getLayoutParams();
        // An empty description collapses the scroll area to 0 height. Any text gets a fixed 55 dp
        // window that the reader scrolls.
        params.height = TextUtils.isEmpty(feed.description) ? 0 : ViewUtils.dpToPixels(55.0F);
        mDescriptionScrollView.setLayoutParams(params);
        mDescriptionScrollView.scrollTo(0, 0);

        mDescriptionTextView.setRichText(feed.description);
        mDescriptionTextView.setVisibility(TextUtils.isEmpty(feed.description) ? View.GONE : View.VISIBLE);

        mLikeButton.setSelected(feed.isFavorite);
        mLikeButton.setOnClickListener(view -> onLikeClicked(feed, view));
        mCommentButton.setOnClickListener(view -> onCommentClicked(feed, view));
        mShareButton.setOnClickListener(view -> onShareClicked(view));
        mMoreButton.setOnClickListener(this::onMoreClicked);

        updateLikes(feed);
        updateComments(feed);

        // The upload state picks which bar shows: the failed view, then the uploading view, else
        // the normal function bar. The failed case calls showUploadFailedView first, so its view
        // exists before the visibility call.
        if(hasFailedUpload(feed)) {
            Logger.warn(TAG, "* Feed " + feed.source.id + " has a failed task.");
            showUploadFailedView(feed);
            uploadFailedView.setVisibility(View.VISIBLE);
            if (uploadingView != null)
                uploadingView.setVisibility(View.GONE);
            mFunctionView.setVisibility(View.GONE);
        }
        else if(isFeedUploading(feed)) {
            Logger.warn(TAG, "* Feed " + feed.source.id + " is uploading ...");
            showUploadingView(feed);
            if(uploadFailedView != null)
                uploadFailedView.setVisibility(View.GONE);
            mFunctionView.setVisibility(View.GONE);
        }
        else {
            if(uploadFailedView != null)
                uploadFailedView.setVisibility(View.GONE);
            if(uploadingView != null)
                uploadingView.setVisibility(View.GONE);
            mFunctionView.setVisibility(View.VISIBLE);
        }

        // All collect controls are reset to hidden before they are conditionally shown again
        // below.
        mCollectButton.setVisibility(View.GONE);
        mCollectHintTextLayout.setVisibility(View.GONE);
        mCollectHintDismissView.setVisibility(View.GONE);

        mCollectedByText.setVisibility(View.GONE);

        final User inspiration = feed.getCollector();
        final int collectedCount = currentFeed.getCollectedCount();

        if(inspiration != null && isAdded()) {
            mCollectedByText.setVisibility(View.VISIBLE);

            String displayUser = inspiration.uid; // default as inspiration

            // When the page comes from another user's visible showroom and the post has been
            // collected, that profile user is named instead of the collector.
            if(getProfileUser() != null && !currentFeed.getPublisher().equals(getProfileUser()) && showroomInfo != null && showroomInfo.isShow() && collectedCount > 0) {
                displayUser = getProfileUser().uid;
            }
            // A count of 0 or 1 names one user. For a count of 4, the text names one user plus 3
            // others.
            if(collectedCount <= 1) {
                mCollectedByText.setText(Html.fromHtml( getString(R.string.post_collected_by, "<b>" + displayUser + "</b>")));
            } else {
                mCollectedByText.setText(Html.fromHtml( getString(R.string.post_collected_by_and_other, "<b>" + displayUser + "</b>", "<b>" + (collectedCount - 1) + "</b>")));
            }
            mCollectedByText.setOnClickListener(view -> onCollectedByClicked(feed, view));
        }

        // Posts with a publish task, and pages not added or not visible, stop here, so they never
        // get the collect button or its hint.
        if(Publisher.getInstance(getContext()).getTask(feed.id) != null || !isAdded() || !isVisible()) return;

        mCollectHintDismissView.setOnClickListener(view -> onCollectHintDismissClicked(view));

        mCollectButton.setOnClickListener(view -> onCollectClicked(feed, view));

        // The hint shows until the user dismisses it once, and that choice is stored in MiscPrefs.
        // Looping holds the post while the hint is up.
        if(!MiscPrefs.getInstance(getContext()).hasCollectShowroomHintShown()) {
            playbackController.setLooping(true);
            mCollectHintDismissView.setVisibility(View.VISIBLE);
            mCollectHintTextLayout.setVisibility(View.VISIBLE);
            mCollectHintTextLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            mCollectHintText.setText(R.string.post_collect_to_showroom);
        }

        mCollectButton.setVisibility(View.VISIBLE);
        mCollectButton.setImageResource(R.drawable.add_talrato_to_album_icon_postpage);

        // Official posts hide the function bar and the close button, then show the close button
        // again unless the geoinfo view is expanded.
        if(feed.isOfficial()) {
            hideFunctionLayout();
            mCloseButton.setVisibility(GeoinfoView.isExpanded(this) ? View.GONE : View.VISIBLE);
        }
    }

    private void onAvatarClicked(User feedUser, View view) {
        openProfile(feedUser);
    }

    private void onUidClicked(User feedUser, View view) {
        openProfile(feedUser);
    }

    private void onFollowClicked(User feedUser, View view) {
        animateFollowButton((ImageView) view, feedUser);
    }

    private void onLikeClicked(Feed feed, View view) {
        toggleLike(view, feed);
    }

    private void onCommentClicked(Feed feed, View view) {
        showComments(feed);
    }

    private void onShareClicked(View view) {
        AnalyticsHelper.logEvent("Engag", "SharePost");
        PostSharePage.open(this, currentFeed);
    }

    // Opens the context menu built in onCreateContextMenu; onContextItemSelected unregisters it.
    private void onMoreClicked(View view) {
        registerForContextMenu(view);
        view.showContextMenu();
    }

    /**
     * Records insight entries for the publisher, plus two for the claimed place's business. The
     * publisher record is skipped when the publisher is that business. Then it opens the list of
     * collectors, excluding the profile user when the page comes from a visible showroom.
     */
    private void onCollectedByClicked(Feed feed, View view) {
        if(feed.geo.isClaimed()) {
            if(currentFeed.getPublisher().equals(feed.geo.biz) == false) {
                InsightApi.addInsightRecordWithNote(currentFeed.getPublisher().id, "35", currentFeed.id, null, feed.geo.getId(), null, "Po\u6587\u8005\u662f\u5426\u53ef add post engagement feature by \u7531 server \u5224\u65b7" );
            }
            InsightApi.addInsightRecord(feed.geo.biz.id, "35", currentFeed.id, null, feed.geo.getId(), null);
            InsightApi.addInsightRecord(feed.geo.biz.id, "154", currentFeed.id, null, feed.geo.getId(), null);
        }
        else {
            InsightApi.addInsightRecordWithNote(currentFeed.getPublisher().id, "35", currentFeed.id, null, feed.geo.getId(), null, "Po\u6587\u8005\u662f\u5426\u53ef add post engagement feature by \u7531 server \u5224\u65b7" );
        }
        if(showroomInfo != null && showroomInfo.isShow()) {
            CollectedByPage.launchExcluding(this, currentFeed, getProfileUser());
        }
        else {
            CollectedByPage.launch(this, currentFeed);
        }
    }

    private void onCollectHintDismissClicked(View view) {
        if (mCollectHintTextLayout.isShown()) {
            playbackController.setLooping(false);
            MiscPrefs.getInstance(getContext()).setHasCollectShowroomHintShown(true);
            mCollectHintTextLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            mCollectHintTextLayout.setVisibility(View.GONE);
            mCollectHintDismissView.setVisibility(View.GONE);
        }
    }

    private void onCollectClicked(Feed feed, View view) {
        collectFeed(feed);
    }

    /**
     * Handles results of the showroom pickers opened with 4098 by collectFeed and 4099 by
     * uncollectFromShowroom. Both clear looping. -1 is the platform's RESULT_OK value, and any
     * other result changes nothing else.
     */
    @Override
    public void onResultReceived(int requestCode, int resultCode, Bundle bundle) {
        super.onResultReceived(requestCode, resultCode, bundle);
        switch (requestCode) {
            case 4098:
                playbackController.setLooping(false);
                if (-1 == resultCode) {
                    final User user = AccountStore.getCurrentUser();

                    // simply modify isCollected field
                    if(currentFeed.isCollectedByMe() == false) {
                        // The cached post is marked collected locally, and the current user is
                        // filled in as collector if it had none, instead of fetching the post
                        // again.
                        currentFeed.collectedBy.is_collect = true;
                    }

                    if(currentFeed.getCollector() == null) {
                        currentFeed.collectedBy.user = user;
                    }

                    // A missing showroom name gives an empty bold name in the snackbar.
                    final String srmName = bundle.getString("srmN", "");
                    final String toastMsg = getString(R.string.post_collected_to_toast, "<b>" + srmName + "</b>");
                    AppSnackbar.make(getActivity(), Html.fromHtml(toastMsg)).setIcon(R.drawable.add_talrato_to_album_dia_icon).show();

                    LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.ShowroomChanged"));
                }
                break;
            case 4099:
                playbackController.setLooping(false);
                if (-1 == resultCode) {
                    feedUpdated = true;
                    AppSnackbar.make(getActivity(), R.string.post_uncollected_toast).setIcon(R.drawable.add_talrato_to_album_dia_icon).show();
                    // Only a result with RESULT_CLEAR_ALL fetches the collected-by data again.
                    // Otherwise the cached post keeps its old data.
                    if(bundle.getBoolean("RESULT_CLEAR_ALL")) {
                        refreshCurrentFeed();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the stub on first use, and rebinds the retry and more buttons to this feed on every
     * call.
     */
    private void showUploadFailedView(final Feed feed) {
        if(uploadFailedView == null) {
            uploadFailedView = ((ViewStub)findView(R.id.post_upload_failed)).inflate();
        }
        uploadFailedView.setVisibility(View.VISIBLE);

        uploadFailedView .findViewById(R.id.button_upload) .setOnClickListener(view -> retryUpload(feed, view));
        uploadFailedView .findViewById(R.id.button_more) .setOnClickListener(this::onMoreClicked);
    }

    /**
     * Retries the publish for currentFeed's id and switches the view to the uploading state
     * straight away, before any broadcast arrives.
     */
    private void retryUpload(Feed feed, View view) {
        Publisher.getInstance(getContext()).publishById(currentFeed.id);
        uploadFailedView.setVisibility(View.GONE);
        showUploadingView(feed);
    }

    private void showUploadingView(final Feed feed) {
        if(uploadingView == null) {
            uploadingView = ((ViewStub)findView(R.id.post_uploading)).inflate();
        }
        uploadingView.setVisibility(View.VISIBLE);
        PublishTask task = Publisher.getInstance(getContext()).getTask(feed.id);
        final ProgressWheel pw = (ProgressWheel) uploadingView.findViewById(R.id.progress_wheel);
        // Without a publish task the wheel starts at 0. Otherwise it uses the same 3.6 scaling as
        // the broadcast updates.
        pw.setProgress(task != null ? (int) (task.progress * 3.6F) : 0);
        Logger.debug(TAG, "inflateUploadingView: " + uploadingView + ", " + uploadingView.getVisibility());
    }

    /**
     * Update the "likes" count on "like" button.
     */
    private void updateLikes(Feed feed) {
        // A zero count hides the number with INVISIBLE, which keeps its space, and turns off the
        // tap that opens the liked-by list.
        boolean hasLikes = feed.stats.likes > 0;

        mLikesCountTextView.setText(TextDecorator.formatCount(feed.stats.likes));

        mLikesCountTextView.setVisibility(hasLikes ? View.VISIBLE : View.INVISIBLE);
        mLikesCountTextView.setEnabled(hasLikes);
        mLikesCountTextView.setOnClickListener(view -> onLikesCountClicked(feed, view));
        mLikesCountTextView.invalidate();

    }

    private void onLikesCountClicked(Feed feed, View view) {
        showLikedBy(feed);
    }

    /**
     * Update the "comments" count on "comment" button.
     */
    private void updateComments(Feed feed) {
        // Works the same as updateLikes, using the reply count and opening comments on tap.
        boolean hasReplies = feed.stats.replies > 0;

        mCommentsCountTextView.setText(TextDecorator.formatCount(feed.stats.replies));

        mCommentsCountTextView.setVisibility(hasReplies ? View.VISIBLE : View.INVISIBLE);
        mCommentsCountTextView.setEnabled(hasReplies);
        mCommentsCountTextView.setOnClickListener(view -> onCommentsCountClicked(feed, view));
        mCommentsCountTextView.invalidate();
    }

    private void onCommentsCountClicked(Feed feed, View view) {
        showComments(feed);
    }

    /**
     * Both checks look up the publish task by feed id. A feed with no task is neither uploading
     * nor failed.
     */
    private boolean isFeedUploading(final Feed feed) {
        PublishTask task = Publisher.getInstance(getContext()).getTask(feed.id);
        return task != null && task.uploading;
    }

    private boolean hasFailedUpload(final Feed feed) {
        PublishTask task = Publisher.getInstance(getContext()).getTask(feed.id);
        return task != null && task.failed;
    }

    public void openTagMap(final String tag, Feed feed) {
        Logger.debug(TAG, "openTagMapPage @ " + Integer.toHexString(hashCode()) + ":" + tag);
        playbackController.pauseVideo();
        PoiMapFragment.showPoiMap(getPresenterOrSelf(), tag, feed.geo.getPosition(), this::onTagMapResult);
    }

    private void onTagMapResult(Boolean complete) {
        playbackController.setLooping(!complete);
    }

    /**
     * On Lollipop and later, the header, follow button, close button and progress indicator are
     * pushed down by the status bar height. The header margin check keeps this from repeating:
     * once the margin reaches the status bar height, later calls do nothing.
     */
    private void adjustHeaderMargins() {
        int statusBar = ViewUtils.getStatusBarHeight();
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) mHeaderView.getLayoutParams());
        // consider as not processed if headerView.topMargin < statusBar
        if(DeviceUtils.isLollipopOrLater() && params.topMargin < statusBar) {
            params.topMargin += statusBar;
            mHeaderView.setLayoutParams(params);

            params = ((ViewGroup.MarginLayoutParams) mFollowButton.getLayoutParams());
            params.topMargin += statusBar;
            mFollowButton.setLayoutParams(params);

            params = ((ViewGroup.MarginLayoutParams) mCloseButton.getLayoutParams());
            params.topMargin += statusBar;
            mCloseButton.setLayoutParams(params);

            params = ((ViewGroup.MarginLayoutParams) mProgressIndicator.getLayoutParams());
            params.topMargin += statusBar;
            mProgressIndicator.setLayoutParams(params);
        }
    }

    /**
     * The button is hidden but keeps its space for users already followed, for the signed-in user,
     * and for official users. Alpha is reset to 1 because the follow animation fades it out.
     */
    public void updateFollowButton(User user) {
        final boolean invisible = (user.isFollowing || UserUtils.isSelf(user) || UserUtils.isOfficialUser(user));
        mFollowButton.setSelected(user.isFollowing);
        mFollowButton.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        mFollowButton.setEnabled(!invisible);
        mFollowButton.setAlpha(1f);
    }

    /**
     * Acts only when the removed post is the one on screen. If the list becomes empty, a
     * remove_poi broadcast is sent and the page closes.
     */
    public void onFeedRemoved(Feed feed) {
        Logger.debug(TAG, "onFeedRemoved { current: " + currentFeed + ", feed: " + feed + " }");
        if(feed.equals(currentFeed)) {
            LoadingDialog.dismiss();
            feeds.remove(feed);
            if(itemsChangedListener != null) {
                itemsChangedListener.onItemsChanged();
            }
            if(feeds.isEmpty()) {
                // close page if no items left (after deleted)
                sendLocalBroadcast(new Intent("remove_poi").putExtra("data", Parcels.wrap(feed)));
                closeImmediately();
            }
            else {
                playbackController.setLooping(false);
                mProgressIndicator.removeItem(feed.source.id);
                // Stepping back one before loadNextFeed lands on the same index, which now holds
                // the following post. For example, with posts a, b, c at position 1, removing b
                // leaves a, c, position goes to 0, and loadNextFeed shows c.
                position--;
                loadNextFeed();
            }
        }
    }

    /**
     * Only the post on screen reacts. A modify replaces it in the list and on screen. Like and
     * reply changes redraw their counters. Each case then fetches the collected-by data again.
     */
    public void onFeedUpdated(String action, Feed feed) {
        Logger.debug(TAG, "onFeedUpdated:" + action + ":" + feed);
        if(feed.equals(currentFeed)) {
            switch (action) {
                case "modify":
                    final int index = feeds.indexOf(currentFeed);
                    if(index >= 0) {
                        feeds.set(index, feed);
                    }
                    currentFeed = feed;
                    invalidateFeedContent(feed);
                    break;
                case "like":
                case "unlike":
                    updateLikes(feed);
                    mLikeButton.setSelected(feed.isFavorite);
                    break;
                case "add_reply":
                case "remove_reply":
                    updateComments(feed);
                    break;
            }
            // refresh current feed after all update
            refreshCurrentFeed();
        }
    }

    public void onFeedAdded(Feed feed) {
    }

    /**
     * Dismisses the collect hint, holds the page with looping, and unless actions are blocked
     * fetches the post and then the user's showrooms before opening the picker with request code
     * 4098.
     */
    private void collectFeed(Feed feed) {
        AnalyticsHelper.logEvent("Engag", "Collect");
        mCollectHintDismissView.performClick(); // hide collect hint view on collect
        playbackController.setLooping(true);
        if(ServiceManager.getInstance(getContext()).settings.isActionBlocked()) {
            showDialog(BizDialogs.showActionBlocked(getContext(), this::restoreAfterCollectBlock));
            return;
        }
        LoadingDialog.show(getContext());
        PostApi.getPost(feed.source.id).then(new ResponseHandler<Feed>() {
            @Override
            public void onResult(Feed post) {

                ProfileApi.getAllShowrooms(false) .then(new ResponseHandler<List<ShowroomInfo>>() {
                    @Override
                    public void onResult(List<ShowroomInfo> recentStories) {
                        Logger.debug(TAG, "recentStories: " + recentStories.size());
                        LoadingDialog.dismiss();
                        ShowroomPage.open(PostPage.this, "Post_FeatureShowroom", 4098, AccountStore.getCurrentUser(), recentStories, feed, false);
                    }

                    @Override
                    public void failWith(ResponseException e) {
                        super.failWith(e);
                        LoadingDialog.dismiss();
                        // A showroom fetch failing with code 22 hides the collect button. A post
                        // fetch failing with code 30 shows the not-found dialog, and closing it
                        // goes back.
                        if(e.getPayload() instanceof ErrorResponse && ((ErrorResponse)e.getPayload()).code == 22) {
                            runOnUiThread(this::hideCollectButton);
                        }
                    }

                    private void hideCollectButton() {
                        mCollectButton.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                LoadingDialog.dismiss();
                if(e.getPayload() instanceof ErrorResponse && ((ErrorResponse)e.getPayload()).code == 30) {
                    runOnUiThread(this::showFeedNotFound);
                }
            }

            private void showFeedNotFound() {
                AppDialog.create(getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons().setOnDismissListener(this::onDismissed).showSafely();
            }

            private void onDismissed(DialogInterface dialog) {
                handleBackPress();
            }
        });
    }

    private void restoreAfterCollectBlock() {
        playbackController.setLooping(false);
    }

    /**
     * Loads the post's still image into the photo view. The view's tag holds the feed id being
     * loaded, so a bitmap that arrives after the page moved to another post is dropped.
     */
    private void loadPhoto(final Feed feed) {
        if(feed == null) return;
        final String feedId = feed.source.id;
        Logger.debug(TAG, "loadPhoto { page: " + pagePosition + ", feed: " + feedId + " }");
        mPhotoImageView.setTag(feedId);

        ImageLoader.with(getContext())
                .load(FeedUtils.stickerUrl(getContext(), feedId))
                .cachePath(FileUtils.getPhotoFile(feedId).getPath())
                .into(new ImageTarget<Bitmap>() {
                    @Override
                    public void onResult(Bitmap bitmap, ImageLoader.LoadedFrom from) {
                        Logger.debug(TAG, "loadPhoto { page: " + pagePosition + ", feed: " + feedId + ", tag: " + mPhotoImageView.getTag() + ", added:" + isAdded() +" }");
                        if(isAdded() && feedId.equals(mPhotoImageView.getTag())) {
                            // fit the photo to the root view
                            final Rect c = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            final Rect v = new Rect(0, 0, getRootView().getWidth(), getRootView().getHeight());
                            ViewFitter.fitViewToContainer(mPhotoImageView, c, v);
                            mPhotoImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override public void setPlaceholder(Drawable drawable) { }

                    @Override public void setError(Drawable drawable) { }

                });
    }

    /**
     * Returns early when the loading view is already visible, so it runs once per loading phase.
     * It hides the controls that invalidateFeedContent will show again.
     */
    public void onPrepareLoading() {
        Logger.debug(TAG, "onPrepareLoading: visible: " + (mLoadingView.getVisibility() == View.VISIBLE));
        if(mLoadingView.getVisibility() == View.VISIBLE) return;
        this.showLoadingView();

        mFollowButton.setVisibility(View.GONE);
        mCloseButton.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.INVISIBLE);
        mFunctionView.setVisibility(View.INVISIBLE);

        mDescriptionTextView.setVisibility(View.GONE);
    }

    /**
     * Kept as one instance so hideLoadingView can remove it from the handler by reference.
     */
    final Runnable showLoadingTask = this::showLoadingView;

    public void onLoadingComplete() {
        Logger.debug(TAG, "onLoadingComplete ... " + currentFeed);
        mLoadingTextView.setText("");
        // Hiding also cancels any pending showLoadingTask, so a scheduled show cannot reappear
        // after loading ends.
        hideLoadingView();
    }

    public void showTextureView() {
        Logger.wtf(TAG, "***** showTextureView(" + pagePosition + ") *****");
        mTextureView.setAlpha(1.f);
    }

    public void hideTextureView() {
        mTextureView.setAlpha(0.f);
        Logger.wtf(TAG, "***** hideTextureView(" + pagePosition + ") *****");
    }

    public void showLoadingView() {
        Logger.wtf(TAG, "***** showLoadingView(" + pagePosition + ") *****");
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        Logger.wtf(TAG, "***** hideLoadingView(" + pagePosition + ") *****");
        removeFromHandler(showLoadingTask);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Screens opened from this page attach to the presenter when there is one, so they layer over
     * the whole cube, not over one page.
     */
    public LayerFragment getPresenterOrSelf() {
        return this.getNavigationParent() instanceof PostCubePresenter ? getNavigationParent() : this;
    }

    /**
     * Profile pages report whether they opened. If not, looping stays on.
     */
    private void restoreAfterFeatureAction(Boolean opened) {
        playbackController.setLooping(!opened);
    }

    public void openProfile(final User user) {
        ProfilePage.open(getPresenterOrSelf(), user, this::restoreAfterFeatureAction);
    }

    /**
     * Both info views are shown in the same container through PostInfoView, which handleBackPress
     * dismisses first.
     */
    public void showLikedBy(Feed feed) {
        final LikedByView lb = new LikedByView(this.getContext());
        lb.feed = feed;
        PostInfoView.show(this, R.id.info_view_container, lb, null);
    }

    public void showComments(Feed feed) {
        final CommentsView cv = new CommentsView(this.getContext());
        cv.feed = feed;
        PostInfoView.show(this, R.id.info_view_container, cv, null);
    }

    /**
     * The button flips before the request completes. onLikeResult puts it back from currentFeed if
     * the request fails.
     */
    public void toggleLike(View view, final Feed feed) {
        Logger.debug(TAG, "toggleLike:" + feed.source.id + ":" + feed.isFavorite);
        final boolean like = !feed.isFavorite;
        view.setSelected(like);
        likeFeed(feed, like);
    }

    public void likeFeed(final Feed feed, final boolean like) {
        Logger.debug(TAG, "like:" + feed.source.id + ":" + like);
        PostActions.setFavorite(getContext(), feed, like, result -> onLikeResult(like, result));
    }

    /**
     * A null result means failure and resets the button. A successful like is counted toward the
     * rating prompt, which gets setLooping to hold the page while it shows.
     */
    private void onLikeResult(boolean liked, Feed result) {
        if(isAdded() == false) return;
        if (result == null) runOnUiThread(() -> mLikeButton.setSelected(currentFeed != null && currentFeed.isFavorite));
        if (result != null && liked) {
            AppRater.create(getContext()).recordLike().showIfReady(this, playbackController::setLooping);
        }
    }

    /**
     * The animation starts and the follow request is sent at once, with no callback. The real
     * state arrives later through the RelationshipUpdated broadcast.
     */
    public void animateFollowButton(final ImageView followBtn, final User targetUser) {
        runFollowAnimation(followBtn, targetUser);
        UserUtils.follow(getContext(), targetUser, (Action) null);
    }

    /**
     * The timeline runs as follows: from 0 to 167 ms the button grows to 1.3 times its size, from
     * 167 to 367 ms it shrinks back and is marked selected, and from 867 to 1367 ms it fades out.
     * If the page has moved to another user's post by the time the fade starts or ends, the button
     * shows that user's follow state at full alpha.
     */
    private void runFollowAnimation(final ImageView followBtn, final User targetUser) {

        followBtn.clearAnimation();

        ObjectAnimator obj1 = ObjectAnimator.ofFloat(followBtn, View.SCALE_X.getName(), 1.3F).setDuration(167);
        ObjectAnimator obj2 = ObjectAnimator.ofFloat(followBtn, View.SCALE_Y.getName(), 1.3F).setDuration(167);

        ObjectAnimator obj3 = ObjectAnimator.ofFloat(followBtn, View.SCALE_X.getName(), 1F).setDuration(200);
        obj3.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                followBtn.setSelected(true);
            }
            @Override public void onAnimationEnd(Animator animation) { }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        });
        ObjectAnimator obj4 = ObjectAnimator.ofFloat(followBtn, View.SCALE_Y.getName(), 1F).setDuration(200);
        ObjectAnimator obj5 = ObjectAnimator.ofFloat(followBtn, View.ALPHA.getName(), 1, 0f).setDuration(500);
        obj5.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                final User user = currentFeed.source.user;
                if (!targetUser.equals(user)) {
                    animation.cancel();
                    setFollowState(followBtn, user.isFollowing);
                }
            }
            @Override public void onAnimationEnd(Animator animation) {
                final User user = currentFeed.source.user;
                if (!targetUser.equals(user)) {
                    setFollowState(followBtn, user.isFollowing);
                }
            }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }

            void setFollowState(final ImageView followBtn, boolean following) {
                followBtn.setSelected(following);
                followBtn.setAlpha(1);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(obj1).with(obj2);
        animatorSet.play(obj3).with(obj4).after(167);
        animatorSet.play(obj5).after(867);
        animatorSet.start();
    }

    /**
     * Turns the avatar, uid and follow taps on or off together.
     */
    public void setControlsEnabled(boolean enabled) {
        mIconImageView.setEnabled(enabled);
        mUidTextView.setEnabled(enabled);
        mFollowButton.setEnabled(enabled);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.post_page;
    }

    public void setItemsChangedListener(ItemsChangedListener listener) {
        itemsChangedListener = listener;
    }

    /**
     * Used when the geoinfo view enters state 2 and for official posts. showFunctionLayout
     * reverses it but keeps the bar hidden for official posts.
     */
    private void hideFunctionLayout() {
        mFunctionLayout.setVisibility(View.INVISIBLE);
        mCloseButton.setVisibility(View.INVISIBLE);
    }

    private void showFunctionLayout() {
        if(!currentFeed.isOfficial()) {
            mFunctionLayout.setVisibility(View.VISIBLE);
        }
        mCloseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards a presenter action to the geoinfo view only when it is expanded. A one-shot
     * lifecycle callback then calls onResume when the presenter is destroyed, which rebinds the
     * page.
     */
    @Override
    public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle params) {
        Logger.debug(TAG, "onClosePresenter: " + presenter + ", " + action );
        final GeoinfoView view = GeoinfoView.find(this);
        if(view != null && view.isExpanded()) {
            presenter.setLifecycleCallback(new LifecycleCallback() {
                @Override
                public void onFragmentDestroyed(LayerFragment fragment) {
                    presenter.setLifecycleCallback(null);
                    onResume();
                }

                @Override
                public void onFragmentCreated(LayerFragment fragment, Bundle bundle) {
                }
            });

            view.onAction(presenter, action, params);
        }
        Logger.debug(TAG, "onClosePresenter: " + view + ", " + (view != null && view.isExpanded()));
    }

}
