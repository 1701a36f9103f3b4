package com.talrato.moment.service.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The VR videos that the older VR viewer played, in the order they were first started (each
 * once): a new viewer gets them as its playlist.
 */
public class Playlist {
  private final List<String> ids = new ArrayList<>();

  public synchronized List<String> getIds() {
    return new ArrayList<>(ids);
  }

  /** The video playing now, which joins the list. */
  public synchronized void setCurrent(String id) {
    if (!ids.contains(id)) ids.add(id);
  }
}
