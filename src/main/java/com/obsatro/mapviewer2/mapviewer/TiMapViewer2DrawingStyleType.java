/*
 * Three drawing styles with explicit ints 0, 1 and 2, convertible both ways.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2DrawingStyleType {
  EiMapViewer2DrawingStyleTriangles(0),
  EiMapViewer2DrawingStyleLines(1),
  EiMapViewer2DrawingStylePoints(2);

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2DrawingStyleType swigToEnum(int swigValue) {
    TiMapViewer2DrawingStyleType[] swigValues = TiMapViewer2DrawingStyleType.class.getEnumConstants();
    // Direct index hit for 0 to 2; for example, 1 gives EiMapViewer2DrawingStyleLines. 3 or -1
    // scans, finds nothing and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2DrawingStyleType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2DrawingStyleType.class + " with value " + swigValue);
  }

  private TiMapViewer2DrawingStyleType(int swigValue) {
    this.swigValue = swigValue;
    // Keeps the counter at the explicit value plus one, so it ends at 3.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
