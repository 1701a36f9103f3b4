package com.talrato.moment.framework.purchase.iab;

/**
 * Exception thrown when something went wrong with in-app billing. An
 * IabException has an associated IabResult (an error).
 */
public class IabException extends Exception {
  /**
   * Always set by the constructors, so an instance never lacks a result.
   */
  IabResult mResult;

  private IabException(IabResult r) {
    this(r, null);
  }

  public IabException(int response, String message) {
    this(new IabResult(response, message));
  }

  public IabException(int response, String message, Exception cause) {
    this(new IabResult(response, message), cause);
  }

  /**
   * The exception message is read from the result, so r must not be null.
   */
  private IabException(IabResult r, Exception cause) {
    super(r.message, cause);
    mResult = r;
  }   
}
