package com.talrato.moment.ui.share;

import android.view.View;

/** The public share tab's Facebook button: the video goes to the Facebook app. */
class FacebookClickListener implements View.OnClickListener {
  private final SharePublicPage page;

  FacebookClickListener(SharePublicPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    SharedVideo.sendTo(page, "com.facebook.katana");
  }
}
