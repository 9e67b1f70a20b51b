package unnamed;

import java.io.PrintWriter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A virtual run: a start gate and a finish gate of the same width, at both ends of the line from startPoint
 * to endPoint (an item of the "virtualRun" layer). The start gate goes from firstEdgeStart to secondEdgeStart,
 * the finish gate from firstEdgeEnd to secondEdgeEnd; they move with the two end points and the width.
 */
public final class VirtualRunState extends StateNotifier implements NamedItem, ChangeListener {

    /** Width given to a run drawn on the map, until it is adjusted. */
    public static final double DEFAULT_WIDTH = 50.0;

    /**
     * Counts every run built by either constructor, and only gives the default names.
     */
    private static int runCount = 0;

    public String name;

    public GeoPoint startPoint;

    public GeoPoint endPoint;

    public final GeoPoint firstEdgeStart = new GeoPoint();

    public final GeoPoint secondEdgeStart = new GeoPoint();

    public final GeoPoint firstEdgeEnd = new GeoPoint();

    public final GeoPoint secondEdgeEnd = new GeoPoint();

    /** Distance from start to finish, metres. */
    public double length;

    /** Width of the gates, metres. */
    public double width;

    /** True when only the passes between startMillis and finishMillis count. */
    public boolean restrictToTime;

    public long startMillis = -1;

    public long finishMillis = -1;

    /** True once the run is complete (drawn and named, or loaded): its results window may show. */
    public boolean open;

    public GraphWindowManager windowManager;

    public VirtualRunState(GeoPoint start, GeoPoint end) {
        // Read before the increment, so the first run is named "VirtualRun 1". Named runs also
        // advance the count, so the numbers can skip.
        this(start, end, DEFAULT_WIDTH, "VirtualRun " + (runCount + 1));
    }

    public VirtualRunState(GeoPoint start, GeoPoint end, double width, String name) {
        runCount++;
        this.name = name;
        this.startPoint = start;
        this.endPoint = end;
        this.width = width;
        this.open = true;
        updateEdges();
        // Edges are already computed, so no first notification is needed. From then on, moving
        // either point recomputes them.
        startPoint.addChangeListenerAndNotify(this, false);
        endPoint.addChangeListenerAndNotify(this, false);
    }

    public final String getName() {
        // This is the layer name, the same for every run. The run's own name comes from toString.
        return "virtualRun";
    }

    public final void setWidth(double width) {
        this.width = width;
        updateEdges();
        fireStateChanged();
    }

    public final void setComplete(boolean complete) {
        // open follows complete. The window manager, if any, then shows or hides the results.
        this.open = complete;
        fireStateChanged();
        if (windowManager != null)
            windowManager.refresh(this);
    }

    public final void setStartMillis(long time) {
        startMillis = time;
        fireStateChanged();
    }

    public final void setFinishMillis(long time) {
        finishMillis = time;
        fireStateChanged();
    }

    /** An end point moved. */
    public final void stateChanged(ChangeEvent e) {
        updateEdges();
        fireStateChanged();
    }

    /** Puts the gate ends at width/2 on both sides of the start and end points, across the run. */
    private void updateEdges() {
        length = startPoint.distanceTo(endPoint);
        // Both ends are projected in the start point's UTM zone, so the offsets are measured in
        // one plane even across a zone border.
        UtmPoint a = new UtmPoint(new GeoPoint(startPoint));
        UtmPoint b = new UtmPoint(a.zone, new GeoPoint(endPoint));
        double dx = b.x - a.x, dy = b.y - a.y;
        double l = Math.sqrt(dx * dx + dy * dy);
        double nx = 0.0, ny = 0.0;
        // A zero-length run leaves all four edge points on the end points.
        if (l > 0.0) {
            // (-dy, dx) is perpendicular to the run, scaled to half the width. For example, a run
            // due east (dx 100, dy 0) with width 50 gives (0, 25), so the first edges are 25 m
            // north and the second ones 25 m south.
            nx = -dy / l * width / 2.0;
            ny = dx / l * width / 2.0;
        }
        firstEdgeStart.copyFrom(offset(a.zone, startPoint, nx, ny));
        secondEdgeStart.copyFrom(offset(a.zone, startPoint, -nx, -ny));
        firstEdgeEnd.copyFrom(offset(a.zone, endPoint, nx, ny));
        secondEdgeEnd.copyFrom(offset(a.zone, endPoint, -nx, -ny));
    }

    private static GeoPoint offset(int zone, GeoPoint p, double dx, double dy) {
        // p itself is not modified; the offset is applied to r.
        GeoPoint r = new GeoPoint(p);
        UtmPoint m = new UtmPoint(zone, r);
        m.setCoordinates(m.x + dx, m.y + dy, m.elevation);
        return r;
    }

    /** Writes the run as a virtualRun element of a .vrun file, which VirtualRunParser reads. */
    public final void writeXml(PrintWriter out, boolean newline) {
        String nl = newline ? "\n" : "";
        out.print("<virtualRun>" + nl);
        out.print("<name>" + Track.escapeXml(name) + "</name>" + nl);
        // Coordinates are written unescaped, and only the name goes through escapeXml.
        out.print("<start lon=\"" + startPoint.x + "\" lat=\"" + startPoint.y + "\"/>" + nl);
        out.print("<finish lon=\"" + endPoint.x + "\" lat=\"" + endPoint.y + "\"/>" + nl);
        out.print("<width>" + width + "</width>" + nl);
        out.print("<scheduled>" + (restrictToTime ? "yes" : "no") + "</scheduled>" + nl);
        // Unset times are written as -1.
        out.print("<startTime>" + startMillis + "</startTime>" + nl);
        out.print("<finishTime>" + finishMillis + "</finishTime>" + nl);
        out.print("</virtualRun>");
    }

    public String toString() {
        return name;
    }
}
