/*
 * Static helpers that give an ellipsoidal surface distance and an initial bearing between two
 * points whose x and y are in degrees.
 */
package unnamed;

public final class GeoDistance {
    public GeoDistance() {
    }

    public static final double distance(GeoPoint from, GeoPoint to) {
        return distance(from.x, from.y, to.x, to.y);
    }

    public static final double distance(double d, double d1, double d2, double d3) {
        // Identical points return 0 at once and skip all the trigonometry.
        if(d == d2 && d1 == d3)
            return 0.0D;
        return vincentyDistance(d, d1, d2, d3);
    }

    private static double vincentyDistance(double d, double d1, double d2, double d3) {
        d1 = Math.toRadians(d1);
        d = -Math.toRadians(d);
        d3 = Math.toRadians(d3);
        d2 = -Math.toRadians(d2);
        // Half sums and half differences of the y values and the half difference of the x values;
        // d13 and d14 are complementary terms whose square roots give the half angle d15.
        double d4 = (d1 + d3) / 2D;
        double d5 = (d1 - d3) / 2D;
        double d6 = (d - d2) / 2D;
        double d7 = Math.sin(d5);
        double d8 = Math.cos(d6);
        double d9 = Math.cos(d4);
        double d10 = Math.sin(d6);
        double d11 = Math.sin(d4);
        double d12 = Math.cos(d5);
        double d13 = (d7 * d7 * d8 * d8) + (d9 * d9 * d10 * d10);
        double d14 = (d12 * d12 * d8 * d8) + (d11 * d11 * d10 * d10);
        double d15;
        // Coincident points give a d15 of 0, which would divide by zero in d16, so 0 is returned
        // first.
        if((d15 = Math.atan2(Math.sqrt(d13), Math.sqrt(d14))) == 0D)
            return 0.0D;
        double d16 = Math.sqrt(d13 * d14) / d15;
        // 2·d15 times the constant is corrected by two flattening terms that use d16, then
        // multiplied by 1000.
        return 1000D * (2D * d15 * 6378.135D * (1.0D + 0.0033528106647474805D * ((3D * d16 - 1.0D) / (2D * d14)) * (d11 * d11 * d12 * d12) - 0.0033528106647474805D * ((3D * d16 + 1.0D) / (2D * d13)) * (d9 * d9 * d7 * d7)));
    }

    private static double bearing(double d, double d1, double d2, double d3) {
        d1 = Math.toRadians(d1);
        d3 = Math.toRadians(d3);
        d = Math.toRadians(d);
        d2 = Math.toRadians(d2);
        // The result is in radians from atan2, between -π and π; unlike in the distance, the x
        // values are not negated here.
        return Math.atan2(Math.sin(d2 - d) * Math.cos(d3), Math.cos(d1) * Math.sin(d3) - (Math.sin(d1) * Math.cos(d3) * Math.cos(d - d2)));
    }

    public static double bearing(GeoPoint from, GeoPoint to) {
        return bearing(from.x, from.y, to.x, to.y);
    }

}
