// Stands in for the native viewer's world coordinates: a plain value, with nothing to free.
package com.obsatro.mapviewer2.mapviewer;

public class TiMapViewer2WorldCoordinates {
  private final int latitudeMicroDegrees;
  private final int longitudeMicroDegrees;

  public TiMapViewer2WorldCoordinates(int latitudeMicroDegrees, int longitudeMicroDegrees) {
    this.latitudeMicroDegrees = latitudeMicroDegrees;
    this.longitudeMicroDegrees = longitudeMicroDegrees;
  }

  public int getLatitudeMicroDegrees() {
    return latitudeMicroDegrees;
  }

  public int getLongitudeMicroDegrees() {
    return longitudeMicroDegrees;
  }

  public void delete() {
  }
}
