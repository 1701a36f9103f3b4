/*
 * Exception that carries an IabResult; the constructors taking a code and message build that
 * result first, and every constructor ends in the one that passes the result's message up as the
 * exception message.
 */
package com.talrato.moment.framework.iab;

public class IabException extends Exception {
  IabResult mResult;

  public IabException(IabResult r) {
    this(r, null);
  }

  public IabException(int response, String message) {
    this(new IabResult(response, message));
  }

  public IabException(IabResult r, Exception cause) {
    super(r.getMessage(), cause);
    mResult = r;
  }

  public IabException(int response, String message, Exception cause) {
    this(new IabResult(response, message), cause);
  }

  /** Returns the result this exception carries. */
  public IabResult getResult() {
    return mResult;
  }
}
