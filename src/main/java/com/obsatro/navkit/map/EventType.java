/*
 * Two map event constants with integer values that convert both ways through swigValue and
 * swigToEnum.
 */
package com.obsatro.navkit.map;

/**
 * Defines possible map events.
 */
public enum EventType {
  /**
   * Fired when map is ready to be drawn.
   */
  kMapReady,

  /**
   * Fired when map is not ready to be drawn.
   */
  kMapNotReady;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, then scans all constants, and throws
   * IllegalArgumentException for an unknown value.
   */
  public static EventType swigToEnum(int swigValue) {
    EventType[] swigValues = EventType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EventType.class + " with value " + swigValue);
  }

  /**
   * Takes the next counter value, so kMapReady gets 0 and kMapNotReady gets 1.
   */
  private EventType() {
    this.swigValue = SwigNext.next++;
  }

  private EventType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private EventType(EventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Java enum constructors may not read the enum's own non-constant static fields, so the counter
   * sits in a nested class.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
