/*
 * Unchecked exception for a failed resource download, with an optional message.
 */
package com.talrato.moment.resource.exception;

public class ResourceDownloadException extends RuntimeException {
  public ResourceDownloadException() { }
  public ResourceDownloadException(String msg) { super(msg); }
}
