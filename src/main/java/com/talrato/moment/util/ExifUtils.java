/*
 * Reads an image file's EXIF orientation tag and turns it into a rotation in degrees;
 * readRotationDegrees chains the file read into orientationToDegrees.
 */
package com.talrato.moment.util;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifUtils {
  public static int readExifOrientation(File file) throws IOException {
    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
    // A missing tag falls back to ORIENTATION_NORMAL, which orientationToDegrees maps to 0.
    return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
  }

  public static int readRotationDegrees(File file) throws IOException {
    return orientationToDegrees(readExifOrientation(file));
  }

  public static int orientationToDegrees(int orientation) {
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_180:
        return 180;
      case ExifInterface.ORIENTATION_ROTATE_90:
        return 90;
      case ExifInterface.ORIENTATION_ROTATE_270:
        return 270;
      // Mirrored and transposed orientations also land here, so only the three pure rotations give
      // a non-zero result.
      default:
        return 0;
    }
  }
}
