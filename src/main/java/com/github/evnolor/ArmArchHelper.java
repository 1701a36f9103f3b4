/*
 * Loads the ARM_ARCH native library and tests architecture strings for substrings.
 */
package com.github.evnolor;

class ArmArchHelper {
  static {
    System.loadLibrary("ARM_ARCH");
  }

  boolean isArmV7(String arch) { return arch.contains("v7"); }
  boolean isNeon(String arch) { return arch.contains("-neon"); }
  native String cpuArchFromJNI();
}
