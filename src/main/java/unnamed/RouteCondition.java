package unnamed;

public interface RouteCondition {

    public boolean isSatisfied();
    public boolean accepts(TrackPoint pt);
}
