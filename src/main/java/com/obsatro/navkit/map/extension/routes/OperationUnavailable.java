package com.obsatro.navkit.map.extension.routes;

/**
 * Error thrown when an operation is not available in the current state.
 */
public class OperationUnavailable extends Exception {
  public OperationUnavailable(String s) {
    super(s);
  }
}
