/*
 * Junction view kinds, synthetic 0 and realistic 1, converted to and from the native int.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2JunctionsViewType {
  EiMapViewer2JunctionsViewSynthetic(0),
  EiMapViewer2JunctionsViewRealistic(1);

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2JunctionsViewType swigToEnum(int swigValue) {
    TiMapViewer2JunctionsViewType[] swigValues = TiMapViewer2JunctionsViewType.class.getEnumConstants();
    // Both values equal their index and hit directly; 2 scans without a match and throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2JunctionsViewType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2JunctionsViewType.class + " with value " + swigValue);
  }

  private TiMapViewer2JunctionsViewType(int swigValue) {
    this.swigValue = swigValue;
    // The counter ends at 2, one past the last explicit value.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
