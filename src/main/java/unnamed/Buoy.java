/*
 * Course mark at a fixed or track-following position, with a crossing line from that position to
 * an offset point 500 units away. The line's angle is set by the wind direction and the side the
 * subclass reports. Wind changes recompute the offset point and clear the offset caches, while
 * changes to the position or the offset point are forwarded as state changes. isBetween and pick
 * test or build crossings of a track segment against that line. When the buoy is linked, they take
 * the line's start from the followed track at the segment's time.
 */
package unnamed;

import java.awt.geom.Line2D;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class Buoy extends Mark implements ChangeListener {
	public GeoPoint position;
	public GeoPoint offsetPoint;
	public WindModel wind;
	/**
	 * Offsets are keyed by base point only and ignore later angle or distance arguments, so both
	 * caches are cleared whenever the wind or the tolerance, which set those arguments, change.
	 */
	private final HashMap leftCache = new HashMap();
    private final HashMap rightCache = new HashMap();
	/**
	 * Indexed by getSide: 0 upwind, 1 port, 2 starboard, 3 downwind; sideAngles holds the matching
	 * rotation that is added to the wind direction.
	 */
	public static final String[] sideNames = {"upwind", "port", "starboard", "downwind"};
	public static final int[] sideDx = {1, 0, 0, -1};
	public static final double[] sideAngles = { -Math.PI / 2, // upWIND
			Math.PI, // PORT
			0, // STARBOARD
			Math.PI / 2, // DOWNWIND
	};

	public Buoy(GeoPoint p, WindModel w) {
		super();
		position = p;
		offsetPoint = new GeoPoint();
		wind = w;
		wind.addChangeListener(this);
		position.addChangeListener(this);
		offsetPoint.addChangeListener(this);
	}

	public final int getCount() {
		return 1;
	}
	
	/**
	 * Returns true if this Buoy follows a track.
	 */
	public final boolean isLinked() {
		if (super.firstTrack != null)
			return true;
		return false;

	}
	
	public final void export(PrintWriter xmlPrinter) {
		xmlPrinter.print("  <buoy name=\"" + name + "\" type=\""
				+ sideNames[getSide()] + "\" mp=\"" + super.pointIndexA + "\">");
        xmlPrinter.print("    " + position.toXml());
		xmlPrinter.print("  </buoy>");
	}
	
	public void stateChanged(ChangeEvent ev) {
		if (ev.getSource() instanceof WindModel) {
			updateOffsetPoint();
			clearCaches();
		} else {
			fireStateChanged();
		}
	}

	private void clearCaches() {
		leftCache.clear();
		rightCache.clear();
	}
	
	public final void setTolerance(int i) {
		super.setTolerance(i);
		clearCaches();
	}
	
	public final void updateOffsetPoint() {
		// Example: a wind direction of 0 and the port side give an angle of -PI, so the offset
		// point lands 500 units toward negative x.
		double finalAngle = -(wind.direction + sideAngles[getSide()]); 
		GeoPoint p = offsetPointFrom(position, finalAngle, getOffsetDistance());
		offsetPoint.copyFrom(p);
	}

	public final double getOffsetAngle() {
	    return -(wind.direction + sideAngles[getSide()]);
	}
	
	public static double getOffsetDistance() {
        return 500;
	}

	/**
	 * Returns true if the given segment crosses the line between this Buoy
	 * and its offset point.
	 */
	public final boolean isBetween(TrackPoint a, TrackPoint b) {
		GeoPoint p1=position;
		GeoPoint p2=offsetPoint;
		Date endDate=a.time;
		// For a linked buoy, the line starts at the followed track's point at the segment's start
		// time; a tolerance moves that start back along the line by tolerance units.
		if (super.firstTrack!=null){
            int index=firstTrack.indexAt(endDate);
            p1=firstTrack.getPoint(index);
    		p2=leftOffset(p1, getOffsetAngle(),getOffsetDistance());
            if (hasTolerance())
                p1 = rightOffset(p1, getOffsetAngle(), -super.tolerance);
		}
		
		boolean intersect=Line2D.linesIntersect(a.x, a.y, b.x, b.y, p1.x, p1.y, p2.x, p2.y);

		// If the line at the start time misses, the test is retried with the followed track's
		// point at the segment's end time, since the buoy may have moved between the two times.
		if (!intersect && firstTrack != null) {
			endDate=b.time;
            int index=firstTrack.indexAt(endDate);
            p1=firstTrack.getPoint(index);
    		p2=leftOffset(p1, getOffsetAngle(),getOffsetDistance());
            if (hasTolerance())
                p1 = rightOffset(p1, getOffsetAngle(), -super.tolerance);
			
		    intersect=Line2D.linesIntersect(a.x, a.y, b.x, b.y, p1.x, p1.y, p2.x, p2.y);
			
		}
		return intersect;
	}

	public final TrackPoint pick(TrackPoint start, TrackPoint end) {
		GeoPoint p1 = position;
		GeoPoint p2 = offsetPoint;
		if (super.firstTrack!=null){ 
			Date endDate=start.time;
            int index=firstTrack.indexAt(endDate);
            p1=firstTrack.getPoint(index);
    		p2=offsetPointFrom(p1, getOffsetAngle(),getOffsetDistance());
		}
        return createSegment(start, end, p1, p2);
	}
	
	/**
	 * Return the side of this Buoy (UPWIND, PORT, STARBOARD or DOWNWIND).
	 */
	public abstract int getSide();

	/**
	 * Returns a point obtained by offsetting an incoming point for a given
	 * angle and distance.
	 */
	public final GeoPoint leftOffset(GeoPoint p, double angle, double dist) {
		GeoPoint offsetPoint = (GeoPoint)leftCache.get(p);
		if (offsetPoint == null) {
			offsetPoint = offsetPointFrom(p, angle, dist);
			leftCache.put(p, offsetPoint);
		}
		return offsetPoint;
	}
	
	public final GeoPoint rightOffset(GeoPoint p, double angle, double dist) {
		GeoPoint offsetPoint = (GeoPoint)rightCache.get(p);
		if (offsetPoint == null) {
			offsetPoint = offsetPointFrom(p, angle, dist);
			rightCache.put(p, offsetPoint);
		}
		return offsetPoint;
	}
	
	public static GeoPoint offsetPointFrom(GeoPoint p, double angle,
			double dist) {
        // Starts from a copy of p and shifts it by dist*cos(angle) in x and dist*sin(angle) in y.
        GeoPoint ret=new GeoPoint(p);
        UtmPoint loc=new UtmPoint (ret);
        double x = loc.x, y = loc.y;
        loc.setCoordinates(x + dist * Math.cos(angle),
                y + dist * Math.sin(angle), 0);
		return ret;
	}
	
	/**
	 * The bounding box collapses to the buoy's position.
	 */
	public final double getMinX() {
		return position.x;
	}
	
	public final double getMinY() {
		return position.y;
	}
	
	public final double getMaxX() {
		return position.x;
	}
	
	public final double getMaxY() {
		return position.y;
	}
	

}
