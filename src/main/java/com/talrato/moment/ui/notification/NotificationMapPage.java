/*
 * Opens a map focused on the place of a notification's feed, with a pulsing ripple behind a
 * thumbnail card. open loads the feed first. For hot-location events it takes the first post of
 * the place and attaches the full geo info; otherwise it loads the post by id. The handler then
 * creates the page with feed and category set. Once the map is ready the camera zooms to the
 * place, and after the camera is idle the card is filled, shown and the ripple started. Tapping
 * the card opens a one-feed PostCube preview. Both the preview and sharing switch between the
 * place and the user by category.
 */
package com.talrato.moment.ui.notification;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.Event;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.share.LocationSharePage;
import com.talrato.moment.ui.share.PostSharePage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.CircleImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NotificationMapPage extends OverlayMapPage implements PostCubePresenter.ActionListener {
    @BindView(R.id.textview_location_name) TextView mLocationTextView;
    @BindView(R.id.textview_timestamp) TextView mTimestampTextView;
    @BindView(R.id.imageview_thumbnail) CircleImageView mThumbnailImageView;

    @BindView(R.id.thumbnail) View mThumbnailView;
    @BindView(R.id.button_share) ImageButton mShareButton;
    @BindView(R.id.information) View mInformationView;
    @BindView(R.id.ripple) View mRippleView;
    @BindView(R.id.mask) View mMask;

    /**
     * category and feed are set by open before the fragment starts. Later callbacks dereference
     * feed, so the page must be created through open.
     */
    Event.Category category;
    Feed feed;

    /**
     * Returns without a request when there is no network. Otherwise one handler receives the feed
     * from either request path and starts the page.
     */
    public static void open(final LayerFragment fragment, final Event event) {
        Logger.debug("NotificationMapPage", "open: " + event);
        if (!NetworkUtils.checkNetwork(fragment.getContext())) return;

        final ResponseHandler<Feed> handler = new ResponseHandler<Feed>() {
            @Override public void onResult(Feed result) {
                NotificationMapPage page = new NotificationMapPage();
                page.feed = result;
                page.category = event.category;
                fragment.startFragment(page);
            }

            @Override public void failWith(ResponseException e) {
                super.failWith(e);

                // error code 30: the feed no longer exists
                Object error = e.getPayload();
                // Only error code 30 shows the not-found dialog. Any other error gets just the
                // base handling.
                if (error instanceof ErrorResponse && ((ErrorResponse) error).code == 30) {
                    fragment.showDialog(AppDialog.create2(fragment.getContext())
                            .setMessage(R.string.feed_not_found)
                            .enableDefaultButtons());
                }
            }
        };

        // For hot locations, take the first feed on page 1 of the place's feeds. Its geo is
        // replaced with the full place info before it reaches the handler. An empty page 1 shows
        // the not-found dialog.
        if (Event.Category.LOCATION_IS_HOT == event.category) {
            // Only the first page is fetched, and only its first feed is used.
            Geo.fetchPostsPaged(event.placeId, Page.of(1)).then(new ResponseHandler<List<Feed>>() {
                @Override public void onResult(List<Feed> feeds) {
                    if (feeds.isEmpty()) {
                        fragment.showDialog(AppDialog.create2(fragment.getContext())
                                .setMessage(R.string.feed_not_found)
                                .enableDefaultButtons());
                        return;
                    }
                    final Feed first = feeds.get(0);
                    // A second request replaces the post's geo with the full GeoInfo of that
                    // place.
                    Geo.fetchGeoInfo(first.geo.place.id).then(new ResponseHandler<GeoInfo>() {
                        @Override public void onResult(GeoInfo geoInfo) {
                            first.geo = geoInfo;
                            // hand the completed feed on to the next handler in the chain
                            complete2(first);
                        }
                    }).then(handler);
                }
            });
        } else {
            // Every other category loads the single post named by the event.
            PostApi.getPost(event.post.id).then(handler);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -3);
    }

    @Override public void onFragmentCreated(View root, Bundle savedInstanceState) {
        super.onFragmentCreated(root, savedInstanceState);

        setScreenName("Notif_HotspotMap");

        // The thumbnail card and info stay INVISIBLE rather than GONE, so they are still laid out.
        // This lets createRenderListener read a real thumbnail width before they are shown.
        mRippleView.setVisibility(View.GONE);
        mThumbnailView.setVisibility(View.INVISIBLE);
        mThumbnailView.setOnClickListener(this::onThumbnailClick);
        mInformationView.setVisibility(View.INVISIBLE);
        mInformationView.setOnClickListener(this::onInformationClick);
        mMask.setOnTouchListener(this::onMaskTouch);
        mShareButton.setOnClickListener(this::onShareClick);
        // Together with the no-op showMyLocationButton override, the my-location button stays
        // hidden on this page.
        hideMyLocationButton(true);
    }

    private void onThumbnailClick(View v) {
        setupPreviewLayer();
    }

    private void onInformationClick(View v) {
        setupPreviewLayer();
    }

    /**
     * Returning true consumes the touch, so it does not reach the views under the mask.
     */
    private boolean onMaskTouch(View v, MotionEvent event) {
        closeNestedPages();
        return true;
    }

    private void onShareClick(View v) {
        // The analytics label and share page depend on the category: a place share for hot
        // locations, a post share otherwise.
        if (Event.Category.LOCATION_IS_HOT == category) {
            AnalyticsHelper.logEvent("Share", "ShareNotif35");
            LocationSharePage.open(this, feed.geo);
        } else {
            AnalyticsHelper.logEvent("Share", "ShareNotif60");
            PostSharePage.open(this, feed);
        }
    }

    @Override public int getLayoutResId() {
        return R.layout.notification_map_page;
    }

    /**
     * Left empty so that nothing can bring the my-location button back.
     */
    @Override public void showMyLocationButton(boolean showing) {
        // do nothing
    }

    /**
     * Restarts the ripple each time the page becomes visible. onFragmentInvisible clears it again.
     */
    @Override public void onFragmentVisible2() {
        super.onFragmentVisible2();

        createRenderListener();
    }

    @Override public void onFragmentInvisible() {
        super.onFragmentInvisible();

        mRippleView.clearAnimation();
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Zoom 18 on the feed's place. The card is filled only after the camera has settled.
        focusTargetOnMap(feed.geo.getPosition(), 18);
        runOnNextCameraIdle(this::scheduleLoader);
    }

    private void scheduleLoader() {
        mLocationTextView.setText(feed.geo.place.name);

        long timestamp = feed.source.createdAt;
        // A timestamp of 0 or less shows no text instead of a relative time.
        final String timeAgo = timestamp > 0 ? TimeUtils.timeAgo(timestamp) : "";
        mTimestampTextView.setText(timeAgo);
        // A placeholder is shown until loadThumbnail delivers the image.
        mThumbnailImageView.setImageResource(R.drawable.poi_pic_loading);
        mThumbnailView.setVisibility(View.VISIBLE);
        loadThumbnail(mThumbnailImageView);

        mInformationView.setVisibility(View.VISIBLE);

        int color = ContextCompat.getColor(getContext(), R.color.highlight);
        mTimestampTextView.setTextColor(color);
        mThumbnailImageView.setBorderColor(color);

        createRenderListener();
    }

    /**
     * Reacts only to "notif_poi", the view source that setupPreviewLayer puts on the presenter.
     */
    @Override public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle arguments) {
        if ("notif_poi".equals(action)) {
            // dismiss PostCube back to this page
            presenter.dismissToView(this, getView());
        }
    }

    @Override public MapDataLoader createMapProvider() {
        return MapDataLoader.create(this);
    }

    /**
     * Builds a single page holding only this feed. For hot locations the cube opens on the place;
     * otherwise it opens on the feed's user.
     */
    private void setupPreviewLayer() {
        List<List<Feed>> pages = Lists.newArrayList();
        pages.add(Lists.newArrayList(feed));

        PostCubePresenter presenter;
        if (Event.Category.LOCATION_IS_HOT == category) {
            presenter = PostCubeLauncher.openWithPlaces(this, Collections.singletonList(feed.geo.getId()), feed.geo.getId());
        } else {
            presenter = PostCubeLauncher.openWithUser(this, feed.source.user, Collections.singletonList(feed.geo.getId()));
        }
        presenter.getArguments().putString("view_source", "notif_poi");
        FeedUtils.openPresenterWithPages(this, presenter, pages);
    }

    /**
     * Loads "<sticker host>/stk/<source id>_n.jpg" and caches it on disk as "<source id>_n.jpg".
     */
    private void loadThumbnail(ImageView imageView) {
        ImageLoader.with(getContext())
                .load(String.format("%s/stk/%s_n.jpg",
                        SettingsManager.getInstance(getContext()).getCdn().getStickerHost(),
                        feed.source.id))
                .setDiskCachePath(FileUtils.getCacheFile(String.format("%s_n.jpg",
                        feed.source.id)).getPath())
                .into(imageView);
    }

    /**
     * Returns early while the thumbnail has no width, for example before layout. The scale is 160
     * dp over that width: with an 80 px thumbnail and 160 dp at 320 px, scale is 4. So the ripple
     * grows from 1x to 4x around its centre while fading from opaque to transparent over 2 s.
     */
    private void createRenderListener() {
        int baseSize = mThumbnailImageView.getWidth();
        if (baseSize == 0) return;

        float width = ViewUtils.dpToPixels(160);
        float scale = width / baseSize;

        ScaleAnimation anim = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());

        AlphaAnimation alpha = new AlphaAnimation(1f, 0);
        alpha.setInterpolator(new LinearInterpolator());

        // With false, each child animation keeps its own linear interpolator instead of sharing
        // one from the set.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(anim);
        set.addAnimation(alpha);
        set.setFillBefore(true);
        set.setDuration(2000);
        // INFINITE repeats without end; RESTART replays each cycle from full size and full opacity.
        set.setRepeatCount(Animation.INFINITE);
        set.setRepeatMode(ScaleAnimation.RESTART);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }
            @Override public void onAnimationRepeat(Animation animation) {
            }
            @Override public void onAnimationEnd(Animation animation) {
                set.reset();
                set.startNow();
            }
        });
        // Any running ripple is cleared before the new one is posted, so repeated calls from
        // visibility and scheduleLoader leave one animation.
        mRippleView.clearAnimation();
        mRippleView.post(() -> playRipple(set));
    }

    /**
     * The ripple view starts GONE and becomes visible only once the animation starts.
     */
    private void playRipple(AnimationSet set) {
        mRippleView.setVisibility(View.VISIBLE);
        mRippleView.startAnimation(set);
    }
}
