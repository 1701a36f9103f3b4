package com.talrato.moment.util;

import java.io.File;

/**
 * Paths of the older inbox's files.
 */
public class PathUtil {

  /** The folder that holds the file at the path ("" for a path with none). */
  public static String folderOf(String path) {
    String parent = new File(path).getParent();
    return parent != null ? parent : "";
  }
}
