/*
 * Receives the panorama capture library's camera callbacks and turns them into state changes on
 * the owning PanoramaCameraPage and view updates on its activity's UI thread. Flags the page reads
 * elsewhere (cameraReady, preparingToShoot, isVertical, shooting, shotCount, aimOffset) are
 * written directly in the callbacks, while view changes are posted through runOnUiThread and only
 * while the page is added. Once stitching completes, stitchingCompleted picks a timestamped file
 * under DCIM/PANO and passes its path to the capture object. onFinishGeneratingEqui then scans
 * that file, reads its metadata and, through applyMetadata, hands the result to the parent
 * PanoramaGalleryPage, which finishes with the photo. The first takingPhoto of a run also starts
 * the one-second ThumbnailRefreshTask timer.
 */
package com.talrato.moment.ui.studio.background;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.model.PanoramaPhoto;
import com.talrato.moment.util.MediaUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

class CaptureListener implements com.dermandar.dmd_lib.DMD_Capture.CameraListener {

    /**
     * Also read by ThumbnailRefreshTask through listener.page.
     */
    final PanoramaCameraPage page;

    CaptureListener(PanoramaCameraPage page) {
        this.page = page;
    }

    @Override public void photoTaken() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] photoTaken");
        // A taken photo ends the preparing phase, so the aim highlight is cleared to match.
        page.preparingToShoot = false;
        // Skipped when the page is not added, where getActivity() can return null.
        if(page.isAdded()) page.getActivity().runOnUiThread(this::clearAimSelection);
    }

    final void clearAimSelection() {
        page.mAimContainer.setSelected(false);
    }

    /**
     * Depends on outputFile, set in stitchingCompleted, being written before this runs.
     */
    @Override public void onFinishGeneratingEqui() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] onFinishGeneratingEqui");
        page.capture.j();
        FileUtils.MediaScanner.scanFile(page.getContext(), page.outputFile.getPath(), "image/jpeg");
        // applyMetadata runs as the callback once the metadata has been read.
        MediaUtils.readMetadata(page.getContext(), page.outputFile.getPath(), FileUtils.getRootFile(page.outputFile.getName()), this::applyMetadata);
        // The cast requires the page to be hosted inside a PanoramaGalleryPage; any other parent
        // throws ClassCastException.
        PanoramaGalleryPage parent = (PanoramaGalleryPage) page.getParentFragment();
        // Back navigation comes back on here after shootingCompleted(true) turned it off.
        parent.setBackEnabled(true);
    }

    @Override public void onFinishRelease() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] onFinishRelease");
    }

    @Override public void onCameraStarted() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] onCameraStarted");
        // cameraReady gates taps in PanoramaCameraPage.onAimClicked until the camera is up;
        // onCameraStopped clears it again.
        page.cameraReady = true;
        if(page.isAdded()) page.getActivity().runOnUiThread(this::hideDisplayMask);
    }

    @Override public void onCameraStopped() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] onCameraStopped");
        page.cameraReady = false;
    }

    @Override public void stitchingCompleted(HashMap<String, Object> map) {
        LoadingDialog.show(page.getContext(), R.string.composite_photo, 0);
        File outputDir = FileUtils.getDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PANO");
        // The pattern gives an eight-digit date, an underscore and a six-digit time, so names sort
        // in time order at one-second resolution.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        page.outputFile = new File(outputDir, fileName + ".jpg");
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] stitchingCompleted: " + map + " > " + String.valueOf(page.outputFile));
        page.capture.a(page.outputFile.getPath(), 2500, 0, 0);
    }

    @Override public void shootingCompleted(boolean stop) {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] shootingCompleted: " + stop + ", " + Thread.currentThread().getName());
        if(page.isAdded()) {
            PanoramaGalleryPage parent = (PanoramaGalleryPage) page.getParentFragment();
            // stop set to true keeps back disabled until onFinishGeneratingEqui enables it; stop
            // set to false allows back at once.
            parent.setBackEnabled(!stop);
            // stop is captured by the lambda so the UI-thread handler sees the value from this
            // call.
            page.getActivity().runOnUiThread(() -> onShootingFinished(stop));
        }
    }

    @Override public void deviceVerticalityChanged(int orientation) {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] deviceVerticalityChanged: " + orientation);
        // Only the value 1 counts as vertical; toggleShooting starts a run only when this is true.
        page.isVertical = orientation == 1;
    }

    @Override public void compassEvent(HashMap<String, Object> map) {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] compassEvent: " + map);
        // Clears the shooting flag but leaves the camera button's selected state untouched.
        page.shooting = false;
    }

    @Override public void shotTakenPreviewReady(Bitmap bitmap) {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] shotTakenPreviewReady");
    }

    @Override public void onFinishClear() {}

    @Override public void onRotatorConnected() {}

    /**
     * The aim highlight mirrors preparingToShoot, here and in canceledPreparingToShoot.
     */
    @Override public void preparingToShoot() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] preparingToShoot");
        page.preparingToShoot = true;
        if(page.isAdded()) page.getActivity().runOnUiThread(this::selectAim);
    }

    final void selectAim() {
        page.mAimContainer.setSelected(true);
    }

    @Override public void canceledPreparingToShoot() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] canceledPreparingToShoot");
        page.preparingToShoot = false;
        if(page.isAdded()) page.getActivity().runOnUiThread(this::deselectAim);
    }

    final void deselectAim() {
        page.mAimContainer.setSelected(false);
    }

    @Override public void takingPhoto() {
        Logger2.debug(PanoramaCameraPage.TAG, "[DMD] takingPhoto");
        // shotCount is raised before the offset is computed, so the first shot gives (1 - 1) *
        // THUMB_WIDTH - 4dp, the same value aimOffset starts with. At a density where 50dp is
        // 150px and 4dp is 12px, the second shot moves the frame to 150 - 12 = 138px. Once
        // shotCount reaches maxShotCount the offset stops advancing.
        page.shotCount++;
        if(page.shotCount > 0 && page.shotCount < page.maxShotCount) {
            page.aimOffset = (page.shotCount - 1) * PanoramaCameraPage.THUMB_WIDTH - ScreenUtil.dpToPx(4.0F);
        }
        if(page.isAdded()) page.getActivity().runOnUiThread(this::showShootingGuides);
        // One timer per run, firing at once and then every 1000 ms; resetCapture and onStop cancel
        // it and set it to null, so the next run's first shot creates a new one.
        if(page.shootingTimer == null) {
            page.shootingTimer = new Timer();
            page.shootingTimer.schedule(new ThumbnailRefreshTask(this), 0, 1000);
        }
    }

    @Override public void onDirectionUpdated(float angle) {}

    final void showShootingGuides() {
        page.mDirectionImageView.setVisibility(View.GONE);
        page.mAimContainer.setBackgroundResource(R.drawable.selector_pano_cap_range_frame);
        page.mHelpTextView.setVisibility(View.GONE);
    }

    final void hideDisplayMask() {
        page.mDisplayMask.setVisibility(View.GONE);
    }

    private void onShootingFinished(boolean finishButtonVisible) {
        // The assignment inside the argument clears shooting and deselects the button in one step.
        page.mCameraButton.setSelected(page.shooting = false);
        // finishButtonVisible carries shootingCompleted's stop flag: true hides the controls while
        // the result is produced, false resets the page for another run.
        if(finishButtonVisible) {
            page.mCameraButton.setVisibility(View.GONE);
            page.mListView.setVisibility(View.GONE);
            page.mAimContainer.setVisibility(View.GONE);
        } else {
            page.resetCapture();
        }
    }

    private void applyMetadata(PanoramaPhoto.Metadata metadata) {
        PanoramaGalleryPage parent = (PanoramaGalleryPage) page.getParentFragment();
        parent.setMetadata(metadata);
        // The parent finishes only after the metadata is set.
        parent.finishWithPhoto();
    }
}
