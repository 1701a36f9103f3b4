/*
 * Passes the raw response string to complete2 without parsing; the pipeline goes to the base
 * constructor.
 */
package com.talrato.moment.sdk.callback;

import com.talrato.moment.sdk.Pipeline;
import com.talrato.moment.sdk.ResponseHandler;

public class StringHandler extends ResponseHandler<String> {
  public StringHandler(Pipeline pipeline) {
    super(pipeline);
  }

  @Override
  public void onResult(String str) {
    complete2(str);
  }
}
