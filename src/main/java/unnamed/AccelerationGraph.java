/*
 * Graph panel that plots each track point's acceleration. Values and bounds are multiplied by the
 * container's speedUnitFactor.
 */
package unnamed;

public final class AccelerationGraph extends TrackGraphPanel {

    public AccelerationGraph(RenderChain context, TrackModel store, PlaybackClock session, MapController ctrl) {
        super(context, store, session, ctrl);
    }

    public double computeValue(Track track, int index) {
        return track.getPoint(index).acceleration * this.container.speedUnitFactor;
    }

    /**
     * The stored extremes get the same factor as each point, so plotted values keep to these
     * bounds.
     */
    public double computeMax(Track track) {
        return track.maxAcceleration * this.container.speedUnitFactor;
    }

    public double computeMin(Track track) {
        return track.minAcceleration * this.container.speedUnitFactor;
    }

    public String getLabel() {
        return Messages.getString("accelerationgraph");
    }
}
