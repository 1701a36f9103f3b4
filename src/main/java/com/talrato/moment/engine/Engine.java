package com.talrato.moment.engine;

/**
 * The older app's studio engine, which its shutdown released. The studio's engine here is Unity's
 * (run by unity/UnityPlayerActivity, which releases its player itself), so the app holds no other
 * engine and release() has nothing to let go of.
 */
public class Engine {

  public static void release() {
  }
}
