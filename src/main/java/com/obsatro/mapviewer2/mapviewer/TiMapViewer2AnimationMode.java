/*
 * Four animation modes numbered 0 to 3 in declaration order, convertible to and from those ints.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2AnimationMode {
  EiMapViewer2AnimationInstantaneous,
  EiMapViewer2AnimationSmooth,
  EiMapViewer2AnimationSlow,
  EiMapViewer2AnimationFast;

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2AnimationMode swigToEnum(int swigValue) {
    TiMapViewer2AnimationMode[] swigValues = TiMapViewer2AnimationMode.class.getEnumConstants();
    // Fast path for when the value equals its index, as it does here: 2 returns
    // EiMapViewer2AnimationSlow, while 7 falls through the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2AnimationMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2AnimationMode.class + " with value " + swigValue);
  }

  private TiMapViewer2AnimationMode() {
    // Enum constructors cannot read the enum's own static fields, so the counter lives in a holder
    // class; it runs from 0 for Instantaneous to 3 for Fast.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
