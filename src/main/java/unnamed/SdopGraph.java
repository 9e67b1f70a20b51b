/*
 * Plots each track point's sdop value through TrackGraphPanel, taking the axis range from the
 * track's stored minimum and maximum sdop and the graph label from the message bundle.
 */
package unnamed;

public final class SdopGraph extends TrackGraphPanel {

    public SdopGraph(RenderChain chain, TrackModel trackModel, PlaybackClock clock) {
        super(chain, trackModel, clock);
    }

    public final double computeValue(Track t,int i) {
        return t.getPoint(i).sdop;
    }

    public final double computeMax(Track t) {
        return t.maxSdop;
    }

    public final double computeMin(Track t) {
        return t.minSdop;
    }

    public final String getLabel() {
        return Messages.getString("sdopgraph");
    }
}
