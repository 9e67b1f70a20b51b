/*
 * Holds a waypoint's projected position and whether a point lies near it, forwarding the
 * waypoint's change events to its own listeners. isNear stores its answer in near, and shift moves
 * the target only when that last check succeeded, so isNear must run before shift.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ProximityTracker extends StateNotifier implements ChangeListener {

    public ProjectionBase graph;
    public Position target;
    public Waypoint waypoint;
    public boolean enabled = false;
    public boolean near = false;

    public ProximityTracker(ProjectionBase g, Waypoint wp) {
        this.graph = g;
        this.waypoint = wp;
        target = this.resolve(wp);
        wp.addChangeListener(this);
    }

    private Position resolve(GeoPoint blank) {
        return graph.project(blank);
    }

    public final void stateChanged(ChangeEvent event) {
        this.fireStateChanged();
    }

    public final boolean isNear(Position p, double radius) {
        // Inclusive: a distance exactly equal to radius counts as near.
        return (near = (distanceBetween(this.target, p) <= radius));
    }

    public final void shift(double dx, double dy) {
        if (near) {
            this.target.translate(dx, dy);
        }
    }

    private static double distanceBetween(Position a, Position b) {
        return Distances.distance(a, b);
    }
}
