package com.obsatro.navkit.map;

/**
 * Error thrown when a map holder is created without a usable environment.
 */
public class InvalidEnvironment extends Exception {
  public InvalidEnvironment(String s) {
    super(s);
  }
}
