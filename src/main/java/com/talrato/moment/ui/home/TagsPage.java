package com.talrato.moment.ui.home;

import android.os.Bundle;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.map.PoiMapFragment;
import com.talrato.moment.service.location.LocationService;

/**
 * The older feed's page of a hashtag: the posts of the tag ("tag" in the arguments) around the
 * phone, on the hashtag map that the newer pages open.
 */
public class TagsPage {

  public static void open(LayerFragment parent, Bundle args) {
    PoiMapFragment.showPoiMap(parent, args.getString("tag"), LocationService.getInstance(parent.getContext()).getCurrentLatLng(), null);
  }
}
