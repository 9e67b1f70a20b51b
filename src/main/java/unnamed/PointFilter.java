/*
 * Per-point test for track points, plus an isRepeated flag that implementers report.
 */
package unnamed;

public interface PointFilter {

    public boolean isRepeated();
    public boolean accepts(TrackPoint pt);
}
