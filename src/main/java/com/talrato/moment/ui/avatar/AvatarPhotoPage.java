/*
 * Lets the user move, zoom, rotate and brighten a photo inside a square frame, then crops it and
 * tiles it into a 512 by 512 image that is saved and returned to the fragment that opened the
 * page. start sets the bitmap and provider and opens the page for a result. onFragmentCreated
 * shows the bitmap, sizes the frame and wires the touch and brightness listeners. Touch handling
 * edits the shared matrix, and the OK menu action crops whatever the image view currently renders.
 * Export runs as a posted task and finishes with the saved file path and provider, or with a
 * cancelled result when saving throws.
 */
package com.talrato.moment.ui.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.PhotoProcessor;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.HorizontalBrightnessBar;

import java.io.File;

public class AvatarPhotoPage extends LayerFragment {
    protected static final String TAG = "AvatarPhotoPage";

    @BindView(R.id.face_image_layout)
    RelativeLayout faceImageLayout;

    @BindView(R.id.face_image)
    ImageView faceImage;

    @BindView(R.id.brightness_bar)
    HorizontalBrightnessBar brightnessBar;

    /**
     * Unedited bitmap; every brightness change filters from it, so adjustments replace each other
     * instead of stacking.
     */
    private Bitmap sourceBitmap;
    /**
     * Passed through untouched into the result bundle under "provider".
     */
    private String provider;
    /**
     * Group id taken from this instance's hash, so onOptionsItemSelected can tell its own OK item
     * apart from items other fragments add to the same menu.
     */
    private final int menuGroupId = hashCode();

    /**
     * Fields are assigned directly on the new instance before it starts, so sourceBitmap and
     * provider are set when onFragmentCreated runs; the result comes back under request code
     * 0x2001, with fade animations.
     */
    public static void start(LayerFragment parent, Bitmap srcBitmap, String provider) {
        FragmentConfig config = new FragmentConfig();
        config.setEnterAnim(R.anim.fade_in);
        config.setExitAnim(R.anim.fade_out);

        AvatarPhotoPage page = new AvatarPhotoPage();
        page.sourceBitmap = srcBitmap;
        page.provider = provider;

        parent.startFragmentForResultWithConfig(page, 0x2001, null, config);
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.edit);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.avatar_photo_page;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Profile_AvatarFaceEdit");
        // Sizing is posted, so it runs in a later handler pass rather than during creation.
        postSizeFaceImage();
        faceImage.setImageBitmap(sourceBitmap);
        setupListeners();
    }

    private void postSizeFaceImage() {
        postToHandler(this::sizeFaceImage);
    }

    /**
     * Makes the frame a square one screen width on a side, then copies the same size to the image
     * view; a screen 1080 px wide gives a 1080 by 1080 frame and image.
     */
    private void sizeFaceImage() {
        this.faceImageLayout.getLayoutParams().width = ViewUtils.getScreenWidth();
        this.faceImageLayout.getLayoutParams().height = ViewUtils.getScreenWidth();
        this.faceImageLayout.requestLayout();

        this.faceImage.getLayoutParams().height = this.faceImageLayout.getLayoutParams().height;
        this.faceImage.getLayoutParams().width = this.faceImageLayout.getLayoutParams().width;
        this.faceImage.requestLayout();
    }

    /**
     * matrix is the transform shown by faceImage; savedMatrix is its snapshot at gesture start,
     * and drag and pinch moves rebuild matrix from that snapshot so their deltas don't compound
     * from event to event.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 is idle, 1 a one-finger drag, 2 a two-finger pinch; only 1 and 2 change the matrix on
     * ACTION_MOVE.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the second pointer went down; scale is the current spacing divided by
     * this, so fingers 200 px apart that spread to 300 px give 1.5.
     */
    private float oldDistance = 1;
    private float startAngle = 0;
    private float currentAngle = 0;
    /**
     * Non-null only from a second pointer going down until any pointer lifts, and it gates the
     * rotation step; holds x0, x1, y0, y1 in that order.
     */
    private float[] lastPointerCoords = null;

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // 處理拖曳事件
        faceImage.setOnTouchListener(new View.OnTouchListener() {
            // Rotation of the current gesture, added into lastDegree when the last finger lifts;
            // lastDegree is only logged.
            private float rotationDegree;
            private float lastDegree = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageView imageView = (ImageView) view;

                // Masking strips the pointer index bits, so pointer down and pointer up match
                // whichever finger changed.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        lastPointerCoords = null;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Added only on the final lift, so a gesture's rotation counts once.
                        lastDegree += rotationDegree;
                        rotationDegree = 0;
                        Logger.logDebug("[test rotation] lastDegree -> " + lastDegree);
                        // falls through to reset the touch mode
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        lastPointerCoords = null;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A spacing of 10 px or less leaves the mode at drag, so the pinch and
                        // rotation steps don't run for that pointer pair even though the angle
                        // baseline below is still recorded.
                        oldDistance = spacing(event);
                        if (oldDistance > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(midPoint, event);
                            touchMode = 2;
                        }

                        lastPointerCoords = new float[4];
                        lastPointerCoords[0] = event.getX(0);
                        lastPointerCoords[1] = event.getX(1);
                        lastPointerCoords[2] = event.getY(0);
                        lastPointerCoords[3] = event.getY(1);
                        startAngle = angle(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offset is measured from the touch-down point, not the last event; down
                        // at (100,100) and now at (160,90) moves the image by (60,-10).
                        if (touchMode == 1) {
                            matrix.set(savedMatrix);
                            float dx = event.getX() - startPoint.x;
                            float dy = event.getY() - startPoint.y;
                            matrix.postTranslate(dx, dy);
                        } else if (touchMode == 2) {
                            // Scale pivots on the midpoint captured when the second pointer went
                            // down, not on the current midpoint.
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                float scale = (newDist / oldDistance);
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }

                            // update rotation of current picture
                            if (lastPointerCoords != null) {
                                currentAngle = angle(event);
                                // Change in the angle of the line between the fingers since the
                                // second finger went down; a line at 10° that turns to 40° gives
                                // 30°.
                                rotationDegree = currentAngle - startAngle;

                                float[] values = new float[9];
                                matrix.getValues(values);
                                float transX = values[Matrix.MTRANS_X];
                                float transY = values[Matrix.MTRANS_Y];

                                // Pivot is the translation plus half the view size mapped through
                                // the matrix. With a width of 1080, a scale of 2, no rotation and a
                                // trans x of -540, the pivot x is -540 + 540*2 = 540.
                                float[] halfSize = {imageView.getWidth() / 2, imageView.getHeight() / 2};
                                matrix.mapVectors(halfSize);
                                float center2x = halfSize[0];
                                float center2y = halfSize[1];
                                float xx = transX + center2x;
                                float yy = transY + center2y;

                                matrix.postRotate(rotationDegree, xx, yy);
                            }
                        }

                        break;
                }

                // The matrix is applied on every event, and returning true keeps the rest of the
                // gesture coming to this listener.
                imageView.setImageMatrix(matrix);

                return true;
            }

            // Needs two pointers, so it is only called on pointer down and during a pinch;
            // pointers at (0,0) and (30,40) give 50.
            private float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);

                return (float) Math.sqrt(x * x + y * y);
            }

            // Writes into the given point, so no object is allocated per event.
            private void midPoint(PointF point, MotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);

                point.set(x / 2, y / 2);
            }

            // Degrees from -180 to 180 of the vector from pointer 1 to pointer 0; pointer 0 at
            // (100,0) with pointer 1 at (0,0) gives 0, and pointer 0 at (0,100) gives 90.
            private float angle(MotionEvent event) {
                double delta_x = (event.getX(0) - event.getX(1));
                double delta_y = (event.getY(0) - event.getY(1));
                double radians = Math.atan2(delta_y, delta_x);

                return (float) Math.toDegrees(radians);
            }
        });

        brightnessBar.setOnProgressChangedListener(new HorizontalBrightnessBar.ProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
                // Centers progress on 0.5, then halves values above and quarters values below, so
                // 1.0 gives 0.25, 0.5 gives 0 and 0.0 gives -0.125.
                float progress2 = progress - 0.5f;
                progress2 = (progress2 >= 0) ? progress2 / 2f : progress2 / 4f;
                Bitmap bitmap = PhotoProcessor.applyColorMatrix(sourceBitmap, progress2);
                faceImage.setImageBitmap(bitmap);
            }

            @Override
            public void onProgressReleased(float progress) {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // When the page is nested in a parent fragment, existing items are cleared so only the OK
        // item shows.
        if (getParentFragment() != null)
            menu.clear();

        menu.add(menuGroupId, 0x0033, 0, R.string.ok).setIcon(R.drawable.check_button)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items from other groups go straight to the base class.
        if (menuGroupId != item.getGroupId())
            return super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        if (itemId == 0x0033) {
            // Labels the confirm "Ok" when the image was never moved, scaled or rotated, otherwise
            // "Adjusted".
            AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "EditFace", matrix.isIdentity() ? "Ok" : "Adjusted");

            // Reads the view's rendered pixels, so the crop includes the matrix transform and
            // brightness shown on screen.
            faceImage.setDrawingCacheEnabled(true);
            Bitmap srcBitmap = faceImage.getDrawingCache(true);
            // Crop box is 272/320 of the view height, 170/256 of that wide, shifted up by 28/320
            // of the height and centered; a 1080 px view gives 609 by 918 px drawn at offsets
            // (-235, -94).
            final int dstHeight = faceImage.getHeight() * 272 / 320;
            final int dstWidth = dstHeight * 170 / 256;
            final int yoffset = -faceImage.getHeight() * 28 / 320;
            final int xoffset = -(faceImage.getWidth() - dstWidth) / 2;
            final Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
            new Canvas(dstBitmap).drawBitmap(srcBitmap, xoffset, yoffset, null);

            // Export is posted, so it runs after this menu callback returns.
            postToHandler(() -> exportFace(dstBitmap));
        }

        return super.onOptionsItemSelected(item);
    }

    private void exportFace(Bitmap originBitmap) {
        exportFaceBitmap(originBitmap, provider);
    }

    private void exportFaceBitmap(Bitmap originBitmap, String provider) {
        Logger.logDebug("[exportFaceBitmap] originBitmap: (" + originBitmap.getWidth() + ", " + originBitmap.getHeight() + ")");

        // The 512 square is split into 3 columns by 2 rows of 170 by 256 cells.
        final int faceWidth = 512, faceHeight = 512;
        final int cellWidth = faceWidth / 3, cellHeight = faceHeight / 2;

        // One scaled cell is drawn six times; columns start at 0, 171 and 342, so the last ends
        // exactly at 512, and rows start at 0 and 256.
        Bitmap cellBitmap = Bitmap.createScaledBitmap(originBitmap, cellWidth, cellHeight, true);
        Bitmap tempBitmap = Bitmap.createBitmap(faceWidth, faceHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawBitmap(cellBitmap, 0, 0, null);
        canvas.drawBitmap(cellBitmap, cellWidth + 1, 0, null);
        canvas.drawBitmap(cellBitmap, (cellWidth + 1) * 2, 0, null);
        canvas.drawBitmap(cellBitmap, 0, cellHeight, null);
        canvas.drawBitmap(cellBitmap, cellWidth + 1, cellHeight, null);
        canvas.drawBitmap(cellBitmap, (cellWidth + 1) * 2, cellHeight, null);

        Bitmap bitmap2 = Bitmap.createBitmap(cellWidth, cellWidth, Bitmap.Config.RGB_565);
        new Canvas(bitmap2).drawBitmap(cellBitmap, 0, -43, null);

        // If saving throws, the exception is printed and a cancelled result is delivered.
        try {
            File faceFile = PhotoProcessor.saveEncryptedJpeg(tempBitmap);
            Bundle result = new Bundle();
            // On success the saved file's path goes under "data".
            result.putString("data", faceFile.getPath());
            result.putString("provider", provider);
            finishWithResult(Activity.RESULT_OK, result);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithResult(Activity.RESULT_CANCELED, new Bundle());
        }
    }

    @Override
    public boolean handleBackPress() {
        // The back press is logged before the base class handles it.
        AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "EditFace", "Back");
        return super.handleBackPress();
    }
}
