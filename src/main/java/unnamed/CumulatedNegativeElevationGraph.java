/*
 * Graph panel that plots each track point's cumulative descent. The track's stored minimum and
 * maximum descent are its bounds, with no unit scaling.
 */
package unnamed;

public final class CumulatedNegativeElevationGraph extends TrackGraphPanel {
    
    public CumulatedNegativeElevationGraph(RenderChain context, TrackModel store, PlaybackClock session) {
        super(context, store, session);
    }
    
    public double computeValue(Track track, int index) {
        return (track.getPoint(index).descent);
    }
    
    public double computeMax(Track track) {
        return (track.maxDescent);
    }

    public double computeMin(Track track) {
        return (track.minDescent);
    }

    public String getLabel() {
        return (Messages.getString("cumulatedelevationnegativegraph"));
    }

    /**
     * Replaces the inherited drawing mode with MODE_GAP, which AccelerationGraph does not do.
     */
    public int getMode() {
        return MODE_GAP;
    }
}
