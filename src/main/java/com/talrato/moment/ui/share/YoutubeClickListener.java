package com.talrato.moment.ui.share;

import android.view.View;

/** The public share tab's YouTube button: the video goes to the YouTube app. */
class YoutubeClickListener implements View.OnClickListener {
  private final SharePublicPage page;

  YoutubeClickListener(SharePublicPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    SharedVideo.sendTo(page, "com.google.android.youtube");
  }
}
