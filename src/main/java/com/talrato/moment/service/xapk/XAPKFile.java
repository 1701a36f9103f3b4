/*
 * Immutable description of an expansion file: its version, its size, and whether it is the main or
 * the patch file. The label is derived from that flag.
 */
package com.talrato.moment.service.xapk;

public final class XAPKFile {
  public static enum Label { MAIN, PATCH; }

  public final boolean main;
  public final int version;
  public final long size;
  public final Label label;

  public XAPKFile(boolean main, int version, long size) {
    this.main = main;
    this.version = version;
    this.size = size;
    this.label = main ? Label.MAIN : Label.PATCH;
  }
}
