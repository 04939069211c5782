package com.obsatro.navkit.map.camera;

/**
 * All camera operations should be performed through this class
 */
public class Camera {
  /**
   * Native camera address. It is 0 after delete(), and ownership follows the same rules as the
   * other wrappers.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Camera(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Camera obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Idempotent and synchronized. The native camera is freed only if this wrapper owns it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapCameraJNI.delete_Camera(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

/**
 * Sets the camera properties and immediately applies them
 */
  public void setProperties(CameraProperties properties) {
    TomTomNavKitMapCameraJNI.Camera_setProperties__SWIG_0(swigCPtr, this, CameraProperties.getCPtr(properties), properties);
  }

/**
 * Partial update of camera properties. Only properties that are set in the structure will be updated. Other properties are untouched.
 *
 * @param properties the partial properties set used for the update
 */
  public void updateProperties(CameraUpdate properties) {
    // Only fields set in the update change. Unset fields keep their current values.
    TomTomNavKitMapCameraJNI.Camera_updateProperties__SWIG_0(swigCPtr, this, CameraUpdate.getCPtr(properties), properties);
  }

/**
 * Sets camera parameters and animates changes over time
 *
 * @param toSet desired camera properties after the animation
 * @param interpolation Defines the behavior of interpolation (i.e. how the change of value are distributed over time) for all properties of a camera change.
 * @param time over which transition should occur
 */
  public void setProperties(CameraProperties toSet, Interpolation interpolation, long time) throws IllegalArgumentException {
    // The interpolation must be non-null because swigValue() is called on it. The time is passed
    // through unchanged.
    TomTomNavKitMapCameraJNI.Camera_setProperties__SWIG_1(swigCPtr, this, CameraProperties.getCPtr(toSet), toSet, interpolation.swigValue(), time);
  }

/**
 * Partial update of camera properties. Only properties that are set in the structure will be updated. Other properties are untouched.
 *
 * @param toSet the partial properties set used for the update
 * @param interpolation Defines the behavior of interpolation (i.e. how the change of value are distributed over time) for all properties of a camera change.
 * @param time over which transition should occur
 */
  public void updateProperties(CameraUpdate toSet, Interpolation interpolation, long time) throws IllegalArgumentException {
    TomTomNavKitMapCameraJNI.Camera_updateProperties__SWIG_1(swigCPtr, this, CameraUpdate.getCPtr(toSet), toSet, interpolation.swigValue(), time);
  }

/**
 * Returns the current properties of the camera
 */
  public CameraProperties getProperties() {
    // The wrapper is created with ownership true, so it frees its native object on delete() or
    // finalization, independently of this camera.
    return new CameraProperties(TomTomNavKitMapCameraJNI.Camera_getProperties(swigCPtr, this), true);
  }

/**
 * Returns the last properties that were used as destination for an animation
 */
  public CameraProperties getTargetProperties() {
    // Owned like getProperties(). During an animation this can differ from the current properties.
    return new CameraProperties(TomTomNavKitMapCameraJNI.Camera_getTargetProperties(swigCPtr, this), true);
  }

/**
 * Register camera listener.
 */
  public void registerListener(CameraListener listener) {
    // This wrapper keeps no Java reference to the listener. The caller must keep it reachable
    // while it is registered.
    TomTomNavKitMapCameraJNI.Camera_registerListener(swigCPtr, this, CameraListener.getCPtr(listener), listener);
  }

/**
 * Unregister camera listener.
 */
  public void unregisterListener(CameraListener listener) {
    TomTomNavKitMapCameraJNI.Camera_unregisterListener(swigCPtr, this, CameraListener.getCPtr(listener), listener);
  }

/**
 * Interpolation property used for camera setters.
 */
  public enum Interpolation {
    /**
     * Linear.
     */
    kLinear,
    /**
     * Deceleration into new value.
     */
    kDecelerate,
    /**
     * Acceleration toward new value.
     */
    kAccelerate;

    /**
     * kLinear is 0, kDecelerate is 1 and kAccelerate is 2, taken from declaration order.
     */
    public final int swigValue() {
      return swigValue;
    }

    public static Interpolation swigToEnum(int swigValue) {
      Interpolation[] swigValues = Interpolation.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Interpolation swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Interpolation.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Interpolation() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Interpolation(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Interpolation(Interpolation swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
