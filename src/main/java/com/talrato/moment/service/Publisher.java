/*
 * Runs a persistent upload queue for posts on its own handler thread, one task at a time. Each
 * Task walks the State steps in order: handleMessage runs the step for the message's state
 * ordinal. That step's asynchronous callback then posts the next ordinal through
 * notifyAndProcessNextState, or ends the run through onProcessFail or onProcessSuccess. The busy
 * flag lets only one task run; processNext claims it and hands it to a task that has not failed,
 * and this class releases it on the success, failure and terminated paths. Tasks live in a map and
 * on disk as a per-user id list plus one serialized file per task, and progress and status go out
 * as FeedsUploading broadcasts.
 */
package com.talrato.moment.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;

import com.talrato.moment.R;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.base.settings.AppSettings;
import com.talrato.moment.framework.unity.UnityImageLoader;
import com.talrato.moment.model.enums.FeedAction;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.FeedApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.StringUtils;
import com.google.common.base.Joiner;
import com.google.common.io.Closer;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class Publisher extends HandlerThread implements Handler.Callback {
	
	static final String TAG = Publisher.class.getSimpleName();
	
	/**
	 * Status values sent under the "status" extra of FeedsUploading broadcasts: PREPARE on a first
	 * send, UPLOADING on each progress change, FAIL or SUCCESS at the end.
	 */
	public static enum UploadStatus {
		PREPARE,
		UPLOADING,
		SUCCESS,
		FAIL;
	}
	
	/**
	 * Upload steps in run order; a message's what field is the ordinal, so the declared order is
	 * the order handleMessage runs them. Each number is the percentage at which that step starts.
	 */
	public static enum State {
		
		REQUEST_ID(10), UPLOAD_SNAPSHOT(15), UPLOAD_DECORATED_SNAPSHOT(20), UPLOAD_THUMBNAIL(25), 
		CONVERT_VIDEO(35), UPLOAD_VIDEO(45), CONVERT_VIDEO_LQ(60), UPLOAD_VIDEO_LQ(75),
		UPLOAD_LINKS(85), UPLOAD_POST(90);
		
		int percentage;
		State(int i) { percentage = i; }
		
		/**
		 * Returns current percentage.
		 */
		static int getPercentage(State state) {
			// The first step reports 0 instead of its own 10, so a new task starts at 0%;
			// UPLOAD_THUMBNAIL, for example, gives 25.
			return state.ordinal() > 0 ? state.percentage : 0;
		}
		
		/**
		 * Returns next percentage.
		 */
		static int getNextPercentage(State state) {
			final State[] values = State.values();
			final int nextIndex = state.ordinal() + 1;
			// A step's band ends where the next step starts, or at 100 after the last;
			// CONVERT_VIDEO gives 45 and UPLOAD_POST gives 100.
			return nextIndex >= values.length ? 100 : values[nextIndex].percentage;
		}
	};
	
	/**
	 * Persisted upload job; the whole object, feed included, is serialized to its task file, so
	 * its fields must stay serializable. terminated stops further steps, and failed keeps
	 * processNext from picking the task until send resumes it.
	 */
	public static class Task implements Serializable {
		
		public String id;
		public String snapshotPath;
		
		public State state;
		public int progress;
		public boolean terminated;
		public boolean failed;
		
		public Feed feed;
		
		Task(String taskId) {
			// New tasks start at the first step, REQUEST_ID.
			state = State.values()[0];
			id = taskId;
		}
		
		@Override
		public String toString() {
			return com.google.common.base.MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("snapshot_path", snapshotPath)
				.add("state", state)
				.add("progress", progress)
				.add("terminated", terminated)
				.add("failed", failed)
				.add("feed", feed).toString();
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T  extends Serializable> T readObject2(final File file) throws IOException {
		final Closer closer = Closer.create();
		
		try {
			// The stream is registered with the Closer so the finally block closes it on every
			// path; the cast is unchecked, so a wrong type only fails where the caller assigns the
			// result.
			return (T) closer.register(new ObjectInputStream(new FileInputStream(file))).readObject();
		} catch (Exception e) {
			// Closer.rethrow passes IOException and unchecked exceptions through and wraps others,
			// such as ClassNotFoundException, in a RuntimeException.
			throw closer.rethrow(e);
		} finally {
			closer.close();
		}
	}
	
	public static void writeObject2(final Serializable o, final File file) throws IOException {
		final Closer closer = Closer.create();
		
		try {
			// Same close-on-every-path pattern as readObject2.
			closer.register(new ObjectOutputStream(new FileOutputStream(file))).writeObject(o);
		} catch (Exception e) {
			throw closer.rethrow(e);
		} finally {
			closer.close();
		}
	}
	
	private static volatile Publisher instance;
	/**
	 * Lazily created singleton with double-checked locking on a volatile field; it keeps the
	 * application context rather than the caller's.
	 */
	public static Publisher getInstance(Context context) {
		if (instance == null) {
			synchronized (Publisher.class) {
				if (instance == null) {
					instance = new Publisher(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	public static void clearCache() {
		// Deletes the whole upload directory; the in-memory task map is left as it is.
		FileUtils.delete(FileUtils.getUploadDir());
	}
	
    final Context context;
	private final Handler handler;
	/**
	 * Pending tasks by task id, which is also the feed's attachment id; it is read and changed
	 * from public methods as well as from handler and callback code.
	 */
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	/**
	 * True while one task's step chain runs; processNext claims it with compareAndSet.
	 */
	private final AtomicBoolean busy = new AtomicBoolean();
	/**
	 * Id list for the user signed in when the singleton was built; it is fixed for the life of the
	 * instance.
	 */
	private final File taskListFile;
    
	private Publisher(Context context) {
		super(TAG);
		
		this.context = context;
		this.taskListFile = getTaskFile(UserSession.getUserId());
		
		// Restored tasks come back marked failed, so none runs until send is called for it.
		loadTasks();
		
		// start() must come before the Handler, since getLooper() waits for the started thread's
		// looper.
		start();
		handler = new Handler(this.getLooper(), this);
	}
	
	public static Task createTask(Feed feed, String snapshotPath) {
		// The new id is both the task id and the attachment id, which is how getTask(feed) finds
		// the task again.
		final String taskId = feed.source.attachment.id = FeedListChecker.newId();
		feed.provider = Feed.Provider.REPOST;
		// loadTasks sets the same provider and createdAt on restore.
		feed.createdAt = Long.MAX_VALUE;
		final Task task = new Task(taskId);
		task.feed = feed;
		task.snapshotPath = snapshotPath;
		Logger2.debug(TAG, "createTask : " + task);
		
		return task;
	}
	
	public static File getTaskFile(String userId) {
		// The list file and each task file share this naming: an MD5 of the user id or of the task
		// id.
		return FileUtils.getTaskFile(StringUtils.md5(userId));
	}
	
	public static File getSnapshotFile(String id) {
		return FileUtils.getCacheFile(StringUtils.md5(id), "jpg");
	}
	
	/**
	 * The original video is keyed by the task id; the converted copies use id + "_hq" and id +
	 * "_lq", each hashed as its own key.
	 */
	public static File getVideoFile(String id) {
		return FileUtils.getCacheFile(StringUtils.md5(id), "mp4");
	}
	
	public static File getLinksFile(String id) {
		return FileUtils.getCacheFile(StringUtils.md5(id + "_links"), "json");
	}
	
	private void loadTasks() {
		if (taskListFile.exists()) {
			try {
				// Each line of the list file is one task id.
				for (String id : Files.readLines(taskListFile, Charset.defaultCharset())) {
					final File file = getTaskFile(id);
					Logger2.debug(TAG, "check task : " + id + " : " + file);
					if (file.exists()) {
						try {
							final Task task = readObject2(file);
							task.failed = true; // set all failed flag
							task.feed.provider = Feed.Provider.REPOST;
							task.feed.createdAt = Long.MAX_VALUE;
							tasks.put(task.id, task);
							Logger2.debug(TAG, "loadTasks : " + task);
						} catch (Exception e) {
							e.printStackTrace();
							// An unreadable task file drops the task and all its files;
							// deleteTaskFiles also rewrites the list file.
							deleteTaskFiles(id);
						}
					} else {
						deleteTaskFiles(id);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveTasks() {
		Logger2.debug(TAG, "saveTasks : " + tasks);
		try {
			// Replaces the list with the current map keys, one per line; an empty map writes an
			// empty file.
			Files.write(Joiner.on("\n").join(tasks.keySet()), taskListFile, Charset.defaultCharset());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void saveTask(Task task) {
		Logger2.debug(TAG, "saveTask : " + task);
		try{
			// Overwrites the task's file with its current step, progress and flags.
			writeObject2(task, getTaskFile(task.id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Task getTask(Feed feed) {
		// Looks up by the feed's attachment id; null when no pending task has that id.
		return tasks.get(feed.source.attachment.id);
	}
	
	public List<Feed> getFeeds() {
		return (List) Pipeline.from(tasks.values())
				.map(TaskFeedFunction.getInstance())
				.collect(Collectors.toList());
	}
	
	static Feed getFeed(Task task) {
		return task.feed;
	}
	
	public void send(Task task) {
		Logger2.debug(TAG, "send : " + task);
		// A new task is stored and persisted before its PREPARE broadcast; a known one, such as a
		// restored failed task, is resumed only when no task is running.
		if (!tasks.containsKey(task.id)) {
			tasks.put(task.id, task);
			saveTask(task);
			saveTasks();
			Broadcasts.send(context, new Intent("com.talrato.moment.FeedsUploading").putExtra("status", UploadStatus.PREPARE).putExtra("data", (Parcelable) task.feed));
			resumeTask(task);
		} else {
			if (!busy.get()) {
				resumeTask(task);
			}
		}
	}
	
	private void resumeTask(Task task) {
		task.failed = false;
		// Progress restarts at the saved step's start, so that step is repeated from its
		// beginning; a task stopped in UPLOAD_VIDEO restarts at 45.
		task.progress = State.getPercentage(task.state);
		processNext(); // Start if not process yet
	}
	
	public void terminate(Task task) {
		// The flag is set before removal so the next handleMessage or conversion callback for this
		// task stops instead of advancing.
		task.terminated = true;
		removeTask(task);
	}
	
	private void removeTask(Task task) {
		deleteTaskFiles(task.id);
	}
	
	/**
	 * Works from the id alone, so it also serves ids with no Task: it drops the map entry, deletes
	 * every file keyed by the id and rewrites the list.
	 */
	private void deleteTaskFiles(String id) {
		Logger2.debug(TAG, "remove " + id);
		tasks.remove(id);
		FileUtils.delete(getTaskFile(id));
		FileUtils.delete(getSnapshotFile(id));
		FileUtils.delete(getVideoFile(id));
		FileUtils.delete(getVideoFile(id + "_hq"));
		FileUtils.delete(getVideoFile(id + "_lq"));
		FileUtils.delete(getLinksFile(id));
		saveTasks();
	}
	
	/* package */ final void processNext() {
		Logger2.debug(TAG, "processNext { busy: " + busy.get() + ", size: " + tasks.size() + " }");
		
		// compareAndSet lets only one caller start a chain; when every task has failed, the flag
		// is released and nothing is posted.
		if (!tasks.isEmpty() && busy.compareAndSet(false, true)) {
			Logger2.debug(TAG, "processNext " + tasks.values());
			// Find the first task that has not failed; failed tasks wait for send().
			Task t = null;
			// ConcurrentHashMap has no fixed order, so the task picked here need not be the one
			// sent first.
			for (Task candidate : tasks.values()) {
				if (!candidate.failed) {
					t = candidate;
					break;
				}
			}
			if (t == null) {
				busy.set(false);
				return;
			}
			
			// Posts the task at its saved step, so it continues where it stopped.
			handler.obtainMessage(t.state.ordinal(), t).sendToTarget();
		}
	}

	// Set when the high-quality conversion failed; the low-quality pass is then skipped.
	boolean conversionFailed;
	
	private int interpolate(int since, int until, int ratio) {
		// Maps a 0 to 100 ratio into since..until with integer math; since 45, until 60 and ratio
		// 50 give 45 + 15*50/100 = 52.
		return since + (until - since) * ratio / 100;
	}
	
	/* package */ final void notifyAndProcessNextState(Task task) {
		// Must not be called from the last step, since ordinal + 1 would run past the enum;
		// UPLOAD_POST ends through onProcessSuccess instead.
		Logger2.info(TAG, "notifyAndProcessNextState : " + task.id + ", " + State.values()[task.state.ordinal()+1]);
		saveTask(task);
		notifyProgress(task, task.progress);
		// Each step runs as a message on the handler thread, whatever thread the callback came in
		// on.
		handler.obtainMessage(task.state.ordinal() + 1, task).sendToTarget();
	}
	
	/**
	 * Jumps to a chosen step instead of the next one; used to skip the low-quality steps.
	 */
	private void notifyAndProcessState(Task task, State state) {
		Logger2.info(TAG, "notifyAndProcessNextState : " + task.id + ", " + state);
		saveTask(task);
		notifyProgress(task, task.progress);
		handler.obtainMessage(state.ordinal(), task).sendToTarget();
	}
	
	private void onProcessSuccess(Task task) {
		Logger2.info(TAG, "notifyProcessSuccess : " + task.id);
		// Reports 100, deletes the task and its files, then frees the queue for the next task.
		notifyProgress(task, 100);
		removeTask(task);
		busy.set(false);
		processNext();
	}
	
	/* package */ final void onProcessFail(Task task) {
		Logger2.info(TAG, "notifyProcessFail : " + task.id);
		// The failed flag keeps processNext from picking this task again until send resumes it;
		// progress -1 marks the failure in the UPLOADING broadcast.
		task.failed = true;
		notifyProgress(task, -1);
		saveTask(task);
		busy.set(false);
		Broadcasts.send(context, new Intent("com.talrato.moment.FeedsUploading").putExtra("status", UploadStatus.FAIL).putExtra("data", (Parcelable) task.feed));
		processNext();
	}
	
	private void notifyProgress(Task task, int percentage) {
		// Only changed values are broadcast, so a repeated percentage sends nothing.
		if (task.progress != percentage) {
			task.progress = percentage;
			Broadcasts.send(context, new Intent("com.talrato.moment.FeedsUploading").putExtra("status", UploadStatus.UPLOADING).putExtra("data", (Parcelable) task.feed).putExtra("progress", percentage));
		}
	}
	
	private void uploadVideoFile(final Task task, File file, String type) {
		Logger2.info(TAG, "Check video file { source: " + file + ", target: " + type + ", health: " + file.exists() + " }");
		// The remote path is type/feedId.mp4, such as post/ for the standard video and post.l/ for
		// the low-quality one.
		final DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest("web.storage.example", type + "/" + task.feed.id + ".mp4", file.getPath());
		DownloadManager.getInstance(context).enqueue(request, createUploadCallback(task));
	}
	
	private void uploadLinksFile(final Task task, File file, String type) {
		Logger2.info(TAG, "Check links file { source: " + file + ", target: " + type + ", health: " + file.exists() + " }");
		final DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest("res.storage.example", type + "/" + task.feed.id + ".json", file.getPath());
		DownloadManager.getInstance(context).enqueue(request, createUploadCallback(task));
	}
	
	@Override
	public boolean handleMessage(final Message msg) {
		// msg.what is a State ordinal and msg.obj the task, as posted by processNext and the
		// notify methods.
		final State state = State.values()[msg.what];
		final Task task = (Task) msg.obj;
		// A terminated task is dropped without running its step: the queue is released and the
		// next task started.
		if (task.terminated) {
			Logger2.debug(TAG, "terminate " + task);
			busy.set(false);
			processNext();
		} else {
			task.state = state;
			// Progress resets to the step's start before the step runs.
			task.progress = State.getPercentage(state);
			
			FileLog.debug(TAG, "process <" + state + "> " + task);
			
			switch (state) {
			
			case REQUEST_ID:
				FeedApi.requestId().execute(new ApiCallback2<String>() {
					@Override
					public void onSuccess(final String id) {
						// Replaces the last character of the returned id with "=", so "abc1"
						// becomes "abc="; the result serves as both feed id and source id.
						String feedId = id.substring(0, id.length()-1) + "=";
						task.feed.source.id = feedId;
						task.feed.id = feedId;
						notifyAndProcessNextState(task);
					}
					
					@Override
					public void onError(final ResponseException ex) {
						FileLog.logError(ex);
						onProcessFail(task);
					}
				});
				break;
			
			case UPLOAD_SNAPSHOT:
				// Snapshots are stored under the task id but uploaded under the feed id from
				// REQUEST_ID.
				final File file = getSnapshotFile(task.id);
				final DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest("utw-faceon", "thumbnail/" + task.feed.id + ".jpg", file.getPath());
				DownloadManager.getInstance(context).enqueue(request, createUploadCallback(task));
				break;
				
			case UPLOAD_DECORATED_SNAPSHOT:
				File source = getSnapshotFile(task.id);
				File target = FileUtils.getDecoratedSnapshotFile(task.feed.id + "_p");
				// The decorated image is built only when missing, so a retried step reuses the
				// earlier file.
				if (!target.exists()) {
					makeDecoratedSnapshot(context, source, target);
				}
				final DownloadManager.DownloadRequest req1 = new DownloadManager.DownloadRequest("utw-faceon", "thumbnail/" + task.feed.id + "_p.jpg", target.getPath());
				DownloadManager.getInstance(context).enqueue(req1, createUploadCallback(task));
				break;
				
			case UPLOAD_THUMBNAIL:
				source = getSnapshotFile(task.id);
				target = FileUtils.getThumbnailFile(task.id);
				// Same reuse as above for the thumbnail.
				if (!target.exists()) {
					makeThumbnail(context, source, target);
				}
				final DownloadManager.DownloadRequest req2 = new DownloadManager.DownloadRequest("utw-faceon", "thumbnail/" + task.feed.id + "_n.jpg", target.getPath());
				DownloadManager.getInstance(context).enqueue(req2, createUploadCallback(task));
				break;
			
			case CONVERT_VIDEO:
				source = getVideoFile(task.id);
				target = getVideoFile(task.id + "_hq");
				// Removes output left from an earlier try before converting.
				FileUtils.delete(target);
				FileLog.debug(TAG, "[CONVERT_VIDEO] source: " + source + ", target: " + target);
				// VR attachments go through convert with the copy fallback; others go through
				// transcode with 640, 640, 1333333 and the TranscodeListener.
				if (Attachment.Type.isVr(task.feed.source.attachment.type)) {
					UnityImageLoader.getInstance().convert(source.getPath(), target.getPath(), new CopyVideoListener(Publisher.this, task, task, source, target));
				} else {
					UnityImageLoader.getInstance().transcode(source.getPath(), target.getPath(), 640, 640, 1333333, 1, new TranscodeListener(Publisher.this, task, task, source, target));
				}
				break;
				
			case UPLOAD_VIDEO:
				uploadVideoFile(task, getVideoFile(task.id + "_hq"), "post");
				break;
			
			case CONVERT_VIDEO_LQ:
				// Jumps to UPLOAD_LINKS, passing over UPLOAD_VIDEO_LQ too, when the standard
				// conversion failed or the attachment is VR.
				if (conversionFailed || Attachment.Type.isVr(task.feed.source.attachment.type)) {
					FileLog.warn(TAG, "Skip converting low-quality video ...");
					notifyAndProcessState(task, State.UPLOAD_LINKS);
					break;
				}
				
				source = getVideoFile(task.id);
				target = getVideoFile(task.id + "_lq");
				FileUtils.delete(target);
				FileLog.debug(TAG, "[CONVERT_VIDEO_LQ] delete " + target);
				// The low-quality pass uses 480, 480 and 800000 where the standard one uses 640,
				// 640 and 1333333.
				UnityImageLoader.getInstance().transcode(source.getPath(), target.getPath(), 480, 480, 800000, 1, new LowQualityListener(Publisher.this, task, task));
				break;
				
			case UPLOAD_VIDEO_LQ:
				uploadVideoFile(task, getVideoFile(task.id + "_lq"), "post.l");
				break;
				
			case UPLOAD_LINKS:
				File linksFile = getLinksFile(task.id);
				// Only an interactive attachment with an existing links file uploads it; every
				// other case moves on.
				if (Attachment.Type.isInteractive(task.feed.source.attachment.type)) {
					if (linksFile.exists()) {
						uploadLinksFile(task, linksFile, "links");
					} else {
						FileLog.warn(TAG, "Skip uploading links : " + linksFile.getPath());
						notifyAndProcessNextState(task);
					}
				} else {
					notifyAndProcessNextState(task);
				}
				break;
				
			case UPLOAD_POST:
				final AppSettings settings = AppSettings.getInstance(context);
				
				// The posted copy gets the server feed id as its attachment id and the coordinates
				// from settings.
				final Feed feed = task.feed.copy();
				feed.source.attachment.id = feed.id;
				feed.coordinates.set(settings.getLatitude(), settings.getLongitude());
				
				FeedApi.post(feed, conversionFailed).execute(new ApiCallback2<Feed>() {
					@Override
					public void onSuccess(Feed f) throws IOException {
						// 1. write to index
						ServiceLocator.getInstance(context).feedIndex.add(f);
						// 2. cache the uploaded video
						Files.move(getVideoFile(task.id + "_hq"), FileUtils.getVideoCacheFile(f.source.id));
						// 3. update feed data
						task.feed = feed;
						
						// The _hq video has to be moved before this call, because removeTask
						// deletes the _hq file; the SUCCESS and FeedsUpdated broadcasts go out
						// after the next task has been started.
						onProcessSuccess(task);
						Broadcasts.send(context, new Intent("com.talrato.moment.FeedsUploading").putExtra("status", UploadStatus.SUCCESS).putExtra("data", (Parcelable) f));
						// The FeedsUpdated broadcast carries the posted copy marked as a FEED item
						// and is sent 1000 ms later.
						task.feed.provider = Feed.Provider.FEED;
						Broadcasts.sendDelayed(context, new Intent("com.talrato.moment.FeedsUpdated").putExtra("action", FeedAction.POST).putExtra("data", (Parcelable) task.feed), 1000L);
					}
					
					@Override
					public void onError(ResponseException ex) {
						FileLog.logError(ex);
						onProcessFail(task);
					}
				});
				break;
				
			default:
				break;
			}
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// this plain Handler.
		return false;
	}
	
	/**
	 * Base listener for conversions: the converter's 0 to 100 progress is spread over the current
	 * step's band, so in CONVERT_VIDEO_LQ (60 to 75) a report of 40 gives 66.
	 */
	class TaskProgressListener extends UnityImageLoader.VideoProcessorListener {
		private final Task task;
		TaskProgressListener(final Task task) { this.task = task; }
		
		@Override
		public void onProgress(int percentage) {
			final int ip = interpolate(task.state.percentage, State.getNextPercentage(task.state), percentage);
			notifyProgress(task, ip);
		}
	}
	
	/**
	 * Each upload gets its own callback, which advances only once both progress 100 and onComplete
	 * have arrived, in either order; any error fails the task.
	 */
	private DownloadManager.DownloadProgressListener createUploadCallback(final Task task) {
		return new DownloadManager.DownloadProgressListener() {
			int lastProgress;
			boolean uploaded;
			
			@Override
			public void onProgress(int progress) {
				final int ip = interpolate(task.state.percentage, State.getNextPercentage(task.state), progress);
				notifyProgress(task, ip);
				lastProgress = progress;
				proceedIfDone();
			}
			
			@Override
			public void onError(int code) {
				onProcessFail(task);
			}
			
			@Override
			public void onComplete(File file, int code) {
				Logger2.debug(TAG, "accept : " + Integer.toHexString(hashCode()));
				uploaded = true;
				proceedIfDone();
			}
			
			private void proceedIfDone() {
				if (lastProgress == 100 && uploaded) {
					notifyAndProcessNextState(task);
				}
			}
		};
	}
	
	/**
	 * Returns true only when the image at path decodes; it is saved at JPEG quality 50.
	 */
	public static boolean makeSnapshot(Context context, String path, File target) {
		Logger2.info(TAG, "makeSnapshot { " + path + " => " + target + " }");
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		BitmapUtil.save(bitmap, target, Bitmap.CompressFormat.JPEG, 50);
		boolean success = false;
		if (bitmap != null) {
			success = true;
			bitmap.recycle();
		}
		return success;
	}

	public static void makeDecoratedSnapshot(Context context, File source, File target) {
		Logger2.info(TAG, "makeDecoratedSnapshot { " + source + " => " + target + " }");
		Bitmap srcBitmap = BitmapFactory.decodeFile(source.getPath());
		// createBitmap then copy gives a mutable ARGB_4444 bitmap, which the Canvas needs to draw
		// on.
		Bitmap bitmap = Bitmap.createBitmap(srcBitmap).copy(Bitmap.Config.ARGB_4444, true);
		srcBitmap.recycle();
		
		// Generate 50% size play button image view
        Bitmap playBtnImg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.play_button_img)).getBitmap();
        playBtnImg = Bitmap.createScaledBitmap(playBtnImg, playBtnImg.getWidth() / 2, playBtnImg.getHeight() / 2, true);
		
		// The button is drawn centred: >> 1 halves the leftover space, so a 640-wide image and a
		// 100-wide button give x = 270.
		Canvas canvas = new Canvas(bitmap);
		
        // Place in the middle
        canvas.drawBitmap(playBtnImg, (canvas.getWidth() - playBtnImg.getWidth()) >> 1, (canvas.getHeight() - playBtnImg.getHeight()) >> 1, null);
		BitmapUtil.save(bitmap, target, Bitmap.CompressFormat.JPEG, 50);
		playBtnImg.recycle();
        bitmap.recycle();
	}
	
	public static void makeThumbnail(Context context, File source, File target) {
		Logger2.info(TAG, "makeThumbnail { " + source + " => " + target + " }");
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
		// Resized to 208x208 and saved at JPEG quality 70; both bitmaps are recycled after saving.
		Bitmap thumbnail = BitmapUtil.resize(bitmap, 208, 208);
		BitmapUtil.save(thumbnail, target, Bitmap.CompressFormat.JPEG, 70);
		thumbnail.recycle();
        bitmap.recycle();
	}
}
