/*
 * Builds an Android Bundle through chained calls, each returning the builder. Both build and
 * getBundle return the one held Bundle, not a copy, so values added after handing it out also
 * appear in it.
 */
package com.talrato.moment.base;

import android.os.Bundle;

public class BundleBuilder
{
  private Bundle bundle = new Bundle();

  private BundleBuilder() { }

  public static BundleBuilder create()
  {
    return new BundleBuilder();
  }

  public BundleBuilder withInt(String name, int value)
  {
    bundle.putInt(name, value);
    return this;
  }

  public BundleBuilder withString(String name, String value)
  {
    bundle.putString(name, value);
    return this;
  }

  /** The older code's form of withString. */
  public BundleBuilder put(String name, String value)
  {
    return withString(name, value);
  }

  /** The older code's forms for a list of parcelables and a parcelable. */
  public BundleBuilder put(String name, java.util.ArrayList<? extends android.os.Parcelable> value)
  {
    bundle.putParcelableArrayList(name, value);
    return this;
  }

  public BundleBuilder put(String name, android.os.Parcelable value)
  {
    return putParcelable(name, value);
  }

  /**
   * Copies every entry of values into the held bundle, overwriting keys already present.
   */
  public BundleBuilder putAll(Bundle values)
  {
    bundle.putAll(values);
    return this;
  }

  public BundleBuilder putParcelable(String name, android.os.Parcelable value)
  {
    bundle.putParcelable(name, value);
    return this;
  }

  public BundleBuilder withBoolean(String name, boolean value)
  {
    bundle.putBoolean(name, value);
    return this;
  }

  /**
   * String and parcelable-list arguments resolve to the more specific overloads above rather than
   * to this Serializable one.
   */
  public BundleBuilder put(String name, java.io.Serializable value)
  {
    bundle.putSerializable(name, value);
    return this;
  }

  /** The older code's form of getBundle. */
  public Bundle build()
  {
    return bundle;
  }

  public Bundle getBundle()
  {
    return bundle;
  }
}
