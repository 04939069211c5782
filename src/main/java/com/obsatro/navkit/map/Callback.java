package com.obsatro.navkit.map;

/**
 * Work to run on the main thread, see Environment.doCallbackOnMainThread.
 */
public class Callback {
  public void doCallback() {
  }
}
