package com.obsatro.navkit.map;

/**
 * Creates and holds a map with its surface adapter and interaction.
 */
public class MapHolder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapHolder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapHolder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_MapHolder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The holder owns the new map.
   *
   * @throws InvalidEnvironment if the environment is null or its dpi is not positive.
   */
  public static MapHolder createInstance(Environment environment) throws InvalidEnvironment {
    long cPtr = TomTomNavKitMapJNI.MapHolder_createInstance(environment);
    return (cPtr == 0) ? null : new MapHolder(cPtr, true);
  }

  public Map getMap() {
    return new Map(TomTomNavKitMapJNI.MapHolder_getMap(swigCPtr, this), false);
  }

  public SurfaceAdapter getSurfaceAdapter() {
    return new SurfaceAdapter(TomTomNavKitMapJNI.MapHolder_getSurfaceAdapter(swigCPtr, this), false);
  }

  /**
   * While paused the map asks for no frames.
   */
  public void pause() {
    TomTomNavKitMapJNI.MapHolder_pause(swigCPtr, this);
  }

  public void resume() {
    TomTomNavKitMapJNI.MapHolder_resume(swigCPtr, this);
  }

  /**
   * Hands the provider the sink to which it sends driving contexts.
   */
  public void setDrivingContextProvider(DrivingContextProvider provider) {
    TomTomNavKitMapJNI.MapHolder_setDrivingContextProvider(swigCPtr, this, provider);
  }

  public Interaction getInteraction() {
    return new Interaction(TomTomNavKitMapJNI.MapHolder_getInteraction(swigCPtr, this), false);
  }

  /**
   * Error thrown when a map holder is needed and none is given.
   */
  public static class MapHolderEmpty extends Exception {
    public MapHolderEmpty(String s) {
      super(s);
    }
  }
}
