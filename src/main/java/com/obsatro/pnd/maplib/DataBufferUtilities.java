/*
 * Packs GeoPoints into a direct, native-order float buffer of interleaved longitude/latitude pairs
 * for vertex data.
 */
package com.obsatro.pnd.maplib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

final class DataBufferUtilities {

    private static final int COORDS_PER_VERTEX = 2;

    private static final int FLOAT_SIZE_BYTES = 4;

    private DataBufferUtilities() {
        // Private constructor to avoid instantiation.
    }

    public static FloatBuffer generateBufferFromPoints(List<GeoPoint> geoPoints) {

        // Three points give 3 × 2 × 4 = 24 bytes, which is six floats.
        final int sizeInBytes = geoPoints.size() * COORDS_PER_VERTEX * FLOAT_SIZE_BYTES;
        final ByteBuffer bb = ByteBuffer.allocateDirect(sizeInBytes);
        bb.order(ByteOrder.nativeOrder());

        final FloatBuffer data = bb.asFloatBuffer();
        int dataIndex = 0;
        for (final GeoPoint plainGeoPoint : geoPoints) {
            data.put(dataIndex, (float) plainGeoPoint.getLongitude()); // Lon
            data.put(dataIndex + 1, (float) plainGeoPoint.getLatitude()); // Lat
            dataIndex = dataIndex + COORDS_PER_VERTEX;
        }
        ((Buffer) data).position(0);

        // Absolute puts never move the position, which is set back to zero before returning; an
        // empty list yields a buffer of capacity zero.
        return data;
    }
}
