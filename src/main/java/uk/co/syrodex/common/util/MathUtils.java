package uk.co.syrodex.common.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class MathUtils {

    /**
     * Compute an angle of a line to a point.
     *
     * @param x The x position of the point.
     * @param y The y position of the point.
     * @return The line angle.
     */
    public static double computeAngle(float x, float y) {
        // atan2 returns radians in (-π, π].
        double rad = Math.atan2(y, x);

        // Get the angle in degrees and invert it.
        double degrees = rad * -1.0 / Math.PI * 180.0;

        // The result lies in [0, 360). Point (1, -1) gives 45 and (1, 1) gives 315.
        if (degrees < 0) {
            degrees += 360.0;
        }

        return degrees;
    }

    /**
     * Check if a point is on or near a line
     *
     * @param rectangle The rectangle where the top left corner is point 1 and the bottom right corner is
     *                  point 2 of where to check.
     * @param point     The point to check.
     * @param leeway    The number of leeway pixels to consider the line.
     * @return True if the point is within the lines margin.
     */
    public static boolean isPointOnLine(RectF rectangle, PointF point, float leeway) {
        // The top-left and bottom-right corners are the line ends, so only that diagonal is
        // tested.
        return isPointOnLine(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom, point, leeway);
    }

    /**
     * Check if a point is on or near a line
     *
     * @param point1 The start of the line.
     * @param point2 The end of the line.
     * @param point  The point to check.
     * @param leeway The number of leeway pixels to consider the line.
     * @return True if the point is within the lines margin.
     */
    public static boolean isPointOnLine(PointF point1, PointF point2, PointF point, float leeway) {
        return isPointOnLine(point1.x, point1.y, point2.x, point2.y, point, leeway);
    }

    /**
     * Check if a point is on or near a line
     *
     * @param x1     The first point x.
     * @param y1     The first point y.
     * @param x2     The second point x.
     * @param y2     The second point y.
     * @param point  The point to check.
     * @param leeway The number of leeway pixels to consider the line.
     * @return True if the point is within the lines margin.
     */
    public static boolean isPointOnLine(float x1, float y1, float x2, float y2, PointF point, float leeway) {
        // The segment is extended to an infinite line and only vertical distance counts. Line
        // (0,0)-(10,10), point (5,7) and leeway 3 predict y 5, a distance of 2, so true. When x1
        // == x2 the prediction is infinite or NaN and the result is false. A leeway of 0 is always
        // false because of the strict <.
        float m = (y2 - y1) / (x2 - x1);
        float b = y1 - (m * x1);
        float calcPointY = m * point.x + b;
        return Math.abs(point.y - calcPointY) < leeway;
    }

}
