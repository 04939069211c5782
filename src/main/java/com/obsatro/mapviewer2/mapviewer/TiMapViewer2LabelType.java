/*
 * Two label kinds, street 0 and node 1, with int conversion both ways.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2LabelType {
  EiMapViewer2LabelTypeStreet(0),
  EiMapViewer2LabelTypeNode(1);

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2LabelType swigToEnum(int swigValue) {
    TiMapViewer2LabelType[] swigValues = TiMapViewer2LabelType.class.getEnumConstants();
    // 0 and 1 resolve by index; any other int throws after the scan finds no match.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2LabelType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2LabelType.class + " with value " + swigValue);
  }

  private TiMapViewer2LabelType(int swigValue) {
    this.swigValue = swigValue;
    // The counter ends at 2 after the node constant is built.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
