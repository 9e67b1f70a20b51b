/*
 * A circular mark that is reached when a track moves from outside its radius to inside it. It
 * listens to its center GeoPoint and passes each change on to its own listeners. When firstTrack
 * is set, the center comes from that track's point at the time of the track point being tested.
 * pick then narrows the crossing segment down to the entry point.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A proximity point: a course mark that is reached when a track enters the circle of the given radius
 * (metres) around its center. The center may follow a moving point (Mark.firstTrack).
 */
public class ProximityPoint extends Mark implements ChangeListener {

    public GeoPoint center;

    public double radius;

    public ProximityPoint(GeoPoint center, double radius) {
        super();
        this.center = center;
        this.radius = radius;
        // Registering here means that moving the center reaches stateChanged, which notifies this
        // mark's own listeners.
        this.center.addChangeListenerAndNotify(this, false);
    }

    public int getType() {
        return 0;
    }

    public final void setRadius(double radius) {
        this.radius = radius;
        fireStateChanged();
    }

    public final int getCount() {
        return 1;
    }

    public String getTypeName() {
        return Messages.getString("proximityPoint");
    }

    public void export(PrintWriter writer) {
        writer.print("  <proximityPoint name=\"" + name + "\" radius=\"" + radius + "\" mp=\"" + pointIndexA + "\">");
        writer.print("    " + center.toXml());
        writer.print("  </proximityPoint>");
    }

    /** The center at the time of the given point. */
    protected final GeoPoint centerAt(TrackPoint p) {
        if (firstTrack != null) {
            Date time = p.time;
            // The point of firstTrack at the index indexAt gives for this time serves as the
            // moving center.
            return firstTrack.getPoint(firstTrack.indexAt(time));
        }
        return center;
    }

    public boolean isBetween(TrackPoint prev, TrackPoint curr) {
        GeoPoint axis = centerAt(prev);
        // Only entering counts: if prev is inside and curr is outside, the result is false. The
        // center is taken at prev's time.
        return axis.distanceTo(prev) > radius && axis.distanceTo(curr) <= radius;
    }

    public TrackPoint pick(TrackPoint pointA, TrackPoint pointB) {
        GeoPoint center = centerAt(pointB);
        GeoPoint candidate = new GeoPoint(), outside = new GeoPoint(pointA), inside = new GeoPoint(pointB);

        // binary search for the point where the segment enters the circle
        for (int i = 0; i < 10; i++) {
            candidate.interpolate(outside, inside);
            if (center.distanceTo(candidate) < radius)
                inside.copyFrom(candidate);
            else
                outside.copyFrom(candidate);
        }

        double segmentLength = pointA.distanceTo(pointB);
        // This is the fraction of A→B where the entry lies. For example, 3 m into a 12 m segment
        // gives 0.25. A zero-length segment gives 0, so there is no division by zero.
        double offs = (segmentLength != 0.0) ? pointA.distanceTo(candidate) / segmentLength : 0.0;

        return new TrackPoint(pointA, pointB, offs);
    }

    public double getDistance(TrackPoint point) {
        // The distance to the circle's edge, positive both inside and outside. For example, radius
        // 20 m and a point 15 m from the center give 5.
        return Math.abs(radius - centerAt(point).distanceTo(point));
    }

    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

    /**
     * All four bounds collapse to the center and leave out the radius.
     */
    public final double getMinX() {
        return center.x;
    }

    public final double getMinY() {
        return center.y;
    }

    public final double getMaxX() {
        return center.x;
    }

    public final double getMaxY() {
        return center.y;
    }
}
