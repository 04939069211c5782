package com.obsatro.pnd.maplib;

/**
 * Plane geometry helpers on points given as {x, y} arrays.
 */
final class MathUtils {

    private MathUtils() {
    }

    /**
     * True when segments p1q1 and p2q2 meet, including touching endpoints and collinear overlap.
     */
    static boolean intersects(double[] p1, double[] q1, double[] p2, double[] q2) {
        // Find the four orientations needed for general and
        // special cases
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);

        /* In order for line segments to intersect, their endpoints must either:
           - lie on opposite sides of one another (o1 != o2 && o3 != o4). If the endpoints
           are collinear, there will be one orientation=0 per pair.
           - lie on top of one another (or partially overlap). */
        return ((o1 != o2) && (o3 != o4)) ||
               // p1, q1 and p2 are collinear and p2 lies on segment p1q1
               (o1 == 0 && onSegment(p1, p2, q1)) ||
               // p1, q1 and q2 are collinear and q2 lies on segment p1q1
               (o2 == 0 && onSegment(p1, q2, q1)) ||
               // p2, q2 and p1 are collinear and p1 lies on segment p2q2
               (o3 == 0 && onSegment(p2, p1, q2)) ||
               // p2, q2 and q1 are collinear and q1 lies on segment p2q2
               (o4 == 0 && onSegment(p2, q1, q2));
    }

    /**
     * To find orientation of ordered triplet (p, q, r). The function returns following values 0 -->
     * p, q and r are collinear 1 --> Clockwise 2 --> Counter clock wise
     */
    private static int orientation(double[] p1, double[] q1, double[] r) {
        // Sign of the cross product. For example, p (0,0), q (1,0), r (1,1) gives 0*0 - 1*1 = -1,
        // which returns 2. Collinearity is exact equality, so nearly collinear doubles count as a
        // turn.
        double val = (q1[1] - p1[1]) * (r[0] - q1[0])
                                       - (q1[0] - p1[0]) * (r[1] - q1[1]);

        //colinear
        if (val == 0) {
            return 0;
        }

        //clock or counterclock wise
        return (val > 0) ? 1 : 2;

    }

    private static boolean onSegment(double[] p, double[] q, double[] r) {
        // This checks only the bounding box, which is enough only when the three points are
        // collinear, as intersects ensures.
        return q[0] <= Math.max(p[0], r[0]) && q[0] >= Math.min(p[0], r[0])
               && q[1] <= Math.max(p[1], r[1]) && q[1] >= Math.min(p[1], r[1]);
    }

    static double findDistanceToSegment(double[] point, double[] lineStart, double[] lineEnd) {
        double diffXLineEnds = lineEnd[0] - lineStart[0];
        double diffYLineEnds = lineEnd[1] - lineStart[1];
        if ((diffXLineEnds == 0) && (diffYLineEnds == 0)) {
            //lineStart and lineEnd represent the same point
            diffXLineEnds = point[0] - lineStart[0];
            diffYLineEnds = point[1] - lineStart[1];
            return Math.sqrt(diffXLineEnds * diffXLineEnds + diffYLineEnds * diffYLineEnds);
        }

        // t is the projection along the segment, 0 at lineStart and 1 at lineEnd. For example,
        // point (1,1) on segment (0,0)-(2,0) gives t = 2/4 = 0.5, nearest point (1,0), distance 1.
        double t = ((point[0] - lineStart[0]) * diffXLineEnds +
                    (point[1] - lineStart[1]) * diffYLineEnds) /
                   (diffXLineEnds * diffXLineEnds + diffYLineEnds * diffYLineEnds);

        if (t < 0) {
            //Beyond the start of the segment
            diffXLineEnds = point[0] - lineStart[0];
            diffYLineEnds = point[1] - lineStart[1];
        } else if (t > 1) {
            //Beyond the end of the segment
            diffXLineEnds = point[0] - lineEnd[0];
            diffYLineEnds = point[1] - lineEnd[1];
        } else {
            //Projection falls on the segment
            diffXLineEnds = point[0] - (lineStart[0] + t * diffXLineEnds);
            diffYLineEnds = point[1] - (lineStart[1] + t * diffYLineEnds);
        }

        return Math.sqrt(diffXLineEnds * diffXLineEnds + diffYLineEnds * diffYLineEnds);
    }

    static long clamp(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Minimum: " + min + " is greater than maximum: "
                                               + max);
        }
        // For example, clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
        return Math.min(Math.max(value, min), max);
    }
}
