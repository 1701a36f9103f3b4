package com.talrato.moment.util.file;

import android.app.Activity;
import android.net.Uri;

import com.talrato.moment.base.Logger;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * The files of a mail of the older inbox: a folder holding its preview picture and its full
 * picture (the resource), which is also saved to the user's own folder.
 */
public class MailFileUtil {
  private static final String TAG = "MailFileUtil";

  static File preview(File mailFile) {
    return new File(mailFile, "preview.jpg");
  }

  static File resource(File mailFile) {
    return new File(mailFile, "resource.jpg");
  }

  private static void copy(File from, File to) {
    try {
      File dir = to.getParentFile();
      if (dir != null && !dir.isDirectory()) dir.mkdirs();
      Files.copy(from, to);
    } catch (IOException e) {
      Logger.warn(TAG, "copy " + from + " to " + to + " failed: " + e);
    }
  }

  /** The preview picture at the path becomes the mail's preview. */
  public static void copyPreview(String previewPath, File mailFile) {
    copy(new File(previewPath), preview(mailFile));
  }

  /** The picture at the URI (a forwarded mail's) becomes the mail's full picture. */
  public static void copyResource(String uri, File mailFile) {
    String path = Uri.parse(uri).getPath();
    copy(new File(path != null ? path : uri), resource(mailFile));
  }

  /** A new mail's files, both made from the preview picture. */
  public static void createFromPreview(Activity activity, File mailFile, String previewPath) {
    copyPreview(previewPath, mailFile);
    copy(new File(previewPath), resource(mailFile));
  }

  /** Keeps a copy of the mail's full picture in the folder. */
  public static void saveToFolder(File mailFile, File folder) {
    copy(resource(mailFile), new File(folder, mailFile.getName() + ".jpg"));
  }
}
