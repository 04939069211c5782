package com.obsatro.navkit.map.camera;

import com.obsatro.navkit.map.Coordinate;

/**
 * Set of camera properties used by Camera. Setters return this instance so calls can be chained.
 */
public class CameraProperties {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CameraProperties(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CameraProperties obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapCameraJNI.delete_CameraProperties(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a new native object that this wrapper owns and frees.
   */
  public CameraProperties() {
    this(TomTomNavKitMapCameraJNI.new_CameraProperties(), true);
  }

/**
 * Scale getter
 */
  public double getScale() {
    return TomTomNavKitMapCameraJNI.CameraProperties_getScale(swigCPtr, this);
  }

/**
 * Scale setter.
 */
  public CameraProperties setScale(double toSet) throws IllegalArgumentException {
    TomTomNavKitMapCameraJNI.CameraProperties_setScale(swigCPtr, this, toSet);
    return this;
  }

/**
 * Heading getter
 */
  public double getHeading() {
    return TomTomNavKitMapCameraJNI.CameraProperties_getHeading(swigCPtr, this);
  }

/**
 * Heading setter.
 */
  public CameraProperties setHeading(double toSet) throws IllegalArgumentException {
    TomTomNavKitMapCameraJNI.CameraProperties_setHeading(swigCPtr, this, toSet);
    return this;
  }

/**
 * LookAt getter
 */
  public Coordinate getLookAt() {
    // The returned Coordinate is not owned (false), so its delete() frees nothing. It refers to
    // memory owned elsewhere and should not be used after this object is released.
    return new Coordinate(TomTomNavKitMapCameraJNI.CameraProperties_getLookAt(swigCPtr, this), false);
  }

/**
 * LookAt setter.
 */
  public CameraProperties setLookAt(Coordinate toSet) throws IllegalArgumentException {
    // Like the other setters, this method declares IllegalArgumentException. It returns this so
    // the setters can be chained.
    TomTomNavKitMapCameraJNI.CameraProperties_setLookAt(swigCPtr, this, Coordinate.getCPtr(toSet), toSet);
    return this;
  }

/**
 * Tilt getter
 */
  public double getTilt() {
    return TomTomNavKitMapCameraJNI.CameraProperties_getTilt(swigCPtr, this);
  }

/**
 * Tilt setter.
 */
  public CameraProperties setTilt(double toSet) throws IllegalArgumentException {
    TomTomNavKitMapCameraJNI.CameraProperties_setTilt(swigCPtr, this, toSet);
    return this;
  }

/**
 * Set the focus point offset from the center of the view.
 */
  public CameraProperties setOffset(int x, int y) {
    // Both offsets are set in one call and read back separately through getXOffset and getYOffset.
    TomTomNavKitMapCameraJNI.CameraProperties_setOffset(swigCPtr, this, x, y);
    return this;
  }

/**
 * Get the X offset of the focus point relative to the center of the view port.
 */
  public int getXOffset() {
    return TomTomNavKitMapCameraJNI.CameraProperties_getXOffset(swigCPtr, this);
  }

/**
 * Get the vertical offset of the focus point relative to the center of the view port.
 */
  public int getYOffset() {
    return TomTomNavKitMapCameraJNI.CameraProperties_getYOffset(swigCPtr, this);
  }

/**
 * Sets the vertical offset of the position marker, relative to the height of the position marker icon.
 */
  public CameraProperties setPositionMarkerVerticalOffset(double toSet) throws IllegalArgumentException {
    TomTomNavKitMapCameraJNI.CameraProperties_setPositionMarkerVerticalOffset(swigCPtr, this, toSet);
    return this;
  }

/**
 * Returns the vertical offset of the position marker.
 */
  public double getPositionMarkerVerticalOffset() {
    return TomTomNavKitMapCameraJNI.CameraProperties_getPositionMarkerVerticalOffset(swigCPtr, this);
  }

  public CameraProperties setFollowPositionMode(CameraProperties.FollowPositionMode mode) {
    // The mode must be non-null because swigValue() is called on it.
    TomTomNavKitMapCameraJNI.CameraProperties_setFollowPositionMode(swigCPtr, this, mode.swigValue());
    return this;
  }

  public CameraProperties.FollowPositionMode getFollowPositionMode() {
    // A native value outside 0 to 2 makes swigToEnum throw IllegalArgumentException.
    return CameraProperties.FollowPositionMode.swigToEnum(TomTomNavKitMapCameraJNI.CameraProperties_getFollowPositionMode(swigCPtr, this));
  }

  /**
   * kDisabled is 0, kLookAt is 1 and kLookAtAndHeading is 2. Reordering these constants changes
   * the stored mode.
   */
  public enum FollowPositionMode {
    kDisabled,
    kLookAt,
    kLookAtAndHeading;

    public final int swigValue() {
      return swigValue;
    }

    public static CameraProperties.FollowPositionMode swigToEnum(int swigValue) {
      CameraProperties.FollowPositionMode[] swigValues = CameraProperties.FollowPositionMode.class.getEnumConstants();
      // The value is used as the index when it matches. Otherwise a linear scan runs, and an
      // unmatched value throws.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (CameraProperties.FollowPositionMode swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + CameraProperties.FollowPositionMode.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private FollowPositionMode() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private FollowPositionMode(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private FollowPositionMode(CameraProperties.FollowPositionMode swigEnum) {
      this.swigValue = swigEnum.swigValue;
      // The numbering that follows resumes after a copied constant's value.
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
