/*
 * Renders points of interest and clusters as map markers whose icons are bitmaps of an inflated
 * view holding a name, a pop-in or nearby-count label or a timestamp, and a circular sticker
 * thumbnail. Before rendering, a marker gets the cached bitmap for its poi, or a shared loading
 * bitmap, and starts transparent unless the poi already has a marker. After rendering,
 * isMarkerReady either posts a rebuild of the view or, when the bitmap is cached and the marker is
 * own and visible, makes it opaque, animates its scale and calls notifyMarkerClick. Rebuilds run
 * on the UI thread through postMarkerUpdate and bindMarkerView, which size the view for the
 * current zoom, load the thumbnail, cache the rendered bitmap and queue the icon swap; zoom
 * changes repeat this for visible markers.
 */
package com.talrato.moment.map.marker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Lists;
import com.google.common.collect.TreeMultimap;
import com.google.maps.android.clustering.Cluster;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PoiClusterRenderer extends PoiMarkerRenderer {

	private final static String TAG = "d";

	/**
	 * Size in dp, used as the upper bound of getMarkerSizeFor; below Android M it equals the 50 dp
	 * minimum, so markers there do not grow with zoom.
	 */
	public static final int defaultMarkerSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 50 : 75;	
	
	/**
	 * Shared placeholder icon, built in the constructor, recycled and nulled by clearCache, and
	 * rebuilt on demand by onBeforeClusterItemRendered.
	 */
	private Bitmap loadingBitmap;
	private float lastZoom = 22;
	private MarkerLayer markerHandler;

	/**
	 * Last layout passed to isMarkerReady; refreshMarker inflates with it.
	 */
	private int layoutRes;

	/**
	 * Together with lastZoom, compared in onZoomChanged to decide whether markers need resizing.
	 */
	private float lastMarkerSize;
	private final int minMarkerSize, maxMarkerSize;

	public PoiClusterRenderer(Context context, GoogleMap map, PoiClusterManager poiClusterManager) {
		super(context, map, poiClusterManager);

		minMarkerSize = 50;
		maxMarkerSize = defaultMarkerSize;
		lastMarkerSize = minMarkerSize;

		createLoadingBitmap();
	}

	void setListener(MarkerLayer markerHandler) {
		this.markerHandler = markerHandler;
	}

	@Override
	public void onClustersChanged(Set<? extends Cluster<PointOfInterest>> clusters) {
		super.onClustersChanged(clusters);
		// Each rendered marker takes its zIndex from a decrement of this seed, so later markers
		// sit below earlier ones; resetting keeps the sequence from drifting once the map is
		// empty.
		if (clusters.isEmpty()) // if clusters cleared, reset the seed counter as well
			MapViewUtils.clusterIdSeed.set(654500);
	}

	@Override
	protected void onBeforeClusterItemRendered(PointOfInterest poi, MarkerOptions markerOptions) {
		Bitmap rootBitmap = null;
		BitmapCache.CacheEntry entry = getCacheEntry(poi);
		if (entry.bitmap != null)
			rootBitmap = entry.bitmap;
		else if (loadingBitmap != null)
			rootBitmap = loadingBitmap;
		else
			rootBitmap = createLoadingBitmap();

		// Anchor is computed from whichever bitmap is used, so the placeholder and the final icon
		// line up the same way.
		float[] coord = getAnchor(rootBitmap);
		float factor = FeedUtils.isSimpleSantaTag(poi.post.id) ? 0.87f : 1f;
		// The icon is a mutable ARGB_8888 copy, so the map never holds the cached or shared
		// loading bitmap itself. Alpha 0 for a poi with no recorded marker keeps a new marker
		// hidden until onClusterItemRendered reveals it.
		markerOptions
				.zIndex(MapViewUtils.clusterIdSeed.decrementAndGet())
				.position(poi.getPosition())
				.icon(BitmapDescriptorFactory.fromBitmap(rootBitmap.copy(Bitmap.Config.ARGB_8888, true)))
				.anchor(coord[0] * factor, coord[1])
				.alpha(markersByPoi.get(poi) == null ? 0 : 1);
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<PointOfInterest> cluster, MarkerOptions markerOptions) {
		// A cluster is drawn and stored as the first item after PointOfInterest.sort.
		onBeforeClusterItemRendered(PointOfInterest.sort(cluster.getItems()).get(0), markerOptions);
	}

	@Override
	protected void onClusterItemRendered(PointOfInterest item, Marker marker) {
		// Both maps are filled before isMarkerReady, because ownership checks and the scale
		// animation look markers and pois up through them.
		markersByPoi.put(item, marker);
		poisByMarker.put(marker, item);

		// The alpha check means only markers that were created hidden get revealed and animated,
		// and only once.
		if (isMarkerReady(item, marker, getLayoutId()) && marker.getAlpha() == 0) {
			resetMarkerAlpha(marker);
			notifyMarkerClick(marker);
		}
	}

	@Override
	protected void onClusterRendered(Cluster<PointOfInterest> cluster, Marker marker) {
		onClusterItemRendered(PointOfInterest.sort(cluster.getItems()).get(0), marker);
	}

	@Override
	public boolean isOwnMarker(Marker marker) {
		return markerHandler.hasMarker(marker) || super.isOwnMarker(marker);
	}

	@Override
	public void clearCache() {
		super.clearCache();

		if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
			loadingBitmap.recycle();
			loadingBitmap = null;
		}
	}

	@Override
	public String getCacheKey(PointOfInterest poi) {
		// The user count is part of the key, so a poi whose nearby count changes misses the cache
		// and gets a fresh bitmap.
		return String.format(Locale.ENGLISH, "%s:%s:%s:%d", poi.place.id, poi.post.id, poi.popIn.id, poi.stats.users);
	}

	@Override
	public float[] getAnchor(Bitmap rootBitmap) {
		// X anchors at half the height across the width, the centre of the square thumbnail at the
		// left edge: a 300×100 bitmap gives 50/300 ≈ 0.167, with y at 0.5.
		return new float[] { (rootBitmap.getHeight() / 2f) / rootBitmap.getWidth(), 0.5f };
	}

	private Bitmap createLoadingBitmap() {
		PointOfInterest loadingPoi = new PointOfInterest();
		loadingPoi.place.name = getContext3().getString(R.string.loading);
		loadingBitmap = MarkerCreator.getInstance(getContext3()).renderView(createMarkerView(loadingPoi, getLayoutId()));
		return loadingBitmap;
	}

	public View createMarkerView(PointOfInterest poi, int layoutResource) {
		Context context = getContext3();
		// Pop-in labels are suppressed for posts that FeedUtils.isSimpleSantaTag matches.
		boolean shouldShowPopIn = shouldShowPopIn(poi);
		// create View
		View rootView = View.inflate(context, layoutResource, null);

		TextView textViewLocationName = rootView.findViewById(R.id.textview_location_name);
		textViewLocationName.setText(poi.place.name);

		TextView textViewTimestamp = rootView.findViewById(R.id.textview_timestamp);

		List<View> labelViews = Lists.newArrayList();
		if (shouldShowPopIn) {
			View viewPopIn = View.inflate(context, R.layout.map_label_popin, null);
			labelViews.add(viewPopIn);
			ImageView imageViewPopInIcon = viewPopIn.findViewById(R.id.iv_popin_icon);
			TextView textViewPopInStatus = viewPopIn.findViewById(R.id.tv_popin_status);

			// Type "g" gets the gift icon, text and colour; any other pop-in type gets the bonus
			// style.
			if ("g".equals(poi.popIn.type)) { // gift
				imageViewPopInIcon.setImageResource(R.drawable.gift_40);
				textViewPopInStatus.setText(R.string.gift);
				textViewPopInStatus.setTextColor(Color.parseColor("#18d3ce"));
			} else {
				imageViewPopInIcon.setImageResource(R.drawable.popin_star_yellow_40);
				textViewPopInStatus.setText(R.string.popin_bonus);
				textViewPopInStatus.setTextColor(Color.parseColor("#f5a623"));
			}
		}
		// A positive user count shows the nearby label instead of a timestamp, leaving the
		// timestamp view unfilled; it is then removed below.
		if (poi.stats.users > 0) {
			View viewNearby = View.inflate(context, R.layout.map_label_nearby, null);
			TextView textViewCount = (TextView) viewNearby.findViewById(R.id.tv_count);
			textViewCount.setText(TextDecorator.formatCount(poi.stats.users));
			labelViews.add(viewNearby);
		} else {
			// A createdAt of zero or less yields an empty string, which hides the timestamp.
			String timeAgo = poi.post.createdAt > 0 ? TimeUtils.timeAgo(poi.post.createdAt) : "";
			textViewTimestamp.setText(timeAgo);
			textViewTimestamp.setVisibility(!TextUtils.isEmpty(timeAgo) ? View.VISIBLE : View.GONE);
		}

		// Labels take the timestamp's place in its parent; each label after the first gets a 4 dp
		// start margin so they are spaced in one row.
		if (!labelViews.isEmpty()) {
			LinearLayout labelLayout = new LinearLayout(context);
			labelLayout.setOrientation(LinearLayout.HORIZONTAL);
			labelLayout.setGravity(Gravity.CENTER_VERTICAL);
			final ViewGroup parent = (ViewGroup) textViewTimestamp.getParent();
			parent.removeView(textViewTimestamp);
			parent.addView(labelLayout);
			for (int i = 0, len = labelViews.size(); i < len; i++) {
				final View labelView = labelViews.get(i);
				labelLayout.addView(labelView, new LinearLayout.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				if (i > 0) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) labelView.getLayoutParams();
					lp.setMarginStart(ViewUtils.dpToPixels(4));
					labelView.setLayoutParams(lp);
				}
			}
		}

		// Show loading bg image
		ImageView bgImageView = rootView.findViewById(R.id.imageview_thumbnail);
		// The thumbnail shows a loading background until bindMarkerView sets the circular sticker.
		bgImageView.setBackgroundResource(R.drawable.poi_pic_loading);
		return rootView;
	}	

	public boolean shouldShowPopIn(PointOfInterest poi) {
		return poi.hasPopIn() && !FeedUtils.isSimpleSantaTag(poi.post.id);
	}

	/**
	 * If no bitmap is cached for the poi yet, posts an update with a freshly inflated view; otherwise checks whether the marker is ours and visible
	 * @param poi - target poi
	 * @param marker - target marker
	 * @param layoutResource - the target layout resource id
	 * @return true if a bitmap is cached and the marker is own and visible, false otherwise
	 */
	private boolean isMarkerReady(final PointOfInterest poi, final Marker marker, final int layoutResource) {
		// Stored so later zoom refreshes inflate the same layout this marker was built with.
		layoutRes = layoutResource;
		BitmapCache.CacheEntry entry = getCacheEntry(poi);
		Logger.logDebug("[inflateView] contains(marker) -> " + isOwnMarker(marker) + ", marker.isVisible() -> " + marker.isVisible() + ", marker.getAlpha() -> " + marker.getAlpha() + ", poi -> " + poi.place.name);
		// With no cached bitmap, a rebuild is posted and false returned, so onClusterItemRendered
		// does not reveal the marker yet.
		if (entry.bitmap == null) {
			postMarkerUpdate(createMarkerView(poi, layoutResource), poi, marker, true);
			return false;
			} else
				return isOwnMarker(marker) && marker.isVisible();
	}

	public void postMarkerUpdate(final View view, final PointOfInterest poi, final Marker marker, final boolean visible) {
		// Checked here so a null marker fails on the caller's thread rather than later inside the
		// posted task.
		if (marker == null)
			throw new IllegalArgumentException("marker cannot be null.");

		runOnUiThread2(() -> updateMarkerIfVisible(marker, view, poi, visible));
	}

	/**
	 * Visibility is checked again when the task runs, since the marker may have been hidden after
	 * posting.
	 */
	private void updateMarkerIfVisible(final Marker marker, final View view, final PointOfInterest poi, final boolean visible) {
		if (marker.isVisible())
			bindMarkerView(view, poi, marker, visible);
	}

	protected void bindMarkerView(final View rootView, final PointOfInterest poi, final Marker marker, final boolean visible) {

		// Width and height are the same value, so the thumbnail frame is square.
		final int markerWidth = ViewUtils.dpToPixels(getMarkerSizeFor(poi));
		final int markerHeight = ViewUtils.dpToPixels(getMarkerSizeFor(poi));

		final LinearLayout labelLayout = rootView.findViewById(R.id.label_layout);
		((RelativeLayout.LayoutParams) labelLayout.getLayoutParams()).setMarginStart(markerWidth * 35 / 50);
		labelLayout.setPaddingRelative(markerWidth * 18 / 50, labelLayout.getPaddingTop(), labelLayout.getPaddingEnd(), labelLayout.getPaddingBottom());

		final FrameLayout thumbnailLayout = rootView.findViewById(R.id.thumbnail_layout);
		final ViewGroup.LayoutParams layoutParams = thumbnailLayout.getLayoutParams();

		layoutParams.width = markerWidth;
		layoutParams.height = markerHeight;
		thumbnailLayout.setLayoutParams(layoutParams);

		final ImageView imageView = rootView.findViewById(R.id.imageview_thumbnail);
		ViewGroup.LayoutParams envelopParams = imageView.getLayoutParams();

		envelopParams.width = markerWidth * 44 / 50;
		envelopParams.height = markerHeight * 44 / 50;
		imageView.setLayoutParams(envelopParams);

		final ImageView imageViewProgress = rootView.findViewById(R.id.imageview_progress);
		if (imageViewProgress != null) {
			ViewGroup.LayoutParams progressParams = imageViewProgress.getLayoutParams();
			progressParams.width = envelopParams.width;
			progressParams.height = envelopParams.height;
			imageViewProgress.setLayoutParams(progressParams);
		}

		// The "simple_" prefix is stripped so prefixed and plain ids share one thumbnail URL and
		// cache file.
		String id = poi.post.id.replace("simple_", "");
		ImageLoader.with(getContext3()).load(FeedUtils.stickerThumbUrl(getContext3(), id)).cachePath(FileUtils.getStickerThumbFile(id).getPath()).into(new ImageTarget<Bitmap>() {
			@Override
			public void onResult(Bitmap result, ImageLoader.LoadedFrom from) {
				// The load is asynchronous; a marker hidden meanwhile is left alone and nothing is
				// cached.
				if (!marker.isVisible()) return;

				final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext3().getResources(), result);
				drawable.setCircular(true);				
				imageView.setBackground(drawable);

				// The view is rendered only after the circular thumbnail is set, so the cached
				// bitmap includes it.
				Bitmap rootBitmap = MarkerCreator.getInstance(getContext3()).renderView(rootView);

				// update cache entry
				putBitmapFor(poi, rootBitmap);

				final float[] coord = getAnchor(rootBitmap);
				// The anchor x is scaled by 0.84 for posts that FeedUtils.isSimpleSantaTag
				// matches, against 0.87 used in onBeforeClusterItemRendered.
				MarkerCreator.getInstance(getContext3()).queueBitmapMarker(PoiClusterRenderer.this, rootBitmap, null, marker, visible, //
						b -> coord[0] * (FeedUtils.isSimpleSantaTag(poi.post.id) ? 0.84f : 1f), b -> coord[1]);
			}

			@Override
			public void setPlaceholder(Drawable placeholderDrawable) {
			}

			@Override
			public void setError(Drawable errorDrawable) {
			}
		});
	}

	public void refreshMarker(PointOfInterest poi, Marker marker) {
		// The marker tag, when it is a Rect, holds the drawn icon height in pixels; any other tag
		// gives 0. A missing cache entry or a height that differs from the current pixel size
		// posts a rebuild.
		final int markerHeight = (marker.getTag() != null && marker.getTag() instanceof Rect) ? ((Rect) marker.getTag()).height() : 0;
		final int currentMarkerHeight = ViewUtils.dpToPixels(getMarkerSizeFor(poi));
		final BitmapCache.CacheEntry entry = getCacheEntry(poi);
		if (entry.bitmap == null || markerHeight != currentMarkerHeight)
			postMarkerUpdate(createMarkerView(poi, layoutRes), poi, marker, false);
	}

	public void onZoomChanged() {
		final float currentZoom = getCurrentZoom();
		final float currentMarkerSize = getMarkerSize();
		// Markers are refreshed only when both the zoom and the marker size differ from the last
		// recorded values; both are then stored before refreshing.
		if (lastZoom == currentZoom || lastMarkerSize == currentMarkerSize)
			return;

		lastZoom = currentZoom;
		lastMarkerSize = currentMarkerSize;
		Stream.fromIterable(getMarkers()).forEach(this::refreshVisibleMarker);
	}

	private void refreshVisibleMarker(Marker marker) {
		PointOfInterest poi = getPoi(marker);
		if (marker.isVisible() && poi != null)
			refreshMarker(poi, marker);
	}

	public float getCurrentZoom() {
		return map.getCameraPosition().zoom;
	}

	public float getMarkerSize() {
		return getMarkerSizeFor(null);
	}

	public float getMarkerSizeFor(PointOfInterest poi) {
		// These posts keep a fixed 40 dp size at every zoom.
		if (poi != null && FeedUtils.isSimpleSantaTag(poi.post.id))
			return 40;

		float zoom = getCurrentZoom();
		// Linear growth above zoom 12: with min 50, max 75 and a max zoom of 21, zoom 16.5 gives
		// 50 + 25 × 4.5 / 9 = 62.5 dp; zoom 12 or below gives 50.
		return zoom > 12 ? minMarkerSize + (maxMarkerSize - minMarkerSize) * (zoom - 12) / (map.getMaxZoomLevel() - 12) : minMarkerSize;
	}

	@Override
	public void resetMarkerAlpha(Marker marker) {
		marker.setAlpha(1);
		// Opacity is set at once; the scale animation is posted to the UI thread.
		runOnUiThread2(() -> animateMarkerScale(marker));
	}

	private void animateMarkerScale(final Marker marker) {
		// Scales the cached icon from 30% to full size over 250 ms.
		final ValueAnimator animator = ValueAnimator.ofFloat(0.3f, 1).setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			float previousScale = 0;

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				try {
					final float scale = (float) animation.getAnimatedValue();
					if (DeviceUtils.isLegacyDevice()) {
						// Legacy devices redraw only when the scale reaches a new tenth, so an
						// animation from 0.3 to 1 rebuilds the icon at most eight times instead of
						// every frame.
						if ((int) (scale * 10) > (int) (previousScale * 10)) {
							previousScale = scale;
						} else
							return;
					} else
						previousScale = scale;

					// Animate scale
					PointOfInterest poi = poisByMarker.get(marker);
					final Bitmap bitmap = getCacheEntry(poi).bitmap;
					// The width is scaled by the same ratio as the height, keeping the aspect
					// ratio. Any exception in a frame is printed and that frame skipped.
					final int newHeight = (int) (bitmap.getHeight() * previousScale);
					BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * newHeight / bitmap.getHeight(), newHeight, true).copy(Bitmap.Config.ARGB_8888, true));
					marker.setIcon(descriptor);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
		animator.start();
	}

	@Override
	public PoiViewUpdater createIconFactory() {
		return new PoiViewProvider(this);
	}

	/**
	 * Drives a loading view for one marker at a time: createView inflates the loading layout,
	 * bindView turns the progress image and posts an update, and recycleView hides the progress
	 * and posts a last update.
	 */
	public static class PoiViewProvider extends PoiViewUpdater {

		private final static String TAG = PoiClusterRenderer.TAG + "$a";
		private Marker marker;

		protected PoiViewProvider(PoiClusterRenderer renderer) {
			super(renderer);
		}

		public void setMarkerForItem(PointOfInterest poi, Marker m) {
			// A null marker falls back to the renderer's marker for the poi.
			marker = m == null ? renderer.getMarker(poi) : m;
			start(poi);
		}

		@Override
		public void start(PointOfInterest poi) {
			// Starting is skipped entirely when no marker can be found, so binding never posts
			// with a null marker from here.
			if (marker == null) marker = renderer.getMarker(poi);
			if (marker != null) {
				super.start(poi);
			}
		}

		@Override
		public void stop() {
			super.stop();
			marker = null;
		}

		@Override
		public void bindView(View view, PointOfInterest poi) {
			if (view != null) {
				Object obj = view.getTag();
				// The current rotation lives in the view tag; each call adds 7.2°, one full turn
				// per 50 calls, wrapping once it passes 360.
				float deg = obj instanceof Float ? (float) obj : 0;
				view.findViewById(R.id.imageview_progress).setRotation(deg);
				deg += 7.2f; // 360 / 50
				view.setTag(deg > 360 ? deg % 360 : deg);
				((PoiClusterRenderer) renderer).postMarkerUpdate(view, poi, marker, false);
			}
		}

		@Override
		public void recycleView(View view, PointOfInterest poi) {
			// hide the progress indicator
			view.findViewById(R.id.imageview_progress).setVisibility(View.GONE);
			((PoiClusterRenderer) renderer).postMarkerUpdate(view, poi, marker, false);
		}

		@Override
		public View createView(PointOfInterest poi) {
			return ((PoiClusterRenderer) renderer).createMarkerView(poi, getLoadingLayoutId());
		}

		public int getLoadingLayoutId() {
			return R.layout.map_poi_view_loading;
		}
	}

	@Override
	public List<PointOfInterest> getPoisAt(int x, int y) {
		// Keys are z-indexes in descending order and each key's pois are ordered by weight, so
		// items of the topmost marker come first.
		TreeMultimap<Float, PointOfInterest> result = TreeMultimap.create( //
				(w1, w2) -> compareWeights(w1, w2), //
				PointOfInterest.WEIGHT_COMPARATOR);
		// The key set is copied so the loop iterates a snapshot of the map.
		for (PointOfInterest poi : Lists.newArrayList(markersByPoi.keySet())) {
			Marker marker = markersByPoi.get(poi);
			if (marker != null) {
				if (containsPoint(poi, marker, x, y)) {
					// A cluster marker contributes every item of its cluster; a single-item marker
					// contributes only its own poi.
					if (clusterHost.getClusterMarkerCollection().getMarkers().contains(marker)) {
						result.putAll(marker.getZIndex(), getCluster(marker).getItems());
					} else if (clusterHost.getMarkerCollection().getMarkers().contains(marker))
						result.put(marker.getZIndex(), poi);
				}
			}
		}
		return Lists.newArrayList(result.values());
	}

	private static int compareWeights(Float w1, Float w2) {
		// Arguments are swapped to sort higher weights first.
		return Float.compare(w2, w1);
	}

	public int getLayoutId() {
		return R.layout.map_poi_view;
	}
}
