/*
 * Maps integer codes to day and night junction view modes and back; constants built without
 * arguments take codes from a shared counter in declaration order, so kDay is 0 and kNight is 1.
 */
package com.obsatro.navkit.map.extension.junctionview;

public enum JunctionViewDisplayMode {
  kDay,
  kNight;

  public final int swigValue() {
    return swigValue;
  }

  public static JunctionViewDisplayMode swigToEnum(int swigValue) {
    JunctionViewDisplayMode[] swigValues = JunctionViewDisplayMode.class.getEnumConstants();
    // Codes equal to positions index directly: swigToEnum(1) returns kNight; anything else is
    // scanned, and an unmatched code such as 2 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (JunctionViewDisplayMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + JunctionViewDisplayMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private JunctionViewDisplayMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private JunctionViewDisplayMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private JunctionViewDisplayMode(JunctionViewDisplayMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
