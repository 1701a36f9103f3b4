package com.talrato.moment.util;

import android.content.Context;

import com.talrato.moment.base.Logger;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the files that the app ships in its assets: a bundled database, or any asset, copied
 * to where the app reads it.
 */
public class DatabaseUtils {

  /**
   * Copies the bundled database of the name (an asset) to the app's database folder, unless it is
   * there already and overwrite is false; false when it could not be copied.
   */
  public static boolean installDatabase(Context context, String name, boolean overwrite) {
    return copyAsset(context, name, context.getDatabasePath(name).getPath(), overwrite);
  }

  /** Copies the asset to the path, unless a file is there and overwrite is false. */
  public static boolean copyAsset(Context context, String asset, String path, boolean overwrite) {
    File target = new File(path);
    if (target.exists() && !overwrite) return true;
    File dir = target.getParentFile();
    if (dir != null && !dir.isDirectory()) dir.mkdirs();
    try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
      ByteStreams.copy(in, out);
      return true;
    } catch (IOException e) {
      Logger.warn("DatabaseUtils", "cannot install " + asset + ": " + e);
      target.delete();
      return false;
    }
  }
}
