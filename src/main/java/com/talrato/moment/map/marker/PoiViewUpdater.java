package com.talrato.moment.map.marker;

import android.view.View;

import com.talrato.moment.map.model.PointOfInterest;

/**
 * Repeats a view update for one point of interest: start creates the view, binds it at once, then
 * reschedules itself on the renderer's handler every 10 ms. stop removes the pending callback,
 * recycles the view and clears the state. Subclasses supply creation, binding and recycling.
 */
public abstract class PoiViewUpdater {

	public final PoiMarkerRenderer renderer;

	PoiViewUpdater(PoiMarkerRenderer renderer) { this.renderer = renderer; }

	private static final String TAG = "f";

	private PointOfInterest poi;
	private View view;
	private Runnable updater;

	public void start(final PointOfInterest poi) {
		this.poi = poi;
		view = createView(poi);
		updater = () -> tick(poi);
		updater.run();
	}

	private void tick(PointOfInterest poi) {

		updateView(poi);
	}

	public void stop() {

		if (updater == null)
			return;

		renderer.handler.removeCallbacks(updater);
		recycleView(view, poi);
		updater = null;
		view = null;
		poi = null;
	}

	private void updateView(PointOfInterest poi) {

		bindView(view, poi);
		// Once stop clears updater, the loop ends instead of posting again.
		if (updater != null)
			renderer.handler.postDelayed(updater, 10);
	}

	public abstract View createView(PointOfInterest poi);

	public abstract void bindView(View view, PointOfInterest poi);

	public abstract void recycleView(View view, PointOfInterest poi);
}
