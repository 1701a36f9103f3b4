/*
 * Builds marker icon bitmaps on one background HandlerThread and applies them to Google Maps
 * markers through the renderer's handler. Each queue method wraps its arguments in a task object
 * and sends it to one of three handlers, each created on first use on the thread's looper. A
 * handler produces a bitmap in one of four ways: rendering a View with the shared IconGenerator,
 * copying a given bitmap, drawing a circle, or loading a scaled resource. Keyed results are cached
 * through the renderer. The handler then posts a runnable that sets icon, anchor and alpha only if
 * the marker is still visible and owned by that renderer.
 */
package com.talrato.moment.map.marker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.talrato.moment.map.poi.MapViewUtils;
import com.google.android.gms.maps.model.Marker;
import com.google.common.base.Function;
import com.google.maps.android.ui.IconGenerator;

public class MarkerCreator {

	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly constructed
	 * instance to another thread.
	 */
	private static volatile MarkerCreator instance;

	private BitmapHandler bitmapHandler;
	private ViewHandler viewHandler;
	private IconHandler iconHandler;

	/**
	 * All three handlers share this thread's looper, so every task runs one at a time off the main
	 * thread in the order its message was queued.
	 */
	private final HandlerThread thread = new HandlerThread("marker-creator");
	/**
	 * Used only through renderView on the worker thread; the null background makes it render the
	 * content view without the default frame.
	 */
	public final IconGenerator iconGenerator;

	/**
	 * Holds the application context so the singleton does not keep an Activity alive.
	 */
	public static MarkerCreator getInstance(Context context) {
		if (instance == null) {
			synchronized (MarkerCreator.class) {
				if (instance == null) {
					instance = new MarkerCreator(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public MarkerCreator(Context context) {

		// Started here so thread.getLooper() in the queue methods has a looper to return.
		thread.start();
		iconGenerator = new IconGenerator(context);
		iconGenerator.setBackground((Drawable) null);
	}

	/**
	 * Only drops messages not yet dispatched; a task already running, and any runnable it has
	 * already posted to the renderer's handler, still applies its icon.
	 */
	public void cancelPending() {
		if (bitmapHandler != null)
			bitmapHandler.removeCallbacksAndMessages(null);
		if (viewHandler != null)
			viewHandler.removeCallbacksAndMessages(null);
		if (iconHandler != null)
			iconHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Once the looper quits, messages sent to the handlers afterwards are not delivered.
	 */
	public void quitThread() {
		thread.quit();
	}

	public Bitmap renderView(View view) {

		iconGenerator.setContentView(view);
		return iconGenerator.makeIcon();
	}

	/**
	 * The radius equals half the edge, so the circle touches all four sides; for size 24 the
	 * centre is (12, 12) and the radius is 12.
	 */
	public static Bitmap createCircleBitmap(int size, int color) {

		Bitmap ret = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(ret);
		Paint paint = new Paint();
		paint.setColor(color);

		paint.setStyle(Paint.Style.FILL);
		float cx = size / 2.0f, cy = cx;
		canvas.drawCircle(cx, cy, cx, paint);
		return ret;
	}

	/**
	 * Only the width is compared, so a 24x48 resource with size 24 is returned unscaled, while a
	 * 48x32 one becomes 24x24 without keeping its aspect ratio; the original is recycled only when
	 * scaling returned a new bitmap.
	 */
	@SuppressLint("ResourceType")
	public static Bitmap loadScaledBitmap(Context context, int size, int resId) {

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap.getWidth() != size) {
			Bitmap old = bitmap;
			bitmap = Bitmap.createScaledBitmap(old, size, size, true);
			if (bitmap != old)
				old.recycle();
		}

		return bitmap;
	}

	/**
	 * The draw flag becomes addAfterRender, and u and v compute the anchor from the finished
	 * bitmap.
	 */
	public void queueViewMarker(PoiMarkerRenderer r, View view, String key, Marker marker, boolean draw,
			Function<Bitmap, Float> u, Function<Bitmap, Float> v) {

		if (viewHandler == null)
			viewHandler = new ViewHandler(thread.getLooper());
		Message msg = viewHandler.obtainMessage();
		msg.obj = new ViewTask(r, view, key, marker, draw, u, v);
		msg.sendToTarget();
	}

	/**
	 * Goes through the same ViewHandler as queueViewMarker, but the bitmap is used as given
	 * instead of being rendered from a view.
	 */
	public void queueBitmapMarker(PoiMarkerRenderer r, Bitmap bitmap, String key, Marker marker, boolean draw,
			Function<Bitmap, Float> u, Function<Bitmap, Float> v) {

		if (viewHandler == null)
			viewHandler = new ViewHandler(thread.getLooper());
		Message msg = viewHandler.obtainMessage();
		msg.obj = new ViewTask(r, bitmap, key, marker, draw, u, v);
		msg.sendToTarget();
	}

	/**
	 * No key is passed, so the result is never cached, and the marker is left fully transparent
	 * once its icon is set.
	 */
	public void queueBitmapTask(PoiMarkerRenderer r, Bitmap bitmap, Marker marker, boolean draw,
			Function<Bitmap, Float> u, Function<Bitmap, Float> v) {

		if (bitmapHandler == null)
			bitmapHandler = new BitmapHandler(thread.getLooper());
		Message msg = bitmapHandler.obtainMessage();
		msg.obj = new BitmapTask(r, bitmap, marker, draw, u, v);
		msg.sendToTarget();
	}

	/**
	 * The key is the cache key under which the drawn circle is stored before it is applied.
	 */
	public void queueDot(PoiMarkerRenderer r, int size, String key, Marker marker, int color) {

		if (iconHandler == null)
			iconHandler = new IconHandler(thread.getLooper());
		Message msg = iconHandler.obtainMessage();
		msg.obj = new DotTask(r, size, key, marker, color);
		msg.sendToTarget();
	}

	public void queueIcon(PoiMarkerRenderer r, int size, String key, Marker marker, int resId) {

		if (iconHandler == null)
			iconHandler = new IconHandler(thread.getLooper());
		Message msg = iconHandler.obtainMessage();
		msg.obj = new IconTask(r, size, key, marker, resId);
		msg.sendToTarget();
	}

	private class ViewHandler extends Handler {

		public ViewHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {

			ViewTask task = (ViewTask) msg.obj;
			String key = task.key;

			// A view, when set, wins over a bitmap; each ViewTask constructor sets only one of the
			// two.
			Bitmap bitmap = task.view == null ? task.bitmap : renderView(task.view);
			final PoiMarkerRenderer r = task.renderer;
			final Marker marker = task.marker;
			// A null or empty key skips caching, so the bitmap is applied but not reused.
			if (!TextUtils.isEmpty(key))
				r.putBitmap(key, bitmap);
			// The descriptor is built on the worker thread so the main-thread runnable only has to
			// apply it.
			final com.google.android.gms.maps.model.BitmapDescriptor descriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
			r.handler.post(() -> {
				// Checked again on the handler's thread because the marker may have been hidden or
				// handed to another renderer while the bitmap was being built.
				if (marker.isVisible() && r.isOwnMarker(marker)) {

					marker.setIcon(descriptor);
					marker.setAnchor(task.anchorU.apply(bitmap), task.anchorV.apply(bitmap));
					// The tag records the icon's pixel bounds.
					marker.setTag(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
					marker.setAlpha(1);

					// When addAfterRender is set, the renderer then adjusts the alpha just set to
					// 1.
					if (task.addAfterRender) {
						r.resetMarkerAlpha(marker);
					}
				}
			});
		}
	}

	private class BitmapHandler extends Handler {

		public BitmapHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {

			BitmapTask task = (BitmapTask) msg.obj;
			final Bitmap bitmap = task.bitmap;

			final PoiMarkerRenderer r = task.renderer;
			final Marker marker = task.marker;
			// The copy is a separate mutable ARGB_8888 bitmap, while the anchor functions below
			// still read the original.
			final com.google.android.gms.maps.model.BitmapDescriptor descriptor =
					com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
			r.handler.post(() -> {
				if (marker.isVisible() && r.isOwnMarker(marker)) {

					marker.setIcon(descriptor);
					marker.setAnchor(task.anchorU.apply(bitmap), task.anchorV.apply(bitmap));
					marker.setAlpha(0.0f);
				}
			});
		}
	}

	private class IconHandler extends Handler {

		public IconHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {

			// Only DotTask and IconTask produce a bitmap; any other SizedTask yields null and
			// posts nothing.
			SizedTask task = (SizedTask) msg.obj;

			final PoiMarkerRenderer r = task.renderer;
			final Marker marker = task.marker;

			Bitmap bitmap;
			if (task instanceof DotTask) {
				DotTask dotTask = (DotTask) task;
				bitmap = createCircleBitmap(task.size, dotTask.color);
			} else if (task instanceof IconTask) {
				IconTask iconTask = (IconTask) task;
				bitmap = loadScaledBitmap(r.getContext3(), task.size, iconTask.resId);
			} else {
				bitmap = null;
			}

			if (bitmap == null)
				return;

			// Cached under the task key before it is applied, so later lookups of the same key can
			// reuse it.
			r.putBitmap(task.key, bitmap);
			final com.google.android.gms.maps.model.BitmapDescriptor descriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
			r.handler.post(() -> {
				if (marker.isVisible() && r.isOwnMarker(marker)) {

					marker.setIcon(descriptor);
					marker.setAnchor(task.anchorU.apply(bitmap), task.anchorV.apply(bitmap));
					// Icons take the shared seed and decrement it, so earlier icons draw above
					// later ones; with the seed at 65535 the first two get 65535 and 65534, while
					// dots stay at 10000.
					marker.setZIndex(task instanceof IconTask ? MapViewUtils.overlayIdSeed.getAndDecrement() : 10000.0f);
					marker.setAlpha(1);
					r.notifyMarkerClick(marker);
				}
			});
		}
	}

	private class MarkerTask {

		public final String key;
		public final Marker marker;
		public final PoiMarkerRenderer renderer;
		public final Function<Bitmap, Float> anchorU;
		public final Function<Bitmap, Float> anchorV;

		/**
		 * Both default anchors centre the icon on the marker position.
		 */
		private static Float defaultAnchorU(Bitmap bmp) {

			return 0.5f;
		}

		private static Float defaultAnchorV(Bitmap bmp) {

			return 0.5f;
		}

		/**
		 * Used by SizedTask, so dots and icons always get the centred default anchors.
		 */
		MarkerTask(PoiMarkerRenderer r, String key, Marker marker) {

			this(r, key, marker,
					(Bitmap bmp) -> {

						return defaultAnchorV(bmp);
					},
					(Bitmap bmp) -> {

						return defaultAnchorU(bmp);
					});
		}

		MarkerTask(PoiMarkerRenderer r, String key, Marker marker, Function<Bitmap, Float> anchorU,
				Function<Bitmap, Float> anchorV) {

			this.renderer = r;
			this.key = key;
			this.marker = marker;
			this.anchorU = anchorU;
			this.anchorV = anchorV;
		}
	}

	private class BitmapTask extends MarkerTask {

		public final Bitmap bitmap;
		public final boolean visible;

		public BitmapTask(PoiMarkerRenderer r, Bitmap bitmap, Marker marker, boolean draw,
				Function<Bitmap, Float> anchorU,
				Function<Bitmap, Float> anchorV) {
			// No key is passed, which is why BitmapHandler never caches.
			super(r, null, marker, anchorU, anchorV);
			this.bitmap = bitmap;
			this.visible = draw;
		}
	}

	private class ViewTask extends MarkerTask {

		/**
		 * Exactly one of view and bitmap is set, depending on which constructor built the task.
		 */
		public View view;
		public Bitmap bitmap;
		public final boolean addAfterRender;

		public ViewTask(PoiMarkerRenderer r, View view, String key, Marker marker, boolean draw,
				Function<Bitmap, Float> u, Function<Bitmap, Float> v) {

			super(r, key, marker, u, v);

			this.view = view;
			addAfterRender = draw;
		}

		public ViewTask(PoiMarkerRenderer r, Bitmap bitmap, String key, Marker marker, boolean draw,
				Function<Bitmap, Float> u, Function<Bitmap, Float> v) {
			super(r, key, marker, u, v);
			this.bitmap = bitmap;
			addAfterRender = draw;
		}
	}

	private class SizedTask extends MarkerTask {

		/**
		 * Edge length in pixels of the square bitmap to produce.
		 */
		public final int size;

		public SizedTask(PoiMarkerRenderer r, int size, String key, Marker marker) {
			super(r, key, marker);

			this.size = size;
		}
	}

	private class DotTask extends SizedTask {

		public final int color;

		public DotTask(PoiMarkerRenderer r, int size, String key, Marker marker, int color) {
			super(r, size, key, marker);

			this.color = color;
		}
	}

	private class IconTask extends SizedTask {

		public final int resId;

		public IconTask(PoiMarkerRenderer r, int size, String key, Marker marker, int resId) {
			super(r, size, key, marker);

			this.resId = resId;
		}
	}
}
