package com.talrato.moment.ui.share;

import android.os.Environment;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.widget.LoadingOverlay;

import java.io.File;

/**
 * The public share tab's album button: the video is copied into the Movies folder, where the
 * page's scan makes the gallery show it.
 */
class SaveToAlbumClickListener implements View.OnClickListener {
  private final SharePublicPage page;

  SaveToAlbumClickListener(SharePublicPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    File video = SharedVideo.of(page);
    LoadingOverlay.show(page.getActivity());
    page.savedPath = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Talrato"), video.getName()).getPath();
    if (!page.copyToAlbum(video.getPath(), page.savedPath)) ToastUtils.showToast(page.getActivity(), R.string.video_saved_failed);
  }
}
