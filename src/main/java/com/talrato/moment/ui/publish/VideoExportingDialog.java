/*
 * Shows progress while AndroidToUnity records a video, and then reports the outcome. show
 * registers a receiver for three broadcast actions and starts either a screen capture or the
 * recording. Progress broadcasts update the bar and texts. The cancelled broadcast also marks the
 * end: the dialog closes, and a completed export is copied to the gallery if asked. Back and
 * cancel only ask the recorder to stop; closing waits for that broadcast. prepare and
 * onExportFinished are empty hooks that subclasses can override.
 */
package com.talrato.moment.ui.publish;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoExportingDialog extends Dialog {
    static final String TAG = VideoExportingDialog.class.getSimpleName();

    private final Context context;
    @BindView(R.id.progressbar)
    ProgressBar mProgressBar;
    @BindView(R.id.exporting_textview_status)
    TextView mStatusTextView;
    @BindView(R.id.exporting_textview_percentage)
    TextView mPercentageTextView;

    private final int totalProgress;
    private final String videoPath;
    private String capturePath;
    private final boolean saveToGallery;

    /**
     * totalProgress must be non-zero because progress is divided by it; an empty capturePath makes
     * show take a capture before recording.
     */
    public VideoExportingDialog(Context context, int totalProgress, String videoPath, String capturePath, boolean toGallery) {
        super(context, R.style.Widget_Dialog_Exporting);

        // The layout is set before binding so the views exist when ButterKnife looks them up.
        setContentView(R.layout.video_exporting_dialog);
        ButterKnife.bind(this);

        this.context = context;
        this.totalProgress = totalProgress;
        this.videoPath = videoPath;
        this.capturePath = capturePath;
        this.saveToGallery = toGallery;

        // The first status string is shown until progress first passes 0.
        String[] status = context.getResources().getStringArray(R.array.publishing_status);
        mStatusTextView.setText(status[0]);
    }

    @Override
    public void show() {
        // Runs before the receiver is registered and before recording starts.
        prepare();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String[] actions = new String[]{
                "com.talrato.moment.ChangeProgress",
                "com.talrato.moment.MakeVideoCancelled",
                "com.talrato.moment.VideoCaptureFinished"};
        // Registered before the recorder is started so early progress or capture broadcasts are
        // not missed.
        Broadcasts.register(getContext(), progressReceiver, actions);
        
        if(TextUtils.isEmpty(capturePath)) {
            // Without a capture, take one first; the video is made once it has arrived.
            AndroidToUnity.createFirstScreenShot();
        } else {
            AndroidToUnity.makeRecordVideo(videoPath);
        }
        
        super.show();
    }

    @Override
    public void dismiss() {
        // Also hides the waiting dialog that cancel may have shown, and unregisters the receiver
        // registered in show.
        LoadingDialog.dismiss();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Broadcasts.unregister(getContext(), progressReceiver);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
    
    /**
     * Does not close the dialog; it shows a waiting dialog until the cancelled broadcast arrives
     * and dismisses both.
     */
    @Override
    public void cancel() {
        AndroidToUnity.cancelRecordVideo();
        LoadingDialog.show(getContext(), R.string.waiting, 30);
    }
    
    /**
     * Closes at once instead of waiting for the cancelled broadcast.
     */
    public void cancelExport() {
        AndroidToUnity.cancelRecordVideo();
        dismiss();
    }

    public void prepare() {}

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.ChangeProgress":
                    if ("make_video".equals(intent.getStringExtra("category"))) {
                        int progress = intent.getIntExtra("progress", 0);
                        // Scales raw progress to a percentage with integer division, e.g. 60 of a
                        // total of 240 gives 25. Any value from 1 to 99 picks status index 0 to 3
                        // (25 gives 1, 99 gives 3), so publishing_status needs at least four
                        // entries; 0 and 100 leave the status text unchanged.
                        progress = progress * 100 / totalProgress;

                        mPercentageTextView.setText(progress + "%");
                        mProgressBar.setProgress(progress);

                        if (progress > 0 && progress < 100) {
                            String[] status = context.getResources().getStringArray(R.array.publishing_status);
                            mStatusTextView.setText(status[progress / 25]);
                        }
                    }
                    break;

                case "com.talrato.moment.MakeVideoCancelled":
                     dismiss();
                     
                     // Success is judged by the bar having reached 100 before the broadcast.
                     boolean completed = mProgressBar.getProgress() == 100;
                     if(completed && saveToGallery) {
                         copyToGallery(context, videoPath);
                     } else {
                         // Result 0 means a finished export not copied to the gallery, and -2
                         // means the export stopped early.
                         onExportFinished(completed ? 0 : -2);
                     }
                     break;
                     
                case "com.talrato.moment.VideoCaptureFinished":
                     // The capture path is saved, but recording starts only while the dialog is
                     // still showing, so a capture after dismiss starts nothing.
                     capturePath = intent.getStringExtra("data");
                     if(isShowing()) {
                         AndroidToUnity.makeRecordVideo(videoPath);
                     }
                     break;
            }
        }
    };

    /**
     * Receives 0 on success, -1 when copying to the gallery failed, or -2 when the export did not
     * complete.
     */
    public void onExportFinished(int result) {
    }

    public void copyToGallery(Context context, final String path) {
        FileLog.debug(TAG, "try to copy exported video : " + path);

        // The copy runs off the main thread, and its result is handled in onPostExecute.
        new ContextAsyncTask<Void, Void, Boolean, Context>(context) {

            @Override
            protected Boolean doInBackground(Context context, Void... p) {
                File src = new File(path);
                // A missing source skips the copy and is reported as -1.
                if(!src.exists()) {
                    FileLog.warn(TAG, "Abort to copy video because source file doesn't exist: " + src);
                    return false;
                }
                try {
                    // Copies go to a "Talrato" folder under the public DCIM directory, named by time
                    // to the second.
                    File dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Talrato");
                    if (!dstDir.exists()) dstDir.mkdirs();
                    // Named after the current time to the second in the form yyyyMMdd_HHmmss.mp4,
                    // then scanned as video/mp4 after the copy.
                    File dst = new File(dstDir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".mp4");
                    Files.copy(src, dst);
                    FileUtils.mediaScanner.scan(context, dst, "video/mp4");
                    FileLog.debug(TAG, "exported video is copied : " + dst);
                } catch (IOException ie) {
                    FileLog.logError(ie);
                    ie.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Context context, Boolean result) {
                // Shows a success or failure toast, then reports 0 or -1 through onExportFinished.
                ToastHelper.show(context, result ? R.string.video_saved_success : R.string.video_saved_failed);
                onExportFinished(result ? 0 : -1);
            }
        }.execute(new Void[0]);
    }

}
