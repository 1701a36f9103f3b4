/*
 * Keeps a window of weighted float samples whose total weight stays within a fixed capacity, and
 * answers weighted percentile queries over it. addSample works on the list in arrival order and
 * evicts or trims the oldest samples until the weight fits. percentile re-sorts the same list by
 * value and walks the running weight. sortOrder records which order the list is in, so each switch
 * between adding and querying costs one sort. Up to five evicted Sample objects are kept and
 * reused.
 */
package com.talrato.moment.service.cache;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PercentileWindow {
  static private int compareSequence(Sample a, Sample b) {
    return a.sequence - b.sequence;
  }

  /**
   * Orders samples by their value (the size field), not by their weight.
   */
  static private int compareWeight(Sample a, Sample b) {
    return Float.compare(a.size, b.size);
  }

  private static final Comparator<Sample> BY_SEQUENCE = (Comparator<Sample>) (a, b) -> compareSequence(a, b);
  private static final Comparator<Sample> BY_WEIGHT = (Comparator<Sample>) (a, b) -> compareWeight(a, b);

  /**
   * -1 means unsorted, 1 means sorted by sequence (oldest first), 0 means sorted by value.
   */
  private int sortOrder;

  private int nextSequence;
  /**
   * Sum of the weights of the samples in the list; addSample brings it back to at most capacity
   * before returning.
   */
  private int totalWeight;
  private final int capacity;

  private final List<Sample> samples;

  /**
   * Holds up to five Sample objects taken from evictions, so later samples can be made without
   * allocating.
   */
  private final Sample[] pool;
  private int poolSize;

  public PercentileWindow(int capacity) {
    this.capacity = capacity;

    pool = new Sample[5];
    samples = Lists.newArrayList();
    sortOrder = -1;
  }

  public void addSample(int weight, float value) {
    // Eviction below takes index 0 as the oldest sample, so the list must be in sequence order
    // first.
    sortBySequence();

    Sample sample;
    if (poolSize > 0) {
      sample = pool[--poolSize];
    } else {
      sample = new Sample();
    }
    sample.sequence = nextSequence++;
    sample.weight = weight;
    sample.size = value;
    samples.add(sample);
    totalWeight += weight;

    // Example: capacity 2000 and total 2100 give an excess of 100. A head of weight 80 is removed,
    // leaving 2020, and the loop runs again. A head of weight 150 is cut to 50, leaving exactly
    // 2000.
    while (totalWeight > capacity) {
      int excessWeight = totalWeight - capacity;
      Sample head = samples.get(0);
      if (head.weight <= excessWeight) {
        totalWeight -= head.weight;
        samples.remove(0);
        // When the pool already holds five objects, the evicted sample is simply dropped.
        if (poolSize < pool.length) {
          pool[poolSize++] = head;
        }
      } else {
        head.weight -= excessWeight;
        totalWeight -= excessWeight;
      }
    }
  }

  public float percentile(float percentile) {
    sortByWeight();

    // Example: weights 2, 3 and 5 on values 10, 20 and 30, with percentile 0.5, give a desired
    // weight of 5. The running sum reaches 2 and then 5, so 20 is returned.
    float desiredWeight = percentile * totalWeight;
    int accumulatedWeight = 0;
    for (int i = 0; i < samples.size(); i++) {
      Sample sample = samples.get(i);
      accumulatedWeight += sample.weight;
      if (accumulatedWeight >= desiredWeight) {
        return sample.size;
      }
    }
    // NaN when there are no samples. Otherwise this line is reached only when the desired weight
    // exceeds the total, as with a percentile above 1, and then the largest value is returned.
    return samples.isEmpty() ? Float.NaN : samples.get(samples.size() - 1).size;
  }

  private void sortBySequence() {
    if (sortOrder != 1) {
      Collections.sort(samples, BY_SEQUENCE);
      sortOrder = 1;
    }
  }

  private void sortByWeight() {
    if (sortOrder != 0) {
      Collections.sort(samples, BY_WEIGHT);
      sortOrder = 0;
    }
  }

  private static class Sample {
    public int sequence;
    public int weight;
    public float size;
  }
}
