package com.obsatro.pnd.maplib;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Tessellate polygons to triangles
 * <p>
 * Based on simple ear clipping.
 */
class Tessellator {

    private static final int FLOATS_PER_VERTEX = 2;
    private static final int VERTICES_PER_TRIANGLE = 3;
    private static final int MAX_VERTICES_FOR_COPY = VERTICES_PER_TRIANGLE;

    /**
     * Tessellate the given polygon.
     * <p>
     * The last point is implicitly connected to the first one. The points must be correctly
     * ordered, i.e. a polygon ABC must have a different meaning than a polygon CBA
     *
     * @param polygon to tessellate
     *
     * @return tessellated triangles
     */
    public FloatBuffer tesselate(FloatBuffer polygon) {
        // The polygon is stored as consecutive {x,y} pairs.
        int polygonSize = polygon.limit();
        assert polygonSize % FLOATS_PER_VERTEX == 0;

        // Three vertices or fewer, at most six floats, is already a single triangle or less. It is
        // returned as a duplicate sharing the input's content.
        if (polygonSize <= MAX_VERTICES_FOR_COPY * FLOATS_PER_VERTEX) {
            return polygon.duplicate(); // just copy the polygon vertex buffer to a new vertex buffer
        }

        float[] availablePoints = new float[polygonSize];
        polygon.get(availablePoints);

        // An n-vertex polygon yields n-2 triangles, and (n-3)*3+3 equals 3(n-2) vertices. For
        // example, n=5 gives (2*3+3)*2 = 18 floats.
        float[] tessellatedData = new float[((polygonSize / FLOATS_PER_VERTEX - 3) * VERTICES_PER_TRIANGLE + 3)
            * FLOATS_PER_VERTEX];
        int tessellatedPoints = 0;
        // Counts floats, not vertices, of the polygon as it shrinks.
        int totalAvailablePoints = polygonSize;

        boolean change;
        do {
            change = false;

            // A is the previous vertex, B the current one and C the next one
            float vertexBX = availablePoints[0];
            float vertexBY = availablePoints[1];
            // A starts as the last vertex, so the first corner examined is at vertex 0.
            float vertexAX = availablePoints[totalAvailablePoints - 2];
            float vertexAY = availablePoints[totalAvailablePoints - 1];

            int availablePointsIdx = 0;
            while (availablePointsIdx < totalAvailablePoints) {

                // At the closing edge, C wraps around to vertex 0.
                int vertexCIndex = (availablePointsIdx + 2 == totalAvailablePoints) ? 0 : availablePointsIdx + 2;
                float vertexCX = availablePoints[vertexCIndex];
                float vertexCY = availablePoints[vertexCIndex + 1];

                // Assumes counter-clockwise order, where a positive cross product means a convex
                // corner. Collinear corners, which give 0, are also rejected.
                if (crossProduct(vertexAX, vertexAY, vertexBX, vertexBY, vertexCX, vertexCY) <= 0) {
                    // Corner at B is not convex, so abc is no ear
                    availablePointsIdx += FLOATS_PER_VERTEX;
                    vertexAX = vertexBX;
                    vertexAY = vertexBY;
                } else if (hasPointsInside(availablePoints, totalAvailablePoints, vertexAX, vertexAY,
                    vertexBX, vertexBY, vertexCX, vertexCY)) {
                    // Another point is inside of triangle abc
                    availablePointsIdx += FLOATS_PER_VERTEX;
                    vertexAX = vertexBX;
                    vertexAY = vertexBY;
                } else {
                    tessellatedData[tessellatedPoints++] = vertexAX;
                    tessellatedData[tessellatedPoints++] = vertexAY;
                    tessellatedData[tessellatedPoints++] = vertexBX;
                    tessellatedData[tessellatedPoints++] = vertexBY;
                    tessellatedData[tessellatedPoints++] = vertexCX;
                    tessellatedData[tessellatedPoints++] = vertexCY;

                    // Remove vertex b from shape
                    totalAvailablePoints -= FLOATS_PER_VERTEX;
                    // Shifts the remaining floats left over B. The index is not advanced: A stays,
                    // and C becomes the new B below.
                    System.arraycopy(availablePoints, availablePointsIdx + FLOATS_PER_VERTEX,
                        availablePoints, availablePointsIdx, totalAvailablePoints - availablePointsIdx);

                    // Use the same triangle search again for remaining triangles
                    change = true;
                }

                vertexBX = vertexCX;
                vertexBY = vertexCY;
            }

            // If a round didn't yield one ear, there is no ear left to cut.
        } while (change);

        ((Buffer) polygon).position(0);
        // tessellatedPoints counts the floats actually written, which is fewer than the array
        // holds when ears run out early.
        return FloatBuffer.wrap(tessellatedData, 0, tessellatedPoints);
    }

    /**
     * Z component of the cross product of AB and BC; positive when the path A-B-C turns
     * counter-clockwise at B.
     */
    private static float crossProduct(float ax, float ay, float bx, float by, float cx, float cy) {
        // Example: A(0,0), B(1,0), C(1,1) gives 1*1 - 0*0 = 1, a left turn.
        return ((bx - ax) * (cy - by) - (cx - bx) * (by - ay));
    }

    @SuppressFBWarnings ("FE_FLOATING_POINT_EQUALITY")
    private static boolean hasPointsInside(float[] data, int length, float ax, float ay, float bx, float by, float cx,
        float cy) {
        for (int i = 0; i < length; i += FLOATS_PER_VERTEX) {
            float dx = data[i];
            float dy = data[i + 1];

            // Skip the vertices of the triangle itself
            if (dx == ax && dy == ay || dx == bx && dy == by || dx == cx && dy == cy) {
                continue;
            }

            // A point passes only when none of the three edge tests is negative. Points lying on
            // an edge therefore count as inside and block the ear.
            if (((cx - bx) * (dy - by) - (cy - by) * (dx - bx)) < 0.0) {
                continue;
            }
            if (((bx - ax) * (dy - ay) - (by - ay) * (dx - ax)) < 0.0) {
                continue;
            }
            if (((ax - cx) * (dy - cy) - (ay - cy) * (dx - cx)) < 0.0) {
                continue;
            }

            return true;
        }

        return false;
    }

}
