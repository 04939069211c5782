/*
 * Graphics systems numbered 0 to 3 in declaration order. MapViewer2Wrapper reports
 * EiMapViewer2None or EiMapViewer2OpenGLES2_0 from onSurfaceCreated.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2GraphicsSystem {
  EiMapViewer2None,
  EiMapViewer2OpenGLES2_0,
  EiMapViewer2OpenGL2_0,
  EiMapViewer2Quartz2D;

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2GraphicsSystem swigToEnum(int swigValue) {
    TiMapViewer2GraphicsSystem[] swigValues = TiMapViewer2GraphicsSystem.class.getEnumConstants();
    // Values equal indices, so 1 returns EiMapViewer2OpenGLES2_0 directly, while 4 scans and
    // throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2GraphicsSystem swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2GraphicsSystem.class + " with value " + swigValue);
  }

  private TiMapViewer2GraphicsSystem() {
    // The counter lives in a holder class because enum constructors cannot read the enum's own
    // statics.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
