package com.obsatro.navkit.map;

/**
 * Platform properties and facilities that the map reads when it is created.
 */
public abstract class Environment {
  public abstract long getDpi();

  /**
   * How far from a marker, in pixels, a touch still hits it.
   */
  public abstract long getTouchTolerance();

  public abstract String getAssetBasePath();

  public abstract String getAssetExtractionPath();

  public abstract long getCpuCoreCount();

  public abstract DpiMapping getDpiMapping();

  public abstract void doCallbackOnMainThread(Callback callback);

  public abstract long getMainThreadSlackTimeMilliseconds();
}
