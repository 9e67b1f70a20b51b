/*
 * Planar position with elevation. Subclasses react through onChanged when their coordinates are
 * set, and through onMoved when the GeoPoint they were built with reports a change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class Position implements ChangeListener {
	public GeoPoint eventBus;
	public double x;
	public double y;
	public double elevation;

	public Position(GeoPoint parent) {
		this();
		this.eventBus = parent;
		// Registers with the parent so its change events reach stateChanged and onMoved.
		parent.addChangeListenerAndNotify(this, false);
	}

	public Position() {
		this(0, 0, 0);
	}

	public Position(double x, double y, double elevation) {
		this.x = x;
		this.y = y;
		this.elevation = elevation;
	}	
	
	/**
	 * Copies only the coordinates. The copy has no eventBus, so setCoordinates on it never calls
	 * onChanged.
	 */
	public Position(Position p) {
		this(p.getX(), p.getY(), p.getElevation());
	}
	
	/**
	 * These setters write a single field without calling onChanged, unlike setCoordinates.
	 */
	public final void setX(double x) { this.x = x; }
	public final void setY(double y) { this.y = y; }
	
	public final double getX() { return x; }
	public final double getY() { return y; }
	public final double getElevation() { return elevation; }

	public String toString() {
		return "x=" + x + " y=" + y + " elevation=" + elevation;
	}
	
	public final void copyFrom(Position source) {
		setCoordinates(source.getX(), source.getY(), source.getElevation());
	}
	
	public final void setCoordinates(double x, double y, double elevation) {
		this.x = x;
		this.y = y;
		this.elevation = elevation;
		// onChanged runs only for positions built with a parent GeoPoint.
		if (eventBus != null)
			onChanged();
	}
	
	public final void translate(double dx, double dy) {
		setCoordinates(x + dx, y + dy, elevation);
	}
	
	/**
	 * Straight-line distance in the x/y plane; elevation is ignored.
	 */
	public final double distanceTo(Position other) {
		return Math.sqrt((other.getX()-x)*(other.getX()-x) + (other.getY()-y)*(other.getY()-y));
	}

	public abstract void onChanged();
	public abstract void onMoved();

	public void stateChanged(ChangeEvent e) {
		onMoved();
	}
}
