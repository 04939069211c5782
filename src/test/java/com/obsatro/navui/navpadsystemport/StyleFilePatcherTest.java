/*
 * Reads the shipped default style asset as UTF-8 and passes it through
 * StyleFilePatcher.patchMapStyle. JsonPath checks on the result confirm a miter default road join
 * and a custom-typed markers layer. They also confirm the layout puts the primitives layer and
 * then the markers layer directly before the position marker.
 */
package com.obsatro.navui.navpadsystemport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jayway.jsonpath.JsonPath;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class StyleFilePatcherTest {

    @Test
    public void patchesTheShippedStyle() throws Exception {
        final String style = new String(Files.readAllBytes(Paths.get("src/main/assets/default.json")),
                StandardCharsets.UTF_8);

        final String patched = StyleFilePatcher.patchMapStyle(style);

        assertEquals("miter", JsonPath.read(patched, "$.constants.@roads-line-default-join"));
        assertEquals("custom", JsonPath.read(patched, "$.layers.maplib-markers.type"));
        final List<String> layout = JsonPath.read(patched, "$.layout");
        final int marker = layout.indexOf("position-marker");
        // indexOf gives -1 when the position marker is absent, and this check also keeps both
        // get(marker - n) calls below in range.
        assertTrue(marker >= 2);
        assertEquals("maplib-primitives", layout.get(marker - 2));
        assertEquals("maplib-markers", layout.get(marker - 1));
    }
}
