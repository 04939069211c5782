/*
 * Exercises the route extension on a Robolectric map: creation, route ids pushed through the
 * native handle, visibility, ordering under the two policies, per-route properties and release of
 * the extension id. Ids are visible only while the extension is enabled. A manual order lists the
 * named routes first and the rest after them. The automatic policy refuses an order.
 */
package com.obsatro.navkit.map.extension.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.Map;
import com.obsatro.navkit.map.MapHolder;
import com.obsatro.navkit.map.sdk.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteExtensionTest {
    private static final BigInteger FIRST = BigInteger.ONE;
    private static final BigInteger SECOND = BigInteger.TWO;
    private static final BigInteger THIRD = BigInteger.valueOf(3);

    private MapHolder mHolder;

    @Test
    public void routesGivenByTheServerAreShownAndOrderedUnderTheManualPolicy() throws Exception {
        mHolder = MapHolder.createInstance(new Environment(RuntimeEnvironment.getApplication()));
        final Map map = mHolder.getMap();
        assertNotNull(RouteExtension.createWithDefaultStyle(map, "file:///routes.json"));

        final RouteExtension routes = RouteExtension.create(map, "routes");
        // A name already held by a live extension is refused.
        assertThrows(InvalidExtensionId.class, () -> RouteExtension.create(map, "routes"));
        // Three ids are pushed in this order through the native handle, as the server would give
        // them.
        TomTomNavKitMapExtensionRoutesJNI.giveRouteIds(RouteExtension.getCPtr(routes), FIRST, SECOND, THIRD);
        // Before enable() none of them is visible.
        assertEquals(List.of(), ids(routes.getVisibleRouteIds()));
        routes.enable();
        assertEquals(List.of(FIRST, SECOND, THIRD), ids(routes.getVisibleRouteIds()));

        final RouteIdentifierVector order = new RouteIdentifierVector();
        order.add(THIRD);
        order.add(FIRST);
        routes.setPolicy(RouteExtension.Policy.kManual);
        routes.setRouteOrder(order);
        // Routes named in the order come first, in that order. SECOND was left out, so it follows.
        assertEquals(List.of(THIRD, FIRST, SECOND), ids(routes.getRouteIds()));
        routes.setPolicy(RouteExtension.Policy.kAutomatic);
        // Under the automatic policy no order can be set.
        assertThrows(OperationUnavailable.class, () -> routes.setRouteOrder(order));

        // A route's controller is kept while the extension holds the route, and only then.
        assertSame(routes.getRouteProperties(SECOND), routes.getRouteProperties(SECOND));
        final BigInteger unknown = BigInteger.TEN;
        // For an id the extension doesn't hold, each call yields a fresh properties object.
        assertNotSame(routes.getRouteProperties(unknown), routes.getRouteProperties(unknown));
        assertNotNull(routes.createRouteExtensionOverviewCameraOperator());

        routes.disable();
        assertEquals(List.of(), ids(routes.getVisibleRouteIds()));
        // Stopping gives the id back to the map.
        routes.stop();
        // Without the stop above, this second create with the same name would throw. The new
        // extension is deleted at once.
        RouteExtension.create(map, "routes").delete();
    }

    private static List<BigInteger> ids(final RouteIdentifierVector vector) {
        final List<BigInteger> ids = new ArrayList<>();
        // Copies the native vector into a List so that assertEquals compares contents.
        for (int i = 0; i < vector.size(); i++) {
            ids.add(vector.get(i));
        }
        return ids;
    }
}
