/*
 * Receives the result of the auto focus that CameraTouchListener.focusAt starts; it holds that
 * listener, and onAutoFocus takes no action.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback {

    final CameraTouchListener touchListener;
    FocusCallback(CameraTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override public void onAutoFocus(boolean success, Camera camera) {
    }
}
