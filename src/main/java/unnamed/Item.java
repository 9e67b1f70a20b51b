package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Generic map item that can be moved on map and rendered using high level axis model.
 */
public abstract class Item extends StateNotifier implements ChangeListener {

    public ProjectionBase projection;
    public CourseMark mark;
    public boolean dirty = false;
    /**
     * Set while the item lies inside the zone selection.
     */
    public boolean enabled = false;

    /**
     * Neither argument is checked. toPoint needs a non-null projection.
     */
    public Item(ProjectionBase projection, CourseMark mark) {
        this.projection = projection;
        this.mark = mark;
    }

    /**
     * Projects a point through the projection.
     */
    public final Position toPoint(GeoPoint point) {
        return projection.project(point);
    }

    /**
     * Forwards change events to this item's listeners.
     */
    public void stateChanged(ChangeEvent event) {
        fireStateChanged();
    }

    /**
     * Returns whether item includes given point on map.
     */
    public abstract boolean matches(Position viewPoint, double distance);

    /**
     * Makes changes to item based on user changing map location.
     */
    public abstract void applyDrag(double worldX, double worldY, Position viewOrigin, Position viewCurr);

    /**
     * Distance between two positions.
     */
    public static double distance(Position a, Position b) {
        return Distances.distance(a, b);
    }

}
