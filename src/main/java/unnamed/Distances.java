/*
 * Gives the straight-line distance between two points, either through Position.distanceTo or as
 * the hypotenuse of coordinate differences.
 */
package unnamed;

/**
 * Planar distances between projected (world) coordinates.
 */
public final class Distances {

    public static double distance(Position a, Position b) {
        return a.distanceTo(b);
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
