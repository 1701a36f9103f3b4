package com.talrato.moment.base;

/**
 * The older pages' name for the process-wide key/value store, ObjectRegistry (values that a page
 * keeps for a later one, such as a draft post's description).
 */
public class Preferences {

  public static ObjectRegistry getInstance() {
    return ObjectRegistry.getInstance();
  }
}
