/*
 * Paging cursor for list requests: a page size, the last seen value, the query keys that carry
 * that value, and a direction. RequestBuilder.applyPage turns the cursor into query parameters.
 * select takes the boundary element of a fetched list as the next cursor value, and updateHasMore
 * decides whether another fetch is worth making.
 */
package com.talrato.moment.sdk;

import com.google.common.base.Function;

import java.util.List;

public class Page<T> {
  final static String TAG = "f";

  int size;
  T value;
  /**
   * hasMore starts true so the first fetch always runs; clear sets it back to true along with the
   * value.
   */
  private boolean hasMore = true;
  private String startKey = "start", endKey = "end";
  private boolean forNewer;

  private Page(int size) {
    this.size = size;
  }

  private Page(int size, boolean forNewer) {
    this.size = size;
    this.forNewer = forNewer;
  }

  public static <T> Page<T> of(int size) {
    return new Page<>(size);
  }

  public static <T> Page<T> ofRange(int size, String start, String end) {
    return new Page<T>(size).setStartKey(start).setEndKey(end);
  }

  public static <T> Page<T> ofKey(int size, String field) {
    return ofRange(size, field, field);
  }

  public static <T> Page<T> ofDirection(int size, boolean forNewer) {
    return new Page<T>(size, forNewer);
  }

  public Page<T> setValue(T value) {
    this.value = value;
    return this;
  }

  public T getValue() {
    return value;
  }

  public T valueOr(T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public Page<T> clear() {
    this.value = null;
    this.hasMore = true;
    return this;
  }

  public String getStartKey() {
    return startKey;
  }

  public String getEndKey() {
    return endKey;
  }

  public boolean isForNewer() {
    return forNewer;
  }

  public boolean hasMore() {
    return hasMore;
  }

  public int getSize() {
    return size;
  }

  public Page<T> setStartKey(String key) {
    this.startKey = key;
    return this;
  }

  public Page<T> setEndKey(String key) {
    this.endKey = key;
    return this;
  }

  public Page<T> setHasMore(boolean more) {
    this.hasMore = more;
    return this;
  }

  public Page<T> updateHasMore(int num) {
    // A full page means there may be more: with size 20, a fetch of 20 items keeps hasMore true
    // and a fetch of 19 sets it false.
    hasMore = num >= size;
    return this;
  }

  // convenient method
  public <S> Page<T> select(List<S> data, Function<S, T> converter) {
    apply(new PageSelector<S, T>(data, converter) {

      @Override
      public T select(Page<T> page, List<S> data, Function<S, T> converter) {
        // Newer-first paging takes the first element and older paging takes the last, so the last
        // item's value becomes the next start key. Empty data gives null, which PageSelector.apply
        // ignores, and the old cursor stays.
        return !data.isEmpty() ? converter.apply(data.get(page.forNewer ? 0 : data.size() - 1)) : null;
      }
    });
    return this;
  }

  private <S> void apply(PageSelector<S, T> selector) {
    selector.apply(this);
  }

  @Override
  public String toString() {
    return com.google.common.base.MoreObjects.toStringHelper(this)
        .add("size", size)
        .add("value", value)
        .add("has_more", hasMore)
        .add("for_newer", forNewer)
        .toString();
  }

  abstract static class PageSelector<S, T> {
    private final List<S> data;
    private final Function<S, T> converter;

    protected PageSelector(List<S> data, Function<S, T> converter) {
      this.data = data;
      this.converter = converter;
    }

    public int size() {
      return data.size();
    }

    public void apply(Page<T> page) {
      T raw = select(page, data, converter);
      // hasMore is updated even when the value is kept, so for a positive size an empty list ends
      // paging.
      if (raw != null) page.value = raw;
      page.updateHasMore(size());
    }

    // S and T can be not the same
    public abstract T select(Page<T> page, List<S> data, Function<S, T> converter);
  }
}
