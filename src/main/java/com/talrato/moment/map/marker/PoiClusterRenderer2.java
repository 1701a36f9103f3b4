/*
 * Renders every point of interest as its own marker, with clustering turned off, styled either as
 * a coloured dot or a type icon. getCacheKey turns the dot/icon choice, post flag, place type,
 * type colour and size into a key for a cached bitmap. On a cache miss, updateMarkerStyle queues
 * creation through MarkerCreator, which caches the result under that key and applies it.
 * postIndexes ranks points with posts in the order they are rendered, and only the first ten get
 * icons, at zoom 11.5 and above. Each point keeps one random dot size until clearCache.
 */
package com.talrato.moment.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.base.ResourceUtils;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PoiClusterRenderer2 extends PoiMarkerRenderer {

	private static final String TAG6 = "g";
	/**
	 * Seeded from the clock, so dot sizes differ between runs.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	/**
	 * Maps a point id to its rank among points with posts, in first-seen order.
	 */
	protected final Map<String, Integer> postIndexes = Maps.newHashMap();
	protected final Map<String, Integer> dotSizes = Maps.newHashMap();
	/**
	 * Keyed by place id; holds the edge of the bitmap last queued for that place and feeds
	 * getBitmapBounds.
	 */
	protected final Map<String, Integer> placeSizes = Maps.newHashMap();
	/**
	 * Maps each place type to a colour int, read from an XML resource.
	 */
	protected final Bundle typeColors;

	private final MarkerLayer host;

	public PoiClusterRenderer2(Context context, com.google.android.gms.maps.GoogleMap map, PoiClusterManager manager, MarkerLayer host) {
		super(context, map, manager);

		this.host = host;
		typeColors = ResourceUtils.readBundle(context.getResources(), com.talrato.moment.R.xml.poi_icon_colors);
	}

	@Override
	protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster<PointOfInterest> cluster) {
		// Always false, so every cluster is drawn as individual item markers.
		return false;
	}

	@Override
	public void onClustersChanged(Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>> clusters) {

		super.onClustersChanged(clusters);
		// Cleared on each change so ranks are rebuilt from the new render order; the z-index seed
		// is reset only when no clusters remain.
		postIndexes.clear();
		if (clusters.isEmpty())
			MapViewUtils.overlayIdSeed.set(65535);
	}

	@Override
	public PoiViewUpdater createIconFactory() {

		return new ClusterPoiAnimator(this);
	}

	@Override
	protected void onBeforeClusterItemRendered(PointOfInterest poi, MarkerOptions markerOptions) {

		assignPostIndex(poi);

		if (!dotSizes.containsKey(poi.getId()))
			dotSizes.put(poi.getId(), randomDotSize());

		BitmapCache.CacheEntry entry = getCacheEntry(poi);
		// Alpha is 0 on a cache miss, so the marker stays invisible until MarkerCreator applies
		// the icon with alpha 1.
		markerOptions.position(poi.getPosition()).alpha(entry.bitmap == null ? 0 : 1);
		if (entry.bitmap != null) {
			float[] anchor = getAnchor(entry);
			markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(entry.bitmap)).anchor(anchor[0], anchor[1]);
		}
	}

	@Override
	protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<PointOfInterest> cluster, MarkerOptions markerOptions) {
		
		// Every item writes into the same options in weight order, so a later item overwrites
		// position and alpha; an earlier icon stays only if later items have no cached bitmap.
		Stream.fromIterable(cluster.getItems())
				.sorted(PointOfInterest.WEIGHT_COMPARATOR)
				.forEach(poi -> renderOptionsFor(markerOptions, poi));
	}

	private void renderOptionsFor(MarkerOptions markerOptions, PointOfInterest poi) {

		onBeforeClusterItemRendered(poi, markerOptions);
	}

	@Override
	protected void onClusterRendered(com.google.maps.android.clustering.Cluster<PointOfInterest> cluster, Marker marker) {

		Stream.fromIterable(cluster.getItems())
				.sorted(PointOfInterest.WEIGHT_COMPARATOR)
				.forEach(poi -> renderMarkerFor(marker, poi));
	}

	private void renderMarkerFor(Marker marker, PointOfInterest poi) {

		onClusterItemRendered(poi, marker);
	}

	@Override
	protected void onClusterItemRendered(PointOfInterest poi, Marker marker) {

		assignPostIndex(poi);
		// Records the marker-to-point mapping both ways before styling.
		markersByPoi.put(poi, marker);
		poisByMarker.put(marker, poi);
		updateMarkerStyle(poi, marker);
	}

	@Override
	public void clearCache() {

		super.clearCache();
		postIndexes.clear();
		dotSizes.clear();
	}

	@Override
	public String getCacheKey(PointOfInterest poi) {

		// Example: a dot for a point without a post, type t, colour 0xffff0000 and size 18 gives
		// "dot:false:t:ffff0000:18". Icon keys always carry the default dot size, because the
		// override applies only to dots.
		String prefix = showsIcon(poi) ? "icon" : "dot";
		String type = Integer.toHexString(typeColors.getInt(poi.place.type));
		int size = ViewUtils.getPixelOffset(com.talrato.moment.R.dimen.marker_dot_size);
		if ("dot".equals(prefix) && dotSizes.containsKey(poi.getId()))
			size = dotSizes.get(poi.getId()).intValue();
		return prefix + ":" + poi.hasPost() + ":" + poi.place.type + ":" + type + ":" + size;
	}

	@Override
	public Rect getBitmapBounds(PointOfInterest poi) {

		// Falls back to the base bounds until a dot or icon has been queued for this place.
		if (placeSizes.containsKey(poi.place.id)) {
			int size = placeSizes.get(poi.place.id).intValue();
			return new Rect(0, 0, size, size);
		} else {
			return super.getBitmapBounds(poi);
		}
	}

	/**
	 * Returns the new rank only on a point's first call; points without a post, or already ranked,
	 * get -1.
	 */
	private int assignPostIndex(PointOfInterest poi) {

		if (poi.hasPost() && !postIndexes.containsKey(poi.getId())) {
			int index = postIndexes.size();
			postIndexes.put(poi.getId(), index);
			return index;
		}
		return -1;
	}

	/**
	 * An icon needs a non-avatar point, zoom of at least 11.5, and a rank below 10, meaning one of
	 * the first ten posted points seen since the ranks were last cleared.
	 */
	public boolean showsIcon(PointOfInterest poi) {

		if (poi.isAvatar)
			return false;
		if (map.getCameraPosition().zoom < 11.5f)
			return false;
		else {
			Integer index = postIndexes.get(poi.getId());
			if (index != null && index.intValue() < 10)
				return true;
			else
				return false;
		}
	}

	/**
	 * On a miss the key prefix picks the creation path; on a hit the icon is applied at once, and
	 * the z-index reads the seed without decrementing it.
	 */
	protected void updateMarkerStyle(PointOfInterest poi, Marker marker) {

		BitmapCache.CacheEntry entry = getCacheEntry(poi);
		Bitmap bitmap = entry.bitmap;
		if (bitmap == null) {
			if (entry.key.startsWith("dot"))
				createDotMarker(poi, marker, entry.key);
			else if (entry.key.startsWith("icon"))
				createIconMarker(poi, marker, entry.key);
		} else {
			if (marker.isVisible() && isOwnMarker(marker)) {
				marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
				marker.setAlpha(1);
				marker.setZIndex(showsIcon(poi) ? MapViewUtils.overlayIdSeed.get() : 10000.0f);
			}
		}
	}

	/**
	 * There is an 80% chance of the lower half and a 20% chance of the upper half. For example,
	 * with min 10 and max 20 the mid is 15, giving a size in [10, 15) or [15, 20), so max itself
	 * is never returned.
	 */
	private int randomDotSize() {

		int min = ViewUtils.getPixelOffset(com.talrato.moment.R.dimen.marker_dot_size);
		int max = ViewUtils.getPixelOffset(com.talrato.moment.R.dimen.marker_dot_size_max);
		int mid = (max - min) / 2 + min;
		if (random.nextInt(10) < 8)
			max = mid;
		else
			min = mid;
		return min + random.nextInt(max - min);
	}

	public void createDotMarker(PointOfInterest poi, Marker marker, String cacheKey) {

		int color = typeColors.getInt(poi.place.type);
		int size = dotSizes.containsKey(poi.getId()) ?
				dotSizes.get(poi.getId()).intValue() :
				ViewUtils.getPixelOffset(com.talrato.moment.R.dimen.marker_dot_size);
		// Recorded before queueing, so getBitmapBounds reports the new size while the bitmap is
		// still being drawn.
		placeSizes.put(poi.place.id, size);
		MarkerCreator.getInstance(getContext3()).queueDot(this, size, cacheKey, marker, color);
	}

	public void createIconMarker(PointOfInterest poi, Marker marker, String cacheKey) {

		// Points with a post get the full-size map icon unless FeedUtils.isSimpleSantaTag accepts
		// the post id; all others get the small icon and size.
		int iconResId =
				poi.hasPost() && !FeedUtils.isSimpleSantaTag(poi.post.id) ?
				MapViewUtils.mapIconResId(getContext3(), poi.place.type) :
				MapViewUtils.smallIconResId(getContext3(), poi.place.type);
		int size = poi.hasPost() && !FeedUtils.isSimpleSantaTag(poi.post.id) ?
					ViewUtils.getPixelOffset(com.talrato.moment.R.dimen.marker_icon_size) :
					ViewUtils.getPixelOffset(com.talrato.moment.R.dimen.marker_icon_size_s);
		placeSizes.put(poi.place.id, size);
		MarkerCreator.getInstance(getContext3()).queueIcon(this, size, cacheKey, marker, iconResId);
	}

	/**
	 * Creates no view and replaces the base start and stop, so no 10 ms bind loop runs; it only
	 * shows and hides the host's loading indicator.
	 */
	public static class ClusterPoiAnimator extends PoiViewUpdater {

		ClusterPoiAnimator(PoiMarkerRenderer renderer) { super(renderer); }

		@Override
		public View createView(PointOfInterest poi) {
			return null;
		}

		@Override
		public void start(PointOfInterest poi) {

			// Projects the point's position to screen pixels, where the loading indicator is
			// shown.
			Point xy = renderer.map.getProjection().toScreenLocation(poi.getPosition());
			((PoiClusterRenderer2)renderer).host.loadingMarkers.show(xy.x, xy.y, true);
		}

		@Override
		public void stop() {

			((PoiClusterRenderer2)renderer).host.loadingMarkers.hide();
		}

		@Override
		public void bindView(View view, PointOfInterest poi) {
		}

		@Override
		public void recycleView(View view, PointOfInterest poi) {
		}
	}
}
