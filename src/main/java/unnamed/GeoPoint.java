package unnamed;

/**
 * A geographic point: longitude x and latitude y in degrees, elevation in metres.
 * Listeners hear of each move.
 */
public class GeoPoint extends StateNotifier
{
    public double x;
    public double y;
    public double elevation;

    public GeoPoint()
    {
        this(0d, 0d, 0d);
    }

    public GeoPoint(double lon, double lat)
    {
        this(lon, lat, 0d);
    }

    public GeoPoint(double lon, double lat, double ele)
    {
        x = lon;
        y = lat;
        elevation = ele;
    }

    public GeoPoint(GeoPoint p)
    {
        this(p.x, p.y, p.elevation);
    }

    /** The point at fraction t of the way from a to b. */
    public GeoPoint(GeoPoint a, GeoPoint b, double t)
    {
        // t=0 gives a and t=1 gives b. For example, t=0.25 from lon 0 to lon 4 gives lon 1. Values
        // outside 0..1 extrapolate.
        this((1d - t) * a.x + t * b.x, (1d - t) * a.y + t * b.y, (1d - t) * a.elevation + t * b.elevation);
    }

    /** Moves the point to the given longitude and latitude. */
    public final void translate(double lon, double lat)
    {
        // Sets absolute coordinates, not an offset, and notifies listeners once.
        x = lon;
        y = lat;
        fireStateChanged();
    }

    public final void copyFrom(GeoPoint p)
    {
        // Elevation is set before translate fires, so listeners see the whole new point.
        elevation = p.elevation;
        translate(p.x, p.y);
    }

    /** Moves the point halfway between a and b. */
    public final void interpolate(GeoPoint a, GeoPoint b)
    {
        elevation = (a.elevation + b.elevation) / 2d;
        translate((a.x + b.x) / 2d, (a.y + b.y) / 2d);
    }

    /** Distance in metres on the ellipsoid. */
    public final double distanceTo(GeoPoint p)
    {
        return GeoDistance.distance(this, p);
    }

    public final String toXml()
    {
        return "<position lon=\"" + x + "\" lat=\"" + y + "\"/>";
    }

    /** Latitude then longitude, a line each, as the .maps files hold them. */
    public final String describe()
    {
        return y + "\n" + x + "\n";
    }

    /**
     * The fraction of the way from a to b at which the segment a-b crosses the line through c1 and c2
     * (outside [0,1] when it crosses beyond a or b; infinite when they are parallel).
     */
    public static double crossingRatio(GeoPoint a, GeoPoint b, GeoPoint c1, GeoPoint c2)
    {
        double dx = b.x - a.x, dy = b.y - a.y;
        double ex = c2.x - c1.x, ey = c2.y - c1.y;
        // Parallel lines divide by zero in doubles, giving infinity or NaN rather than an
        // exception. For example, a=(0,0), b=(2,0) and the line x=1 give 0.5.
        double denominator = dx * ey - dy * ex;
        return ((c1.x - a.x) * ey - (c1.y - a.y) * ex) / denominator;
    }

    public String toString()
    {
        return "lon=" + x + " lat=" + y + " elevation=" + elevation;
    }
}
