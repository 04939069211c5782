/*
 * Maps integer codes to home, work, favorite and marker location types and back; constants take
 * codes 0 to 3 from a shared counter in declaration order, and swigToEnum reverses the mapping.
 */
package com.obsatro.navkit.map.extension.personallocations;

public enum PersonalLocationType {
  /** Home */
  kHome,
  /** Work */
  kWork,
  /** Favorite */
  kFavorite,
  kMarker;

  public final int swigValue() {
    return swigValue;
  }

  public static PersonalLocationType swigToEnum(int swigValue) {
    PersonalLocationType[] swigValues = PersonalLocationType.class.getEnumConstants();
    // A code inside the array whose constant matches its position returns in one step, e.g. 3
    // gives kMarker; otherwise the constants are scanned.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PersonalLocationType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Codes no constant holds, such as -1 or 4, are rejected here.
    throw new IllegalArgumentException("No enum " + PersonalLocationType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PersonalLocationType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PersonalLocationType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PersonalLocationType(PersonalLocationType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
