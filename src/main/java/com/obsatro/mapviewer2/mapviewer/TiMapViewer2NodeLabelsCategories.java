/*
 * Twenty-six node label categories with explicit values from 0x01 to 0x1A, mapped between constant
 * and native int.
 */
package com.obsatro.mapviewer2.mapviewer;

public enum TiMapViewer2NodeLabelsCategories {
  EiMapViewer2NodeLabelExit(0x01),
  EiMapViewer2NodeLabelJunction(0x02),
  EiMapViewer2NodeLabelBorder(0x03),
  EiMapViewer2NodeLabelCapital(0x04),
  EiMapViewer2NodeLabelLargeCity(0x05),
  EiMapViewer2NodeLabelMediumCity(0x06),
  EiMapViewer2NodeLabelSmallCity(0x07),
  EiMapViewer2NodeLabelTown(0x08),
  EiMapViewer2NodeLabelVillage(0x09),
  EiMapViewer2NodeLabelSmallVillage(0x0A),
  EiMapViewer2NodeLabelTinyVillage(0x0B),
  EiMapViewer2NodeLabelNamedPlace(0x0C),
  EiMapViewer2NodeLabelAirport(0x0D),
  EiMapViewer2NodeLabelStation(0x0E),
  EiMapViewer2NodeLabelSubway(0x0F),
  EiMapViewer2NodeLabelLake(0x10),
  EiMapViewer2NodeLabelIsland(0x11),
  EiMapViewer2NodeLabelForest(0x12),
  EiMapViewer2NodeLabelBuildUpArea(0x13),
  EiMapViewer2NodeLabelIndustrialArea(0x14),
  EiMapViewer2NodeLabelPark(0x15),
  EiMapViewer2NodeLabelCountry(0x16),
  EiMapViewer2NodeLabelState(0x17),
  EiMapViewer2NodeLabelRiver(0x18),
  EiMapViewer2NodeLabelOcean(0x19),
  EiMapViewer2NodeLabelMandatoryIsland(0x1A);

  public final int swigValue() {
    return swigValue;
  }

  public static TiMapViewer2NodeLabelsCategories swigToEnum(int swigValue) {
    TiMapViewer2NodeLabelsCategories[] swigValues = TiMapViewer2NodeLabelsCategories.class.getEnumConstants();
    // Values start at 1, so value v sits at index v-1 and the index check never matches. For
    // example, 0x05 finds EiMapViewer2NodeLabelMediumCity (0x06) at index 5, fails, and the scan
    // returns EiMapViewer2NodeLabelLargeCity. 0x1A fails the bounds test against 26 constants and
    // is also found by the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TiMapViewer2NodeLabelsCategories swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached for 0: it indexes EiMapViewer2NodeLabelExit (0x01), misses, and matches nothing in
    // the scan.
    throw new IllegalArgumentException("No enum " + TiMapViewer2NodeLabelsCategories.class + " with value " + swigValue);
  }

  private TiMapViewer2NodeLabelsCategories(int swigValue) {
    this.swigValue = swigValue;
    // The counter ends at 0x1B after the last constant.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
