/*
 * Shows media files from external storage in a grid grouped by folder, and returns the file the
 * user picks to the caller. onPostCreate asks the media scanner to scan storage for the intent's
 * mime types. When the scan completes, loadFolders runs on the UI thread and fills filesByFolder
 * and the spinner, and each spinner selection refills ThumbnailAdapter. When a bound file lacks a
 * duration or thumbnail, the adapter posts a ThumbnailTask to taskQueue; the task writes those
 * fields into the shared MediaFile, saves a JPEG thumbnail if needed and broadcasts the media id
 * so that cell is rebound. A tap hands the file to onMediaPicked, which checks video limits and
 * finishes with the file as the result.
 */
package com.talrato.moment.ui.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.LooperThread;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageFader;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.ui.gallery.model.MediaFile;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.google.common.base.Splitter;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class GalleryActivity extends LayerFragmentActivity {
  private static final String TAG99 = "GalleryActivity";

  @BindView(R.id.listview) RecyclerView listView;

  @BindView(R.id.spinner_nav)
  Spinner spinner;

  private ThumbnailAdapter adapter;
  private ArrayAdapter<CharSequence> folderAdapter;
  /**
   * Files from the last folder scan, grouped by folder name. The keys are copied into
   * folderAdapter, and selectFolder maps a spinner entry back to its files here.
   */
  private final Multimap<CharSequence, MediaFile> filesByFolder
          = ArrayListMultimap.create();

  /**
   * Name of the folder last shown. It is kept across rescans so loadFolders can select it again
   * while it still exists.
   */
  private CharSequence selectedFolder;
  /**
   * Mime type string of the last scan. Being static, it outlives the activity instance and lets
   * onPostCreate tell scanMedia whether the requested type differs from the previous visit.
   */
  private static String currentMimeType;

  /**
   * While attached to a window, a back press dismisses it and onStart and onStop resume and pause
   * it.
   */
  private GalleryTutorialView tutorialView;

  /**
   * Wires up the grid, whose column count comes from getSpanCount, and the folder spinner, whose
   * selection calls selectFolder. The adapter starts empty and is filled only after the scan
   * started in onPostCreate finishes.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);

    getSupportActionBar().setTitle("");
    getToolbarController().setIconState(MaterialMenuDrawable.IconState.ARROW)
            .setNavigationClickListener(v -> GalleryActivity.this.onNavigationClick(v));
    adapter = new ThumbnailAdapter(this, Lists.newArrayList());
    listView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
    listView.setItemAnimator(new DefaultItemAnimator());
    listView.setAdapter(adapter);

    folderAdapter = new ArrayAdapter<>(getApplicationContext(),
            R.layout.gallery_spinner_item, Lists.newArrayList());
    folderAdapter.setDropDownViewResource(R.layout.gallery_spinner_dropdown_item);
    spinner.setAdapter(folderAdapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
        selectFolder(position);
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    unregisterBackStackListener();
  }

  private void onNavigationClick(View v) {
    onBackPressed();
  }

  /**
   * The tutorial is deferred to the first pre-draw so that it appears over a window that has
   * already been laid out.
   */
  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    boolean needTutorialVideo = getIntent().getBooleanExtra("need_tutorial_video", false);
    if (needTutorialVideo) {
      final View contentView = getWindow().getDecorView().getRootView();
      contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
        @Override public boolean onPreDraw () {
          // The listener is removed first so the tutorial is shown once and not on every frame.
          contentView.getViewTreeObserver().removeOnPreDrawListener(this);
          showTutorial();
          return true;
        }
      });
    }
    // Passes true when the intent's type differs from the previous scan's type. For example,
    // opening with "video/mp4" after an "image/jpeg" visit passes true.
    scanMedia(!TextUtils.equals(currentMimeType, getIntent().getType()), needTutorialVideo);
  }

  /**
   * Back closes an attached tutorial first and leaves the activity only when no tutorial is
   * showing.
   */
  @Override public void onBackPressed() {
    if (tutorialView != null && tutorialView.isAttachedToWindow()) {
      tutorialView.dismiss();
    } else super.onBackPressed();
  }

  @Override protected void onStart() {
    super.onStart();
    AnalyticsHelper.setCurrentScreen("Studio_Album");
    if (tutorialView != null && tutorialView.isAttachedToWindow()) {
      tutorialView.resume();
    }
  }

  @Override protected void onStop() {
    super.onStop();
    if (tutorialView != null && tutorialView.isAttachedToWindow()) {
      tutorialView.pause();
    }
  }

  /**
   * Unregisters the adapter's receiver and cancels the queued thumbnail tasks so that none of them
   * refresh a destroyed list.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    adapter.release();
  }

  /**
   * Adds a single Refresh action with item id 1, which onOptionsItemSelected matches.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, 1, 0, "Refresh")
            .setIcon(R.drawable.refresh_icon)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 0:
        AnalyticsHelper.logEvent("Studio", "GalleryInfo");
        showGalleryTutorial();
        return true;
      case 1:
        // Refresh drops every queued and pending thumbnail task and forgets their ids, so the
        // files found by the new scan can be queued again.
        adapter.cancelAll();
        scanMedia(true, false);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // Rescans external storage for the requested mime types, then reloads the folder list.
  private void scanMedia(boolean mimeChanged, final boolean showGuideIfNeed) {
    // Recorded before the scan so that the next onPostCreate compares against this request.
    currentMimeType = getIntent().getType();
    // Splits a comma list such as "Image/JPEG, video/mp4," into ["image/jpeg", "video/mp4"]: each
    // piece is trimmed, empty pieces are dropped and the rest are lowercased. A type made only of
    // commas yields an empty list, so the defaults below apply.
    final List<String> mimeTypes = Stream.fromIterable(Splitter.on(",")
            .omitEmptyStrings().trimResults().split((CharSequence)getIntent().getType()))
            .map(String::toLowerCase)
            .collect(Collectors.toList());

    if (mimeTypes.isEmpty()) {
      mimeTypes.add("image/jpeg");
      mimeTypes.add("video/mp4");
    }

    Logger.debug(TAG99, "* MimeTypes: " + mimeTypes);
    String[] types = new String[mimeTypes.size()];
    mimeTypes.toArray(types);

    // No loading dialog is shown when the call comes with the tutorial request.
    if (!showGuideIfNeed) LoadingDialog.show(this, R.string.refreshing, 0);

    final long t0 = System.currentTimeMillis();
    // Scans the whole external storage root, filtered by the mime types. The callbacks arrive off
    // the UI thread, so the result hops to runOnUiThread before any adapter is touched.
    MediaScannerConnection.scanFile(getApplicationContext(),
            new String[] {
                    Environment.getExternalStorageDirectory().toString()
            },
            types,
            new MediaScannerConnection.MediaScannerConnectionClient() {
              @Override public void onMediaScannerConnected() {
                Logger.debug(TAG99, "[MediaScannerConnection] onMediaScannerConnected ...");
              }

              @Override public void onScanCompleted(String path, Uri uri) {
                Logger.debug(TAG99, "[MediaScannerConnection] onScanCompleted: " + path + ", " + uri
                        + ", " + (System.currentTimeMillis() - t0) + " (ms)");
                // A scan that finishes after the activity started finishing is ignored, so no
                // views of a closing screen are filled.
                if (!isFinishing()) {
                  runOnUiThread(() -> this.loadFolders(mimeTypes, mimeChanged));
                }
              }

              private void loadFolders(List<String> mimeTypes, boolean mimeChanged) {
                GalleryActivity.this.loadFolders(mimeTypes, mimeChanged);
              }
            });
  }

  /**
   * Runs FolderScanTask for the mime types. onLoaded replaces the folder map and the spinner
   * entries, then shows the previously selected folder if it is still present.
   */
  @SuppressLint("StaticFieldLeak")
  private void loadFolders(List<String> mimeTypes, boolean mimeChanged) {

    new FolderScanTask(this, mimeTypes) {
      @Override protected void onPreLoad(Activity activity) {
        super.onPreLoad(activity);

        Calendar oneWeekAgo = Calendar.getInstance();
        oneWeekAgo.add(Calendar.DAY_OF_YEAR, -7);
      }

      @Override protected void onLoaded(Activity activity, Multimap<CharSequence, MediaFile>
              mediaFileMultimap) {
        filesByFolder.clear();
        filesByFolder.putAll(mediaFileMultimap);

        folderAdapter.clear();
        folderAdapter.addAll(filesByFolder.keySet());

        // Keeps the earlier folder selected after a rescan. If that folder vanished, getPosition
        // returns -1 and the first folder is shown instead; for example, a removed "Camera" folder
        // falls back to position 0.
        int position = 0;
        if (!TextUtils.isEmpty(selectedFolder)) {
          position = folderAdapter.getPosition(selectedFolder);
          if (position != -1)
            selectFolder(position);
          else {
            position = 0;
            selectFolder(0);
          }
        } else selectFolder(0);
        // Sets the spinner explicitly so that its visible entry matches the folder already loaded
        // into the grid.
        spinner.setSelection(position);
        Logger.debug(TAG99, "*** scanned " + filesByFolder.size() + " files. ");

        super.onLoaded(activity, mediaFileMultimap);
      }
    }.execute(mimeChanged);
  }

  /**
   * Column count used both by the layout manager, which reads it once in onCreate, and by the cell
   * padding in bindThumbnail, which reads it on every bind. It is 5 or 7 depending on
   * isInForeground when the network is available, otherwise 4.
   */
  public int getSpanCount() {
    final int spanCount;
    if (isNetworkAvailable()) {
      spanCount = isInForeground() ? 5 : 7;
    } else {
      spanCount = 4;
    }
    return spanCount;
  }

  /**
   * The record tile is returned at once. A video is returned only if it lasts at least
   * min_video_duration_sec and its frame rate is at most 90; otherwise a toast is shown and the
   * activity stays open. Images are returned without checks.
   */
  public void onMediaPicked(MediaFile item) {
    if (item.isRecord()) {
      setResult(Activity.RESULT_OK, new Intent().putExtra("data", Parcels.wrap(item)));
      finish();
    } else {
      // Converts seconds from resources to milliseconds, so a resource value of 3 gives 3000.
      long minDuration = getResources().getInteger(R.integer.min_video_duration_sec) * 1000;
      if (item instanceof MediaFile.Video) {
        MediaFile.Video video = (MediaFile.Video)item;
        if (video.duration < minDuration) {
          Logger.warn(TAG99, "duration is too short: " + video.duration);
          ToastUtils.showToast(this, R.string.film_too_short);
          return;
        }
        if (video.duration > Long.MAX_VALUE) {
          Logger.warn(TAG99, "duration is too long: " + video.duration);
          ToastUtils.showToast(this, R.string.import_video_too_long);
          return;
        }
        // Videos above 90 frames per second are refused.
        if (VideoInfo.getVideoFrameRate(item.path) > 90) {
          Logger.warn(TAG99, "frame rate doesn't support: " + VideoInfo.getVideoFrameRate(item
                  .path));
          ToastUtils.showToast(this, R.string.video_not_support);
          return;
        }
      }
      // The picked file is parceled under "data".
      setResult(RESULT_OK, new Intent().putExtra("data", Parcels.wrap(item)));
      finish();
    }
  }

  /**
   * Rebuilds the grid from scratch: the optional record tile first, then the folder's files. A
   * position past the end, such as 0 when there are no folders, leaves only the record tile, or an
   * empty grid.
   */
  private void selectFolder(int position) {
    if (position < folderAdapter.getCount()) {
      CharSequence key = folderAdapter.getItem(position);
      selectedFolder = key;
      adapter.clearItems();
      // When the add_record extra asks for it, the record tile always sits at index 0, ahead of
      // the files.
      if (shouldAddRecord()) {
        adapter.addItem(MediaFile.createRecordMediaFile());
      }
      adapter.addItems(filesByFolder.get(key));
      Logger.debug(TAG99, "change folder: " + key + ":" + adapter.getItemCount() + " (files)");
      Stream.fromIterable(filesByFolder.get(key)).forEach(GalleryActivity::logFile);
    } else {
      adapter.clearItems();
      if (shouldAddRecord()) {
        adapter.addItem(MediaFile.createRecordMediaFile());
      }
    }
  }

  private static void logFile(MediaFile file) {
    Logger.debug(TAG99, " - " + file);
  }

  private boolean shouldAddRecord() {
    return getIntent().getBooleanExtra("add_record", false);
  }

  /**
   * The intent type carries the comma-separated mime types that scanMedia parses. add_record puts
   * a record tile first in every folder, and need_tutorial_video shows the tutorial after the
   * first draw.
   */
  public static Intent createIntent(Context context, String mimeType, boolean addRecord, boolean
          needTutorialVideo) {
    return new Intent(context, GalleryActivity.class)
            .setType(mimeType)
            .putExtra("add_record", addRecord)
            .putExtra("need_tutorial_video", needTutorialVideo);
  }

  /**
   * The flag is set before the tutorial is shown, so later calls return early.
   */
  private void showTutorialIfFirstTime() {
    if (MiscPrefs.getInstance(this).isFlagSet("gallery:tutorial")) {
      return;
    }
    MiscPrefs.getInstance(this).setFlag("gallery:tutorial", true);
    showGalleryTutorial();
  }

  // Shows the tutorial video dialog when enabled, otherwise the gallery tutorial on first use.
  private void showTutorial() {
    // If the settings report no pending tutorial, falls back to the one-time gallery tutorial.
    // Otherwise it shows the video dialog and also sets the first-time flag so the gallery
    // tutorial is skipped later.
    if (!ServiceManager.getInstance(getActivity()).settings.isGalleryTutorialPending()) {
      showTutorialIfFirstTime();
      return;
    }
    MiscPrefs.getInstance(this).setFlag("gallery:tutorial", true);
    CommonDialogs.create30SecVideoDialog(getActivity()).show();
  }

  private void showGalleryTutorial() {
  }

  /**
   * Cell holding the record overlay, the thumbnail and the duration label; bindThumbnail toggles
   * which of them are visible.
   */
  static class ThumbnailViewHolder extends AppRecyclerView.BaseViewHolder {
    @BindView(R.id.record_view) View record;
    @BindView(R.id.imageview) ImageView thumbnail;
    @BindView(R.id.textview) TextView duration;

    ThumbnailViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Binds MediaFile cells and owns the background thumbnail work. pendingTasks maps a media id to
   * its queued task so a completion broadcast can find the cell, and pendingIds stops the same id
   * from being queued twice.
   */
  private static class ThumbnailAdapter extends AppRecyclerView.BaseListAdapter {
    private final AppRecyclerView.OnItemClickListener clickListener;
    private final List<Long> pendingIds;
    private final Map<Long, ThumbnailTask> pendingTasks;
    private LooperThread taskQueue;
    private final BroadcastReceiver updateReceiver;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindThumbnail((ThumbnailViewHolder) holder, position);
    }

    ThumbnailAdapter(Context context, List<?> items) {
      super(context, items);
      clickListener = (view, position) -> ThumbnailAdapter.this
              .onItemClick(view, position);
      pendingIds = Lists.newArrayList();
      pendingTasks = Maps.newHashMap();
      taskQueue = new LooperThread("TalratoGallery");
      updateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
          // Broadcasts without an id, or whose task is unknown or cancelled, are ignored.
          // Otherwise the task is removed and the cell holding the same MediaFile is rebound,
          // which shows the duration and thumbnail the task wrote into it.
          long mediaId = intent.getLongExtra("data", -1);
          if (mediaId == -1) return;
          ThumbnailTask task = pendingTasks.remove(mediaId);
          if (task == null || task.cancelled) return;
          int pos = indexOfItem(task.file);
          if (pos >= 0) notifyItemChanged(pos);
          else Logger.warn(TAG99, "ERR: " +
                  "" + "cannot find corresponding item to update: " + String.valueOf(task.file));
        }
      };
      // Registered once per adapter and removed in release, which the activity calls from
      // onDestroy.
      LocalBroadcasts.register(context, updateReceiver, "event_fetch_completed");
    }

    /**
     * The cast relies on the adapter's context being the GalleryActivity that created it.
     */
    private void onItemClick(View view, int position) {
      ((GalleryActivity) getContext()).onMediaPicked((MediaFile)getItem(position));
    }

    /**
     * A task that is already running finishes its current run. Any broadcast it then sends finds
     * no entry in pendingTasks and is ignored.
     */
    public void cancelAll() {
      taskQueue.cancelAll();
      for (ThumbnailTask task : pendingTasks.values()) {
        task.cancel();
      }
      pendingTasks.clear();
      pendingIds.clear();
    }

    public void release() {
      LocalBroadcasts.unregister(getContext(), updateReceiver);
      taskQueue.cancelAll();
      for (ThumbnailTask task : pendingTasks.values()) {
        task.cancel();
      }
      pendingTasks.clear();
    }

    public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
      ThumbnailViewHolder vh = new ThumbnailViewHolder(createItemView(parent, R.layout.gallery_thumbnail));
      vh.setOnItemClickListener(clickListener);
      return vh;
    }

    /**
     * Visibility is reset first because holders are recycled; otherwise a holder that last showed
     * the record tile would keep its thumbnail hidden.
     */
    public void bindThumbnail(final ThumbnailViewHolder holder, int position) {
      MediaFile file = (MediaFile) getItem(position);
      // Padding of 2 dp per cell is derived from the column count and the position, which keeps
      // the spacing between grid cells even.
      AppRecyclerView.GridSpacingDecoration.applyGridPadding(holder.itemView, ViewUtils.dpToPixels(2.0F),
              ((GalleryActivity) getContext()).getSpanCount(),
              position, false);

      holder.record.setVisibility(View.INVISIBLE);
      holder.thumbnail.setVisibility(View.VISIBLE);
      holder.duration.setVisibility(View.VISIBLE);
      if (file.isRecord()) {
        holder.record.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.INVISIBLE);
        holder.duration.setVisibility(View.INVISIBLE);
      } else if (file instanceof MediaFile.Video) {
        MediaFile.Video f = (MediaFile.Video)file;
        // set thumbnail image and duration to each cell

        int duration = (int) (f.duration);
        // A zero duration is displayed as formatted and the file is queued. Once the task fills in
        // the duration and broadcasts, the rebind shows the real value.
        holder.duration.setText(TimeUtils.formatDuration(duration, duration));
        if (duration == 0) {
          enqueueThumbnail(file);
        }

        // With no thumbnail path yet, the cell is blanked instead of keeping a recycled image, and
        // the queued task looks up or creates a thumbnail.
        if (TextUtils.isEmpty(file.thumbnail)) {
          holder.thumbnail.setImageDrawable(null);
          enqueueThumbnail(file);
          return;
        }

        // Loads the thumbnail file over a black placeholder. setPlaceholder also queues the file,
        // which does nothing if the id is already queued and otherwise lets the task write a
        // missing file.
        ImageLoader.with(getContext())
                .load(file.thumbnail)
                .placeholder(new ColorDrawable(0xFF000000))
                .into(new ImageTarget<Bitmap>() {
                  @Override public void onResult(Bitmap result, ImageLoader.LoadedFrom from) {
                    ImageFader.fadeInBitmap(holder.thumbnail, result);
                  }

                  @Override public void setError(Drawable error) {
                  }

                  @Override public void setPlaceholder(Drawable placeHolder) {
                    holder.thumbnail.setImageDrawable(placeHolder);
                    enqueueThumbnail(file);
                  }
                });

      } else if (file instanceof MediaFile.Image) {

        holder.duration.setText("");
        // The image's stored orientation is applied to the decoded thumbnail through the transform
        // below.
        int orientation = ((MediaFile.Image)file).orientation;

        if (TextUtils.isEmpty(file.thumbnail)) {
          holder.thumbnail.setImageDrawable(null);
          enqueueThumbnail(file);
          return;
        }

        ImageLoader.with(getContext())
                .load(file.thumbnail)
                .placeholder(new ColorDrawable(0xFF000000))
                .transform(bitmap -> rotateBitmap(orientation, bitmap))
                .into(new ImageTarget<Bitmap>() {
                  @Override public void onResult(Bitmap result, ImageLoader.LoadedFrom from) {
                    ImageFader.fadeInBitmap(holder.thumbnail, result);
                  }

                  @Override public void setError(Drawable error) {
                  }

                  @Override public void setPlaceholder(Drawable placeHolder) {
                    holder.thumbnail.setImageDrawable(placeHolder);
                    enqueueThumbnail(file);
                  }
                });
      }
    }

    private static Bitmap rotateBitmap(int orientation, Bitmap inputBitmap) {
      return BitmapUtils.rotateBitmap(inputBitmap, orientation);
    }

    // Each media id is queued at most once until cancelAll() clears the pending ids.
    private void enqueueThumbnail(MediaFile file) {
      // The broadcast handler removes an id from pendingTasks but not from pendingIds, so a file
      // whose task finished is not queued again when its cell is rebound.
      if (!pendingTasks.containsKey(file.id) && !pendingIds.contains(file.id)) {
        ThumbnailTask task = new ThumbnailTask(getContext(), file);
        pendingTasks.put(file.id, task);
        pendingIds.add(file.id);
        taskQueue.post(task);
      }
    }
  }

  /**
   * Fills missing metadata of one MediaFile in place and writes its thumbnail JPEG, then
   * broadcasts the media id when the grid's view of the file may have changed.
   */
  private static class ThumbnailTask implements Runnable {
    private final MediaFile file;
    private final Context context;
    /**
     * Checked only once, at the start of run; a task already past that check completes.
     */
    private boolean cancelled;

    ThumbnailTask(Context context, MediaFile file) {
      this.context = context;
      this.file = file;
    }

    public void cancel() {
      this.cancelled = true;
    }

    @Override public void run() {
      if (cancelled) return;
      if (file instanceof MediaFile.Video) {

        MediaFile.Video vf = (MediaFile.Video)file;
        boolean shouldBroadcast = false;

        if (vf.duration == 0) { // if no duration, fetch it from the media store
          vf.duration = MediaQueries.queryVideoDuration(context, vf.id);
          if (vf.duration > 0)
            shouldBroadcast = true;
        }

        if (vf.duration == 0) { // duration still not found: read it from the file
          vf.duration = MediaQueries.readVideoDuration(context, vf.path);
          if (vf.duration > 0) {
            shouldBroadcast = true;
          }
        }

        long duration = vf.duration;
        // The thumbnail path comes from the media store first. Failing that, it is a path in the
        // thumbnail directory derived from the id, which ensureVideoThumbnail then fills.
        if (TextUtils.isEmpty(vf.thumbnail)) {
          vf.thumbnail = MediaQueries.queryVideoThumbnail(context, vf.id);
        }

        if (TextUtils.isEmpty(vf.thumbnail)) {
          vf.thumbnail = thumbnailFile(vf).getPath();
        }

        // Returns false only when no bitmap could be produced, so a broadcast is also sent when an
        // existing thumbnail file was merely found.
        if (ensureVideoThumbnail(context, vf)) {
          shouldBroadcast = true;
        }
        if (shouldBroadcast) {
          LocalBroadcasts.sendLocal(context, new Intent("event_fetch_completed").putExtra("data", file.id));
        }

      } else if (file instanceof MediaFile.Image) {

        MediaFile.Image vf = (MediaFile.Image)file;
        boolean shouldBroadcast = false;
        // Orientation is always queried again so that the rotation in bindThumbnail uses the media
        // store's value.
        vf.orientation = MediaQueries.queryImageOrientation(context, vf.id);
        if (TextUtils.isEmpty(vf.thumbnail)) {
          vf.thumbnail = MediaQueries.queryImageThumbnail(context, vf.id);
        }

        if (TextUtils.isEmpty(vf.thumbnail)) {
          vf.thumbnail = thumbnailFile(vf).getPath();
        }
        if (ensureImageThumbnail(context, vf)) {
          shouldBroadcast = true;
        }

        if (shouldBroadcast) {
          LocalBroadcasts.sendLocal(context, new Intent("event_fetch_completed").putExtra("data", file.id));
        }
      }
    }

    /**
     * Writes a file only when it is missing or empty. It uses the media store's mini thumbnail
     * first, otherwise the original image decoded and reduced to 512x384. It returns false only
     * when neither source yields a bitmap; an IOException while saving is printed and the method
     * still returns true.
     */
    private boolean ensureImageThumbnail(Context context, MediaFile.Image vf) {
      File targetFile = new File(vf.thumbnail);
      if (!targetFile.exists() || targetFile.length() == 0) {
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                vf.id,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);
        if (bitmap != null) {
          try {
            BitmapUtils.saveBitmap(bitmap, targetFile, Bitmap.CompressFormat.JPEG);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            bitmap.recycle();
          }
        } else {
          // 2f * 256 by 2f * 192 gives 512 by 384. The decode is sized for that box, and
          // extractThumbnail then center-crops and scales to exactly 512x384.
          bitmap = BitmapUtils.decodeScaledBitmap(vf.path, (int) (2f * 256), (int) (2f * 192));
          if (bitmap == null) {
            return false;
          }
          Bitmap scaled = ThumbnailUtils.extractThumbnail(bitmap, (int) (2f * 256), (int) (2f * 192));
          // The decoded source is recycled right away; only the scaled copy is saved, and it is
          // recycled in finally whether or not the save succeeds.
          bitmap.recycle();
          try {
            BitmapUtils.saveBitmap(scaled, targetFile, Bitmap.CompressFormat.JPEG);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            scaled.recycle();
          }
        }
      }
      return true;
    }

    /**
     * Same scheme as for images: the media store's mini thumbnail, otherwise a frame taken from
     * the video file through ThumbnailUtils, saved without further scaling.
     */
    private boolean ensureVideoThumbnail(Context context, MediaFile.Video vf) {
      File targetFile = new File(vf.thumbnail);
      if (!targetFile.exists() || targetFile.length() == 0) {
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                vf.id,
                MediaStore.Video.Thumbnails.MINI_KIND,
                null);
        if (bitmap != null) {
          try {
            BitmapUtils.saveBitmap(bitmap, targetFile, Bitmap.CompressFormat.JPEG);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            bitmap.recycle();
          }
        } else {
          bitmap = ThumbnailUtils.createVideoThumbnail(vf.path, MediaStore
                  .Video.Thumbnails.MINI_KIND);
          if (bitmap == null) {
            return false;
          }
          try {
            BitmapUtils.saveBitmap(bitmap, targetFile, Bitmap.CompressFormat.JPEG);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            bitmap.recycle();
          }
        }
      }
      return true;
    }

    /**
     * The file name is HashUtils.hash of "<id>-thumb.jpg", placed in FileUtils.getThumbnailDir().
     */
    private File thumbnailFile(MediaFile file) {
      return new File(FileUtils.getThumbnailDir(), HashUtils.hash(file.id + "-thumb.jpg"));
    }
  }
}
