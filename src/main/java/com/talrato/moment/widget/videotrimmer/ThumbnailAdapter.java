/*
 * Binds thumbnail image paths to ImageViews sized by setThumbnailSize. loadThumbnail tries the
 * shared LruCache first, then decodes the file if it exists, and otherwise shows a placeholder and
 * asks the VideoTrimmer to create the image. The ImageView tag holds the path of a pending request
 * so that rebinding does not repeat it. When the trimmer delivers a bitmap, it is cached and the
 * item is rebound on the UI thread, where the cache lookup now succeeds. Nothing loads until the
 * sizes are non-zero.
 */
package com.talrato.moment.widget.videotrimmer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public class ThumbnailAdapter extends AppRecyclerView.BaseListAdapter<String, ThumbnailAdapter.ThumbnailViewHolder> {
  private static final String TAG = "a";
  private final VideoTrimmer trimmer;
  private final LruCache<String, Bitmap> bitmapCache;
  private int itemWidth, itemHeight, lastItemWidth;

  ThumbnailAdapter(VideoTrimmer trimmer, LruCache<String, Bitmap> bitmapCache, List<String> thumbnails) {
    super(trimmer.getContext(), thumbnails);
    this.trimmer = trimmer;
    this.bitmapCache = bitmapCache;
  }

  @NonNull
  @Override
  public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ImageView imageView = new ImageView(parent.getContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return new ThumbnailViewHolder(imageView);
  }

  @Override
  public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
    String imagePath = getItem(position);
    ImageView imageView = (ImageView) holder.itemView;
    ViewGroup.LayoutParams p = imageView.getLayoutParams();
    // Only the final position uses lastItemWidth. With 5 items, positions 0–3 get itemWidth and
    // position 4 gets lastItemWidth.
    p.width = position == getItemCount() - 1 ? lastItemWidth : itemWidth;
    p.height = itemHeight;
    imageView.setLayoutParams(p);
    // The full itemWidth is passed even for the last item; it only feeds the zero check.
    loadThumbnail(imageView, imagePath, position, itemWidth, itemHeight);
  }

  public void loadThumbnail(ImageView imageView, String imagePath, int position, int width, int height) {
    // Before setThumbnailSize the sizes are 0, so binding leaves the view's old drawable. The
    // later notifyDataSetChanged rebinds and loads.
    if (width == 0 || height == 0) return;
    Bitmap bitmap = bitmapCache.get(imagePath);
    if (bitmap == null) {
      Logger.debug("VideoTrimmer", "loadBitmap: " + imagePath + ", exists ? " + FileUtils.exists(imagePath));
      if (FileUtils.exists(imagePath)) {
        // The decode runs on the calling thread at the file's full size. A null result falls
        // through to the create path below.
        bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) bitmapCache.put(imagePath, bitmap);
      }
      // the tag marks a thumbnail that is already being created
      if (bitmap == null && !imagePath.equals(imageView.getTag())) {
        imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#808080")));
        imageView.setTag(imagePath);
        // The request uses the trimmer's own thumbnail size, not the width and height passed to
        // this method.
        trimmer.createThumbnail(imagePath, position, trimmer.thumbnailWidth, trimmer.thumbnailHeight, thumbnail -> onThumbnailLoaded(imageView, imagePath, position, thumbnail));
      }
    }
    if (bitmap != null) {
      // Clearing the tag lets this view start a new request for a path it later finds missing.
      imageView.setTag(null);
      imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }
  }

  /**
   * The callback may arrive off the UI thread, hence runOnUiThread; the context must be an
   * AppCompatActivity. On a null bitmap the tag stays set, so this view makes no further request for that path.
   */
  private void onThumbnailLoaded(ImageView imageView, String imagePath, int position, Bitmap bitmap) {
    if (bitmap != null) {
      imageView.setTag(null);
      bitmapCache.put(imagePath, bitmap);
      ((AppCompatActivity)getContext()).runOnUiThread(() -> refreshItem(position));
    }
  }

  /**
   * Rebinding by position updates whichever view now holds that item, even if the captured
   * ImageView was recycled.
   */
  private void refreshItem(int position) {
    notifyItemChanged(position);
  }

  /**
   * Shows the given paths in place of the current ones.
   */
  void setThumbnailPaths(List<String> paths) {
    clearItems();
    addItems(paths);
  }

  void setThumbnailSize(int itemWidth, int itemHeight, int lastItemWidth) {
    // Sizes are stored only when width, height or last width changes.
    if (this.itemWidth != itemWidth || this.itemHeight != itemHeight || this.lastItemWidth != lastItemWidth) {
      this.itemWidth = itemWidth;
      this.itemHeight = itemHeight;
      this.lastItemWidth = lastItemWidth;
      // Rebinding every item applies the new sizes and runs loads that were skipped while the
      // sizes were 0.
      notifyDataSetChanged();
    }
  }

  /**
   * The holder adds nothing; its itemView is the ImageView built in onCreateViewHolder.
   */
  static class ThumbnailViewHolder extends AppRecyclerView.BaseViewHolder {
    public ThumbnailViewHolder(View itemView) {
      super(itemView);
    }
  }
}
