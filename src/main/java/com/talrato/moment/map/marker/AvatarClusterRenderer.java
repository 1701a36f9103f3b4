/*
 * Renders map markers for points of interest as avatar images with a caption, on top of a
 * clustering renderer. A new marker gets the cached bitmap or a placeholder at zero alpha. When it
 * is rendered, shouldRender either starts an avatar download or, for a visible marker that
 * isOwnMarker accepts and whose bitmap is cached, lets refreshMarker run. A finished download hops
 * to the UI thread, is decoded into the avatar layout and rendered to a bitmap. That bitmap is
 * cached per user and post and queued to MarkerCreator with the marker. The markersByPoi and
 * poisByMarker maps, the bitmap cache and the marker tag tie these steps together, and zoom
 * changes or a local avatar-update broadcast re-run the refresh.
 */
package com.talrato.moment.map.marker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.IdHasher;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.TreeMultimap;
import com.google.common.collect.Lists;
import com.google.maps.android.clustering.Cluster;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

public class AvatarClusterRenderer extends PoiMarkerRenderer {
	private static final String TAG4 = "a";
	/**
	 * Bitmap shown before an avatar is ready; built in the constructor, recycled and nulled by
	 * clearCache, and rebuilt on demand by onBeforeClusterItemRendered.
	 */
	private Bitmap placeholderBitmap;
	private final int minSize;
	private final int maxSize;
	/**
	 * Starts at 22; onZoomChanged compares it and lastAvatarSize with the current values to decide
	 * whether visible markers need new icons.
	 */
	private float lastZoom = 22;
	private float lastAvatarSize;
	/**
	 * Despite its name, holds the layout resource id that shouldRender last received;
	 * refreshMarker inflates that layout.
	 */
	private int currentZoom;

	public AvatarClusterRenderer(Context context, GoogleMap map, PoiClusterManager clusterManager, int minSize, int maxSize) {
		super(context, map, clusterManager);
		this.minSize = minSize;
		this.maxSize = maxSize;
		lastAvatarSize = minSize;
		loadPlaceholder();
		// Registered here and unregistered in clearCache, so the renderer listens for own-avatar
		// updates until its cache is cleared.
		LocalBroadcasts.register(context, avatarUpdateReceiver, "com.talrato.moment.MyMapAvatarUpdated");
	}
	
	public AvatarClusterRenderer(Context context, GoogleMap map, PoiClusterManager clusterManager) {
		// Uses 96 as the smallest avatar size and the avatar cache's size as the largest;
		// getAvatarSize interpolates between them.
		this(context, map, clusterManager, 96, AvatarCache.AVATAR_SIZE);
	}

	@Override
	public void onClustersChanged(Set<? extends Cluster<PointOfInterest>> clusters) {
		super.onClustersChanged(clusters);
		// Once no clusters remain, the shared z-index seed read by onBeforeClusterItemRendered
		// starts again from its fixed value.
		if (clusters.isEmpty()) MapViewUtils.markerIdSeed.set(655350);
	}

	@Override
	protected void onBeforeClusterItemRendered(PointOfInterest item, MarkerOptions options) {
		// Prefers the cached avatar bitmap, falls back to the placeholder, and rebuilds the
		// placeholder if clearCache has released it.
		BitmapCache.CacheEntry entry = getCacheEntry(item);
		
		// use placeholder image first
		Bitmap bitmap = entry.bitmap != null ? entry.bitmap : placeholderBitmap != null ? placeholderBitmap : loadPlaceholder();
		float[] anchors = getAnchor(bitmap);
		
		com.google.android.gms.maps.model.BitmapDescriptor descriptor = null;
		// If creating the descriptor throws, the options are left untouched and keep whatever
		// defaults they had.
		try {
			descriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
		} catch (Exception ignore) {
		}
		
		// Alpha 0 keeps the new marker invisible, and onClusterItemRendered refreshes only markers
		// whose alpha still reads 0.
		if (descriptor != null) options
				.zIndex(MapViewUtils.markerIdSeed.get())
				.position(item.getPosition())
				.icon(descriptor)
				// Specifies the anchor to be at a particular point in the marker image.
				// The anchor specifies the point in the icon image that is anchored to the marker's position on the Earth's surface.
				.anchor(anchors[0], anchors[1])
				.alpha(0);
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<PointOfInterest> cluster, MarkerOptions markerOptions) {
		List<PointOfInterest> items = PointOfInterest.sort(cluster.getItems());
		HashMap<String, PointOfInterest> itemsMap = new HashMap<String, PointOfInterest>();
		for (int i = 0; i < items.size(); i++) {
			// Keeps one POI per user id: a later entry replaces the stored one only when
			// isNewerThan says it is newer, so two posts by the same user collapse to the newer
			// one.
			if (itemsMap.get(items.get(i).user.id) == null || items.get(i).isNewerThan(itemsMap.get(items.get(i).user.id))) {
				itemsMap.put(items.get(i).user.id, items.get(i));
				Logger.logDebug(String.format("[onBeforeClusterRendered] items -> %s, update item.user.id -> %s", items, items.get(i).user.id));
			}
		}
		List<PointOfInterest> finalItems = PointOfInterest.sort(itemsMap.values());
		// The cluster's own item collection is rewritten in place, so later readers such as
		// onClusterRendered and getPoisAt see the deduplicated list.
		cluster.getItems().clear();
		cluster.getItems().addAll(finalItems);
		
		Stream.fromList(finalItems).forEach(item -> logItem(item));
		// The cluster marker is styled like its first POI after sorting; get(0) needs the cluster
		// to hold at least one item.
		PointOfInterest item = finalItems.get(0);
		onBeforeClusterItemRendered(item, markerOptions);
	}

	private static void logItem(PointOfInterest item) {
		Logger.logDebug(String.format("[onBeforeClusterRendered] item.user.id -> %s, item.getCaptionOrPlace() -> %s", item.user.id, item.getCaptionOrPlace()));
	}

	@Override
	protected void onClusterItemRendered(PointOfInterest item, Marker marker) {
		// for the current user's own checked-in post, use the place and post from their profile
		if (AccountStore.getCurrentUser().hasCheckedInPost() && TextUtils.equals(AccountStore.getCurrentUser().profile.post.id, item.post.id)) {
			item.place = AccountStore.getCurrentUser().profile.place;
			item.post = AccountStore.getCurrentUser().profile.post;
		}

		// Both lookups are updated together so a POI can be found from its marker and a marker
		// from its POI.
		markersByPoi.put(item, marker);
		poisByMarker.put(marker, item);
		
		// A refresh happens only when shouldRender allows it and the marker's getAlpha() reads 0.
		if (shouldRender(item, marker, getLayoutId()) && marker.getAlpha() == 0) {
			refreshMarker(item, marker);
			resetMarkerAlpha(marker);
			notifyMarkerClick(marker);
		}
	}

	@Override
	protected void onClusterRendered(Cluster<PointOfInterest> cluster, Marker marker) {
		// Uses the same sort as onBeforeClusterRendered, so the cluster marker is bound to the
		// same first POI that styled it.
		List<PointOfInterest> clusterItems = PointOfInterest.sort(cluster.getItems());
		PointOfInterest lastPoi = clusterItems.get(0);
		onClusterItemRendered(lastPoi, marker);
	}

	/**
	 * Collects individual item markers first, then cluster markers, into a new list.
	 */
	public List<Marker> getMarkers() {
		List<Marker> markers = Lists.newArrayList();
		markers.addAll(clusterHost.getMarkerCollection().getMarkers());
		markers.addAll(clusterHost.getClusterMarkerCollection().getMarkers());
		return markers;
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Stops broadcast delivery before the placeholder is released; the isRecycled check avoids
		// recycling it twice.
		LocalBroadcasts.unregister(getContext3(), avatarUpdateReceiver);
		
		if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}
	}
	
	@Override
	public String getCacheKey(PointOfInterest item) {
		// Joins user id and post id with a colon, e.g. user u1 and post p9 give u1:p9;
		// Locale.ENGLISH keeps the formatting independent of the device locale.
		return String.format(Locale.ENGLISH, "%s:%s", item.user.id, item.post.id);
	}
	
	/**
	 * Gets the map marker anchor point ratio <b>{U, V}</b>.
	 * <p/>
	 * U equals horizontal offset / marker width<br/>
	 * V equals vertical offset / marker height.<br/>
	 * Specifies the anchor to be at a particular point in the marker image.
	 * <p/>
	 * The anchor specifies the point in the icon image that is anchored to the marker's position on the Earth's surface.
	 * <p/>
	 * The anchor point is specified in the continuous space <u>[0.0, 1.0] x [0.0, 1.0]</u>, where (0, 0) is the top-left corner of the image, and (1, 1) is the
	 * bottom-right corner. Here it is the middle point of the bottom edge.
	 */
	@Override
	public float[] getAnchor(Bitmap itemBitmap) {
		return new float[] { 0.5f, 1f };
	}

	public void notifyItemChanged(PointOfInterest item) {
		Marker markerNew = null;
		// Matches by equals over the stored keys and uses the marker of the first match.
		for (PointOfInterest oldMarkerItem : markersByPoi.keySet()) {
			if (oldMarkerItem.equals(item)) {
				markerNew = markersByPoi.get(oldMarkerItem);
				break;
			}
		}
		
		if (markerNew != null) {
			// getAlpha() is read before updateItemMarker and written back with setAlpha(), because the update
			// path can call resetMarkerAlpha, which sets the alpha to 0.
			float alpha = markerNew.getAlpha();
			onClusterItemRendered(item, markerNew);
			markerNew.setAlpha(alpha);
		} else if (clusterHost.removePoi(item)) {
			clusterHost.addPoi(item);
			clusterHost.cluster();
		} else {
			Logger.warn(TAG4, "notifyItemChanged: ClusterManager doesn't contain this item: " + item);
		}
	}
	
	private Bitmap loadPlaceholder() {
		// Inflates the avatar layout for a dummy POI and renders it into the placeholder bitmap,
		// which is stored in the field as well as returned.
		PointOfInterest dummyItem = new PointOfInterest();
		dummyItem.place.name = getContext3().getString(R.string.loading);
		placeholderBitmap = MarkerCreator.getInstance(getContext3()).renderView(createView(dummyItem, getLayoutId()));
		return placeholderBitmap;
	}
	
	public View createView(PointOfInterest item, int layoutResId) {
		return inflateView(getContext3(), item, layoutResId);
	}

	/**
	 * Inflates the layout without a parent; caption, sizes and image are filled in later by
	 * bindView.
	 */
	public static View inflateView(@Nonnull Context context, PointOfInterest item, int layoutResId) {
		return View.inflate(context, layoutResId, null);
	}
	
	private boolean shouldRender(PointOfInterest item, Marker marker, int layoutId) {
		// Stored so that refreshMarker can inflate the same layout later.
		this.currentZoom = layoutId;
		BitmapCache.CacheEntry entry = getCacheEntry(item);
		Bitmap bitmap = entry.bitmap;
		// With no cached bitmap, a download starts and false keeps the caller from refreshing yet.
		// With a cached bitmap, only a marker that isOwnMarker accepts can pass, and only while
		// visible.
		if (bitmap == null) {
			loadImageAsync(createView(item, layoutId), item, marker, true);
			return false;
		} else if (isOwnMarker(marker)) {
			return marker.isVisible();
		}
		return false;
	}
	
	public void loadAvatar(PointOfInterest item, ValueConsumer<File> callback) {
		// Downloads the avatar for this user and post; checkAvatarFile later tests the delivered
		// File for existence and length.
		AvatarCache.downloadAvatarWebp(getContext3(), item.user.id, item.post.id, callback);
	}

	private void loadImageAsync(final View layoutView, final PointOfInterest item, final Marker marker, boolean shouldRefresh) {
		// The null check runs before any download starts, so a caller without a marker fails at
		// once.
		if (marker == null) {
			throw new IllegalArgumentException("marker cannot be null.");
		}
		final AvatarClusterRenderer self = this;
		loadAvatar(item, file -> self.onImageReady(marker, layoutView, item, shouldRefresh, file));
	}

	private void onImageReady(final Marker marker, final View layoutView, final PointOfInterest item, boolean shouldRefresh, File file) {
		final AvatarClusterRenderer self = this;
		// Views and the marker are touched only inside the task handed to runOnUiThread2.
		self.runOnUiThread2(() -> self.checkAvatarFile(file, marker, layoutView, item, shouldRefresh));
	}

	private void checkAvatarFile(File file, Marker marker, final View layoutView, PointOfInterest item, boolean shouldRefresh) {
		// A missing or zero-length download never reaches bindView; the marker gets setVisible(false)
		// instead.
		if (!file.exists() || file.length() == 0) {
			marker.setVisible(false);
		} else {
			// Hidden markers are skipped, so nothing is cached for them and a later shouldRender
			// sees no bitmap and downloads again.
			if (marker.isVisible()) {
				bindView(layoutView, item, marker, file, shouldRefresh);
			}
		}
	}

	protected void bindView(View layoutView, PointOfInterest item, Marker marker, File file, boolean shouldRefresh) {
		// flip the avatar horizontally depending on the post id
		int direction = (IdHasher.hash(item.post.id) % 2 == 0) ? 1 : -1;
		// Width is the zoom-dependent avatar size in pixels and the height adds 25 dp for the
		// caption; e.g. an avatar size of 96 gives a 96 dp by 121 dp avatar area.
		int imageWidth = ViewUtils.dpToPixels(getAvatarSize());
		int imageWidth2 = ViewUtils.dpToPixels(getAvatarSize() + 25);
		((RelativeLayout) layoutView.findViewById(R.id.caption_layout)).setVisibility(View.VISIBLE);
		((TextView) layoutView.findViewById(R.id.caption_text)).setText(item.getCaptionOrPlace());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(imageWidth, imageWidth2);
		((RelativeLayout) layoutView.findViewById(R.id.avatar_layout)).setLayoutParams(lp);
		FrameSequenceImageView avatarView = (FrameSequenceImageView) layoutView.findViewById(R.id.avatar_image);
		avatarView.setScaleX(direction);
		ViewGroup.LayoutParams avatarViewParams = avatarView.getLayoutParams();
		// The image itself is square, width by width, inside the taller avatar area.
		avatarViewParams.height = avatarViewParams.width = imageWidth;
		avatarView.setLayoutParams(avatarViewParams);
		
		// If decoding fails, nothing is cached or queued, so the marker keeps its current icon.
		try (FileInputStream inputStream = new FileInputStream(file)) {
			avatarView.setImageDrawable(new android.support.rastermill.FrameSequenceDrawable(FrameSequence.decodeStream(inputStream)));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The full-size rendering goes into the cache, while the marker gets a copy scaled to the
		// avatar area size.
		Bitmap bitmap = new MarkerCreator(getContext3()).renderView(layoutView);
		putBitmapFor(item, bitmap);

		// The tag records width and caption in the same form refreshMarker builds, so it can skip
		// reloads when neither has changed.
		marker.setTag(imageWidth + "__" + item.getCaptionOrPlace());
		// The anchor functions give (0.5, 1), the same bottom-centre point as getAnchor.
		MarkerCreator.getInstance(getContext3()).queueBitmapTask(this, 
				Bitmap.createScaledBitmap(bitmap, imageWidth, imageWidth2, true), marker, 
				shouldRefresh, 
				AvatarClusterRenderer::getAnchorU, 
				AvatarClusterRenderer::getAnchorV);
	}

	private static Float getAnchorV(Bitmap bitmap) {
		return 1f;
	}

	private static Float getAnchorU(Bitmap bitmap) {
		return 0.5f;
	}
	
	public void refreshMarker(PointOfInterest item, Marker marker) {
		int imageWidth = ViewUtils.dpToPixels(getAvatarSize());
		ViewUtils.dpToPixels(getAvatarSize() + 25);
		// For example, a width of 300 px and caption Cafe give 300__Cafe; a zoom change that
		// alters the width makes the tag differ and forces a reload.
		String newSnippet = imageWidth + "__" + item.getCaptionOrPlace();
		// skip reloading when the cached bitmap and the snippet are already current
		if (getCacheEntry(item).bitmap != null && marker.getTag() != null && TextUtils.equals(marker.getTag().toString(), newSnippet)) {
			return;
		}
		// Reloads with the layout id that shouldRender last stored, and without asking for a
		// refresh afterwards.
		loadImageAsync(createView(item, currentZoom), item, marker, false);
	}

	private void updateVisibleMarker(Marker marker) {
		PointOfInterest item = getPoi(marker);
		// Hidden markers and markers without a known POI are left alone.
		if (marker.isVisible() && item != null) {
			refreshMarker(item, marker);
		}
	}

	public void onZoomChanged() {
		float firstZoom = getCurrentZoom();
		float firstAvatarSize = getAvatarSize();
		// Both zoom and avatar size must differ from the last values. The size stays at minSize up
		// to zoom 12, so moving from zoom 10 to 11 changes nothing, while 13 to 14 refreshes every
		// visible marker.
		if (lastZoom != firstZoom && lastAvatarSize != firstAvatarSize) {
			lastZoom = firstZoom;
			lastAvatarSize = firstAvatarSize;
			Stream.fromList(getMarkers()).forEach(marker -> updateVisibleMarker(marker));
		}
	}

	public float getCurrentZoom() {
		return map.getCameraPosition().zoom;
	}
	
	/**
	 * Callers treat the result as dp and convert it with dpToPixels.
	 */
	public float getAvatarSize() {
		float zoom = getCurrentZoom();
		float avatarSize = minSize;
		if (zoom > 12) {
			// Linear from minSize at zoom 12 up to maxSize when zoom reaches map.getMaxZoomLevel(), so map.getMaxZoomLevel()
			// must exceed 12. For example, minSize 96, maxSize 192, map.getMaxZoomLevel() 22 and zoom 17 give 96
			// + 96 * 5 / 10 = 144. At zoom 12 or below the size stays at minSize.
			avatarSize = minSize + ((maxSize - minSize) * (zoom - 12) / (map.getMaxZoomLevel() - 12));
		}
		return avatarSize;
	}
	
	private final BroadcastReceiver avatarUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.talrato.moment.MyMapAvatarUpdated".equals(intent.getAction())) {
				// Iterates over a copy of the keys because refreshPoi, through notifyItemChanged,
				// can write to markersByPoi while the loop runs.
				Stream.fromList(Lists.newArrayList(markersByPoi.keySet()))
					.filter(item -> isOwnPoi(item))
					.forEach(item -> refreshPoi(item));
			}
		}

		private static boolean isOwnPoi(PointOfInterest item) {
			return item.user.isMe();
		}

		private void refreshPoi(PointOfInterest item) {
			// evictPoi runs before notifyItemChanged, whose re-render reaches shouldRender; that
			// method starts a new download whenever the item's cache entry holds no bitmap.
			evictPoi(item);
			notifyItemChanged(item);
		}
	};
	
	@Override
	public void resetMarkerAlpha(Marker marker) {
		// Zero alpha hides the marker and is the state onClusterItemRendered requires before it
		// refreshes.
		marker.setAlpha(0.0f);
	}

	@Override
	public PoiViewUpdater createIconFactory() {
		// While loading, marker updates go through LoadingRenderer, which shows the loading layout
		// and requests the avatar.
		return new LoadingRenderer(this);
	}

	@Override
	public List<PointOfInterest> getPoisAt(final int x, final int y) {
		// highest marker value first, ties ordered by POI weight
		final TreeMultimap<Float, PointOfInterest> POIs = TreeMultimap.create(
			(f1, f2) -> f2.compareTo(f1), PointOfInterest.WEIGHT_COMPARATOR
		);
		// A hit on a cluster marker adds every item of that cluster under its z-index; a hit on an
		// item marker adds just that POI; markers in neither collection are ignored.
		Lists.newArrayList(markersByPoi.keySet()).forEach(poi -> {
			Marker avatarMarker = markersByPoi.get(poi);
			if (avatarMarker != null && containsPoint(poi, avatarMarker, x, y)) {
				if (clusterHost.getClusterMarkerCollection().getMarkers().contains(avatarMarker)) {
					POIs.putAll(avatarMarker.getZIndex(), getCluster(avatarMarker).getItems());
				} else if (clusterHost.getMarkerCollection().getMarkers().contains(avatarMarker)) {
					POIs.put(avatarMarker.getZIndex(), poi);
				}
			}
		});
		// Values come out by descending z-index, then by weight; TreeMultimap keeps values in
		// sorted sets, so POIs under one z-index that WEIGHT_COMPARATOR ranks equal appear only
		// once.
		return Lists.newArrayList(POIs.values());
	}

	public int getLayoutId() {
		return R.layout.map_avatar_view;
	}
	
	/**
	 * Drives the loading view for one marker: start looks up and keeps the marker, each bindView
	 * turns the progress indicator and requests the avatar, and stop drops the marker.
	 */
	public static class LoadingRenderer extends PoiViewUpdater {
		private static final String TAG = "a$a";
		private Marker marker;

		protected LoadingRenderer(AvatarClusterRenderer manager) {
			super(manager);
		}

		@Override
		public void start(PointOfInterest item) {
			// The marker is looked up once and kept until stop; without one the update does not
			// start, and loadImageAsync would reject a null marker anyway.
			if (marker == null) marker = renderer.getMarker(item);
			if (marker != null) super.start(item);
		}

		@Override
		public void stop() {
			super.stop();
			marker = null;
		}
		
		@Override
		public void bindView(View view, PointOfInterest item) {
			if (view == null) return;
			// turn the progress indicator a step further on each update
			float rotationFinal = 0;
			Object rotationTemp = view.getTag();
			if (rotationTemp instanceof Float) rotationFinal = (Float) rotationTemp;
			View progress = view.findViewById(R.id.imageview_progress);
			progress.setRotation(rotationFinal);
			// Each update adds 7.2 degrees, so 50 updates make a full turn; e.g. 356.4 becomes
			// 363.6 and wraps to about 3.6, while exactly 360 is kept until the next step.
			float rotationTemp2 = rotationFinal + 7.2f;
			if (rotationTemp2 > 360) rotationTemp2 = rotationTemp2 % 360;
			view.setTag(rotationTemp2);
			((AvatarClusterRenderer) renderer).loadImageAsync(view, item, marker, true);
		}

		@Override
		public void recycleView(View view, PointOfInterest item) {
			// Hides the progress indicator and asks for the avatar again into the same view.
			view.findViewById(R.id.imageview_progress).setVisibility(View.GONE);
			((AvatarClusterRenderer) renderer).loadImageAsync(view, item, marker, true);
		}

		@Override
		public View createView(PointOfInterest item) {
			// Inflates the loading layout through the outer renderer.
			return ((AvatarClusterRenderer) renderer).createView(item, getLoadingLayoutId());
		}

		public int getLoadingLayoutId() {
			return R.layout.map_poi_view_loading;
		}
	}
}
