/*
 * Wraps a native safety location, either attached to an existing pointer or created and owned
 * through the four-argument constructor. Getters forward swigCPtr to JNI calls. Coordinates come
 * back as non-owning wrappers. Type maps camera and zone kinds to the integers the native side
 * uses.
 */
package com.obsatro.navkit.map.extension.safetylocations;

import com.obsatro.navkit.map.Coordinate;

public class SafetyLocation {
  public enum Type {
    kCamera,
    kZone;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Example: 1 hits the fast path and gives kZone; an unmatched value throws
     * IllegalArgumentException.
     */
    public static Type swigToEnum(int swigValue) {
      Type[] swigValues = Type.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Type swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Type.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Type() {
      // Counting from 0 gives kCamera 0 and kZone 1.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Type(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Type(Type swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SafetyLocation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SafetyLocation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings({"deprecation", "unused"})
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free, so a later call or finalize frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapExtensionSafetyLocationsJNI.delete_SafetyLocation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a safety location.
   *
   * @param type          The type of safety location.
   * @param id            Identifier of the safety location.
   * @param startLocation First coordinate of the safety location.
   * @param endLocation   Second coordinate of the safety location.
   */
  public SafetyLocation(SafetyLocation.Type type, String id, Coordinate startLocation, Coordinate endLocation) {
    // Type is sent as its integer value; the new native object is owned by this wrapper.
    this(TomTomNavKitMapExtensionSafetyLocationsJNI.new_SafetyLocation(type.swigValue(), id, Coordinate.getCPtr(startLocation), startLocation, Coordinate.getCPtr(endLocation), endLocation), true);
  }

  public SafetyLocation.Type getType() {
    // Fails with IllegalArgumentException if the native value matches no Type constant.
    return SafetyLocation.Type.swigToEnum(TomTomNavKitMapExtensionSafetyLocationsJNI.SafetyLocation_getType(swigCPtr, this));
  }

  public String getId() {
    return TomTomNavKitMapExtensionSafetyLocationsJNI.SafetyLocation_getId(swigCPtr, this);
  }

  public Coordinate getStartLocation() {
    // Wrapped with ownership false, so deleting the returned Coordinate never frees the native
    // data.
    return new Coordinate(TomTomNavKitMapExtensionSafetyLocationsJNI.SafetyLocation_getStartLocation(swigCPtr, this), false);
  }

  public Coordinate getEndLocation() {
    return new Coordinate(TomTomNavKitMapExtensionSafetyLocationsJNI.SafetyLocation_getEndLocation(swigCPtr, this), false);
  }

}
