package com.obsatro.navkit.map;

/**
 * Supplies the map with driving contexts through the sink the map hands it.
 */
public class DrivingContextProvider {
  public void setDrivingContextSink(DrivingContextSink sink) {
  }

  /**
   * Takes driving contexts to the map. It belongs to the map, so its wrapper does not own it.
   */
  public static class DrivingContextSink {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public DrivingContextSink(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public static long getCPtr(DrivingContextSink obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          TomTomNavKitMapJNI.delete_DrivingContextProvider_DrivingContextSink(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Gives the map a driving context to apply after the given time in milliseconds.
     */
    public void onDrivingContextChange(DrivingContext context, long applyAfterTime) {
      TomTomNavKitMapJNI.DrivingContextProvider_DrivingContextSink_onDrivingContextChange(swigCPtr, this, DrivingContext.getCPtr(context), context, applyAfterTime);
    }
  }
}
