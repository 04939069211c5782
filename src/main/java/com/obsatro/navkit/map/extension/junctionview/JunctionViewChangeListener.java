package com.obsatro.navkit.map.extension.junctionview;

/**
 * Called when the junction view images of an extension change.
 */
public class JunctionViewChangeListener {
  public void onJunctionViewChanged() {
  }
}
