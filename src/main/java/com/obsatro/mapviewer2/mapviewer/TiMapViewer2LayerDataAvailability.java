/*
 * Availability flag for layer data, where 0 means not available and 1 means available, convertible
 * both ways.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2LayerDataAvailability {
  EiMapViewer2LayerDataNotAvailable(0),
  EiMapViewer2LayerDataAvailable(1);

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2LayerDataAvailability swigToEnum(int swigValue) {
    TiMapViewer2LayerDataAvailability[] swigValues = TiMapViewer2LayerDataAvailability.class.getEnumConstants();
    // A negative input fails the bounds check before indexing, then scans and throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2LayerDataAvailability swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2LayerDataAvailability.class + " with value " + swigValue);
  }

  private TiMapViewer2LayerDataAvailability(int swigValue) {
    this.swigValue = swigValue;
    // The counter ends at 2, one past EiMapViewer2LayerDataAvailable.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
