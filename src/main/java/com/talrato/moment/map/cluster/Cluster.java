/*
 * Extends the library cluster with a max weight for ranking and a settable rank index.
 */
package com.talrato.moment.map.cluster;

import com.google.maps.android.clustering.ClusterItem;

public interface Cluster<T extends ClusterItem> extends com.google.maps.android.clustering.Cluster<T> {
  float getMaxWeight();
  
  int getIndex();
  
  void setIndex(int i);
}
