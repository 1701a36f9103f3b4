package com.talrato.moment.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Lets go of what a view that is no longer shown still holds: the images and backgrounds of it and
 * its children, and the playback of its videos.
 */
public class ViewCleaner {

  public static void clean(View view) {
    if (view == null) return;
    if (view.getBackground() != null) view.getBackground().setCallback(null);
    view.setBackground(null);
    if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
    if (view instanceof VideoView) ((VideoView) view).stopPlayback();
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) clean(group.getChildAt(i));
    }
  }
}
