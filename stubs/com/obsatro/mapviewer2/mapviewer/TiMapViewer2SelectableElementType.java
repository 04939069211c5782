// Stands in for the native viewer's selectable element type enum, in the SWIG pattern of its siblings; only the
// constants the callers name, numbered from 0 in declaration order.
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2SelectableElementType {
  EiMapViewer2SelectableCustomElement;

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2SelectableElementType swigToEnum(int swigValue) {
    TiMapViewer2SelectableElementType[] swigValues = TiMapViewer2SelectableElementType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2SelectableElementType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2SelectableElementType.class + " with value " + swigValue);
  }

  private TiMapViewer2SelectableElementType() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
