/*
 * Unchecked exception for a failed resource upload, with an optional message.
 */
package com.talrato.moment.resource.exception;

public class ResourceUploadException extends RuntimeException {
  public ResourceUploadException() { }
  public ResourceUploadException(String msg) { super(msg); }
}
