/*
 * A Fragment that runs panorama shooting through the capture library and shows the shots taken so
 * far as a strip of thumbnails. onCreate prepares the library with an origin directory, builds the
 * thumbnail adapter with a single placeholder and creates a ShotFileObserver on that directory.
 * onCreateView binds the views and adds the library's camera surface. onStart and onStop pair up
 * the 50 ms IndicatorPollTask timer and the file observer, while CaptureListener,
 * IndicatorPollTask, ShotFileObserver and ThumbnailRefreshTask read and write this page's
 * package-private fields as shared state. A camera-button tap passes through the parent
 * PanoramaGalleryPage's confirmation before toggleShooting starts or stops a run, and resetCapture
 * returns the page to its state before the first shot.
 */
package com.talrato.moment.ui.studio.background;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.FileObserver;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dermandar.dmd_lib.DMD_Capture;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.bitblast.ImageLoadCallback;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.DeviceFeatures;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 全景照片拍攝頁
 */
public class PanoramaCameraPage extends Fragment {

    /**
     * Shared as the log tag by the helper classes in this package.
     */
    static final String TAG = PanoramaCameraPage.class.getSimpleName();

    /**
     * Pixel width of one thumbnail, computed once when the class loads; it is also the step by
     * which the aim frame moves per shot.
     */
    static final int THUMB_WIDTH = ScreenUtil.dpToPx(50.0F);
    private static final int THUMB_HEIGHT = ScreenUtil.dpToPx(70.0F);
    /**
     * Same value under the name IndicatorPollTask uses to scale shooting progress into pixels.
     */
    static final int THUMB_WIDTH_ALIAS = THUMB_WIDTH;

    @BindView(R.id.container) RelativeLayout mContainer;
    @BindView(R.id.listview) RecyclerView mListView;
    @BindView(R.id.button_camera) Button mCameraButton;
    @BindView(R.id.aim_container) FrameLayout mAimContainer;
    @BindView(R.id.imageview_aim) ImageView mAimImageView;
    @BindView(R.id.imageview_direction) ImageView mDirectionImageView;
    @BindView(R.id.display_mask) View mDisplayMask;
    @BindView(R.id.textview_help) TextView mHelpTextView;

    private FileObserver shotObserver;
    /**
     * Replaced with a new Timer on each onStart because a cancelled Timer cannot take new tasks.
     */
    private Timer pollTimer;

    /**
     * Its last item is always the empty-string placeholder; shots are inserted before it.
     */
    ThumbnailAdapter thumbnailAdapter;

    final DMD_Capture capture = new DMD_Capture();
    private final File panoDir = FileUtils.getDir(FileUtils.getRootDir(), "PANO");
    File outputFile;
    Timer shootingTimer;
    boolean preparingToShoot;
    boolean isVertical, shooting = false, cameraReady = false;
    int shotCount;
    /**
     * How many thumbnails fit across the screen; takingPhoto stops moving the aim frame at this
     * count.
     */
    int maxShotCount;
    /**
     * Aim frame x in px. It starts 4dp left, the same value CaptureListener.takingPhoto() computes for the
     * first shot.
     */
    float aimOffset = -ScreenUtil.dpToPx(4.0F);

    /**
     * Handed to the capture object together with the context and display rotation in onCreateView.
     */
    private final com.dermandar.dmd_lib.DMD_Capture.CameraListener captureListener = new CaptureListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (capture.b()) capture.c();

        // The same origin path is given to the capture object and watched by the file observer.
        String originDir = FileUtils.getDir(panoDir, "origin").getPath();
        capture.b(originDir);
        capture.i();

        // build thumbnail list
        thumbnailAdapter = new ThumbnailAdapter(this, new ArrayList<String>());
        // The empty string has view type 1, which shows the range placeholder image instead of a
        // photo.
        thumbnailAdapter.add("");

        // Integer division, e.g. a 1080px screen and 150px thumbnails give 7.
        maxShotCount = ScreenUtil.getScreenWidth() / THUMB_WIDTH;
        // Watch path and base path are the same, so event names are joined onto the watched
        // directory.
        shotObserver = new ShotFileObserver(this, originDir, originDir);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.panorama_camera_page, container, false);
        ButterKnife.bind(this, v);

        // A horizontal layout that reports no horizontal scrolling, so the user cannot swipe the
        // strip.
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        mListView.setAdapter(thumbnailAdapter);
        mListView.setEnabled(false);

        // No frame until the first shot; CaptureListener.showShootingGuides sets the range frame
        // background.
        mAimContainer.setBackground(null);

        // The returned ViewGroup is added as a child of mContainer.
        ViewGroup dmdSurface = capture.a(getContext(), captureListener, getActivity().getWindowManager().getDefaultDisplay().getRotation(), false, false, false);
        mContainer.addView(dmdSurface);

        mCameraButton.setOnClickListener(this::onAimClicked);

        return v;
    }

    /**
     * Does nothing until CaptureListener.onCameraStarted() sets cameraReady. The parent page confirms first,
     * then calls back onCameraReady.
     */
    private void onAimClicked(View view) {
        Logger2.debug(TAG, "shooter { camera_ready: " + cameraReady + ", shooting_started: " + shooting + ", is_vertical: " + isVertical + " }");
        if(cameraReady) {
            PanoramaGalleryPage parent = (PanoramaGalleryPage) getParentFragment();
            parent.onConfirm(this::onCameraReady);
        }
    }

    /**
     * The Void parameter matches the callback type onConfirm takes.
     */
    private void onCameraReady(Void unused) {
        // Skipped if the page was detached while the confirmation was pending.
        if(isAdded()) toggleShooting();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fill the screen
        capture.a(getContext(), ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        Logger2.debug(TAG, "onResume { width: " + ScreenUtil.getScreenWidth() + ", height: " + ScreenUtil.getScreenHeight() + " }");
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.a();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A run still in progress is stopped and the button deselected, so the page stops in an
        // idle state.
        if(shooting) {
            capture.f();
            mCameraButton.setSelected(shooting = false);
        }
        if(pollTimer != null) pollTimer.cancel();
        if(shootingTimer != null) {
            shootingTimer.cancel();
            // Set to null so the next takingPhoto creates a new refresh timer.
            shootingTimer = null;
        }
        shotObserver.stopWatching();
    }

    @Override
    public void onStart() {
        super.onStart();
        pollTimer = new Timer();
        // Polling begins immediately and repeats every 50 ms until onStop cancels it.
        pollTimer.schedule(new IndicatorPollTask(this), 0, 50);
        shotObserver.startWatching();
    }

    private void toggleShooting() {
        Logger2.debug(TAG, "[DMD] start");
        // A tap during a run stops it; a tap while idle starts a run only when the device is
        // vertical, otherwise the button stays deselected.
        if(shooting) {
            capture.g();
            shooting = false;
        } else {
            if(isVertical) {
                String workDir = FileUtils.getDir(panoDir, "work").getPath();
                // Shooting uses a separate work subdirectory under panoDir.
                capture.a(workDir, 180);
                shooting = true;
            }
        }
        mCameraButton.setSelected(shooting);
    }

    /**
     * Called from IndicatorPollTask on the timer's thread, so the view reset is posted to the UI
     * thread.
     */
    final void stopCapture() {
        Logger2.debug(TAG, "[DMD] stop");
        capture.f();
        capture.e();
        getActivity().runOnUiThread(this::resetCapture);
    }

    /**
     * UI thread only. Restores the state from before the first shot: no refresh timer, placeholder
     * only, zero shots and the initial offset.
     */
    final void resetCapture() {
        if(shootingTimer != null) {
            shootingTimer.cancel();
            shootingTimer = null;
        }

        // ThumbnailAdapter.clear also empties the failed-thumbnail list.
        thumbnailAdapter.clear();
        thumbnailAdapter.add(""); // add placeholder
        shotCount = 0;
        // Same starting value as the field initializer.
        aimOffset = -ScreenUtil.dpToPx(4.0F);
        mAimContainer.setBackground(null);
        mCameraButton.setSelected(shooting = false);
        mHelpTextView.setVisibility(View.VISIBLE);
    }

    /**
     * A list of file paths, with the empty string as the trailing placeholder.
     */
    static class ThumbnailAdapter extends AdaptedRecyclerView.ListAdapter<String, ThumbnailAdapter.ThumbnailHolder> {

        // paths whose thumbnail failed to load and is refreshed periodically
        final List<String> thumbnails;

        // @formatter:off
        static class ThumbnailHolder extends AdaptedRecyclerView.ItemViewHolder { public ThumbnailHolder(View view) { super(view); } }
        // @formatter:on

        public ThumbnailAdapter(Fragment fragment, List items) {
            super(fragment, items);
            thumbnails = new ArrayList<>();
        }

        @Override
        public void clear() {
            super.clear();
            thumbnails.clear();
        }

        // the entry at the position, when there is one
        void remove(int position) {
            // ShotFileObserver and ThumbnailRefreshTask pass indexOf2 results straight in, so -1
            // becomes a no-op.
            if (position >= 0) removeAt(position);
        }

        @Override
        public int getItemViewType(int position) {
            // TextUtils.isEmpty is true for both null and "", so either becomes a placeholder of
            // type 1.
            return TextUtils.isEmpty((CharSequence) get(position)) ? 1 : 0;
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getContext());
            // Every cell is 50 by 70dp with 4dp above and below.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT);
            lp.setMargins(0, ScreenUtil.dpToPx(4.0F), 0, ScreenUtil.dpToPx(4.0F));
            // Photo cells crop to fill; placeholder cells get their image here because
            // onBindViewHolder does nothing for type 1.
            switch(viewType) {
            case 0:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 1:
                imageView.setImageResource(R.drawable.pano_cap_range);
                break;
            }
            imageView.setLayoutParams(lp);
            return new ThumbnailHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            // @formatter:off
            ImageView imageView = (ImageView) holder.itemView;
            final String path = get(position);
            switch(getItemViewType(position)) {
            case 0: 
                // The transform scales and rotates the loaded bitmap; the callbacks keep a path in
                // thumbnails only while its last load failed.
                ImageLoader.with(getContext()).load(path).transform(bitmap -> makeThumbnail(path, bitmap)).into(imageView, new ImageLoadCallback() {

                    @Override public void onSuccess() {
                        thumbnails.remove(path);
                    }

                    @Override public void onError() {
                        // The contains check keeps each path in the list at most once.
                        if(!thumbnails.contains(path)) thumbnails.add(path);
                    }
                });
                break;
            case 1: break;
            }
        }

        // @formatter:on

        private static Bitmap makeThumbnail(String path, Bitmap bitmap) {
            // Stays null when the bounds can't be read or an IOException occurs.
            Bitmap ret = null;
            try {
                int rotation = FragmentTags.getRotation(path);

                Logger2.debug(TAG, "load thumbnail : " + path + ", " + rotation);

                // With no stored rotation, an image wider than it is tall is turned 90 degrees to
                // portrait; bounds of -1 by -1 give no thumbnail.
                if(rotation == 0) {
                    Rect rect = BitmapUtil.getImageBounds(path);
                    if(rect.width() == -1 && rect.height() == -1) return ret;

                    if(rect.width() > rect.height()) rotation = 90;
                }

                // Order matters: a flipped device adds 180 (90 becomes 270), and the ignore check
                // comes last, so it forces 0 in every case.
                if(DeviceFeatures.isRotationFlipped()) rotation += 180;
                if(DeviceFeatures.isRotationIgnored()) rotation = 0;

                // Scaled to thumbnail size first, then rotated.
                ret = BitmapUtil.rotate(BitmapUtil.scale(bitmap, THUMB_WIDTH, THUMB_HEIGHT), rotation);
            } catch(IOException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
}
