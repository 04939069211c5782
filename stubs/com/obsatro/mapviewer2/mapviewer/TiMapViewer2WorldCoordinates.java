// Stands in for the native viewer's world coordinates: a plain value; the count of those not yet
// deleted stands for the native memory they would hold.
package com.obsatro.mapviewer2.mapviewer;

public class TiMapViewer2WorldCoordinates {
  public static int undeleted;
  private boolean deleted;
  private final int latitudeMicroDegrees;
  private final int longitudeMicroDegrees;

  public TiMapViewer2WorldCoordinates(int latitudeMicroDegrees, int longitudeMicroDegrees) {
    this.latitudeMicroDegrees = latitudeMicroDegrees;
    this.longitudeMicroDegrees = longitudeMicroDegrees;
    undeleted++;
  }

  public int getLatitudeMicroDegrees() {
    return latitudeMicroDegrees;
  }

  public int getLongitudeMicroDegrees() {
    return longitudeMicroDegrees;
  }

  public synchronized void delete() {
    if (!deleted) {
      deleted = true;
      undeleted--;
    }
  }
}
