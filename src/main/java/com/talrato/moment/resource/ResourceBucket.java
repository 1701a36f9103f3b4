/*
 * Lists the storage buckets; each constant carries its bucket name string.
 */
package com.talrato.moment.resource;

public enum ResourceBucket {
  NONE(""), RESOURCE("utw-faceon"), PATCH("utw-fs");

  public String bucketName;

  private ResourceBucket(String bucketName) {
    this.bucketName = bucketName;
  }
}
