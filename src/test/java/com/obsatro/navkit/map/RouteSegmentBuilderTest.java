/*
 * Checks two value-holding types. A route segment builder's chained setters must reach the native
 * segment the engine reads back through its handle. A safety location's getters must return its
 * constructor arguments.
 */
package com.obsatro.navkit.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obsatro.navkit.map.extension.safetylocations.SafetyLocation;

import org.junit.Test;

/**
 * Route data as values: a segment builder, whose data only the engine reads, and a safety location.
 */
public class RouteSegmentBuilderTest {

    @Test
    public void theEngineKeepsWhatASegmentBuilderIsGiven() {
        // The binding offers no constructor: the builder is allocated as a SWIG constructor would.
        final long cPtr = TomTomNavKitMapJNI.new_RouteSegmentBuilder();
        // Passing true makes the wrapper own the handle. The test relies on delete() then removing
        // the segment from the engine, which find() checks at the end.
        final RouteSegmentBuilder builder = new RouteSegmentBuilder(cPtr, true);
        // assertSame checks that the end of the chain is the builder itself and not a copy, so the
        // calls can be chained.
        assertSame(builder, builder.setSegmentType(RouteSegmentBuilder.SegmentType.kTunnel)
                .reserveCoordinates(2)
                .addCoordinate(new Coordinate(52.37, 4.89), 90)
                .addCoordinate(new Coordinate(52.38, 4.9), 45));

        final TomTomNavKitMapJNI.Segment segment = NavKitEngine.get(cPtr, TomTomNavKitMapJNI.Segment.class);
        assertEquals(RouteSegmentBuilder.SegmentType.kTunnel, RouteSegmentBuilder.SegmentType.swigToEnum(segment.type));
        // Each stored coordinate is a triple: latitude, longitude, then the number passed beside
        // it to addCoordinate, here 90. A delta of 0 demands exact equality.
        assertArrayEquals(new double[] {52.37, 4.89, 90}, segment.coordinates.get(0), 0);
        assertArrayEquals(new double[] {52.38, 4.9, 45}, segment.coordinates.get(1), 0);
        builder.delete();
        // Once deleted, the handle is unknown to the engine.
        assertNull(NavKitEngine.find(cPtr));
    }

    @Test
    public void aSafetyLocationReturnsWhatItWasMadeWith() {
        final SafetyLocation zone = new SafetyLocation(SafetyLocation.Type.kZone, "zone-7",
                new Coordinate(52.1, 4.2), new Coordinate(52.2, 4.3));
        assertEquals(SafetyLocation.Type.kZone, zone.getType());
        assertEquals("zone-7", zone.getId());
        assertEquals(4.2, zone.getStartLocation().getLongitude(), 0);
        assertEquals(52.2, zone.getEndLocation().getLatitude(), 0);
    }
}
