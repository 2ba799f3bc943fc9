/*
 * Euclidean distance between two PointF values; for (0,0) and (3,4) it returns 5.0.
 */
package geometry;

import android.graphics.PointF;

public class PointMath {

    /**
     * Straight-line distance between two points.
     */
    public static double distance(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
