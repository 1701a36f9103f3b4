/*
 * Forwards brightness bar drags to CameraTouchListener: each change keeps the bar and focus mark
 * visible and sets exposure to 1 − progress, so 0.25 requests 0.75 of the range.
 */
package com.talrato.moment.ui.capture.dashboard;

import com.talrato.moment.widget.VerticalBrightnessBar;

class BrightnessChangeListener implements VerticalBrightnessBar.OnProgressChangedListener {

    final CameraTouchListener touchListener;

    BrightnessChangeListener(CameraTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override public void onProgressChanged(float progress) {
        touchListener.showExposureBar();
        touchListener.showFocusMark();
        touchListener.setExposure(1f - progress);
    }

    @Override public void onProgressReleased(float progress) {
        touchListener.showExposureBar();
        touchListener.showFocusMark();
    }
}
