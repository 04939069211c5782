/*
 * Ten camera behaviours numbered 0 to 9 in declaration order, with lookup from the native int back
 * to the constant.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2CameraBehavior {
  EiMapViewer2ManualCamera3D,
  EiMapViewer2ManualCamera2D,
  EiMapViewer2FollowVehicle2DNorthUpShowRemainingRoute,
  EiMapViewer2FollowVehicle2DNorthUpManualScale,
  EiMapViewer2FollowVehicle2DDirectionUpManualScale,
  EiMapViewer2FollowVehicle2DDirectionUpScaleWithSpeed,
  EiMapViewer2FollowVehicle2DDirectionUpScaleToNextInstruction,
  EiMapViewer2FollowVehicle3DDirectionUpManualScale,
  EiMapViewer2FollowVehicle3DDirectionUpScaleWithSpeed,
  EiMapViewer2FollowVehicle3DDirectionUpScaleToNextInstruction;

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2CameraBehavior swigToEnum(int swigValue) {
    TiMapViewer2CameraBehavior[] swigValues = TiMapViewer2CameraBehavior.class.getEnumConstants();
    // Values match indices, so the direct hit serves any value from 0 to 9; for example, 9 returns
    // EiMapViewer2FollowVehicle3DDirectionUpScaleToNextInstruction. A negative value or 10 skips
    // it, scans without a match and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2CameraBehavior swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2CameraBehavior.class + " with value " + swigValue);
  }

  private TiMapViewer2CameraBehavior() {
    // The counter sits in a holder class because enum constructors may not touch the enum's own
    // static fields; it increments once per constant.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
