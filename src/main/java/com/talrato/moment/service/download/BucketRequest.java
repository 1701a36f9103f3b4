/*
 * Pairs a transfer's remote name and local file, held by TransferTask, with a target bucket, a
 * CacheControl, the GcsUploader passed in and a mutable cancelled flag; toString lists these for
 * logging.
 */
package com.talrato.moment.service.download;

import java.io.File;

public class BucketRequest extends TransferTask {
  
  private final GcsUploader owner;
  public final String bucket;
  public final CacheControl cacheControl;
  public boolean cancelled;

  public BucketRequest(GcsUploader uploader, String bucket, String remote, File local, 
                       CacheControl cacheControl, TransferListener<BucketRequest> callback) {
    super(remote, local, callback);
    owner = uploader;
    this.bucket = bucket;
    this.cacheControl = cacheControl;
  }
  
  @Override
  public String toString() {
    return com.google.common.base.MoreObjects.toStringHelper(this)
        .add("bucket", bucket)
        .add("remote", name)
        .add("local", localFile)
        .add("cache-control", cacheControl)
        .add("cancelled", cancelled)
        .toString();
  }
}
