/*
 * Hosts one capture step at a time as a fragment tagged "dashboard", chosen from the launching
 * intent. The options are a trimming view for passed-in metadata or a viewed video, a camera
 * screen after the camera permission, or the gallery after the storage permission. Gallery results
 * come back through onActivityResult and become a MediaMetadata in currentMetadata, which then
 * opens the photo or trimming dashboard; picking the record entry leads to the camera instead.
 * Intent extras such as request_code, capture_type, the video size and the frame limits are read
 * on each getter call rather than cached. finishWithResult hands the file URI and metadata back to
 * the caller.
 */
package com.talrato.moment.ui.capture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.base.PermissionRequest.PermissionResult;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.capture.dashboard.BaseCameraDashboard;
import com.talrato.moment.ui.capture.dashboard.NormalCameraDashboard;
import com.talrato.moment.ui.capture.dashboard.PhotoDashboard;
import com.talrato.moment.ui.capture.dashboard.PopInCameraDashboard;
import com.talrato.moment.ui.capture.dashboard.ShapeCameraDashboard;
import com.talrato.moment.ui.capture.dashboard.VideoTrimmingDashboard;
import com.talrato.moment.ui.gallery.GalleryActivity;
import com.talrato.moment.ui.gallery.model.MediaFile;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.io.Files;

import java.io.File;
import java.util.Arrays;

import org.parceler.Parcels;

public class CaptureActivity extends AppCompatActivity {
    private static String TAG = "CaptureActivity";

    /**
     * Request codes are taken from IdGenerator once, when the class is initialized. They are
     * compared with the request_code extra and with the code given to startActivityForResult.
     */
    public static final int REQUEST_CAMERA = IdGenerator.nextId();
    public static final int REQUEST_GALLERY = IdGenerator.nextId();
    public static final int REQUEST_VIEW = IdGenerator.nextId();

    /**
     * Metadata of the media being worked on. It is replaced by each gallery pick, viewed URI or
     * cropped file, and it is read by handleVideo, so it must be set before that call.
     */
    public MediaMetadata currentMetadata;
    @BindView(R.id.mask) public View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.warn(TAG, "onCreate: " + CommonUtils.intentToString(getIntent()));
        setContentView(R.layout.activity_bg_camera);
        ButterKnife.bind(this);
        ViewUtils.setPortraitIfRequired(this);

        dispatchIntent();
    }

    /**
     * Branches are checked in order, so a data extra wins over any request code. A missing
     * request_code counts as REQUEST_CAMERA. A REQUEST_VIEW intent without a data URI matches no
     * branch and shows no dashboard.
     */
    private void dispatchIntent() {
        if (getIntent().hasExtra("data")) {
            // The mask stays visible only on the camera path.
            maskView.setVisibility(View.INVISIBLE);
            showVideoTrimming(2, Parcels.unwrap(getIntent().getParcelableExtra("data")));
        } else if (getRequestCode() == REQUEST_CAMERA) {
            requestCameraPermission();
        } else if (getRequestCode() == REQUEST_GALLERY) {
            maskView.setVisibility(View.INVISIBLE);
            requestStoragePermission();
        } else if (getRequestCode() == REQUEST_VIEW && getIntent().getData() != null) {
            maskView.setVisibility(View.INVISIBLE);
            Uri uri = getIntent().getData();
            currentMetadata = new MediaMetadata("camera", uri.getPath());
            // The trimming range spans the whole video, from frame 0 to the frame count.
            currentMetadata.range.end = VideoInfo.getVideoFrameCount(currentMetadata.path);
            currentMetadata.location = new LatLng(0, 0);
            showVideoTrimming(3, currentMetadata);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed...");
        CaptureFragment dashboard = getDashboard();
        // The dashboard gets the first chance to handle Back. The activity's default handling runs
        // only when there is no dashboard or the dashboard declines.
        if (dashboard == null || !dashboard.consumesBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the shared PermissionRequest instance so it can dispatch the
        // result for this activity.
        PermissionRequest.getInstance().dispatchResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug(TAG, "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Only gallery results are handled; results for any other request code are ignored.
        if (requestCode == REQUEST_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the intent data is expected to be non-null and to carry a wrapped
                // MediaFile under "data".
                MediaFile mediaFile = Parcels.unwrap(data.getParcelableExtra("data"));
                if (mediaFile.isRecord()) {
                    AnalyticsHelper.logEvent("Gallery", "OpenCamera");
                    requestCameraPermission();
                } else {
                    currentMetadata = new MediaMetadata("gallery", mediaFile.path);
                    currentMetadata.location = (mediaFile.getLocation() == null) ? new LatLng(0, 0) : mediaFile.getLocation();
                    Logger.debug(TAG, "[onActivityResult] " + mediaFile + ": image:" + (mediaFile instanceof MediaFile.Image) + ", video: " + (mediaFile instanceof MediaFile.Video) + ", location: " + currentMetadata.location);

                    if (mediaFile instanceof MediaFile.Image) {
                        handleImage((MediaFile.Image) mediaFile);
                    } else if (mediaFile instanceof MediaFile.Video) {
                        handleVideo((MediaFile.Video) mediaFile);
                    }
                }
            } else {
                // Cancelling the gallery finishes the activity. For capture types 4096 and 4099
                // the back step is logged first.
                if (getCaptureType() == 4096 || getCaptureType() == 4099) {
                    AnalyticsHelper.logEventWithLabel("Studio", "Back", "Album");
                }
                finish();
            }
        }
    }

    /**
     * Width and height come from the video_width and video_height extras. They default to the size
     * of the current dashboard's view, or of the mask when no dashboard is shown. For capture type
     * 4097 both sides become the shorter one. For 4098 one side is fitted to 16:9 with integer
     * division: 1080x1920 keeps width 1080 and gets height 1080*9/16 = 607, while 1920x1080 gets
     * width 1080*16/9 = 1920. Other types pass the size through unchanged.
     */
    private void handleImage(MediaFile.Image image) {
        View target = maskView;
        if (getDashboard() != null) {
            target = getDashboard().getView();
        }

        File destFile = FileUtils.getCacheFile(Files.getFileExtension(image.path));
        int width = getIntent().getIntExtra("video_width", target.getWidth());
        int height = getIntent().getIntExtra("video_height", target.getHeight());

        if (4097 == getCaptureType()) {
            int size = Math.min(width, height);
            handleCroppedFile(new File(image.path), destFile, size, size);
        } else if (4098 == getCaptureType()) {
            if (width > height)
                width = height * 16 / 9;
            else
                height = width * 9 / 16;
            handleCroppedFile(new File(image.path), destFile, width, height);
        } else {
            handleCroppedFile(new File(image.path), destFile, width, height);
        }
    }

    /**
     * Reuses the currentMetadata set by onActivityResult rather than reading the video argument.
     * Process type 3 is the same one used for a viewed file.
     */
    private void handleVideo(MediaFile.Video video) {
        showVideoTrimming(3, currentMetadata);
    }

    /**
     * Shows a toast and stops when the source file is missing. Otherwise it replaces
     * currentMetadata with fresh gallery metadata for the source path, keeps only the location of
     * the previous metadata, and opens the photo dashboard.
     */
    public void handleCroppedFile(File sourceFile, File targetFile, int w, int h) {
        if (!sourceFile.exists()) {
            ToastUtils.showUnknownError(this);
            return;
        }

        MediaMetadata previous = currentMetadata;
        currentMetadata = new MediaMetadata("gallery", sourceFile.getPath());
        if (previous != null) {
            currentMetadata.location = previous.location;
        }
        showPhotoDashboard(currentMetadata);
    }

    /**
     * The metadata travels in the fragment arguments under "data", wrapped by Parceler. The
     * dashboard also gets the request code and the capture type.
     */
    public void showPhotoDashboard(MediaMetadata metadata) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", Parcels.wrap(metadata));

        PhotoDashboard dashboard = new PhotoDashboard();
        dashboard.setArguments(bundle);
        dashboard.setCaptureMode(getRequestCode());
        dashboard.setMaskShape(getCaptureType());
        replaceDashboard(dashboard);
    }

    /**
     * Uses the same argument layout as showPhotoDashboard; processType is passed through unchanged
     * along with the capture type.
     */
    public void showVideoTrimming(int processType, MediaMetadata metadata) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", Parcels.wrap(metadata));

        VideoTrimmingDashboard dashboard = new VideoTrimmingDashboard();
        dashboard.setArguments(bundle);
        dashboard.setCaptureOptions(getCaptureType(), processType);
        replaceDashboard(dashboard);
    }

    public void requestCameraPermission() {
        new PermissionRequest.Builder(this)
                .addPermission("android.permission.CAMERA", R.string.permission_camera_rationale)
                .request(result -> handleCameraPermission(result));
    }

    private void handleCameraPermission(PermissionResult[] result) {
        // Only the first result is checked, matching the single permission requested. Denial
        // finishes the activity with RESULT_CANCELED.
        if (!result[0].granted) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        BaseCameraDashboard dashboard;
        // Capture types 4097 and 4098 get a ShapeCameraDashboard built with that type, 4099 gets a
        // PopInCameraDashboard, and any other value gets a NormalCameraDashboard. The last two
        // receive the geoinfo_data extra when it is present.
        switch (getCaptureType()) {
            case 4097:
                dashboard = new ShapeCameraDashboard(4097);
                break;
            case 4098:
                dashboard = new ShapeCameraDashboard(4098);
                break;
            case 4099:
                dashboard = new PopInCameraDashboard();
                if (getIntent().hasExtra("geoinfo_data")) {
                    ((NormalCameraDashboard) dashboard).geoInfo = Parcels.unwrap(getIntent().getParcelableExtra("geoinfo_data"));
                }
                break;
            default:
                dashboard = new NormalCameraDashboard();
                if (getIntent().hasExtra("geoinfo_data")) {
                    ((NormalCameraDashboard) dashboard).geoInfo = Parcels.unwrap(getIntent().getParcelableExtra("geoinfo_data"));
                }
                break;
        }
        replaceDashboard(dashboard);
    }

    /**
     * Replacing under the fixed tag "dashboard" keeps at most one dashboard and lets getDashboard
     * find it. commitAllowingStateLoss avoids an exception when this runs after state was saved,
     * for example from a permission or activity-result callback. The cost is that the change is
     * lost if the activity is later restored from that state.
     */
    private void replaceDashboard(CaptureFragment dashboard) {
        Logger.debug(TAG, "- set dashboard: " + dashboard);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboard, dashboard, "dashboard")
                .commitAllowingStateLoss();
    }

    /**
     * Returns null while no dashboard has been added.
     */
    public CaptureFragment getDashboard() {
        return (CaptureFragment) getSupportFragmentManager().findFragmentByTag("dashboard");
    }

    public void requestStoragePermission() {
        new PermissionRequest.Builder(this)
                .addPermission("android.permission.READ_EXTERNAL_STORAGE", R.string.permission_storage_rationale)
                .request(result -> handleStoragePermission(result));
    }

    /**
     * Denial finishes the activity with RESULT_CANCELED. For capture types 4097 and 4098 the
     * gallery accepts images as well as videos and offers no record entry. For any other type it
     * lists the three video types and allows recording.
     */
    private void handleStoragePermission(PermissionResult[] result) {
        if (!result[0].granted) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            boolean allowRecord = true;
            String acceptedTypes = "video/mp4, video/3gpp, video/quicktime";
            if (getCaptureType() == 4097 || getCaptureType() == 4098) {
                allowRecord = false;
                acceptedTypes = com.google.common.base.Joiner.on(", ").join(Arrays.asList("video/mp4", "video/3gpp", "video/quicktime", "image/jpeg", "image/png"));
            }
            Logger.logDebug("[openGallery] type -> " + acceptedTypes + ", isAddRecord -> " + allowRecord);
            startActivityForResult(GalleryActivity.createIntent(this, acceptedTypes, allowRecord, allowRecord), REQUEST_GALLERY);
            // Passing 0 for both animations opens the gallery with no transition.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns the file URI as the intent data and the wrapped metadata under "data".
     */
    public void finishWithResult(Uri fileUri, MediaMetadata metadata) {
        setResult(Activity.RESULT_OK, new Intent().setData(fileUri).putExtra("data", Parcels.wrap(metadata)));
        finish();
    }

    // ========================= Getters =========================
    public int getVideoMaxFrames() {
        // Each frame limit comes from the intent when given, otherwise from the integer resources.
        return getIntent().getIntExtra("video_max_frames", getResources().getInteger(R.integer.video_max_frames));
    }

    public int getVideoMinFrames() {
        return getIntent().getIntExtra("video_min_frames", getResources().getInteger(R.integer.video_min_frames));
    }

    /**
     * Defaults to REQUEST_CAMERA when the extra is absent.
     */
    public int getRequestCode() {
        return getIntent().getIntExtra("request_code", REQUEST_CAMERA);
    }

    public int getCaptureType() {
        // Defaults to 4096 when the extra is absent.
        return getIntent().getIntExtra("capture_type", 4096);
    }

    /**
     * In gallery mode this reopens the gallery, going through the storage permission check again,
     * instead of closing. Any other mode finishes the activity.
     */
    public void finishCapture() {
        if (getRequestCode() == REQUEST_GALLERY)
            requestStoragePermission();
        else
            super.finish();
    }
}
