/*
 * Builds the share page for a place, whose header shows a map snapshot around the place's position
 * at zoom 18, a marker drawn over it, and the user's exported avatar image. onCreate installs the
 * ShareInfo with type "1" and the place's id, which the share link and texts are built from. The
 * map is captured only after the header's first global layout, because the snapshot square is
 * sized from the root view's width. The marker stays hidden until the snapshot has been applied,
 * Instagram targets are dropped from the share list, and the map bitmap is kept so it can be
 * recycled when the view is destroyed.
 */
package com.talrato.moment.ui.share;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.MapSnapshotter;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.util.TextDecorator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LocationSharePage extends SharePage {
    private static final String TAG = LocationSharePage.class.getSimpleName();

    /**
     * geoInfo is only set here, and every ShareInfo getter, the title and the snapshot path read
     * it.
     */
    static public void open(LayerFragment fragment, GeoInfo geo) {
        LocationSharePage page = new LocationSharePage();
        page.geoInfo = geo;
        fragment.startFragment(page);
    }

    /**
     * Map snapshot set by applyScreenshot; it is recycled in onDestroyFragment.
     */
    private Bitmap screenshot;
    /**
     * Marker image from the content layout; its height offsets the camera in captureMapScreenshot
     * before the snapshot is taken.
     */
    private ImageView markerView;
    private GeoInfo geoInfo;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShareInfo(new ShareInfo() {
            @Override public String getType() { return "1"; }
            @Override public String getId() { return geoInfo.getId(); }
            @Override public String getTitleText() { return getString(R.string.share_out_location, geoInfo.getName()); }
            @Override public String getSubtitleText() { return getString(R.string.share_out_location, geoInfo.getName()); }
            // Two lines: the share_on_talrato line with the place name, then the description with
            // the post and follower counts passed through formatCount.
            @Override public String getFullText() {
                return getString(R.string.share_on_talrato, geoInfo.getName()) + "\n" +
                        getString(R.string.share_email_description, TextDecorator.formatCount(geoInfo.stats.posts), TextDecorator.formatCount(geoInfo.stats.followers));
            }
        });
    }

    @Override public void onDestroyFragment(View view) {
        super.onDestroyFragment(view);
        // The isRecycled check keeps a bitmap that was already recycled from being recycled again.
        if (screenshot != null && !screenshot.isRecycled())
            screenshot.recycle();
    }

    @Override protected View createHeaderView(ViewGroup parent) {
        View headerView = super.createHeaderView(parent);
        ImageView screenshotView = (ImageView) headerView.findViewById(R.id.iv_screenshot);
        // A header layout without iv_screenshot gets no map capture and is returned as inflated.
        if (screenshotView == null)
            return headerView;

        // populates the screenshot
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Removing the listener first makes the capture run once, on the first layout
                // pass, instead of on every later layout.
                headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                captureMapScreenshot(bitmap -> applyScreenshot(screenshotView, headerView, bitmap));
            }

            private void applyScreenshot(ImageView screenshotView2, View headerView2, Bitmap bitmap) {
                screenshot = bitmap;
                // The snapshot fades in from fully transparent to opaque over 200 ms.
                screenshotView2.setAlpha(0f);
                screenshotView2.setImageBitmap(bitmap);
                screenshotView2.animate().alpha(1f).setDuration(200);

                showMarker(headerView2);
            }
        });

        return headerView;
    }

    @Override
    protected List<ShareItem> createShareItems() {
        List<ShareItem> items = super.createShareItems();

        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ShareItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            int iconRes = iterator.next().iconRes;
            if (iconRes == R.drawable.instagram_stories_button || iconRes == R.drawable.instagram_button)
                iterator.remove();
        }
        return items;
    }

    @Override public String getSnapshotPath() {
        // Upload path for the header snapshot; a place id "abc" gives geo/abc.jpg.
        return "geo/" + geoInfo.getId() + ".jpg";
    }

    @Override protected void bindHeader(View header) {
        ImageView avatarView = (ImageView) header.findViewById(R.id.iv_avatar);
        AvatarExporter.getInstance(getContext()).exportUserAvatar("anim_00100", ur -> onAnimationReady(avatarView, ur));
    }

    private void onAnimationReady(ImageView avatarView, AccessoryManager.UploadResult ur) {
        if (ur.success) {
            // The cache file name joins the current user id and the same name passed to
            // exportUserAvatar, so user 42 gives 42-anim_00100; when the export fails the avatar
            // view is left unchanged.
            File file = FileUtils.getSnapshotCacheFile(AccountStore.getCurrentUserId() + "-anim_00100");
            // The image is set from a task posted to the UI thread rather than from the export
            // callback itself.
            runOnUiThread(() -> loadAnimation(avatarView, file));
        }
    }

    private static void loadAnimation(ImageView target, File file) {
        target.setImageURI(Uri.fromFile(file));
    }

    @Override
    protected void bindTitle(TextView view) {
        String location = geoInfo.getName();
        // The whole place name is both the text and its only keyword, so the entire title is
        // highlighted.
        CharSequence text = buildHighlightedText(location, Collections.singletonList(location));
        view.setText(text);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.share_location_view, parent, false);
        markerView = (ImageView) view.findViewById(R.id.imageview_marker);
        // Kept INVISIBLE rather than GONE, so the marker still takes part in layout and has a
        // height when the camera offset is computed.
        markerView.setVisibility(View.INVISIBLE);
        return view;
    }

    private void captureMapScreenshot(ValueConsumer<Bitmap> consumer) {
        // A square as wide as the root view, so a 1080-pixel-wide root gives the rectangle 0,0 to
        // 1080,1080.
        Rect snapshotRange = new Rect(0, 0, getRootView().getWidth(), getRootView().getWidth());
        // takeSnapshot starts at the place's position with zoom 18 and hands the resulting bitmap
        // to the consumer.
        new MapSnapshotter(snapshotRange) {
            // False until the one recentering move has been made; the first makeSnapshot call only
            // moves the camera and a later call takes the snapshot.
            boolean centered;

            @Override public void makeSnapshot(GoogleMap map, LatLng position, float zoom, ValueConsumer<Bitmap> callback) {
                Logger.debug(TAG, "onCameraIdle:: " + position + ", zoom: " + zoom);
                if (!centered) {
                    centered = true;
                    // shift the camera so the marker's tip sits on the location
                    Projection projection = map.getProjection();
                    Point pt = projection.toScreenLocation(position);
                    // Lowering the screen y by half the marker height moves the new camera center
                    // up, so with a 120-pixel marker the place ends 60 pixels below the center.
                    pt.y -= markerView.getHeight() / 2;
                    map.moveCamera(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(pt)));
                } else {
                    // Runs on the call after the recentering move, so the bitmap shows the shifted
                    // camera.
                    snapshot(callback);
                }
            }
        }.takeSnapshot(getRootView(), geoInfo.getPosition(), 18, consumer);
    }

    private void showMarker(View headerView) {
        markerView.setVisibility(View.VISIBLE);
    }
}
