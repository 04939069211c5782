/*
 * RouteSegmentBuilder wraps a handle held as a long and forwards each setter to
 * TomTomNavKitMapJNI, returning this so calls can chain. The ownership flag decides whether delete
 * frees the handle. Both finalize and explicit calls go through delete, which zeroes the handle,
 * so any repeat does nothing. SegmentType turns segment styles into the integer codes sent across.
 */
package com.obsatro.navkit.map;

/**
 * Builds a route segment from its type and coordinates.
 */
public class RouteSegmentBuilder {
  /**
   * Zero means no handle or already deleted.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the handle itself.
   */
  protected transient boolean swigCMemOwn;

  public RouteSegmentBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RouteSegmentBuilder obj) {
    // A null wrapper yields 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before freeing, so a later call cannot free the handle again.
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_RouteSegmentBuilder(swigCPtr);
      }
      // Zeroed even when not owned, so this wrapper stops referring to the handle.
      swigCPtr = 0;
    }
  }

  public RouteSegmentBuilder setSegmentType(SegmentType type) {
    // A null type throws NullPointerException here, before any call is made.
    TomTomNavKitMapJNI.RouteSegmentBuilder_setSegmentType(swigCPtr, this, type.swigValue());
    return this;
  }

  public RouteSegmentBuilder reserveCoordinates(long reservedCoordinatesCount) {
    TomTomNavKitMapJNI.RouteSegmentBuilder_reserveCoordinates(swigCPtr, this, reservedCoordinatesCount);
    return this;
  }

  public RouteSegmentBuilder addCoordinate(Coordinate coordinate, double heading) {
    // Both the coordinate's handle and the object itself are passed, and heading goes through
    // unchanged.
    TomTomNavKitMapJNI.RouteSegmentBuilder_addCoordinate(swigCPtr, this, Coordinate.getCPtr(coordinate), coordinate, heading);
    return this;
  }

/**
 * Type of a route segment to set a specific style.
 */
  public enum SegmentType {
    /**
     * Regular segment type.
     */
    kRegular,
    /**
     * Tunnel.
     */
    kTunnel,
    /**
     * Non drivable for the car.
     */
    kNonDrivable,
    /**
     * Type that represents road segment that has some restriction (e.g. time, weight, etc.) so is restricted for some car types.
     */
    kRestricted;

    public final int swigValue() {
      return swigValue;
    }

    public static SegmentType swigToEnum(int swigValue) {
      SegmentType[] swigValues = SegmentType.class.getEnumConstants();
      // For example, 3 returns kRestricted by index, and unknown codes fall to the scan, then the
      // exception.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SegmentType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SegmentType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private SegmentType() {
      // This numbers kRegular 0, kTunnel 1, kNonDrivable 2 and kRestricted 3.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private SegmentType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private SegmentType(SegmentType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
