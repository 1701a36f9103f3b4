/*
 * Pairs a resource key with a payload object of any type, and records whether the resource came
 * from a LOCAL or REMOTE source. The setters return this so calls can be chained.
 */
package com.talrato.moment.resource;

import com.google.common.base.MoreObjects;

public class ResourceContext {
  public static enum Source {
    LOCAL, REMOTE;
  }

  /**
   * Stays LOCAL until setSource is called.
   */
  private Source source = Source.LOCAL;
  private String key;
  private Object object;

  ResourceContext(String key) { this.key = key; }
  ResourceContext(String key, Object object) {
    this.key = key;
    this.object = object;
  }

  public final String getKey() { return this.key; }

  public final ResourceContext setObject(Object object) {
    this.object = object;
    return this;
  }

  /**
   * The cast is unchecked because the caller picks T. A type mismatch does not fail here; it fails
   * with a ClassCastException where the caller uses the result.
   */
  @SuppressWarnings("unchecked")
  public final <T> T getObject() {
    return (T)object;
  }

  public final ResourceContext setSource(Source source) {
    this.source = source;
    return this;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(ResourceContext.class)
        .add("key", key)
        .add("object", object)
        .add("source", source)
        .toString();
  }
}
