/*
 * Shows the captured photo saved at original_preview_picture_path, runs face processing on it on a
 * background thread and offers a list of skin colours. onCreateContent derives the face and mask
 * paths from FACE_ID and EMOTION_ID, wires the title bar and the touch and gesture listeners on
 * the preview image, fills the skin list and then starts FaceProcessor, with colorCallback
 * receiving its result. The step field controls back navigation: only at step 0 does back return
 * to the parent FaceCameraPage, restarting its preview and popping this page. show places the page
 * in the parent's face_preview_layout container.
 */
package com.talrato.moment.ui.main.faceeditor;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.comp.TwoWayListView;
import com.talrato.moment.util.FileUtil;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.TransitionOptions;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingOverlay;

import java.util.ArrayList;
import java.util.List;

public class FacePreviewPage extends TalratoFragment {
    public static final String TAG = FacePreviewPage.class.getSimpleName();
    String faceId;
    int emotionId;
    private Bitmap previewBitmap;
    ImageView previewImage;
    String previewPicturePath;
    String facePath;
    String maskPath;
    private TalratoTitleBar titleBar;
    Matrix imageMatrix;
    Point previewCenter;
    /**
     * Starts at 0; back press and getStep read it to decide whether the user may still return to
     * the camera.
     */
    int step = 0;

    /**
     * Handed to FaceProcessor as the receiver of its processing result.
     */
    private ValueCallback<Integer> colorCallback = new FaceProcessCallback(this);
    ValueCallback<String> pathCallback = new FacePathCallback(this);
    private SkinAdapter skinAdapter;

    AsyncTask newPreviewTask() {
        return new FacePreviewTask(this, getActivity());
    }

    @Override
    protected final void onCreateContent(ViewGroup root, Bundle saved) {
        inflateContent(R.layout.face_camera_preview_layout, root);

        faceId = getArguments().getString("FACE_ID");
        emotionId = getArguments().getInt("EMOTION_ID", 1);
        facePath = FileUtil.getFacePath(faceId, emotionId);
        maskPath = FileUtil.getMaskPath(faceId, emotionId);

        imageMatrix = new Matrix();
        // Half the screen width and half of a 320dp height; on a 1080 px wide screen at density 3
        // (320dp = 960 px) this gives (540, 480).
        previewCenter = new Point(ScreenUtil.getScreenWidth(getActivity()) >> 1, ScreenUtil.dpToPx(getActivity(), 320f) >> 1);

        titleBar = (TalratoTitleBar) findView(R.id.face_camera_preview_titlebar);
        titleBar.setPreviousButtonClickListener(new PreviewBackListener(this));
        titleBar.setNextButtonVisibility(true);
        titleBar.setNextButtonClickListener(new PreviewNextListener(this));

        loadSkinColors();

        previewImage = (ImageView) findView(R.id.face_camera_preview);

        final GestureDetector gesture = new GestureDetector(getActivity(), new PreviewGestureListener(this));
        previewImage.setOnTouchListener(new PreviewTouchListener(this, gesture));

        previewPicturePath = getArguments().getString("original_preview_picture_path", "");
        // decodeFile yields null for a missing path or the "" default, in which case neither the
        // overlay nor the processing starts.
        previewBitmap = BitmapFactory.decodeFile(previewPicturePath);
        Bitmap bitmap = previewBitmap;
        if (bitmap != null) {
            LoadingOverlay.show(getActivity());
            FaceProcessor scaleManager = new FaceProcessor(getActivity());
            scaleManager.setCallback(colorCallback);
            FragmentActivity activity = getActivity();
            // Processing runs on its own thread so the main thread is not blocked; the overlay
            // shown above stays up until something hides it.
            new Thread(new FaceProcessRunnable(scaleManager, bitmap, activity)).start();
        }
    }

    @Override
    public final boolean consumesBackPress() {
        // At any other step the press is consumed without doing anything.
        if (step == 0) {
            ((FaceCameraPage) getParentFragment()).restartPreview();
            FragmentHelper.popPage(getParentFragment());
        }

        return true;
    }

    // Load skins
    private void loadSkinColors() {
        TypedArray skinColors = getResources().obtainTypedArray(R.array.face_skins_color);
        List<Integer> ids = new ArrayList<>();
        // Position 0 holds the placeholder id 0, so list position i + 1 corresponds to skin array
        // index i.
        ids.add(0);

        for (int i = 0; i < skinColors.length(); ++i) {
            // The fallback colour id is used when an array entry is not a resource.
            ids.add(skinColors.getResourceId(i, R.color.p_skin_02_color));
        }
        skinColors.recycle();

        skinAdapter = new SkinAdapter(getActivity(), this, ids);
        // The saved skin setting is used directly as the list position, so it counts the
        // placeholder at position 0.
        skinAdapter.setSelectedPosition(SkinSettings.getSkin());
        TwoWayListView skinListView = (TwoWayListView) findView(R.id.face_camera_preview_listview_skins);
        skinListView.setAdapter(skinAdapter);
    }


    public final String getPreviewPicturePath() {
        return previewPicturePath;
    }

    public final int getStep() {
        return step;
    }

    /**
     * Only changes the image view; the previewBitmap field keeps the originally decoded photo.
     */
    public final void setPreviewBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Adds the page to the parent's child fragment manager in face_preview_layout;
     * PreviewPageCallback receives the parent.
     */
    public static void show(final TalratoFragment parent, Bundle bundle) {
        FragmentManager fragmentManager = parent.getChildFragmentManager();
        TalratoFragment page = new FacePreviewPage();
        page.setArguments(bundle);
        FragmentHelper.addFragment(fragmentManager, R.id.face_preview_layout, page,
                new TransitionOptions(false, true, true),
                new PreviewPageCallback(parent));
    }
}
