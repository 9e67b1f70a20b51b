package unnamed;

// graph of the horizontal dilution of precision of each fix (Track keeps its range in min/maxHdop)
public final class HdopGraph extends TrackGraphPanel {
	public HdopGraph(RenderChain chain, TrackModel trackModel, PlaybackClock clock) {
		super(chain, trackModel, clock);
	}

	/**
	 * Plots the hdop of point i. The scale comes from the track's stored minHdop and maxHdop, not
	 * from these values.
	 */
	public final double computeValue(Track t, int i) {
		return t.getPoint(i).hdop;
	}

	public final double computeMax(Track t) {
		return t.maxHdop;
	}

	public final double computeMin(Track t) {
		return t.minHdop;
	}

	public final String getLabel() {
		return Messages.getString("hdopgraph");
	}
}
