// Stands in for the native viewer's colour schemes: the stock schemes are the files in the data
// path's "schemes-preset" directory; the stand-in draws no map, so loading one only checks it.
package com.obsatro.mapviewer2.mapviewer;

import java.io.File;
import java.util.Arrays;

public class CMapViewer2ColorScheme {
  private final String dataPath;

  CMapViewer2ColorScheme(String dataPath) {
    this.dataPath = dataPath;
  }

  public String[] GetStockColorSchemes() {
    String[] names = dataPath == null ? null : new File(dataPath.replaceFirst("^file://", ""), "schemes-preset").list();
    if (names == null) {
      return new String[0];
    }
    Arrays.sort(names);
    return names;
  }

  public boolean LoadColorScheme(String name) {
    return Arrays.asList(GetStockColorSchemes()).contains(name);
  }
}
