package com.talrato.moment.map.cluster;

import com.google.maps.android.a.b_2;

/**
 * A higher weight means the item is clustered and ranked earlier.
 */
public interface WeightedClusterItem extends b_2 {
  float getWeight();
}
