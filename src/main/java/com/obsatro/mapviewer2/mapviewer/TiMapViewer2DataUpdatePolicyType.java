/*
 * Two data update policies with explicit values 0 and 1, mapped both ways between constant and
 * int.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2DataUpdatePolicyType {
  EiMapViewer2DataUpdateContinuous(0),
  EiMapViewer2DataUpdateStopped(1);

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2DataUpdatePolicyType swigToEnum(int swigValue) {
    TiMapViewer2DataUpdatePolicyType[] swigValues = TiMapViewer2DataUpdatePolicyType.class.getEnumConstants();
    // Values equal indices, so 0 and 1 hit directly; any other int falls to the scan and throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2DataUpdatePolicyType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2DataUpdatePolicyType.class + " with value " + swigValue);
  }

  private TiMapViewer2DataUpdatePolicyType(int swigValue) {
    this.swigValue = swigValue;
    // Leaves the counter one past the last explicit value, which is 2 after both constants are
    // built.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
