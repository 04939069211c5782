package com.obsatro.navkit.map;

/**
 * Error thrown when an extension id is empty or already used on the map.
 */
public class InvalidExtensionId extends Exception {
  public InvalidExtensionId(String s) {
    super(s);
  }
}
