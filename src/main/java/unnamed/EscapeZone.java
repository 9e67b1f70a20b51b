package unnamed;

import java.io.PrintWriter;
import java.util.Date;

/**
 * A circular escape zone; it is crossed when a track leaves the radius around its center.
 */
public final class EscapeZone extends ProximityPoint {

    public EscapeZone(GeoPoint center, double radius) {
        super(center, radius);
    }

    public final int getType() {
        return 1;
    }

    public void export(PrintWriter writer) {
        writer.print("  <escapeZone name=\"" + name + "\" radius=\"" + radius + "\" mp=\"" + pointIndexA + "\">");
        writer.print("    " + center.toXml());
        writer.print("  </escapeZone>");
    }

    public final String getTypeName() {
        return Messages.getString("escapeZone");
    }

    /**
     * Only an outward crossing counts: prev must be inside or on the radius and curr strictly
     * outside. When the zone follows firstTrack, its center is taken at prev's time.
     */
    public final boolean isBetween(TrackPoint prev, TrackPoint curr) {
        GeoPoint axis = center;

        // support movable escape zones
        if (firstTrack != null) {
            Date time = prev.time;
            axis = firstTrack.getPoint(firstTrack.indexAt(time));
        }

        return ((axis.distanceTo(prev) <= radius && axis.distanceTo(curr) > radius));
    }

    public final TrackPoint pick(TrackPoint pointA, TrackPoint pointB)
    {
        GeoPoint center = this.center;

        // Here the moving center is taken at pointB's time, not at pointA's.
        if (firstTrack != null) {
            Date time = pointB.time;
            center = firstTrack.getPoint(firstTrack.indexAt(time));
        }

        GeoPoint candidate = new GeoPoint(), x = new GeoPoint(pointB), y = new GeoPoint(pointA);

        // binary search for point of crossing
        for (int i = 0; i < 10; i++) {
            candidate.interpolate(x, y);
            if (center.distanceTo(candidate) < radius)
                y.copyFrom(candidate);
            else
                x.copyFrom(candidate);
        }

        // return interpolated point between the two points near limit of threshold
        double distFromC = pointB.distanceTo(candidate), segmentLength = pointB.distanceTo(pointA), offs;

        // A zero-length segment would divide by zero, so the offset falls back to 0.
        if (segmentLength != 0.0)
            offs = distFromC / segmentLength;
        else
            offs = 0.0;

        return new TrackPoint(pointB, pointA, offs);
    }

    /**
     * Finds distance from given point to this boundary.
     */
    public final double getDistance(TrackPoint point) {
        GeoPoint center = this.center;

        // support movable
        if (firstTrack != null) {
            Date time = point.time;
        	center = firstTrack.getPoint(firstTrack.indexAt(time));
        }

        // Absolute value, so a point 5 inside the circle and a point 5 outside both get 5.
        return Math.abs(radius - center.distanceTo(point));
    }

}
