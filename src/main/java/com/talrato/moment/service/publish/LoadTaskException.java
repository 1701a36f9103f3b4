/*
 * Checked exception for a task that cannot be loaded; its message prefixes the given reason.
 */
package com.talrato.moment.service.publish;

public class LoadTaskException extends Exception {
  public LoadTaskException(String reason) {
    super("* Failed loading task: " + reason);
  }
}
