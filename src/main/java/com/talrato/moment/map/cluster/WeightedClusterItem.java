/*
 * A clustering item that also reports a float weight used for ranking.
 */
package com.talrato.moment.map.cluster;

import com.google.maps.android.clustering.ClusterItem;

public interface WeightedClusterItem extends ClusterItem {
  float getWeight();
}
