/*
 * Wraps a native GPS position built through JNI from latitude, longitude, heading, an optional
 * speed and a fix status. GpsFixStatus maps each constant to the integer the native side uses and
 * back again. The constructors pass status.swigValue() across, so a null status throws
 * NullPointerException before any native object is made.
 */
package com.obsatro.navkit.map;

/**
 * A GPS position with its heading in degrees and speed in metres per second.
 */
public class Position {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Position(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Position obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomNavKitMapJNI.delete_Position(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Position(double latitude, double longitude, double heading, GpsFixStatus status) {
    this(TomTomNavKitMapJNI.new_Position__SWIG_0(latitude, longitude, heading, status.swigValue()), true);
  }

  /**
   * Same as the constructor above, with a speed added.
   */
  public Position(double latitude, double longitude, double heading, double speed, GpsFixStatus status) {
    this(TomTomNavKitMapJNI.new_Position__SWIG_1(latitude, longitude, heading, speed, status.swigValue()), true);
  }

  /**
   * kValid is 0 and kInvalid is 1.
   */
  public enum GpsFixStatus {
    kValid,
    kInvalid;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Looks first at the array slot with the same index as the value, then scans all constants.
     * For example, 1 finds kInvalid at slot 1, while 5 fails both checks and throws.
     */
    public static GpsFixStatus swigToEnum(int swigValue) {
      GpsFixStatus[] swigValues = GpsFixStatus.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (GpsFixStatus swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + GpsFixStatus.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private GpsFixStatus() {
      // A constant without an explicit value takes the next counter value, so kValid gets 0 and
      // kInvalid gets 1.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private GpsFixStatus(int swigValue) {
      this.swigValue = swigValue;
      // The counter continues from the explicit value, so a following constant without one gets
      // value+1.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private GpsFixStatus(GpsFixStatus swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter lives in a nested class because an enum constructor may not read the enum's own
     * non-constant static fields.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }
}
