package unnamed;

import java.io.PrintWriter;

import javax.swing.event.ChangeListener;

/**
 * A course mark of a regatta (door, buoy, proximity point, escape zone): the items of the "steps" layer,
 * which the tracks cross in the order of the course.
 */
public interface CourseMark extends NamedItem, Bounds2D {

    /** Number of points of the mark: 1, or 2 for a door. */
    int getCount();

    /** Moving point number (pass number of a track) followed by the first point, -1 for none. */
    int getFirstMovingPoint();

    void setFirstMovingPoint(int index);

    /** Moving point number followed by the second point of a door, -1 for none. */
    int getSecondMovingPoint();

    void setSecondMovingPoint(int index);

    /**
     * Track the first point follows; null leaves that point free to drag.
     */
    void setFirstTrack(Track track);

    /**
     * Track the second point of a door follows; null leaves that end free to drag.
     */
    void setLastTrack(Track track);

    Track getFirstTrack();

    Track getLastTrack();

    /** Tolerance in metres added to the mark. */
    void setTolerance(int tolerance);

    String getMarkName();

    void setName(String name);

    /**
     * Translated name of the kind of mark, for example downwind buoy.
     */
    String getTypeName();

    /** True when the segment a-b crosses the mark. */
    boolean isBetween(TrackPoint a, TrackPoint b);

    /** The point where the segment a-b crosses the mark. */
    TrackPoint pick(TrackPoint a, TrackPoint b);

    /** Distance (or progress measure) from the point to the mark. */
    double getDistance(TrackPoint p);

    /** Estimated time (ms) to reach the mark from o2, going on as from o1 to o2; -1 when unknown. */
    long timeBetween(TrackPoint o1, TrackPoint o2);

    /** Writes the mark as an element of a .regatta file. */
    void export(PrintWriter out);

    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);
}
