/*
 * Runs each queued post through a fixed chain of media stages on one background thread: scale the
 * video, grab a snapshot, encode a probe webm, measure its bitrate, re-encode the video, upload
 * video, snapshot and thumbnail, then create the post. Each stage runs as a Handler message whose
 * `what` is the State ordinal. The stage's asynchronous callback posts the next message, so only
 * one stage of one task is in flight at a time, and the `busy` flag keeps the queue head as the
 * sole running task. Task state is written to the task folder at each step so that `initialize`
 * can reload and resume tasks. Progress and outcomes go out as local "FeedUploading" broadcasts.
 */
package com.talrato.moment.service.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.Objects;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.Stopwatch;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.InsightApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.download.BucketRequest;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.service.download.TransferTask;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Queues;
import com.google.common.io.Files;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.parceler.Parcels;

public class Publisher extends HandlerThread implements Handler.Callback {

    /**
     * Pipeline stages in run order. Each percentage is the overall progress at which that stage
     * starts; progress inside a stage is spread up to the next stage's percentage.
     */
    public static enum State {
        SCALE_VIDEO(5),
        MAKE_SNAPSHOT(15),
        CONVERT_WEBM(20),
        MEASURE_BITRATE(30),
        CONVERT_VIDEO(50),
        UPLOAD_VIDEO(70),
        UPLOAD_SNAPSHOT(85),
        UPLOAD_THUMBNAIL(90),
        UPLOAD_POST(95);

        /**
         * The first stage reports 0 rather than its own 5, so a task that has not got past scaling
         * shows no progress.
         */
        static int getProgress(State state) {
            return state.ordinal() > 0 ? state.percentage : 0;
        }

        /**
         * Upper bound of a stage's progress range; for the last stage, UPLOAD_POST, there is no
         * next entry, so it returns 100.
         */
        static int getNextPercentage(State state) {
            State[] s = values();
            return state.ordinal() + 1 < s.length ? s[state.ordinal() + 1].percentage : 100;
        }

        /**
         * Only valid for stages before UPLOAD_POST; the last ordinal has no successor, and
         * indexing past it would throw.
         */
        static State getNextState(State state) {
            return values()[state.ordinal() + 1];
        }

        int percentage;
        private State(int percent) {
            this.percentage = percent;
        }
    }

    /**
     * Status values sent in the "com.talrato.moment.FeedUploading" broadcasts.
     */
    public static enum UploadStatus {
        PREPARE,
        UPLOADING,
        SUCCESS,
        FAIL,
        CANCELLED
    }
    /**
     * FIFO of tasks waiting or running. The head stays in the queue while it runs and leaves only
     * through removeTask, failTask or processNextTask's skip of terminated or failed tasks.
     */
    private final Queue<PublishTask> queue = Queues.newArrayDeque();
    /**
     * Keyed by task.feed.source.id, not task.id, so a task must have a bound feed before it is
     * registered here.
     */
    private final Map<String, PublishTask> tasksById = Maps.newLinkedHashMap();
    /**
     * Groups tasks by task.feed.geo.place.type; a place type can hold several tasks, kept in
     * insertion order.
     */
    private final Multimap<String, PublishTask> tasksByPlaceType = LinkedHashMultimap.create();
    private final List<PublishTask> finishedTasks = Lists.newArrayList();

    /**
     * True while a task owns the pipeline; processNextTask claims it with compareAndSet, and stage
     * completion, failure or termination releases it.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    /**
     * One shared timer for the elapsed-time log lines; it is restarted at the scale, webm and
     * convert stages.
     */
    private final Stopwatch stopwatch = new Stopwatch();
    private final Context context;
    private final Handler handler;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * Publisher.
     */
    private static volatile Publisher instance;
    static final String logTag = Publisher.class.getSimpleName();

    /**
     * Starts the thread before creating the handler, because getLooper needs the running thread's
     * looper; every handleMessage call then runs on this thread.
     */
    private Publisher(Context context) {
        super(logTag);
        this.context = context;
        start();
        handler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what is always a State ordinal and msg.obj the task, as posted by processNextTask,
        // setStateAndProcess and the bitrate stage.
        final State state = State.values()[msg.what];
        final PublishTask task = (PublishTask) msg.obj;
        // A cancelled task can still have a message pending; it is dropped here and the pipeline
        // is handed to the next queued task.
        if (task.terminated) {
            Logger.debug(logTag, "- terminated " + task);
            busy.set(false);
            processNextTask();
            return false;
        }
        // Progress is reset to the stage's start without a broadcast; broadcasts come from
        // setStateAndProcess and the stage callbacks.
        task.state = state;
        task.progress = State.getProgress(task.state);

        Logger.debug(logTag, "process <" + state + "> " + task.id + "/" + task.feed.id);
        switch (state) {
        case SCALE_VIDEO: {
            // A scaled file left from an earlier run is reused, so a reloaded task does not scale
            // again.
            final File f = task.getScaledVideo();
            if (FileUtils.exists(f)) {
                Logger.debug(logTag, " - Scaled video exists: " + f);
                proceedToNextState(task);
                break;
            }

            stopwatch.start();

            final File video = task.getOriginalVideo();
            // Output goes to a temp file first, so a failed or partial encode never leaves a file
            // at the scaled path that the existence check above would accept.
            final File tempVideo = FileUtils.createTempFile("mp4");
            Logger.debug(logTag, " - Start scaling video: " + video + " > " + f);
            // Rescales to the width and height from resources, passes 4000000 and the mute flag to
            // the encoder, and reports through the callback below.
            FFmpegWrapper.getInstance().transposePortrait(
                    video.getPath(),
                    tempVideo.getPath(),
                    context.getResources().getInteger(R.integer.video_width),
                    context.getResources().getInteger(R.integer.video_height),
                    4000000,
                    task.feed._isMute,
                    new FFmpegWrapper.ResultCallback() {
                        @Override
                        public void onResult(boolean result, Object data) {
                            Logger.warn(logTag, " - Scaled video: " + f + ", result: " + result + ", " + stopwatch.elapsed() + " (ms)");
                            if (!result) {
                                Logger.debug(logTag, "Failed to scale video : " + video);
                                failTask(task, -104);
                                return;
                            }
                            // Order matters: the scaled file is written first, then copied over
                            // the original video and into the cache under the feed's source id,
                            // and only then does the task advance.
                            try {
                                Files.copy(tempVideo, f);
                                Files.copy(f, video);
                                Logger.debug(logTag, " - Copy scaled video " + f + " to original " + video);

                                final File cacheVideo = FileUtils.getCachedVideoFile(task.feed.source.id);
                                Files.copy(f, cacheVideo);
                                Logger.debug(logTag, " - Copy scaled video " + f + " to cache " + cacheVideo);

                                proceedToNextState(task);
                            } catch (IOException e) {
                                e.printStackTrace();
                                failTask(task, -104);
                            }
                        }

                        // This callback is handled as cancellation here: the task is marked
                        // cancelled and failed with code -105.
                        @Override
                        public void onSuccess() {
                            Logger.debug(logTag, "Scaling video is cancelled: " + video);
                            task.cancelled = true;
                            failTask(task, -105);
                        }

                        @Override
                        public void onProgress2(int progress) {
                            // Maps encoder progress 0..100 into this stage's range; for example,
                            // 50% while scaling gives 5 + (15 - 5) * 50 / 100 = 10.
                            int prog = getProgressFor(task.state.percentage, State.getNextPercentage(task.state), progress);
                            updateProgress(task, prog);
                        }
                    }
            );

            break;
        }
        case MAKE_SNAPSHOT: {
            final File f = task.getScaledVideo();
            // Temporary holder for the raw frame; the kept snapshot is a re-encoded copy written
            // to task.getSnapshot().
            final File snapshot = FileUtils.createTempImageFile();
            Logger.debug(logTag, " - Start capturing frame from video: " + f);
            // Extracts the frame at time 0 at the configured video size; the callback receives the
            // path the frame was written to.
            FFmpegWrapper.getInstance().extractThumbnail(f.getPath(), snapshot.getPath(), 0,
                    context.getResources().getInteger(R.integer.video_width), context.getResources().getInteger(R.integer.video_height),
                    new FFmpegWrapper.ResultCallback<String>() {
                        @Override
                        public void onResult(boolean result, String path) {
                            if (!result) {
                                Logger.debug(logTag, "Failed to capture frame from video : " + f);
                                failTask(task, -104);
                                return;
                            }
                            Logger.debug(logTag, " - Frame captured: " + path);
                            File snapshot = task.getSnapshot();
                            // Re-encodes the frame as a quality-50 JPEG, then derives the 160x160
                            // thumbnail from that snapshot, not from the raw frame.
                            boolean good = makeLowQualitySnapshotFromPath(context, path, snapshot);
                            if (good) {
                                File thumbnail = FileUtils.getThumbnailFile(task.feed.source.id);
                                makeThumbnail(context, snapshot, thumbnail);
                                // A caching failure is only logged and does not stop the pipeline;
                                // cacheMedia runs again after the post is created.
                                try {
                                    cacheMedia(task);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                proceedToNextState(task);
                            } else {
                                Logger.debug(logTag, "Failed to make snapshot");
                                failTask(task, -104);
                            }
                        }
                        @Override
                        public void onSuccess() {
                            Logger.debug(logTag, "Capturing frame is cancelled: " + f);
                            task.cancelled = true;
                            failTask(task, -105);
                        }
                    }
            );

            break;
        }
        case CONVERT_WEBM: {
            final File f = task.getScaledVideo();
            // The webm is built from the scaled video; if that file is gone, for example after a
            // reload, the task falls back to SCALE_VIDEO instead of failing.
            if (!f.exists()) {
                Logger.warn(logTag, "CONVERT_WEBM: source " + f + " is missing. try to convert it again.");
                setStateAndProcess(task, State.SCALE_VIDEO);
                return false;
            }
            File webm = task.getWebm();
            // A stale webm from an earlier attempt is deleted so the encoder writes a fresh file.
            if (webm.exists())
                FileUtils.delete(webm);

            stopwatch.start();
            Logger.warn(logTag, " - Start converting webm: " + f);
            // The webm only serves as a probe: its measured bitrate sets the target for the mp4
            // encode.
            FFmpegWrapper.getInstance().encodeToWebm(
                    f.getPath(),
                    webm.getPath(),
                    new FFmpegWrapper.ResultCallback() {
                        @Override
                        public void onResult(boolean result, Object data) {
                            Logger.warn(logTag, " - Converted webm: " + webm + ", result: " + result + ", " + stopwatch.elapsed() + " (ms)");
                            if (result)
                                proceedToNextState(task);
                            else
                                failTask(task, -104);
                        }
                        @Override
                        public void onSuccess() {
                            Logger.debug(logTag, "Converting webm is cancelled: " + f);
                            task.cancelled = true;
                            failTask(task, -105);
                        }
                        @Override
                        public void onProgress2(int progress) {
                            int prog = getProgressFor(task.state.percentage, State.getNextPercentage(task.state), progress);
                            updateProgress(task, prog);
                        }
                    }
            );

            break;
        }
        case MEASURE_BITRATE: {
            final File f = task.getWebm();
            // Without the webm there is nothing to probe, so the task goes back one stage to
            // rebuild it.
            if (!f.exists()) {
                Logger.warn(logTag, "MEASURE_BITRATE: source " + f + " is missing. try to convert it again.");
                setStateAndProcess(task, State.CONVERT_WEBM);
                return false;
            }

            // This stage does not restart the stopwatch, so the logged time runs on from the webm
            // conversion.
            FFmpegWrapper.getInstance().probeBitrate(
                    f.getPath(),
                    new FFmpegWrapper.ResultCallback<Integer>() {
                        @Override
                        public void onResult(boolean result, Integer bitrate) {
                            Logger.warn(logTag, " - Get bitrate: " + bitrate + " (kb/s), result: " + result + ", " + stopwatch.elapsed() + " (ms)");
                            if (!result) {
                                failTask(task, -104);
                                return;
                            }
                            // Derives the encode bitrate from the probe, with the curve capped at
                            // 3000. Example: probe 1000 gives x = 1500, y = 600 + 20*38.73 + 200 ≈
                            // 1574.6, b ≈ 1574.6 * (0.46 + 0.126) * 1140 ≈ 1,051,800.
                            float x = (float) bitrate * 1.5f;
                            float y = (float) Math.min(0.4f * x + 20.0d * Math.sqrt(x) + 200.0d, 3000.0d);
                            float b = y * (0.46f + y / 12500f) * 1140f;
                            updateProgress(task, State.getNextPercentage(task.state));
                            // Posted directly rather than through setStateAndProcess so the
                            // bitrate can ride in arg1; the task is not saved here, so the state
                            // on disk stays MEASURE_BITRATE.
                            Message next = handler.obtainMessage(State.getNextState(state).ordinal(), task);
                            next.arg1 = (int) b;
                            next.sendToTarget();
                        }
                        @Override
                        public void onSuccess() {
                            Logger.debug(logTag, "Measuring bitrate is cancelled: " + f);
                            task.cancelled = true;
                            failTask(task, -105);
                        }
                    }
            );

            break;
        }
        case CONVERT_VIDEO: {
            final File f = task.getScaledVideo();
            // arg1 is 0 whenever this stage is reached without coming from the bitrate stage, as
            // on a reload through processNextTask, so the bitrate is measured again first.
            if (!f.exists() || msg.arg1 == 0) {
                Logger.warn(logTag, "MEASURE_BITRATE: source " + f + " is missing or bitrate " + msg.arg1 + " is incorrect. try to convert it again.");
                setStateAndProcess(task, State.MEASURE_BITRATE);
                return false;
            }

            // The encode goes to a temp file and is copied to the converted path only once the
            // callback reports back.
            File video = task.getConvertedVideo();
            File temp = FileUtils.createTempFile("mp4");

            if (video.exists())
                FileUtils.delete(video);

            stopwatch.start();
            Logger.warn(logTag, " - Start converting video: " + f + " with bitrate " + msg.arg1 + " (kb/s)");

            FFmpegWrapper.getInstance().encodeToMp4(
                    f.getPath(),
                    temp.getPath(),
                    msg.arg1,
                    new FFmpegWrapper.ResultCallback() {
                        @Override
                        public void onResult(boolean result, Object data) {
                            Logger.warn(logTag, " - Converted video: " + temp + ", result: " + result + ", size: " + temp.length() + " (bytes), " + stopwatch.elapsed() + " (ms)");
                            try {
                                // A failed encode does not fail the task: the scaled video is
                                // copied to the converted path and uploaded instead. Only a copy
                                // error fails the task.
                                Files.copy(result ? temp : f, video);
                                proceedToNextState(task);
                            } catch (IOException e) {
                                Logger.logException(e);
                                failTask(task, -104);
                            }
                        }
                        @Override
                        public void onSuccess() {
                            Logger.debug(logTag, "Converting video is cancelled: " + f);
                            task.cancelled = true;
                            failTask(task, -105);
                        }
                        @Override
                        public void onProgress2(int progress) {
                            int prog = getProgressFor(task.state.percentage, State.getNextPercentage(task.state), progress);
                            updateProgress(task, prog);
                        }
                    }
            );

            break;
        }
        case UPLOAD_VIDEO: {
            File video = task.getConvertedVideo();
            // The remote name is derived from the feed's source id, so a retry overwrites the same
            // object.
            String cloudPath = String.format("vdo/%s.mp4", task.feed.source.id);

            Logger.warn(logTag, "-- upload video " + video + " (" + video.exists() + ") to " + cloudPath + " }");

            // The callback built by createUploadCallback advances to the next stage when the
            // upload succeeds and fails the task with the uploader's error code otherwise.
            GcsUploader.getInstance(context).enqueue("pst", cloudPath, video, createUploadCallback(task));
            break;
        }
        case UPLOAD_SNAPSHOT: {
            File snapshotFile = task.getSnapshot();
            String cloudPath = "stk/" + task.feed.source.id + ".jpg";

            GcsUploader.getInstance(context).enqueue("pst", cloudPath, snapshotFile, createUploadCallback(task));
            break;
        }
        case UPLOAD_THUMBNAIL: {
            File source = task.getSnapshot();
            File thumbnail = FileUtils.getThumbnailFile(task.feed.source.id);
            // The thumbnail may be missing if the cache was cleared; it is rebuilt from the task's
            // snapshot before upload.
            if (!thumbnail.exists())
                makeThumbnail(context, source, thumbnail);
            String cloudPath = "stk/" + task.feed.source.id + "_n.jpg";

            GcsUploader.getInstance(context).enqueue("pst", cloudPath, thumbnail, createUploadCallback(task));
            break;
        }
        case UPLOAD_POST: {
            final LatLng loc = new LatLng(task.latitude, task.longitude);
            // Sends a clone of the feed so task.feed is untouched until the server's copy replaces
            // it in the second handler; the three handlers run in order.
            PostApi.addPost(task.feed.clone(), task.provider, task.feed.geo.popIn.id, task.PopInSquadCount, loc)
                    .then(new ResponseHandler<Feed>() {
                        @Override
                        public void onResult(Feed f) {
                            // Media is cached before the next handler calls removeTask, which
                            // deletes the task folder. A failure goes the way of any failure here.
                            try {
                                cacheMedia(task);
                            } catch (IOException e) {
                                failWith(new ResponseException(e));
                                return;
                            }

                            updateProgress(task, 100);
                            complete2(f);
                        }

                        @Override
                        public void failWith(ResponseException e) {
                            Logger.logException(e);
                            failTask(task, -104);
                        }
                    })
                    .then(new ResponseHandler<Feed>() {
                        @Override
                        public void onResult(Feed feed) {
                            // The server's feed replaces the local one; after this,
                            // task.feed.source.id may differ from the key it was stored under in
                            // tasksById.
                            task.feed = feed;
                            task.feed.provider = "feed";
                            LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUpdated").putExtra("action", "post").putExtra("data", Parcels.wrap(feed)));
                            LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUploading").putExtra("status", UploadStatus.SUCCESS).putExtra("data", Parcels.wrap(task)));
                            // Completion order: record the task, remove it and delete its folder,
                            // release the pipeline, start the next task, then hand the task on to
                            // the last handler.
                            finishedTasks.add(task);
                            removeTask(task);
                            busy.set(false);
                            processNextTask();
                            complete2(task);
                        }
                    })
                    .then(new ResponseHandler<PublishTask>() {
                        @Override
                        public void onResult(PublishTask task) {
                            // Runs after removeTask, so only in-memory task data is used here.
                            Place p = task.feed.geo.place;
                            // An insight record is added only when the feed has a business id and
                            // the post location is within 10 metres of the place.
                            if (!TextUtils.isEmpty(task.feed.geo.biz.id)) {
                                if (SphericalUtil.computeDistanceBetween(loc, p.position) <= 10)
                                    InsightApi.addInsightRecord(task.feed.geo.biz.id, "100", task.feed.source.id, "", p.id, "");
                            }
                            AnalyticsHelper.logEvent("Studio", "PublishSuccess");
                            if (task.feed._isMute) {
                                AnalyticsHelper.logEvent("Studio", "PublishMute");
                            }
                            ServiceManager.getInstance(context).settings.onPublished();
                            // Only posts whose popIn type is not "g" count toward the popIn
                            // publish counter.
                            if (!"g".equals(task.feed.geo.popIn.type))
                                ServiceManager.getInstance(context).settings.onPopInPublished();

                            complete2(task);
                        }
                    });

            break;
        }
        }

        return false;
    }

    /**
     * Copy the "snapshot" and "converted video" to the cache folder.
     * -> Copy snapshot
     * -> Copy converted video or scaled video or original video
     */
    public void cacheMedia(PublishTask task) throws IOException {
        // Snapshot
        {
            // The snapshot is copied only when it exists and no cached copy is present, so an
            // existing cached snapshot is never overwritten.
            final File snapshot = task.getSnapshot();
            final File cacheSnapshot = FileUtils.getCachedSnapshotFile(task.feed.source.id);

            if (!snapshot.exists()) {
                Logger.verbose(logTag, "* failed to copy snapshot. " + snapshot + " doesn't exist.");
            }
            else if (!FileUtils.exists(cacheSnapshot)) {
                Logger.verbose(logTag, " - copy snapshot " + snapshot + " to " + cacheSnapshot);
                Files.copy(snapshot, cacheSnapshot);
            }
        }

        // Video
        {
            // An existing cached video ends the method; the scaling stage may already have put the
            // scaled file here.
            final File cacheVideo = FileUtils.getCachedVideoFile(task.feed.source.id);
            if (FileUtils.exists(cacheVideo)) {
                Logger.verbose(logTag, " - cached video " + cacheVideo + " exists.");
                return;
            }

            // Picks the best available file: the converted video, else the scaled one, else the
            // original; if none exists nothing is copied and no error is raised.
            File video = task.getConvertedVideo();
            if (!FileUtils.exists(video)) {
                Logger.verbose(logTag, " - converted video " + video + " doesn't exist. Use scaled video instead.");
                video = task.getScaledVideo();
            }

            if (!FileUtils.exists(video)) {
                Logger.verbose(logTag, " - scaled video " + video + " doesn't exist. Use original video instead.");
                video = task.getOriginalVideo();
            }

            if (FileUtils.exists(video)) {
                Logger.verbose(logTag, " - copy video " + video + " to cache " + cacheVideo);
                Files.copy(video, cacheVideo);
            }
        }
    }

    /**
     * Deletes every task folder on disk and, if the singleton exists, empties its in-memory
     * collections and releases the pipeline flag.
     */
    public static void clearAll() {
        FileUtils.delete(FileUtils.getPublishDir()); // clear all tasks
        if (instance != null) {
            instance.finishedTasks.clear();
            instance.queue.clear();
            instance.tasksById.clear();
            instance.tasksByPlaceType.clear();
            instance.busy.set(false);
        }
    }

    /**
     * Double-checked locking on the class; the application context is stored so the singleton does
     * not hold a shorter-lived Context.
     */
    public static Publisher getInstance(Context c) {
        if (instance == null) {
            synchronized(Publisher.class) {
                if (instance == null) {
                    instance = new Publisher(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Creates a task with a random id and its folder under the publish directory. The task is not
     * registered or saved until bindTask and publish are called.
     */
    public static PublishTask createTask(MediaMetadata metadata) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 100);
        PublishTask task = new PublishTask(HashUtils.randomId());
        task.provider = metadata.provider;
        Logger.debug(logTag, "createTask : " + task);

        FileUtils.createDir(FileUtils.getPublishDir(), task.id);

        return task;
    }

    /**
     * Must run before publish: it sets the feed whose source id keys tasksById and persists the
     * task so a reload can find it.
     */
    public void bindTask(PublishTask task, Feed feed) {
        feed.provider = "repost";
        feed.source.createdAt = System.currentTimeMillis();
        task.feed = feed;
        saveTask(task);
        Logger.debug(logTag, "bind task : " + task);
    }

    public PublishTask getTask(String id) {
        return tasksById.get(id);
    }

    public boolean containsTask(String id) {
        return tasksById.containsKey(id);
    }

    /**
     * The multimap's collection for that type, which changes as tasks are added and removed.
     */
    public Collection<PublishTask> getTasksByPlaceType(String type) {
        return tasksByPlaceType.get(type);
    }

    /**
     * A copy, so callers may iterate it while tasks are added or removed.
     */
    public List<PublishTask> getAllTasks() {
        return Lists.newArrayList(tasksById.values());
    }

    /**
     * The internal list itself; callers see and share later additions and removals.
     */
    public List<PublishTask> getFinishedTasks() {
        return finishedTasks;
    }

    public void initialize() {
        Logger.debug(logTag, "initialize ...");
        // Loads every task folder under the publish directory. The collected list is discarded;
        // what matters is loadTask registering tasks and republishing them.
        Stream.of(FileUtils.getPublishDir().listFiles())
                .filter(f -> f.isDirectory())
                .map(f -> tryLoadTask(f))
                .filter(t -> Objects.nonNull(t))
                .collect(Collectors.toList());
    }

    /**
     * A folder that fails to load is deleted with its contents, so it is not retried on the next
     * start.
     */
    private PublishTask tryLoadTask(File dir) {
        try {
            return loadTask(dir);
        } catch (LoadTaskException e) {
            Logger.logException(e);
            FileUtils.delete(dir);
            dir.delete();
            return null;
        }
    }

    private PublishTask loadTask(File dir) throws LoadTaskException {
        Logger.debug(logTag, "- loading task in " + dir);
        // The info file name is a hash of "info" plus ".data"; it must match the file saveTask
        // writes to.
        final File f = new File(dir, HashUtils.hash("info") + ".data");
        if (!f.exists())
            throw new LoadTaskException("info file not found: " + f);

        try {
            PublishTask task = PublishTask.read(f);

            // Without the original video the task cannot be resumed, so the whole folder is
            // rejected.
            final File original = task.getOriginalVideo();
            if (!original.exists())
                throw new LoadTaskException("original video not found: " + f);

            // Missing media is rebuilt or re-cached before the task is registered, so lists can
            // show it at once.
            final File thumbnail = FileUtils.getThumbnailFile(task.feed.source.id);
            if (!thumbnail.exists()) {
                Logger.warn(logTag, " * Thumbnail is missing. Try to make a new one: " + thumbnail);
                makeThumbnail(context, task.getSnapshot(), thumbnail);
            }

            try {
                cacheMedia(task);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Marked failed so a task that has used up its retries stays listed but is not run;
            // publish clears the flag for tasks that are retried.
            task.failed = true;
            task.uploading = false;
            task.terminated = false;
            tasksById.put(task.feed.source.id, task);
            tasksByPlaceType.put(task.feed.geo.place.type, task);
            Logger.debug(logTag, " > " + task);

            // At most three automatic retries over restarts. Example: retry 2 becomes 3 and the
            // task is published; on the next start retry is 3 and the task stays failed.
            if (task.retry < 3) {
                task.retry++;
                publish(task);
            }

            return task;
        } catch (Exception e) {
            throw new LoadTaskException("cannot deserialized task: " + f);
        }
    }

    /**
     * Write errors are only printed; the run continues with the in-memory state, and a later
     * reload sees the last successful write.
     */
    public void saveTask(PublishTask task) {
        Logger.debug(logTag, "saveTask : " + task.id + "/" + task.feed.id + ", " + task.state);
        try {
            PublishTask.write(task, task.getInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void publishById(String id) {
        PublishTask task = tasksById.get(id);
        if (task != null) {
            publish(task);
        }
        else {
            Logger.warn(logTag, "Task not found: " + id);
        }
    }

    /**
     * Clears the cancel and terminate flags and marks the task as uploading before deciding
     * whether it is new to the queue.
     */
    public void publish(PublishTask task) {
        Logger.debug(logTag, "publish : " + task);
        task.terminated = false;
        task.cancelled = false;
        task.uploading = true;
        // A task not yet queued is appended, registered, cleared of failure, saved, and announced
        // with a PREPARE broadcast.
        if (!queue.contains(task)) {
            queue.offer(task);
            tasksById.put(task.feed.source.id, task);
            tasksByPlaceType.put(task.feed.geo.place.type, task);
            task.failed = false;
            saveTask(task);

            LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUploading").putExtra("status", UploadStatus.PREPARE).putExtra("data", Parcels.wrap(task)));
        }
        else {
            // For a task already queued, the failure is cleared only while no task holds the
            // pipeline; while busy it stays failed and is not enqueued.
            if (!busy.get()) {
                task.failed = false;
            }
        }
        // Failed tasks are not started; this also covers a reloaded task that is already queued
        // while another task runs.
        if (!task.failed) {
            enqueue(task);
        }
    }

    /**
     * Built fresh on each call from the tasks registered by id.
     */
    public List<PublishTask> getCancelledTasks() {
        return Stream.fromIterable(tasksById.values())
                .filter(t -> Publisher.isCancelled(t))
                .collect(Collectors.toList());
    }

    private static boolean isCancelled(PublishTask t) { return t.cancelled; }

    /**
     * Resets displayed progress to the saved stage's start, then tries to start the queue head,
     * which may be another task.
     */
    private void enqueue(PublishTask task) {
        task.progress = State.getProgress(task.state);
        Logger.debug(logTag, "enqueue : " + task.id + "/" + task.feed.id);
        processNextTask();
    }

    /**
     * The task is removed and its folder deleted at once. A stage already running for it is not
     * stopped, but its next message is dropped in handleMessage because of the terminated flag.
     */
    public void cancel(PublishTask task) {
        Logger.debug(logTag, "cancel: " + task.id + "/" + task.feed.id);
        task.terminated = true;
        task.uploading = false;
        removeTask(task);
        LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUploading").putExtra("status", UploadStatus.CANCELLED).putExtra("data", Parcels.wrap(task)));
    }

    /**
     * Unregisters the task, drops it from the queue and deletes its folder. Null is ignored;
     * without a feed only the queue and folder are handled.
     */
    public void removeTask(PublishTask task) {
        if (task == null)
            return;

        Logger.debug(logTag, "remove task: " + task.id);
        if (task.feed != null) {
            tasksById.remove(task.feed.source.id);
            tasksByPlaceType.remove(task.feed.geo.place.type, task);
        }
        // The queue may still hold the task here, so it is removed by identity rather than by
        // polling the head.
        queue.remove(task);

        File f = task.getFolder();
        Logger.debug(logTag, "- deleting folder: " + f);
        FileUtils.delete(f);
        f.delete();
    }

    /**
     * Starts the queue head if nothing is running; an empty queue or a held busy flag leaves
     * everything as it is.
     */
    private void processNextTask() {
        Logger.debug(logTag, "processNextTask { busy: " + busy.get() + ", size: " + queue.size() + " }");
        if (queue.isEmpty())
            return;

        // compareAndSet lets only one caller claim the pipeline, so two tasks never run stages at
        // the same time.
        if (busy.compareAndSet(false, true)) {
            Logger.debug(logTag, "processNextTask " + queue);
            if (!queue.isEmpty()) {
                PublishTask task = queue.peek();
                // A terminated or failed head is dropped instead of run.
                if (task.terminated || task.failed) {
                    queue.remove(task);
                    return;
                }
                // Resumes at the task's saved state, so a reloaded task picks up from the last
                // stage saveTask recorded.
                Message msg = handler.obtainMessage(task.state.ordinal(), task);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Linear interpolation with integer division. Example: prev 50, next 70, progress 40 gives 50
     * + 20 * 40 / 100 = 58.
     */
    private int getProgressFor(int prev, int next, int progress) {
        return prev + (next - prev) * progress / 100;
    }

    private void proceedToNextState(PublishTask task) {
        setStateAndProcess(task, State.getNextState(task.state));
    }

    /**
     * Saves before posting so a restart resumes at the new state, then reports progress and queues
     * the stage on the handler thread.
     */
    private void setStateAndProcess(final PublishTask task, final State state) {
        Logger.warn(logTag, "notifyAndProcessState : " + task.id + ", " + state);
        task.state = state;
        saveTask(task);
        // Reports the end of the new stage's range. Example: moving to CONVERT_VIDEO broadcasts
        // 70, and handleMessage then sets the task's progress back to 50 without a broadcast.
        updateProgress(task, State.getNextPercentage(task.state));
        handler.obtainMessage(state.ordinal(), task).sendToTarget();
    }

    /**
     * Marks the task failed and saved, takes it out of the queue, releases the pipeline and
     * broadcasts FAIL. It does not start the next task itself; that waits for the next publish or
     * enqueue call.
     */
    private void failTask(PublishTask task, int errorCode) {
        Logger.warn(logTag, "notifyProcessFail : " + task.id + ", reason: " + errorCode);
        task.failed = true;
        task.uploading = false;
        updateProgress(task, -1);
        saveTask(task);
        queue.remove(task);
        busy.set(false);
        LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUploading").putExtra("status", UploadStatus.FAIL).putExtra("data", Parcels.wrap(task)));
    }

    /**
     * Identical values are skipped, so repeated callbacks at the same percentage send one
     * broadcast; -1 is used by failTask to signal failure.
     */
    private void updateProgress(PublishTask task, int progress) {
        if (task.progress == progress)
            return;

        task.progress = progress;
        LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUploading").putExtra("status", UploadStatus.UPLOADING).putExtra("data", Parcels.wrap(task)).putExtra("progress", progress));
    }

    /**
     * One listener per upload stage; the generic TransferTask callbacks are cast to BucketRequest
     * and passed to the three handlers below.
     */
    private TransferListener<BucketRequest> createUploadCallback(final PublishTask task) {
        return new TransferListener() {
            int progress;
            boolean done;

            // A finished upload advances the task; after UPLOAD_THUMBNAIL this starts UPLOAD_POST.
            public void onUploaded(BucketRequest o) {
                done = true;
                proceedToNextState(task);
            }

            // Upload progress 0..100 is mapped into the current stage's range, as with the
            // encoders.
            public void onUploadProgress(BucketRequest o, int progress) {
                int prog = getProgressFor(task.state.percentage, State.getNextPercentage(task.state), progress);
                updateProgress(task, prog);
                this.progress = progress;
            }

            // The uploader's own error code is passed straight through as the failure reason.
            public void onUploadFailed(BucketRequest o, int errorCode) {
                failTask(task, errorCode);
            }

            @Override
            public void onSuccess(TransferTask transferTask) {
                onUploaded((BucketRequest) transferTask);
            }

            @Override
            public void onFailure(TransferTask transferTask, int i) {
                onUploadFailed((BucketRequest) transferTask, i);
            }

            @Override
            public void onProgress(TransferTask transferTask, int i) {
                onUploadProgress((BucketRequest) transferTask, i);
            }
        };
    }

    /**
     * Returns false when the file at source cannot be decoded, since decodeFile then yields null.
     */
    public static boolean makeLowQualitySnapshotFromPath(Context context, String source, File f) {
        Logger.warn(logTag, "makeLowQualitySnapshot { " + source + " => " + f + " }");

        return saveLowQualitySnapshot(context, BitmapFactory.decodeFile(source), f);
    }

    /**
     * Writes a quality-50 JPEG and recycles the bitmap only on success; a null bitmap returns
     * false without writing.
     */
    public static boolean saveLowQualitySnapshot(Context context, Bitmap bitmap, File f) {
        Logger.warn(logTag, "makeLowQualitySnapshot { " + bitmap + " => " + f + " }");

        if (bitmap != null) {
            try {
                // The bitmap is recycled after writing, so callers must not use it after a true
                // result.
                BitmapUtils.saveBitmap(bitmap, f, Bitmap.CompressFormat.JPEG, 50);
                bitmap.recycle();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * The source must decode to a bitmap, because its size is logged before any check. Both
     * bitmaps are recycled, the source one in finally even when saving fails.
     */
    public static void makeThumbnail(Context context, File source, File f) {
        Logger.warn(logTag, "makeThumbnail { " + source + " => " + f + " }");

        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        Logger.warn(logTag, "  source: " + bitmap.getWidth() + "x" + bitmap.getHeight());

        try {
            // ThumbnailUtils center-crops to a 160x160 square before scaling, and the result is
            // saved at JPEG quality 100.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 160, 160);
            Logger.warn(logTag, "  thumbnail: " + thumbnail.getWidth() + "x" + thumbnail.getHeight());
            BitmapUtils.saveBitmap(thumbnail, f, Bitmap.CompressFormat.JPEG, 100);
            thumbnail.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Requires a bound feed, since the thumbnail is named by its source id. No thumbnail is made
     * if the snapshot could not be written.
     */
    public void makeSnapshotAndThumbnail(PublishTask task, String path) {
        if (TextUtils.isEmpty(task.feed.source.id)) {
            throw new IllegalStateException("Bind feed with task first.");
        }

        File snapshot = task.getSnapshot();
        boolean good = makeLowQualitySnapshotFromPath(context, path, snapshot);
        if (good) {
            File thumbnail = FileUtils.getThumbnailFile(task.feed.source.id);
            makeThumbnail(context, snapshot, thumbnail);
        }
        else {
            Logger.debug(logTag, "Failed to make snapshot : " + snapshot);
        }
    }
}
