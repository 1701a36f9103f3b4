/*
 * Runs a camera screen that collects one photo per emotion for a face. The user picks an emotion
 * from a horizontal list and then captures a frame or picks a gallery image; the picture goes to
 * FacePreviewActivity for confirmation. A captured frame is saved, rotated by its stored
 * orientation, scaled to a short edge of at most 720 pixels, cut or padded to the eyeline mask's
 * proportions, and mirrored for the front camera. When the preview returns OK, the face is marked
 * modified, the emotion's texture is registered, the selection moves to the next emotion and the
 * activity's result becomes OK. The camera opens in onStart and is released in onStop.
 */
package com.talrato.moment.ui.studio.face;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.AdaptedCamera;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.service.core.AvatarManager;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.AnimationItemMenu;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceCameraActivity extends LayerFragmentActivity {
    public static final String TAG = FaceCameraActivity.class.getSimpleName();

    /**
     * These request codes tell the gallery pick apart from the preview screen in onActivityResult.
     */
    private static final int RC_IMAGE_GALLERY = 1984;
    private static final int RC_PICTURE_FACE = 1985;

    @BindView(R.id.face_imageview_eyeline_mask) ImageView mEyelineMaskView;
    @BindView(R.id.face_camera_imageview_emotion_hint) ImageView mHintView;
    @BindView(R.id.face_listview) RecyclerView mListView;
    @BindView(R.id.face_camera_button_switch) ImageButton mSwitchButton;
    @BindView(R.id.face_camera_button_capture) ImageButton mCaptureButton;
    @BindView(R.id.face_camera_button_album) ImageButton mAlbumButton;
    @BindView(R.id.face_camera_ray_flash_control) AnimationItemMenu mFlashMenu;
    @BindView(R.id.face_camera_view) FrameLayout mCameraView;

    /**
     * Index into emotionIds, the title string array and the hint array; FaceEmotionAdapter reads
     * it directly to highlight the selected item.
     */
    protected int selectedEmotion = 0;
    /**
     * Holds 0 to n-1, where n is the default_face_emotions integer resource; the adapter lists
     * these same indices.
     */
    private final List<Integer> emotionIds = new ArrayList<>();
    private String faceId;
    private AdaptedCamera camera;
    /**
     * Becomes true once any preview returns OK, and then finishing reports RESULT_OK instead of
     * RESULT_CANCELED.
     */
    private boolean resultChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_camera);

        // The face id is passed on to the adapter, the avatar manager and the preview screen.
        this.faceId = getIntent().getStringExtra("face_id");

        for(int i = 0; i < getResources().getInteger(R.integer.default_face_emotions); i++)
            emotionIds.add(i);

        adjustPreviewSize();

        // The switch button flips between the front and back cameras by way of postCapture and
        // resumeCamera.
        mSwitchButton.setOnClickListener(this::postCapture);
        mAlbumButton.setOnClickListener(this::pickFromAlbum);
        mCaptureButton.setOnClickListener(this::onCaptureClick);

        camera = new AdaptedCamera(this);
        // Without a camera, the dialog's OK button only finishes with the current result.
        if (!camera.hasCamera()) {
            AlertBuilder.with(this)
                    .setMessage(R.string.camera_not_support)
                    .setPositiveButton(R.string.ok, this::onCameraErrorConfirm)
                    .show();
        }

        getTitleBar().setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationListener(this::onCancelClick).setTitle(getResources().getStringArray(R.array.custom_photo_phiz)[selectedEmotion]);
        setThemeColor(R.color.studio_primary);
    }

    private void postCapture(View view) {
        // Posting to a Handler on the current thread defers the camera flip until the click
        // dispatch has returned.
        new Handler().post(this::resumeCamera);
    }

    private void pickFromAlbum(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), RC_IMAGE_GALLERY);
    }

    private void onCaptureClick(View view) {
        captureFrame();
    }

    private void onCameraErrorConfirm(DialogInterface dialog, int which) {
        finishWithResult();
    }

    private void onCancelClick(View view) {
        finishWithResult();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The selection restarts at the first emotion before the adapter is attached, so the first
        // bind highlights item 0.
        setSelectedEmotion(0);

        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());

        FaceEmotionAdapter adapter = new FaceEmotionAdapter(this, faceId, emotionIds);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        // Opens the camera into mCameraView every time the activity becomes visible, which pairs
        // with the release in onStop.
        setCameraRunning(true);
        mCameraView.invalidate();

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        camera.stopPreview();
        camera.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whether or not the preview was accepted, the preview restarts afterwards with
        // setCameraRunning(false), because openPreview stopped it.
        if (requestCode == RC_PICTURE_FACE) {
            if (resultCode == RESULT_OK) {
                // Advances to the next emotion unless the last one is selected; for example, with
                // 6 emotions, index 4 moves to 5 and index 5 stays at 5.
                if (selectedEmotion < emotionIds.size() - 1)
                    setSelectedEmotion(selectedEmotion + 1);

                AvatarManager avatarManager = ServiceLocator.get(this).avatarManager;
                avatarManager.markModified(faceId);
                // The emotion id is read from the returned intent, defaulting to 0, and not from
                // selectedEmotion, which has already advanced at this point.
                avatarManager.addFaceTexture(faceId, data.getIntExtra("emotion_id", 0));

                // Redraws every item so the new completion mark and the moved highlight appear.
                mListView.getAdapter().notifyDataSetChanged();

                resultChanged = true;
            }

            setCameraRunning(false);
        }
        else if (requestCode == RC_IMAGE_GALLERY && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                AlertBuilder.with(this).setMessage(R.string.camera_album_path_error).addOkButton().show();
            }
            else {
                // Decodes at the preview width, which is at most 720; a null bitmap is reported to
                // the user as an unrecognized photo.
                Bitmap bitmap = BitmapUtil.decodeUri(this, uri, getPreviewWidth());
                if (bitmap != null) {
                    openPreview(bitmap);
                }
                else {
                    AlertBuilder.with(this).setMessageText("Oops. This photo cannot be recognized.").addOkButton().show();
                }
            }
        }
    }

    private void adjustPreviewSize() {
        ViewGroup.MarginLayoutParams maskBackgroundLayoutParams = (ViewGroup.MarginLayoutParams) mEyelineMaskView.getLayoutParams();
        ViewGroup.MarginLayoutParams cameraViewLayoutParams = (ViewGroup.MarginLayoutParams) mCameraView.getLayoutParams();
        // On screens that are not large, or that are narrower than the camera_preview_height
        // dimension, the mask and the camera view both get a height equal to the screen width,
        // which makes the preview square; otherwise the layout heights stand.
        if (!isLargeScreen() || ScreenUtil.getScreenWidth() < ScreenUtil.getDimension(R.dimen.camera_preview_height)) {
            maskBackgroundLayoutParams.height = ScreenUtil.getScreenWidth();
            mEyelineMaskView.setLayoutParams(maskBackgroundLayoutParams);
            cameraViewLayoutParams.height = ScreenUtil.getScreenWidth();
            mCameraView.setLayoutParams(cameraViewLayoutParams);
        }
    }

    /**
     * Stops the live preview, then hands the bitmap to the preview screen as a JPEG temp file path
     * together with the camera view's size and the face and emotion ids; the answer comes back
     * under RC_PICTURE_FACE.
     */
    private void openPreview(Bitmap bitmap) {
        camera.stopPreview();

        File tempFile = FileUtils.newTempFile();
        BitmapUtil.save(bitmap, tempFile, Bitmap.CompressFormat.JPEG);

        startActivityForResult(new Intent(this, FacePreviewActivity.class)
                        .putExtra("input", tempFile.getPath())
                        .putExtra("preview_width", mCameraView.getWidth())
                        .putExtra("preview_height", mCameraView.getHeight())
                        .putExtra("face_id", faceId)
                        .putExtra("emotion_id", selectedEmotion)
                , RC_PICTURE_FACE);
    }

    private void setCameraRunning(boolean live) {
        // true opens the camera into mCameraView, while false only restarts the preview of a
        // camera that is already open; in both cases the state callback is rebound first and the
        // switch and flash controls are refreshed.
        bindCameraCallback();
        if (live)
            camera.open(mCameraView);
        else
            camera.startPreview();

        mSwitchButton.setVisibility(camera.hasMultipleCameras() ? View.VISIBLE : View.GONE);
        // The flash menu is hidden for a front-facing camera or for a camera without flash.
        mFlashMenu.setVisibility(camera.isFrontFacing() || !camera.hasFlash() ? View.GONE : View.VISIBLE);

        updateFlashMenu();
    }

    /**
     * Package-visible so the adapter can call it on a click; the index selects the title string
     * and the hint image, with 1 returned as the resource id when that hint entry holds none, and
     * the TypedArray is recycled after use.
     */
    void setSelectedEmotion(int emotion) {
        selectedEmotion = emotion;

        getTitleBar().setTitle(getResources().getStringArray(R.array.custom_photo_phiz)[emotion]);

        TypedArray typedArray = getResources().obtainTypedArray(R.array.face_hints);
        mHintView.setImageResource(typedArray.getResourceId(emotion, 1));
        typedArray.recycle();
    }

    private void processCapturedImage(byte[] data) {
        // The captured bytes are handled on a background task, so decoding and saving run off the
        // main thread.
        createProcessingTask().execute(data);
    }

    private void captureFrame() {
        camera.takePicture(this::processCapturedImage);
    }

    // 0 toggles between ON and AUTO, 1 toggles between OFF and AUTO
    private void cycleFlashMode(int direction) {
        // Front-facing cameras are skipped, and any direction other than 0 or 1 leaves flashMode
        // null, so the mode does not change.
        if (!camera.isFrontFacing()) {
            AdaptedCamera.FlashMode flashMode = null;
            switch (direction) {
                case 0:
                    if (AdaptedCamera.FlashMode.ON.equals(camera.getFlashMode()))
                        flashMode = AdaptedCamera.FlashMode.AUTO;
                    else
                        flashMode = AdaptedCamera.FlashMode.ON;
                    break;
                case 1:
                    if (AdaptedCamera.FlashMode.OFF.equals(camera.getFlashMode()))
                        flashMode = AdaptedCamera.FlashMode.AUTO;
                    else
                        flashMode = AdaptedCamera.FlashMode.OFF;
                    break;
            }
            if (flashMode != null)
                camera.setFlashMode(flashMode);
        }
    }

    private void updateFlashMenu() {
        // Without a flash, the menu is hidden and left unpopulated.
        if (!camera.hasFlash()) {
            mFlashMenu.setVisibility(View.GONE);
            return;
        }

        mFlashMenu.setVisibility(camera.isFrontFacing() ? View.GONE : View.VISIBLE);

        // The hint item shows the current mode; it is created once and reused on later calls.
        if (mFlashMenu.getHintItem() == null)
            mFlashMenu.setHintItem(new ImageView(this));

        // Items are added only until the menu has 3 children, so repeated refreshes do not grow
        // it; each click handler captures its own index in the final copy.
        for(int i = mFlashMenu.getChildCount(); i < 3; i++) {
            final int index = i;
            mFlashMenu.addItem(new ImageView(this), v -> onFlashItemSelected(index));
        }

        switch (camera.getFlashMode()) {
            case OFF:
                mFlashMenu.setHintItemImageResource(R.drawable.selector_p_cam_flash_off_btn);
                break;
            case ON:
                mFlashMenu.setHintItemImageResource(R.drawable.selector_p_cam_flash_on_btn);
                break;
            case AUTO:
                mFlashMenu.setHintItemImageResource(R.drawable.selector_p_cam_flash_auto_btn);
                break;
        }

        // the two menu items show the modes other than the current one
        for(int i = 0; i < 2; i++) {
            // For example, in ON mode item 0 shows OFF and item 1 shows AUTO.
            int resource = 0;
            switch (camera.getFlashMode()) {
                case OFF:
                    resource = (i == 0 ? R.drawable.selector_p_cam_flash_auto_btn : R.drawable.selector_p_cam_flash_on_btn);
                    break;
                case ON:
                    resource = (i == 0 ? R.drawable.selector_p_cam_flash_off_btn : R.drawable.selector_p_cam_flash_auto_btn);
                    break;
                case AUTO:
                    resource = (i == 0 ? R.drawable.selector_p_cam_flash_off_btn : R.drawable.selector_p_cam_flash_on_btn);
                    break;
            }
            mFlashMenu.setItemImageResource(i, resource);
        }
    }

    final boolean onFlashItemSelected(int which) {
        // The item index is shifted down by one, so item 1 maps to direction 0, item 2 maps to
        // direction 1, and item 0 maps to -1, which changes nothing.
        cycleFlashMode(which - 1);
        updateFlashMenu();

        return false;
    }

    final void resumeCamera() {
        // Rebinds the state callback and flips the camera's facing, then refreshes the flash menu
        // because the new camera may be front-facing or have no flash.
        bindCameraCallback();

        camera.toggleFacing();
        updateFlashMenu();
    }

    private void bindCameraCallback() {
        camera.setCallback(this::onCameraStateChanged);
    }

    private void onCameraStateChanged(Boolean state) {
        // A false state from the camera ends the activity with the current result.
        if (!state) finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // The original intent is sent back as the result data; resultChanged chooses between OK
        // and CANCELED.
        setResult(resultChanged ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * Caps the camera's preview width at 720 and uses the screen width when the camera reports 0;
     * for example, a width of 1080 gives 720 and a width of 640 stays 640.
     */
    private int getPreviewWidth() {
        int PREFERRED_PREVIEW_WIDTH = 720;

        int width = camera.getPreviewSize().x;
        if (width == 0)
            width = ScreenUtil.getScreenWidth();

        return width > PREFERRED_PREVIEW_WIDTH ? PREFERRED_PREVIEW_WIDTH : width;
    }

    private AsyncTask<byte[], Void, Bitmap> createProcessingTask() {
        return new ContextAsyncTask<byte[], Void, Bitmap, Context>(this) {
            @Override
            protected void onPreExecute(Context context) {
                // The loading dialog stays up across the background work and is dismissed in
                // onPostExecute.
                LoadingDialog.show(context);
            }

            @Override
            protected Bitmap doInBackground(Context context, byte[]... input) {
                Bitmap result = null;
                try {
                    File temp = FileUtils.newTempFile();
                    Files.write(input[0], temp);

                    // The rotation read from the saved file drives the rotate step below, and a
                    // value of 0 skips that step.
                    int orientation = FragmentTags.getRotation(temp);
                    int shortEdge = getPreviewWidth();
                    int height = mEyelineMaskView.getHeight();
                    // The crop height is shortEdge times the mask height divided by the camera
                    // view width; for example, with a 720 short edge, a 1080-tall mask and a
                    // 1080-wide view it is 720, which gives a square.
                    float ratio = (float) height / mCameraView.getWidth();

                    Bitmap bitmap = BitmapUtil.decodeFile(temp.getPath(), shortEdge, 0);
                    Bitmap rotated = orientation != 0 ? BitmapUtil.rotate(bitmap, orientation) : bitmap;
                    Bitmap scaled = BitmapUtil.scale(rotated, shortEdge);

                    File target = FileUtils.newPhotoFile();
                    // The scaled frame is saved as a photo and passed to the media scanner before
                    // cropping, so the saved copy keeps the full frame.
                    BitmapUtil.save(scaled, target, Bitmap.CompressFormat.JPEG);
                    FileUtils.Scanner.scanFile(context, target.getPath(), "image/jpg");

                    Bitmap cropped = fitToHeight(context, scaled, (int) (shortEdge * ratio));
                    scaled.recycle();

                    // Frames from the front-facing camera go through BitmapUtil.mirror before
                    // preview.
                    result = camera.isFrontFacing() ? BitmapUtil.mirror(cropped) : cropped;
                }
                catch (IOException e) {
                    // On an I/O failure the result stays null, so onPostExecute shows the no-space
                    // toast.
                    FileLog.logException(e);
                    LoadingDialog.dismiss();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Context context, Bitmap result) {
                LoadingDialog.dismiss();
                if (result != null)
                    openPreview(result);
                else
                    ToastHelper.show(context, R.string.camera_no_space);
            }

            // Draws the bitmap onto a white canvas of the given height.
            public Bitmap fitToHeight(Context context, Bitmap original, int height) {
                // The width is kept from the original; the bitmap is drawn at the origin with an
                // identity matrix, so a larger height leaves white below the image and a smaller
                // one cuts off its bottom.
                Bitmap result = Bitmap.createBitmap(original.getWidth(), height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                canvas.drawRect(new Rect(0, 0, original.getWidth(), height), paint);

                Matrix matrix = new Matrix();
                // SRC_ATOP draws the source wherever the destination is opaque, and the white fill
                // makes that the whole canvas; the passed bitmap is recycled once it has been
                // drawn.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawBitmap(original, matrix, paint);
                original.recycle();

                return result;
            }
        };
    }
}
