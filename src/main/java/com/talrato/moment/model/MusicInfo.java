package com.talrato.moment.model;

import android.net.Uri;

/**
 * The sound of a mail of the older inbox: whether it plays muted, its music (a store music's id,
 * or a music file's uri) and its recorded voice.
 */
public class MusicInfo {
  public boolean isMute;
  public int musicId;
  public Uri musicUri;
  public Uri soundUri;
}
