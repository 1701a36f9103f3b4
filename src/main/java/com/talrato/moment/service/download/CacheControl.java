/*
 * Holds a max-age in seconds and renders it as a Cache-Control value; ONE_YEAR is 31,536,000
 * seconds, and any value at or below zero gives the no-cache form.
 */
package com.talrato.moment.service.download;

public class CacheControl {

  public static final CacheControl NO_CACHE = new CacheControl(0);
  public static final CacheControl ONE_YEAR = new CacheControl(365 * 24 * 60 * 60);
  
  public long maxAge;
  
  public CacheControl(long maxAge) {
    this.maxAge = maxAge;
  }
  
  @Override
  public String toString() {
    return maxAge <= 0 ? 
        "private, max-age=0, no-cache" : "public, max-age=" + maxAge;
  }
}
