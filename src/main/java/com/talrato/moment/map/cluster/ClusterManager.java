/*
 * Groups weighted map items into clusters for each zoom level, keeping every item both in a list
 * and in a quad tree over a unit-square Mercator projection. Adds and removes wrap each item in a
 * ClusterEntry and update the list and the tree together under the tree's lock. getClusters ranks
 * the visible items by weight and keeps the heaviest, up to maxClusterCount. Each unclaimed item,
 * heaviest first, then claims nearby items into a StaticCluster, taking an item from another
 * cluster when it is at least as close. The clusters are returned sorted by their heaviest item,
 * with indices matching that order.
 */
package com.talrato.moment.map.cluster;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Sets;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends WeightedClusterItem> implements com.google.maps.android.clustering.algo.Algorithm {

  private static final String TAG = "a";

  private final String name;

  /**
   * An insertion-ordered list of the entries, used by getItems and for sorting; it must change
   * together with grid.
   */
  private final Collection<ClusterEntry<T>> items = new ArrayList<>();
  /**
   * Bounds 0 to 1 match GRID_SCALE, whose world width is 1, so every projected point fits. The
   * tree also serves as the lock for both collections.
   */
  private final com.google.maps.android.quadtree.PointQuadTree<ClusterEntry<T>> grid =
      new com.google.maps.android.quadtree.PointQuadTree<>(0.0, 1.0, 0.0, 1.0);

  private static final com.google.maps.android.projection.SphericalMercatorProjection GRID_SCALE = new com.google.maps.android.projection.SphericalMercatorProjection(1.0D);
  /**
   * Read each time an entry is built, so add and remove match entries by whatever value it has at
   * that moment.
   */
  private boolean identityHashing;
  /**
   * Caps how many items take part in one getClusters pass; lighter items beyond the cap appear in
   * no cluster.
   */
  private final int maxClusterCount;
  private final int gridSizeLow;
  private final int gridSizeHigh;
  private LatLngBounds visibleBounds;

  public ClusterManager(String name, int maxClusterCount, int gridSizeHigh, int gridSizeLow) {
    this.name = name;
    this.maxClusterCount = maxClusterCount;
    this.gridSizeHigh = gridSizeHigh;
    this.gridSizeLow = gridSizeLow;
  }

  @Override
  public void removeItem(ClusterItem item) {
    // The cast to T selects the typed overload, and an item that is not a WeightedClusterItem
    // fails the cast.
    removeItem((T) item);
  }

  @Override
  public void addItems(Collection collection) {
    for (T item : (Collection<T>) collection) {
      addItem(item);
    }
  }

  @Override
  public void addItem(ClusterItem item) {
    addItem((T) item);
  }

  public void addItem(T item) {
    final ClusterEntry clusterEntry = new ClusterEntry<>(item, identityHashing);
    synchronized (grid) {
      items.add(clusterEntry);
      grid.add(clusterEntry);
    }
  }

  @Override
  public void clearItems() {
    synchronized (grid) {
      items.clear();
      grid.clear();
    }
  }

  public void removeItem(T item) {
    final ClusterEntry clusterEntry = new ClusterEntry<>(item, identityHashing);
    synchronized (grid) {
      items.remove(clusterEntry);
      grid.remove(clusterEntry);
    }
  }

  public void removeItems(Collection collection) {
    synchronized (grid) {
      for (T item : (Collection<T>) collection) {
        final ClusterEntry clusterEntry = new ClusterEntry<>(item, identityHashing);
        items.remove(clusterEntry);
        grid.remove(clusterEntry);
      }
    }
  }

  @Override
  public Set<? extends com.google.maps.android.clustering.Cluster<T>> getClusters(double zoom) {
    // The span in unit-square coordinates equals the grid size in pixels at this zoom, since the
    // world is 256 times 2^zoom pixels wide. For example, with a grid of 100 at zoom 10.7, the
    // zoom truncates to 10 and the span is 100 / 1024 / 256, about 0.00038.
    final double zoomSpecificSpan = getGridSize(zoom) / Math.pow(2d, (int) zoom) / 256;

    final Set<ClusterEntry> visitedCandidates = new HashSet<>();
    final Set<Cluster> results = new HashSet<>();
    final Map<ClusterEntry, Double> distanceToCluster = new HashMap<>();
    final Map<ClusterEntry, StaticCluster> itemToCluster = new HashMap<>();

    synchronized (grid) {
      // The copy tree holds only the filtered, capped items, so searches never return excluded
      // ones.
      final Collection<ClusterEntry<T>> sortedItems = getSortedItems();
      final com.google.maps.android.quadtree.PointQuadTree<ClusterEntry> gridCopy =
          new com.google.maps.android.quadtree.PointQuadTree<>(0.0, 1.0, 0.0, 1.0);
      for (ClusterEntry<T> item : sortedItems) {
        gridCopy.add(item);
      }

      for (ClusterEntry<T> clusterEntry : sortedItems) {
        // An item already claimed by an earlier, no lighter, item's cluster does not start its
        // own.
        if (visitedCandidates.contains(clusterEntry)) {
          continue;
        }

        // A square of side zoomSpecificSpan centered on the item, so the search also returns the
        // item itself.
        final com.google.maps.android.geometry.Bounds bound = boundsAround(clusterEntry.getPoint(), zoomSpecificSpan);
        final Collection<ClusterEntry> clusterCandidates = gridCopy.search(bound);

        // With nothing else nearby, the entry itself is returned as a one-item cluster at distance
        // 0.
        if (clusterCandidates.size() == 1) {
          results.add(clusterEntry);
          visitedCandidates.add(clusterEntry);
          distanceToCluster.put(clusterEntry, 0d);
          continue;
        }

        // The cluster sits at the seed item's position, not at the average of its members.
        final StaticCluster cluster = new StaticCluster<T>(clusterEntry.item.getPosition());
        results.add(cluster);

        for (ClusterEntry candidate : clusterCandidates) {
          final Double distance = distanceToCluster.get(candidate);
          final double newDistance = distanceSquared(candidate.getPoint(), clusterEntry.getPoint());
          // An item already placed moves only if this seed is at least as close, so a tie goes to
          // the newer cluster. For example, an old distance of 4 against a new 4 moves it, while
          // an old 3 against a new 4 keeps it.
          if (distance != null) {
            if (distance < newDistance) {
              continue;
            }

            final StaticCluster nearestCluster = itemToCluster.get(candidate);
            nearestCluster.removeItem(candidate.item);
          }

          distanceToCluster.put(candidate, newDistance);
          cluster.addItem(candidate.item);
          itemToCluster.put(candidate, cluster);
        }
        // Every candidate is marked visited, including those kept by an earlier, closer cluster.
        visitedCandidates.addAll(clusterCandidates);
      }
    }

    // Sorting by each cluster's heaviest item and storing the rank through setIndex gives callers
    // a weight order, which the LinkedHashSet keeps.
    final List list = (List) Stream.fromIterable(results)
      .sorted(ClusterManager::compareClusters)
      .collect(Collectors.toList());
    final int size = list.size();
    for (int i = 0; i < size; i++) {
      final Cluster cluster = (Cluster) list.get(i);
      cluster.setIndex(i);
    }
    return Sets.newLinkedHashSet(list);
  }

  private static int compareClusters(Cluster first, Cluster second) {
    // The arguments are swapped to sort in descending order.
    return Float.compare(second.getMaxWeight(), first.getMaxWeight());
  }

  @Override
  public Collection<T> getItems() {
    // Copies under the lock, so the caller's list is not changed by later adds or removes.
    final ArrayList<T> rawItems = new ArrayList<>();
    synchronized (grid) {
      for (ClusterEntry<T> clusterEntry : items) {
        rawItems.add(clusterEntry.item);
      }
    }
    return rawItems;
  }

  public void setIdentityHashing(boolean identityHashing) {
    this.identityHashing = identityHashing;
  }

  private Collection<ClusterEntry<T>> getSortedItems() {
    Stream<ClusterEntry<T>> stream = Stream.fromIterable(items);
    if (visibleBounds != null) {
      stream = stream.filter(this::isVisible);
    }
    return (Collection) stream.sorted(ClusterManager::compareItems)
      .limit(maxClusterCount)
      .collect(Collectors.toList());
  }

  private boolean isVisible(ClusterEntry<T> clusterEntry) {
    // Uses the position stored in the entry when it was built.
    return visibleBounds.contains(clusterEntry.position);
  }

  private static int compareItems(ClusterEntry first, ClusterEntry second) {
    return Float.compare(second.getMaxWeight(), first.getMaxWeight());
  }

  /**
   * Grid size in pixels used to group items; the high value applies above zoom 12.
   */
  private float getGridSize(double zoom) {
    return (zoom > 12) ? gridSizeHigh : gridSizeLow;
  }

  private double distanceSquared(com.google.maps.android.geometry.Point a, com.google.maps.android.geometry.Point b) {
    // Squared distance is enough to compare closeness and avoids a square root.
    return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
  }

  private com.google.maps.android.geometry.Bounds boundsAround(com.google.maps.android.geometry.Point point, double x) {
    final double span = x / 2;
    return new com.google.maps.android.geometry.Bounds(point.x - span, point.x + span, point.y - span, point.y + span);
  }

  /**
   * Null turns off the visibility filter; the bounds take effect on the next getClusters.
   */
  public void setVisibleBounds(LatLngBounds visibleBounds) {
    this.visibleBounds = visibleBounds;
  }

  /**
   * A one-item cluster that is also the entry stored in the grid. It equals another entry by item,
   * comparing item identity when identityHashing is set.
   */
  private static class ClusterEntry<T extends WeightedClusterItem>
      implements Cluster<T>, com.google.maps.android.quadtree.PointQuadTree.Item {

    private final T item;
    private final com.google.maps.android.geometry.Point point;
    private final LatLng position;
    private int index;

    private final boolean identityHashing;

    private Set<T> itemSet;

    private ClusterEntry(T item, boolean identityHashing) {
      this.item = item;
      this.position = item.getPosition();

      // Projected once, so the tree keeps the position the item had when the entry was built.
      this.point = GRID_SCALE.toPoint(position);

      this.identityHashing = identityHashing;

      itemSet = Collections.singleton(this.item);
    }

    @Override
    public com.google.maps.android.geometry.Point getPoint() {
      return point;
    }

    @Override
    public LatLng getPosition() {
      return position;
    }

    @Override
    public Collection getItems() {
      return getItemSet();
    }

    public Set<T> getItemSet() {
      return itemSet;
    }

    @Override
    public int getSize() {
      return 1;
    }

    @Override
    public int hashCode() {
      // Kept in step with equals: the identity hash pairs with reference equality, and the item
      // hash pairs with item equality.
      return identityHashing ? System.identityHashCode(item) : item.hashCode();
    }

    @Override
    public boolean equals(Object other) {
      if (identityHashing) {
        return other instanceof ClusterEntry && ((ClusterEntry) other).item == item;
      }
      if (!(other instanceof ClusterEntry)) {
        return false;
      }
      return ((ClusterEntry) other).item.equals(item);
    }

    @Override
    public float getMaxWeight() {
      return item.getWeight();
    }

    @Override
    public int getIndex() {
      return index;
    }

    @Override
    public void setIndex(int idx) {
      index = idx;
    }
  }
}
