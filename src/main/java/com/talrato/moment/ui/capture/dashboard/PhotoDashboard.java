/*
 * Shows a captured photo at full screen width with an optional crop mask, and exports the masked
 * region as a new JPEG for upload. onCreate unwraps the MediaMetadata argument. onViewCreated
 * decodes the file at its path, rotates it by the EXIF degrees, sizes the image and mask views to
 * the screen width at the image's aspect ratio, and wires the action bar. The next button runs
 * exportPhoto, which crops the displayed view by the mask rectangle, saves it through saveBitmap,
 * starts CaptureUploadService and hands the file back to CaptureActivity. setMaskShape must be
 * called before the view is created, since onViewCreated reads the mask shape.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.capture.CaptureFragment;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.capture.service.CaptureUploadService;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.ExifUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.color.MaskView;
import com.talrato.moment.widget.haptic.HapticActionBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.parceler.Parcels;

public class PhotoDashboard extends CaptureFragment {
    private static final String logTag = "PhotoDashboard";
    @BindView(R.id.photo_image) ImageView mPhotoImage;
    @BindView(R.id.mask_view) MaskView mMaskView;
    @BindView(R.id.action_bar) com.talrato.moment.widget.haptic.HapticActionBar mActionBar;
    /**
     * Unwrapped from the "data" argument in onCreate. Its path is the image that gets displayed,
     * and its provider is carried into the exported metadata.
     */
    private MediaMetadata metadata;
    /**
     * Picks the permission request the back action makes when the launching intent has no data.
     * Any value other than REQUEST_CAMERA or REQUEST_GALLERY makes back finish the activity
     * instead.
     */
    private int captureMode = CaptureActivity.REQUEST_CAMERA;
    /**
     * Read by both onViewCreated and exportPhoto. The default 0 matches none of the shape
     * branches.
     */
    private int maskShape;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a parcelable under "data", because onViewCreated dereferences
        // metadata.path.
        metadata = Parcels.unwrap(getArguments().getParcelable("data"));
        Logger.debug(logTag, "metadata: " + metadata);
    }

    @Override
    public int getLayoutResId() {
        return com.talrato.moment.R.layout.bg_dashboard_photo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Movement and scaling are switched off first, so only shapes 4097 and 4098 end up
        // adjustable. Any other value leaves the mask view's visibility and shape as the layout
        // set them.
        mMaskView.setMoveable(false);
        mMaskView.setScaleable(false);
        if (maskShape == 4096) {
            mMaskView.setVisibility(View.INVISIBLE);
        } else if (maskShape == 4097) {
            mMaskView.setMoveable(true);
            mMaskView.setScaleable(true);
            mMaskView.setVisibility(View.VISIBLE);
            mMaskView.setShape(4097);
        } else if (maskShape == 4098) {
            mMaskView.setMoveable(true);
            mMaskView.setScaleable(true);
            mMaskView.setVisibility(View.VISIBLE);
            mMaskView.setShape(4098);
        }

        if (getActivity().getIntent().hasExtra("video_trimming_title")) {
            mActionBar.setTitle(getActivity().getIntent().getStringExtra("video_trimming_title"));
        }

        mActionBar.setOnBackButtonClickListener(v -> onBackButtonClicked(v));
        mActionBar.setOnNextButtonClickListener(v -> onNextButtonClicked(v));

        try {
            File file = new File(metadata.path);
            Bitmap bitmap = null;
            int degree = 0;
            try {
                // A failed EXIF read keeps degree at 0, so the bitmap is shown unrotated.
                degree = ExifUtils.readRotationDegrees(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The stream is closed in finally, so a decode failure still releases the file.
            InputStream is = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            bitmap = BitmapUtils.rotateBitmap(bitmap, degree);

            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            RelativeLayout.LayoutParams imageViewLayoutParams =(RelativeLayout.LayoutParams) mPhotoImage.getLayoutParams();
            RelativeLayout.LayoutParams maskViewLayoutParams =(RelativeLayout.LayoutParams) mMaskView.getLayoutParams();
            // Both views get the screen width and a height that keeps the image's aspect ratio.
            // For example, a 1080 screen and a rotated 3000x4000 image give 1080*4000/3000 = 1440.
            // Sizing the mask identically keeps its coordinates in the image view's pixel space.
            imageViewLayoutParams.width = ViewUtils.getScreenWidth();
            maskViewLayoutParams.width = ViewUtils.getScreenWidth();
            imageViewLayoutParams.height = ViewUtils.getScreenWidth() * imageHeight / imageWidth;
            maskViewLayoutParams.height = ViewUtils.getScreenWidth() * imageHeight / imageWidth;
            mPhotoImage.requestLayout();
            mMaskView.requestLayout();
            mPhotoImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onBackButtonClicked(View v) {
        consumesBackPress();
    }

    private void onNextButtonClicked(View v) {
        exportPhoto();
    }

    /**
     * Always returns true. With no intent data, the activity is asked for the camera or storage
     * permission that matches captureMode; otherwise the activity finishes.
     */
    @Override
    public boolean consumesBackPress() {
        Logger.debug(logTag, "onBackPressed: " + getActivity().getIntent().getData());
        if (getActivity().getIntent().getData() == null) {
            if (captureMode == CaptureActivity.REQUEST_CAMERA) {
                ((CaptureActivity)getActivity()).requestCameraPermission();
            } else if(captureMode == CaptureActivity.REQUEST_GALLERY){
                ((CaptureActivity)getActivity()).requestStoragePermission();
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
        return true;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public void setMaskShape(int maskShape) {
        this.maskShape = maskShape;
    }

    public int getMaskShape() {
        return maskShape;
    }

    /**
     * Crops the image view's drawing cache, which is at view size rather than the file's
     * resolution. It writes the crop as a JPEG, starts the upload and returns the file to the
     * activity.
     */
    private void exportPhoto() {
        mPhotoImage.setDrawingCacheEnabled(true);
        Bitmap bitmap = mPhotoImage.getDrawingCache();
        Logger.logDebug("[export] bitmap: width -> " + bitmap.getWidth() + ", height -> " + bitmap.getHeight());
        Logger.logDebug("[export] mMaskView.getMaskRect() -> "
                + mMaskView.getMaskRect().left + ","
                + mMaskView.getMaskRect().top + ","
                + mMaskView.getMaskRect().right + ","
                + mMaskView.getMaskRect().bottom);
        // The default crop is a full-width square whose top is the mask top scaled by bitmap width
        // over mask width. For example, a bitmap 1080 wide and a mask 1080 wide with top 200 give
        // y = 200 and a 1080x1080 crop.
        int bitmapX = 0;
        int bitmapY = mMaskView.getMaskRect().top * bitmap.getWidth() / mMaskView.getMaskRect().width();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getWidth();
        // Shapes 4097 and 4098 use the mask rectangle directly, which works because the mask view
        // was sized to match the image view.
        if (maskShape == 4097) {
            bitmapX = mMaskView.getMaskRect().left;
            bitmapY = mMaskView.getMaskRect().top;
            bitmapWidth = mMaskView.getMaskRect().width();
            bitmapHeight = mMaskView.getMaskRect().height();
        } else if (maskShape == 4098) {
            bitmapX = mMaskView.getMaskRect().left;
            bitmapY = mMaskView.getMaskRect().top;
            bitmapWidth = mMaskView.getMaskRect().width();
            bitmapHeight = mMaskView.getMaskRect().height();
        }
        // Height is capped at the bitmap height, and y is pulled up so the crop stays inside the
        // bitmap. On a 1080x1440 bitmap, y = 500 with height 1080 would end at 1580, so y becomes
        // 360. A 1080x810 bitmap caps the height at 810, which forces y to 0.
        bitmapHeight = Math.min(bitmapHeight, bitmap.getHeight());
        if (bitmapY + bitmapHeight > bitmap.getHeight()) {
            bitmapY = bitmap.getHeight() - bitmapHeight;
        }
        Logger.logDebug("[export] bitmap: width -> " + bitmap.getWidth() + ", x + width -> " + (bitmapX + bitmapWidth));
        Bitmap exportBitmap = Bitmap.createBitmap(bitmap, bitmapX, bitmapY, bitmapWidth, bitmapHeight);
        // saveBitmap swallows write errors, so the steps below run even if the file was not
        // written.
        File photoFile = FileUtils.createFile("jpg");
        saveBitmap(photoFile.getPath(), exportBitmap, Bitmap.CompressFormat.JPEG);
        LoadingDialog.dismiss();
        // The exported metadata keeps the original provider but points at the new JPEG.
        MediaMetadata exportMetadata = new MediaMetadata(metadata.provider, photoFile.getPath());
        CaptureUploadService.startCaptureUpload(ApplicationLoader.appContext, getMaskShape(), exportMetadata);
        // The result is delivered only while the fragment is attached to a CaptureActivity. The
        // upload has already started either way.
        if (getActivity() != null && getActivity() instanceof CaptureActivity) {
            ((CaptureActivity)getActivity()).finishWithResult(Uri.fromFile(photoFile), exportMetadata);
        }
    }

    /**
     * Compresses at quality 100 into memory, then copies the bytes to the file in 8192-byte
     * chunks. If compress returns false, no file is created. I/O errors are printed rather than
     * thrown.
     */
    public void saveBitmap(String file_path, Bitmap bitmap, Bitmap.CompressFormat format) {
        File file_bitmap = new File(file_path);
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            boolean result = bitmap.compress(format, 100, os);
            if(result){
                //compress 의 결과가 true 일시 실제 파일 생성.
                InputStream bs = new ByteArrayInputStream(os.toByteArray()); //원본 bitmap 의 압축파일을 inputStream 으로 읽어들임
                //파일 복사를 위한 준비
                FileOutputStream fos = new FileOutputStream(file_bitmap);
                try {
                    byte[] buffer = new byte[8192];
                    int length;
                    while((length = bs.read(buffer, 0, buffer.length)) > 0){
                        //inputStream to FileOutputStream 으로 byte 단위 파일 복사
                        fos.write(buffer, 0, length);
                    }
                } finally {
                    // Closed in finally, so a failed write still releases the file.
                    fos.close();
                }
                bs.close();
                Log.d(logTag, "photoFile copy OK");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
