/*
 * Turns touches on the camera preview into camera parameter changes. A one-finger vertical drag or
 * a two-finger pinch steps zoom by one level per qualifying move. A tap that did not move and
 * misses the record button shows the focus mark and brightness bar, then focuses and meters at
 * that point. Gesture mode lives in the dashboard's touchMode, and each change reads parameters
 * from its CameraController, edits them and writes them back. The mark and the bar hide themselves
 * about two seconds after their last show.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.rastermill.FrameSequenceDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

class CameraTouchListener implements View.OnTouchListener {

    private PointF downPoint;
    private PointF midPoint;
    private PointF lastPoint;

    final BaseCameraDashboard dashboard;
    /**
     * Set once a drag or pinch passes the 10 px threshold, so the release is not treated as a tap.
     */
    boolean moved;
    /**
     * Spacing between the two pointers at the previous pinch step; starts at 1.
     */
    private float lastSpan;
    /**
     * Running pinch scale; zoomByScale compares against it, and ACTION_UP folds the last ratio
     * into it.
     */
    private float zoomBase;
    private float scale;

    CameraTouchListener(BaseCameraDashboard dashboard) {
        this.dashboard = dashboard;

        moved = false;
        scale = 1;
        zoomBase = 1;

        downPoint = new PointF();
        midPoint = new PointF();
        lastPoint = new PointF();
        lastSpan = 1;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // touch - down
                downPoint.set(event.getX(), event.getY());
                lastPoint.set(event.getX(), event.getY());
                dashboard.touchMode = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // touch - pinch
                lastSpan = pointerSpacing(event);
                // A pinch starts only when the fingers are more than 10 px apart, which keeps
                // lastSpan away from zero as a divisor.
                if (lastSpan > 10f) {
                    computeMidpoint(midPoint, event);
                    dashboard.touchMode = 2;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dashboard.touchMode == 1) {
                    // touch - drag
                    float dy = event.getY() - lastPoint.y;
                    // Each move event more than 10 px from the previous one steps zoom by one
                    // level, and a negative dy (finger moving up) zooms in. lastPoint updates on
                    // every move, so the threshold applies per event.
                    if (Math.abs(dy) > 10f) {
                        moved = true;
                        zoomStep(dy);
                    }
                } else if (dashboard.touchMode == 2) {
                    // touch - pinch
                    float span = pointerSpacing(event);
                    if (span > 10f) {
                        moved = true;
                        // scale is the ratio to the previous span, so 110 px after 100 px gives
                        // 1.1 and one zoom-in step.
                        scale = span / lastSpan;
                        zoomByScale(scale);
                        lastSpan = pointerSpacing(event);
                    }
                }
                lastPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                // touch - up
                zoomBase = zoomBase * scale;
                // A tap without movement focuses at that point unless it falls inside the record
                // button's on-screen rectangle.
                if (dashboard.touchMode == 1 && !moved) {
                    final Rect areaRect1 = new Rect();
                    dashboard.recordButton.getGlobalVisibleRect(areaRect1);
                    if (!areaRect1.contains((int) event.getX(), (int) event.getY())) {
                        showFocusAt(event.getX(), event.getY());
                        focusAt(event.getX(), event.getY());
                    }
                }
                // After moved is reset, control falls through to clear touchMode, just as a lifted
                // second finger does.
                moved = false;
                // fall through
            case MotionEvent.ACTION_POINTER_UP:
                // touch - pinch up
                dashboard.touchMode = 0;
                break;
        }
        return true;
    }

    private void showFocusAt(float x, float y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dashboard.focusMarkView.getLayoutParams();
        // Offsets by 36 dp, half of the 72 dp mark, so the mark is centred on the touch.
        params.setMarginStart((int) x - ViewUtils.dpToPixels(36));
        params.topMargin = (int) y - ViewUtils.dpToPixels(36);
        dashboard.focusMarkView.setLayoutParams(params);

        showFocusMark();
        showExposureBar();

        // The animation is reloaded and restarted on every tap, set to play once inside a circular
        // mask.
        dashboard.focusMarkView.setAnimationResource(R.raw.focus_mark);
        ((FrameSequenceDrawable)dashboard.focusMarkView.getDrawable()).setLoopBehavior(1);
        ((FrameSequenceDrawable)dashboard.focusMarkView.getDrawable()).setLoopCount(1);
        ((FrameSequenceDrawable)dashboard.focusMarkView.getDrawable()).setCircleMaskEnabled(true);
        ((FrameSequenceDrawable)dashboard.focusMarkView.getDrawable()).stop();
        ((FrameSequenceDrawable)dashboard.focusMarkView.getDrawable()).start();
    }

    /**
     * Each show stamps the view's tag with the current time and posts a hide two seconds later.
     * hideFocusMark acts only when 1900 ms have passed since the latest stamp, so hides posted by
     * earlier shows do nothing.
     */
    final void showFocusMark() {
        dashboard.focusMarkView.setVisibility(View.VISIBLE);
        dashboard.focusMarkView.setTag(TimeUtils.nowMillis());
        dashboard.focusMarkView.postDelayed(this::hideFocusMark, 2000);
    }

    private void hideFocusMark() {
        if (TimeUtils.nowMillis() - (Long) dashboard.focusMarkView.getTag() >= 1900 && dashboard.isAdded()) {
            dashboard.focusMarkView.startAnimation(AnimationUtils.loadAnimation(dashboard.getContext(), R.anim.fade_out));
            dashboard.focusMarkView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same timed hide as showFocusMark, and attaches a fresh BrightnessChangeListener on
     * each show.
     */
    final void showExposureBar() {
        dashboard.brightnessBar.setVisibility(View.VISIBLE);
        dashboard.brightnessBar.setTag(TimeUtils.nowMillis());
        dashboard.brightnessBar.postDelayed(this::hideExposureBar, 2000);
        dashboard.brightnessBar.setOnProgressChangedListener(new BrightnessChangeListener(this));
    }

    private void hideExposureBar() {
        if (TimeUtils.nowMillis() - (Long) dashboard.brightnessBar.getTag() >= 1900 && dashboard.isAdded()) {
            dashboard.brightnessBar.startAnimation(AnimationUtils.loadAnimation(dashboard.getContext(), R.anim.fade_out));
            dashboard.brightnessBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the brightness bar to its middle and sets exposure to the middle of the supported
     * range. It then switches to auto focus, with a focus area at the tap when the camera supports
     * areas, and restarts focusing; camera exceptions are printed and dropped.
     */
    private void focusAt(float x, float y) {
        if (dashboard.cameraController == null) return;
        Camera.Parameters parameters = dashboard.cameraController.getParameters();
        if (parameters == null) return;

        dashboard.brightnessBar.setProgress(0.5f);

        int minimumExposureCompensation = parameters.getMinExposureCompensation();
        int maximumExposureCompensation = parameters.getMaxExposureCompensation();
        // A range of −12..12 gives (24 × 0.5) − 12 = 0. A maximum of 0 is treated as no exposure
        // compensation, so nothing is set.
        int exposure = (int) ((maximumExposureCompensation - minimumExposureCompensation) * 0.5f) + minimumExposureCompensation;
        if (maximumExposureCompensation > 0 && exposure <= maximumExposureCompensation && exposure >= minimumExposureCompensation) {
            parameters.setExposureCompensation(exposure);
        }

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (parameters.getMaxNumFocusAreas() > 0) {
            Rect rect = computeFocusRect(x, y);
            List<Camera.Area> focusArea = new ArrayList<>();
            // The single area gets weight 1000.
            focusArea.add(new Camera.Area(rect, 1000));
            parameters.setFocusAreas(focusArea);
        }

        try {
            // Any running focus is cancelled before the new parameters apply; then the preview
            // restarts and focusing begins with a FocusCallback.
            dashboard.cameraController.getCamera().cancelAutoFocus();
            dashboard.cameraController.setParameters(parameters);
            dashboard.cameraController.getCamera().startPreview();
            dashboard.cameraController.getCamera().autoFocus(new FocusCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void zoomStep(float tick) {
        if (dashboard.cameraController == null) return;
        Camera.Parameters parameters = dashboard.cameraController.getParameters();
        if (parameters == null) return;

        // Zoom stays within 0..maxZoom, and a tick of zero changes nothing.
        int maxZoom = parameters.getMaxZoom();
        int currentZoom = parameters.getZoom();
        if (tick < 0) { // in
            if (currentZoom < maxZoom) currentZoom++;
        } else if (tick > 0) { // out
            if (currentZoom > 0) currentZoom--;
        }

        parameters.setZoom(currentZoom);
        dashboard.cameraController.setParameters(parameters);
    }

    private void zoomByScale(float scale) {
        if (dashboard.cameraController == null) return;
        Camera.Parameters parameters = dashboard.cameraController.getParameters();
        if (parameters == null) return;

        int maxZoom = parameters.getMaxZoom();
        int currentZoom = parameters.getZoom();

        // With a positive zoomBase, scaleNow > zoomBase whenever scale > 1, so a spreading pinch
        // zooms in one level and anything else zooms out one level; zoomBase then takes the new
        // product.
        float scaleNow = zoomBase * scale;
        if (scaleNow > zoomBase) {
            if (currentZoom < maxZoom) currentZoom++;
        } else {
            if (currentZoom > 0) currentZoom--;
        }
        zoomBase = scaleNow;

        parameters.setZoom(currentZoom);
        dashboard.cameraController.setParameters(parameters);
    }

    public void setExposure(float exposure) {
        if (dashboard.cameraController == null) return;
        Camera.Parameters parameters = dashboard.cameraController.getParameters();
        if (parameters == null) return;

        int minimumExposureCompensation = parameters.getMinExposureCompensation();
        int maximumExposureCompensation = parameters.getMaxExposureCompensation();
        // exposure is a fraction of the range: 0.25 over −12..12 gives (24 × 0.25) − 12 = −6.
        // Results outside the range, or a device maximum of 0, leave the parameters unchanged.
        int finalExposure = (int) ((maximumExposureCompensation - minimumExposureCompensation) * exposure) + minimumExposureCompensation;
        if (maximumExposureCompensation > 0 && finalExposure <= maximumExposureCompensation && finalExposure >= minimumExposureCompensation) {
            parameters.setExposureCompensation(finalExposure);
            dashboard.cameraController.setParameters(parameters);
        }
    }

    private Rect computeFocusRect(float x, float y) {
        final int focusRectSize = 300;
        // Maps the touch onto the camera's −1000..1000 area space: x = 540 in a 1080 px wide
        // layout gives 0, which clampFocusCoord turns into a 300-wide rect from −150 to 150.
        int adjX = Float.valueOf(x / dashboard.dashboardLayout.getWidth() * 2000 - 1000).intValue();
        adjX = clampFocusCoord(adjX, focusRectSize);
        int adjY = Float.valueOf(y / dashboard.dashboardLayout.getHeight() * 2000 - 1000).intValue();
        adjY = clampFocusCoord(adjY, focusRectSize);
        return new Rect(adjX, adjY, adjX + focusRectSize, adjY + focusRectSize);
    }


    /**
     * Turns a centre coordinate into the rect's left or top edge by subtracting half the size.
     * Centres within half the size of ±1000 give an edge of 1000 − 300 or −1000 instead, so the
     * rect stays inside −1000..1000.
     */
    private int clampFocusCoord(int coord, int viewRange) {
        if (Math.abs(coord) + viewRange / 2 > 1000)
            coord = coord > 0 ? 1000 - viewRange : -1000;
        else
            coord -= viewRange / 2;
        return coord;
    }

    // Determine the space between the two pointers.
    private float pointerSpacing(MotionEvent event) {
        // Needs a second pointer; it is called only on pointer-down and during pinch moves.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the two pointers.
    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
