/*
 * Two tests of the Polylines screen, which find each line in the engine's "line" items by the
 * first point of its PointFactory list. The first test moves the hue, alpha and width seek bars
 * and checks the mutable line's colour and width. It then checks that hiding removes the line,
 * that the add button adds and removes the curved line, and that the z-index button changes
 * drawing order. The second test shows that the buttons do nothing until the main looper is idled
 * past the connect delay. mHolder is set by the first test and read by index and line.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.SeekBar;

import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.NavKitEngine;
import com.obsatro.pnd.maplib.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolylinesTest {

    private MapHolder mHolder;

    @Test
    public void controlsChangeTheMutableLineOnTheEnginesLayer() throws Exception {
        final Activity screen = ScreenHost.open(ScreenHost.launch(), "Polylines");
        mHolder = Engine.holder(screen.findViewById(R.id.mapview));
        final PointFactory points = new PointFactory();
        // The concave, convex and curved lists' first points identify the mutable line, the
        // z-index demo line and the added line.
        final GeoPoint mutable = points.getConcavePoints().get(0);
        final GeoPoint zDemo = points.getConvexPoints().get(0);
        final GeoPoint added = points.getCurvedPoints().get(0);
        // The red triangle, then by z-index the magenta (1) and the blue mutable line (20).
        assertEquals(3, Engine.items(mHolder, "line").size());
        // The line starts opaque blue with a width of 7.
        assertArrayEquals(new float[] {0, 0, 1, 1}, line(mutable).color, 0);
        assertEquals(7, line(mutable).width, 0);

        ((SeekBar) screen.findViewById(R.id.seekBarHue)).setProgress(120);
        // Hue 120 gives green. Alpha progress 51 then gives 51 / 255 = 0.2.
        assertArrayEquals(new float[] {0, 1, 0, 1}, line(mutable).color, 0);
        ((SeekBar) screen.findViewById(R.id.seekBarAlpha)).setProgress(51);
        assertArrayEquals(new float[] {0, 1, 0, 0.2f}, line(mutable).color, 0);
        ((SeekBar) screen.findViewById(R.id.seekBarWidth)).setProgress(4);
        // Width progress 4 yields width 5.
        assertEquals(5, line(mutable).width, 0);
        // Restyling keeps the line count at three, so no extra line is added.
        assertEquals(3, Engine.items(mHolder, "line").size());

        screen.findViewById(R.id.chkVisibility).performClick();
        // Hiding takes the mutable line off the engine, so only two remain and its index is -1.
        assertEquals(2, Engine.items(mHolder, "line").size());
        assertEquals(-1, index(mutable));
        screen.findViewById(R.id.chkVisibility).performClick();
        // Shown again, it keeps its green colour at 0.2 alpha.
        assertArrayEquals(new float[] {0, 1, 0, 0.2f}, line(mutable).color, 0);

        final Button add = screen.findViewById(R.id.btnAddLine);
        add.performClick();
        assertEquals(screen.getString(R.string.remove_polyline_btn_title), add.getText().toString());
        // The added line takes the current hue at full alpha, and the width of 5 set earlier.
        assertArrayEquals(new float[] {0, 1, 0, 1}, line(added).color, 0);
        assertEquals(5, line(added).width, 0);
        add.performClick();
        assertEquals(screen.getString(R.string.add_polyline_btn_title), add.getText().toString());
        // After the second click, the added line is gone from the engine.
        assertEquals(-1, index(added));

        // A higher index means drawn later. The mutable line starts above the demo line, and the
        // button puts it below.
        assertTrue(index(mutable) > index(zDemo));
        screen.findViewById(R.id.btnZIndex).performClick();
        assertTrue(index(mutable) < index(zDemo));
    }

    @Test
    public void buttonsDoNothingBeforeTheMapConnects() {
        // Built directly without idling, so the map has not connected when the buttons are
        // clicked.
        final Activity screen = Robolectric.buildActivity(PolyLineActivity.class).setup().get();
        final Button add = screen.findViewById(R.id.btnAddLine);
        add.performClick();
        screen.findViewById(R.id.btnZIndex).performClick();
        assertEquals(screen.getString(R.string.add_polyline_btn_title), add.getText().toString());
        ScreenHost.idlePastConnect();
        add.performClick();
        assertEquals(screen.getString(R.string.remove_polyline_btn_title), add.getText().toString());
    }

    /** The line's place in drawing order (-1 if not shown), known by its first point. */
    private int index(final GeoPoint first) throws ReflectiveOperationException {
        // Engine.indexAt returns -1 when no line starts at the point.
        return Engine.indexAt(Engine.items(mHolder, "line"), first);
    }

    private NavKitEngine.Item line(final GeoPoint first) throws ReflectiveOperationException {
        // Only call this while the line is shown: an index of -1 makes get throw.
        return Engine.items(mHolder, "line").get(index(first));
    }
}
