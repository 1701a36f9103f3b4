/*
 * Base for transfer requests, holding the remote name, the local file, the listener and the last
 * progress percentage; equality is by name and local file.
 */
package com.talrato.moment.service.download;

import java.io.File;

public class TransferTask<T extends TransferTask> {
  public final File localFile;
  public final String name;
  public final TransferListener<T> callback;
  /**
   * Last reported percentage; GcsUploader only ever raises it.
   */
  public int progress;

  public TransferTask(String name, File localFile, TransferListener<T> callback) {
    this.name = name;
    this.localFile = localFile;
    this.callback = callback;
  }

  // (name, localFile) uniquely identifies a Task
  @Override
  public boolean equals(Object obj) {
    // The same instance is equal at once; any other TransferTask matches when both name and
    // localFile are equal.
    if (!super.equals(obj)) {
      if (obj instanceof TransferTask) {
        TransferTask that = (TransferTask) obj;
        return that.name.equals(this.name) && that.localFile.equals(this.localFile);
      }
    } else {
      return true;
    }
    return false;
  }
}
