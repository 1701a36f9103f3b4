/*
 * Shows a feed as a list of six row kinds: normal and VR video posts, reposts still being
 * published, banner ads, app-install ads and content ads. getItemViewType picks the kind from the
 * Feed's provider, from the attachment type for posts, and from the unit id and cached ad for ads.
 * onCreateViewHolder inflates and sizes the matching holder, and onBindViewHolder fills it,
 * recomputing the kind from the position. Click listeners are single fields shared by all rows:
 * bind code stores the row's Feed, User or Publisher.Task in each clickable view's tag, and the
 * handlers read that tag back and pass it to the hosting fragment.
 */
package com.talrato.moment.ui.home;

import java.util.Collections;
import java.io.File;
import com.talrato.moment.service.holder.MomentServiceHolder;
import com.talrato.moment.base.FileUtils;
import android.util.Pair;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickGuard;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VideoListFragment;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.FeedPrivacy;
import com.talrato.moment.rest.model.FeedSource;
import com.talrato.moment.rest.model.Reply;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.Publisher;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.ImageLoader;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.TimeFormatter;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AspectRatioLayout;
import com.talrato.moment.widget.IconButton;
import com.talrato.moment.widget.RichTextView;
import com.talrato.moment.widget.RollingTextView;
import com.talrato.moment.widget.videoview.BaseVideoView;
import com.talrato.moment.widget.videoview.VrVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * The fragment passed in must be a VideoListFragment, and a LayerFragment for description clicks,
 * because handlers and bind code cast getFragment() to those types.
 */
public class FeedAdapter extends AdaptedRecyclerView.ListAdapter<Feed, AdaptedRecyclerView.ItemViewHolder> {

    /**
     * Log tag for the messages of the banner ad listener.
     */
    static final String TAG = FeedAdapter.class.getSimpleName();

    /**
     * Serves both post kinds. For VR rows the layout's videoView is a VrVideoView, and
     * onBindViewHolder casts to that type.
     */
    public static class PostViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.videoview) public BaseVideoView videoView;
        @BindView(R.id.imageview_icon) public ImageView originatorIcon;
        @BindView(R.id.post_textview_originator_name) public TextView originatorName;
        @BindView(R.id.post_imageview_badge) public ImageView badge;
        @BindView(R.id.post_imageview_privacy) public ImageView privacy;
        @BindView(R.id.post_textview_timestamp) public TextView timestamp;

        @BindView(R.id.post_textview_description) public RichTextView description;
        @BindView(R.id.post_view_count) public View viewCountView;
        @BindView(R.id.post_textview_viewcount) public RollingTextView viewCount;
        @BindView(R.id.post_favorite_action) public View favoriteAction;
        @BindView(R.id.post_textview_favorites) public TextView favoriteCount;
        @BindView(R.id.post_button_favorite) public ImageButton favorite;
        @BindView(R.id.post_button_reply) public ImageButton reply;
        @BindView(R.id.post_button_share) public ImageButton share;
        @BindView(R.id.post_button_more) public ImageButton more;
        @BindView(R.id.post_button_follow) public IconButton follow;
        @BindView(R.id.post_textview_recommended) public TextView recommended;
        /**
         * This field has no annotation; the constructor wraps the row's post_reply view in a
         * ReplyView that binds its own fields.
         */
        public ReplyView replyView;

        public PostViewHolder(View itemView) {
            super(itemView);

            // findViewById returns the nested reply section, and ReplyView binds against that
            // sub-view, not the whole row.
            replyView = new ReplyView(itemView.findViewById(R.id.post_reply));

            // Lets the clickable spans of the recommendation text react to touches
            recommended.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Builds the "liked by" line. The quantity string why_post_recommended is formatted with
         * likers as the count and names as arguments, then each argument is found in the result
         * and styled. A user name becomes a bold link to that profile. The number of other likers
         * becomes bold and tinted, and is a link to the favorites list that runs to the end of the
         * text. For example, 5 likers give names {first name, 4} and objects {first User, 4}.
         */
        public void bindRecommended(final VideoListFragment fragment, final Feed feed) {
            // This is capped by the users actually loaded, so when likers is 2 or more the
            // getUser(0) and getUser(1) calls stay within the list.
            int likers = Math.min(feed.favoriteBy.totalNumber, feed.favoriteBy.users.size());
            Object[] names = likers > 2 ?
                    new Object[] { feed.favoriteBy.getUser(0).name, (likers - 1) }
                    : likers == 2 ?
                         new Object[] { feed.favoriteBy.getUser(0).name, feed.favoriteBy.getUser(1).name }
                         : new Object[] { feed.favoriteBy.getUser(0).name };
            final String text = StringUtils.getQuantityString(itemView.getContext(), "why_post_recommended", likers, names);
            // Mirrors names index by index, holding the User or the count that each name stands
            // for, so the loop can pick the kind of span.
            Object[] objects = likers > 2 ?
                    new Object[] { feed.favoriteBy.getUser(0), (likers - 1) }
                    : likers == 2 ?
                         new Object[] { feed.favoriteBy.getUser(0), feed.favoriteBy.getUser(1) }
                         : new Object[] { feed.favoriteBy.getUser(0) };
            SpannableString string = new SpannableString(text);
            // pos moves past each match, so the next argument is searched only after the previous
            // one. Two likers with the same name therefore land on separate occurrences.
            for (int i=0, iEnd=names.length, pos=0; i<iEnd; i++) {
                final String name = String.valueOf(names[i]);
                final Object obj = objects[i];
                final int ndx = text.indexOf(name, pos);
                // An argument the formatted text does not contain gets no span, and pos stays
                // where it was.
                if (ndx < 0)
                    continue;

                pos = ndx + name.length();
                string.setSpan(new StyleSpan(Typeface.BOLD), ndx, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only User entries open a profile; the Integer count goes to the else branch.
                if (obj instanceof User)
                    string.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            fragment.showProfile((User)obj);
                        }

                        // Draws the name in the usertag color without the default link underline.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(fragment.getResources().getColor(R.color.usertag));
                            ds.setUnderlineText(false);
                        }
                    }, ndx, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                else {
                    // Only the count is tinted. The clickable span below covers the count and
                    // every character after it, so trailing words also open the favorites list,
                    // drawn in the view's default text color.
                    string.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.usertag)), ndx, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            fragment.showFavorites(feed);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(recommended.getTextColors().getDefaultColor());
                            ds.setUnderlineText(false);
                        }
                    }, ndx, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            recommended.setText(string);
        }
    }

    /**
     * Holds the reply section inside a post row. It is not a RecyclerView holder, so it binds its
     * own fields from the sub-view it is given.
     */
    public static class ReplyView {
        public View itemView;
        @BindView(R.id.post_reply_textview_view_comments) public TextView viewComments;
        @BindView(R.id.post_reply_textview_comments) public RichTextView comments;

        public ReplyView(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Lists at most the last three replies in the list, in list order, one per line as name,
         * space, comment. With 5 replies the loop runs i = 2, 3, 4; with 2 replies it runs i = 0,
         * 1.
         */
        public void bindReplies(Context context, Feed feed) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            for (int i=Math.max(0, feed.replies.size() - 3), iEnd=feed.replies.size(); i<iEnd; i++) {
                Reply reply = feed.replies.get(i);
                SpannableString ss = new SpannableString(reply.originator.name + " " + reply.comment + "\r\n");
                // The tint spans exactly the name, which starts at index 0 of each line.
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.usertag)), 0, reply.originator.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sb.append(ss);
            }
            comments.setRichText(sb);
        }
    }

    /**
     * Shown for a feed whose publishing task is in flight or has failed. It is bound from the
     * Publisher task, not from the feed's counters.
     */
    public static class RepostViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.repost_container) View container;
        @BindView(R.id.repost_imageview_preview) ImageView preview;
        @BindView(R.id.repost_textview_status) TextView status;
        @BindView(R.id.repost_button_upload) Button upload;
        @BindView(R.id.repost_button_delete) Button delete;
        @BindView(R.id.repost_progressbar) ProgressBar progressBar;

        public RepostViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Base of every ad row. container is the outer view, and onCreateViewHolder sets its size from
     * the feed width.
     */
    public static class AdViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.ad_container) View container;

        public AdViewHolder(View view) {
            super(view);
        }
    }

    public static class NativeAdViewHolder extends AdViewHolder {
        @BindView(R.id.ad_headline) public TextView headline;
        @BindView(R.id.ad_body) public TextView body;
        @BindView(R.id.ad_image) public ImageView image;

        public NativeAdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * adView is not bound from the layout. onCreateViewHolder creates the banner in code and adds
     * it to container.
     */
    public static class VideoAdViewHolder extends AdViewHolder {
        public AdView adView;

        public VideoAdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Registers its asset views with the install ad view so the ads library knows which child
     * shows which asset. The bound fields, including the inherited headline, body and image, must
     * already be set when super(view) returns.
     */
    public static class InstallAdViewHolder extends NativeAdViewHolder {
        @BindView(R.id.ad_icon) public ImageView icon;
        @BindView(R.id.ad_rating) public RatingBar rating;
        @BindView(R.id.ad_price) public TextView price;
        @BindView(R.id.ad_store) public TextView store;
        @BindView(R.id.ad_call_to_action) public Button callToAction;
        /**
         * The ad view found under the adview id of the install layout. onBindViewHolder gives it
         * the ad and reads the registered views back.
         */
        NativeAppInstallAdView installAdView;

        public InstallAdViewHolder(View view, NativeAppInstallAdView adView) {
            super(view);

            this.installAdView = adView;
            installAdView.setIconView(icon);
            installAdView.setHeadlineView(headline);
            installAdView.setBodyView(body);
            installAdView.setImageView(image);
            installAdView.setStarRatingView(rating);
            installAdView.setPriceView(price);
            installAdView.setStoreView(store);
            installAdView.setCallToActionView(callToAction);
        }
    }

    /**
     * Does the same registration as the install holder, for the content ad assets: logo, headline,
     * body, image, advertiser and call-to-action.
     */
    public static class ContentAdViewHolder extends NativeAdViewHolder {
        @BindView(R.id.ad_logo) public ImageView logo;
        @BindView(R.id.ad_advertiser) public TextView advertiser;
        @BindView(R.id.ad_call_to_action) public TextView callToAction;
        NativeContentAdView contentAdView;

        public ContentAdViewHolder(View view, NativeContentAdView adView) {
            super(view);

            this.contentAdView = adView;
            adView.setLogoView(logo);
            adView.setHeadlineView(headline);
            adView.setBodyView(body);
            adView.setImageView(image);
            adView.setAdvertiserView(advertiser);
            adView.setCallToActionView(callToAction);
        }
    }

    /**
     * Each listener is created once per adapter and shared by every row. The handler it calls
     * reads the row's data from the clicked view's tag.
     */
    private final View.OnClickListener originatorClickListener = v -> onOriginatorClick(v);

    private final View.OnClickListener favoriteClickListener = v -> onFavoriteClick(v);

    private final View.OnClickListener shareClickListener = v -> onShareClick(v);

    private final View.OnClickListener moreClickListener = v -> onMoreClick(v);

    private final View.OnClickListener followClickListener = v -> onFollowClick(v);

    private final View.OnClickListener favoriteActionClickListener = v -> onFavoriteActionClick(v);

    private final View.OnClickListener privacyClickListener = v -> onPrivacyClick(v);

    private final View.OnClickListener replyClickListener = v -> onReplyClick(v);

    /**
     * The click type is dropped; only the clicked text reaches the handler.
     */
    private final RichTextView.OnTextClickListener textClickListener = (v, type, text) -> onDescriptionTextClick(v, text);

    private final View.OnClickListener uploadClickListener = v -> onRepostRetry(v);

    private final View.OnClickListener deleteClickListener = v -> onRepostDelete(v);

    /**
     * Receives the video view, not the clicked image. onVideoClick takes the feed from the tag on
     * the VR image view.
     */
    private final VrVideoView.OnVrViewOpenListener vrOpenListener = videoView -> onVideoClick(videoView);

    /**
     * Read only by bindFollowButton, and fixed at construction.
     */
    private int followMode = 0;

    /**
     * Whether VR rows show their VR image view. It is computed once in the constructor.
     */
    private boolean vrPreviewVisible;

    public FeedAdapter(Fragment fragment, List<Feed> list, int followMode) {
        super(fragment, list);

        this.followMode = followMode;
        this.vrPreviewVisible = ScreenUtil.hasFeature(getContext(), 4);
    }

    /** Fetches the video of the row at the position to the cache, unless it is there already. */
    public void requestCacheFile(int position) {
        Feed feed = getItem(position);
        File videoFile = FileUtils.getVideoFile(feed.source.id);
        // Only rows whose provider is FEED are fetched, so reposts and ads are skipped, as is any
        // video whose file already exists. The path comes from source.id, so the same id always
        // maps to the same cache file.
        if (Feed.Provider.FEED.equals(feed.provider) && !videoFile.exists())
            MomentServiceHolder.getInstance().download(getContext(), Collections.singletonList(new Pair<>(feed.source.id, videoFile)));
    }

    /** The rows are bound again under the checker's rules (the list after a change). */
    public void applyChecker(FeedListChecker checker) {
        // Every visible row is bound again, so banner rows issue a new ad request and native ad
        // rows re-read their cached ad.
        notifyDataSetChanged();
    }

    /**
     * The VR image view's tag holds the row's Feed, which is set each time a VR row is bound.
     */
    private void onVideoClick(BaseVideoView videoView) {
        ((VideoListFragment)getFragment()).showCardboard((Feed)((VrVideoView)videoView).vrImageView.getTag());
    }

    /**
     * The tag is source.user, which bindPost sets on the icon.
     */
    final void onOriginatorClick(View v) {
        ((VideoListFragment)getFragment()).showProfile((User)v.getTag());
    }

    /**
     * The tag is the row's Feed. The button's selected state comes from source.isFavorite on each
     * bind.
     */
    final void onFavoriteClick(View v) {
        ((VideoListFragment)getFragment()).toggleFavorite((Feed)v.getTag());
    }

    private void onShareClick(View v) {
        Feed feed = (Feed)v.getTag();
        ((VideoListFragment)getFragment()).showShare(feed);
    }

    private void onMoreClick(View v) {
        ((VideoListFragment)getFragment()).showContextMenu((Feed)v.getTag());
    }

    /**
     * The tag is the post's originator, the same user the follow button was bound for.
     */
    private void onFollowClick(View v) {
        User user = (User)v.getTag();

        final VideoListFragment fragment = (VideoListFragment)getFragment();
        fragment.toggleFollow(user);
    }

    private void onFavoriteActionClick(View v) {
        ((VideoListFragment)getFragment()).showFavorites((Feed)v.getTag());
    }

    /**
     * Reachable only for GROUP privacy, since bindPost sets this listener for no other type.
     */
    private void onPrivacyClick(View v) {
        ((VideoListFragment)getFragment()).showGroupMembers((Feed)v.getTag());
    }

    private void onReplyClick(View v) {
        ((VideoListFragment)getFragment()).showComments((Feed)v.getTag());
    }

    /**
     * A click is acted on only when ClickGuard allows it, and the cooldown starts after a handled
     * click, so rapid repeats on description links are dropped.
     */
    private void onDescriptionTextClick(final View v, final String text) {
        if (ClickGuard.canClick()) {
            FeedListChecker.handleTextClick((LayerFragment)getFragment(), text);
            ClickGuard.startCooldown();
        }
    }
    /**
     * Resends the task, then binds its row again so the status, progress and upload button show
     * the new state.
     */
    private void onRepostRetry(View v) {
        Publisher.Task task = (Publisher.Task)v.getTag();
        Publisher.getInstance(getContext()).send(task);
        notifyItemChanged(indexOf(task.feed));
    }

    /**
     * Stops the task and removes the feed row it belongs to.
     */
    private void onRepostDelete(View v) {
        Publisher.Task task = (Publisher.Task)v.getTag();
        Publisher.getInstance(getContext()).terminate(task);
        removeItem(task.feed);
    }

    // 0: post, 1: VR post, 2: repost, 3: banner ad, 4: app install ad, 5: content ad
    @Override
    public int getItemViewType(int position) {
        // FEED rows split on whether the attachment type is VR, REPOST rows are always 2, and AD
        // rows are split below by unit id and cached ad.
        Feed feed = getItem(position);
        switch (feed.provider) {
            case FEED :
                return Attachment.Type.isVr(feed.source.attachment.type) ? 1 : 0;
            case REPOST :
                return 2;
            case AD :
                String unitId = feed.source.id;
                // An empty or null unit id marks a banner row.
                if (TextUtils.isEmpty(unitId))
                    return 3;
                // instanceof is false for null, so a unit id with no cached ad gives 5, just as a
                // content ad does.
                return ServiceLocator.getInstance(getContext()).ads.getNativeAd(unitId) instanceof NativeAppInstallAd ? 4 : 5;
        }
        // Providers not listed above fall back to a plain post.
        return 0;
    }

    @Override
    public AdaptedRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType outside 0 to 5, which getItemViewType never returns.
        AdaptedRecyclerView.ItemViewHolder holder = null;

        switch (viewType) {
            case 1 :
            // Both post kinds share PostViewHolder; only the layout differs, and type 1 uses the
            // VR layout.
            case 0 : holder = new PostViewHolder(inflate(parent, viewType == 0 ? R.layout.video_cell : R.layout.vr_video_cell)); break;
            // Repost rows are set to the feed column width on tablets and to the full screen width
            // elsewhere.
            case 2 : holder = new RepostViewHolder(inflate(parent, R.layout.repost_cell));
                     ((RepostViewHolder)holder).container.getLayoutParams().width = ScreenUtil.isTablet() ? ScreenUtil.getDimension(R.dimen.video_feed_width) : ScreenUtil.getScreenWidth(); break;
            // The banner AdView is built in code and added to fill the container. The container is
            // then made a square of the feed width, so a screen width of 1080 gives a 1080 by 1080
            // cell.
            case 3 : holder = new VideoAdViewHolder(inflate(parent, R.layout.video_ad_post_cell));
                     ViewGroup layout = (ViewGroup)((VideoAdViewHolder)holder).container;
                     AdView bannerView = ((VideoAdViewHolder)holder).adView = new AdView(getContext());
                     layout.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                     ViewGroup.LayoutParams params = layout.getLayoutParams();
                     int size = ScreenUtil.isTablet() ? ScreenUtil.getDimension(R.dimen.video_feed_width) : ScreenUtil.getScreenWidth();
                     params.width = params.height = size;
                     int adSize = ServiceLocator.getInstance(getContext()).ads.getAdSize();
                     // The ad size is square too, using the single size the ads service reports.
                     bannerView.setAdSize(new AdSize(adSize, adSize));
                     bannerView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); break;
            case 4 : View view = inflate(parent, R.layout.install_ad_post_cell);
                     // The holder constructor needs the ad view to register its asset views, so
                     // the ad view is looked up in the inflated row first.
                     holder = new InstallAdViewHolder(view, (NativeAppInstallAdView)view.findViewById(R.id.adview));
                     ((AdViewHolder)holder).container.getLayoutParams().width = ScreenUtil.isTablet() ? ScreenUtil.getDimension(R.dimen.video_feed_width) : ScreenUtil.getScreenWidth(); break;
            // view is the variable declared under case 4. Switch cases share one scope, so this
            // line only assigns it.
            case 5 : view = inflate(parent, R.layout.content_ad_post_cell);
                     holder = new ContentAdViewHolder(view, (NativeContentAdView)view.findViewById(R.id.adview));
                     ((AdViewHolder)holder).container.getLayoutParams().width = ScreenUtil.isTablet() ? ScreenUtil.getDimension(R.dimen.video_feed_width) : ScreenUtil.getScreenWidth(); break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder genericHolder, int position) {
        Feed feed = getItem(position);
        // The type is recomputed from the position, so the holder cast must match the holder
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case 0 :
                PostViewHolder holder = (PostViewHolder)genericHolder;
                bindPost(holder, feed);
                // Square posts get the SQUARE ratio, and all others get S480P.
                setVideoAspectRatio(holder.videoView, FeedListChecker.isSquare(feed) ? AspectRatioLayout.AspectRatio.SQUARE : AspectRatioLayout.AspectRatio.S480P);
                holder.videoView.setPreviewPath(feed.source.id);
                break;
            case 1 :
                PostViewHolder vrHolder = (PostViewHolder)genericHolder;
                bindPost(vrHolder, feed);
                setVideoAspectRatio(vrHolder.videoView, AspectRatioLayout.AspectRatio.SQUARE);
                // The tag, visibility and listener below are set on every bind because holders are
                // recycled between rows.
                vrHolder.videoView.setPreviewPath(feed.source.id);
                ((VrVideoView)vrHolder.videoView).vrImageView.setTag(feed);
                ((VrVideoView)vrHolder.videoView).vrImageView.setVisibility(vrPreviewVisible ? View.VISIBLE : View.GONE);
                ((VrVideoView)vrHolder.videoView).setOnVrViewOpenListener(vrOpenListener);
                break;
            case 2 :
                // With no task for this feed nothing is bound, and the row's views keep whatever
                // they held before.
                Publisher.Task task = Publisher.getInstance(getContext()).getTask(feed);
                if (task != null) {
                    RepostViewHolder ph = (RepostViewHolder)genericHolder;
                    ImageLoader.loadPreview(getContext(), feed.source.attachment.id, ph.preview);
                    ph.status.setText(task.failed ? R.string.failed : R.string.publishing);
                    // A failed task shows a full bar, tinted with the failed color below.
                    ph.progressBar.setProgress(task.failed ? 100 : task.progress);
                    LayerDrawable drawable = (LayerDrawable) ph.progressBar.getProgressDrawable();
                    // The progress drawable must be a LayerDrawable with an android.R.id.progress
                    // layer; only that layer is tinted.
                    final Drawable progress = drawable.findDrawableByLayerId(android.R.id.progress);
                    progress.setColorFilter(getResources().getColor(task.failed ? R.color.repost_failed : R.color.repost_processing), PorterDuff.Mode.SRC_IN);

                    // INVISIBLE rather than GONE keeps the row's layout the same while publishing.
                    ph.upload.setVisibility(task.failed ? View.VISIBLE : View.INVISIBLE);
                    ph.upload.setOnClickListener(uploadClickListener);
                    // The task in the tag is what onRepostRetry and onRepostDelete act on.
                    ph.upload.setTag(task);

                    ph.delete.setOnClickListener(deleteClickListener);
                    ph.delete.setTag(task);
                }
                break;
            case 3 :
                VideoAdViewHolder adHolder = (VideoAdViewHolder)genericHolder;
                // A new request is made on every bind, including when the same row is bound again.
                AdRequest adRequest = new AdRequest.Builder().build();
                adHolder.adView.loadAd(adRequest);
                // The listener only logs ad events.
                adHolder.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Logger.debug(TAG, "onAdClosed ...");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Logger.debug(TAG, "onAdFailedToLoad ... " + i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Logger.debug(TAG, "onAdLeftApplication ...");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Logger.debug(TAG, "onAdOpened ...");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Logger.debug(TAG, "onAdLoaded ...");
                    }
                });
                break;
            case 4 :
                String unitId = feed.source.id;
                NativeAppInstallAd iAd = (NativeAppInstallAd)ServiceLocator.getInstance(getContext()).ads.getNativeAd(unitId);
                NativeAppInstallAdView iAdView = ((InstallAdViewHolder)genericHolder).installAdView;
                // The ad is given to its view first. The asset views read back through the getters
                // are the ones registered in the holder constructor.
                iAdView.setNativeAd(iAd);
                ((ImageView) iAdView.getIconView()).setImageDrawable(iAd.getIcon().getDrawable());
                ((TextView) iAdView.getHeadlineView()).setText(iAd.getHeadline());
                ((TextView) iAdView.getBodyView()).setText(iAd.getBody());
                ((TextView) iAdView.getPriceView()).setText(iAd.getPrice());
                ((TextView) iAdView.getStoreView()).setText(iAd.getStore());
                // The rating is optional; when there is none, its view is hidden instead of
                // keeping a value from an earlier row.
                Double starRating = iAd.getStarRating();
                if (starRating != null)
                    ((RatingBar) iAdView.getStarRatingView()).setRating(starRating.floatValue());
                iAdView.getStarRatingView().setVisibility(starRating != null ? View.VISIBLE : View.GONE);
                ((Button) iAdView.getCallToActionView()).setText(iAd.getCallToAction());
                List<NativeAd.Image> list = iAd.getImages();
                // Only the first image is used, dimmed to 30% opacity. With no images, the image
                // view is left as it was.
                if (list != null && list.size() > 0) {
                    ImageView mainImg = (ImageView) iAdView.getImageView();
                    mainImg.setImageDrawable(list.get(0).getDrawable());
                    mainImg.setAlpha(0.3f);
                }
                break;
            case 5:
                // unitId and list reuse the variables declared under case 4.
                unitId = feed.source.id;
                NativeContentAd cAd = (NativeContentAd)ServiceLocator.getInstance(getContext()).ads.getNativeAd(unitId);
                NativeContentAdView cAdView = ((ContentAdViewHolder)genericHolder).contentAdView;
                cAdView.setNativeAd(cAd);
                NativeAd.Image i = cAd.getLogo();
                // The logo is optional and is hidden when the ad has none.
                if (i != null)
                    ((ImageView)cAdView.getLogoView()).setImageDrawable(i.getDrawable());
                cAdView.getLogoView().setVisibility(i != null ? View.VISIBLE : View.GONE);
                ((TextView)cAdView.getHeadlineView()).setText(cAd.getHeadline());
                ((TextView)cAdView.getBodyView()).setText(cAd.getBody());
                ((TextView)cAdView.getAdvertiserView()).setText(cAd.getAdvertiser());
                ((TextView)cAdView.getCallToActionView()).setText(cAd.getCallToAction());
                list = cAd.getImages();
                if (list != null && list.size() > 0) {
                    ImageView mainImg = (ImageView) cAdView.getImageView();
                    mainImg.setImageDrawable(list.get(0).getDrawable());
                    mainImg.setAlpha(0.3f);
                }
        }
    }

    /**
     * The width is the feed column on tablets and otherwise the smaller of the screen width and
     * height, so a 1080 by 1920 screen gives 1080.
     */
    private void setVideoAspectRatio(AspectRatioLayout view, AspectRatioLayout.AspectRatio ratio) {
        view.setAspectRatio(ratio, ScreenUtil.isTablet() ? ScreenUtil.getDimension(R.dimen.video_feed_width) : Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()), 1);
    }

    /**
     * Counts, user, creation time and liked state come from the FeedSource the feeds service
     * returns for this feed. Privacy, description, likers and replies come from the feed itself.
     */
    private void bindPost(PostViewHolder holder, Feed feed) {
        FeedSource source = ServiceLocator.getInstance(getContext()).feeds.getSource(feed);
        // Any type other than PUBLIC counts as private, which hides the view count below.
        boolean privateFeed = feed.privacy.type != FeedPrivacy.Type.PUBLIC;

        // Originator icon
        ImageLoader.loadUserIcon(getContext(), source.user.id, holder.originatorIcon);
        holder.originatorIcon.setTag(source.user);
        holder.originatorIcon.setOnClickListener(originatorClickListener);

        // User name
        holder.originatorName.setText(source.user.name);
        // INVISIBLE keeps the name's layout the same with or without a badge.
        holder.badge.setVisibility(UserUtils.hasBadge(getContext(), source.user) ? View.VISIBLE : View.INVISIBLE);

        // Feed privacy; only group feeds are clickable
        FeedListChecker.bindPrivacy(feed.privacy, holder.privacy);
        holder.privacy.setTag(feed);
        // Setting null on non-group rows removes any listener a recycled holder still carries from
        // an earlier group row.
        holder.privacy.setOnClickListener(feed.privacy.type == FeedPrivacy.Type.GROUP ? privacyClickListener : null);

        // Description
        holder.description.setVisibility(TextUtils.isEmpty(feed.description) ? View.GONE : View.VISIBLE);
        holder.description.setRichText(feed.description);
        holder.description.setOnTextClickListener(textClickListener);

        // View count; show/hide
        holder.viewCount.setText(StringUtils.formatViews(source.count.views));
        holder.viewCountView.setVisibility(privateFeed ? View.INVISIBLE : View.VISIBLE);

        // Timestamp
        holder.timestamp.setText(TimeFormatter.format(getContext(), source.createdAt));

        // Number of likes
        holder.favoriteCount.setText(StringUtils.formatCount(source.count.favorites));
        holder.favoriteAction.setTag(feed);
        holder.favoriteAction.setOnClickListener(favoriteActionClickListener);

        // Like, reply, share
        holder.favorite.setSelected(source.isFavorite);
        holder.favorite.setOnClickListener(favoriteClickListener);
        holder.favorite.setTag(feed);

        holder.reply.setOnClickListener(replyClickListener);
        holder.reply.setTag(feed);

        holder.share.setOnClickListener(shareClickListener);
        holder.share.setTag(feed);

        // More
        holder.more.setOnClickListener(moreClickListener);
        holder.more.setTag(feed);

        // Follow
        holder.follow.setTag(source.user);
        holder.follow.setOnClickListener(followClickListener);
        bindFollowButton(holder.follow, source.user);

        // Recommended users
        holder.recommended.setTag(feed);
        // bindRecommended runs only for posts with likers, since it always reads the first liker.
        holder.recommended.setVisibility(feed.favoriteBy.isEmpty() ? View.GONE : View.VISIBLE);
        if (!feed.favoriteBy.isEmpty())
            holder.bindRecommended((VideoListFragment)getFragment(), feed);

        // Replies
        ReplyView replyView = holder.replyView;
        replyView.itemView.setVisibility(feed.replies.isEmpty() ? View.GONE : View.VISIBLE);
        // The listener and tag are set only when replies exist; otherwise the section is hidden.
        if (!feed.replies.isEmpty()) {
            replyView.itemView.setOnClickListener(replyClickListener);
            replyView.itemView.setTag(feed);

            // reply count
            replyView.viewComments.setText(getString(R.string.view_comments, source.count.replies));
            // the latest comments
            replyView.bindReplies(getContext(), feed);
       }
    }

    /**
     * Hides the button for the current user. For anyone else followMode decides: 0 hides it, 1
     * shows it only while the user is not followed, 2 always shows it, and any other value leaves
     * it visible. updateFollowButton then runs for every non-self user, even when the mode hid the
     * button.
     */
    public void bindFollowButton(IconButton button, User user) {
        // Follow icon
        boolean hidden = UserUtils.isSelf(user);
        button.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (!hidden) {
            switch (followMode) {
                case 0:
                    button.setVisibility(View.GONE);
                    break;
                case 1:
                    button.setVisibility(!user.isFollowing ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    button.setVisibility(View.VISIBLE);
                    break;
            }
            ScreenUtil.updateFollowButton(button, user);
        }
    }
}
