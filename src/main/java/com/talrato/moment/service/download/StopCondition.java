/*
 * Lets a download caller decide, from an error code or from the request, whether to stop; NONE
 * never stops.
 */
package com.talrato.moment.service.download;

public interface StopCondition {
  boolean shouldStop(int downloadError);
  boolean shouldStop(DownloadRequest task);

  StopCondition NONE = new StopCondition() {
    @Override
    public boolean shouldStop(int error) {
      return false;
    }

    @Override
    public boolean shouldStop(DownloadRequest state) {
      return false;
    }
  };
}
