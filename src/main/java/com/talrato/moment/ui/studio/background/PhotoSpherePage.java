/*
 * Lists panorama background photos from a JSON manifest, downloads a chosen photo and reflects
 * each transfer in its list row. fetchPhotoList builds the list for loadPhotos. downloadPhoto
 * updates the photo's state and sends start, progress, complete and fail broadcasts. fileReceiver,
 * registered only between onStart and onStop, turns those broadcasts into row changes. When the
 * manifest checksum differs from the one stored on disk, the local files of every listed photo are
 * deleted before the list is returned.
 */
package com.talrato.moment.ui.studio.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.ManagedItem;
import com.talrato.moment.model.PanoramaPhoto;
import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.model.enums.FileTransferEvent;
import com.talrato.moment.service.DownloadManager2;
import com.talrato.moment.util.JsonUtils;
import com.talrato.moment.util.StringUtils;
import com.google.common.io.Files;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PhotoSpherePage extends PhotoListViewFragment {

  @Override
  public void loadPhotos(ResultCallback<List<PanoramaPhoto>> callback) {
    // The list always comes back through the callback: parsed photos on success, or an empty list
    // on a download or parse failure.
    fetchPhotoList("360bg_0001", callback);
  }

  @Override
  public void downloadPhoto(PanoramaPhoto photo) {
    // The application context is kept so the download callbacks can still broadcast after the
    // fragment has detached.
    Context context = getContext().getApplicationContext();
    // The prior state is saved so a failed download can put the photo back to it instead of
    // leaving it marked as downloading.
    ManagedItem.State state = photo.state;
    photo.state = ManagedItem.State.DOWNLOADING;
    Broadcasts.sendStart(context, ExtraFileType.PHOTO, photo.id);

    // Progress, completion and failure are not applied to views here; they go out as broadcasts
    // and fileReceiver maps them to the row, so a row that is off screen simply misses them.
    DownloadManager2.getInstance(context).download(ExtraFileType.PHOTO, "http://assets.example/" + photo.getRelativePath(), photo.getFile(),
    new DownloadManager2.DownloadCallback() {
      @Override
      public void onComplete(DownloadManager2.DownloadRequest request) {
        photo.state = ManagedItem.State.DOWNLOADED;
        Broadcasts.sendComplete(context, ExtraFileType.PHOTO, photo.id);
      }

      @Override
      public void onFail(DownloadManager2.DownloadRequest request) {
        photo.state = state;
        Broadcasts.sendFail(context, ExtraFileType.PHOTO, photo.id);
      }

      @Override
      public void onProgress(DownloadManager2.DownloadRequest request, int onePercent) {
        Broadcasts.sendProgress(context, ExtraFileType.PHOTO, photo.id, onePercent);
      }
    });
  }

  @Override
  public void loadThumbnail(PanoramaPhoto photo, ImageView iv) {
    // The thumbnail is saved at the photo's jpg path, which is the same file that deletePhoto
    // invalidates in the loader cache and deletes when the manifest changes.
    ImageLoader.with(getContext()).load("http://assets.example/" + photo.getThumbnailPath()).saveTo(photo.getJpgFile().getPath())
        .into(iv);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering in onStart and unregistering in onStop means broadcasts sent while the page is
    // stopped are lost, though the photo's state field is still updated by the download callbacks.
    Broadcasts.register(getContext(), fileReceiver, "com.talrato.moment.FileDownload");
  }

  @Override
  public void onStop() {
    super.onStop();
    Broadcasts.unregister(getContext(), fileReceiver);
  }
  
  /**
   * Only PHOTO broadcasts for an attached fragment are handled; the photo id locates the row, and
   * a row whose view holder is not currently bound is skipped.
   */
  private final BroadcastReceiver fileReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      ExtraFileType type = (ExtraFileType) intent.getSerializableExtra("file_type");
      if (type != ExtraFileType.PHOTO || !isAdded())
        return;
      String id = intent.getStringExtra("data");
      int index = ((PanoramaPhotoAdapter) mListView.getListAdapter()).indexOfPhoto(id);
      final PanoramaPhotoAdapter.ViewHolder vh = index >= 0 ? (PanoramaPhotoAdapter.ViewHolder) mListView.getViewHolderAt(index) : null;
      if (vh != null) {
        FileTransferEvent event = ((FileTransferEvent) intent.getSerializableExtra("event"));
        switch (event) {
          case START:
            vh.action.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.VISIBLE);
            break;
          case PROGRESS:
            vh.action.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.VISIBLE);
            int progress = intent.getIntExtra("progress", 0);
            // progress is a percentage, the bar spans 360
            vh.progressBar.setProgress((int) (progress * 3.6f));
            break;
          case COMPLETE:
            vh.action.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.GONE);
            // A finished download selects the photo straight away, looked up again by id from the
            // adapter.
            onPhotoSelected(((PanoramaPhotoAdapter) mListView.getListAdapter()).findPhoto(id));
            break;
          case FAIL:
            vh.action.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.GONE);
            break;
          default:
            break;
        }
      }
    }
  };

  void fetchPhotoList(final String name, final ResultCallback<List<PanoramaPhoto>> callback) {
    // The manifest is cached under name plus ".json". If the first attempt fails, the filter
    // permits exactly one retry, at attempt 0, against a second host that prepareRetry swaps in.
    DownloadManager2.getInstance(getContext()).downloadWithFallback(ExtraFileType.TEXT, String.format("http://assets.example/other/360bg/info/%s.json", name), 
      FileUtils.getCacheFile(getContext(), name + ".json"), new DownloadManager2.DownloadCallback() {
      @Override
      public void onComplete(DownloadManager2.DownloadRequest request) {
      try {
        List<PanoramaPhoto> photos = new ArrayList<>();
        JSONObject json = JsonUtils.JsonFileIo.readJson(request.file); 
        String manifestMd5 = json.getString("md5");
        // The three arrays are read in parallel by index. If "name" or "item_md5" is shorter than
        // "item", getString throws and the catch returns an empty list.
        JSONArray items = json.getJSONArray("item");
        JSONArray names = json.getJSONArray("name");
        JSONArray imageMd5s = json.getJSONArray("item_md5");

        for (int i = 0, size = items.length(); i < size; i++)
          photos.add(new PanoramaPhoto(items.getString(i), names.getString(i), imageMd5s.getString(i), 1));

        // Check existing file
        File md5File = FileUtils.getChecksumFile(StringUtils.toFileName(name));
        // A missing checksum file reads as an empty string, so the first fetch always counts as
        // changed and clears any files already present.
        String oldMd5 = md5File.exists() ? Files.toString(md5File, Charset.defaultCharset()) : "";
        if (!manifestMd5.equals(oldMd5)) {
          // Each photo's files are removed and its state reset before the new checksum is written,
          // so an interrupted cleanup is retried on the next fetch.
          Pipeline.from(photos).each(this::deletePhoto);
          Files.write(manifestMd5, md5File, Charset.defaultCharset());
        }
        callback.onResult(photos);
      } catch (Exception e) {
        e.printStackTrace();
        callback.onResult(new ArrayList<PanoramaPhoto>());
      }
      }

      private void deletePhoto(PanoramaPhoto photo) {
        File jpg = photo.getJpgFile();
        // The loader cache entry is dropped first, so a later thumbnail load fetches again instead
        // of showing the deleted image.
        ImageLoader.cache(getContext()).invalidate(jpg.getPath());
        FileUtils.deleteFile(jpg);
        FileUtils.deleteFile(photo.getFile());
        photo.state = ManagedItem.State.NOT_DOWNLOADED;
      }

      @Override public void onFail(DownloadManager2.DownloadRequest request) {
        callback.onResult(new ArrayList<PanoramaPhoto>());
      }
    }, new DownloadManager2.DownloadFilter() {
      @Override
      public boolean shouldRetry(int attempt) {
        return attempt < 1;
      }

      @Override
      public boolean prepareRetry(DownloadManager2.DownloadRequest request) {
        request.url = String.format("http://s3-us-west-2.amazonaws.com/assets.example/other/360bg/info/%s.json", name);
        return true;
      }
    }, new DownloadManager2.RetryPolicy(1));
  }
}
