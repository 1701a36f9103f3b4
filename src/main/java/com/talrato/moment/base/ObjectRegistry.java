/*
 * Holds one shared map from string keys to any object; callers read values back as the type they
 * expect, and removeByPrefix drops every key that starts with a given string.
 */
package com.talrato.moment.base;

import java.util.Map;

/**
 * A process-wide key/value store. Every access locks on the map.
 */
public class ObjectRegistry
{
  private static final ObjectRegistry instance = new ObjectRegistry();

  private ObjectRegistry() { }

  public static ObjectRegistry getInstance() { return instance; }

  private final Map<String, Object> values = com.google.common.collect.Maps.newHashMap();

  public boolean contains(String key)
  {
    synchronized (values) {
      return values.containsKey(key);
    }
  }

  public void clear()
  {
    synchronized (values) {
      values.clear();
    }
  }

  public void removeByPrefix(String prefix)
  {
    synchronized (values) {
      // Copies the keys first so entries can be removed while looping without a concurrent
      // modification error.
      for (String k : com.google.common.collect.Lists.newArrayList(values.keySet()))
        if (k.startsWith(prefix)) values.remove(k);
    }
  }

  public <T> T get(String key)
  {
    synchronized (values) {
      // The cast is unchecked, so a wrong type only fails where the caller uses the result.
      return (T) values.get(key);
    }
  }

  public <T> T getOrDefault(String key, T defaultValue)
  {
    synchronized (values) {
      Object value = values.get(key);
      // A key stored with null counts as missing and yields the default.
      if (value == null) value = defaultValue;
      return (T) value;
    }
  }

  /** The older code's form of getOrDefault. */
  public <T> T get(String key, T defaultValue)
  {
    return getOrDefault(key, defaultValue);
  }

  public ObjectRegistry put(String key, Object value)
  {
    synchronized (values) {
      values.put(key, value);
      return this;
    }
  }

  public <T> T remove(String key)
  {
    synchronized (values) {
      return (T) values.remove(key);
    }
  }

  @Override
  public String toString()
  {
    synchronized (values) {
      return values.toString();
    }
  }
}
