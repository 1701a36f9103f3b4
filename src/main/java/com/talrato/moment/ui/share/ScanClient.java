package com.talrato.moment.ui.share;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.talrato.moment.R;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.widget.LoadingOverlay;

/**
 * The public share tab's gallery scan of the video it saved: once scanned, the saving ends and
 * the user is told.
 */
class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
  private final SharePublicPage page;

  ScanClient(SharePublicPage page) {
    this.page = page;
  }

  @Override
  public void onMediaScannerConnected() {
    page.mediaScanner.scanFile(page.savedPath, null);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    page.mediaScanner.disconnect();
    page.runOnUi(() -> {
      LoadingOverlay.dismiss();
      ToastUtils.showToast(page.getActivity(), R.string.video_saved_success);
    });
  }
}
