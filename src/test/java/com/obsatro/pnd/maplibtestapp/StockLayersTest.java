/*
 * Opens the Stock Layers Management screen and reads the engine's set of running extension ids. It
 * taps list rows to start and stop the traffic and route extensions, checking the set and each
 * row's strikethrough after every tap. The set is read once and asserted again after each tap, so
 * it must be a live view of the engine's state. The second test, run at xhdpi, checks that row
 * text is 1.025 times the default TextView size.
 */
package com.obsatro.pnd.maplibtestapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.navkit.map.MapHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class StockLayersTest {

    private ListView mRows;

    @Test
    public void tappingTrafficAndActiveRouteStartsAndStopsTheirExtensions() throws Exception {
        final Activity screen = ScreenHost.open(ScreenHost.launch(), "Stock Layers Management");
        final MapHolder holder = Engine.holder(screen.findViewById(R.id.mapview));
        mRows = screen.findViewById(R.id.layer_list);
        final Set<String> extensions = Engine.state(holder, "extensionIds");
        // Sorting with a TreeSet gives a fixed order to compare against.
        assertEquals("[positioningExtension]", new TreeSet<>(extensions).toString());
        assertEquals("Active route struck, Traffic struck", rows());

        // Row 1 is Traffic and row 0 is Active route; each tap starts that extension and clears
        // its strike.
        tap(1);
        assertEquals("[positioningExtension, trafficExtension]", new TreeSet<>(extensions).toString());
        assertEquals("Active route struck, Traffic", rows());
        tap(0);
        assertEquals("[positioningExtension, routeExtension, trafficExtension]",
                new TreeSet<>(extensions).toString());
        assertEquals("Active route, Traffic", rows());

        // Tapping each row again stops its extension and strikes it again.
        tap(1);
        tap(0);
        assertEquals("[positioningExtension]", new TreeSet<>(extensions).toString());
        assertEquals("Active route struck, Traffic struck", rows());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void rowTextIsTwoAndAHalfPercentLargerThanTheDefault() throws Exception {
        final Activity screen = ScreenHost.open(ScreenHost.launch(), "Stock Layers Management");
        mRows = screen.findViewById(R.id.layer_list);
        // A default size of 28 px gives an expected 28.7 px, within 1e-3.
        assertEquals(new TextView(screen).getTextSize() * 1.025f,
                ((TextView) mRows.getChildAt(0)).getTextSize(), 1e-3f);
    }

    private void tap(final int row) {
        // The row's item id is passed as the click's id. Idling the main looper runs any work the
        // click posted before the asserts.
        mRows.performItemClick(mRows.getChildAt(row), row, mRows.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rows() {
        final StringBuilder rows = new StringBuilder();
        for (int i = 0; i < mRows.getChildCount(); i++) {
            final CharSequence text = ((TextView) mRows.getChildAt(i)).getText();
            // Plain text without a StrikethroughSpan counts as not struck.
            final boolean struck = text instanceof Spanned
                    && ((Spanned) text).getSpans(0, text.length(), StrikethroughSpan.class).length > 0;
            // Builds text like "Active route struck, Traffic".
            rows.append(i > 0 ? ", " : "").append(text).append(struck ? " struck" : "");
        }
        return rows.toString();
    }
}
