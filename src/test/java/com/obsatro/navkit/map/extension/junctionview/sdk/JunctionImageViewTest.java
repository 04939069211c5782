/*
 * Drives a junction image view in a Robolectric activity with native graphics, and feeds it images
 * through the extension's native handle. Each image is a 2 by 1 PNG, so the test can read back the
 * two pixels the view shows. The signpost and maneuver layers are drawn over the background, then
 * the maneuver layer blinks at the set interval. The listener records whether a junction view is
 * available. Images without a background turn it off and empty the picture, and after clear()
 * images reach neither the view nor the listener.
 */
package com.obsatro.navkit.map.extension.junctionview.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.extension.junctionview.JunctionViewExtension;
import com.obsatro.navkit.map.extension.junctionview.TomTomNavKitMapExtensionJunctionViewJNI;
import com.obsatro.navkit.map.sdk.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunctionImageViewTest {
    private MapHolder mHolder;

    @Test
    public void showsTheMergedImagesBlinksTheManeuverAndStopsWhenCleared() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mHolder = MapHolder.createInstance(new Environment(activity));
        final JunctionViewExtension extension = JunctionViewExtension.create(mHolder.getMap(), "junctions");
        final long junctions = JunctionViewExtension.getCPtr(extension);
        final JunctionImageView view = new JunctionImageView(activity);
        activity.setContentView(view);
        final List<Boolean> available = new ArrayList<>();
        view.setListener(available::add);
        // A zero interval is rejected. 500 ms then sets the blink period that the looper steps
        // below follow.
        assertThrows(IllegalArgumentException.class, () -> view.setManeuverBlinkingInterval(0));
        view.setManeuverBlinkingInterval(500);
        view.setJunctionViewExtension(extension);

        // Red background; the signpost is green on the left pixel, the maneuver blue on the right.
        final byte[] background = png(Color.RED, Color.RED);
        final byte[] maneuver = png(Color.TRANSPARENT, Color.BLUE);
        final byte[] signpost = png(Color.GREEN, Color.TRANSPARENT);
        TomTomNavKitMapExtensionJunctionViewJNI.giveJunctionViewImages(junctions, background, maneuver, signpost);
        // Both overlays are composed: green from the signpost on the left, blue from the maneuver
        // on the right. Transparent pixels let the layer beneath show through.
        assertArrayEquals(new int[] {Color.GREEN, Color.BLUE}, shown(view));
        // After one interval the maneuver is hidden, so the right pixel shows the red background.
        // After another interval it shows again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertArrayEquals(new int[] {Color.GREEN, Color.RED}, shown(view));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertArrayEquals(new int[] {Color.GREEN, Color.BLUE}, shown(view));

        TomTomNavKitMapExtensionJunctionViewJNI.giveJunctionViewImages(junctions, null, maneuver, null);
        // The listener heard true once for the first images and false once for the images without
        // a background.
        assertEquals(List.of(true, false), available);
        // Without a background the previous junction leaves the view.
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());

        view.clear();
        // Clearing a view that is already empty still leaves no bitmap.
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        TomTomNavKitMapExtensionJunctionViewJNI.giveJunctionViewImages(junctions, background, null, null);
        // No new entry: once cleared, the view no longer reports images the extension sends.
        assertEquals(List.of(true, false), available);
    }

    private static int[] shown(final JunctionImageView view) {
        // Room for the 2 by 1 bitmap: row 0 is read with a stride of 2.
        final int[] pixels = new int[2];
        ((BitmapDrawable) view.getDrawable()).getBitmap().getPixels(pixels, 0, 2, 0, 0, 2, 1);
        return pixels;
    }

    private static byte[] png(final int left, final int right) {
        // ARGB_8888 keeps the alpha of the transparent pixels, which the overlay checks rely on.
        final Bitmap bitmap = Bitmap.createBitmap(new int[] {left, right}, 2, 1, Bitmap.Config.ARGB_8888);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixels equal these colours exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
