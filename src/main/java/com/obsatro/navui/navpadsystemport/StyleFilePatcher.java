package com.obsatro.navui.navpadsystemport;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class for patching a given map style JSON with additional settings and layers.
 */
public class StyleFilePatcher {

    /**
     * Each name is looked up under $.constants and its value is replaced by "miter".
     */
    private static final String[] LINE_JOIN_CONSTANTS = new String[] {
            "@borders-line-default-join",
            "@rivers-line-default-join",
            "@roads-line-default-join"
    };

    private static final String LAYER_MAPLIB_PRIMITIVES = "maplib-primitives";

    private static final String LAYER_MAPLIB_MARKERS = "maplib-markers";

    /**
     * Patches the given map style and adds custom settings for the line join and an additional
     * layer which can be used to render primitives ( points, lines, etc.).
     *
     * @param mapStyle
     *            The original map style.
     *
     * @return The patched JSON map style as string.
     */
    public static String patchMapStyle(String mapStyle) {

        DocumentContext json = JsonPath.parse(mapStyle);

        // Set line-join to MITER for all main map layers.
        for (String join : LINE_JOIN_CONSTANTS) {
            JsonPath path = JsonPath.compile("$.constants." + join);
            json.set(path, "miter");
        }

        // Create a custom layer which will be used for rendering line primitives:
        JsonPath layersPath = JsonPath.compile("$.layers");
        // The map and list read from the document are edited in place, and the returned string
        // relies on them being the document's own objects. An existing layer with the same name is
        // replaced.
        @SuppressWarnings("unchecked")
        Map<Object, Object> layersMap = json.read(layersPath);
        Map<String, String> mapLibPrimitives = new HashMap<String, String>();
        mapLibPrimitives.put("type", "custom");
        layersMap.put(LAYER_MAPLIB_PRIMITIVES, mapLibPrimitives);

        // Create a custom layer which will be used for rendering map markers:
        Map<String, String> mapLibMarkers = new HashMap<String, String>();
        mapLibMarkers.put("type", "custom");
        layersMap.put(LAYER_MAPLIB_MARKERS, mapLibMarkers);

        // Insert the custom layers directly before the position-marker layer, so they are
        // drawn below it.
        JsonPath layoutPath = JsonPath.compile("$.layout");
        @SuppressWarnings("unchecked")
        List<String> layoutList = json.read(layoutPath);
        // The layout must contain "position-marker", otherwise indexOf gives -1 and add throws.
        // Example: [roads, position-marker] becomes [roads, maplib-primitives, maplib-markers,
        // position-marker]. Patching an already patched style adds both names to the layout again.
        int positionMarkerIndex = layoutList.indexOf("position-marker");
        layoutList.add(positionMarkerIndex, LAYER_MAPLIB_PRIMITIVES);
        layoutList.add(positionMarkerIndex + 1, LAYER_MAPLIB_MARKERS);

        return json.jsonString();
    }

}
