/*
 * Opens the Textured Polygons screen under Robolectric and reads the items its map engine has
 * drawn. Each of the four polygons is paired, by index, with its point list, its seek bar and its
 * starting alpha. For each one the test checks that the polygon is textured, that its texture file
 * decodes, and that its alpha is the starting value. It then moves that polygon's bar and checks
 * that the alpha follows.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.SeekBar;

import com.obsatro.navkit.map.NavKitEngine.Item;
import com.obsatro.pnd.maplib.GeoPoint;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * J9: the Textured Polygons screen puts four textured polygons on the engine's layer, and its
 * seek bars set their texture alpha.
 */
@RunWith(RobolectricTestRunner.class)
public class TexturedPolygonActivityTest {

    @Test
    public void fourTexturedPolygonsTakeTheirBarsAlpha() throws Exception {
        final Activity activity = ScreenHost.open(ScreenHost.launch(), "Textured Polygons");
        final MapController controller = MapHost.controller((MapView) activity.findViewById(R.id.mapview));
        final PointFactory points = new PointFactory();
        // The order here fixes index i for the bars and the starting alphas below, so all three
        // arrays must stay in step.
        final List<List<GeoPoint>> shapes = Arrays.asList(points.getBottomSmallSquarePoints(),
                points.getLeftTrianglePoints(), points.getConcavePoints(), points.getConvexPoints());
        final int[] bars = {R.id.seekBarDotsAlpha, R.id.seekBarPatternAlpha, R.id.seekBarPlantAlpha,
                R.id.seekBarSlashAlpha};
        // Starting alpha of each polygon: the second starts at 190/255 ≈ 0.745 and the rest fully
        // opaque.
        final float[] built = {1, 190 / 255f, 1, 1};

        // The count is taken before any bar moves, so exactly four items must be on the layer at
        // launch.
        assertEquals(4, Engine.drawn(controller).size());
        for (int i = 0; i < 4; i++) {
            final Item polygon = Engine.shape(Engine.drawn(controller), shapes.get(i));
            // The engine reads the texture from the file the uri names.
            assertTrue(polygon.textureFlag);
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, so a bad
            // uri ends the test with a NullPointerException rather than a failed assertion.
            assertTrue(BitmapFactory.decodeFile(Uri.parse(polygon.uri).getPath()).getWidth() > 0);
            assertEquals(built[i], polygon.color[3], 1e-6f);

            ((SeekBar) activity.findViewById(bars[i])).setProgress(51 * i);
            // The engine's items are read anew after the bar moves. The expected alpha is the
            // progress over 255: i = 2 gives progress 102, and 102/255 = 0.4 = 0.2 × 2.
            assertEquals(0.2f * i, Engine.shape(Engine.drawn(controller), shapes.get(i)).color[3], 1e-6f);
        }
    }
}
