package com.obsatro.navkit.map;

/**
 * Error thrown when a uri can't be used.
 */
public class InvalidUri extends Exception {
  public InvalidUri(String s) {
    super(s);
  }
}
