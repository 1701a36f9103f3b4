package com.talrato.moment.map.cluster;

import com.google.maps.android.a.a_2;
import com.google.maps.android.a.b_2;

/**
 * A cluster ranked by its heaviest item. The index stores its rank after sorting.
 */
public interface Cluster<T extends b_2> extends a_2<T> {
  float getMaxWeight();
  
  int getIndex();
  
  void setIndex(int i);
}
