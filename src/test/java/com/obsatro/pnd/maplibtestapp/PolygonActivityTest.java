/*
 * Two tests of the Polygons screen. The first opens it from the launcher, reads the engine's drawn
 * items through the controller, and finds each polygon by its PointFactory point list. It moves
 * the seek bars and checks the concave polygon's RGBA colours and width, then exercises the
 * visibility checkbox, the add/remove button and the z-index button. The second builds the
 * activity directly and shows that the buttons do nothing until the main looper is idled past the
 * connect delay.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.obsatro.navkit.map.NavKitEngine.Item;
import com.obsatro.pnd.maplib.MapController;
import com.obsatro.pnd.maplib.MapHost;
import com.obsatro.pnd.maplib.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J8: the Polygons screen's controls change the mutable polygon on the engine's layer.
 */
@RunWith(RobolectricTestRunner.class)
public class PolygonActivityTest {

    @Test
    public void controlsChangeTheMutablePolygonOnTheEngineLayer() throws Exception {
        final Activity activity = ScreenHost.open(ScreenHost.launch(), "Polygons");
        final MapController controller = MapHost.controller((MapView) activity.findViewById(R.id.mapview));
        final PointFactory points = new PointFactory();
        // Built with z-index 20 over the convex polygon's 1, so drawn after it.
        List<Item> drawn = Engine.drawn(controller);
        // Three polygons are drawn at the start.
        assertEquals(3, drawn.size());
        // A lower index in the drawn list means drawn earlier, so it lies below.
        assertTrue(drawn.indexOf(Engine.shape(drawn, points.getConvexPoints()))
                < drawn.indexOf(Engine.shape(drawn, points.getConcavePoints())));

        ((SeekBar) activity.findViewById(R.id.seekBarHueBorder)).setProgress(120);
        ((SeekBar) activity.findViewById(R.id.seekBarHueFill)).setProgress(240);
        ((SeekBar) activity.findViewById(R.id.seekBarAlphaFill)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.seekBarAlphaBorder)).setProgress(51);
        ((SeekBar) activity.findViewById(R.id.seekBarWidth)).setProgress(3);
        // The drawn list is read again after the seek bars move, so the values come from the
        // engine's current state.
        Item mutable = Engine.shape(Engine.drawn(controller), points.getConcavePoints());
        // Hue 120 gives pure green. Alpha progress 51 gives 0.2, which is 51 / 255. The 1e-6 delta
        // allows for float rounding.
        assertArrayEquals(new float[] {0, 1, 0, 0.2f}, mutable.outlineColor, 1e-6f);
        // Fill hue 240 gives blue, and alpha progress 0 gives a fully transparent fill.
        assertArrayEquals(new float[] {0, 0, 1, 0}, mutable.color, 1e-6f);
        assertEquals(3, mutable.outlineWidth, 0);

        // Hidden, the mutable polygon stays off the layer while another one is added below it.
        final CheckBox visible = activity.findViewById(R.id.chkVisibility);
        final Button add = activity.findViewById(R.id.btnAddPolygon);
        visible.setChecked(false);
        add.performClick();
        // The button's text flips to show that the next click removes the polygon.
        assertEquals("Remove polygon", add.getText().toString());
        // The added curved polygon gets a green outline at full alpha, compared exactly.
        assertArrayEquals(new float[] {0, 1, 0, 1},
                Engine.shape(Engine.drawn(controller), points.getCurvedPoints()).outlineColor, 0);
        // Engine.shape gives null when no drawn item has those points. Hidden, the concave polygon
        // is not on the layer.
        assertNull(Engine.shape(Engine.drawn(controller), points.getConcavePoints()));
        visible.setChecked(true);
        // Shown again, it keeps the alpha of 0.2 set before it was hidden.
        assertArrayEquals(new float[] {0, 1, 0, 0.2f},
                Engine.shape(Engine.drawn(controller), points.getConcavePoints()).outlineColor, 1e-6f);
        add.performClick();
        assertEquals("Add polygon", add.getText().toString());
        // The second click removes the curved polygon again.
        assertNull(Engine.shape(Engine.drawn(controller), points.getCurvedPoints()));

        activity.findViewById(R.id.btnZIndex).performClick();
        drawn = Engine.drawn(controller);
        // Back to three items, and the z-index button has put the concave polygon below the convex
        // one.
        assertEquals(3, drawn.size());
        assertTrue(drawn.indexOf(Engine.shape(drawn, points.getConcavePoints()))
                < drawn.indexOf(Engine.shape(drawn, points.getConvexPoints())));
    }

    @Test
    public void buttonsDoNothingBeforeTheMapConnects() {
        // Built directly and never idled, so the map is not yet connected when the buttons are
        // clicked.
        final Activity screen = Robolectric.buildActivity(PolygonActivity.class).setup().get();
        final Button add = screen.findViewById(R.id.btnAddPolygon);
        add.performClick();
        screen.findViewById(R.id.btnZIndex).performClick();
        // The text is still the add title, so the click before connection changed nothing.
        assertEquals(screen.getString(R.string.add_polygon_btn_title), add.getText().toString());
        ScreenHost.idlePastConnect();
        add.performClick();
        // After the connect delay, the same click adds the polygon and flips the text.
        assertEquals(screen.getString(R.string.remove_polygon_btn_title), add.getText().toString());
    }
}
