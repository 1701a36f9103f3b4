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

  /**
   * Returns the live Bundle, so later with* calls still change it.
   */
  public Bundle getBundle()
  {
    return bundle;
  }
}
