/*
 * Unit gives its two constants the integer codes 0 and 1 in declaration order. swigToEnum maps a
 * code back to its constant and throws IllegalArgumentException for any other code.
 */
package com.obsatro.navkit.map;

/**
 * Unit type which can be used to define the translation unit.
 */
public enum Unit {
  kDps,
  /**
   * Meter.
   */
  kMeters;

  public final int swigValue() {
    return swigValue;
  }

  public static Unit swigToEnum(int swigValue) {
    Unit[] swigValues = Unit.class.getEnumConstants();
    // For example, 1 returns kMeters straight from the array.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Unit swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // A code such as 2 or -1 reaches this throw.
    throw new IllegalArgumentException("No enum " + Unit.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Unit() {
    // kDps takes 0 and kMeters takes 1.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Unit(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Unit(Unit swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
