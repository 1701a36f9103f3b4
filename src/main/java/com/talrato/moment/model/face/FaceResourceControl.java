/*
 * Builds face resource state records, one per direction and source, all kept in the private
 * preferences file "face_resources". The two open methods and the reset read and write the same
 * file, so a state changed through one is seen by the others. The reset lets work left in
 * PROCESSING be picked up again.
 */
package com.talrato.moment.model.face;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrato.moment.model.enums.FaceSource;

public final class FaceResourceControl {

  enum Direction {
    UPLOAD, DOWNLOAD
  }

  enum ProcessState { NONE, PENDING, PROCESSING }

  public static FaceResourceState openUploadState(Context context, FaceSource source) {
    return new FaceResourceState(context.getSharedPreferences("face_resources", Context.MODE_PRIVATE),
        Direction.UPLOAD, source);
  }

  public static FaceResourceState openDownloadState(Context context, FaceSource source) {
    return new FaceResourceState(context.getSharedPreferences("face_resources", Context.MODE_PRIVATE),
        Direction.DOWNLOAD, source);
  }

  /**
   * Puts every resource still marked as processing back to pending.
   */
  public static void resetProcessingStates(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("face_resources", Context.MODE_PRIVATE);
    // Every direction and source pair is checked, so with two directions and three sources six
    // records would be read.
    for (Direction dir : Direction.values()) {
      for (FaceSource source : FaceSource.values()) {
        FaceResourceState state = new FaceResourceState(prefs, dir, source);
        // Only PROCESSING moves to PENDING, so NONE and PENDING records are left unchanged and a
        // second run changes nothing more.
        if (ProcessState.PROCESSING.equals(state.getState()))
          state.setState(ProcessState.PENDING);
      }
    }
  }
}
