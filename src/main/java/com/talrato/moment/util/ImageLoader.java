package com.talrato.moment.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * The older feed's name for ImageLoader2's loads of users' headshots and posts' pictures.
 */
public class ImageLoader {

  public static void loadAvatar(Context context, String userId, ImageView view) {
    ImageLoader2.loadHeadshot(context, userId, view);
  }

  public static void loadUserIcon(Context context, String userId, ImageView view) {
    ImageLoader2.loadHeadshot(context, userId, view);
  }

  public static void loadPreview(Context context, String attachmentId, ImageView view) {
    ImageLoader2.loadPreview(context, attachmentId, view);
  }
}
