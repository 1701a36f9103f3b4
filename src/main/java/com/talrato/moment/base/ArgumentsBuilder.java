/*
 * Collects a page's arguments into one Bundle: put picks the Bundle setter from the value's
 * runtime type, putAll merges another bundle in, and build returns the very Bundle the builder
 * keeps writing to, so later puts still change it.
 */
package com.talrato.moment.base;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Builds a page's arguments bundle, each value put under its own kind (a number, text, flag,
 * parcelable or serializable value).
 */
public class ArgumentsBuilder {
  private final Bundle bundle = new Bundle();

  public static ArgumentsBuilder create() {
    return new ArgumentsBuilder();
  }

  public static ArgumentsBuilder newBuilder() {
    return create();
  }

  public ArgumentsBuilder put(String key, Object value) {
    // A null value is stored as a null string. The checks run in this order, so a String goes
    // through putCharSequence, and an object that is both Parcelable and Serializable is stored as
    // parcelable; any other type throws IllegalArgumentException.
    if (value == null) bundle.putString(key, null);
    else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
    else if (value instanceof Long) bundle.putLong(key, (Long) value);
    else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
    else if (value instanceof Float) bundle.putFloat(key, (Float) value);
    else if (value instanceof Double) bundle.putDouble(key, (Double) value);
    else if (value instanceof CharSequence) bundle.putCharSequence(key, (CharSequence) value);
    else if (value instanceof Parcelable) bundle.putParcelable(key, (Parcelable) value);
    else if (value instanceof Serializable) bundle.putSerializable(key, (Serializable) value);
    else throw new IllegalArgumentException("Can't put " + value.getClass() + " under " + key);
    return this;
  }

  public ArgumentsBuilder putAll(Bundle values) {
    bundle.putAll(values);
    return this;
  }

  public Bundle build() {
    return bundle;
  }
}
