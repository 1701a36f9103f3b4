package com.talrato.moment.base;

import android.content.Context;

/**
 * The older pages' rating prompt (AppRater): apply() counts a use of the app and prepare() a
 * like; the prompt shows over the top page once the counts make it due.
 */
public class ActionBarSetup {
  private final Context context;
  private final AppRater rater;

  public ActionBarSetup(Context context) {
    this.context = context;
    this.rater = AppRater.create(context);
  }

  public void apply() {
    rater.recordView();
    show();
  }

  public ActionBarSetup prepare() {
    rater.recordLike();
    return this;
  }

  /** Shows the prompt over the activity's top page, if it is due. */
  public void show() {
    if (context instanceof LayerFragmentActivity) {
      LayerFragment top = ((LayerFragmentActivity) context).findTopLayerFragment();
      if (top != null) rater.showIfReady(top, null);
    }
  }
}
