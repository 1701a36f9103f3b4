/*
 * Stand-in for Dermandar's panorama capture (com.dermandar.dmd_lib.DMD_Capture of the DMD SDK,
 * which no registry serves; it drives the device camera and stitches the shots natively). A plain
 * stand-in, no camera and no stitching: it hands out an empty camera surface, reports the camera
 * started and stopped to its listener on the main thread, keeps the shooting state, and reports
 * level aim indicators. No shot is ever taken, so nothing is stitched or written.
 * Its method names are the SDK's own (obfuscated) ones, as the studio's panorama page calls them.
 */
package com.dermandar.dmd_lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class DMD_Capture {

    public enum ShootingIndicatorsEnum { percentage, pitch, orientation }

    public interface CameraListener {
        void photoTaken();
        void onFinishGeneratingEqui();
        void onFinishRelease();
        void onCameraStarted();
        void onCameraStopped();
        void stitchingCompleted(HashMap<String, Object> map);
        void shootingCompleted(boolean stop);
        void deviceVerticalityChanged(int orientation);
        void compassEvent(HashMap<String, Object> map);
        void shotTakenPreviewReady(Bitmap bitmap);
        void onFinishClear();
        void onRotatorConnected();
        void preparingToShoot();
        void canceledPreparingToShoot();
        void takingPhoto();
        void onDirectionUpdated(float angle);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private CameraListener listener;
    private String shotDir;
    private boolean initialized, cameraOn, shooting;

    /** Whether the capture holds an engine (after i, until c). */
    public boolean b() { return initialized; }

    /** Releases the engine. */
    public void c() {
        initialized = cameraOn = shooting = false;
        if (listener != null) main.post(listener::onFinishRelease);
    }

    /** The folder the shots go to. */
    public void b(String dir) { shotDir = dir; }

    /** Starts the engine. */
    public void i() { initialized = true; }

    /** The camera surface for the page's container. */
    public ViewGroup a(Context context, CameraListener l, int rotation, boolean a, boolean b, boolean c) {
        listener = l;
        return new FrameLayout(context);
    }

    /** Opens the camera at the given preview size. */
    public void a(Context context, int width, int height) {
        cameraOn = true;
        if (listener != null) main.post(listener::onCameraStarted);
    }

    /** Closes the camera. */
    public void a() {
        if (!cameraOn) return;
        cameraOn = false;
        if (listener != null) main.post(listener::onCameraStopped);
    }

    /** Starts shooting into the work folder. */
    public void a(String workDir, int degrees) { shooting = cameraOn; }

    /** Stops shooting. */
    public void f() { shooting = false; }

    /** Cancels the shooting. */
    public void g() { shooting = false; }

    /** Finishes the shooting: with no shot taken there is nothing to stitch. */
    public void e() { shooting = false; }

    /** Writes the stitched panorama: with nothing stitched nothing is written. */
    public void a(String path, int height, int a, int b) { }

    /** Releases the stitched image. */
    public void j() { }

    /** The aim indicators: level and at the start of the sweep, with no shot under way. */
    public Map<String, Object> h() {
        Map<String, Object> map = new HashMap<>();
        map.put(ShootingIndicatorsEnum.percentage.name(), 0.0);
        map.put(ShootingIndicatorsEnum.pitch.name(), 0.0);
        map.put(ShootingIndicatorsEnum.orientation.name(), 0);
        return map;
    }
}
