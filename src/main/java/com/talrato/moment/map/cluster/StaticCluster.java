/*
 * A mutable cluster with a fixed center that collects weighted items in a list; ClusterManager
 * fills and prunes it during one clustering pass. Its weight is the largest item weight, and its
 * equality and hash code follow the center and the current item list.
 */
package com.talrato.moment.map.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class StaticCluster<T extends WeightedClusterItem> implements Cluster<T> {
  private final LatLng center;
  private final List<T> items = Lists.newArrayList();
  private int index;
  
  public StaticCluster(LatLng center) {
    this.center = center;
  }
  
  public boolean addItem(T t) {
    return items.add(t);
  }
  
  public LatLng getPosition() {
    return center;
  }
  
  public boolean removeItem(T t) {
    // Removes only the first item in the list that is equal to t.
    return items.remove(t);
  }
  
  public Collection<T> getItems() {
    return items;
  }
  
  public int getSize() {
    return items.size();
  }
  
  public float getMaxWeight() {
    // Starting at 0 means an empty cluster, or one holding only negative weights, reports 0.
    float maxWeight = 0f;
    for (T item : items) {
      maxWeight = Math.max(maxWeight, item.getWeight());
    }
    return maxWeight;
  }
  
  public int getIndex() {
    return index;
  }
  
  public void setIndex(int idx) {
    index = idx;
  }
  
  public String toString() {
    return MoreObjects.toStringHelper(this).add("order", index).add("center", center)
      .add("size", items.size()).add("weight", getMaxWeight())
      .toString();
  }
  
  public int hashCode() {
    // Changes whenever items are added or removed, because it includes the list's hash.
    return center.hashCode() + items.hashCode();
  }
  
  public boolean equals(Object other) {
    if (!(other instanceof StaticCluster)) {
      return false;
    }
    
    StaticCluster mc = (StaticCluster) other;
    return mc.center.equals(center) && mc.items.equals(items);
  }
}
