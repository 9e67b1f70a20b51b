package unnamed;

public interface PointFilter {

    public boolean isSatisfied();
    public boolean accepts(TrackPoint pt);
}
