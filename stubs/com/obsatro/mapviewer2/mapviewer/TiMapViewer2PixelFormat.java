// Stands in for the native viewer's pixel format enum, in the SWIG pattern of its siblings; only the
// constants the callers name, numbered from 0 in declaration order.
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2PixelFormat {
  EiMapViewer2PixelFormatRGB565;

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2PixelFormat swigToEnum(int swigValue) {
    TiMapViewer2PixelFormat[] swigValues = TiMapViewer2PixelFormat.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2PixelFormat swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2PixelFormat.class + " with value " + swigValue);
  }

  private TiMapViewer2PixelFormat() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
