// Stands in for the native viewer's stock layer enum, in the SWIG pattern of its siblings; only the
// constants the callers name, numbered from 0 in declaration order.
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2StockLayer {
  EiMapViewer2LayerTraffic,
  EiMapViewer2LayerActiveRoute,
  EiMapViewer2LayerDepartureIcon,
  EiMapViewer2LayerDestinationIcon,
  EiMapViewer2LayerWaypointIcons,
  EiMapViewer2LayerSafetyCameras_MobileCamera,
  EiMapViewer2LayerSafetyCameras_LikelyMobileCamera,
  EiMapViewer2LayerSafetyCameras_FixedCamera,
  EiMapViewer2LayerSafetyCameras_SpeedEnforcementZone,
  EiMapViewer2LayerSafetyCameras_RedLightCamera,
  EiMapViewer2LayerSafetyCameras_AverageSpeedZone,
  EiMapViewer2LayerSafetyCameras_TrafficRestrictionCamera,
  EiMapViewer2LayerSafetyCameras_AccidentBlackspot,
  EiMapViewer2LayerSafetyCameras_DangerZone,
  EiMapViewer2LayerSafetyCameras_RiskZone,
  EiMapViewer2LayerJunctionsView,
  EiMapViewer2LayerFavoriteLocations,
  EiMapViewer2LayerHomeIcon,
  EiMapViewer2LayerWorkIcon,
  EiMapViewer2LayerCustomOverlayNames,
  EiMapViewer2LayerCurrentPosition;

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2StockLayer swigToEnum(int swigValue) {
    TiMapViewer2StockLayer[] swigValues = TiMapViewer2StockLayer.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2StockLayer swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TiMapViewer2StockLayer.class + " with value " + swigValue);
  }

  private TiMapViewer2StockLayer() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
