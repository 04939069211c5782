/*
 * RouteObjectClicked pairs each clickable route object with an integer code and converts codes
 * back to constants. The constants take no arguments, so the counter in SwigNext numbers them 0 to
 * 4 in declaration order.
 */
package com.obsatro.navkit.map;

/**
 * Used to determine which object have been clicked by the user
 */
public enum RouteObjectClicked {
  /**
   * Route departure point
   */
  kDeparture,
  /**
   * Route destination point
   */
  kDestination,
  /**
   * Route reachability markers
   */
  kReachability,
  /**
   * Route waypoint
   */
  kWaypoint,
  /**
   * Route tube on the map
   */
  kRouteTube;

  public final int swigValue() {
    return swigValue;
  }

  public static RouteObjectClicked swigToEnum(int swigValue) {
    RouteObjectClicked[] swigValues = RouteObjectClicked.class.getEnumConstants();
    // Fast path for when codes match positions: 2 returns kReachability without scanning.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // A linear scan covers codes that differ from their index.
    for (RouteObjectClicked swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // An out-of-range code such as 5 or -1 ends here.
    throw new IllegalArgumentException("No enum " + RouteObjectClicked.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RouteObjectClicked() {
    // kDeparture takes 0 and each later constant one more, up to kRouteTube at 4.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private RouteObjectClicked(int swigValue) {
    this.swigValue = swigValue;
    // Later argument-less constants continue counting from just after this explicit value.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private RouteObjectClicked(RouteObjectClicked swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * The counter sits in a nested class because an enum constructor cannot read the enum's own
     * non-constant static fields.
     */
    private static int next = 0;
  }
}
