/*
 * Unchecked download failure with an error code, left at 0 by the no-argument constructor.
 */
package com.talrato.moment.bitblast;

public class ImageDownloadException extends RuntimeException {

  public int errorCode;

  public ImageDownloadException() {

  }

  public ImageDownloadException(int errorCode, String detailMessage) {
    super(detailMessage);
    this.errorCode = errorCode;
  }
}
